package com.jalrelia.yidian.image;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.jalrelia.yidian.R;

import unnamed.RoundedDrawable;

public class YdRoundedImageView extends YdNetworkImageView {

    // Constants for tile modes
    public static final Shader.TileMode DEFAULT_TILE_MODE = Shader.TileMode.CLAMP;

    private static final ScaleType[] SCALE_TYPES = {
            ScaleType.MATRIX,
            ScaleType.FIT_XY,
            ScaleType.FIT_START,
            ScaleType.FIT_CENTER,
            ScaleType.FIT_END,
            ScaleType.CENTER,
            ScaleType.CENTER_CROP,
            ScaleType.CENTER_INSIDE
    };

    // Member variables for the drawable parameters, which may persist across Drawable changes
    private float cornerRadius = 0.0f;
    private float borderWidth = 0.0f;
    private ColorStateList borderColors = ColorStateList.valueOf(-16777216);
    private boolean oval = false;
    private boolean backgroundEnabled = false;
    private ScaleType scaleType;
    private Shader.TileMode tileModeX = DEFAULT_TILE_MODE;
    private Shader.TileMode tileModeY = DEFAULT_TILE_MODE;

    // Member variables to cache various parts of the ImageView that may persist across Drawable changes
    private Drawable drawable;
    private Drawable backgroundDrawable;
    private int resourceId;
    private ColorFilter colorFilter = null;
    private boolean colorFilterSet = false;
    private boolean colorFilterPending = false;

    public YdRoundedImageView(Context context) {
        super(context);
    }

    public YdRoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YdRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.YdRoundedImageView, defStyleAttr, 0);

        int index = a.getInt(0, -1);
        if (index >= 0) {
            setScaleType(SCALE_TYPES[index]);
        } else {
            // default scaletype to FIT_CENTER
            setScaleType(ScaleType.FIT_CENTER);
        }

        cornerRadius = a.getDimensionPixelSize(1, -1);
        borderWidth = a.getDimensionPixelSize(2, -1);

        // don't allow negative values for radius and border
        if (cornerRadius < 0f) {
            cornerRadius = 0.0f;
        }
        if (borderWidth < 0f) {
            borderWidth = 0.0f;
        }

        borderColors = a.getColorStateList(3);
        if (borderColors == null) {
            borderColors = ColorStateList.valueOf(-16777216);
        }

        backgroundEnabled = a.getBoolean(4, false);
        oval = a.getBoolean(5, false);

        final int tileMode = a.getInt(6, -2);
        if (tileMode != -2) {
            setTileModeX(tileModeFromInt(tileMode));
            setTileModeY(tileModeFromInt(tileMode));
        }

        final int tileModeX = a.getInt(7, -2);
        if (tileModeX != -2) {
            setTileModeX(tileModeFromInt(tileModeX));
        }

        final int tileModeY = a.getInt(8, -2);
        if (tileModeY != -2) {
            setTileModeY(tileModeFromInt(tileModeY));
        }

        updateDrawable();
        updateBackground(true);

        a.recycle();
    }

    private static Shader.TileMode tileModeFromInt(int tileMode) {
        Shader.TileMode resultMode = null;
        switch (tileMode) {
            case 0:
                resultMode = Shader.TileMode.CLAMP;
                break;

            case 1:
                resultMode = Shader.TileMode.REPEAT;
                break;

            case 2:
                resultMode = Shader.TileMode.MIRROR;
                break;
        }

        return resultMode;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    /**
     * Return the current scale type in use by this ImageView.
     */
    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * Controls how the image should be resized or moved to match the size of the ImageView.
     * Any scaling or panning will happen within the bounds of its ImageView.
     * <p/>
     * This method applies only to Drawables contained in {@link RoundedDrawable RoundedDrawables}.
     *
     * @param scaleType The desired scaling mode.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        assert scaleType != null;

        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;

            // Only use scaleTypes that are supported by our RoundedDrawable
            switch (scaleType) {
                case CENTER:
                case CENTER_CROP:
                case CENTER_INSIDE:
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                case FIT_XY:
                    super.setScaleType(ScaleType.FIT_XY);
                    break;

                default:
                    super.setScaleType(scaleType);
                    break;
            }

            updateDrawable();
            updateBackground(false);
            invalidate();
        }
    }

    /**
     * Set the drawable associated with this ImageView. Calling this will override anything set by
     * {@link #setImageResource(int)} or {@link #setImageURI(android.net.Uri)}
     * <p/>
     * This method will wrap the passed in {@link android.graphics.drawable.Drawable}, so it
     * matches the current {@link android.widget.ImageView.ScaleType}
     *
     * @param drawable The {@link android.graphics.drawable.Drawable} to use.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        resourceId = 0;
        this.drawable = RoundedDrawable.fromDrawable(drawable);

        updateDrawable();

        super.setImageDrawable(this.drawable);
    }

    /**
     * Set the bitmap associated with this ImageView. Calling this will override anything set by
     * {@link #setImageResource(int)} or {@link #setImageURI(android.net.Uri)}
     * <p/>
     * This method will wrap the passed bitmap in a
     * {@link android.graphics.drawable.Drawable}, so it matches the current
     * {@link android.widget.ImageView.ScaleType}
     *
     * @param bm The bitmap to set
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        resourceId = 0;
        drawable = RoundedDrawable.fromBitmap(bm);

        updateDrawable();

        super.setImageDrawable(drawable);
    }

    /**
     * Set the resource to be used as the content of this ImageView. Will override anything set by
     * {@link #setImageDrawable(android.graphics.drawable.Drawable)},
     * {@link #setImageBitmap(android.graphics.Bitmap)}, or {@link #setImageURI(android.net.Uri)}
     * <p/>
     * This method will wrap a {@link android.graphics.drawable.Drawable} around the passed in
     * resource, so it matches the current {@link android.widget.ImageView.ScaleType}
     *
     * @param resId The resource identifier of the Drawable to use.
     */
    @Override
    public void setImageResource(int resId) {
        if (resourceId != resId) {
            this.resourceId = resId;
            drawable = loadResourceDrawable();

            updateDrawable();

            super.setImageDrawable(drawable);
        }
    }

    /**
     * Set the content to the given uri. This will override anything set by
     * {@link #setImageDrawable(android.graphics.drawable.Drawable)},
     * {@link #setImageBitmap(android.graphics.Bitmap)}, or {@link #setImageResource(int)}
     * <p/>
     * This method will wrap a {@link android.graphics.drawable.Drawable} around the loaded
     * Bitmap, so it matches the current {@link android.widget.ImageView.ScaleType}
     *
     * @param uri The Uri for the image to load and set as the content.
     */
    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        setImageDrawable(getDrawable());
    }

    /**
     * Resolve the resource from the id stored in {@link #resourceId} and wrap it.
     * <p/>
     * If the resourceId is equal to 0, no resource is loaded.
     *
     * @return a new {@link android.graphics.drawable.Drawable} using the
     * {@link android.content.res.Resources} from this ImageView.
     */
    private Drawable loadResourceDrawable() {
        Drawable d = null;

        Resources r = getResources();
        if (r != null) {
            if (resourceId != 0) {
                try {
                    d = r.getDrawable(resourceId);
                } catch (Exception e) {
                    Log.w("YdRoundedImageView", new StringBuilder().append("Unable to find resource: ").append(resourceId).toString(), e);
                    // Don't try again.
                    resourceId = 0;
                }
            }
            d = RoundedDrawable.fromDrawable(d);
        }

        return d;
    }

    /**
     * Set this ImageView's background. This call is redirected to
     * {@link #setBackgroundDrawable(android.graphics.drawable.Drawable)}
     *
     * @param background The background {@link android.graphics.drawable.Drawable} to use
     */
    @Override
    public void setBackground(Drawable background) {
        setBackgroundDrawable(background);
    }

    // Update the drawable with current parameters
    private void updateDrawable() {
    	applyRoundedDrawable(drawable);
    }

    // Update the background drawable with current paramters
    private void updateBackground(boolean resetDrawableBackground) {
        if (!backgroundEnabled) return;

        if (resetDrawableBackground)
            backgroundDrawable = RoundedDrawable.fromDrawable(backgroundDrawable);

        applyRoundedDrawable(backgroundDrawable);
    }

	/** {@link ImageView#setColorFilter(ColorFilter)} */
    @Override
    public void setColorFilter(ColorFilter cf) {
        if (this.colorFilter != cf) {
            this.colorFilter = cf;
            colorFilterSet = true;
            colorFilterPending = true;
            applyColorFilter();
            invalidate();
        }
    }

	/**
	 * Attempts to apply the specified color filter if it is pending and there
	 * is a drawable set for this view.
	 */
    private void applyColorFilter() {
        if (drawable != null && colorFilterPending) {
            drawable = drawable.mutate();

            if (colorFilterSet) {
                drawable.setColorFilter(colorFilter);
            }
        }
    }

    private void applyRoundedDrawable(Drawable drawable) {
        if (drawable == null) return;

        if (drawable instanceof RoundedDrawable) {
            RoundedDrawable rd = (RoundedDrawable) drawable;
            ScaleType scaleType = this.scaleType;
            if (scaleType == null) {
                scaleType = ScaleType.FIT_CENTER;
            }
            if (rd.scaleType != scaleType) {
                rd.scaleType = scaleType;
                rd.updatePath();
            }

            // Update the rounded drawable
            rd.cornerRadius = cornerRadius;
            rd.borderWidth = borderWidth;
            rd.paint.setStrokeWidth(rd.borderWidth);

            ColorStateList colors = borderColors;
            if (colors == null) {
                colors = ColorStateList.valueOf(0);
            }
            rd.borderColors = colors;
            rd.paint.setColor(rd.borderColors.getColorForState(rd.getState(), -16777216));

            rd.oval = oval;
            // Only update the TileMode if updated or out of sync (prevents extraneous invalidations)
            Shader.TileMode tmpTileModeX = tileModeX;
            if (rd.tileModeX != tmpTileModeX) {
                rd.tileModeX = tmpTileModeX;
                rd.needsUpdate = true;
                rd.invalidateSelf();
            }
            Shader.TileMode tmpTileModeY = tileModeY;
            if (rd.tileModeY != tmpTileModeY) {
                rd.tileModeY = tmpTileModeY;
                rd.needsUpdate = true;
                rd.invalidateSelf();
            }

            applyColorFilter();
        } else if (drawable instanceof LayerDrawable) {
            // loop through layers to and set drawable to corresponding
            // source
            LayerDrawable ld = (LayerDrawable) drawable;
            int layers = ld.getNumberOfLayers();
            for (int i = 0; i < layers; i++) {
                applyRoundedDrawable(ld.getDrawable(i));
            }
        }
    }

    /**
     * Set this ImageView background.
     * <p/>
     * This method uses {@link View#setBackgroundDrawable(android.graphics.drawable.Drawable)},
     * which deprecated on JELLY_BEAN and above.
     *
     * @param background the new Drawable to use as the background
     */
    @Deprecated
    @Override
    public void setBackgroundDrawable(Drawable background) {
        this.backgroundDrawable = background;
        updateBackground(true);
        super.setBackgroundDrawable(this.backgroundDrawable);
    }

    /**
     * Return the corner radius.
     *
     * @return the corner radius.
     */
    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Set the corner radius of all corners
     *
     * @param resId The resource ID to fetch the radius.
     */
    public void setCornerRadius(int resId) {
        setCornerRadius(getResources().getDimension(resId));
    }

    /**
     * Set the corner radius of all corners
     *
     * @param radius The radius to give all corners of the drawable
     */
    public void setCornerRadius(float radius) {
        if (cornerRadius == radius) return;

        cornerRadius = radius;
        updateDrawable();
        updateBackground(false);
    }

    /**
     * Return the width of the border.
     *
     * @return the width of the border
     */
    public float getBorderWidth() {
        return borderWidth;
    }

    /**
     * Set the width of the border
     *
     * @param resId The resource ID to fetch the width of the border
     */
    public void setBorderWidth(int resId) {
        setBorderWidth(getResources().getDimension(resId));
    }

    /**
     * Set the width of the border
     *
     * @param width The width of the border
     */
    public void setBorderWidth(float width) {
        if (borderWidth == width) return;

        borderWidth = width;
        updateDrawable();
        updateBackground(false);
        invalidate();
    }

    /**
     * Return the color of the border
     *
     * @return the color of the border
     */
    public int getBorderColor() {
        return borderColors.getDefaultColor();
    }

    /**
     * Set the color of the border
     *
     * @param color The color of the border
     */
    public void setBorderColor(int color) {
        setBorderColor(ColorStateList.valueOf(color));
    }

    /**
     * Return the colors of the border
     *
     * @return the colors of the border
     */
    public ColorStateList getBorderColors() {
        return borderColors;
    }

    /**
     * Set the color of the border
     *
     * @param colors The ColorStateList for the border
     */
    public void setBorderColor(ColorStateList colors) {
        if (borderColors.equals(colors)) return;

        borderColors = (colors != null) ? colors : ColorStateList.valueOf(-16777216);
        updateDrawable();
        updateBackground(false);

        if (borderWidth > 0) {
            invalidate();
        }
    }

    /**
     * Set whether this ImageView has an oval shape.
     *
     * @param oval whether this ImageView has an oval shape.
     */
    public void setOval(boolean oval) {
        this.oval = oval;
        updateDrawable();
        updateBackground(false);
        invalidate();
    }

    /**
     * Return the current TileMode for the x-axis.
     *
     * @return the current TileMode for the x-axis.
     */
    public Shader.TileMode getTileModeX() {
        return tileModeX;
    }

    /**
     * Set the TileMode for the x-axis.
     *
     * @param tileModeX The TileMode for the x-axis.
     */
    public void setTileModeX(Shader.TileMode tileModeX) {
        if (this.tileModeX == tileModeX) return;

        this.tileModeX = tileModeX;
        updateDrawable();
        updateBackground(false);
        invalidate();
    }

    /**
     * Return the current TileMode for the y-axis.
     *
     * @return the current TileMode for the y-axis.
     */
    public Shader.TileMode getTileModeY() {
        return tileModeY;
    }

    /**
     * Set the TileMode for the y-axis.
     *
     * @param tileModeY The TileMode for the y-axis.
     */
    public void setTileModeY(Shader.TileMode tileModeY) {
        if (this.tileModeY == tileModeY) return;

        this.tileModeY = tileModeY;
        updateDrawable();
        updateBackground(false);
        invalidate();
    }
}
