/*
 * Strips emoji from text as it is typed: after every change a TextWatcher rebuilds the text
 * without emoji code points. If anything was removed, it writes the rebuilt text back and shows a
 * Toast.
 */
package com.ixbenex.cloudphone.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 不能输入表情符号的输入框。用 TextWatcher 删除输入的表情，
 * 因为调用者会用 setFilters 替换掉 InputFilter。
 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context) {
		super(context);
		init();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text is walked by code point, so a character stored as two chars, such as
				// U+1F642, is kept or dropped as a whole.
				StringBuilder sb = new StringBuilder();
				int i = 0;
				while (i < s.length()) {
					int codePoint = Character.codePointAt(s, i);
					if (!isEmoji(codePoint)) {
						sb.appendCodePoint(codePoint);
					}
					i += Character.charCount(codePoint);
				}
				// Characters are only ever removed, so a shorter result means at least one emoji
				// was dropped.
				boolean removed = sb.length() != s.length();
				if (removed) {
					// 替换会再次回调本方法，那时已没有表情
					s.replace(0, s.length(), sb);
					Toast.makeText(getContext(), "不支持输入表情符号", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 表情：U+1F000-U+1FAFF 的表情和图形符号，杂项符号和装饰符号(U+2600-U+27BF)，以及变体选择符U+FE0F
	 */
	private static boolean isEmoji(int codePoint) {
		// U+FE0F is matched alone so that a selector left after a stripped base symbol is removed
		// as well.
		return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF)
				|| codePoint == 0xFE0F;
	}
}
