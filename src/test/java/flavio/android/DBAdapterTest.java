/*
 * Checks DBAdapter directly on the database the launcher puts in place. The tests cover date
 * parsing into yyyymmdd numbers, URL escaping, new-item detection, the favourites list strings
 * that clear takes, and favourite lookup by id or guid. Each test starts the launcher offline, so
 * no feed is downloaded before the test writes its own rows.
 */
package flavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The DBAdapter rules that the sync, the lists and the favourites rest on. */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest
{
	DBAdapter db;

	@Before
	public void database()
	{
		App.offline();
		// Main serves as the context; open returns the adapter itself, so the call chains.
		db = new DBAdapter(App.start()).open();
	}

	@After
	public void close()
	{
		db.close();
	}

	static JSONObject primoPiano(int id, String data) throws Exception
	{
		// An item with the fields the tests pass to the PrimoPiano inserts; only Id and Data vary.
		return new JSONObject().put("Id", id).put("Data", data).put("Dove", "").put("Titolo", "t").put("SottoTitolo", "")
				.put("Testo", "").put("UrlImg", new org.json.JSONArray()).put("UrlApprofondimenti", "").put("LinkPage", "");
	}

	@Test
	public void datesBecomeSortableNumbers()
	{
		// Day, month name and year become year*10000 + month*100 + day, e.g. 5 marzo 2012 gives
		// 20120305.
		assertEquals(20120305, db.convertData("5 marzo 2012"));
		assertEquals(20121118, db.convertData("18 novembre 2012"));
		String[] mesi = { "gennaio", "febbraio", "marzo", "aprile", "maggio", "giugno", "luglio", "agosto", "settembre", "ottobre", "novembre", "dicembre" };
		for (int m = 0; m < 12; m++)
			assertEquals(20120001 + (m + 1) * 100, db.convertData("1 " + mesi[m] + " 2012"));
		// A capitalised month name is not matched and counts as month 0, giving 20120001.
		assertEquals(20120001, db.convertData("1 Marzo 2012"));
	}

	@Test
	public void anUnreadableDateSkipsTheRow() throws Exception
	{
		// With the day or the year missing, the row is not stored at all.
		db.insertNewsPrimoPiano(primoPiano(1, "marzo 2012"));
		db.insertNewsPrimoPiano(primoPiano(2, "2 marzo"));
		assertEquals(0, db.getAllNewsPrimoPiano(false).getCount());
	}

	@Test
	public void urlEncodeEscapesTheSpecialCharactersButPercent()
	{
		// The quote, apostrophe, ampersand, angle and square brackets, comma and space are
		// escaped, while the existing %20 passes through unchanged.
		assertEquals("a%22%27%26%3C%3E%5B%5D%2C%20b", DBAdapter.urlEncode("a\"'&<>[],%20b"));
	}

	@Test
	public void aggiornamentoTellsNewItemsFromStoredOnes() throws Exception
	{
		db.insertNewsPrimoPiano(primoPiano(7, "5 marzo 2012"));
		// Ids compare as numbers, so "007" matches the stored 7 and is not new.
		assertFalse(db.aggiornamentoPrimoPiano(new JSONObject().put("Id", "007")));
		assertTrue(db.aggiornamentoPrimoPiano(new JSONObject().put("Id", "8")));
	}

	@Test
	public void favouritesAreListedByIdOrByGuid() throws Exception
	{
		assertNull(db.getListaPreferiti(1));
		db.insertPrimoPianoPreferito(primoPiano(3, "1 marzo 2012"));
		db.insertPrimoPianoPreferito(primoPiano(12, "1 marzo 2012"));
		db.insertNewsOMPreferito(new JSONObject("{Id: 5, webID: 'x'}"));
		// Favourite ids are joined with commas, tipo 3 entries are Id§webID pairs, and with no
		// favourites the result is null.
		assertEquals("3,12", db.getListaPreferiti(1));
		assertEquals("5§x", db.getListaPreferiti(3));
	}

	@Test
	public void clearKeepsEveryFavourite() throws Exception
	{
		for (int id = 1; id <= 3; id++)
			db.insertNewsPrimoPiano(primoPiano(id, id + " marzo 2012"));
		db.insertPrimoPianoPreferito(primoPiano(1, "1 marzo 2012"));
		db.insertPrimoPianoPreferito(primoPiano(3, "3 marzo 2012"));
		// With the list "1,3" only item 2 is deleted; a null list deletes them all.
		db.clearNewsPrimoPiano(db.getListaPreferiti(1));
		assertEquals(2, db.getAllNewsPrimoPiano(false).getCount());
		db.clearNewsPrimoPiano(null);
		assertEquals(0, db.getAllNewsPrimoPiano(false).getCount());
	}

	@Test
	public void favouritesMatchOnGuidWhenGiven() throws Exception
	{
		db.insertNewsOMPreferito(new JSONObject("{Id: 5, webID: 'x'}"));
		db.insertNewsOMPreferito(new JSONObject("{Id: 5, webID: 'y'}"));
		db.insertNewsPreferito(primoPiano(5, "1 marzo 2012"));
		// When a guid is given, only that exact guid matches, even for the same id.
		assertTrue(db.isPreferito(5, 3, "5§x"));
		assertFalse(db.isPreferito(5, 3, "5§z"));
		// Id 5 is a favourite under tipo 2 and 3 only, so tipo 1 reports false.
		assertFalse(db.isPreferito(5, 1, null));

		db.removePreferito(5, 3, "5§x");
		assertFalse(db.isPreferito(5, 3, "5§x"));
		assertTrue(db.isPreferito(5, 3, "5§y"));
		// A null guid removes every tipo 3 favourite with that id and leaves the tipo 2 one alone.
		db.removePreferito(5, 3, null);
		assertFalse(db.isPreferito(5, 3, null));
		assertTrue(db.isPreferito(5, 2, null));
	}
}
