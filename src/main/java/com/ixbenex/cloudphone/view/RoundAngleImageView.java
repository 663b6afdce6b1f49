/*
 * Clips an ImageView's drawing to a rounded rectangle filling the view, rebuilding the path each
 * draw so it follows size changes.
 */
package com.ixbenex.cloudphone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：绘制时裁剪成圆角矩形，圆角半径 5dp
 */
public class RoundAngleImageView extends ImageView {
	private Path clipPath = new Path();
	private RectF rect = new RectF();
	private float radius;

	public RoundAngleImageView(Context context) {
		this(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		// Both shorter constructors chain here, so radius is always set.
		super(context, attrs, defStyle);
		// 5dp in pixels: on a density-2 screen the radius is 10 px.
		radius = 5 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clipPath.reset();
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
