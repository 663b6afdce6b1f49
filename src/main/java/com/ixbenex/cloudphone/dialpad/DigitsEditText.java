/*
 * The constructor turns off showing the soft keyboard on focus, so focusing the field does not
 * open it.
 */
package com.ixbenex.cloudphone.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 拨号盘的号码输入框：号码由拨号盘按键输入，获得焦点时不弹出软键盘。
 */
public class DigitsEditText extends EditText {

	public DigitsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setShowSoftInputOnFocus(false);
	}
}
