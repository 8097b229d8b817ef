/*
 * Opens the web page whose address arrives in the "url" intent extra, with JavaScript and zoom
 * controls enabled. A progress layout is shown from the start of each page load until it finishes.
 * Because a WebViewClient is set without overriding shouldOverrideUrlLoading, links tapped inside
 * the page load in this same WebView. onConfigurationChanged swaps the action bar background
 * between landscape and portrait images when the activity handles the orientation change itself
 * rather than being recreated.
 */
package flavio.android;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewNews extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
		Drawable dr = getResources().getDrawable(R.drawable.top_bar);
		
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setIcon(R.drawable.hidden);			
		actionBar.setBackgroundDrawable(dr);
        
        // Declared final so it can be passed to loadUrl; this is the same key Info puts the link
        // under.
        final String url = getIntent().getStringExtra("url");  
        setContentView(R.layout.webviewnews);
        
        // Declared final so the anonymous client below can show and hide it.
        final LinearLayout progressLayout = (LinearLayout)findViewById(R.id.ProgressLayoutWebView);
		         
        WebView myWebView = (WebView) findViewById(R.id.WebViewNews);
		myWebView.getSettings().setJavaScriptEnabled(true);
		
		myWebView.getSettings().setSupportZoom(true);
		myWebView.getSettings().setBuiltInZoomControls(true);
		// FAR opens pages zoomed out.
		myWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		
		// Show the progress layout while a page is loading
		myWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				progressLayout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Called once the page finishes loading, hiding the layout shown in onPageStarted.
				progressLayout.setVisibility(View.GONE);
			}
			
		});
		
		myWebView.loadUrl(url);
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {	 
		super.onConfigurationChanged(newConfig);
			// Orientations other than landscape or portrait leave the current background
			// unchanged.
			if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
				
				Drawable dr = getResources().getDrawable(R.drawable.top_bar_land);
				ActionBar actionBar = getActionBar();
				actionBar.setBackgroundDrawable(dr);
								
			}else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
				
				Drawable dr = getResources().getDrawable(R.drawable.top_bar_port);
				ActionBar actionBar = getActionBar();
				actionBar.setBackgroundDrawable(dr);
								
			}
	}
}
