/*
 * Shows a swipeable pager of images whose URLs come from the "urlsArray" extra, such as the list
 * the article screen sends on a fling. onCreate connects MyPagerAdapter, which inflates one page
 * per URL and loads that URL into a TouchImageView through AQuery, to the ViewPager held by
 * PagerContainer.
 */
package flavio.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import java.util.ArrayList;

public class Fotogallery extends Activity 
{
	ArrayList<String> intentUrls;
	PagerContainer mContainer;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
       super.onCreate(savedInstanceState);
       
       ActionBar actionBar = getActionBar();
   	   Drawable dr = getResources().getDrawable(R.drawable.top_bar);
   	   actionBar.setDisplayShowTitleEnabled(false);
   	   actionBar.setIcon(R.drawable.hidden);
   	   actionBar.setBackgroundDrawable(dr);
   	   	   	   
       setContentView(R.layout.fotogallery);
       
       // getCount and instantiateItem both read this list, so there is one page per URL.
       intentUrls = getIntent().getStringArrayListExtra("urlsArray");
       
       mContainer = (PagerContainer) findViewById(R.id.pager_container);    
       
	   ViewPager pager = mContainer.getViewPager();
	    
	   // The pager adapter, which provides the pages to the view pager widget.
	   PagerAdapter adapter = new MyPagerAdapter();
	   pager.setAdapter(adapter);
	    
	   // The offscreen limit equals the page count, so every page stays instantiated and each
	   // image is loaded only once.
	   pager.setOffscreenPageLimit(adapter.getCount());
	    
	    // Set margin between pages
	    pager.setPageMargin(15);
	    
	    // With clipping off and a 15 px margin, neighbouring pages can draw outside the pager's
	    // bounds.
	    pager.setClipChildren(false);
	    
	}
	
	
	/**
	 * Swaps the action bar background for the new orientation, as the article screen does.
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
	 * Classe utilizzata per le creazione di un PagerAdapter che trasferisca l'UrL in ingresso al TouchImageView 
	 */
	private class MyPagerAdapter extends PagerAdapter
	{
		
		@Override
		public int getCount() 
		{
			return intentUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) 
		{
			// Each page's key is its own inflated View, so identity comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) 
		{
			
			// Create the base view for the item from the dettagliofotogallery.xml layout
			View view = getLayoutInflater().inflate(R.layout.dettagliofotogallery, null);
			
			// Get the TouchImageView from the view
			final TouchImageView imgView = (TouchImageView)view.findViewById(R.id.imgfotogallery);
			
			AQuery aq = new AQuery(container);
			// Images are cached in memory only, and PBfotogallery shows progress while each one
			// loads.
			boolean memCache=true, fileCache=false;
			
			if(imgView != null)
			{			       
				try {
						
						// Square brackets are percent-escaped first, so "a[1].jpg" becomes
						// "a%5B1%5D.jpg".
						aq.id(imgView).progress(R.id.PBfotogallery).image( intentUrls.get(position).replaceAll("\\[", "%5B").replaceAll("\\]", "%5D"), memCache, fileCache);
						
				} catch (Exception e) { e.printStackTrace(); }
			}

			// Add the view to the parent container
			container.addView(view);
			// The returned view is the key that the pager later passes back to destroyItem.
			return view;
		}
		

		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			// Remove the view from the parent container
			container.removeView((View)object);
		}
	}
	
	

}
