/*
 * Lets a caller decide per item whether a RecyclerView decoration applies.
 */
package com.pelvovik.app.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface ItemDecorationAdapter {
    boolean shouldDecorate(View item, RecyclerView parent);
}
