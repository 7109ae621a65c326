/*
 * Draws a bitmap clipped to an oval, using a clamped bitmap shader on an antialiased fill paint.
 * Each bounds change rebuilds the shader matrix so the bitmap is scaled and offset into the new
 * size, and draw fills an oval of that size.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public final class CircleBitmapDrawable extends Drawable {
    private final BitmapShader shader;
    private final int bitmapWidth;
    private final int bitmapHeight;
    /**
     * Set to false in the constructor, so the bitmap is stretched per axis to fill the bounds and
     * the intrinsic size is square.
     */
    private final boolean keepAspectRatio;
    private final Paint paint;
    private final RectF bounds = new RectF();
    private final Matrix shaderMatrix = new Matrix();

    public CircleBitmapDrawable(final Bitmap bitmap) {
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        final boolean keepAspectRatio = false;
        this.keepAspectRatio = keepAspectRatio;

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setShader(shader);
    }

    @Override
    protected final void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);
        // Resets the matrix to identity before the new scale and translation are applied.
        shaderMatrix.set(null);

        float scaleX, scaleY;
        // With aspect kept, the bitmap only shrinks, never enlarges: 200x100 into 100x100 gives
        // scale min(0.5, 1) = 0.5.
        if (keepAspectRatio) {
            if (bitmapWidth > bounds.width() || bitmapHeight > bounds.height()) {
                final float scale =
                        Math.min((float) bounds.width() / bitmapWidth,
                                (float) bounds.height() / bitmapHeight);
                scaleY = scaleX = scale;
            } else
                scaleX = scaleY = 1f;
        } else {
            // Independent scales fill both axes: 200x100 into 100x100 gives scaleX 0.5 and scaleY
            // 1.
            scaleX = (float) bounds.width() / bitmapWidth;
            scaleY = (float) bounds.height() / bitmapHeight;
        }

        // Centers the scaled bitmap in whole pixels; at scale 0.5, 200x100 in 100x100 gives dy =
        // (100 - 50) * 0.5 + 0.5 = 25.5, truncated to 25, while a stretched bitmap fills the
        // bounds and gets 0.
        final float dx = (int) (((bounds.width() - (scaleX * bitmapWidth)) * 0.5f) + 0.5f);
        final float dy = (int) (((bounds.height() - (scaleY * bitmapHeight)) * 0.5f) + 0.5f);
        shaderMatrix.setScale(scaleX, scaleY);
        shaderMatrix.postTranslate(dx, dy);
        shader.setLocalMatrix(shaderMatrix);

        this.bounds.set(0, 0, bounds.width(), bounds.height());
    }

    @Override
    public final void draw(final Canvas canvas) {
        canvas.drawOval(bounds, paint);
    }

    @Override
    public final int getOpacity() {
        // Translucent because the area outside the oval is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(final int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public final void setColorFilter(final ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public final void setDither(final boolean dither) {
        paint.setDither(dither);
        invalidateSelf();
    }

    @Override
    public final void setFilterBitmap(final boolean filter) {
        paint.setFilterBitmap(filter);
        invalidateSelf();
    }

    @Override
    public final int getIntrinsicWidth() {
        // Reports the larger bitmap side for both dimensions when stretching, e.g. 200 for a
        // 200x100 bitmap, so the natural shape is a circle.
        return keepAspectRatio ? bitmapWidth : Math.max(bitmapWidth, bitmapHeight);
    }

    @Override
    public final int getIntrinsicHeight() {
        return keepAspectRatio ? bitmapHeight : Math.max(bitmapWidth, bitmapHeight);
    }
}
