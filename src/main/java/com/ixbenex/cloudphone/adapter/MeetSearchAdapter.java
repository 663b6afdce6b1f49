/*
 * Backs a list of Depart entries, which may be people or departments. Each row shows name, duty,
 * avatar and an isvnet marker, plus a checkbox while isCheck is true, whose look and lock are
 * rebuilt from the entry's flags on every bind. A toggle only changes the box's background and
 * reports the row position to the OnCheckedListener given to setCheckEvent. The adapter never
 * writes checked state back, so the next bind shows whatever the listener's owner stored in the
 * entry.
 */
package com.ixbenex.cloudphone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.myInterface.OnCheckedListener;

import java.util.ArrayList;

public class MeetSearchAdapter extends BaseAdapter{
	/**
	 * Kept as the caller's list. getCount and getItem treat null as empty, but getView indexes it
	 * directly.
	 */
	public ArrayList<Depart> departs;
	private final Context context;
	private boolean isCheck = true;
	
	private OnCheckedListener mCheckedListener;
	
	public MeetSearchAdapter(Context context,ArrayList<Depart> departs) {
		this.context = context;
		this.departs = departs;
	}
	
	@Override
	public int getCount() {
		return departs == null ? 0 : departs.size();
	}

	@Override
	public Object getItem(int position) {
		return departs == null ? null : departs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return departs == null ? 0 : position;
	}

	
	public void setCheckEvent(OnCheckedListener listener) {
		this.mCheckedListener = listener;
	}
	
    public void setIsCheck(boolean isCheck) {
    	this.isCheck = isCheck;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Depart contact = departs.get(position);
		ViewHolder mHolder = null;
		// New rows are inflated and their views cached in the tag; recycled rows reuse them. Each
		// view below is therefore reset on every bind to clear the earlier entry.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.item_is_user, null);
			
			mHolder.userName = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			mHolder.userDuty = (TextView) convertView
					.findViewById(R.id.tv_user_duty);
			mHolder.imageView = (ImageView) convertView
					.findViewById(R.id.headimage);
			
			mHolder.checkbox_dept = (CheckBox) convertView.findViewById(R.id.check_dept);
			mHolder.tv_vnet_flag = (TextView) convertView.findViewById(R.id.tv_vnet_flag);
			
			convertView.setTag(mHolder);
		}
		else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		
		if( contact.getUser_isvnet() == 1 ){
			mHolder.tv_vnet_flag.setVisibility(View.VISIBLE);
		}
		else{
			mHolder.tv_vnet_flag.setVisibility(View.GONE);
		}
		// Keeps the checkbox from taking focus, so the list row can still get item clicks.
		mHolder.checkbox_dept.setFocusable(false);
		if( isCheck ){
			mHolder.checkbox_dept.setVisibility(View.VISIBLE);
			if( !contact.isDepart() ){
				String login_account = PreferencesManager.getInstance(context).getLoginInfo("login_account", "");
				boolean needDel = true;
				// With from equal to 3, the self-match locks the box only if the entry has phones.
				// Own mobile, from 3 and no phones leaves needDel false, so the selection rules
				// below apply.
				if( contact.getFrom() == 3 ){
					needDel = contact.getPhones().size() > 0 ? true : false;
				}
				// 我的云通信不允许邀请自己
				if( contact.getUser_mobile().equals(login_account) && needDel ){
					mHolder.checkbox_dept.setClickable(false);
					mHolder.checkbox_dept.setEnabled(false);
					mHolder.checkbox_dept.setBackgroundResource(R.drawable.check_unclick);
				}
				else{
					// 被选中的选择框不允许被点击
					if( contact.isSelect() == true ){
						mHolder.checkbox_dept.setClickable(false);
						mHolder.checkbox_dept.setEnabled(false);
						mHolder.checkbox_dept.setBackgroundResource(R.drawable.check_unclick);
					}
					else{
						mHolder.checkbox_dept.setClickable(true);
						mHolder.checkbox_dept.setEnabled(true);
						if( contact.isChecked() == true ){
							mHolder.checkbox_dept.setBackgroundResource(R.drawable.check_true_item);
						}
						else{
							mHolder.checkbox_dept.setBackgroundResource(R.drawable.check_false_item);
						}
					}
				}
			}
			else{
				// A department row is never matched against the login. It locks when isSelect is
				// true; otherwise it shows checked for a getCheckCount above zero, such as 2, and
				// unchecked for 0.
				if( contact.isSelect() == true ){
					mHolder.checkbox_dept.setClickable(false);
					mHolder.checkbox_dept.setEnabled(false);
					mHolder.checkbox_dept.setBackgroundResource(R.drawable.check_unclick);
				}
				else{
					mHolder.checkbox_dept.setClickable(true);
					mHolder.checkbox_dept.setEnabled(true);
					if( contact.getCheckCount() > 0 ){
						mHolder.checkbox_dept.setBackgroundResource(R.drawable.check_true_item);
					}
					else{
						mHolder.checkbox_dept.setBackgroundResource(R.drawable.check_false_item);
					}
				}
			}
		}
		else{
			mHolder.checkbox_dept.setVisibility(View.GONE);
		}
		
		mHolder.userName.setText(contact.getUser_name());
		mHolder.userDuty.setText(contact.getUser_duty());
		
		String localPath = contact.getUser_localPath();
		if( !TextUtils.isEmpty(localPath) ){
			ImageLoader.getInstance().displayImage("file://" + localPath, mHolder.imageView, CPApplication.roungOptions);
		}else if (!TextUtils.isEmpty(contact.getUser_photourl())) {
			ImageLoader.getInstance().displayImage(contact.getUser_photourl(), mHolder.imageView, CPApplication.roungOptions);
		} else {//没有图片加载
			// Stops a load begun for this recycled view's earlier entry from later covering the
			// default image.
			ImageLoader.getInstance().cancelDisplayTask(mHolder.imageView);
			mHolder.imageView.setImageResource(R.drawable.head_image);
		}

		// Replaced on each bind so a recycled box reports this row. The branch follows the entry's
		// state, not isChecked: an unchecked person or a department with count 0 reports checked,
		// and anything else reports unChecked. mCheckedListener must be set before any box is
		// toggled.
		mHolder.checkbox_dept.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if( !contact.isDepart() ){
					if (!contact.isChecked()) {
						buttonView.setBackgroundResource(R.drawable.check_true_item);
						mCheckedListener.checked(position);
					} else {
						buttonView.setBackgroundResource(R.drawable.check_false_item);
						mCheckedListener.unChecked(position);
					}
				}
				else{
					if (contact.getCheckCount() > 0) {
						buttonView.setBackgroundResource(R.drawable.check_false_item);
						mCheckedListener.unChecked(position);
					} else {
						buttonView.setBackgroundResource(R.drawable.check_true_item);
						mCheckedListener.checked(position);
					}
				}
			}
		});
		return convertView;
	}

	public class ViewHolder {
		TextView userName;
		TextView userDuty;
		ImageView imageView;
		TextView tv_vnet_flag;
		TextView tv_count;
		TextView departName;
		CheckBox checkbox_dept;
	}
	
}
