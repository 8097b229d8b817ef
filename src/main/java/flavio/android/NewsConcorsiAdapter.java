/*
 * Turns clsNewsConcorsi items into list rows, each showing the title and a line with the place and
 * the start and end dates. A row view handed back for reuse is filled again instead of being
 * inflated anew. An empty place drops the place part of the line.
 */
package flavio.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class NewsConcorsiAdapter extends ArrayAdapter<clsNewsConcorsi> {
 
    /**
     * This is the same list reference given to the superclass, so positions match the adapter's
     * count.
     */
    private ArrayList<clsNewsConcorsi> NewsList;
 
    public NewsConcorsiAdapter(Context context, int textViewResourceId,
            ArrayList<clsNewsConcorsi> NewsList) {
        super(context, textViewResourceId, NewsList);
        this.NewsList = NewsList;
 
    }
 
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
 
        View v = convertView;
 
        // Only when there is no recycled row is a new one inflated.
        if (v == null) {
 
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 
            v = inflater.inflate(R.layout.newsconcorsilistitem, null);
 
        }
 
        clsNewsConcorsi news = NewsList.get(position);
 
        if (news != null) {
 
            TextView doveQuando = (TextView) v.findViewById(R.id.doveQuandoNewsConcorsi);
            TextView titolo = (TextView) v.findViewById(R.id.titoloNewsConcorsi);
            // For example, dove "A", dataini "S" and datafine "E" give "A - Dal S - Al E".
            String doveQuandoTxt = String.format("%s - Dal %s - Al %s", news.dove.toString(), news.dataini.toString(), news.datafine.toString());
            
            // An empty dove gives "Dal S - Al E", with no leading separator.
            if(news.dove.toString().equals(""))
            	doveQuandoTxt = String.format("Dal %s - Al %s", news.dataini.toString(), news.datafine.toString());
           
            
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
