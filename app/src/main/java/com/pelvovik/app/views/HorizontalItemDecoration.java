/*
 * getItemOffsets reserves a gap under each row the adapter approves, and onDraw paints the divider
 * into the space below that row. Both ask adapter.shouldDecorate and both use dividerHeight, so
 * the reserved gap and the line keep the same height. A null divider turns off both the gap and
 * the drawing.
 */
package com.pelvovik.app.views;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a horizontal divider below each row its adapter asks to decorate.
 */
public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final ItemDecorationAdapter adapter;

    public HorizontalItemDecoration(Drawable divider, ItemDecorationAdapter adapter) {
        this.divider = divider;
        this.adapter = adapter;
    }

    /**
     * A decorated row keeps one pixel below it (or the divider's own height) for the line.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider != null && adapter.shouldDecorate(view, parent)) {
            outRect.set(0, 0, 0, dividerHeight());
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Only attached child views are visited, so rows scrolled off screen are neither checked
        // nor drawn.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!adapter.shouldDecorate(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + dividerHeight());
            divider.draw(canvas);
        }
    }

    private int dividerHeight() {
        // A drawable that reports an intrinsic height of -1 or 0 still gets a 1-pixel line; one
        // that reports 3 gets 3.
        return divider.getIntrinsicHeight() > 0 ? divider.getIntrinsicHeight() : 1;
    }
}
