/*
 * Builds an about page and shows it in a WebView. onCreate assembles the HTML in memory, with the
 * logo inlined as a base64 PNG data URI and the version string in the footer. Taps on links are
 * caught by the WebViewClient that the constructor builds. That client adds the site prefix to
 * relative paths and hands the URL to WebViewNews through the "url" extra, but only when isOnline
 * reports a network; otherwise it shows an offline toast. The constructor runs before onCreate, so
 * the client already exists when onCreate attaches it.
 */
package flavio.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class Info extends Activity {

	
	/**
	 * Passed together with encoding to loadDataWithBaseURL.
	 */
	final String mime = "text/html; charset=UTF-8";
	final String encoding = "UTF-8";
	/**
	 * Link handler shared between the constructor, which creates it, and onCreate, which attaches
	 * it to the WebView.
	 */
	WebViewClient WebClient;
	String html;
	
	public Info() {
		super();
		
		// Returning true tells the WebView the tap is handled, so the about page never navigates
		// away. Each link opens in a separate WebViewNews activity instead.
		WebClient = new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Connectivity is checked again on every tap, not once for the page.
				boolean online = isOnline();
				// Relative links are resolved against the site root
				if(!url.startsWith("http://www.difesa.it")){
					// For example, a link "/a/b" becomes the site prefix followed by "/a/b".
					url = String.format("http://www.difesa.it%s", url);
				}
				
				// WebViewNews reads the same "url" key back with getStringExtra.
				Intent intent = new Intent(getBaseContext(), WebViewNews.class);
				intent.putExtra("url", url);
				
				if(intent != null && online)
					startActivity(intent);
				else
					Toast.makeText(getApplicationContext(), R.string.offline, Toast.LENGTH_SHORT).show();
				
				return true;
			}
		};
	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getActionBar();
		// The action bar setup matches WebViewNews: the title is hidden, the icon is replaced and
		// the top_bar background is applied.
		Drawable dr = getResources().getDrawable(R.drawable.top_bar);
		
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setIcon(R.drawable.hidden);			
		actionBar.setBackgroundDrawable(dr);
		
		// The layout must be set before findViewById below can find AboutWebView.
		setContentView(R.layout.info);
		
		// The logo travels inside the page as a data URI, so the page needs no base URL to show
		// it.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.about_ministero);
		String img64 = String.format("data:image/png;base64,%s", DBAdapter.encodeTobase64(bitmap));
		// The version is read from resources and placed in the footer's left span.
		String versione = getResources().getString(R.string.app_version);
		
		// The page has two parts: a centred title block with the logo, and a bottom block pinned
		// to the foot of the page by absolute positioning.
		html = "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"it\" lang=\"it\" dir=\"ltr\">";
		html += "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\" />";
		html += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" />";
		html += "<style type=\"text/css\">";
		html += "html, body { height: 100%; width: 100%; } body { color: #083e71; position: relative; font-family: Helvetica, Arial, sans-serif; margin: 0; padding: 0; } p { line-height: 140%; } img { display: block; margin: 0 auto 15px; } h1,h2 {none;  text-align: center; font-weight: lighter; line-height: 120%; } h1 {margin: 0; font-size: 1.5em; } h2 { font-size: 1.1em; color: #0b58a1; } .title { display: block; padding-top: 20px; } .bottom { color: #02213d; position: absolute; bottom: 0px; overflow: hidden; padding: 10px; width: 90%; left: 0px; right: 0px; margin: 0 auto; } .bottom p { display: block; text-align: center; } .bottom .left { float: left; } .bottom .right { float: right; }";
		html += "</style></head>";
		html += "<body style=\"background-color: #F3F3F3;\">";
		html += "<div class=\"title\">";
		html += String.format("<h1><img src=\"%s\" alt=\"Logo Ministero della Difesa\" /><small>Una produzione del</small><br/><strong><a style=\"text-decoration: none; color: #083e71;\" href=\"http://www.difesa.it\">Ministero della Difesa</a></strong></h1>", img64);
		html += "<h2>\tServizio Pubblica Informazione e Comando C4 Difesa</h2></div>";
		html += "<div class=\"bottom\"><p>Con la collaborazione di</p><p>Esempio Software</p>";
		html += String.format("<span class=\"left\">Ver. %s</span>", versione);
		html += "<span class=\"right\">&copy; Ministero della Difesa</span></div>";
		html += "</body></html>";
		 
		WebView myWebView = (WebView) findViewById(R.id.AboutWebView);
		myWebView.setWebViewClient(WebClient);
		
		// With no base URL the page can only use content inlined in html, such as the logo above.
		// The html is loaded as it is, so its '#' colours and '%' sizes are not read as URL escapes.
		myWebView.loadDataWithBaseURL(null, html, mime, encoding, null);
		
		
		
	}

	/**
	 * Returns false when there is no active network, since getActiveNetworkInfo then gives null. A
	 * network that is still connecting already counts as online.
	 */
	protected boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {	
            return true;
        }
        return false;
    }
	
} //end file
