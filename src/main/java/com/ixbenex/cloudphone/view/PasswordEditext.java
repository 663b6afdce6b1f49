/*
 * An EditText that refuses every context-menu action: onTextContextMenuItem returns false for any
 * id without performing it, so cut, copy and paste from the menu do nothing.
 */
package com.ixbenex.cloudphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 密码输入框：不响应剪切、复制、粘贴等文本菜单操作
 */
public class PasswordEditext extends EditText {

	public PasswordEditext(Context context) {
		super(context);
	}

	public PasswordEditext(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PasswordEditext(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		return false;
	}
}
