/*
 * Shows the detail of one competition news item in a WebView, either rebuilt from a stored
 * favourite row or downloaded as JSON and rendered into an HTML template. onCreate splits the
 * incoming guid, then calls either htmlNewsConcorsiPreferito or JsonManagerFeedTask. Both fill the
 * shared html, SHARE_TITLE and SHARE_LINK fields, which the share menu action reads later. The
 * star menu item toggles intentPreferito and either inserts jsonObject through DBAdapter or
 * removes the stored row. Links tapped in the page are diverted by WebClient to another activity
 * or an external viewer.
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

public class DettaglioNewsConcorsi extends Activity {
	/**
	 * mime and encoding are passed to every loadDataWithBaseURL call, and bgColor and txtSize fill
	 * the body style of both HTML templates.
	 */
	String mime = "text/html; charset=UTF-8";
	String encoding = "UTF-8";
	String bgColor = "#F3F3F3";
	int txtSize = 13;
	/**
	 * Filled by whichever path renders the page; the share action reads them as they are at the
	 * moment of the tap.
	 */
	String SHARE_TITLE, SHARE_LINK, html;
    int intentId;
    String intentGuid;
    boolean intentPreferito;
    /**
     * Starts with only Id and webID taken from the guid; after a download it is replaced by the
     * last downloaded object, which is what the star then stores.
     */
    JSONObject jsonObject = new JSONObject();
	/**
	 * Built at field initialisation with the activity as context; each use opens and closes it
	 * around a single call.
	 */
	DBAdapter db = new DBAdapter(this); 
		    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    ActionBar actionBar = getActionBar();
	    Drawable dr = getResources().getDrawable(R.drawable.top_bar);
	    actionBar.setDisplayShowTitleEnabled(false);
	    actionBar.setIcon(R.drawable.hidden);
	    actionBar.setBackgroundDrawable(dr);

	    Intent intent = getIntent();
	    // Defaults to 0 and is used only when removing a favourite.
	    intentId = intent.getIntExtra("id", 0);
	    intentPreferito = intent.getBooleanExtra("preferito", false);
	    intentGuid = intent.getStringExtra("guid");
	    // Until a download fills jsonObject, the star saves the item by its guid and keeps its stored row.
	    String[] splitGuid = intentGuid.split("\u00a7");
	    // For a guid "12§abc" this gives Id "12" and webID "abc", the same two parts used in the
	    // download request.
	    try { jsonObject.put("Id", splitGuid[0]).put("webID", splitGuid[1]); } catch (Exception e) { e.printStackTrace(); }

	    // Must come before the findViewById calls, including the one in JsonManagerFeedTask's
	    // field initialiser, since the views exist only after the layout is set.
	    setContentView(R.layout.dettaglionewsconcorsi);
	    
	    WebView myWebView = (WebView) findViewById(R.id.DettNewsConcorsiWebView);
	    myWebView.getSettings().setSupportZoom(true);
	    myWebView.getSettings().setBuiltInZoomControls(true);
	    myWebView.getSettings().setJavaScriptEnabled(true);
	    // Every tapped link goes through WebClient instead of navigating inside this WebView.
	    myWebView.setWebViewClient(WebClient);
	    
	    // Favourites render synchronously from the database with no network; html stays null when
	    // no row matches, leaving the WebView blank.
	    if(intentPreferito == true){
    		htmlNewsConcorsiPreferito(intentGuid);
    		if(html != null){
    			myWebView.loadDataWithBaseURL(null, html, mime, encoding, null);
    		}
		}else{
		    JsonManagerFeedTask task = new JsonManagerFeedTask(myWebView); 
		    // The two guid parts become the id and guid query parameters of the detail request.
		    String url = String.format("http://www.difesa.it/_layouts/MdDEvoluzione-Layouts/pages/Msmdd.concorsidettaglio.aspx?id=%s&guid=%s",splitGuid[0],splitGuid[1]);
		    task.execute(url);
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
    	// Called whenever the menu is shown, so the star icon follows intentPreferito both on
    	// first display and after toggles.
    	if(intentPreferito == true) { //Preferiti true
    		menu.findItem(R.id.addpreferiti).setIcon(R.drawable.rating_important);
		}else{ //Preferiti false
			menu.findItem(R.id.addpreferiti).setIcon(R.drawable.rating_not_important);
		}
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Returning false tells the framework the item was not handled; here it is also returned
    	// when an action is refused for being offline.
    	boolean azioneRiuscita = true;
    	boolean online = isOnline();    	
    	
        switch (item.getItemId()) {
            case R.id.share:
        	    if(online){
			        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			        sharingIntent.setType("text/plain");
			        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, SHARE_TITLE);
			        sharingIntent.putExtra(Intent.EXTRA_TEXT, SHARE_LINK);
			        startActivity(Intent.createChooser(sharingIntent, "Condividi via"));
		        }else{
	                Toast.makeText(this, R.string.offline, Toast.LENGTH_SHORT).show();
			        azioneRiuscita = false;
		        }
				break;
            case R.id.addpreferiti:
            	// Adding needs a connection but removing does not; the flag and icon change before
            	// the database write, so a failed write still leaves the star toggled.
            	if(intentPreferito == false){//false vuol dire non presente nei preferiti
            		if(online){
	            		item.setIcon(R.drawable.rating_important);
	            		intentPreferito = true;
	        	        try {
	        	        	db.open();
	        	        	// Stores whatever jsonObject holds now: the full downloaded item, or
	        	        	// only Id and webID if no download has finished.
	        	        	db.insertNewsConcorsiPreferito(jsonObject);
	        	            db.close();
	        	            Toast.makeText(this, R.string.preferiti_add, Toast.LENGTH_SHORT).show();
	        	        }catch(Exception e){
	        	        	e.printStackTrace();
	        	    	}
            		}else{
    	                Toast.makeText(this, R.string.offline, Toast.LENGTH_SHORT).show();
			            azioneRiuscita = false;
            		}
            	}
            	else{ //true
            		item.setIcon(R.drawable.rating_not_important);
            		intentPreferito = false;
	        	    try {
	    	        	db.open();
            	    	db.removePreferito(intentId, 4, intentGuid);//4 significa News Concorsi
	    	            db.close();
	    	            Toast.makeText(this, R.string.preferiti_remove, Toast.LENGTH_SHORT).show();
	    	        }catch(Exception e){
	    	        	e.printStackTrace();
	    	    	}
            	}
                break;
            default:
                azioneRiuscita = false;
        }
        return azioneRiuscita;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) { //Detect Orientation
        super.onConfigurationChanged(newConfig);
	    
	    if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
	    	Drawable dr = getResources().getDrawable(R.drawable.top_bar_land);
		    ActionBar actionBar = getActionBar();
		    actionBar.setBackgroundDrawable(dr);
	    }
	    else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
	    	Drawable dr = getResources().getDrawable(R.drawable.top_bar_port);
		    ActionBar actionBar = getActionBar();
		    actionBar.setBackgroundDrawable(dr);
	    }
    }
    
    WebViewClient WebClient = new WebViewClient() { //WebView Settings
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
	    	boolean online = isOnline();
	    	
    		// Relative links such as "/x/y.aspx" get the site host prepended so they can be opened
    		// outside the WebView.
    		if(!url.startsWith("http://") && !url.startsWith("https://")) {
    			url=String.format("http://www.difesa.it%s",url);
    		}
			// Any URL containing ".pdf" is URL-encoded into an online document viewer address and
			// handed to another app, with no connectivity check.
			if (url.contains(".pdf")){
				Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setDataAndType(Uri.parse("http://docs.google.com/viewer?url=" + Uri.encode(url)), "text/html");
	            startActivity(intent);
			}else{
				Intent intent = new Intent(getBaseContext(), WebViewNews.class);
				intent.putExtra("url", url);
				if(intent != null && online){
				    startActivity(intent);
				}else{
		            Toast.makeText(getApplicationContext(), R.string.offline, Toast.LENGTH_SHORT).show();
				}
			}
	        // Always true, so the WebView never loads the link itself.
	        return true;
	    }
	};
    
    public class JsonManagerFeedTask extends AsyncTask<String, Void, String> {
        /**
         * The WebView is held weakly so a pending download does not keep a destroyed view alive;
         * onPostExecute skips loading if it was collected.
         */
        private final WeakReference<WebView> webViewReference;
        /**
         * Looked up when the task is constructed, which happens in onCreate after setContentView.
         */
        LinearLayout progressLayout = (LinearLayout)findViewById(R.id.ProgressLayoutNewsConcorsi);
        // Set in the background thread, the toast is shown on the UI thread
        private boolean connectionError = false;
        
        public JsonManagerFeedTask(WebView webView) {
            webViewReference = new WeakReference<WebView>(webView);
        }        
        @Override
        protected void onPreExecute(){
            progressLayout.setVisibility(View.VISIBLE);
        }
        
        @Override
        protected String doInBackground(String... urls) {
        	// With several URLs all bodies are appended into one builder, and lines are joined
        	// without newlines.
        	StringBuilder stringBuilder = new StringBuilder();
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            for (String link : urls) {
                DefaultHttpClient mHttpClient = new DefaultHttpClient(params);
                HttpGet httpGet = new HttpGet(link);
                try {
                    HttpResponse response = mHttpClient.execute(httpGet);
                    StatusLine statusLine = response.getStatusLine();
                    int statusCode = statusLine.getStatusCode();
                    // Non-200 responses add nothing, so the result may be an empty string, which
                    // fails JSON parsing later and only hides the progress.
                    if (statusCode == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();
                        InputStream inputStream = entity.getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                    } else {
                        Log.e("JSON", "Failed to download file");
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    // Only I/O failures raise the toast later; protocol errors are just printed.
                    connectionError = true;
                    e.printStackTrace();
                }
            }
        return stringBuilder.toString();
        }
        
        @Override
        protected void onPostExecute(String result) {
            if (connectionError) {
                Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
            }
            try {
                // The response is parsed as a JSON array; each element overwrites html, the share
                // fields and jsonObject, so the last element is what stays shown.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    String doveQuando;
                    // An empty Dove omits the place: DataIni "01/02" and DataFine "10/02" give
                    // "Dal: 01/02 - Al: 10/02"; with Dove "Roma" it becomes "Roma - Dal: 01/02 -
                    // Al: 10/02".
                    if(jsonObject.getString("Dove").equals("")){
                    	doveQuando = String.format("Dal: %s - Al: %s",jsonObject.getString("DataIni"),jsonObject.getString("DataFine"));
            	    }else{
            	        doveQuando = String.format("%s - Dal: %s - Al: %s",jsonObject.get("Dove"),jsonObject.get("DataIni"),jsonObject.getString("DataFine"));
            	    }
                	String titolo = jsonObject.getString("Titolo");
                	// Parsed as HTML into a Spanned, which the %s in the template then turns back
                	// into its plain string.
                	Spanned testo = Html.fromHtml(jsonObject.getString("Testo"));
                	// Replaces the first match of the internal host token in LinkPage with the
                	// public host, for both the page link and the share link.
                	String link = jsonObject.getString("LinkPage").replaceFirst("difesa.pubblicazione.dom:54404", "www.difesa.it");
                	html = String.format("<html><body id='mainBody' name='mainBody' style='font-family: Helvetica; background-color: %s; color: rgb(51, 51, 51); font-size:%d'>"
                			+"<span style='color: rgb(75, 120, 148);'><strong>%s</strong></span>"
                			+"<h2>%s</h2>"
                			+"%s"
                			+"<p><a href=\"%s\">Vai al bando completo</a></p>"
                			+"</body></html>",bgColor,txtSize,doveQuando,titolo,testo,link);
            	
                	SHARE_TITLE = titolo;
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
            // Runs after the try, so the progress is hidden even when parsing fails.
            progressLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Reads the stored row by column position: 1 start date, 2 end date, 3 place, 4 title, 6 text
     * and 8 link, formatted by the same rules and template as the downloaded JSON.
     */
    protected void htmlNewsConcorsiPreferito(String Guid) {
    	String link,titolo;
    	String doveQuando;
    	Spanned testo;
    	
    	db.open();
    	Cursor c = db.getNewsConcorsiPreferito(Guid);
        db.close();
        // With no row, html and the share fields keep their previous values.
        if (c != null) {
    		if(c.getString(3).equals("")){
    			doveQuando=String.format("Dal: %s - Al: %s", c.getString(1),c.getString(2));
    		}else{
        		doveQuando=String.format("%s - Dal: %s - Al: %s", c.getString(3),c.getString(1),c.getString(2));
    		}
    		titolo=c.getString(4);
    		testo = Html.fromHtml(c.getString(6));
    		link=c.getString(8);
        	html=String.format("<html><body id='mainBody' name='mainBody' style='font-family: Helvetica; background-color: %s; "
        			+"color: rgb(51, 51, 51); font-size:%d'>"
        			+"<span style='color: rgb(75, 120, 148);'><strong>%s</strong></span>"
        			+"<h2>%s</h2>"
        			+"%s"
        			+"<p><a href=\"%s\">Vai al bando completo</a></p>"
        			+"</body></html>",bgColor,txtSize,doveQuando,titolo,testo,link);
        	
        	SHARE_TITLE = titolo;
        	// Unlike the download path, the stored link is shared without host replacement.
        	SHARE_LINK = c.getString(8);
        	c.close();
        }
    }
    
    protected boolean isOnline() {
    	boolean connection;
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online, and no active network counts as
        // offline.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
        	connection = true;
	    }else{
	    	connection = false;
	    }
        return connection;
    }
}
