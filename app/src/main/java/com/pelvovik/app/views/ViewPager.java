/*
 * ViewPager whose swipe paging can be turned off; while disabled it neither intercepts nor handles
 * touches, which then pass on to children and parent.
 */
package com.pelvovik.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPager extends android.support.v4.view.ViewPager {

	private boolean pagingEnabled = true;

	public ViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(final boolean enabled) {
		// Takes effect on the next touch event.
		pagingEnabled = enabled;
	}

	@Override public boolean onTouchEvent(final MotionEvent event) {
		return pagingEnabled ? super.onTouchEvent(event) : false;
	}

	@Override public boolean onInterceptTouchEvent(final MotionEvent event) {
		return pagingEnabled ? super.onInterceptTouchEvent(event) : false;
	}
}
