/*
 * Robolectric tests of the main screen as App.start() leaves it, with App.site() run before each
 * test. They cover row counts per tab, top titles, row text and thumbnails, the toasts shown on
 * first, repeated and offline starts, the intents sent when a row is tapped, the favourites toggle
 * and the Info menu entry. The helpers list, counts, row and text reach the four tab ListViews by
 * index 0 to 3 through LISTS. Several tests start twice, writing favourites straight into
 * DBAdapter in between, to see what stored rows do on the next start.
 */
package flavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Start, sync, the four tabs, opening a row, the favourites view and Info. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	/**
	 * Index t is the ListView of action bar tab t; list, counts and row all rely on this order.
	 */
	static final int[] LISTS = { R.id.PPListViewId, R.id.NewsListViewId, R.id.NewsOMListViewId, R.id.NewsConcorsiListViewId };
	/**
	 * An id and a webID joined by §, the form a tapped OM row's intent carries as its guid.
	 */
	static final String OM_301 = "301§7d1c2a4e-5b6f-4a8e-9c3d-1e2f3a4b5c6d";

	@Before
	public void site() throws Exception
	{
		App.site();
	}

	static ListView list(Main main, int tab)
	{
		return (ListView) main.findViewById(LISTS[tab]);
	}

	static int[] counts(Main main)
	{
		// Always four entries in LISTS order, so the result prints as, for example, [3, 3, 3, 3].
		int[] counts = new int[4];
		for (int t = 0; t < 4; t++)
			counts[t] = list(main, t).getAdapter().getCount();
		return counts;
	}

	@Test
	public void firstStartListsEachFeedNewestFirstWithItsMessage()
	{
		Main main = App.start();
		assertEquals("[3, 3, 3, 3]", java.util.Arrays.toString(counts(main)));
		assertEquals("Esercitazione congiunta nel Mediterraneo", ((clsPrimoPiano) list(main, 0).getAdapter().getItem(0)).titolo);
		assertEquals("Nuovo portale dei servizi", ((clsNews) list(main, 1).getAdapter().getItem(0)).titolo);
		assertEquals("Pattugliamento congiunto nel Libano", ((clsNewsOM) list(main, 2).getAdapter().getItem(0)).titolo);
		assertEquals("Reclutamento volontari in ferma prefissata", ((clsNewsConcorsi) list(main, 3).getAdapter().getItem(0)).titolo);
		// Every feed brings new rows on a first start, so each of the four new-item messages must
		// be shown.
		for (int message : new int[] { R.string.nuoveNewsPP, R.string.nuoveNews, R.string.nuoveNewsOM, R.string.nuoveNewsConcorsi })
			assertTrue(App.toast(main, message));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab1).getVisibility());
		// Selecting tab index 3 must hide the tab1 content view and show tab4.
		main.getActionBar().getTabAt(3).select();
		assertEquals(View.GONE, main.findViewById(R.id.tab1).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab4).getVisibility());
	}

	static View row(Main main, int tab, int position)
	{
		ListView list = list(main, tab);
		// A null convertView makes the adapter build and bind a fresh row.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsShowPlaceAndDateAndTheirThumbnail()
	{
		Main main = App.start();
		// A row with an empty place shows only the date, and a row with a place shows "place -
		// date"; concorsi rows show a Dal/Al range with the same optional place prefix.
		assertEquals("25 maggio 2012", text(row(main, 1, 0), R.id.doveQuandoNews));
		assertEquals("Torino - 3 marzo 2012", text(row(main, 1, 1), R.id.doveQuandoNews));
		assertEquals("Dal 1 agosto 2012 - Al 31 agosto 2012", text(row(main, 3, 0), R.id.doveQuandoNewsConcorsi));
		assertEquals("Pozzuoli - Dal 15 maggio 2012 - Al 15 giugno 2012", text(row(main, 3, 1), R.id.doveQuandoNewsConcorsi));

		ImageView thumbnail = (ImageView) row(main, 0, 0).findViewById(R.id.imgPrimoPiano);
		// The thumbnail arrives after getView returns, so the test waits for a drawable to be set.
		App.waitFor(() -> thumbnail.getDrawable() != null);
		ImageView none = (ImageView) row(main, 2, 0).findViewById(R.id.imgNewsOM);
		// The first OM row shows thumb_non_disponibile, while the second, built after
		// App.offline(), shows img_list_placeholder; the two cases use distinct resources.
		assertEquals(R.drawable.thumb_non_disponibile, shadowOf(none.getDrawable()).getCreatedFromResId());
		App.offline();
		ImageView offline = (ImageView) row(main, 2, 1).findViewById(R.id.imgNewsOM);
		assertEquals(R.drawable.img_list_placeholder, shadowOf(offline.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void secondStartBringsNoMessageAndNoDuplicates()
	{
		App.start();
		// Toasts from the first start are cleared, so a count of zero proves the second start
		// showed none, and counts of 3 prove no row was stored twice.
		ShadowToast.reset();
		Main main = App.start();
		assertEquals("[3, 3, 3, 3]", java.util.Arrays.toString(counts(main)));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void offlineStartListsTheStoredRows()
	{
		App.start();
		App.offline();
		Main main = App.start();
		assertEquals("[3, 3, 3, 3]", java.util.Arrays.toString(counts(main)));
		assertTrue(App.toast(main, R.string.avvio_offline));
	}

	@Test
	public void veryFirstStartOfflineSaysSo()
	{
		App.offline();
		Main main = App.start();
		// With nothing stored and nothing reachable, every list is empty and the primoavvio
		// message appears instead of avvio_offline.
		assertEquals("[0, 0, 0, 0]", java.util.Arrays.toString(counts(main)));
		assertTrue(App.toast(main, R.string.primoavvio));
	}

	@Test
	public void tappingARowOpensItsDetailScreen() throws Exception
	{
		Main main = App.start();
		DBAdapter db = new DBAdapter(main).open();
		// Marking OM item 301 as a favourite makes its intent carry preferito true, while the
		// other three tabs must send false.
		db.insertNewsOMPreferito(new JSONObject("{Id: 301, webID: '7d1c2a4e-5b6f-4a8e-9c3d-1e2f3a4b5c6d'}"));
		db.close();
		Class<?>[] screens = { DettaglioPrimoPiano.class, DettaglioNews.class, DettaglioNewsOM.class, DettaglioNewsConcorsi.class };
		int[] ids = { 102, 202, 301, 402 };
		String[] guids = { null, null, OM_301, "402§f7e6d5c4-b3a2-4190-8f7e-6d5c4b3a2190" };
		for (int t = 0; t < 4; t++)
		{
			ListView list = list(main, t);
			// Tab 2 taps position 1, where item 301 sits, and the other tabs tap position 0,
			// giving ids 102, 202 and 402.
			list.performItemClick(list.getAdapter().getView(t == 2 ? 1 : 0, null, list), t == 2 ? 1 : 0, 0);
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[t].getName(), intent.getComponent().getClassName());
			assertEquals(ids[t], intent.getIntExtra("id", 0));
			// Only the OM and concorsi rows send a guid in the id§webID form; the first two send
			// none.
			assertEquals(guids[t], intent.getStringExtra("guid"));
			assertEquals(t == 2, intent.getBooleanExtra("preferito", false));
		}
	}

	@Test
	public void favouritesViewListsOnlyFavouritesAndSurvivesASync() throws Exception
	{
		Main main = App.start();
		DBAdapter db = new DBAdapter(main).open();
		// A second favourite of the same kind whose item has left the feed
		JSONObject gone = new JSONObject("{Id: 399, webID: 'old', Data: '1 gennaio 2011', Dove: '', Titolo: 'Vecchia notizia', SottoTitolo: '', Testo: '', UrlImg: [], UrlApprofondimenti: '', LinkPage: ''}");
		db.insertNewsOM(gone);
		db.insertNewsOMPreferito(gone);
		db.insertNewsOMPreferito(new JSONObject("{Id: 301, webID: '7d1c2a4e-5b6f-4a8e-9c3d-1e2f3a4b5c6d'}"));
		db.close();
		// Starting again makes Main read the favourites just written to the database.
		main = App.start();

		RoboMenuItem item = new RoboMenuItem(R.id.preferiti);
		main.onOptionsItemSelected(item);
		// With favourites shown, only the OM tab has rows: 301, which is still in the feed, and
		// 399, which is kept even though the feed dropped it.
		assertEquals("[0, 0, 2, 0]", java.util.Arrays.toString(counts(main)));
		assertEquals("Vecchia notizia", ((clsNewsOM) list(main, 2).getAdapter().getItem(1)).titolo);
		assertEquals(R.drawable.preferiti_on, shadowOf(item.getIcon()).getCreatedFromResId());
		assertTrue(App.toast(main, R.string.preferiti_on));

		main.onOptionsItemSelected(item);
		// Turning favourites off shows every stored row, so the OM tab counts 4: the stored row
		// 399 stays alongside the three feed items.
		assertEquals("[3, 3, 4, 3]", java.util.Arrays.toString(counts(main)));
		assertEquals(R.drawable.preferiti_off, shadowOf(item.getIcon()).getCreatedFromResId());
		assertTrue(App.toast(main, R.string.preferiti_off));
	}

	@Test
	public void infoEntryOpensInfo()
	{
		Main main = App.start();
		// The menu entry must report the selection as handled and start Info, while Main stays
		// open beneath it.
		assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.menu)));
		assertEquals(Info.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(main.isFinishing());
	}
}
