/*
 * Wraps an AlertDialog that is rebuilt on every init call, and show and dismiss act on the most
 * recent one. Calling either before init throws, because the dialog field is still null.
 */
package com.ixvono.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * 确认对话框：先 init 设置内容和按钮，再 show
 */
public class CustomAlertDialog {

	private Context context;
	private AlertDialog dialog;

	public CustomAlertDialog(Context context) {
		this.context = context;
	}

	/**
	 * 无标题
	 */
	public void init(String message, String positive, DialogInterface.OnClickListener positiveListener,
			String negative, DialogInterface.OnClickListener negativeListener) {
		init(null, message, positive, positiveListener, negative, negativeListener);
	}

	/**
	 * 标题为空时不显示标题；按钮监听为空时点击只关闭对话框
	 */
	public void init(String title, String message, String positive,
			DialogInterface.OnClickListener positiveListener, String negative,
			DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// TextUtils.isEmpty treats null and "" alike, so the overload that passes a null title
		// gets a dialog with no title.
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton(positive, positiveListener);
		builder.setNegativeButton(negative, negativeListener);
		// A second init replaces the field, so a dialog from an earlier init that is still showing
		// can no longer be closed through dismiss.
		dialog = builder.create();
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
