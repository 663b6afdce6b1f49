/*
 * Renders the number list of the send-SMS popup with the platform two-line item, showing the
 * number on the first line and its type on the second. Rows only display data; getItem and
 * getItemId map a row back to its entry because positions follow the list order.
 */
package com.ixbenex.cloudphone.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixbenex.cloudphone.model.PersonDetail;

import java.util.ArrayList;

/**
 * 发短信弹出框的号码列表，行的顺序与列表一致
 */
public class PopListAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<PersonDetail> mList;

	public PopListAdapter(Activity activity, ArrayList<PersonDetail> list) {
		mActivity = activity;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mActivity, android.R.layout.simple_list_item_2, null);
		}
		PersonDetail detail = mList.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(detail.getNumber());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(detail.getType());
		return convertView;
	}
}
