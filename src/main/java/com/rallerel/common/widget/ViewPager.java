/*
 * Changes only touch interception; both constructors pass straight to the support ViewPager, so it
 * works from code and from XML.
 */
package com.rallerel.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for pages of zoomable photos. A pinch that starts on a page can make the support
 * ViewPager read a pointer index that no longer exists; that event is dropped instead of
 * crashing.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			// Returning false leaves the dropped event with the child page, so the pinch continues
			// there.
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// pointerIndex out of range during multi-touch
			return false;
		}
	}
}
