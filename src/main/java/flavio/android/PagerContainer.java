/*
 * Takes its first child as the ViewPager once inflated and forwards every touch it receives to
 * that pager, shifted into the pager's coordinates.
 */
package flavio.android;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds a ViewPager narrower than itself: the neighbouring pages show beside the current one,
 * and touches anywhere on the container reach the pager.
 */
public class PagerContainer extends FrameLayout
{
	ViewPager mPager;

	public PagerContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Without this, neighbouring pages drawn outside the pager's bounds would be cut off.
		setClipChildren(false);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// The layout must put the ViewPager as the first child; any other view there fails the
		// cast.
		mPager = (ViewPager) getChildAt(0);
	}

	public ViewPager getViewPager()
	{
		return mPager;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches outside the pager are moved into the pager's own coordinates
		event.offsetLocation(-mPager.getLeft(), -mPager.getTop());
		return mPager.dispatchTouchEvent(event);
	}
}
