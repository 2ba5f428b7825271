/*
 * ScrollView whose touch scrolling can be switched off at run time.
 */
package com.pelvovik.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public final class ScrollView extends android.widget.ScrollView {

	private boolean scrollingEnabled = true;

	public ScrollView(Context context) {
		super(context);
	}

	public ScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public final void setScrollingEnabled(final boolean enabled) {
		scrollingEnabled = enabled;
		requestLayout();
	}

	/**
	 * While disabled the event is left unconsumed, so it goes back to the parent.
	 */
	@Override public final boolean onTouchEvent(MotionEvent ev) {
		return scrollingEnabled ? super.onTouchEvent(ev) : false;
	}

	/**
	 * Not intercepting while disabled lets child views still receive every touch.
	 */
	@Override public final boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollingEnabled ? super.onInterceptTouchEvent(ev) : false;
	}
}
