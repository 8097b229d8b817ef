/*
 * Exercises the four detail screens against the stub site, which is started before each test.
 * KINDS holds the per-screen data, so every check loops over all four screens. controller waits
 * until the screen hides its progress layout, and page reads back what the WebView was given.
 * Favourite state is checked in the database through isPreferito, and list sizes in Main through
 * StartTest.counts. Tests that go offline or stop the site do so after the launcher has synced, so
 * only the detail screens' own network paths see the loss.
 */
package flavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import stubs.Site;

/** The four detail screens: reading, favourites, share, links, gallery, rotation. */
@RunWith(RobolectricTestRunner.class)
public class DettaglioTest
{
	/** Screen, Id, guid, Tipo, progress layout, title, body, the public page link. */
	static final Object[][] KINDS = {
			{ DettaglioPrimoPiano.class, 101, null, 1, R.id.ProgressLayoutPP, "Il Ministro visita il Comando operativo",
					"Il Ministro ha visitato il Comando", "http://www.difesa.it/Primo_Piano/Pagine/visita_comando.aspx" },
			{ DettaglioNews.class, 201, null, 2, R.id.ProgressLayoutNews, "Aperte le iscrizioni ai corsi di lingua",
					"Sono aperte le iscrizioni", "http://www.difesa.it/News/Pagine/corsi_lingua.aspx" },
			{ DettaglioNewsOM.class, 301, "301§7d1c2a4e-5b6f-4a8e-9c3d-1e2f3a4b5c6d", 3, R.id.ProgressLayoutNewsOM,
					"Consegnata una scuola alla comunità locale", "I militari hanno consegnato", "http://www.difesa.it/OperazioniMilitari/Pagine/scuola.aspx" },
			{ DettaglioNewsConcorsi.class, 401, "401§e1f2a3b4-c5d6-4e7f-8091-a2b3c4d5e6f7", 4, R.id.ProgressLayoutNewsConcorsi,
					"Concorso per 100 allievi ufficiali", "Il bando è pubblicato", "http://www.difesa.it/Concorsi/Pagine/bando.pdf" } };

	/**
	 * Started through the launcher before each test, after the site, so the lists come from a full
	 * sync.
	 */
	Main main;

	@Before
	public void start() throws Exception
	{
		App.site();
		main = App.start();
	}

	@SuppressWarnings("unchecked")
	static ActivityController<Activity> controller(Object[] kind, int id, boolean preferito)
	{
		// For guid kinds, the id at the front of the guid is replaced by the requested id, e.g.
		// 999 gives a guid starting 999§ with the same remainder.
		Intent intent = new Intent().putExtra("id", id).putExtra("preferito", preferito)
				.putExtra("guid", kind[2] == null ? null : ((String) kind[2]).replace(kind[1].toString(), Integer.toString(id)));
		ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) kind[0], intent).setup();
		// Waits for the progress layout to be gone; every test treats that as the end of the
		// screen's load, whether it succeeded or failed.
		App.waitFor(() -> controller.get().findViewById((Integer) kind[4]).getVisibility() == View.GONE);
		return controller;
	}

	static Activity open(Object[] kind, boolean preferito)
	{
		// Opens the item KINDS names, with its own id.
		return controller(kind, (Integer) kind[1], preferito).get();
	}

	static WebView webView(Activity detail)
	{
		return ScreensTest.webView(detail.findViewById(android.R.id.content));
	}

	static String page(Activity detail)
	{
		return page(webView(detail));
	}

	/** The page as the WebView reads it: plain loadData takes its data as a URL, which ends at '#'. */
	static String page(WebView web)
	{
		// Content loaded with a base URL is returned whole.
		if (shadowOf(web).getLastLoadDataWithBaseURL() != null)
			return shadowOf(web).getLastLoadDataWithBaseURL().data;
		// Null when neither load call was made, as after a failed download or an unknown id.
		return shadowOf(web).getLastLoadData() == null ? null : shadowOf(web).getLastLoadData().data.split("#")[0];
	}

	static boolean favourite(Activity detail, Object[] kind)
	{
		DBAdapter db = new DBAdapter(detail).open();
		// Uses the KINDS id, tipo and guid, so it answers for the item that open shows.
		boolean preferito = db.isPreferito((Integer) kind[1], (Integer) kind[3], (String) kind[2]);
		db.close();
		return preferito;
	}

	@Test
	public void eachScreenShowsItsItemFromTheSite()
	{
		for (Object[] kind : KINDS)
		{
			String page = page(open(kind, false));
			assertTrue(page, page.contains((String) kind[5]) && page.contains((String) kind[6]));
			// Tipo 1 and 3 pages must include a Medium.jpg image and a setInterval script, and
			// tipo 4 pages the bando link text.
			if (kind[3].equals(1) || kind[3].equals(3))
				assertTrue(page, page.contains("Medium.jpg") && page.contains("setInterval"));
			if (kind[3].equals(4))
				assertTrue(page, page.contains("Vai al bando completo"));
		}
	}

	@Test
	public void anUnknownIdLeavesThePageEmpty()
	{
		// Id 999 is in no feed, so nothing is loaded and page returns null.
		for (Object[] kind : KINDS)
			assertNull(page(controller(kind, 999, false).get()));
	}

	@Test
	public void aDownloadThatFailsSaysSoWithoutCrashing()
	{
		// Stopping the site after the launcher's sync makes only the detail downloads fail.
		Site.stop();
		for (Object[] kind : KINDS)
		{
			Activity detail = open(kind, false);
			assertTrue(App.toast(detail, R.string.connection_error));
			// A failure must show the connection_error toast and load no page.
			assertNull(page(detail));
		}
	}

	@Test
	public void addingAndRemovingAFavourite()
	{
		for (Object[] kind : KINDS)
		{
			Activity detail = open(kind, false);
			RoboMenuItem star = new RoboMenuItem(R.id.addpreferiti);
			// Adding returns true, switches the icon to rating_important, shows its toast and
			// stores the favourite.
			assertTrue(detail.onOptionsItemSelected(star));
			assertEquals(R.drawable.rating_important, shadowOf(star.getIcon()).getCreatedFromResId());
			assertTrue(App.toast(detail, R.string.preferiti_add));
			assertTrue(favourite(detail, kind));
		}
		// Switching Main to favourites only, each tab must list exactly the one item just added.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.preferiti));
		assertEquals("[1, 1, 1, 1]", Arrays.toString(StartTest.counts(main)));

		for (Object[] kind : KINDS)
		{
			// Opened with preferito true, the same menu item now removes the favourite.
			Activity detail = open(kind, true);
			RoboMenuItem star = new RoboMenuItem(R.id.addpreferiti);
			detail.onOptionsItemSelected(star);
			assertEquals(R.drawable.rating_not_important, shadowOf(star.getIcon()).getCreatedFromResId());
			assertTrue(App.toast(detail, R.string.preferiti_remove));
			assertFalse(favourite(detail, kind));
		}
		// onResume reloads the lists, still filtered to favourites, which are now all removed.
		main.onResume();
		assertEquals("[0, 0, 0, 0]", Arrays.toString(StartTest.counts(main)));
	}

	@Test
	public void aFavouriteAddedWithoutItsDownloadOrAddedAgainKeepsItsItem()
	{
		// With the site down, each add, remove and re-add runs without a fresh download, and the
		// item must still open afterwards.
		Site.stop();
		for (Object[] kind : KINDS)
		{
			open(kind, false).onOptionsItemSelected(new RoboMenuItem(R.id.addpreferiti));
			Activity detail = open(kind, true);
			RoboMenuItem star = new RoboMenuItem(R.id.addpreferiti);
			// Removes and then re-adds the same favourite on one screen instance.
			detail.onOptionsItemSelected(star);
			assertFalse(favourite(detail, kind));
			detail.onOptionsItemSelected(star);
			assertTrue(favourite(detail, kind));
			// Opened as a favourite with the site down, the page must still show the item's title.
			assertTrue(page(open(kind, true)).contains((String) kind[5]));
		}
	}

	@Test
	public void addingAFavouriteOfflineStoresNothing()
	{
		for (Object[] kind : KINDS)
		{
			Activity detail = open(kind, false);
			// Cut after the screen has loaded, so only the add itself finds no network.
			App.offline();
			// Offline, the add returns false, shows the offline toast and stores nothing.
			assertFalse(detail.onOptionsItemSelected(new RoboMenuItem(R.id.addpreferiti)));
			assertTrue(App.toast(detail, R.string.offline));
			assertFalse(favourite(detail, kind));
		}
	}

	@Test
	public void aFavouriteOpensFromTheDatabaseOffline()
	{
		// All four favourites are stored while online, then reopened with no network.
		for (Object[] kind : KINDS)
			open(kind, false).onOptionsItemSelected(new RoboMenuItem(R.id.addpreferiti));
		App.offline();
		for (Object[] kind : KINDS)
		{
			String page = page(open(kind, true));
			assertTrue(page, page.contains((String) kind[5]) && page.contains((String) kind[6]));
			// Tipo 1 and 3 images must then be embedded in the page as base64 JPEG data.
			if (kind[3].equals(1) || kind[3].equals(3))
				assertTrue(page, page.contains("data:image/jpeg;base64"));
		}
	}

	@Test
	public void shareSendsTitleAndPublicLink()
	{
		for (Object[] kind : KINDS)
		{
			Activity detail = open(kind, false);
			// Share must wrap an ACTION_SEND in a chooser, with the title as subject and the
			// public page link as text.
			assertTrue(detail.onOptionsItemSelected(new RoboMenuItem(R.id.share)));
			Intent chooser = shadowOf(detail).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(kind[5], send.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals(kind[7], send.getStringExtra(Intent.EXTRA_TEXT));
		}
		App.offline();
		Activity detail = open(KINDS[0], false);
		// Offline, share returns false and shows the offline toast.
		assertFalse(detail.onOptionsItemSelected(new RoboMenuItem(R.id.share)));
		assertTrue(App.toast(detail, R.string.offline));
	}

	@Test
	public void linksOpenWebViewNewsOrThePdfViewer()
	{
		// Info joins the link checks because its WebView also routes news links; it skips the pdf
		// case.
		Activity[] screens = { open(KINDS[0], false), open(KINDS[1], false), open(KINDS[2], false), open(KINDS[3], false), App.open(Info.class, null) };
		for (Activity screen : screens)
		{
			WebView web = webView(screen);
			// A relative link must be made absolute and open WebViewNews with that address as the
			// url extra.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "/News/Pagine/corsi.aspx");
			Intent intent = shadowOf(screen).getNextStartedActivity();
			assertEquals(WebViewNews.class.getName(), intent.getComponent().getClassName());
			assertEquals("http://www.difesa.it/News/Pagine/corsi.aspx", intent.getStringExtra("url"));
			// An absolute link goes the same way, unchanged.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.difesa.it/News/Pagine/portale.aspx");
			assertEquals("http://www.difesa.it/News/Pagine/portale.aspx", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
			if (screen instanceof Info)
				continue;
			// A pdf link must open with ACTION_VIEW, the absolute pdf address passed as the url
			// query parameter of the intent's data.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "/Documents/comunicato.pdf");
			intent = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("http://www.difesa.it/Documents/comunicato.pdf", intent.getData().getQueryParameter("url"));
		}
		// Offline, Info must start nothing for a news link and show the offline toast.
		App.offline();
		WebView web = webView(screens[4]);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "/News/Pagine/corsi.aspx");
		assertNull(shadowOf(screens[4]).getNextStartedActivity());
		assertTrue(App.toast(screens[4], R.string.offline));
	}

	@Test
	public void aLeftSwipeOpensTheGalleryWithTheImages()
	{
		// Expected gallery URLs in page order, first for tipo 1 and then for tipo 3.
		String[][] images = { { "http://www.difesa.it/PublishingImages/foto1Medium.jpg", "http://www.difesa.it/PublishingImages/foto2Medium.jpg" },
				{ "http://www.difesa.it/OperazioniMilitari/Immagini/foto5Medium.jpg", "http://www.difesa.it/OperazioniMilitari/Immagini/foto1Medium.jpg" } };
		for (int k = 0; k < 2; k++)
		{
			// KINDS[0] and KINDS[2] are the two kinds whose pages carry images.
			Activity detail = open(KINDS[2 * k], false);
			WebView web = webView(detail);
			// All four events share one down time while x falls by 100 every 10 ms, a 300-pixel
			// right-to-left drag that must count as a left swipe.
			long t = SystemClock.uptimeMillis();
			web.dispatchTouchEvent(ScreensTest.touch(t, t, MotionEvent.ACTION_DOWN, 400, 300));
			web.dispatchTouchEvent(ScreensTest.touch(t, t + 10, MotionEvent.ACTION_MOVE, 300, 300));
			web.dispatchTouchEvent(ScreensTest.touch(t, t + 20, MotionEvent.ACTION_MOVE, 200, 300));
			web.dispatchTouchEvent(ScreensTest.touch(t, t + 30, MotionEvent.ACTION_UP, 100, 300));
			Intent intent = shadowOf(detail).getNextStartedActivity();
			assertEquals(Fotogallery.class.getName(), intent.getComponent().getClassName());
			// The image URLs must arrive in the urlsArray extra.
			assertEquals(Arrays.asList(images[k]), intent.getStringArrayListExtra("urlsArray"));

			Fotogallery gallery = App.open(Fotogallery.class, intent);
			for (int i = 0; i < images[k].length; i++)
			{
				// Each pager page must finish loading its image into imgfotogallery.
				ImageView image = (ImageView) gallery.mContainer.getViewPager().getChildAt(i).findViewById(R.id.imgfotogallery);
				App.waitFor(() -> image.getDrawable() != null);
			}
		}
	}

	@Test
	public void rotatingSwapsTheBarBackground()
	{
		// One Intent serves both WebViewNews and Fotogallery: a url and an empty image list.
		Intent page = new Intent().putExtra("url", "http://www.difesa.it/").putStringArrayListExtra("urlsArray", new java.util.ArrayList<String>());
		ActivityController<?>[] screens = { controller(KINDS[0], 101, false), controller(KINDS[1], 201, false), controller(KINDS[2], 301, false),
				controller(KINDS[3], 401, false), Robolectric.buildActivity(WebViewNews.class, page).setup(), Robolectric.buildActivity(Fotogallery.class, page).setup() };
		for (ActivityController<?> screen : screens)
		{
			Activity activity = (Activity) screen.get();
			// The framework's action bar container, looked up by name because its id is internal.
			View bar = activity.getWindow().getDecorView().findViewById(activity.getResources().getIdentifier("action_bar_container", "id", "android"));
			Configuration configuration = new Configuration(activity.getResources().getConfiguration());
			configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
			// The same instance must survive the change, so the screen handles the rotation
			// itself.
			screen.configurationChange(configuration);
			assertEquals(activity, screen.get());
			// mBackground is read by reflection to see the bar's drawable: top_bar_land in
			// landscape, then top_bar_port back in portrait.
			assertEquals(R.drawable.top_bar_land, shadowOf((android.graphics.drawable.Drawable) ReflectionHelpers.getField(bar, "mBackground")).getCreatedFromResId());
			configuration.orientation = Configuration.ORIENTATION_PORTRAIT;
			screen.configurationChange(configuration);
			assertEquals(R.drawable.top_bar_port, shadowOf((android.graphics.drawable.Drawable) ReflectionHelpers.getField(bar, "mBackground")).getCreatedFromResId());
		}
	}
}
