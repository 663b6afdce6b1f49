/*
 * Shows each prompt-tone name as its own one-line row, in list order.
 */
package com.ixbenex.cloudphone.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * 声音设置弹出框中的提示音列表，每行一个提示音名称。
 */
public class PopVoicesAdater extends ArrayAdapter<String> {

	public PopVoicesAdater(Context context, ArrayList<String> voices) {
		super(context, android.R.layout.simple_list_item_1, voices);
	}
}
