/*
 * Test helpers that start the stub site, cut the network, run the main looper and drive the
 * launcher through to Main. start and waitFor let SplashScreen's background sync finish, because
 * its result arrives on the main looper, which only advances when idled here.
 */
package flavio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.Site;

/** What the host does for the tests: the site, the network, the main looper, the start. */
class App
{
	static void site() throws Exception
	{
		Site.start();
	}

	static void offline()
	{
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, SplashScreen.isOnline returns false.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Runs the main looper until the condition holds, while background tasks go on. */
	static void waitFor(BooleanSupplier condition)
	{
		// Twenty seconds in all before the wait fails instead of hanging.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Runs work posted to the main thread, such as onPostExecute; the sleep gives the
			// background thread time in between.
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		// A last idle runs work posted just as the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches the launcher, lets it finish and follows it to the screen it opens. */
	static Main start()
	{
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The launcher finishes only in apriMain: at once when offline, after the sync when
		// online.
		waitFor(splash::isFinishing);
		// Robolectric only records the Intent the launcher started, so Main is built from it here.
		return open(Main.class, shadowOf(splash).getNextStartedActivity());
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent)
	{
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		return controller.setup().get();
	}

	static boolean toast(Context context, int message)
	{
		// True when a toast with that string resource's text was shown.
		return ShadowToast.showedToast(context.getString(message));
	}
}
