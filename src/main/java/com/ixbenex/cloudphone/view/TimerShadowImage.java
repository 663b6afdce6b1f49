/*
 * An image that hides itself four seconds after its shadow is switched on, by posting itself as
 * the delayed Runnable to its own message queue. setShowShadow cancels any pending run before
 * posting a new one, so only the latest call's timer counts. When run fires, it hides the view and
 * clears the flag both here and on the ConferenceMember held as the view's tag.
 */
package com.ixbenex.cloudphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ixbenex.cloudphone.model.ConferenceMember;

public class TimerShadowImage extends ImageView implements Runnable{
	private static String TAG = TimerShadowImage.class.getSimpleName();
	private boolean showShadow;

	public TimerShadowImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TimerShadowImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimerShadowImage(Context context) {
		super(context);
	}
	public void setShowShadow(boolean isShowShadow){
		showShadow=isShowShadow;
		if (this!=null) {
			this.removeCallbacks(this);
		}
		if (isShowShadow) {
			// 4*1000 is in milliseconds, so the hide fires four seconds after this call.
			postDelayed(this, 4*1000);
			
		}
	}
	@Override
	public void run() {
		Log.d(TAG, "run...showSadow--"+showShadow);
		if (showShadow) {
			this.setVisibility(View.GONE);
			Log.d(TAG, "4s dissmiss shadow");
			showShadow = false;
			// The tag must hold a ConferenceMember by the time the delay ends, because it is cast
			// and used without a check.
			ConferenceMember conferenceMember = (ConferenceMember) getTag();
			conferenceMember.setShowShadow(false);
			
		}
	}

	
}
