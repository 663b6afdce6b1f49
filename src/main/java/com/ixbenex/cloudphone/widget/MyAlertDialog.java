/*
 * Wraps an AlertDialog.Builder and shows the dialog it builds. After showing, it recolours the
 * platform title text to black and the title divider to the app's theme colour by looking up their
 * android: ids. Create builds the dialog early and sets isCreate, so a later Show reuses that
 * dialog instead of building a new one. Any exception during Show is swallowed, and the dialog
 * field is returned anyway.
 */
package com.ixbenex.cloudphone.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.ixbenex.cloudphone.R;

public class MyAlertDialog extends AlertDialog {
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	public MyAlertDialog(Context context) {
		super(context);
		this.context=context;
		builder=new AlertDialog.Builder(context);
	}
	
	public AlertDialog.Builder getBuilder() {
		return builder;
	}
	
	public void setBuilder(AlertDialog.Builder buildertest) {
		this.builder=buildertest;
	}
	private boolean isCreate=false;
	private Context context;
	public AlertDialog Show(){
		try{
			if (!isCreate) {
				dialog=builder.create();
			}
			dialog.show();// !! 必须放在findViewById前
		// getIdentifier returns 0 when no such id exists, and that case skips the recolouring.
		int titleviewId = context.getResources().getIdentifier("android:id/alertTitle", null, null);
		if (titleviewId!=0) {
			TextView textView = (TextView) dialog.findViewById(titleviewId);
			textView.setTextColor(Color.BLACK);
		}
		int divierId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
		if (divierId!=0) {
			View img = dialog.findViewById(divierId);
			img.setBackgroundColor(context.getResources().getColor(R.color.theme_color));
		}
		}catch(Exception e){
		}
		return dialog;
	}
	
	public AlertDialog Create(){
		dialog=builder.create();
		isCreate = true;
		return dialog;
	}
}
