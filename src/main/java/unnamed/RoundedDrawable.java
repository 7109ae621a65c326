package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView.ScaleType;

/**
 * Draws a bitmap with rounded corners (or as an oval) and an optional border, placed in its bounds
 * by scaleType. YdRoundedImageView sets the public fields directly.
 */
public class RoundedDrawable extends Drawable {
    public float cornerRadius = 0.0f;
    public float borderWidth = 0.0f;
    public ColorStateList borderColors = ColorStateList.valueOf(Color.BLACK);
    public boolean oval = false;
    public ScaleType scaleType = ScaleType.FIT_CENTER;
    public Shader.TileMode tileModeX = Shader.TileMode.CLAMP;
    public Shader.TileMode tileModeY = Shader.TileMode.CLAMP;
    /** Set when the bitmap shader must be rebuilt before the next draw. */
    public boolean needsUpdate = true;
    /** The border paint. */
    public final Paint paint;

    private final Bitmap bitmap;
    private final Paint bitmapPaint;
    private final RectF bounds = new RectF();
    private final RectF bitmapRect = new RectF();
    private final RectF borderRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();

    public RoundedDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());

        bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setAntiAlias(true);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(borderColors.getColorForState(getState(), Color.BLACK));
        paint.setStrokeWidth(borderWidth);
    }

    public static Drawable fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new RoundedDrawable(bitmap);
    }

    /**
     * Wraps drawable (each layer of a LayerDrawable) in a RoundedDrawable. A drawable that cannot
     * be drawn into a bitmap is returned as it is.
     */
    public static Drawable fromDrawable(Drawable drawable) {
        if (drawable == null || drawable instanceof RoundedDrawable) {
            return drawable;
        }
        if (drawable instanceof LayerDrawable) {
            LayerDrawable ld = (LayerDrawable) drawable;
            for (int i = 0; i < ld.getNumberOfLayers(); i++) {
                ld.setDrawableByLayerId(ld.getId(i), fromDrawable(ld.getDrawable(i)));
            }
            return ld;
        }
        Bitmap bm = drawableToBitmap(drawable);
        return bm == null ? drawable : new RoundedDrawable(bm);
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 2);
        int height = Math.max(drawable.getIntrinsicHeight(), 2);
        try {
            Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            return bm;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Places the bitmap in the bounds by scaleType: computes the border rect (inset by half the
     * border width) and the shader matrix that maps the bitmap into it.
     */
    public void updatePath() {
        float half = borderWidth / 2;
        shaderMatrix.reset();
        switch (scaleType) {
            case CENTER:
            case CENTER_CROP: {
                borderRect.set(bounds);
                borderRect.inset(half, half);
                float scale = 1.0f;
                if (scaleType == ScaleType.CENTER_CROP) {
                    scale = Math.max(borderRect.width() / bitmapRect.width(),
                            borderRect.height() / bitmapRect.height());
                }
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate(
                        (int) ((borderRect.width() - bitmapRect.width() * scale) * 0.5f + 0.5f) + half,
                        (int) ((borderRect.height() - bitmapRect.height() * scale) * 0.5f + 0.5f) + half);
                break;
            }
            case CENTER_INSIDE:
            case FIT_CENTER:
            case FIT_START:
            case FIT_END: {
                RectF target = bounds;
                if (scaleType == ScaleType.CENTER_INSIDE
                        && bitmapRect.width() <= bounds.width() && bitmapRect.height() <= bounds.height()) {
                    // Fits already: centred, not scaled up.
                    target = new RectF(bitmapRect);
                    target.offset((int) ((bounds.width() - bitmapRect.width()) * 0.5f + 0.5f),
                            (int) ((bounds.height() - bitmapRect.height()) * 0.5f + 0.5f));
                }
                Matrix.ScaleToFit fit = scaleType == ScaleType.FIT_START ? Matrix.ScaleToFit.START
                        : scaleType == ScaleType.FIT_END ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER;
                shaderMatrix.setRectToRect(bitmapRect, target, fit);
                borderRect.set(bitmapRect);
                shaderMatrix.mapRect(borderRect);
                borderRect.inset(half, half);
                shaderMatrix.setRectToRect(bitmapRect, borderRect, Matrix.ScaleToFit.FILL);
                break;
            }
            default: {
                // FIT_XY and MATRIX stretch the bitmap over the bounds.
                borderRect.set(bounds);
                borderRect.inset(half, half);
                shaderMatrix.setRectToRect(bitmapRect, borderRect, Matrix.ScaleToFit.FILL);
                break;
            }
        }
        needsUpdate = true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(bounds);
        updatePath();
    }

    @Override
    public void draw(Canvas canvas) {
        if (needsUpdate) {
            BitmapShader shader = new BitmapShader(bitmap, tileModeX, tileModeY);
            if (tileModeX == Shader.TileMode.CLAMP && tileModeY == Shader.TileMode.CLAMP) {
                shader.setLocalMatrix(shaderMatrix);
            }
            bitmapPaint.setShader(shader);
            needsUpdate = false;
        }
        boolean border = borderWidth > 0;
        if (oval) {
            canvas.drawOval(borderRect, bitmapPaint);
            if (border) {
                canvas.drawOval(borderRect, paint);
            }
        } else {
            canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, bitmapPaint);
            if (border) {
                canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, paint);
            }
        }
    }

    @Override
    public boolean isStateful() {
        return borderColors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        int newColor = borderColors.getColorForState(state, 0);
        if (paint.getColor() != newColor) {
            paint.setColor(newColor);
            return true;
        }
        return super.onStateChange(state);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        bitmapPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }
}
