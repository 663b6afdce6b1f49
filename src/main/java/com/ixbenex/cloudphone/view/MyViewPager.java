/*
 * A ViewPager whose intercept step catches IllegalArgumentException, prints the trace and returns
 * false, so the event goes on to the child instead of ending the touch handling with a crash.
 */
package com.ixbenex.cloudphone.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放可缩放图片的ViewPager。图片双指缩放时 ViewPager 拦截事件可能抛出
 * IllegalArgumentException(pointerIndex out of range)，这里忽略该异常。
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}
}
