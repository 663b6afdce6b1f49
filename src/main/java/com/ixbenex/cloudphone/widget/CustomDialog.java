/*
 * Previews a message in a dialog before it is sent, showing text, an image or a file entry
 * according to a numeric message type. The constructors store the content and type. onCreate
 * inflates the layout, finds the views and calls showContent, which shows one content area and
 * hides the other two. The cancel and send buttons forward to an optional
 * OnCustomDialogClickListener. Both constructors cast the context to Activity, so an Activity must
 * be passed.
 */
package com.ixbenex.cloudphone.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.myInterface.OnCustomDialogClickListener;

public class CustomDialog extends Dialog implements android.view.View.OnClickListener {
	private static String TAG = CustomDialog.class.getSimpleName();
	private TextView tv_title, tv_content, tv_file_path;
	private OnCustomDialogClickListener customDialogClickListener;

	private String content;
	private ImageView img_content, img_file_icon;
	private ViewGroup layout_file;
	private int fileIcon;
	private Context context;
	private Activity activity;
	/**
	 * Message type read by showContent: 0 and 3 show text, 1 an image and 6 a file. Any other
	 * value leaves each area as the layout defines it.
	 */
	private int msgType = 0;
	private String mLocalPath;
	
	/**
	 * This constructor leaves content null and msgType at 0, so the dialog opens on the text area
	 * with no text.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		activity = (Activity) context;
	}

	public CustomDialog(Context context, int type, String content, String localPath, int fileIcon) {
		super(context, R.style.window_manager);
		this.context = context;
		activity = (Activity) context;
		this.content = content;
		msgType = type;
		this.fileIcon = fileIcon;
		mLocalPath = localPath;
	}

	public void setCustomDialogClickListener(OnCustomDialogClickListener customDialogClickListener) {
		this.customDialogClickListener = customDialogClickListener;
	}

	@Override
	public void setTitle(CharSequence title) {
		// The send_to string is a format pattern, and the given title is substituted into it
		// before it reaches the window title.
		String sAgeFormat = context.getResources().getString(R.string.send_to);
		String viewTitle = String.format(sAgeFormat,title);
		super.setTitle(viewTitle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		android.view.WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		setContentView(R.layout.custom_dialog);
		layout_file = (ViewGroup) findViewById(R.id.layout_file);
		img_content = (ImageView) findViewById(R.id.img_content);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_file_path = (TextView) findViewById(R.id.tv_file_path);
		img_file_icon = (ImageView) findViewById(R.id.img_file_icon);

		// showContent uses the views found above, so it has to run after the findViewById calls.
		showContent();

		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_send_msg).setOnClickListener(this);
		Log.d(TAG, " onCreate");
	}

	private void showContent() {
		switch (msgType) {
		// 文本消息
		case 0:
		case 3:
			tv_content.setText(content);
			tv_content.setVisibility(View.VISIBLE);
			layout_file.setVisibility(View.GONE);
			img_content.setVisibility(View.GONE);
			break;
		// 图片消息
		case 1:
			img_content.setVisibility(View.VISIBLE);
			layout_file.setVisibility(View.GONE);
			tv_content.setVisibility(View.GONE);
			if (TextUtils.isEmpty(mLocalPath)) {
				ImageLoader.getInstance().displayImage(content, img_content);
			} else {
				ImageLoader.getInstance().displayImage("file://" + mLocalPath, img_content);
			}
			
			break;
		// 文件消息
		case 6:
			layout_file.setVisibility(View.VISIBLE);
			img_content.setVisibility(View.GONE);
			tv_content.setVisibility(View.GONE);
			tv_file_path.setText(content);
			// fileIcon is used as a drawable resource id; falling into default afterwards changes
			// nothing.
			img_file_icon.setImageResource(fileIcon);
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// A click with no listener set is ignored.
		switch (v.getId()) {
		case R.id.btn_cancel:
			if (customDialogClickListener != null)
				customDialogClickListener.cancel();
			break;
		case R.id.btn_send_msg:
			if (customDialogClickListener != null)
				customDialogClickListener.send();
			break;
		default:
			break;
		}
	}

}
