/*
 * Shows one news item in an embedded WebView and lets the user star it, share it or swipe to its
 * photo gallery. onCreate splits the "§"-joined guid extra and takes one of two paths. A starred
 * item is rendered synchronously from its database row by htmlNewsOMPreferito. Otherwise
 * JsonManagerFeedTask downloads the JSON and renders it in onPostExecute. Both paths fill the
 * shared html, imgList and SHARE_TITLE/SHARE_LINK fields, which the fling handler and the menu
 * read later, so those actions see empty or null values until a render has finished.
 */
package flavio.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class DettaglioNewsOM extends Activity {

	/**
	 * Passed to loadDataWithBaseURL with a null base URL, so relative links in the page reach
	 * WebClient as bare paths.
	 */
	String mime = "text/html; charset=UTF-8";
	String encoding = "UTF-8";
	/**
	 * Page background and body font size, formatted into every HTML template below; txtSize goes
	 * in as the bare number 13, with no unit.
	 */
	String bgColor = "#F3F3F3";
	int txtSize = 13;
	CustomWebView myWebView;
	String html;
	/**
	 * Read from the "id" extra, defaulting to 0, and used only when removing the favourite.
	 */
	int intentId;
	boolean intentPreferito;
	String intentGuid;
	/**
	 * Null until one of the render paths assigns them, so sharing before that sends null subject
	 * and text extras.
	 */
	String SHARE_TITLE, SHARE_LINK;

	/**
	 * Turns a horizontal swipe on the WebView into opening the photo gallery; it always returns
	 * false, so the WebView still receives the event.
	 */
	private class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// A swipe that drifts more than 250 px vertically is treated as a scroll and
				// ignored.
				if (Math.abs(e1.getY() - e2.getY()) > 250) return false;
				// A right-to-left swipe of over 120 px at more than 200 px/s opens the gallery.
				// For example, going from x=400 to x=250 is 150 px and qualifies, while the
				// opposite direction falls into the empty branch below.
				if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
					boolean online = isOnline();
					if (online) {
						Intent intent = new Intent(getBaseContext(), Fotogallery.class);
						intent.putStringArrayListExtra("urlsArray", imgList);
						// The gallery starts only when a render path has added image URLs to
						// imgList.
						if (intent != null && imgList.size() > 0) {
							startActivity(intent);
						}
					} else {
						Toast.makeText(getApplicationContext(), R.string.offline, Toast.LENGTH_SHORT).show();
					}
				} else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Initially holds just the Id and webID from the guid. onPostExecute replaces it with the
	 * downloaded object, which the star button then stores.
	 */
	JSONObject jsonObject = new JSONObject();
	DBAdapter db = new DBAdapter(this);
	/**
	 * Gallery URLs with ".jpg" rewritten to "Medium.jpg". Both render paths append to it, and
	 * nothing clears it.
	 */
	ArrayList<String> imgList = new ArrayList<String>();

	WebViewClient WebClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean online = isOnline();
			// Site-relative links such as "/foo.aspx" become absolute by prefixing the site host.
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = String.format("http://www.difesa.it%s", url);
			}
			if (url.contains(".pdf")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Any URL containing ".pdf" is opened in a browser through the Google Docs viewer,
				// with the target passed as an encoded query parameter. It ignores the online
				// check.
				intent.setDataAndType(Uri.parse("http://docs.google.com/viewer?url=" + Uri.encode(url)), "text/html");
				startActivity(intent);
			} else {
				Intent intent = new Intent(getBaseContext(), WebViewNews.class);
				intent.putExtra("url", url);
				if (intent != null && online) {
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), R.string.offline, Toast.LENGTH_SHORT).show();
				}
			}
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		Drawable dr = getResources().getDrawable(R.drawable.top_bar);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setIcon(R.drawable.hidden);
		actionBar.setBackgroundDrawable(dr);

		intentId = getIntent().getIntExtra("id", 0);
		intentPreferito = getIntent().getBooleanExtra("preferito", false);
		intentGuid = getIntent().getStringExtra("guid");
		// Until a download fills jsonObject, the star saves the item by its guid and keeps its stored row.
		String[] splitGuid = intentGuid.split("§");
		try { jsonObject.put("Id", splitGuid[0]).put("webID", splitGuid[1]); } catch (Exception e) { e.printStackTrace(); }
		setContentView(R.layout.dettaglionewsom);

		boolean online = isOnline();
		myWebView = new CustomWebView(this);
		LinearLayout layout = (LinearLayout) findViewById(R.id.NewsOMLayout);
		// The detector is built around CustomGestureDetector, so flings on the page reach onFling
		// above.
		myWebView.setGestureDetector(new GestureDetector(new CustomGestureDetector()));
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setSupportZoom(true);
		myWebView.getSettings().setBuiltInZoomControls(true);
		myWebView.setWebViewClient(WebClient);
		layout.addView(myWebView);

		// Inseriamo codice HTML del Primo Piano
		if (intentPreferito) {
			// Carichiamo il primo Piano dal DB...
			htmlNewsOMPreferito(intentGuid, online);
			// html stays null if the database returned no cursor, leaving the WebView blank.
			if (html != null) {
				myWebView.loadDataWithBaseURL(null, html, mime, encoding, null);
			}
		} else {
			// Carichiamo il primo Piano dall'URL...
			// The task holds the WebView weakly, so a finished activity is not kept alive by the
			// download.
			JsonManagerFeedTask task = new JsonManagerFeedTask(myWebView);
			String url = String.format("http://www.difesa.it/_layouts/MdDEvoluzione-Layouts/pages/Msmdd.newsteatrodettaglio.aspx?id=%s&guid=%s", splitGuid[0], splitGuid[1]);
			task.execute(url);
		}
	}

	// MENU ACTIONBAR
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.share, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Runs each time the menu is prepared, so the star icon mirrors intentPreferito after it
		// changes in onOptionsItemSelected.
		if (intentPreferito) {
			menu.findItem(R.id.addpreferiti).setIcon(R.drawable.rating_important);
		} else {
			menu.findItem(R.id.addpreferiti).setIcon(R.drawable.rating_not_important);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		boolean online = isOnline();

		switch (item.getItemId()) {
		case R.id.addpreferiti:
			// Adding a favourite requires a connection, but removing one does not. When offline,
			// the state stays unchanged and the item is reported as not handled.
			if (!intentPreferito) {
				if (online) {
					item.setIcon(R.drawable.rating_important);
					intentPreferito = true;
					try {
						db.open();
						// Stores jsonObject, which is filled after a download. Before one, or on
						// the favourites path, it holds only the Id and webID of the stored row.
						db.insertNewsOMPreferito(jsonObject);
						db.close();
						Toast.makeText(this, R.string.preferiti_add, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(this, R.string.offline, Toast.LENGTH_SHORT).show();
					handled = false;
				}
			} else {
				item.setIcon(R.drawable.rating_not_important);
				intentPreferito = false;
				try {
					db.open();
					// Removes by the id and guid extras rather than by jsonObject.
					db.removePreferito(intentId, 3, intentGuid);
					db.close();
					Toast.makeText(this, R.string.preferiti_remove, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.share:
			if (online) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, SHARE_TITLE);
				sharingIntent.putExtra(Intent.EXTRA_TEXT, SHARE_LINK);
				// Chooser titled in Italian; it sends SHARE_TITLE as the subject and SHARE_LINK as
				// the text.
				startActivity(Intent.createChooser(sharingIntent, "Condividi via"));
			} else {
				Toast.makeText(this, R.string.offline, Toast.LENGTH_SHORT).show();
				handled = false;
			}
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Swaps the action bar background for the new orientation. Any orientation other than
		// landscape or portrait keeps the current one.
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

	/**
	 * Builds html from the stored row for Guid. Columns 1 to 5 give the date, place, title,
	 * subtitle and HTML body, column 6 gives comma-separated image URLs and column 8 gives the
	 * share link.
	 */
	protected void htmlNewsOMPreferito(String Guid, boolean online) {
		String doveQuando, titolo, sottoTitolo, base64img, imgInit = "";
		Spanned testo;
		db.open();
		Cursor c = db.getNewsOMPreferito(Guid);
		db.close();
		if (c != null) {
			// An empty place (column 2) shows only the date; otherwise it reads "place - date".
			if (c.getString(2).equals("")) {
				doveQuando = String.format("%s", c.getString(1));
			} else {
				doveQuando = String.format("%s - %s", c.getString(2), c.getString(1));
			}
			titolo = c.getString(3);
			sottoTitolo = c.getString(4);
			testo = Html.fromHtml(c.getString(5));
			// Immagine placeholder
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_offline);
			base64img = String.format("data:image/jpeg;base64,%s", DBAdapter.encodeTobase64(bitmap));
			// Offline, the page shows only the bundled placeholder image, with no slideshow and no
			// image URLs added to imgList.
			if (!online) {
				html = String.format("<html><body id='mainBody' name='mainBody' style='font-family: Helvetica; color: rgb(51, 51, 51); background-color: %s;font-size:%d;'>"
						+ "<span style='color: rgb(75, 120, 148);'><strong>%s</strong></span>"
						+ "<h1>%s</h1>"
						+ "<h2>%s</h2>"
						+ "<div style='text-align: center;'><img src=\"%s\" id='myImg' name='myImg' style='height: 220px; width: 300px; border:2px solid white;'/></div>"
						+ "%s</body></html>", bgColor, txtSize, htmlText(doveQuando), htmlText(titolo), htmlText(sottoTitolo), base64img, htmlText(testo));
			} else {
				// An empty column gives no images, so imgInit stays empty and the simple branch
				// keeps the placeholder.
				String imgUrlsArray[] = c.getString(6).equals("") ? new String[0] : c.getString(6).split(",");
				// Each URL becomes one entry of the page's dimages array, escaped for a
				// single-quoted JavaScript literal.
				for (int i = 0; i < imgUrlsArray.length; i++) {
					// The pattern is case-insensitive and matches a literal dot. For example,
					// "pic.JPG" becomes "picMedium.jpg".
					imgInit = imgInit.concat(String.format("dimages[%d]=new Image();dimages[%d].src='%s';", i, i, jsString(imgUrlsArray[i].replaceAll("(?i)\\.jpg", "Medium.jpg"))));
				}
				if (imgUrlsArray != null) {
					for (int i = 0; i < imgUrlsArray.length; i++) {
						imgList.add(imgUrlsArray[i].replaceAll("(?i)\\.jpg", "Medium.jpg"));
					}
				}
				// FANCY
				if (!imgInit.equals("")) {
					// Slideshow page: the placeholder shows first, then every 3000 ms loadImage
					// copies dimages[currentIdx] into myImg. With three URLs the index runs 0, 1,
					// 2 and wraps back to 0 when it equals the length minus one.
					html = String.format("<html>"
							+ "<head>"
							+ "<script type='text/javascript'>var currentIdx = 0; var dimages=new Array();var numImages=%d;%s"
							+ " function loadImage(){ document.getElementById('myImg').src = dimages[currentIdx].src; if(currentIdx == %d){currentIdx = 0;}else{currentIdx++;}}"
							+ "</script></head>"
							+ "<body id='mainBody' name='mainBody' style='font-family: Helvetica; color: rgb(51, 51, 51); background-color: %s;font-size:%s;'>"
							+ "<span style='color: rgb(75, 120, 148);'><strong>%s</strong></span>"
							+ "<h1>%s</h1>"
							+ "<h2>%s</h2>"
							+ "<div style='text-align: center;'><img src='%s' id='myImg' name='myImg' style='height: 220px; width: 300px; border:2px solid white;'  /></div>"
							+ "%s <script type='text/javascript'>if(%d > 0)myVar=setInterval(function(){loadImage()},3000);</script></body></html>", imgUrlsArray.length,
							imgInit, imgUrlsArray.length - 1, bgColor, txtSize, htmlText(doveQuando), htmlText(titolo), htmlText(sottoTitolo), base64img, htmlText(testo), imgUrlsArray.length);
				}// SEMPLICE
				else {
					html = String.format("<html><body id='mainBody' name='mainBody' style='font-family: Helvetica; color: rgb(51, 51, 51); background-color: %s;font-size:%s;'>"
							+ "<span style='color: rgb(75, 120, 148);'><strong>%s</strong></span>"
							+ "<h1>%s</h1>"
							+ "<h2>%s</h2>"
							+ "<div style='text-align: center;'><img src='%s' id='myImg' name='myImg' style='height: 220px; width: 300px; border:2px solid white;'/></div>"
							+ "%s</body></html>", bgColor, txtSize, htmlText(doveQuando), htmlText(titolo), htmlText(sottoTitolo), base64img, htmlText(testo));
				}
			}
			// Unlike the download path, the link from column 8 is used exactly as stored.
			SHARE_TITLE = titolo;
			SHARE_LINK = c.getString(8);
		}
		c.close();
	}

	/**
	 * Null becomes the text "null". A Spanned body is reduced to its plain text before TextUtils
	 * escapes the HTML special characters.
	 */
	private static String htmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * Escapes a value for a single-quoted JavaScript string inside a script block. Quotes and
	 * backslashes get a backslash, and line breaks become \n and \r. The characters <, > and &
	 * become hex escapes, so a value like "</script>" cannot end the block early; for example,
	 * "a'b" becomes a\'b.
	 */
	private static String jsString(String value) {
		StringBuilder sb = new StringBuilder();
		for (char ch : String.valueOf(value).toCharArray()) {
			switch (ch) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '<': sb.append("\\x3c"); break;
			case '>': sb.append("\\x3e"); break;
			case '&': sb.append("\\x26"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default: sb.append(ch); break;
			}
		}
		return sb.toString();
	}

	protected boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Return true if we have a network connection available
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Downloads the item JSON off the UI thread and renders it into the WebView if that view is
	 * still reachable.
	 */
	public class JsonManagerFeedTask extends AsyncTask<String, Void, String> {

		/**
		 * Resolved when the task is constructed, which happens in onCreate on the UI thread.
		 */
		LinearLayout progressLayout = (LinearLayout) findViewById(R.id.ProgressLayoutNewsOM);
		private final WeakReference<WebView> webViewReference;

		public JsonManagerFeedTask(WebView webView) {
			webViewReference = new WeakReference<WebView>(webView);
		}

		@Override
		protected void onPreExecute() {
			progressLayout.setVisibility(LinearLayout.VISIBLE);
		}

		@Override
		protected String doInBackground(String... urls) {
			HttpResponse response;
			StringBuilder stringBuilder = new StringBuilder();
			// Every request uses HTTP/1.1, with a fresh client for each URL.
			HttpParams params = new BasicHttpParams();
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			// Bodies of all given URLs are concatenated into one string, with line breaks dropped.
			// onCreate passes a single URL.
			for (String url : urls) {
				DefaultHttpClient client = new DefaultHttpClient(params);
				HttpGet httpGet = new HttpGet(url);
				try {
					response = client.execute(httpGet);
					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode();
					// A non-200 response adds nothing, so the result may be empty. JSONArray then
					// fails to parse it in onPostExecute, and the error is only printed.
					if (statusCode == HttpStatus.SC_OK) {
						HttpEntity entity = response.getEntity();
						InputStream content = entity.getContent();
						BufferedReader reader = new BufferedReader(new InputStreamReader(content));
						String line;
						while ((line = reader.readLine()) != null) {
							stringBuilder.append(line);
						}
					} else {
						Log.e("JSON", "Failed to download file");
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// Toasts must be shown on the UI thread, so the connection error is posted
					// there from the background thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
						}
					});
					e.printStackTrace();
				}
			}
			return stringBuilder.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			String imgInit, doveQuando, titolo, sottoTitolo, base64img;
			Spanned testo;
			try {
				// Each array element overwrites jsonObject, html and the share fields and reloads
				// the page, so the last element is what stays on screen and what the star saves.
				JSONArray jsonArray = new JSONArray(result);
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					// Expects the keys Dove, Data, Titolo, SottoTitolo, Testo, UrlImg and
					// LinkPage. A missing key throws and skips the rest of the render.
					if (jsonObject.getString("Dove").equals("")) {
						doveQuando = String.format("%s", jsonObject.getString("Data"));
					} else {
						doveQuando = String.format("%s - %s", jsonObject.get("Dove"), jsonObject.get("Data"));
					}
					titolo = jsonObject.getString("Titolo");
					sottoTitolo = jsonObject.getString("SottoTitolo");
					testo = Html.fromHtml(jsonObject.getString("Testo"));
					JSONArray imgUrlsArray = jsonObject.getJSONArray("UrlImg");
					if (imgUrlsArray != null) {
						for (int j = 0; j < imgUrlsArray.length(); j++) {
							// URLs get the same "Medium.jpg" rewrite as the favourites path, and
							// are also passed through DBAdapter.urlEncode.
							imgList.add(DBAdapter.urlEncode(imgUrlsArray.get(j).toString().replaceAll("(?i)\\.jpg", "Medium.jpg")));
						}
					}
					imgInit = "";
					// Immagine placeholder
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_offline);
					base64img = String.format("data:image/jpeg;base64,%s", DBAdapter.encodeTobase64(bitmap));

					// Immagine Settings...
					for (int j = 0; j < imgUrlsArray.length(); j++) {
						imgInit = imgInit.concat(String.format("dimages[%d]=new Image();dimages[%d].src='%s';", j, j, jsString(DBAdapter.urlEncode(imgUrlsArray.getString(j).replaceAll(
								"(?i)\\.jpg", "Medium.jpg")))));
					}
					// An empty UrlImg array leaves imgInit empty and selects the plain page with
					// only the placeholder image.
					if (!imgInit.equals("")) {
						html = String.format("<html><head><script type='text/javascript'>var currentIdx = 0; var dimages=new Array();var numImages=%d;%s"
								+ " function loadImage(){ document.getElementById('myImg').src = dimages[currentIdx].src; if(currentIdx == %d){currentIdx = 0;}else{currentIdx++;}}"
								+ "</script></head>"
								+ "<body id='mainBody' name='mainBody' style='font-family: Helvetica; color: rgb(51, 51, 51); background-color: %s;font-size:%s;'>"
								+ "<span style='color: rgb(75, 120, 148);'><strong>%s</strong></span>"
								+ "<h1>%s</h1>"
								+ "<h2>%s</h2>"
								+ "<div style='text-align: center;'><img src='%s' id='myImg' name='myImg' style='height: 220px; width: 300px; border:2px solid white;'  /></div>"
								+ "%s <script type='text/javascript'>if(%d > 0)myVar=setInterval(function(){loadImage()},3000);</script></body></html>", imgUrlsArray.length(), imgInit,
								imgUrlsArray.length() - 1, bgColor, txtSize, htmlText(doveQuando), htmlText(titolo), htmlText(sottoTitolo), base64img, htmlText(testo), imgUrlsArray.length());
					}// SEMPLICE
					else {
						html = String.format("<html><body id='mainBody' name='mainBody' style='font-family: Helvetica; color: rgb(51, 51, 51); background-color: %s;font-size:%s;'>"
								+ "<span style='color: rgb(75, 120, 148);'><strong>%s</strong></span>"
								+ "<h1>%s</h1>"
								+ "<h2>%s</h2>"
								+ "<div style='text-align: center;'><img src='%s' id='myImg' name='myImg' style='height: 220px; width: 300px; border:2px solid white;'/></div>"
								+ "%s</body></html>", bgColor, txtSize, htmlText(doveQuando), htmlText(titolo), htmlText(sottoTitolo), base64img, htmlText(testo));
					}
					SHARE_TITLE = titolo;
					// The first match of the host pattern is replaced with the public site host.
					// replaceFirst treats the pattern as a regex, so its dots match any character.
					SHARE_LINK = jsonObject.getString("LinkPage").replaceFirst("difesa.pubblicazione.dom:54404", "www.difesa.it");
					// The WebView is reached only through the weak reference. If it has been
					// collected, the fields are still updated but nothing is displayed.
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
			// Runs after the try block, so the progress view is hidden whether or not parsing
			// succeeded.
			progressLayout.setVisibility(LinearLayout.GONE);
		}
	}
}
