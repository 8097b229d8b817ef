/*
 * Turns clsPrimoPiano items into list rows showing the title, a place-and-date line and an image.
 * The image step depends only on connectivity. When online, the first comma-separated URL in
 * urlimg is rewritten to its thumbnail name and loaded asynchronously with AQuery into
 * imgPrimoPiano, with the progressImgPP view shown during the download. When offline, a
 * placeholder drawable is set. Unlike the operations adapter, there is no separate branch for an
 * item without an image URL. Exceptions from the image step are printed, and the row is still
 * returned with its text already set.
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

public class PrimoPianoAdapter extends ArrayAdapter<clsPrimoPiano> {
 
    /**
     * This is the same list reference given to the superclass, so getView reads the items the
     * adapter counts.
     */
    private ArrayList<clsPrimoPiano> PrimoPianoList;
 
    public PrimoPianoAdapter(Context context, int textViewResourceId,
            ArrayList<clsPrimoPiano> PrimoPianoList) {
        super(context, textViewResourceId, PrimoPianoList);
        this.PrimoPianoList = PrimoPianoList;
 
    }
 
 
    @SuppressWarnings("deprecation")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
 
            	// Read once per row, before inflation, and used only to pick the image branch.
            	boolean online = isOnline();
            	
                View v = convertView;
         
                // Only when there is no recycled row is a new one inflated.
                if (v == null) {
         
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         
                    v = inflater.inflate(R.layout.primopianolistitem, null);
         
                }
         
                clsPrimoPiano news = PrimoPianoList.get(position);
         
                if (news != null) {
                	
                    // For example, dove "A" and data "D" give "A - D".
                    String doveQuandoTxt = String.format("%s - %s", news.dove.toString(), news.data.toString());
                    
                    // An empty dove shows the date alone.
                    if(news.dove.toString().equals(""))
                    	doveQuandoTxt = String.format("%s", news.data.toString());
                    
                    TextView doveQuando = (TextView) v.findViewById(R.id.doveQuandoPrimoPiano);
                    TextView titolo = (TextView) v.findViewById(R.id.titoloPrimoPiano);
                    ImageView img = (ImageView) v.findViewById(R.id.imgPrimoPiano);
                    

                    
                    if(doveQuando != null) {
                    	
                          doveQuando.setText(doveQuandoTxt);
                    }
                    
                    if(titolo != null) {
                          titolo.setText(news.titolo);
                    }
                    
                    // Scoped to this row, so the id lookups below resolve inside it.
                    AQuery aq = new AQuery(v);
            		//Setting image asyncronously with AndroidQuery
            		if(img != null){
            			try{					
            				if(online)
            				{
            					// Images are kept in the memory cache only, with no file caching.
            					boolean memCache = true;
            					boolean fileCache = false;
            					// Only the first of several comma-separated URLs is used.
            					String urlImg = news.urlimg.split(",")[0];
            					
            					if(!urlImg.toLowerCase().contains("thumb.jpg")){
            						
            							// "photo.jpg" becomes "photoThumb.jpg". Names already
            							// containing Thumb.jpg, in any case, are kept, so the
            							// suffix is not doubled.
            							urlImg = urlImg.replaceAll("(?i)\\.jpg", "Thumb.jpg");
            					}
            					
            					// Loads asynchronously, showing progressImgPP until the image is
            					// set.
            					aq.id(R.id.imgPrimoPiano).progress(R.id.progressImgPP).image(urlImg, memCache, fileCache);
            				}	
            					else{
            						// Offline: the placeholder is set at once, with no network
            						// request.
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
     * Returns false when there is no active network, since getActiveNetworkInfo then gives null. A
     * network that is still connecting counts as online.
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
