/*
 * Draws the source through a bitmap shader into a new square ARGB_8888 bitmap and fills only a
 * circle, so the corners stay transparent.
 */
package com.pelvovik.app.util.graphics.CircularMask;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Cuts a bitmap to the largest circle centred in it.
 */
public final class CircularMask {

    private CircularMask() {
    }

    public static Bitmap apply(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Centre the source under the circle when it is not square.
        Matrix offset = new Matrix();
        // For a 200x100 source, size is 100 and the shader shifts 50 to the left, so source
        // columns 50 to 150 fall under the circle.
        offset.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(offset);
        paint.setShader(shader);
        // With size 100, the circle is centred at (50, 50) with radius 50.
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }
}
