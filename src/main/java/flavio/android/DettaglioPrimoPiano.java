/*
 * Shows one front-page article in a WebView, taking it either from a JSON download or from the
 * local favourites database, and lets the user star, unstar or share it. onCreate picks the path
 * from the "preferito" extra. JsonManagerFeedTask downloads in the background and builds the page
 * in onPostExecute, while htmlPrimoPianoPreferito builds it at once from a Cursor. Both paths fill
 * the shared fields html, SHARE_TITLE, SHARE_LINK and imgList. The menu handlers read jsonObject
 * and the share fields, a left fling hands imgList to Fotogallery, and WebClient routes link taps
 * to other activities.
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
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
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
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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

public class DettaglioPrimoPiano extends Activity
{
	/**
	 * Article id from the intent, defaulting to 0; used in the download URL, the favourites lookup
	 * and the favourite removal.
	 */
	int intentId;
	/**
	 * Whether the article is currently a favourite: it chooses the load path in onCreate, is
	 * flipped by the star item, and sets the star icon in onPrepareOptionsMenu.
	 */
	boolean intentPreferito;
	
	/**
	 * MIME type and encoding passed to every loadDataWithBaseURL call.
	 */
	String mime = "text/html; charset=UTF-8";
	String encoding = "UTF-8"; 
	/**
	 * Last page built by either builder; it stays null when no page was built, and onCreate then
	 * loads nothing.
	 */
	String html;
	/**
	 * Background colour and text size substituted into the body style of every page template;
	 * txtSize is inserted as a bare number with no CSS unit.
	 */
	String bgColor = "#F3F3F3";
	int txtSize = 13;
	
	/**
	 * Share subject and text; both stay null until a page has been built, and the share item sends
	 * whatever they hold.
	 */
	String SHARE_TITLE ;
	String SHARE_LINK ;
	
	/**
	 * Replaced by each downloaded element in onPostExecute, so after the loop it holds the last
	 * element, which is what the star item saves.
	 */
	JSONObject jsonObject = new JSONObject();
	/**
	 * Opened and closed around each single use rather than held open.
	 */
	DBAdapter db = new DBAdapter(this);
	/**
	 * Medium-size image URLs for Fotogallery; onPostExecute adds them URL-encoded,
	 * htmlPrimoPianoPreferito adds them raw, and the list is never cleared.
	 */
	ArrayList<String> imgList = new ArrayList<String>();	
	CustomWebView myWebView;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
    	Drawable dr = getResources().getDrawable(R.drawable.top_bar);
    	actionBar.setDisplayShowTitleEnabled(false);
    	actionBar.setIcon(R.drawable.hidden);
    	actionBar.setBackgroundDrawable(dr);
    	    
		// A missing "id" extra gives 0, and a missing "preferito" extra gives the download path.
		intentId = getIntent().getIntExtra("id", 0);
		intentPreferito = getIntent().getBooleanExtra("preferito", false);
		// Until a download fills jsonObject, the star saves the item by its Id and keeps its stored row.
		try { jsonObject.put("Id", intentId); } catch (Exception e) { e.printStackTrace(); }
		setContentView(R.layout.dettaglioprimopiano);
		
		// Read once here; only the favourites path uses it, to choose between the offline page and
		// the slideshow page.
		boolean online = isOnline();				
		
		// Built in code and added to PPLayout; the gesture detector is what lets flings on the
		// page reach CustomGestureDetector.
		myWebView = new CustomWebView(this);
		LinearLayout ll = (LinearLayout) findViewById(R.id.PPLayout);
        
        myWebView.setGestureDetector(new GestureDetector(new CustomGestureDetector()));
        // JavaScript must be on for the slideshow script inside the generated pages.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setSupportZoom(true);
        myWebView.getSettings().setBuiltInZoomControls(true);        
        // WebClient intercepts every link tap inside the page.
        myWebView.setWebViewClient(WebClient);
		ll.addView(myWebView);   
			
		
		// Download path: the page is loaded later, by onPostExecute, once the JSON arrives.
		if(!intentPreferito)
		{				
			
			 JsonManagerFeedTask jsonTask = new JsonManagerFeedTask(myWebView);
	         String baseUrl = "http://www.difesa.it/_layouts/MdDEvoluzione-Layouts/pages/Msmdd.primopianodettaglio.aspx?id=%d";
			 // The %d takes the id, so id 42 ends the URL with "?id=42".
			 String url = String.format(baseUrl, intentId);				
			 jsonTask.execute(url);
			 
		}
		else
		{
			// Favourites path: the page is built synchronously, so it can be loaded straight away.
			htmlPrimoPianoPreferito(intentId, online);
			
			if(html != null)
				myWebView.loadDataWithBaseURL(null, html, mime, encoding, null);	
		
		}		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.share, menu);		
		return super.onCreateOptionsMenu(menu);
	}
	
	
	/**
	 * Runs before the menu is shown, so the star icon matches intentPreferito;
	 * onOptionsItemSelected also sets the icon directly when it toggles.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (intentPreferito) 
			menu.findItem(R.id.addpreferiti).setIcon(R.drawable.rating_important);		
		else
			menu.findItem(R.id.addpreferiti).setIcon(R.drawable.rating_not_important);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Stays true when an action is handled; it becomes false when the action is refused for
		// lack of network or the item is unknown.
		boolean result = true;
	      // Handle item selection
		boolean online = isOnline();
	      switch (item.getItemId()) {
	      
	        case R.id.addpreferiti:
	        	
	        	// Saving stores jsonObject, which onPostExecute fills with the downloaded article;
	        	// adding requires the network while removing works offline.
	        	if(!intentPreferito)
				{
	        		
	        	    // When offline the star stays off and nothing is written.
	        	    if(online)
	        	    {
	        	    	item.setIcon(R.drawable.rating_important);
						intentPreferito = true;
						
				        try {
				        	db.open();
				        	db.insertPrimoPianoPreferito(jsonObject);
				        	db.close();
	
				        	Toast.makeText(this, R.string.preferiti_add, Toast.LENGTH_SHORT).show();
				        	
				        } catch (Exception e) { e.printStackTrace(); }
				        
	        	    }
	        	    else
	        	    {
	        	    	Toast.makeText(this, R.string.offline, Toast.LENGTH_SHORT).show();
	        	    	result = false;
	        	    }
					
				}
				else 
				{
					item.setIcon(R.drawable.rating_not_important);
					intentPreferito = false;
					
					try 
					{

						db.open();
						// Removal goes by intentId, so it works even when jsonObject holds only
						// the Id.
						db.removePreferito(intentId, 1, null);
						db.close();
						Toast.makeText(this, R.string.preferiti_remove, Toast.LENGTH_SHORT).show();
					
					}						
					catch (Exception e)  { e.printStackTrace(); }
				}
	        
	            break;
	      
	        // Sharing sends SHARE_TITLE as the subject and SHARE_LINK as the text through a
	        // chooser, and only while online.
	        case R.id.share:
	        	
	        	if(online)
	        	{
	        		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		        	sharingIntent.setType("text/plain");
		        	sharingIntent.putExtra(Intent.EXTRA_SUBJECT, SHARE_TITLE);
		        	sharingIntent.putExtra(Intent.EXTRA_TEXT, SHARE_LINK);
		        	startActivity(Intent.createChooser(sharingIntent, "Condividi via"));            
	        	    break;
	        	}
	        	else
	        	{
	        		Toast.makeText(this, R.string.offline, Toast.LENGTH_SHORT).show();
	        		result = false;	
	        	}
	        	
        	break;
	      
        	default:
	            result = false;
	    }

		return result;
	}

	
	/**
	 * Swaps the action bar background to match the new orientation; any other orientation value
	 * leaves it unchanged.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			Drawable dr = getResources().getDrawable(R.drawable.top_bar_land);
	    	ActionBar actionBar= getActionBar();
	    	actionBar.setBackgroundDrawable(dr);		    
	    }
	    else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
	    {
	    	Drawable dr = getResources().getDrawable(R.drawable.top_bar_port);
	    	ActionBar actionBar= getActionBar();
	    	actionBar.setBackgroundDrawable(dr);
	    }
	}
	
	
	/**
	 * Metodo che interroga il database locale per il recupero dei dati relativi al primo piano preferito
	 * @param Id ID dell'articolo di primo piano
	 * @param online Stato di connessione ad internet
	 */
	protected void htmlPrimoPianoPreferito(int Id, boolean online)
	{					
		// Columns are read by index: 1 and 2 make the place-date line, 3 the title, 4 the
		// subtitle, 5 the body, 6 the comma-separated image URLs and 8 the share link.
		db.open();
		Cursor c = db.getPrimoPianoPreferito(Id);
		db.close();

		if(c != null)
		{
			// With place "A" and date "B" this gives "A - B"; an empty place gives just "B". The
			// result is HTML-escaped before it goes into the template.
			String doveQuando = TextUtils.htmlEncode(c.getString(2).equals("")? String.format("%s",c.getString(1)) : String.format("%s - %s", c.getString(2), c.getString(1)));
			String titolo = TextUtils.htmlEncode(c.getString(3));
			String sottoTitolo = TextUtils.htmlEncode(c.getString(4));
			// Html.fromHtml flattens the stored markup to plain text, and htmlEncode then escapes
			// it, so the body appears as text, not as tags.
			String testo = TextUtils.htmlEncode(Html.fromHtml(c.getString(5)).toString());			
			// Every page starts with this bundled placeholder as a base64 data URI, so an image
			// shows even with no network.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_offline);
	    	String base64img = String.format("data:image/jpeg;base64,%s", DBAdapter.encodeTobase64(bitmap));
	    	
			// Offline: remote images could not load, so the page is static and has no script.
			if(!online)
			{
				html = String.format("<html>" +
			    		"<body id='mainBody' name='mainBody' style='font-family: Helvetica; color: rgb(51, 51, 51); background-color: %s;font-size:%d;'>" +	
			    		"<span style='color: rgb(75, 120, 148);'><strong>%s</strong></span>" +
			    		"<h1>%s</h1>" + 
			    		"<h2>%s</h2>" + 
			    		"<div style='text-align: center;'><img src=\"%s\" id='myImg' name='myImg' style='height: 220px; width: 300px; border:2px solid white;'/></div>" +
			    		"%s" + 
			    		"</body>" +
					    "</html>", bgColor, txtSize, doveQuando, titolo, sottoTitolo, base64img ,testo);			
			}
			else
			{
				// An empty column gives no images, so imgInit stays empty and the page keeps the
				// placeholder without a slideshow.
				String[] imgUrlsArray = c.getString(6).equals("") ? new String[0] : c.getString(6).split(",");
		    	String imgInit="";

				// Each URL has ".jpg" swapped case-insensitively for "Medium.jpg", so
				// "a.JPG,b.jpg" gives dimages[0] "aMedium.jpg" and dimages[1] "bMedium.jpg", each
				// URL-encoded.
				for(int i=0; i<imgUrlsArray.length; i++)
					imgInit = imgInit.concat(String.format("dimages[%d]=new Image();dimages[%d].src='%s';", i, i, DBAdapter.urlEncode(imgUrlsArray[i].replaceAll("(?i)\\.jpg", "Medium.jpg"))));
		    	
		    
		    	// imgList gets the same Medium URLs, but without urlEncode.
		    	if(imgUrlsArray != null)
					for(int i=0; i<imgUrlsArray.length; i++)
						imgList.add(imgUrlsArray[i].replaceAll("(?i)\\.jpg", "Medium.jpg"));

				if(!imgInit.equals(""))
				{
					// The script stores the images in dimages, and loadImage shows
					// dimages[currentIdx] and then wraps the index at count-1. With 3 images it
					// shows 0, 1, 2, 0 every 3000 ms, so the placeholder is replaced after the
					// first 3 seconds.
					html = String.format("<html>" +
					    		"<head>" +
					    		"<script type='text/javascript'>" +
					    		"var currentIdx = 0; var dimages=new Array();var numImages=%d;%s" +
					    		" function loadImage(){ document.getElementById('myImg').src = dimages[currentIdx].src; if(currentIdx == %d){currentIdx = 0;}else{currentIdx++;}}" +
					    		"</script>" +  
					    		"</head>" +
					    		"<body id='mainBody' name='mainBody' style='font-family: Helvetica; color: rgb(51, 51, 51); background-color: %s;font-size:%s;'>" +	
					    		"<span style='color: rgb(75, 120, 148);'><strong>%s</strong></span>" +
					    		"<h1>%s</h1>" + 
					    		"<h2>%s</h2>" + 
					    		"<div style='text-align: center;'><img src='%s' id='myImg' name='myImg' style='height: 220px; width: 300px; border:2px solid white;'  /></div>" +
					    		"%s" + 
					    		" <script type='text/javascript'>if(%d > 0)myVar=setInterval(function(){loadImage()},3000);</script>"+
					    		"</body>" +
							    "</html>", imgUrlsArray.length, imgInit, imgUrlsArray.length-1, bgColor, txtSize, doveQuando, titolo, sottoTitolo, base64img ,testo, imgUrlsArray.length);
				}
				else
					html = String.format("<html>" +
				    		"<body id='mainBody' name='mainBody' style='font-family: Helvetica; color: rgb(51, 51, 51); background-color: %s;font-size:%s;'>" +	
				    		"<span style='color: rgb(75, 120, 148);'><strong>%s</strong></span>" +
				    		"<h1>%s</h1>" + 
				    		"<h2>%s</h2>" + 
				    		"<div style='text-align: center;'><img src='%s' id='myImg' name='myImg' style='height: 220px; width: 300px; border:2px solid white;'/></div>" +
				    		"%s" + 
				    		"</body>" +
						    "</html>", bgColor, txtSize, doveQuando, titolo, sottoTitolo, base64img ,testo);
					    		
			}			
			
			// The share title is the raw column, not the escaped one used in the page.
			SHARE_TITLE = c.getString(3);
			SHARE_LINK = c.getString(8);		     
		}
		
		c.close();
	}
	
	
	/**
	 * Metodo che determina se il device è connesso ad internet
	 * @return TRUE se il device è connesso ad internet
	 */
	protected boolean isOnline() 
	{
        // Counts as online when there is an active network that is connected or still connecting;
        // getActiveNetworkInfo returns null with no network.
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) 
            return true;
        
        return false;
    }

	
	/**
	 * Classe AsyncTask per lo scaricamento in background del primo piano per L'URL preso in input
	 */
	public class JsonManagerFeedTask extends AsyncTask<String, Void, String> 
	{
		/**
		 * Looked up when the task is constructed, so the task must be created after
		 * setContentView, as onCreate does.
		 */
		LinearLayout progressLayout = (LinearLayout) findViewById(R.id.ProgressLayoutPP);
		private final WeakReference<WebView> webViewReference;
		
		public JsonManagerFeedTask(WebView webView) 
		{
	        // Use a WeakReference to ensure the WebView can be garbage collected
	        webViewReference = new WeakReference<WebView>(webView);
	    }
		
		

		@Override
		protected void onPreExecute() 
		{
			// Shown before the download starts and hidden at the end of onPostExecute.
			progressLayout.setVisibility(View.VISIBLE);

		}

		@Override
		protected String doInBackground(String... rss) 
		{
		    // Fetches each URL in turn and appends every body into one builder; onCreate passes
		    // one URL, so the result is one JSON body, or an empty string after a non-200 reply or
		    // an error.
		    InputStream in = null;
		    int response = -1;
		    StringBuilder stringbuilder = new StringBuilder();		 
		    HttpParams httpParams = new BasicHttpParams();
		    httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1); 
		 
		    for (String url : rss)
		    {
		    	// A fresh client per URL, all sharing the HTTP/1.1 parameters set above.
		    	DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
		        HttpGet httpGet = new HttpGet(url); 
		 
		        try
		        {	     
		            HttpResponse httpResponse = httpclient.execute(httpGet);
		            StatusLine statusLine = httpResponse.getStatusLine();
		             
		            response = statusLine.getStatusCode();
		     
		            if (response == HttpURLConnection.HTTP_OK) 
		            {
		            	
		            	HttpEntity httpEntity = httpResponse.getEntity();
		                in = httpEntity.getContent();
		                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		                
		                String line;
		                 
		                // Lines are joined with no separator, which is harmless for JSON since
		                // newlines there are only whitespace.
		                while((line = reader.readLine()) != null)
		                	 stringbuilder.append(line); 
		                
		            }
		            else
		            {
		                Log.e("JSON", "Failed to download file");
		            }
		        }
		        catch (ClientProtocolException e) { e.printStackTrace(); }
		        catch (IOException e) 
		        {
		        	e.printStackTrace();
		        	// Toasts must be shown on the UI thread
		        	runOnUiThread(new Runnable()
		        	{
		        		@Override
		        		public void run()
		        		{
		        			Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
		        		}
		        	});
		        }
		        
		    }
		    
			return stringbuilder.toString();
		}

		@Override
		protected void onPostExecute(String result) 
		{
			String imgInit;
			try
			{
				
				// Expects a top-level array of objects with keys Dove, Data, Titolo, SottoTitolo,
				// Testo, UrlImg (an array) and LinkPage. An empty or invalid body, or any missing
				// key, throws to the catch below, so later elements are skipped and the page stays
				// as it was.
				JSONArray jsonArray = new JSONArray(result);
				for(int i=0; i < jsonArray.length(); i++)
				{

					// Replacing jsonObject here is what gives the star item a full article to
					// save.
					jsonObject = jsonArray.getJSONObject(i);
				
					String doveQuando = TextUtils.htmlEncode(jsonObject.getString("Dove").equals("")? String.format("%s", jsonObject.getString("Data")) : String.format("%s - %s", jsonObject.get("Dove"), jsonObject.get("Data")));
					String titolo = TextUtils.htmlEncode(jsonObject.getString("Titolo"));
					String sottoTitolo = TextUtils.htmlEncode(jsonObject.getString("SottoTitolo"));
					String testo = TextUtils.htmlEncode(Html.fromHtml(jsonObject.getString("Testo")).toString());		

					// The same Medium URLs feed both imgList, URL-encoded, and the slideshow array
					// below.
					JSONArray imgUrlsArray = jsonObject.getJSONArray("UrlImg");
					
							if(imgUrlsArray != null)
								for(int j=0; j<imgUrlsArray.length(); j++)
									imgList.add(DBAdapter.urlEncode(imgUrlsArray.get(j).toString().replaceAll("(?i)\\.jpg", "Medium.jpg")));
							
				
							imgInit="";
							
							Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_offline);
					    	String base64img = String.format("data:image/jpeg;base64,%s", DBAdapter.encodeTobase64(bitmap));
					    	
							for(int j=0; j<imgUrlsArray.length(); j++)
								imgInit = imgInit.concat(String.format("dimages[%d]=new Image();dimages[%d].src='%s';", j, j, DBAdapter.urlEncode(imgUrlsArray.getString(j).replaceAll("(?i)\\.jpg", "Medium.jpg"))));
					    	
							
							// With at least one image the page gets the slideshow script, built as
							// in htmlPrimoPianoPreferito; otherwise it is a static page with the
							// placeholder.
							if(!imgInit.equals(""))
							{
								html = String.format("<html>" +
							    		"<head>" +
							    		"<script type='text/javascript'>" +
							    		"var currentIdx = 0; var dimages=new Array();var numImages=%d;%s" +
							    		" function loadImage(){ document.getElementById('myImg').src = dimages[currentIdx].src; if(currentIdx == %d){currentIdx = 0;}else{currentIdx++;}}" +
							    		"</script>" +  
							    		"</head>" +
							    		"<body id='mainBody' name='mainBody' style='font-family: Helvetica; color: rgb(51, 51, 51); background-color: %s;font-size:%s;'>" +	
							    		"<span style='color: rgb(75, 120, 148);'><strong>%s</strong></span>" +
							    		"<h1>%s</h1>" + 
							    		"<h2>%s</h2>" + 
							    		"<div style='text-align: center;'><img src='%s' id='myImg' name='myImg' style='height: 220px; width: 300px; border:2px solid white;'  /></div>" +
							    		"%s" + 
							    		" <script type='text/javascript'>if(%d > 0)myVar=setInterval(function(){loadImage()},3000);</script>"+
							    		"</body>" +
									    "</html>", imgUrlsArray.length(), imgInit, imgUrlsArray.length()-1, bgColor, txtSize, doveQuando, titolo, sottoTitolo, base64img ,testo, imgUrlsArray.length());
							}
							else
								html = String.format("<html>" +
							    		"<body id='mainBody' name='mainBody' style='font-family: Helvetica; color: rgb(51, 51, 51); background-color: %s;font-size:%s;'>" +	
							    		"<span style='color: rgb(75, 120, 148);'><strong>%s</strong></span>" +
							    		"<h1>%s</h1>" + 
							    		"<h2>%s</h2>" + 
							    		"<div style='text-align: center;'><img src='%s' id='myImg' name='myImg' style='height: 220px; width: 300px; border:2px solid white;'/></div>" +
							    		"%s" + 
							    		"</body>" +
									    "</html>", bgColor, txtSize, doveQuando, titolo, sottoTitolo, base64img ,testo);
								    		
					
							SHARE_TITLE = jsonObject.getString("Titolo");
							// Only the first occurrence of that host name is swapped for the
							// public host, so the shared link can be opened from outside.
							SHARE_LINK = jsonObject.getString("LinkPage").replaceFirst("difesa.pubblicazione.dom:54404", "www.difesa.it");
							
					        // If the WebView has already been collected the page is not loaded,
					        // but html and the share fields are still updated.
					        if (webViewReference != null) 
					        {
					            
					            WebView webView = webViewReference.get();
					            
					            if (webView != null) 
					            	webView.loadDataWithBaseURL(null, html, mime, encoding, null);
					        }
	
				}
	
			}
			catch (Exception e) { e.printStackTrace(); }
			
			// Runs after the catch, so the progress view is hidden whether or not parsing
			// succeeded.
			progressLayout.setVisibility(View.GONE);
			
		}
		
	}
	

	
	/**
	 * Listener per gli eventi generati nel WebView
	 */
	WebViewClient WebClient = new WebViewClient()
	{
		
	    // Relative links get the site host prepended. Any URL containing ".pdf" opens in an online
	    // document viewer without a network check, and other links open in WebViewNews only when
	    // online. Returning true means the WebView never navigates by itself.
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
	    {
	    	boolean online = isOnline();
	    	
	    	if(!url.startsWith("http://") && !url.startsWith("https://"))	    		
	    		url = String.format("http://www.difesa.it%s", url);
	    	
	    	if(url.contains(".pdf"))
	    	{
	    		Intent intent = new Intent(Intent.ACTION_VIEW);
	    		// Uri.encode escapes the whole target URL so that it travels as a single query
	    		// parameter.
	    		intent.setDataAndType(Uri.parse("http://docs.google.com/viewer?url=" + Uri.encode(url)), "text/html");
	    		startActivity(intent);
	    	}
	    	else
	    	{
		    	Intent i = new Intent(getBaseContext(), WebViewNews.class);
				i.putExtra("url", url);
				
				if(i != null && online) 	
					startActivity(i); 
				else
					Toast.makeText(getApplicationContext(), R.string.offline, Toast.LENGTH_SHORT).show();
	    	}
	    	
			return true;
	    }	    
	};
	
    
	/**
	 * Gesture passati all'oggetto myWebView
	 */
	private class CustomGestureDetector extends SimpleOnGestureListener 
    {

		/**
		 * A fling that drifts more than 250 px vertically is ignored. A right-to-left move of over
		 * 120 px faster than 200 px/s opens the gallery: from x 400 to x 250 at -500 px/s gives
		 * 150 > 120 and 500 > 200. A left-to-right fling does nothing.
		 */
		@Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
            {
                try 
                {
                    if (Math.abs(e1.getY() - e2.getY()) > 250)
                        return false;
                    
                    if(e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200)
                    {                    	
                    	boolean online = isOnline();
                    	if(online)
                    	{
	                    	Intent i = new Intent(getBaseContext(), Fotogallery.class);
	                    	i.putStringArrayListExtra("urlsArray", imgList);
	                    	
	                    	// The gallery opens only when some image URLs were collected.
	                    	if(i != null && imgList.size()>0) 	
	                    		startActivity(i); 
	                    	
                    	}
                    	else
                    		Toast.makeText(getApplicationContext(), R.string.offline, Toast.LENGTH_SHORT).show();
                    }
                    else if(e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200)
                    {
                    }
                                                       
                } 
                catch (Exception e) { e.printStackTrace(); }
                
                // Returning false leaves the gesture unconsumed, so the WebView still scrolls.
                return false;
            }
            
        }

	
}
