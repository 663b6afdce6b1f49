/*
 * A ListView that measures as tall as all its rows, so an enclosing scroll container holds the
 * whole list and does the scrolling.
 */
package com.ixbenex.cloudphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 嵌在滚动布局里的ListView：测量时展开全部行，自身不滚动
 */
public class InnerListView extends ListView {

	public InnerListView(Context context) {
		super(context);
	}

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InnerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高位两位是测量模式，剩余位能表示的最大高度
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST);
		// The width spec passes through unchanged; only the height becomes this large AT_MOST
		// limit, which ListView answers with the summed height of its rows.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
