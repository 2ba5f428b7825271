/*
 * Linear layout manager for a RecyclerView that never scrolls sideways and whose vertical
 * scrolling can be switched off.
 */
package com.pelvovik.app.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class SkyLinearLayoutManager extends LinearLayoutManager {

	private boolean scrollingEnabled = true;

	public SkyLinearLayoutManager(final Context context) {
		super(context);
	}

	public SkyLinearLayoutManager(final Context context, final int orientation, final boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	public SkyLinearLayoutManager(final Context context, final AttributeSet attrs, final int defStyleAttr,
								  final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public final void setScrollingEnabled(final boolean enabled) {
		// No layout is requested; the flag is read on the next canScrollVertically query.
		scrollingEnabled = enabled;
	}

	@Override public final boolean canScrollHorizontally() {
		return false;
	}

	@Override public final boolean canScrollVertically() {
		// Scrolls only when enabled and the base manager reports a vertical orientation.
		return scrollingEnabled && super.canScrollVertically();
	}
}
