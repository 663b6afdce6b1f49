/*
 * Shows the given Leave array as one-line text rows with each entry's leave name, and uses the row
 * position as the item id.
 */
package com.ixvono.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvono.model.Leave;

/**
 * 请假类型选择列表
 */
public class LeaveAdapter extends BaseAdapter {

	private Leave[] leaves;
	private Context context;

	public LeaveAdapter(Leave[] leaves, Context context) {
		this.leaves = leaves;
		this.context = context;
	}

	@Override
	public int getCount() {
		return leaves.length;
	}

	@Override
	public Object getItem(int position) {
		return leaves[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The platform layout simple_list_item_1 holds a TextView with id text1, and
			// attachToRoot false leaves it to the ListView to add the row.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(leaves[position].getLeaveName());
		return convertView;
	}
}
