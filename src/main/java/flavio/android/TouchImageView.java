/*
 * Zooms the picture with a pinch through a ScaleGestureDetector that updates a single Matrix, and
 * pans it with one finger while it is zoomed. The pinch and pan paths share the matrix, the
 * current scale and the last touch point.
 */
package flavio.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose picture zooms with a pinch and can be moved while zoomed.
 */
public class TouchImageView extends ImageView
{
	Matrix matrix = new Matrix();
	/**
	 * Zoom relative to the picture as the layout fitted it, kept between 1 and 4.
	 */
	float scale = 1f;
	PointF last = new PointF();
	ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				// The first pinch starts from the picture as the layout fitted it
				if (getScaleType() != ScaleType.MATRIX)
				{
					matrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				// Clamps the target, e.g. scale 3 with a factor of 2 gives 4 rather than 6, so
				// postScale applies 4/3 around the pinch focus.
				float newScale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), 4f));
				matrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
				scale = newScale;
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		scaleDetector.onTouchEvent(event);
		// Panning pauses during a pinch so the two gestures do not fight; at scale 1 the picture
		// does not move.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && scale > 1f && !scaleDetector.isInProgress())
		{
			matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
			setImageMatrix(matrix);
		}
		// Updated on every event, ACTION_DOWN included, so the first move measures from where the
		// finger landed.
		last.set(event.getX(), event.getY());
		// While zoomed the pager must not take the drag for a page change
		getParent().requestDisallowInterceptTouchEvent(scale > 1f);
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
