/*
 * Robolectric tests that open each screen directly through App.open with hand-built intents and
 * inspect its views: the Info page, WebViewNews's URL and progress layout, the Fotogallery pager
 * and pinch zoom on its TouchImageView, and the progress layout of the four detail screens. Every
 * test routes AsyncTask work to a PausedExecutorService that nothing in this class runs. Downloads
 * a screen starts therefore stay pending for the whole test, which is what lets the detail test
 * still see its progress layout. The helpers gallery and touch build the inputs the tests share.
 */
package flavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Each screen opens through its own class and shows what it is made of. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	/**
	 * Tasks submitted here only queue, so each test sees its screens as they are before any
	 * download completes.
	 */
	PausedExecutorService background = new PausedExecutorService();

	@Before
	public void holdDownloads() throws Exception
	{
		App.site();
		// The override is set after App.site() and before any screen opens, so every AsyncTask a
		// screen starts goes to the paused executor.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void releaseDownloads()
	{
		// Drops the queued tasks so that a download from one test never runs during the next.
		background.shutdownNow();
	}

	/**
	 * Depth-first search that returns the first WebView in the tree, or null when there is none;
	 * each child's subtree is searched fully before its next sibling.
	 */
	static WebView webView(View view)
	{
		if (view instanceof WebView)
			return (WebView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void infoShowsTheVersion()
	{
		Info info = App.open(Info.class, null);
		// The page text read back from the About WebView must contain "Ver. " followed by the
		// app_version string resource.
		String page = DettaglioTest.page((WebView) info.findViewById(R.id.AboutWebView));
		assertTrue(page.contains("Ver. " + info.getString(R.string.app_version)));
	}

	@Test
	public void webViewNewsLoadsItsUrlAndHidesProgressWhenDone()
	{
		Intent intent = new Intent().putExtra("url", "http://www.difesa.it/News/Pagine/portale.aspx");
		WebViewNews screen = App.open(WebViewNews.class, intent);
		WebView webView = (WebView) screen.findViewById(R.id.WebViewNews);
		assertEquals("http://www.difesa.it/News/Pagine/portale.aspx", shadowOf(webView).getLastLoadedUrl());
		// The WebViewClient callbacks are driven by hand, in order: the progress layout must be
		// VISIBLE after onPageStarted and GONE after onPageFinished.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, "", null);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ProgressLayoutWebView).getVisibility());
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "");
		assertEquals(View.GONE, screen.findViewById(R.id.ProgressLayoutWebView).getVisibility());
	}

	/**
	 * The URLs travel in the urlsArray extra as an ArrayList, the type putStringArrayListExtra
	 * requires.
	 */
	static Fotogallery gallery(String... urls)
	{
		return App.open(Fotogallery.class, new Intent().putStringArrayListExtra("urlsArray", new ArrayList<String>(Arrays.asList(urls))));
	}

	@Test
	public void fotogalleryHasOneZoomablePagePerImage()
	{
		ViewPager pager = gallery("http://www.difesa.it/a.jpg", "http://www.difesa.it/b.jpg", "http://www.difesa.it/c.jpg").mContainer.getViewPager();
		assertEquals(3, pager.getAdapter().getCount());
		// Checking the child count as well as the adapter count shows that a page view exists for
		// every image, not just an adapter entry.
		assertEquals(3, pager.getChildCount());
		for (int i = 0; i < 3; i++)
			assertTrue(pager.getChildAt(i).findViewById(R.id.imgfotogallery) instanceof TouchImageView);
	}

	/**
	 * Builds one pointer per (x, y) pair with ids 0, 1 and so on; for example, touch(t, t,
	 * ACTION_DOWN, 100, 100) gives one pointer at (100, 100). A trailing odd value is ignored,
	 * because n = xy.length / 2.
	 */
	static MotionEvent touch(long down, long time, int action, float... xy)
	{
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The trailing arguments are metaState 0, buttonState 0, x and y precision 1, deviceId 0,
		// edgeFlags 0, source 0 and flags 0.
		return MotionEvent.obtain(down, time, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void pinchZoomsTheImage()
	{
		TouchImageView image = (TouchImageView) gallery("http://www.difesa.it/a.jpg").mContainer.getViewPager().getChildAt(0).findViewById(R.id.imgfotogallery);
		// A real bitmap gives the image matrix a drawable to scale.
		image.setImageBitmap(Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888));
		float[] before = new float[9];
		image.getImageMatrix().getValues(before);
		long t = SystemClock.uptimeMillis();
		// ACTION_POINTER_DOWN with pointer index 1 packed into the index bits, telling the view
		// that the second finger has just gone down.
		int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		image.onTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 100, 100));
		image.onTouchEvent(touch(t, t + 10, pointerDown, 100, 100, 140, 140));
		// Each step moves both fingers 20 px further apart on each axis. At i = 5 they sit at (0,
		// 0) and (240, 240), so the span grows from about 57 px to about 339 px, a spreading
		// pinch.
		for (int i = 1; i <= 5; i++)
			image.onTouchEvent(touch(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 100 - 20 * i, 100 - 20 * i, 140 + 20 * i, 140 + 20 * i));
		float[] after = new float[9];
		image.getImageMatrix().getValues(after);
		// Index 0 of the nine matrix values is MSCALE_X, so a larger value after the gesture means
		// the image was zoomed in.
		assertTrue(after[0] > before[0]);
	}

	@Test
	public void eachDetailScreenShowsProgressWhileItsDownloadRuns()
	{
		// Each row holds the activity class, its progress layout id and its guid extra; only the
		// OM and concorsi screens get a guid, and the others pass null.
		Object[][] screens = {
				{ DettaglioPrimoPiano.class, R.id.ProgressLayoutPP, null },
				{ DettaglioNews.class, R.id.ProgressLayoutNews, null },
				{ DettaglioNewsOM.class, R.id.ProgressLayoutNewsOM, "301§7d1c2a4e-5b6f-4a8e-9c3d-1e2f3a4b5c6d" },
				{ DettaglioNewsConcorsi.class, R.id.ProgressLayoutNewsConcorsi, "401§e1f2a3b4-c5d6-4e7f-8091-a2b3c4d5e6f7" } };
		for (Object[] screen : screens)
		{
			@SuppressWarnings("unchecked")
			Activity detail = App.open((Class<Activity>) screen[0], new Intent().putExtra("id", 1).putExtra("guid", (String) screen[2]).putExtra("preferito", false));
			// Because the download is held on the paused executor, the progress layout must still
			// be visible right after the screen opens.
			assertEquals(View.VISIBLE, detail.findViewById((Integer) screen[1]).getVisibility());
		}
	}
}
