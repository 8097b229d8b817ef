/*
 * Shows four action-bar tabs, each revealing one ListView whose ArrayAdapter wraps one of four
 * lists owned by this activity. onCreate builds the tabs and binds each adapter to its list once.
 * onResume and the favourites menu toggle refill those same list objects in place from DBAdapter
 * through caricaListe, then notify the adapters. A row tap maps the ListView id and position back
 * to an item and opens its Dettaglio screen with the id, the guid and whether the item is already
 * a favourite. The database is opened and closed around each read rather than held open.
 */
package flavio.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Main screen: four tabs listing the stored items (or only the favourites), each row opening
 * its Dettaglio screen.
 */
public class Main extends Activity
{
	/**
	 * Built with this activity as context before onCreate runs; every use brackets its queries
	 * with open and close.
	 */
	DBAdapter db = new DBAdapter(this);
	/**
	 * When true, every query in caricaListe returns favourites only; starts false on each new
	 * instance and is flipped from the options menu.
	 */
	boolean preferiti = false;

	/**
	 * The adapters hold these exact list objects, so caricaListe must clear and refill them, never
	 * replace them, or the ListViews would stop updating.
	 */
	ArrayList<clsPrimoPiano> listaPrimoPiano = new ArrayList<clsPrimoPiano>();
	ArrayList<clsNews> listaNews = new ArrayList<clsNews>();
	ArrayList<clsNewsOM> listaNewsOM = new ArrayList<clsNewsOM>();
	ArrayList<clsNewsConcorsi> listaNewsConcorsi = new ArrayList<clsNewsConcorsi>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setIcon(R.drawable.hidden);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));

		setContentView(R.layout.main);

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		aggiungiTab(actionBar, R.drawable.tab_primopiano, R.string.label1, R.id.tab1);
		aggiungiTab(actionBar, R.drawable.tab_news, R.string.label2, R.id.tab2);
		aggiungiTab(actionBar, R.drawable.tab_operazioni, R.string.label3, R.id.tab3);
		aggiungiTab(actionBar, R.drawable.tab_concorsi, R.string.label4, R.id.tab4);

		lista(R.id.PPListViewId, new PrimoPianoAdapter(this, R.layout.primopianolistitem, listaPrimoPiano));
		lista(R.id.NewsListViewId, new NewsAdapter(this, R.layout.newslistitem, listaNews));
		lista(R.id.NewsOMListViewId, new NewsOMAdapter(this, R.layout.newsomlistitem, listaNewsOM));
		lista(R.id.NewsConcorsiListViewId, new NewsConcorsiAdapter(this, R.layout.newsconcorsilistitem, listaNewsConcorsi));
	}

	/**
	 * All four ListViews share the single listener apri, which tells them apart by the view id.
	 */
	protected void lista(int listViewId, ArrayAdapter<?> adapter)
	{
		ListView listView = (ListView) findViewById(listViewId);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(apri);
	}

	/**
	 * Opens the tapped row in its Dettaglio screen.
	 */
	AdapterView.OnItemClickListener apri = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes the list that backs the tapped ListView.
			switch (parent.getId())
			{
			case R.id.PPListViewId:
				// The third argument is the Tipo number passed to isPreferito; tipo 1 and 2 pass a
				// null guid, so their lookup goes by id alone.
				apriDettaglio(DettaglioPrimoPiano.class, listaPrimoPiano.get(position).id, 1, null);
				break;
			case R.id.NewsListViewId:
				apriDettaglio(DettaglioNews.class, listaNews.get(position).id, 2, null);
				break;
			case R.id.NewsOMListViewId:
				apriDettaglio(DettaglioNewsOM.class, listaNewsOM.get(position).id, 3, listaNewsOM.get(position).webid);
				break;
			// Among the four bound lists, only NewsConcorsiListViewId can reach this branch.
			default:
				apriDettaglio(DettaglioNewsConcorsi.class, listaNewsConcorsi.get(position).id, 4, listaNewsConcorsi.get(position).webid);
			}
		}
	};

	/**
	 * Reads the lists again each time the screen comes back, so favourites changed in a
	 * Dettaglio screen show.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// Also fills the lists for the first display, because onCreate leaves them empty and
		// onResume always follows it.
		caricaListe();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.preferiti, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.preferiti:
			// Flips the filter, sets the icon and toast to match, and reloads so all four tabs
			// switch together.
			preferiti = !preferiti;
			item.setIcon(preferiti ? R.drawable.preferiti_on : R.drawable.preferiti_off);
			Toast.makeText(this, preferiti ? R.string.preferiti_on : R.string.preferiti_off, Toast.LENGTH_SHORT).show();
			caricaListe();
			return true;
		case R.id.menu:
			startActivity(new Intent(this, Info.class));
			return true;
		default:
			// False leaves items this menu does not handle to other handlers.
			return false;
		}
	}

	/**
	 * Adds an action bar tab with its tablayout indicator; selecting it shows its content.
	 */
	protected void aggiungiTab(ActionBar actionBar, int icona, int etichetta, final int contenuto)
	{
		// Inflated with no parent because the tab adopts it as its custom view.
		View indicatore = getLayoutInflater().inflate(R.layout.tablayout, null);
		((ImageView) indicatore.findViewById(R.id.imgTab)).setImageResource(icona);
		((TextView) indicatore.findViewById(R.id.txtTab)).setText(etichetta);
		actionBar.addTab(actionBar.newTab().setCustomView(indicatore).setTabListener(new ActionBar.TabListener() {
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				// All tab contents live in the main layout, so switching tabs works only through
				// visibility, using the contenuto id captured here.
				findViewById(contenuto).setVisibility(View.VISIBLE);
			}
			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
				findViewById(contenuto).setVisibility(View.GONE);
			}
			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		}));
	}

	protected void apriDettaglio(Class<?> dettaglio, int id, int tipo, String guid)
	{
		// The favourite flag is read at tap time, so the detail screen opens with its star in the
		// current state.
		db.open();
		boolean preferito = db.isPreferito(id, tipo, guid);
		db.close();
		Intent intent = new Intent(this, dettaglio);
		intent.putExtra("id", id);
		// Put even when null, so for tipo 1 and 2 the detail screen reads a null guid.
		intent.putExtra("guid", guid);
		intent.putExtra("preferito", preferito);
		startActivity(intent);
	}

	/**
	 * Fills the four lists from the database, all items or only the favourites.
	 */
	protected void caricaListe()
	{
		// Emptied first so a reload never duplicates rows; each Cursor's column order must match
		// its constructor's arguments, with column 0 as the integer id.
		listaPrimoPiano.clear();
		listaNews.clear();
		listaNewsOM.clear();
		listaNewsConcorsi.clear();
		db.open();
		Cursor c = db.getAllNewsPrimoPiano(preferiti);
		// moveToNext starts before the first row, so an empty result adds nothing.
		while (c.moveToNext())
			listaPrimoPiano.add(new clsPrimoPiano(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
					c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9)));
		c.close();
		c = db.getAllNews(preferiti);
		while (c.moveToNext())
			listaNews.add(new clsNews(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
					c.getString(5), c.getString(6), c.getString(7)));
		c.close();
		c = db.getAllNewsOM(preferiti);
		while (c.moveToNext())
			listaNewsOM.add(new clsNewsOM(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
					c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10)));
		c.close();
		c = db.getAllNewsConcorsi(preferiti);
		while (c.moveToNext())
			listaNewsConcorsi.add(new clsNewsConcorsi(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
					c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10)));
		c.close();
		db.close();
		// The ListViews show the refilled lists only after this; it can run after close because
		// the lists already hold the values read from the cursors.
		notifica(R.id.PPListViewId);
		notifica(R.id.NewsListViewId);
		notifica(R.id.NewsOMListViewId);
		notifica(R.id.NewsConcorsiListViewId);
	}

	/**
	 * Reaches each adapter through its ListView, relying on lista having set an ArrayAdapter
	 * there.
	 */
	protected void notifica(int listViewId)
	{
		((ArrayAdapter<?>) ((ListView) findViewById(listViewId)).getAdapter()).notifyDataSetChanged();
	}
}
