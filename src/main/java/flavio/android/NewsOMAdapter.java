/*
 * Turns clsNewsOM items into list rows showing the title, a place-and-date line and a thumbnail.
 * When online and the item has an image URL, the first URL is rewritten to its thumbnail name and
 * loaded asynchronously through AQuery, with a progress view shown meanwhile. An online item with
 * no URL gets a "not available" image, and offline rows get a placeholder. Any exception during
 * the image step is printed and the row is still returned with its text set.
 */
package flavio.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;

public class NewsOMAdapter extends ArrayAdapter<clsNewsOM> {
 
    private ArrayList<clsNewsOM> NewsOMList;
 
    public NewsOMAdapter(Context context, int textViewResourceId,
            ArrayList<clsNewsOM> NewsOMList) {
        super(context, textViewResourceId, NewsOMList);
        this.NewsOMList = NewsOMList;
 
    }
 
 
    @SuppressWarnings("deprecation")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
 
    	// Connectivity is read once per row and decides which image branch runs below.
    	boolean online = isOnline();
    	
        View v = convertView;
 
        // Only when there is no recycled row is a new one inflated.
        if (v == null) {
 
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 
            v = inflater.inflate(R.layout.newsomlistitem, null);
 
        }
 
        clsNewsOM news = NewsOMList.get(position);
 
        if (news != null) {
        	
            String doveQuandoTxt = String.format("%s - %s", news.dove.toString(), news.data.toString());
            
            // An empty dove leaves just the date, for example "D" instead of " - D".
            if(news.dove.toString().equals(""))
            	doveQuandoTxt = String.format("%s", news.data.toString());
            
            TextView doveQuando = (TextView) v.findViewById(R.id.doveQuandoNewsOM);
            TextView titolo = (TextView) v.findViewById(R.id.titoloNewsOM);
            ImageView img = (ImageView) v.findViewById(R.id.imgNewsOM);
            
            
            
            if(doveQuando != null) {
            	
                  doveQuando.setText(doveQuandoTxt);
            }
            
            if(titolo != null) {
                  titolo.setText(news.titolo);
            }
            
            // AQuery is bound to this row, so the id lookups below find the row's own image and
            // progress views.
            AQuery aq = new AQuery(v);
    		//Setting image asyncronously with AndroidQuery
    		if(img != null){
    			try{					
    				if(online && !news.urlimg.equals(""))
    				{
    					// Images are kept in the memory cache only, not written to the file cache.
    					boolean memCache = true;
    					boolean fileCache = false;
    					// urlimg may hold several comma-separated URLs, and only the first is
    					// shown: "a.jpg,b.jpg" gives "a.jpg".
    					String urlImg = news.urlimg.split(",")[0];
    					
    					if(!urlImg.toLowerCase().contains("thumb.jpg")){
    						
    						// Asks for the thumbnail variant: "photo.JPG" becomes
    						// "photoThumb.jpg". Names that already contain Thumb.jpg, in any case,
    						// are left as they are, so the suffix is never doubled.
    						urlImg = urlImg.replaceAll("(?i)\\.jpg", "Thumb.jpg");
    					}
    						
    					// The progress view is shown while the download runs, and the image
    					// replaces it when it arrives.
    					aq.id(R.id.imgNewsOM).progress(R.id.progressImgOM).image(urlImg, memCache, fileCache);
    				}
    				else if(online){
        					// Online with an empty urlimg: there is nothing to fetch.
        					img.setImageResource(R.drawable.thumb_non_disponibile);
    					}else{
    						// Offline: no fetch is attempted.
    						img.setImageResource(R.drawable.img_list_placeholder);
    					}
    			}catch(Exception e){
    				e.printStackTrace();
    			}	
    		}
        }
 
        return v;
    }
    
    /**
     * Returns false when there is no active network, because getActiveNetworkInfo then returns
     * null. A network that is still connecting already counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
            
        }
        
        return false;
	}
 
}
