/*
 * Builds, but does not show, a title-less dialog from the caller's layout with a transparent
 * window background; unlike NetLoadingDailog it keeps the default cancelable behaviour.
 */
package com.ixbenex.cloudphone.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixbenex.cloudphone.R;

/**
 * 等待框：用调用者给的布局，布局中 id 为 tipTextView 的 TextView 显示提示文字
 */
public class CustomWaitDialog {

	public static Dialog createLoadingDialog(Context context, int layout, String tip) {
		View v = LayoutInflater.from(context).inflate(layout, null);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		// The layout must contain a TextView with id tipTextView, or this line fails on null.
		tipTextView.setText(tip);
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}
}
