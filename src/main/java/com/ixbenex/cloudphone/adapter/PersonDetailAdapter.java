/*
 * Lists the phone numbers of a phonebook contact, one row each, with the number type above the
 * number. Tapping a row dials that number through CallManager.dial as a call from the phone's
 * contacts.
 */
package com.ixbenex.cloudphone.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixbenex.cloudphone.dialpad.CallManager;
import com.ixbenex.cloudphone.model.PersonDetail;

import java.util.ArrayList;

/**
 * 电话本联系人详情的号码列表：每行为号码类型和号码，点击拨打该号码
 */
public class PersonDetailAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<PersonDetail> mList;

	public PersonDetailAdapter(Activity activity, ArrayList<PersonDetail> list) {
		mActivity = activity;
		mList = list;
	}

	@Override
	public int getCount() {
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
			// Uses the platform two-line list item: text1 holds the type and text2 the number.
			convertView = View.inflate(mActivity, android.R.layout.simple_list_item_2, null);
		}
		final PersonDetail detail = mList.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(detail.getType());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(detail.getNumber());
		// A new listener is attached on every bind, so a recycled row always dials the entry now
		// at its position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 手机通讯录中的号码，按个人电话拨打
				CallManager.DialReceiver receiver = new CallManager.DialReceiver();
				// Setting the input number makes dial use it as is instead of choosing between a
				// short and a normal number. personId stays at its default of -1.
				receiver.setInputNumber(detail.getNumber());
				receiver.setName(detail.getName());
				receiver.setFrom("phone");
				receiver.setDeptName("");
				CallManager.dial(mActivity, receiver);
			}
		});
		return convertView;
	}
}
