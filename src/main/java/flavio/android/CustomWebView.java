/*
 * Passes every touch on this WebView to an optional GestureDetector first, then to the normal
 * WebView handling; the caller sets the detector after construction.
 */
package flavio.android;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that also hands its touch events to a GestureDetector, so a swipe can be caught while
 * the page still scrolls and zooms.
 */
public class CustomWebView extends WebView
{
	GestureDetector gestureDetector;

	public CustomWebView(Context context)
	{
		super(context);
	}

	public void setGestureDetector(GestureDetector gestureDetector)
	{
		this.gestureDetector = gestureDetector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The detector's result is ignored, so a caught gesture never stops the page from
		// scrolling or zooming.
		if (gestureDetector != null)
			gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
