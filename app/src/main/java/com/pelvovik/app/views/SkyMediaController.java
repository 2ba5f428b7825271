/*
 * Media controller whose plain show() uses the largest timeout, so the controls stay up instead of
 * hiding after the default delay.
 */
package com.pelvovik.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

public class SkyMediaController extends MediaController {
    public SkyMediaController(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void show() {
        show(Integer.MAX_VALUE);
    }
}
