/*
 * On start, copies the bundled database into place if it is absent. Online, it runs SyncTask with
 * the four feed URLs; offline, it shows a toast and goes straight to Main. SyncTask works off the
 * main thread: for each feed in turn it downloads a JSON array, flags whether any item is new,
 * deletes the stored items except favourites and inserts the new ones. Its result array then
 * drives one toast per feed with new items, before Main opens and this activity finishes. The
 * position of each URL in execute fixes its Tipo, so the URL order must match the switch cases
 * below.
 */
package flavio.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Launcher: puts db.sqlite in place on the first start, then, when online, downloads the four
 * feeds and stores them through DBAdapter; then opens Main.
 */
public class SplashScreen extends Activity
{
	DBAdapter db = new DBAdapter(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.splashscreen);

		// Stays false if the copy throws, so an offline start then shows the ordinary offline
		// message.
		boolean primoAvvio = false;
		try
		{
			primoAvvio = copiaDatabase();
		}
		catch (IOException e) { e.printStackTrace(); }

		if (isOnline())
		{
			new SyncTask().execute(getString(R.string.json_PP), getString(R.string.json_news),
					getString(R.string.json_newsOM), getString(R.string.json_newsConcorsi));
		}
		else
		{
			// Offline, only the toast depends on the first start; Main then lists whatever the
			// database already holds.
			Toast.makeText(this, primoAvvio ? R.string.primoavvio : R.string.avvio_offline, Toast.LENGTH_LONG).show();
			apriMain();
		}
	}

	/**
	 * Copies the db.sqlite asset, which holds the tables, into the database path when it is not
	 * there yet.
	 * @return TRUE on the very first start, when the database has just been copied
	 */
	protected boolean copiaDatabase() throws IOException
	{
		File dbFile = getDatabasePath(DBAdapter.DATABASE_NAME);
		// An existing file is never overwritten, so data and favourites stored by earlier starts
		// survive.
		if (dbFile.exists())
			return false;
		// The databases folder may not exist before any database has been opened.
		dbFile.getParentFile().mkdirs();
		InputStream in = getAssets().open(DBAdapter.DATABASE_NAME);
		OutputStream out = new FileOutputStream(dbFile);
		byte[] buffer = new byte[8192];
		int length;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((length = in.read(buffer)) > 0)
			out.write(buffer, 0, length);
		out.close();
		in.close();
		return true;
	}

	protected void apriMain()
	{
		startActivity(new Intent(this, Main.class));
		// Finishing drops the launcher from the back stack; the tests wait on isFinishing to know
		// the start is done.
		finish();
	}

	protected boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as online; null means there is no active
		// network.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * Downloads the feeds (primo piano, news, OM, concorsi, in this order, Tipo 1 to 4) and
	 * stores their items, keeping the favourites. Returns, for each feed, whether it brought
	 * items not stored before.
	 */
	public class SyncTask extends AsyncTask<String, Void, boolean[]>
	{
		@Override
		protected boolean[] doInBackground(String... feeds)
		{
			// One flag per feed, false by default, so a feed that throws reports no new items.
			boolean[] nuove = new boolean[feeds.length];
			db.open();
			// tipo counts from 1 to match DBAdapter's Tipo numbers; feeds[tipo - 1] is the URL
			// passed in that position.
			for (int tipo = 1; tipo <= feeds.length; tipo++)
			{
				try
				{
					// A failed download returns an empty string, which JSONArray rejects by
					// throwing; the catch below then skips this feed before clear runs, so its
					// stored rows stay.
					JSONArray items = new JSONArray(scarica(feeds[tipo - 1]));
					for (int i = 0; i < items.length(); i++)
						nuove[tipo - 1] |= aggiornamento(tipo, items.getJSONObject(i));

					// Deletes this feed's stored items except those in the favourites list; a null
					// list, meaning no favourites, deletes them all, as DBAdapterTest shows.
					clear(tipo, db.getListaPreferiti(tipo));
					// After clear, every item not kept as a favourite tests as new again, so the
					// whole feed is inserted anew while kept favourites are not duplicated.
					for (int i = 0; i < items.length(); i++)
						if (aggiornamento(tipo, items.getJSONObject(i)))
							insert(tipo, items.getJSONObject(i));
				}
				catch (Exception e) { e.printStackTrace(); }
			}
			// One open connection serves all four feeds and is closed only after the last one.
			db.close();
			return nuove;
		}

		@Override
		protected void onPostExecute(boolean[] nuove)
		{
			// Indexed like nuove, so the messages must follow feed order.
			int[] messaggi = { R.string.nuoveNewsPP, R.string.nuoveNews, R.string.nuoveNewsOM, R.string.nuoveNewsConcorsi };
			for (int i = 0; i < nuove.length; i++)
				if (nuove[i])
					Toast.makeText(getApplicationContext(), messaggi[i], Toast.LENGTH_SHORT).show();
			// Main opens only after the sync, so it reads the refreshed tables.
			apriMain();
		}

		String scarica(String url) throws IOException
		{
			StringBuilder stringBuilder = new StringBuilder();
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpResponse response = new DefaultHttpClient(params).execute(new HttpGet(url));
			// Any other status leaves the builder empty, which the caller treats as a failed feed.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				HttpEntity entity = response.getEntity();
				BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
				String line;
				// readLine strips line breaks and they are not restored; JSON needs none between
				// its tokens.
				while ((line = reader.readLine()) != null)
					stringBuilder.append(line);
			}
			else
			{
				Log.e("JSON", "Failed to download file");
			}
			return stringBuilder.toString();
		}

		boolean aggiornamento(int tipo, JSONObject item)
		{
			// clear and insert use the same Tipo switch; all three send any value other than 1 to
			// 3 to the Concorsi methods.
			switch (tipo)
			{
			case 1: return db.aggiornamentoPrimoPiano(item);
			case 2: return db.aggiornamentoNews(item);
			case 3: return db.aggiornamentoNewsOM(item);
			default: return db.aggiornamentoNewsConcorsi(item);
			}
		}

		void clear(int tipo, String listaPreferiti)
		{
			switch (tipo)
			{
			case 1: db.clearNewsPrimoPiano(listaPreferiti); break;
			case 2: db.clearNews(listaPreferiti); break;
			case 3: db.clearNewsOM(listaPreferiti); break;
			default: db.clearNewsConcorsi(listaPreferiti);
			}
		}

		void insert(int tipo, JSONObject item)
		{
			switch (tipo)
			{
			case 1: db.insertNewsPrimoPiano(item); break;
			case 2: db.insertNews(item); break;
			case 3: db.insertNewsOM(item); break;
			default: db.insertNewsConcorsi(item);
			}
		}
	}
}
