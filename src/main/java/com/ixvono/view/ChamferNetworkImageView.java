/*
 * Draws an ImageView clipped to a rounded rectangle whose corner radius comes from the
 * CustomImageView styleable attributes.
 */
package com.ixvono.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.ixbenex.cloudphone.R;

/**
 * 圆角图片
 */
public class ChamferNetworkImageView extends ImageView {
    private Path clipPath = new Path();
    /**
     * A radius of 0 skips clipping entirely, so the view then draws like a plain ImageView.
     */
    private int mRadius = 0;
    
    public ChamferNetworkImageView(Context context) {
        this(context, null);
    }

    public ChamferNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the attribute at styleable index 0 is read, as a pixel size; its fallback is 0 dp,
        // which converts to 0 px.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomImageView, 0, 0);
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 0:
                    mRadius = typedArray.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
                    break;
            }
        }
        typedArray.recycle();
    }

    /**
     * This constructor does not read attributes, so a view created through it keeps radius 0.
     */
    public ChamferNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override protected void onDraw(Canvas canvas) {
        if (mRadius > 0) {
            int w = getWidth();
            int h = getHeight();
            // The path is rebuilt on each draw from the current width and height, so the rounded
            // corners follow size changes.
            clipPath.reset();
            clipPath.addRoundRect(new RectF(0, 0, w, h), mRadius, mRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        // The clip is set before super.onDraw, so the image is painted only inside the rounded
        // shape.
        super.onDraw(canvas);
    }
}
