/*
 * Lets a GridView show all its rows inside a scrolling parent. Its touch listener consumes move
 * events so the grid itself does not scroll. When onMeasure is given an unspecified height, it
 * sums one measured row height per row plus spacing between rows.
 */
package com.ixbenex.cloudphone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * 不滚动的GridView，显示所有内容
 * 
 */
public class NoScrollGridView extends GridView {
	private float verticalSpacing;

	public NoScrollGridView(Context context) {
		this(context, null);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// This is 15 density-scaled pixels, plus 0.5 and 10 pixels more. For example, density 2
		// gives 30 + 0.5 + 10 = 40.5, and this value is used in place of the grid's own spacing
		// setting.
		verticalSpacing = context.getResources().getDisplayMetrics().density
				* 15 + 0.5f+10;

		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_MOVE == event.getAction()) {
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int hMode = MeasureSpec.getMode(heightMeasureSpec);

		// Only an unspecified height, as a scrolling parent gives, is replaced; other modes keep
		// the size from the superclass.
		if (hMode == MeasureSpec.UNSPECIFIED) {
			int heightSize = 0;

			int count;
			if (getAdapter() == null) {
				count = 0;
			} else {
				count = getAdapter().getCount();
			}

			int numberCloums = getNumColumns();

			// Steps one row at a time. For example, 7 items in 3 columns visit i = 0, 3 and 6,
			// giving 3 rows and 2 gaps. Each row adds the height the superclass just measured, and
			// the float spacing is truncated to int at each += addition.
			for (int i = 0; i < count; i = i + numberCloums) {
				heightSize += getMeasuredHeight();
				if (i + numberCloums < count) {// 不是最后一排
					heightSize += verticalSpacing;// 加上行间距
				}
			}
			setMeasuredDimension(getMeasuredWidth(), heightSize);
		}
	}
}
