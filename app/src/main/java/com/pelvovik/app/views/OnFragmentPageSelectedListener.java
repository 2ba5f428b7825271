/*
 * Callbacks a paged fragment implements for selection, validation and refresh.
 */
package com.pelvovik.app.views;

public interface OnFragmentPageSelectedListener {
	void onPageSelected();

	void onPageUnselected();

	boolean isPageValid();

	void onPageRefresh();
}
