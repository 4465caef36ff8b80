/*
 * ViewPager with a flag that, when false, makes it neither intercept nor handle touches, so the
 * pages' children get them and only setCurrentItem changes pages.
 */
package com.talsano.android.prophetname.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose finger swiping can be turned off; setCurrentItem still moves it.
 */
public class SwipeableViewPager extends ViewPager {

	private boolean mSwipeable = true;

	public SwipeableViewPager(Context context) {
		super(context);
	}

	public SwipeableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeable(boolean swipeable) {
		mSwipeable = swipeable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With swiping off, the short-circuit skips the superclass entirely, so no drag ever
		// starts and touches fall through to the page's views.
		return mSwipeable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mSwipeable && super.onTouchEvent(ev);
	}
}
