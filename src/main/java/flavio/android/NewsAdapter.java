/*
 * Turns clsNews items into list rows, each showing the title and a place-and-date line. A row view
 * handed back for reuse is filled again instead of being inflated anew. When the item's place is
 * empty, the line shows the date alone.
 */
package flavio.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class NewsAdapter extends ArrayAdapter<clsNews> {
 
    /**
     * This is the same list reference given to the superclass, so getView reads the items the
     * adapter counts.
     */
    private ArrayList<clsNews> NewsList;
 
    public NewsAdapter(Context context, int textViewResourceId,
            ArrayList<clsNews> NewsList) {
        super(context, textViewResourceId, NewsList);
        this.NewsList = NewsList;
 
    }
 
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
 
        View v = convertView;
 
        // Only when there is no recycled row is a new one inflated.
        if (v == null) {
 
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 
            v = inflater.inflate(R.layout.newslistitem, null);
 
        }
 
        clsNews news = NewsList.get(position);
 
        if (news != null) {
 
            TextView doveQuando = (TextView) v.findViewById(R.id.doveQuandoNews);
            TextView titolo = (TextView) v.findViewById(R.id.titoloNews);
            // For example, dove "A" and data "D" give "A - D".
            String doveQuandoTxt = String.format("%s - %s", news.dove.toString(), news.data.toString());
            
            // With an empty dove the line would start with " - ", so the date is shown alone
            // instead, giving "D".
            if(news.dove.toString().equals(""))
            	doveQuandoTxt = String.format("%s", news.data.toString());
            
 
            // Each view is set only if the layout contains it.
            if (titolo != null) {
 
                  titolo.setText(news.titolo);
 
                }
 
            if(doveQuando != null) {
 
                  doveQuando.setText(doveQuandoTxt);
            }
 
        }
 
        return v;
 
    }
 
}
