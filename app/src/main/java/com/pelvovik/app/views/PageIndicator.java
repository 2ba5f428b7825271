/*
 * Draws a row or column of dots marking the current page among numberOfPages. Setters store a
 * value and invalidate, except setOrientation, which requests layout because onMeasure and onDraw
 * swap the horizontal and vertical axes. onMeasure sizes the view to fit the dots unless given an
 * exact size, and onDraw spaces dots 3.5 radii apart, matching that measured size.
 */
package com.pelvovik.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvovik.app.util.extension.ContextExtsKt;

public class PageIndicator extends View {
   /**
    * pagePaint colors the other pages' dots and currentPagePaint the highlighted ones.
    */
   private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
   private final Paint currentPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

   private int numberOfPages;
   private boolean hidesForSinglePage;
   private int currentPage;
   private boolean snap;
   private boolean fillPreviousPages;
   private boolean centered;
   private int orientation;
   private float radius;

   public PageIndicator(Context context) {
      this(context, null);
   }

   public PageIndicator(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);

      // In the layout editor the defaults below are skipped, so radius stays 0 and nothing visible
      // is drawn.
      if (isInEditMode()) return;

      centered = true;
      orientation = LinearLayout.HORIZONTAL;
      pagePaint.setStyle(Paint.Style.FILL);
      pagePaint.setColor(0xff888888);
      currentPagePaint.setStyle(Paint.Style.FILL);
      currentPagePaint.setColor(0xffffffff);
      radius = ContextExtsKt.getSixPxAsDp(getContext());
      snap = true;
   }

   public void setCurrentPage(int currentPage) {
      if (currentPage < 0) {
         // Wraps by one step only: with 5 pages, -1 or -3 gives 4 and 5 or 9 gives 0. With 0 pages
         // a negative value stores -1.
         this.currentPage = numberOfPages - 1;
      } else if (currentPage >= numberOfPages) {
         this.currentPage = 0;
      } else {
         this.currentPage = currentPage;
      }
      invalidate();
   }

   public int getCurrentPage() {
      return this.currentPage;
   }

   public void setNumberOfPages(int numberOfPages) {
      // Negative counts become 0; currentPage is not re-clamped against the new count.
      this.numberOfPages = numberOfPages <= 0 ? 0 : numberOfPages;
      invalidate();
   }

   public int getNumberOfPages() {
      return this.numberOfPages;
   }

   public void setHidesForSinglePage(boolean hidesForSinglePage) {
      this.hidesForSinglePage = hidesForSinglePage;
      invalidate();
   }

   public void setCentered(boolean centered) {
      this.centered = centered;
      invalidate();
   }

   public void setPageColor(int pageColor) {
      this.pagePaint.setColor(pageColor);
      invalidate();
   }

   public int getCurrentPageColor() {
      return currentPagePaint.getColor();
   }

   public void setCurrentPageColor(int currentPageColor) {
      this.currentPagePaint.setColor(currentPageColor);
      invalidate();
   }

   public int getPageColor() {
      return this.pagePaint.getColor();
   }

   public void setOrientation(int orientation) {
      switch (orientation) {
         case LinearLayout.HORIZONTAL:
         case LinearLayout.VERTICAL:
            this.orientation = orientation;
            requestLayout();
            return;

         default:
            throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
      }
   }

   public int getOrientation() {
      return orientation;
   }

   public void setRadius(float radius) {
      this.radius = radius;
      invalidate();
   }

   public float getRadius() {
      return this.radius;
   }

   public void setFillPreviousPages(boolean fillPreviousPages) {
      this.fillPreviousPages = fillPreviousPages;
      invalidate();
   }

   public void setSnap(final boolean snap) {
      this.snap = snap;
      invalidate();
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      // In vertical mode width holds the height and paddingTop the left padding, so the loop below
      // works along one long axis and one short axis.
      int width, paddingStart, paddingEnd, paddingTop;
      if (this.orientation == LinearLayout.HORIZONTAL) {
         width = getWidth();
         paddingStart = getPaddingLeft();
         paddingEnd = getPaddingRight();
         paddingTop = getPaddingTop();
      } else {
         width = getHeight();
         paddingStart = getPaddingTop();
         paddingEnd = getPaddingBottom();
         paddingTop = getPaddingLeft();
      }

      float pageFillRadius = radius;

      // Each dot takes 2r plus a 1.5r gap, as in measureWidth.
      final float SPACING = 3.5f * pageFillRadius;
      final float shortOffset = pageFillRadius + paddingTop;
      float longOffset = paddingStart + pageFillRadius;
      if (centered) {
         // Example: long side 200, no padding, r = 6, 3 pages: SPACING is 21, longOffset is 6 +
         // 100 - 31.5 = 74.5, so dot centers fall at 74.5, 95.5 and 116.5.
         longOffset += ((width - paddingStart - paddingEnd) / 2.0f) - ((numberOfPages * SPACING) / 2.0f);
      }

      float dX;
      float dY;
      for (int i = 0; i < numberOfPages; i++) {
         final float pageOffset = i * SPACING + longOffset;
         if (this.orientation == LinearLayout.HORIZONTAL) {
            dX = pageOffset;
            dY = shortOffset;
         } else {
            dX = shortOffset;
            dY = pageOffset;
         }

         // A fully transparent page color suppresses every dot, the current one included.
         if (pagePaint.getAlpha() > 0) {
            // With currentPage 2 of 5, filling colors dots 0 to 2 with the current color and dots
            // 3 and 4 with the page color; without it only dot 2 is highlighted.
            if (fillPreviousPages) {
               if (i > currentPage) {
                  canvas.drawCircle(dX, dY, pageFillRadius, pagePaint);
                  continue;
               }
               canvas.drawCircle(dX, dY, pageFillRadius, currentPagePaint);
            } else {
               if (i != currentPage) {
                  canvas.drawCircle(dX, dY, pageFillRadius, pagePaint);
                  continue;
               }
               canvas.drawCircle(dX, dY, pageFillRadius, currentPagePaint);
            }
         }
      }
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      if (orientation == LinearLayout.HORIZONTAL) {
         setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
      } else {
         // Vertical mode passes the width spec to measureHeight and the height spec to
         // measureWidth, so the dot row's length becomes the view's height.
         setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
      }
   }

   private int measureWidth(int measureSpec) {
      int result;
      int specMode = MeasureSpec.getMode(measureSpec);
      final int specSize = MeasureSpec.getSize(measureSpec);

      if (specMode == MeasureSpec.EXACTLY) {
         //We were told how big to be.
         result = specSize;
      } else {
         // Without an exact size, each dot takes 2r and each gap takes 1.5r. Example: 3 pages, r = 6,
         // no padding gives 36 + 18 + 1 = 55.
         float width = (getPaddingLeft() + getPaddingRight()) + numberOfPages * 2 * radius;

         //Respect AT_MOST value if that was what is called for by measureSpec.
         result = (int) ((numberOfPages - 1) * 1.5f * radius + width + 1);
         if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
         }
      }

      return result;
   }

   private int measureHeight(int measureSpec) {
      int result;
      int specMode = MeasureSpec.getMode(measureSpec);
      int specSize = MeasureSpec.getSize(measureSpec);

      if (specMode == MeasureSpec.EXACTLY) {
         result = specSize;
      } else {
         // One dot diameter plus vertical padding and 1; r = 6 with no padding gives 13.
         result = (int) (2 * radius + (float) getPaddingTop() + (float) getPaddingBottom() + 1.0f);

         if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
         }
      }

      return result;
   }
}
