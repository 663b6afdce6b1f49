/*
 * Wraps one loading dialog built in the constructor; loading shows it and dismissDialog hides it.
 * The static createLoadingDialog can also be called alone to build such a dialog with any tip
 * text.
 */
package com.ixbenex.cloudphone.view;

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
 * 网络加载等待框：转圈加提示文字，不能取消，由调用者关闭
 */
public class NetLoadingDailog {
	private Dialog mDialog;

	public NetLoadingDailog(Context context) {
		// The tip text is fixed here; other text needs createLoadingDialog directly.
		mDialog = createLoadingDialog(context, "加载中...");
	}

	public void loading() {
		mDialog.show();
	}

	public void dismissDialog() {
		mDialog.dismiss();
	}

	/**
	 * 创建等待框，msg为提示文字
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_net_loading, null);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		tipTextView.setText(msg);
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back presses and outside touches cannot close it.
		dialog.setCancelable(false);
		dialog.setContentView(v);
		// A transparent window background leaves only the inflated layout visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}
}
