/*
 * Creates, configures and shows a ProgressDialog in one call through show, returning it so the
 * caller can dismiss it later; the constructor adds nothing to ProgressDialog.
 */
package com.ixbenex.cloudphone.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 带标题和提示文字的转圈进度框
 */
public class CustomeProgressDialog extends ProgressDialog {

	public CustomeProgressDialog(Context context) {
		super(context);
	}

	public static CustomeProgressDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		CustomeProgressDialog dialog = new CustomeProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}
}
