/*
 * Keeps a local SQLite cache of four kinds of news items: front-page, general news, OM items and
 * Concorsi notices. It also keeps a favourites table that records each favourite item by a numeric
 * Tipo (1 to 4) and, for Tipo 3 and 4, by a composite key. A caller constructs the adapter and
 * calls open() to set the shared db field before any other instance method. It then syncs from
 * server JSON: it prunes rows with clear*, tests for new items with aggiornamento* and adds them
 * with insert*, or rewrites them as favourites with insert*Preferito. After that it reads cursors
 * back through getAll* and get*Preferito and finally calls close(). Date strings from the JSON are
 * turned into yyyymmdd integers by convertData, and every list query sorts on them.
 */
package flavio.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps one SQLiteDatabase handle, and every query and write below goes through it; convertData,
 * modMese and the two static helpers are the only methods that don't touch the database.
 */
public class DBAdapter {
	//nome del database
	static final String DATABASE_NAME = "db.sqlite";
	//per eventuali modifiche di database
	static final int DATABASE_VERSION = 1;
	
	//chiavi tabella primo piano e altre tabelle news
	static final String KEY_ID = "_id";
	/**
	 * Column present only in TabPreferiti; insertNewsOMPreferito and insertNewsConcorsiPreferito
	 * fill it with the same "Id§webID" composite stored in the content tables' WebID column.
	 */
	static final String KEY_GUID = "Guid";
	static final String KEY_DATA = "Data";
	static final String KEY_DOVE = "Dove";
	static final String KEY_TITOLO = "Titolo";
	static final String KEY_SOTTOTITOLO = "SottoTitolo";
	static final String KEY_TESTO = "Testo";
	/**
	 * Used both as the JSON key of an array of image URLs and as the column that stores those URLs
	 * after urlEncode.
	 */
	static final String KEY_IMGLINK = "UrlImg";	
	static final String KEY_APPLINK = "UrlApprof";
	static final String KEY_LINKPAGE = "LinkPage";	
	/**
	 * Holds the integer produced by convertData, such as 20140305, and is the first sort key,
	 * descending, in every getAll* query.
	 */
	static final String KEY_ORDER = "IdOrderBy";
	//chiavi tabella News OM
	static final String KEY_WEBID = "WebID";	
	//chiavi tabella Concorsi
	static final String KEY_DATA_INI = "DataIni";
	/**
	 * Concorsi rows carry a start and an end date instead of Data; KEY_ORDER for them is derived
	 * from DataIni.
	 */
	static final String KEY_DATA_FINE = "DataFine";
	static final String KEY_FORZA = "ForzaArmata";
	static final String KEY_RECLUTAMENTO = "Reclutamento";
	
	//chiavi tabella Preferiti
	static final String KEY_TIPO = "Tipo";
	
	//tabelle
	static final String TAB_PP_NAME = "TabPrimoPiano";
	static final String TAB_NEWS_NAME = "TabNews";	
	static final String TAB_OM_NAME = "TabNewsOM";
	static final String TAB_CONCORSI_NAME = "TabConcorsi";	
	/**
	 * Favourites table whose rows pair an Id with a Tipo: 1 front-page, 2 news, 3 OM, 4 Concorsi,
	 * as written by the insert*Preferito methods and matched in the getAll* joins.
	 */
	static final String TAB_PREFERITI = "TabPreferiti";
	
	//TAG
	static final String TAG = "DBAdapter";
			
	//dichiarazioni di db	
	DatabaseHelper DBHelper;
	/**
	 * Null until open() runs, so calling any query or write method before open() fails on this
	 * field.
	 */
	SQLiteDatabase db;
	final Context context;

	/**
	 * Only builds the helper; no database file is opened or created until open() is called.
	 */
	public DBAdapter(Context ctx) 
	{
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}
	//creazione dell'oggetto database da utilizzare
	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
		DatabaseHelper(Context context) 
		{
			// Passes a null cursor factory, so the default cursors are used; onUpgrade runs only
			// when DATABASE_VERSION is higher than the version stored in the file.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Issues no statements, so every table read or written by this class must already be
		 * present in the database file.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			//nulla viene creato
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// Only logs and then delegates to onCreate, so an upgrade runs no schema statements
			// and leaves the existing tables as they are.
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			onCreate(db);
		}
	}

	//apertura database
	public DBAdapter open() throws SQLException 
	{
		
		// getWritableDatabase opens the file, creating it if needed, and may throw if it can't;
		// returning this allows new DBAdapter(ctx).open() in one expression.
		db = DBHelper.getWritableDatabase();
		return this;
	}
	//chiusura database
	public void close() 
	{
		// Closes the helper's database; the db field still points at it, so open() must be called
		// again before further use.
		DBHelper.close();
	}
		
	//pulizia News primo piano
	public void clearNewsPrimoPiano(String listaId) {
		// A null list means no ids to keep, so every row of the table is deleted.
		if (listaId != null)
		{
			// Turns a list such as "12,15,20" into the placeholder text "?,?,?" and binds the
			// split values ["12","15","20"], so only rows whose _id is in the list survive; the
			// list has the same comma-separated form getListaPreferiti returns.
			String filter = String.format("%s not in (%s)", KEY_ID, listaId.replaceAll("[^,]+", "?"));
			db.delete(TAB_PP_NAME, filter, listaId.split(","));	
		}
		else
		{
			db.delete(TAB_PP_NAME, null, null);
		}
	}
	//pulizia News
	public void clearNews(String listaId)
	{
		if (listaId != null)
		{
			// Same placeholder technique as clearNewsPrimoPiano, applied to TabNews and matched on
			// _id.
			String filter = String.format("%s not in (%s)", KEY_ID, listaId.replaceAll("[^,]+", "?"));
			db.delete(TAB_NEWS_NAME, filter, listaId.split(","));
		}
		else
		{
			db.delete(TAB_NEWS_NAME, null, null);
		}
	}
	//pulizia News OM
	public void clearNewsOM(String listaGuid)
	{
		if (listaGuid != null)
		{
			// Matches on WebID, so the entries kept must be full "Id§webID" composites, like the
			// Guid values getListaPreferiti returns for Tipo 3.
			String filter = String.format("%s not in (%s)", KEY_WEBID, listaGuid.replaceAll("[^,]+", "?"));
			db.delete(TAB_OM_NAME, filter, listaGuid.split(","));
		}
		else
		{
			db.delete(TAB_OM_NAME, null, null);
		}
	}
	//pulizia News Concorsi
	public void clearNewsConcorsi(String listaGuid)
	{
		if (listaGuid != null)
		{
			// Same as clearNewsOM but for TabConcorsi; the entries kept must be "Id§webID"
			// composites.
			String filter = String.format("%s not in (%s)", KEY_WEBID, listaGuid.replaceAll("[^,]+", "?"));
			db.delete(TAB_CONCORSI_NAME, filter, listaGuid.split(","));
		}
		else
		{
			db.delete(TAB_CONCORSI_NAME, null, null);
		}
	}
		
	//inserimento primo piano
	public void insertNewsPrimoPiano(JSONObject jsonObject)
	{
		ContentValues initialValues = new ContentValues();		
		try
		{			
			// getJSONArray throws if the key is missing or isn't an array; the catch below then
			// drops the whole row, because nothing is inserted until every field has been read.
			JSONArray inputArray = jsonObject.getJSONArray(KEY_IMGLINK);
			
			String img = "";
			// Only the first image URL is stored here; an empty array leaves the column as an
			// empty string.
			if (inputArray.length() > 0) img = urlEncode(inputArray.getString(0));			
						
			// The JSON key is "Id" while the column is "_id", so this one field can't reuse a KEY_
			// constant for both sides.
			initialValues.put(KEY_ID, jsonObject.getString("Id"));
			initialValues.put(KEY_DATA, jsonObject.getString(KEY_DATA));
			initialValues.put(KEY_DOVE, jsonObject.getString(KEY_DOVE));
			initialValues.put(KEY_TITOLO, jsonObject.getString(KEY_TITOLO));
			initialValues.put(KEY_SOTTOTITOLO, jsonObject.getString(KEY_SOTTOTITOLO));
			initialValues.put(KEY_TESTO, jsonObject.getString(KEY_TESTO));
			initialValues.put(KEY_IMGLINK, img);
			initialValues.put(KEY_APPLINK, jsonObject.getString("UrlApprofondimenti"));
			initialValues.put(KEY_LINKPAGE, jsonObject.getString(KEY_LINKPAGE));
			// Derived from the same Data string, such as "5 marzo 2014", which becomes 20140305; a
			// date convertData can't parse throws and the row is skipped.
			initialValues.put(KEY_ORDER, convertData(jsonObject.getString(KEY_DATA)));
									
			// SQLiteDatabase.insert returns -1 on a constraint violation instead of throwing, so a
			// failed insert doesn't reach the catch either.
			db.insert(TAB_PP_NAME, null, initialValues );	
		}
		catch (Exception e)
		{
			
		}
		
	}	
	//inserimento news
	public void insertNews(JSONObject jsonObject)
	{
		// Plain news has no image or link-detail columns; otherwise it follows the same
		// read-all-then-insert order as insertNewsPrimoPiano.
		ContentValues initialValues = new ContentValues();
		
		try
		{
			initialValues.put(KEY_ID, jsonObject.getString("Id"));
			initialValues.put(KEY_DATA, jsonObject.getString(KEY_DATA));
			initialValues.put(KEY_DOVE, jsonObject.getString(KEY_DOVE));
			initialValues.put(KEY_TITOLO, jsonObject.getString(KEY_TITOLO));
			initialValues.put(KEY_SOTTOTITOLO, jsonObject.getString(KEY_SOTTOTITOLO));
			initialValues.put(KEY_TESTO, jsonObject.getString(KEY_TESTO));
			initialValues.put(KEY_LINKPAGE, jsonObject.getString(KEY_LINKPAGE));
			initialValues.put(KEY_ORDER, convertData(jsonObject.getString(KEY_DATA)));				
			
			db.insert(TAB_NEWS_NAME, null, initialValues);	
		}
		catch (Exception e)
		{
			
		}
	}
	//inserimento in news OM
	public void insertNewsOM(JSONObject jsonObject)
	{
		ContentValues initialValues = new ContentValues();
		
		try
		{				
			// Same first-image-only rule as the front-page insert.
			JSONArray inputArray = jsonObject.getJSONArray(KEY_IMGLINK);
			String img = "";
			if (inputArray.length() > 0) img = urlEncode(inputArray.getString(0));			
						
			initialValues.put(KEY_ID, jsonObject.getString("Id"));
			initialValues.put(KEY_DATA, jsonObject.getString(KEY_DATA));
			initialValues.put(KEY_DOVE, jsonObject.getString(KEY_DOVE));
			initialValues.put(KEY_TITOLO, jsonObject.getString(KEY_TITOLO));
			initialValues.put(KEY_SOTTOTITOLO, jsonObject.getString(KEY_SOTTOTITOLO));
			initialValues.put(KEY_TESTO, jsonObject.getString(KEY_TESTO));
			initialValues.put(KEY_IMGLINK, img);
			initialValues.put(KEY_APPLINK, jsonObject.getString("UrlApprofondimenti"));
			initialValues.put(KEY_LINKPAGE, jsonObject.getString(KEY_LINKPAGE));			
			// Builds the composite key, for example Id "42" and webID "abc" give "42§abc";
			// clearNewsOM, aggiornamentoNewsOM and the OM favourite join all match on this value.
			initialValues.put(KEY_WEBID, String.format("%s§%s", jsonObject.getString("Id"), jsonObject.getString("webID")));
			initialValues.put(KEY_ORDER, convertData(jsonObject.getString(KEY_DATA)));
			db.insert(TAB_OM_NAME, null, initialValues);	
		}
		catch (Exception e)
		{

		}
	}
	//inserimento nella tab News Concorsi
	public void insertNewsConcorsi(JSONObject jsonObject)
	{
		ContentValues initialValues = new ContentValues();
		
		try
		{				
			initialValues.put(KEY_ID, jsonObject.getString("Id"));
			initialValues.put(KEY_DATA_INI, jsonObject.getString(KEY_DATA_INI));
			initialValues.put(KEY_DATA_FINE, jsonObject.getString(KEY_DATA_FINE));
			initialValues.put(KEY_DOVE, jsonObject.getString(KEY_DOVE));
			initialValues.put(KEY_TITOLO, jsonObject.getString(KEY_TITOLO));
			initialValues.put(KEY_FORZA, jsonObject.getString(KEY_FORZA));
			initialValues.put(KEY_TESTO, jsonObject.getString(KEY_TESTO));
			initialValues.put(KEY_RECLUTAMENTO, jsonObject.getString(KEY_RECLUTAMENTO));
			initialValues.put(KEY_LINKPAGE, jsonObject.getString(KEY_LINKPAGE));
			initialValues.put(KEY_WEBID, String.format("%s§%s", jsonObject.getString("Id"), jsonObject.getString("webID")));
			// Concorsi are ordered by their start date, so the sort key comes from DataIni rather
			// than Data.
			initialValues.put(KEY_ORDER, convertData(jsonObject.getString(KEY_DATA_INI)));				
			
			db.insert(TAB_CONCORSI_NAME, null, initialValues);	
		}
		catch (Exception e)
		{
			
		}
	}
	//restituisce una lista di tutti i primi piani
	public Cursor getAllNewsPrimoPiano(boolean isPreferiti)
	{
		Cursor mCursor;
		if (!isPreferiti)
		{
			// Newest date first; rows with the same yyyymmdd value are ordered by descending _id.
			String orderBy = String.format("%s DESC, %s DESC", KEY_ORDER, KEY_ID);
			
			mCursor = db.query(TAB_PP_NAME, new String[] {KEY_ID, KEY_DATA, KEY_DOVE, KEY_TITOLO, KEY_SOTTOTITOLO, KEY_TESTO, KEY_IMGLINK, KEY_APPLINK, KEY_LINKPAGE, KEY_ORDER},
					null, null, null, null, orderBy);
					
		}
		else
		{
			// Returns only front-page rows that also have a TabPreferiti row with the same Id and
			// Tipo 1; _id is qualified with the table name because both joined tables have that
			// column, and the ten selected columns match the non-favourite branch.
			final String MY_QUERY = String.format("SELECT %s.%s, %s, %s, %s, %s, %s, %s, %s, %s, %s FROM %s INNER JOIN %s ON %s.%s = %s.%s WHERE %s = %d ORDER BY %s.%s DESC, %s.%s DESC",
					TAB_PP_NAME, KEY_ID, KEY_DATA, KEY_DOVE, KEY_TITOLO, KEY_SOTTOTITOLO, KEY_TESTO, KEY_IMGLINK, KEY_APPLINK, KEY_LINKPAGE, KEY_ORDER,
					TAB_PP_NAME, TAB_PREFERITI, TAB_PP_NAME, KEY_ID, TAB_PREFERITI, KEY_ID, KEY_TIPO, 1, TAB_PP_NAME, KEY_ORDER, TAB_PP_NAME, KEY_ID); 
			mCursor = db.rawQuery(MY_QUERY, null);		
		}
		
		return mCursor;			
	}
	//restituisce una lista di tutte le news
	public Cursor getAllNews(boolean isPreferiti)
	{
		Cursor mCursor;
		if (!isPreferiti)
		{
			String orderBy = String.format("%s DESC, %s DESC", KEY_ORDER, KEY_ID);
			
			mCursor = db.query(TAB_NEWS_NAME, new String[] {KEY_ID, KEY_DATA, KEY_DOVE, KEY_TITOLO, KEY_SOTTOTITOLO, KEY_TESTO, KEY_LINKPAGE, KEY_ORDER},
					null, null, null, null, orderBy);				
		}
		else
		{
			// Same join as the front-page favourites, with Tipo 2 and the eight news columns.
			final String MY_QUERY = String.format("SELECT %s.%s, %s, %s, %s, %s, %s, %s, %s FROM %s INNER JOIN %s ON %s.%s = %s.%s WHERE %s = %d ORDER BY %s.%s DESC, %s.%s DESC",
					TAB_NEWS_NAME, KEY_ID, KEY_DATA, KEY_DOVE, KEY_TITOLO, KEY_SOTTOTITOLO, KEY_TESTO, KEY_LINKPAGE, KEY_ORDER,
					TAB_NEWS_NAME, TAB_PREFERITI, TAB_NEWS_NAME, KEY_ID, TAB_PREFERITI, KEY_ID, KEY_TIPO, 2, TAB_NEWS_NAME, KEY_ORDER, TAB_NEWS_NAME, KEY_ID);
			mCursor = db.rawQuery(MY_QUERY, null);
		}
		return mCursor;			
	}
	//restituisce una lista di tutte le news dell'oggetto del mese
	public Cursor getAllNewsOM(boolean isPreferiti)
	{
		Cursor mCursor;
		if (!isPreferiti)
		{
			String orderBy = String.format("%s DESC, %s DESC", KEY_ORDER, KEY_ID);
			mCursor = db.query(TAB_OM_NAME, new String[] {KEY_ID, KEY_DATA, KEY_DOVE, KEY_TITOLO, KEY_SOTTOTITOLO, KEY_TESTO, KEY_IMGLINK, KEY_APPLINK, KEY_LINKPAGE, KEY_WEBID, KEY_ORDER},
					null, null, null, null, orderBy);	
					
		}
		else
		{
			// Besides Id, the join requires WebID to equal the favourite's Guid, so a favourite
			// matches only the OM row with the same "Id§webID" composite; Tipo is 3.
			final String MY_QUERY = String.format("SELECT %s.%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s FROM %s INNER JOIN %s ON %s.%s = %s.%s AND %s.%s = %s.%s WHERE %s = %d ORDER BY %s.%s DESC, %s.%s DESC",
					TAB_OM_NAME, KEY_ID, KEY_DATA, KEY_DOVE, KEY_TITOLO, KEY_SOTTOTITOLO, KEY_TESTO, KEY_IMGLINK, KEY_APPLINK, KEY_LINKPAGE, KEY_WEBID, KEY_ORDER,
					TAB_OM_NAME, TAB_PREFERITI, TAB_OM_NAME, KEY_ID, TAB_PREFERITI, KEY_ID, TAB_OM_NAME, KEY_WEBID, TAB_PREFERITI, KEY_GUID, KEY_TIPO, 3, TAB_OM_NAME, KEY_ORDER, TAB_OM_NAME, KEY_ID);
			mCursor = db.rawQuery(MY_QUERY, null);		
		}
		return mCursor;			
	}
	//restituisce una lista di tutte le news dei concorsi
	public Cursor getAllNewsConcorsi(boolean isPreferiti)
	{
		Cursor mCursor;
		if (!isPreferiti)
		{
			String orderBy = String.format("%s DESC, %s DESC", KEY_ORDER, KEY_ID);
			mCursor = db.query(TAB_CONCORSI_NAME, new String[] {KEY_ID, KEY_DATA_INI, KEY_DATA_FINE, KEY_DOVE, KEY_TITOLO, KEY_FORZA, KEY_TESTO, KEY_RECLUTAMENTO, KEY_LINKPAGE, KEY_WEBID, KEY_ORDER},
					null, null, null, null, orderBy);	
		}
		else
		{
			// Same double-key join as the OM favourites, with Tipo 4 and the Concorsi columns.
			final String MY_QUERY = String.format("SELECT %s.%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s FROM %s INNER JOIN %s ON %s.%s = %s.%s AND %s.%s = %s.%s WHERE %s = %d ORDER BY %s.%s DESC, %s.%s DESC",
					TAB_CONCORSI_NAME, KEY_ID, KEY_DATA_INI, KEY_DATA_FINE, KEY_DOVE, KEY_TITOLO, KEY_FORZA, KEY_TESTO, KEY_RECLUTAMENTO, KEY_LINKPAGE, KEY_WEBID, KEY_ORDER,
					TAB_CONCORSI_NAME, TAB_PREFERITI, TAB_CONCORSI_NAME, KEY_ID, TAB_PREFERITI, KEY_ID, TAB_CONCORSI_NAME, KEY_WEBID, TAB_PREFERITI, KEY_GUID, KEY_TIPO, 4, TAB_CONCORSI_NAME, KEY_ORDER, TAB_CONCORSI_NAME, KEY_ID);
			mCursor = db.rawQuery(MY_QUERY, null);
		}
				
		return mCursor;			
	}	
	
	//inserisce un preferito in TabPreferiti	
	public void insertPrimoPianoPreferito(JSONObject jsonObject)
	{
		ContentValues initialValues = new ContentValues();
		ContentValues prefValues = new ContentValues();
		
		try
		{		
			// Unlike the plain insert, every image is kept, joined by commas; this is possible
			// because urlEncode has already turned any comma inside a URL into %2C. For example,
			// two URLs give "u1,u2".
			JSONArray inputArray = jsonObject.getJSONArray(KEY_IMGLINK);		
						
			String img = "";
			for (int i = 0; i<inputArray.length();i++)
			{
				if (i > 0) img = String.format("%s,%s", img, urlEncode(inputArray.getString(i)));
				else img = urlEncode(inputArray.getString(i));
			}	
			// The content row is updated in place by Id, not inserted; if no row has that Id,
			// update changes nothing, but the favourite row below is still written.
			String filter = String.format("%s=?", KEY_ID);
			String[] filterArgs = new String[] {jsonObject.getString("Id")};
			
			initialValues.put(KEY_ID, jsonObject.getString("Id"));
			initialValues.put(KEY_DATA, jsonObject.getString(KEY_DATA));
			initialValues.put(KEY_DOVE, jsonObject.getString(KEY_DOVE));
			initialValues.put(KEY_TITOLO, jsonObject.getString(KEY_TITOLO));
			initialValues.put(KEY_SOTTOTITOLO, jsonObject.getString(KEY_SOTTOTITOLO));
			initialValues.put(KEY_TESTO, jsonObject.getString(KEY_TESTO));
			initialValues.put(KEY_IMGLINK, img);
			initialValues.put(KEY_APPLINK, jsonObject.getString("UrlApprofondimenti"));			
			// replaceFirst treats its first argument as a regular expression, so the dots in the
			// host pattern match any character; only the first match is rewritten to the fixed
			// public host.
			initialValues.put(KEY_LINKPAGE, jsonObject.getString(KEY_LINKPAGE).replaceFirst("difesa.pubblicazione.dom:54404", "www.difesa.it"));
			initialValues.put(KEY_ORDER, convertData(jsonObject.getString(KEY_DATA)));			
						
			db.update(TAB_PP_NAME, initialValues, filter, filterArgs);
		}
		catch (Exception e)
		{
			
		}
		
		// A separate try, so the favourite is recorded even when reading the content fields above
		// failed; only a missing "Id" stops this step.
		try 
		{
			prefValues.put(KEY_ID, jsonObject.getString("Id"));
			// Tipo 1 marks a front-page favourite, the value the getAll* join filters on.
			prefValues.put(KEY_TIPO, 1);
			db.insert(TAB_PREFERITI, null, prefValues);	
		}
		catch (Exception e)
		{
			
		}
	}
	//inserisce un preferito in TabPreferiti
	public void insertNewsPreferito(JSONObject jsonObject)
	{
		ContentValues initialValues = new ContentValues();
		ContentValues prefValues = new ContentValues();
		
		try
		{
			String filter = String.format("%s=?", KEY_ID);
			String[] filterArgs = new String[] {jsonObject.getString("Id")};
			
			initialValues.put(KEY_ID, jsonObject.getString("Id"));
			initialValues.put(KEY_DATA, jsonObject.getString(KEY_DATA));
			initialValues.put(KEY_DOVE, jsonObject.getString(KEY_DOVE));
			initialValues.put(KEY_TITOLO, jsonObject.getString(KEY_TITOLO));
			initialValues.put(KEY_SOTTOTITOLO, jsonObject.getString(KEY_SOTTOTITOLO));
			initialValues.put(KEY_TESTO, jsonObject.getString(KEY_TESTO));
			initialValues.put(KEY_LINKPAGE, jsonObject.getString(KEY_LINKPAGE).replaceFirst("difesa.pubblicazione.dom:54404", "www.difesa.it"));
			initialValues.put(KEY_ORDER, convertData(jsonObject.getString(KEY_DATA)));
			
			// Updates by _id, like the front-page variant; a failure here is printed but doesn't
			// stop the favourite insert.
			db.update(TAB_NEWS_NAME, initialValues, filter, filterArgs);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			prefValues.put(KEY_ID, jsonObject.getString("Id"));
			prefValues.put(KEY_TIPO, 2);
			// Tipo 2 is the value getAllNews(true) joins on.
			db.insert(TAB_PREFERITI, null, prefValues);
		}
		catch (Exception e)
		{
			
		}
	}
	//inserisce un preferito in TabPreferiti
	public void insertNewsOMPreferito(JSONObject jsonObject)
	{
		ContentValues initialValues = new ContentValues();
		ContentValues prefValues = new ContentValues();
		
		try
		{		
			JSONArray inputArray = jsonObject.getJSONArray(KEY_IMGLINK);
			
			String img = "";
			for (int i = 0; i<inputArray.length();i++)
			{
				if (i > 0) img = String.format("%s,%s", img, urlEncode(inputArray.getString(i)));
				else img = urlEncode(inputArray.getString(i));
			}	
			// OM rows are located by their composite WebID rather than by Id alone.
			String filter = String.format("%s=?", KEY_WEBID);
			String[] filterArgs = new String[] {String.format("%s§%s", jsonObject.getString("Id"), jsonObject.getString("webID"))};
			
			initialValues.put(KEY_ID, jsonObject.getString("Id"));
			initialValues.put(KEY_DATA, jsonObject.getString(KEY_DATA));
			initialValues.put(KEY_DOVE, jsonObject.getString(KEY_DOVE));
			initialValues.put(KEY_TITOLO, jsonObject.getString(KEY_TITOLO));
			initialValues.put(KEY_SOTTOTITOLO, jsonObject.getString(KEY_SOTTOTITOLO));
			initialValues.put(KEY_TESTO, jsonObject.getString(KEY_TESTO));
			initialValues.put(KEY_IMGLINK, img);
			initialValues.put(KEY_APPLINK, jsonObject.getString("UrlApprofondimenti"));
			initialValues.put(KEY_LINKPAGE, jsonObject.getString(KEY_LINKPAGE).replaceFirst("difesa.pubblicazione.dom:54404", "www.difesa.it"));
			initialValues.put(KEY_WEBID, String.format("%s§%s", jsonObject.getString("Id"), jsonObject.getString("webID")));
			initialValues.put(KEY_ORDER, convertData(jsonObject.getString(KEY_DATA)));
			
			db.update(TAB_OM_NAME, initialValues, filter, filterArgs);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	
		try
		{
			prefValues.put(KEY_ID, jsonObject.getString("Id"));
			prefValues.put(KEY_TIPO, 3);
			// The Guid column receives the same composite, so the OM favourite join and
			// removePreferito can match on it.
			prefValues.put(KEY_GUID, String.format("%s§%s", jsonObject.getString("Id"), jsonObject.getString("webID")));
			db.insert(TAB_PREFERITI, null, prefValues);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
	//inserisce un preferito in TabPreferiti
	public void insertNewsConcorsiPreferito(JSONObject jsonObject)
	{
		ContentValues initialValues = new ContentValues();
		ContentValues prefValues = new ContentValues();
		
		try
		{		
			// Concorsi rows are matched by composite WebID, like the OM variant.
			String filter = String.format("%s=?", KEY_WEBID);
			String[] filterArgs = new String[] {String.format("%s§%s", jsonObject.getString("Id"), jsonObject.getString("webID"))};
			
			initialValues.put(KEY_ID, jsonObject.getString("Id"));
			initialValues.put(KEY_DATA_INI, jsonObject.getString(KEY_DATA_INI));
			initialValues.put(KEY_DATA_FINE, jsonObject.getString(KEY_DATA_FINE));
			initialValues.put(KEY_DOVE, jsonObject.getString(KEY_DOVE));
			initialValues.put(KEY_TITOLO, jsonObject.getString(KEY_TITOLO));
			initialValues.put(KEY_FORZA, jsonObject.getString(KEY_FORZA));
			initialValues.put(KEY_TESTO, jsonObject.getString(KEY_TESTO));
			initialValues.put(KEY_RECLUTAMENTO, jsonObject.getString(KEY_RECLUTAMENTO));
			initialValues.put(KEY_LINKPAGE, jsonObject.getString(KEY_LINKPAGE).replaceFirst("difesa.pubblicazione.dom:54404", "www.difesa.it"));
			initialValues.put(KEY_WEBID, String.format("%s§%s", jsonObject.getString("Id"), jsonObject.getString("webID")));
			initialValues.put(KEY_ORDER, convertData(jsonObject.getString(KEY_DATA_INI)));
			
			db.update(TAB_CONCORSI_NAME, initialValues, filter, filterArgs);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	
		try
		{					
			prefValues.put(KEY_ID, jsonObject.getString("Id"));
			// Tipo 4 together with the composite Guid is what getAllNewsConcorsi(true) joins on.
			prefValues.put(KEY_TIPO, 4);
			prefValues.put(KEY_GUID, String.format("%s§%s", jsonObject.getString("Id"), jsonObject.getString("webID")));
			db.insert(TAB_PREFERITI, null, prefValues);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//rimuove il preferito passato in input
	public void removePreferito(int Id, int Tipo, String Guid)
	{
		// With no Guid, every favourite with this Id and Tipo is deleted; the numbers are
		// formatted straight into the filter, while a Guid is bound as an argument.
		if (Guid == null)
		{
			try
			{
				String filter = String.format("%s=%d AND %s=%d", KEY_ID, Id, KEY_TIPO, Tipo);
				db.delete(TAB_PREFERITI, filter, null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				// Id, Tipo and Guid must all match, so only one composite entry is removed.
				String filter = String.format("%s=%d AND %s=%d AND %s=?", KEY_ID, Id, KEY_TIPO, Tipo, KEY_GUID);
				db.delete(TAB_PREFERITI, filter, new String[] {Guid});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}						
	}
		
	//controlla se è presente V -> F
	public boolean isPreferito(int Id, int Tipo, String Guid)
	{
		// True when at least one favourite row matches; the cursor is closed before returning in
		// both branches.
		boolean isValid;
		if (Guid == null)
		{
			String filter = String.format("%s=%d AND %s=%d", KEY_ID, Id, KEY_TIPO, Tipo);
			Cursor mCursor = db.query(TAB_PREFERITI, null, filter, null, null, null, null);
			isValid = mCursor.getCount() != 0;
			mCursor.close();
		}
		else
		{
			String filter = String.format("%s=%d AND %s=%d AND %s=?", KEY_ID, Id, KEY_TIPO, Tipo, KEY_GUID);
			Cursor mCursor = db.query(TAB_PREFERITI, null, filter, new String[] {Guid}, null, null, null);
			isValid = mCursor.getCount() != 0;
			mCursor.close();
		}		
		return isValid;
	}
	
	
	//prendo il primo piano come preferito
	public Cursor getPrimoPianoPreferito(int Id) throws SQLException
	{
		// A distinct query by _id; moveToFirst positions the cursor on the only expected row, and
		// when no row matches it returns false and the caller must test the cursor before reading
		// it.
		String filter = String.format("%s=%d", KEY_ID, Id);		
		Cursor mCursor = db.query(true, TAB_PP_NAME, new String[] {KEY_ID, KEY_DATA, KEY_DOVE, KEY_TITOLO, KEY_SOTTOTITOLO, KEY_TESTO, KEY_IMGLINK, KEY_APPLINK, KEY_LINKPAGE, KEY_ORDER},
				filter, null, null, null, null, null);		
		if (mCursor != null)
		{
			mCursor.moveToFirst();			
		}				
		return mCursor;		
	}	
	//prendo la news come preferita 
	public Cursor getNewsPreferito(int Id) throws SQLException
	{		
		// Same single-row lookup as getPrimoPianoPreferito, on TabNews.
		String filter = String.format("%s=%d", KEY_ID, Id);
		Cursor mCursor = db.query(true, TAB_NEWS_NAME, new String[] {KEY_ID, KEY_DATA, KEY_DOVE, KEY_TITOLO, KEY_SOTTOTITOLO, KEY_TESTO, KEY_LINKPAGE, KEY_ORDER},
				filter, null, null, null, null, null);
		if (mCursor != null) 
		{
			mCursor.moveToFirst();
		}			
		return mCursor;		
	}
	//prendo la news OM come preferita
	public Cursor getNewsOMPreferito(String Guid) throws SQLException
	{
		// Looked up by the composite WebID, so the caller must pass the full "Id§webID" value.
		String filter = String.format("%s=?", KEY_WEBID);
		Cursor mCursor = db.query(true, TAB_OM_NAME, new String[] {KEY_ID, KEY_DATA, KEY_DOVE, KEY_TITOLO, KEY_SOTTOTITOLO, KEY_TESTO, KEY_IMGLINK, KEY_APPLINK, KEY_LINKPAGE, KEY_WEBID, KEY_ORDER},
				filter, new String[] {Guid}, null, null, null, null);
		if (mCursor != null)
		{
			mCursor.moveToFirst();
		}
		return mCursor;		
	}
	//prendo la news Concorsi come preferita
	public Cursor getNewsConcorsiPreferito(String Guid) throws SQLException
	{
		// Same composite lookup as getNewsOMPreferito, on TabConcorsi.
		String filter = String.format("%s=?", KEY_WEBID);
		Cursor mCursor = db.query(true, TAB_CONCORSI_NAME, new String[] {KEY_ID, KEY_DATA_INI, KEY_DATA_FINE, KEY_DOVE, KEY_TITOLO, KEY_FORZA, KEY_TESTO, KEY_RECLUTAMENTO, KEY_LINKPAGE, KEY_WEBID, KEY_ORDER},
				filter, new String[] {Guid}, null, null, null, null);
		if (mCursor != null)
		{
			mCursor.moveToFirst();
		}
		return mCursor;		
	}
	
	
	//restituisce una lista separata dai ","
	public String getListaPreferiti(int Tipo)
	{
		// Returns null when this Tipo has no favourites, which a clear* method treats as "delete
		// every row".
		String lista = null;
		String filter = String.format("%s=%d", KEY_TIPO, Tipo);
		// Tipo 3 and 4 are keyed by Guid, so their composites are listed; other Tipo values list
		// numeric Ids.
		if (Tipo == 3 || Tipo == 4)
		{
			Cursor mCursor = db.query(TAB_PREFERITI, new String[] {KEY_GUID}, filter, null, null, null, null, null);
			if (mCursor.moveToFirst())
			{
				do
				{
					if (lista != null) 
					{
						// Appends with a comma separator; the Guid strings are copied unchanged.
						lista = String.format("%s,%s", lista, mCursor.getString(0));
					}
					else 
					{
						lista = String.format("%s", mCursor.getString(0));
					}
				}while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		else
		{
			Cursor mCursor = db.query(TAB_PREFERITI, new String[] {KEY_ID}, filter, null, null, null, null, null);
			if (mCursor.moveToFirst())
			{
				do
				{
					if (lista != null) 
					{
						// Ids 7 and 12 yield "7,12"; the first value is written without a leading
						// comma.
						lista = String.format("%s,%d", lista, mCursor.getInt(0));
					}
					else 
					{
						lista = String.format("%d", mCursor.getInt(0));
					}
				}while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		
		return lista;		
	}
	
	
	//controllo PRIMO PIANO se serve un aggiornamento
	public boolean aggiornamentoPrimoPiano(JSONObject jsonObject)
	{
		// Starts true, so an empty table or any exception, such as a missing or non-numeric "Id",
		// reports that the item must be inserted.
		boolean isValid = true;
		try
		{
			String query = String.format("SELECT %s FROM %s", KEY_ID, TAB_PP_NAME);
			String newId = jsonObject.getString("Id");
			
			Cursor c = db.rawQuery(query, null);
			if (c.moveToFirst())
			{
				do
				{
					// Scans every stored _id linearly and compares integers; a match means the
					// item is already cached and no insert is needed.
					if (c.getInt(0) == Integer.parseInt(newId))
					{
						isValid = false;
						break;
					}			
				}
				while (c.moveToNext());				
			}			
			c.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return isValid;				
	}	
	//controllo NEWS se serve un aggiornamento
	public boolean aggiornamentoNews(JSONObject jsonObject)
	{
		// Same linear Id scan as aggiornamentoPrimoPiano, on TabNews.
		boolean isValid = true;
		try
		{
			String query = String.format("SELECT %s FROM %s", KEY_ID, TAB_NEWS_NAME);
			String newId = jsonObject.getString("Id");
			
			Cursor c = db.rawQuery(query, null);
			if (c.moveToFirst())
			{
				do
				{
					if (c.getInt(0) == Integer.parseInt(newId))
					{
						isValid = false;
						break;
					}				
					
				}
				while (c.moveToNext());				
			}			
			c.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return isValid;						
	}	
	//controllo NEWS OM se serve un aggiornamento
	public boolean aggiornamentoNewsOM(JSONObject jsonObject)
	{
		boolean isValid = true;
		try
		{
			String query = String.format("SELECT %s FROM %s", KEY_WEBID, TAB_OM_NAME);
			// Compares the "Id§webID" composite, because OM rows are identified by WebID rather
			// than by Id alone.
			String newWebId = String.format("%s§%s", jsonObject.getString("Id"), jsonObject.getString("webID"));
			
			Cursor c = db.rawQuery(query, null);
			if (c.moveToFirst())
			{
				do
				{
					String guid = c.getString(0);
					// An exact string comparison, so the composite must be built the same way as
					// in insertNewsOM.
					if (guid.equals(newWebId))
					{
						isValid = false;
						break;
					}				
					
				}
				while (c.moveToNext());				
			}			
			c.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return isValid;				
	}
	//controllo NEWS CONCORSI se serve un aggiornamento
	public boolean aggiornamentoNewsConcorsi(JSONObject jsonObject)
	{
		boolean isValid = true;
		try
		{
			String query = String.format("SELECT %s FROM %s", KEY_WEBID, TAB_CONCORSI_NAME);
			// Same composite comparison as the OM check, run against TabConcorsi.
			String newWebId = String.format("%s§%s", jsonObject.getString("Id"), jsonObject.getString("webID"));
			
			Cursor c = db.rawQuery(query, null);
			if (c.moveToFirst())
			{
				do
				{
					String guid = c.getString(0);
					if (guid.equals(newWebId))
					{
						isValid = false;
						break;
					}				
					
				}
				while (c.moveToNext());				
			}			
			c.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return isValid;				
	}
	
	
	
	
	
	//converte la stringa data in int
	protected int convertData(String Data)
	{
		// Expects "day month year" separated by single spaces. For example, "5 marzo 2014" splits
		// into ["5","marzo","2014"].
		String[] aData = Data.split(" ");
		String data;
		
		// A day below 10 gets a leading zero: "2014" + "03" + "05" gives 20140305, which fits in
		// an int and sorts in date order. The day is expected without its own leading zero,
		// because "05" would become "005".
		if (Integer.parseInt(aData[0]) < 10) data = String.format("%s%s%s", aData[2], modMese(aData[1]), String.format("0%s", aData[0]));
		else data = String.format("%s%s%s", aData[2], modMese(aData[1]), aData[0]);
		
		// Throws NumberFormatException when any part isn't numeric once joined, and
		// ArrayIndexOutOfBoundsException when fewer than three parts are present; the insert
		// methods catch both.
		return Integer.parseInt(data);		
	}

	//modifica del mese
	private String modMese(String Mese)
	{
		// Matches full lowercase Italian month names exactly; anything else gives "00", so such a
		// date sorts before every real month of the same year.
		String nMese;
		if (Mese.equals("gennaio")) nMese = "01";
		else
		{
			if (Mese.equals("febbraio")) nMese = "02";
			else
			{
				if (Mese.equals("marzo")) nMese = "03";
				else
				{
					if (Mese.equals("aprile")) nMese = "04";
					else
					{
						if (Mese.equals("maggio")) nMese = "05";
						else
						{
							if (Mese.equals("giugno")) nMese = "06";
							else
							{
								if (Mese.equals("luglio")) nMese = "07";
								else
								{
									if (Mese.equals("agosto")) nMese = "08";
									else
									{
										if (Mese.equals("settembre")) nMese = "09";
										else
										{
											if (Mese.equals("ottobre")) nMese = "10";
											else
											{
												if (Mese.equals("novembre")) nMese = "11";
												else
												{
													if (Mese.equals("dicembre")) nMese = "12";
													else nMese = "00";
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return nMese;
	}

	//converte una bitmap in base64 restituendo una stringa
	public static String encodeTobase64(Bitmap image)
	{
	    ByteArrayOutputStream baos = new  ByteArrayOutputStream();
	    // Encodes at JPEG quality 100 into memory; Base64.DEFAULT breaks the output into lines,
	    // which callers comparing or embedding the string must allow for.
	    image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	    return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}
	//per codificare le url di anti caratteri speciali
	public static String urlEncode(String url)
	{
		
		// Each replaceAll takes a regular expression, which is why the brackets are escaped. "%"
		// itself isn't encoded, so percent sequences already in the URL pass through unchanged.
		String retData = url.replaceAll("\"", "%22");
		retData = retData.replaceAll("'", "%27");
		retData = retData.replaceAll("&", "%26");
		retData = retData.replaceAll("<", "%3C");
		retData = retData.replaceAll(">", "%3E");
		retData = retData.replaceAll("\\[", "%5B");
		retData = retData.replaceAll("\\]", "%5D");
		// Escaping commas is what lets the favourite inserts join several URLs with "," and have
		// each entry split back cleanly.
		retData = retData.replaceAll(",", "%2C");
		
		
		return retData;		
	}
	
	
			
}
