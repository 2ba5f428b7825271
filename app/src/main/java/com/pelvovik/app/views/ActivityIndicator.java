/*
 * Draws a circular loading spinner: an arc that alternately shrinks and grows while the whole
 * canvas turns. startAnimation drives the degrees property from 0 to 360 through an ObjectAnimator
 * that repeats forever, and each repeat flips reversed, so onDraw switches between its two drawing
 * branches every 1.5 seconds. Every degrees change invalidates the view, and onDraw reads degrees,
 * reversed and startAngle to place the arc.
 */
package com.pelvovik.app.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;

import com.pelvovik.app.R;
import com.pelvovik.app.util.extension.ContextExtsKt;

public class ActivityIndicator extends View {
	private int foregroundColor;
	private int strokeWidth;

	private float degrees;
	private float startAngle;
	private ObjectAnimator animator;
	private Paint paint;
	private boolean animating;
	private boolean reversed;

	/*
	    Constructor
	 */

	public ActivityIndicator(final Context context) {
		super(context);
		initPaint();
	}

	public ActivityIndicator(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public ActivityIndicator(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	/*
	    Public Getters/Setters
	 */

	public float getDegrees() {
		return degrees;
	}

	/**
	 * Kept because the animator reaches this setter by reflection from the property name
	 * "degrees", not by a direct call.
	 */
	@Keep
	public void setDegrees(final float degrees) {
		this.degrees = degrees;
		invalidate();
	}

	public int getForegroundColor() {
		return foregroundColor;
	}

	public void setForegroundColor(final int color) {
		foregroundColor = color;
		invalidate();
	}

	public int getForegroundStrokeWidth() {
		return strokeWidth;
	}

	/**
	 * Takes dp and stores truncated pixels, so the getter returns pixels rather than the value
	 * passed in; 2 dp on a 3x screen stores 6.
	 */
	public void setForegroundStrokeWidth(final int width) {
		strokeWidth = (int) ContextExtsKt.dpToPx(getContext(), width);
		invalidate();
	}

	public final void startAnimation() {
		if (animating) return;

		// The animator is built on the first start and reused by later starts.
		if (animator == null) {
			animator = ObjectAnimator.ofFloat(this, "degrees", new float[] { 0, 360 });
			animator.setDuration(1500);
			animator.setRepeatCount(Animation.INFINITE);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());

			animator.addListener(new Animator.AnimatorListener() {
				@Override public void onAnimationStart(Animator animation) {
				}

				@Override public void onAnimationRepeat(Animator animation) {
					reversed = !reversed;
				}

				@Override public void onAnimationEnd(Animator animation) {
				}

				@Override public void onAnimationCancel(Animator animation) {
				}
			});
		}

		// Reset on every start so each run begins at the top of the circle (270 in the canvas's
		// clockwise-from-3-o'clock angles) with the shrinking phase.
		startAngle = 270;
		reversed = false;
		animator.start();
		animating = true;
	}

	public final void stopAnimation() {
		// end() also jumps degrees to its final value of 360, so one last frame is drawn.
		if (animator != null) animator.end();
		animating = false;
	}

	/*
	    Views overrides
	 */

	@SuppressLint("DrawAllocation")
	@Override protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		final float displayXCenter = getWidth() / 2;
		final float displayYCenter = getHeight() / 2;
		// Subtracting the stroke width keeps the stroke, which straddles the arc path, inside the
		// view bounds.
		final float maxRadius = Math.min(displayXCenter, displayYCenter) - strokeWidth;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);

		final RectF drawCenter = new RectF(displayXCenter - maxRadius, displayYCenter - maxRadius,
			displayXCenter + maxRadius, displayYCenter + maxRadius);

		paint.setColor(foregroundColor);
		paint.setStrokeWidth(strokeWidth);

		// Reversed: the arc grows from 0 to 360 while the canvas turns once. Otherwise it shrinks
		// from full to nothing while the canvas turns twice; at degrees = 90 the canvas is turned
		// 180 and the sweep is 270.
		if (reversed) {
			canvas.rotate(degrees, displayXCenter, displayYCenter);
			canvas.drawArc(drawCenter, startAngle, degrees, false, paint);
		} else {
			canvas.rotate(degrees * 2, displayXCenter, displayYCenter);
			canvas.drawArc(drawCenter, startAngle, 360 - degrees, false, paint);
		}
	}

	/*
	    Private Methods
	 */

	private void initPaint() {
		strokeWidth = (int) ContextExtsKt.dpToPx(getContext(), 5);
		foregroundColor = ContextCompat.getColor(getContext(), R.color.skyDarkGrey);
		paint = new Paint();
		paint.setAntiAlias(true);
	}
}
