/*
 * Shows one news item as an HTML page in a WebView. The page comes either from a row saved in the
 * favourites database or from JSON downloaded from the news detail endpoint. onCreate reads the id
 * and favourite flag from the launching Intent, then either builds html synchronously through
 * htmlNewsPreferito or starts JsonManagerFeedTask, whose onPostExecute fills html, the share
 * fields and jsonObject. The star menu item toggles intentPreferito and inserts jsonObject into,
 * or removes intentId from, DBAdapter. Links tapped inside the page are routed by WebClient to
 * other activities.
 */
package flavio.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class DettaglioNews extends Activity {

	/**
	 * Subject and text for the share action; they stay null until htmlNewsPreferito or
	 * onPostExecute has built the page.
	 */
	String SHARE_LINK;
	String SHARE_TITLE;
	String mime = "text/html; charset=UTF-8";
	String encoding = "UTF-8";
	/**
	 * html holds the last page built; bgColor and txtSize are formatted into the body style,
	 * txtSize as a bare number with no unit.
	 */
	String html, bgColor = "#F3F3F3";
	int txtSize = 13;
	/**
	 * Replaced in onPostExecute by each downloaded JSON element, so the star later stores the full
	 * downloaded item.
	 */
	JSONObject jsonObject = new JSONObject();
	/**
	 * Each use opens the adapter, makes one call and closes it again.
	 */
	DBAdapter db = new DBAdapter(this);

	/**
	 * intentId defaults to 0 when the "id" extra is missing; intentPreferito chooses the data
	 * source here and the star icon, and is flipped by the star.
	 */
	int intentId;
	boolean intentPreferito;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		Drawable dr = getResources().getDrawable(R.drawable.top_bar);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setIcon(R.drawable.hidden);
		actionBar.setBackgroundDrawable(dr);

		Intent news = getIntent();
		intentId = news.getIntExtra("id", 0);
		intentPreferito = news.getBooleanExtra("preferito", false);
		// Until a download fills jsonObject, the star saves the item by its Id and keeps its stored row.
		try { jsonObject.put("Id", intentId); } catch (Exception e) { e.printStackTrace(); }

		setContentView(R.layout.dettaglionews);

		WebView myWebView = (WebView) findViewById(R.id.DettNewsWebView);
		myWebView.getSettings().setSupportZoom(true);
		myWebView.getSettings().setBuiltInZoomControls(true);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.setWebViewClient(WebClient);

		// Favourites are read from the database on the UI thread; anything else is fetched in the
		// background.
		if (intentPreferito == true) {
			htmlNewsPreferito(intentId);
			if (html != null) {
				myWebView.loadDataWithBaseURL(null, html, mime, encoding, null);
			}
		} else {
			JsonManagerFeedTask getTask = new JsonManagerFeedTask(myWebView);
			// run 1 task
			String url = String
					.format("http://www.difesa.it/_layouts/MdDEvoluzione-Layouts/pages/Msmdd.newsdettaglio.aspx?id=%d",
							intentId);
			getTask.execute(url);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.share, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs before the menu is shown, so the icon always follows the current flag, including
		// after a toggle.
		if (intentPreferito == true) {
			MenuItem item = menu.findItem(R.id.addpreferiti);
			item.setIcon(R.drawable.rating_important);
		} else {
			MenuItem item = menu.findItem(R.id.addpreferiti);
			item.setIcon(R.drawable.rating_not_important);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		boolean online = isOnline();
		switch (item.getItemId()) {
		case R.id.addpreferiti:
			// Adding needs a connection, but removing does not. Adding stores the jsonObject
			// filled in by the download task, or the Id alone before it.
			if (intentPreferito == false) {
				if (online == true) {
					item.setIcon(R.drawable.rating_important);
					intentPreferito = true;
					try {
						db.open();
						db.insertNewsPreferito(jsonObject);
						db.close();
						Toast.makeText(this, R.string.preferiti_add,
								Toast.LENGTH_SHORT).show();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					Toast.makeText(this, R.string.offline, Toast.LENGTH_SHORT)
							.show();
					// Returning false while offline leaves both the flag and the icon unchanged.
					return false;
				}
			}

			else if (intentPreferito == true) {
				item.setIcon(R.drawable.rating_not_important);
				intentPreferito = false;
				try {
					db.open();
					// Removal keys on intentId, even when jsonObject has since been replaced by
					// downloaded data.
					db.removePreferito(intentId, 2, null);
					db.close();
					Toast.makeText(this, R.string.preferiti_remove,
							Toast.LENGTH_SHORT).show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			ret = true;
			break;
		case R.id.share:
			if (online == true) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
						SHARE_TITLE);
				sharingIntent.putExtra(Intent.EXTRA_TEXT,
						SHARE_LINK);
				startActivity(Intent.createChooser(sharingIntent, "Condividi via"));
			} else {
				Toast.makeText(this, R.string.offline, Toast.LENGTH_SHORT)
						.show();
				return false;
			}
			ret = true;
			break;
		}
		return ret;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); // rotation
		// Orientations other than landscape and portrait keep the current bar background.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Drawable dr = getResources().getDrawable(R.drawable.top_bar_land);
			ActionBar actionBar = getActionBar();
			actionBar.setBackgroundDrawable(dr);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Drawable dr = getResources().getDrawable(R.drawable.top_bar_port);
			ActionBar actionBar = getActionBar();
			actionBar.setBackgroundDrawable(dr);
		}
	}

	WebViewClient WebClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean online = isOnline();
			// A relative link such as "/a/b.pdf" is prefixed with the site host so it can be
			// opened outside this page.
			if (!url.startsWith("http://") && !url.startsWith("https://")){
				url = String.format("http://www.difesa.it%s", url);
			}
			// Matches ".pdf" anywhere in the URL, query included; such links open in an online
			// document viewer with the URL encoded, and no connectivity check is made.
			if (url.contains(".pdf")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("http://docs.google.com/viewer?url=" + Uri.encode(url)), "text/html");
				startActivity(intent);
			} else {
				Intent intent = new Intent(getBaseContext(), WebViewNews.class);
				intent.putExtra("url", url);
				// Other links open in WebViewNews only when a network is available; otherwise a
				// toast is shown.
				if (intent != null && online == true) {
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), R.string.offline,
							Toast.LENGTH_SHORT).show();
				}
			}
			// Returning true stops the WebView from loading any tapped link itself.
			return true;
		}
	};

	/**
	 * Reads cursor columns by position: 1 date, 2 place, 3 title, 4 subtitle, 5 body HTML, 6 share
	 * link. With place "P" and date "D" the header is "P - D"; with an empty place it is just "D".
	 */
	protected void htmlNewsPreferito(int Id) {
		String doveQuando, titolo, sottoTitolo;
		Spanned testo;
		db.open();
		Cursor c = db.getNewsPreferito(Id);
		db.close();
		// When no cursor comes back, html stays null and onCreate loads no page.
		if (c != null) {
			if (c.getString(2).equals(""))
				doveQuando = String.format("%s", c.getString(1));
			else
				doveQuando = String.format("%s - %s", c.getString(2), c.getString(1));
			titolo = c.getString(3);
			sottoTitolo = c.getString(4);
			// The body markup is reduced to plain text, and all fields are HTML-escaped, so stored
			// text shows literally and is not parsed as tags.
			testo = Html.fromHtml(c.getString(5));
			html = String
					.format("<html><body id='mainBody' name='mainBody' style='font-family: Helvetica; background-color: %s; color: rgb(51, 51, 51); font-size:%d'><span style='color: rgb(75, 120, 148);'><strong>%s</strong></span><h1>%s</h1><h2>%s</h2>%s</body></html>",
							bgColor, txtSize, TextUtils.htmlEncode(doveQuando),
							TextUtils.htmlEncode(titolo),
							TextUtils.htmlEncode(sottoTitolo),
							TextUtils.htmlEncode(testo.toString()));
			SHARE_TITLE = titolo;
			SHARE_LINK = c.getString(6);
			c.close();
		}
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting also counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public class JsonManagerFeedTask extends AsyncTask<String, Void, String> {
		/**
		 * Looked up when the task is constructed, so the task must be created after
		 * setContentView, as onCreate does.
		 */
		LinearLayout progressLayout = (LinearLayout) findViewById(R.id.ProgressLayoutNews);
		/**
		 * Held weakly so the task does not keep the view alive; onPostExecute skips loading when
		 * it has been cleared.
		 */
		private final WeakReference<WebView> webViewReference;

		public JsonManagerFeedTask(WebView webView) {
			webViewReference = new WeakReference<WebView>(webView);
		}

		@Override
		protected void onPreExecute() {
			progressLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... arg0) {
			StringBuilder stringBuilder = new StringBuilder();
			// One parameter set is shared by all URLs, but each URL gets its own client. The
			// bodies of all URLs go into one builder, joined without newlines.
			HttpParams httpParameters = new BasicHttpParams();
			HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
			for (String url : arg0) {
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				HttpGet httpGet = new HttpGet(url);
				try {
					HttpResponse response = client.execute(httpGet);
					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode();
					if (statusCode == HttpStatus.SC_OK) {
						HttpEntity entity = response.getEntity();
						InputStream content = entity.getContent();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(content));
						String line;
						while ((line = reader.readLine()) != null) {
							stringBuilder.append(line);
						}
					} else {
						// A non-200 response adds nothing; an empty result then fails to parse in
						// onPostExecute, that exception is caught, and no page is loaded.
						Log.e("JSON", "Failed to download file");
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// toasts must be shown from the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									R.string.connection_error, Toast.LENGTH_SHORT)
									.show();
						}
					});
					e.printStackTrace();
				}
			}
			return stringBuilder.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				String doveQuando, titolo, sottoTitolo;
				Spanned testo;
				// Each array element overwrites jsonObject, html and the share fields and reloads
				// the page, so the last element is what remains shown and stored.
				JSONArray jsonArray = new JSONArray(result);
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					// Uses the same header rule as htmlNewsPreferito: the date alone when "Dove"
					// is empty, otherwise place, then " - ", then date.
					if (jsonObject.getString("Dove").equals("")) 
						doveQuando = String.format("%s", jsonObject.getString("Data"));
					else 
						doveQuando = String.format("%s - %s", jsonObject.get("Dove"), jsonObject.get("Data"));
					titolo = jsonObject.getString("Titolo");
					sottoTitolo = jsonObject.getString("SottoTitolo");
					testo = Html.fromHtml(jsonObject.getString("Testo"));
					html = String.format("<html><body id='mainBody' name='mainBody' style='font-family: Helvetica; background-color: %s;color: rgb(51, 51, 51); font-size:%d'><span style='color: rgb(75, 120, 148);'><strong>%s</strong></span><h1>%s</h1><h2>%s</h2>%s</body></html>",
									bgColor, txtSize, TextUtils.htmlEncode(doveQuando), TextUtils.htmlEncode(titolo),
									TextUtils.htmlEncode(sottoTitolo), TextUtils.htmlEncode(testo.toString()));

					SHARE_TITLE = titolo;
					// Only the first occurrence of the publishing host name is swapped for the
					// public host.
					SHARE_LINK = jsonObject.getString("LinkPage").replaceFirst("difesa.pubblicazione.dom:54404", "www.difesa.it");
					if (webViewReference != null) {
						WebView webView = webViewReference.get();
						if (webView != null) {
							webView.loadDataWithBaseURL(null, html, mime, encoding, null);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The progress bar is hidden after both success and a parse failure.
			progressLayout.setVisibility(View.GONE);
		}
	}

}
