/*
 * Draws the content description as text centred over the image, after the image itself; the text
 * colour is read once from android:textColor at construction.
 */
package com.ixbenex.cloudphone.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带字的图片按钮：在图片上居中写出 contentDescription（颜色取 android:textColor，默认白色），
 * 占位图只是一块纯色时也能看出按钮做什么
 */
public class LabelImageView extends ImageView {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LabelImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.textColor });
		paint.setColor(a.getColor(0, Color.WHITE));
		a.recycle();
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence word = getContentDescription();
		if (word == null) {
			return;
		}
		// 14sp，放不下时缩小到视图宽度以内
		float scaled = getResources().getDisplayMetrics().scaledDensity;
		paint.setTextSize(14 * scaled);
		// Leaves 2sp free on each side.
		float room = getWidth() - 4 * scaled;
		float width = paint.measureText(word.toString());
		if (width > room) {
			// Scales by room over text width: at 14sp, text 200 px wide with 100 px of room drops
			// to 7sp, so it just fits.
			paint.setTextSize(14 * scaled * room / width);
		}
		// ascent is negative, so this baseline puts the middle of the text at the view's vertical
		// centre.
		canvas.drawText(word.toString(), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
