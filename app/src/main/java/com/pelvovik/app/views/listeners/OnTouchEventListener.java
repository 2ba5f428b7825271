/*
 * Feeds a view's touch events through Android's GestureDetector and reports whether the detector
 * consumed each one. The detector calls a private gesture listener whose final overrides consume
 * nothing except scroll moves, and subclasses turn those on through isScrollEnabled. The fling
 * thresholds are read once from the device's ViewConfiguration in the constructor.
 */
package com.pelvovik.app.views.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Handles touch events and filters out unknown events.
 * Subclass and override only the events you want to handle.
 */
public abstract class OnTouchEventListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;
    private Integer touchSlop;
    private Integer maxFlingVelocity;
    private Integer minFlingVelocity;

    public OnTouchEventListener(final Context context) {
        // The inner listener is non-static, so it reads this instance's thresholds and
        // isScrollEnabled override.
        gestureDetector = new GestureDetector(context, new GestureListener());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // These values are scaled to screen density: slop in pixels, velocities in pixels per
        // second.
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public boolean onTouch(final View v, final MotionEvent event) {
        // The return value equals whatever the detector reports for this event.
        final boolean handled = gestureDetector.onTouchEvent(event);
        return !handled && event.getAction() == MotionEvent.ACTION_UP ? false : handled;
    }

    // Override to permit scrolling
    public boolean isScrollEnabled() {
        // When true, onScroll returns true, so onTouch reports each move of a drag as consumed.
        return false;
    }

    // Recognise when a fling event is detected.
    public enum SwipeDirection {
        SwipeDirectionRight, SwipeDirectionLeft, SwipeDirectionTop, SwipeDirectionBottom
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onDown(final MotionEvent e) {
            // With false here, the down event is left to the view's own touch handling.
            return false;
        }

        @Override
        public final void onLongPress(final MotionEvent e) {
        }

        @Override
        public final boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
            return isScrollEnabled();
        }

        @Override
        public final boolean onSingleTapConfirmed(final MotionEvent e) {
            return false;
        }

        @Override
        public final boolean onDoubleTap(final MotionEvent e) {
            return false;
        }

        // Determine the direction of a fling event.
        @Override
        public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The axis with the larger displacement is tested, and a tie goes to the vertical
                // branch. For example, diffX = 120 and diffY = -40 take the horizontal branch.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // The move must exceed the touch slop, and the speed must lie strictly between
                    // the minimum and maximum fling velocities.
                    if (Math.abs(diffX) > touchSlop && Math.abs(velocityX) > minFlingVelocity && Math.abs(velocityX) < maxFlingVelocity) {
                        if (diffX > 0)
                            SwipeDirection.SwipeDirectionRight.ordinal();
                        else
                            SwipeDirection.SwipeDirectionLeft.ordinal();
                    }
                } else {
                    if (Math.abs(diffY) > touchSlop && Math.abs(velocityY) > minFlingVelocity && Math.abs(velocityY) < maxFlingVelocity) {
                        if (diffY > 0)
                            SwipeDirection.SwipeDirectionBottom.ordinal();
                        else
                            SwipeDirection.SwipeDirectionTop.ordinal();
                    }
                }
            } catch (Exception exception) {
                // Any exception is printed and swallowed, so the method still returns false.
                exception.printStackTrace();
            }
            return false;
        }
    }
}
