/*
 * Turns a list of calls into rows of a detail list, each showing a day label, a time, a call-type
 * icon and a duration. getView reuses rows through ViewHolder. It relies on VeDate to turn the
 * stored numeric date into a date string, a time of day and a day difference from now. Durations
 * are written out with Chinese unit characters for hours, minutes and seconds.
 */
package com.ixbenex.cloudphone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.CallerInfo;
import com.ixbenex.cloudphone.util.VeDate;

import java.util.ArrayList;

public class CallLogDetailAdapter extends BaseAdapter {
	private static final String TAG = CallLogDetailAdapter.class.getSimpleName();
	private Context context;
	private ArrayList<CallerInfo> dataArrayList;

	public CallLogDetailAdapter(Context context, ArrayList<CallerInfo> dataArrayList) {
		this.context = context;
		this.dataArrayList = dataArrayList;
	}

	@Override
	public int getCount() {
		return dataArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LinearLayout.inflate(context, R.layout.item_inner_calllog, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_status = (ImageView) convertView.findViewById(R.id.tv_status);
			viewHolder.tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The date is parsed as a long, so a non-numeric value throws NumberFormatException. A
		// difference of 0 days shows "today", 1 shows "yesterday", and anything else shows the
		// first 11 characters of calldate, which must be at least that long.
		if (!TextUtils.isEmpty(dataArrayList.get(position).getDate())) {
			String calldate = VeDate.getDateByNumber(Long.parseLong(dataArrayList.get(position).getDate()));
			String showTime = VeDate.getHMDate(calldate);
			String showDate;
			String timeCurrent = VeDate.getStringDate();
			long diff = VeDate.getTwoDay(calldate, timeCurrent);
			if(diff == 0) {
				showDate = context.getResources().getString(R.string.today);
			} else if(diff == 1) {
				showDate = context.getResources().getString(R.string.yesterday);
			} else {
				showDate = calldate.substring(0, 11);
			}
			viewHolder.tv_time.setText(showTime);
			viewHolder.tv_date.setText(showDate);
		}
		// Call type 1 picks the accepted icon, 2 the outgoing icon and 3 the missed icon; any
		// other value sets no background.
		if (dataArrayList.get(position).getCallType() == 1) {
			viewHolder.tv_status.setBackgroundResource(R.drawable.calllogs_accepted_icon);
		} else if (dataArrayList.get(position).getCallType() == 2) {
			viewHolder.tv_status.setBackgroundResource(R.drawable.calllogs_outgoing_icon);
		} else if (dataArrayList.get(position).getCallType() == 3) {
			viewHolder.tv_status.setBackgroundResource(R.drawable.calllogs_missed_icon);
		}
		// Durations are in whole seconds. For example, 45 gives 45 seconds, 125 gives 2 minutes 5
		// seconds, and 3725 gives 1 hour, with a remainder of 125 that becomes 2 minutes 5
		// seconds. Negative values fall into the first branch.
		int duration = dataArrayList.get(position).getDuration();
		if(duration < 60) {
			viewHolder.tv_duration.setText(duration + "秒");
		} else if(duration >= 60 && duration < 3600) {
			int min = duration /60;
			int sec = duration %60;
			viewHolder.tv_duration.setText(min +"分"+ sec + "秒");
		} else if(duration >= 3600) {
			int hour = duration /3600;
			int min, sec;
			int temp_min = duration %3600;
			// A remainder under 60 after removing hours means zero minutes, so 3605 gives 1 hour 0
			// minutes 5 seconds.
			if(temp_min >= 60) {
				min = temp_min /60;
				sec = temp_min %60;
			} else {
				min = 0;
				sec = temp_min;
			}
			viewHolder.tv_duration.setText(hour +"时"+ min +"分"+ sec +"秒");
		}

		return convertView;
	}

	class ViewHolder {
		TextView tv_time;
		TextView tv_date;
		TextView tv_duration;
		ImageView tv_status;
	}

}
