/*
 * Binds ApplyInfo records to rows showing the launcher's photo, creation time, a title and summary
 * chosen by record type, and a coloured status. The type comes from the list flag via getType,
 * except in the approval list where each record carries its own. Under the combined select flag
 * each row also shows a checkbox, and the adapter keeps a single selection in the records'
 * selected field, which getSelecteIndex reads back.
 */
package com.ixvono.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvono.model.ApplyInfo;
import com.ixvono.ui.ListViewActivity;
import com.ixvono.utils.TimeUtil;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;

import java.util.ArrayList;

/**
 * 请假、出差、报销、审批列表
 * flag 为 ListViewActivity 的列表类型；选择关联出差单据（FLAG_SELECT|FLAG_EVECTION_LIST）时每行可勾选一项
 */
public class ApplyListAdapter extends BaseAdapter {

	private ArrayList<ApplyInfo> datas;
	private Context context;
	private int flag;
	private LayoutInflater inflater;

	public ApplyListAdapter(ArrayList<ApplyInfo> datas, Context context, int flag) {
		this.datas = datas;
		this.context = context;
		this.flag = flag;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 选择模式下勾选的单据，没有勾选时为 null
	 */
	public ApplyInfo getSelecteIndex() {
		for (ApplyInfo info : datas) {
			if (info.isSelected()) {
				return info;
			}
		}
		return null;
	}

	/**
	 * 列表行的审批类型："1"请假 "2"出差 "3"报销；审批列表由服务器的 workflowType 决定
	 */
	private String getType(ApplyInfo info) {
		switch (flag) {
			case ListViewActivity.FLAG_HOLIDAY_LIST:
				return "1";
			case ListViewActivity.FLAG_REIMBURSE_LIST:
				return "3";
			case ListViewActivity.FLAG_APPROVE_LIST:
				return info.getWorkflowType();
			default:
				// Any flag not matched above is treated as a business trip list.
				return "2";
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are reused: view lookups run once and are kept in a ViewHolder tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_apply_list, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.apply_head);
			holder.title = (TextView) convertView.findViewById(R.id.apply_title);
			holder.time = (TextView) convertView.findViewById(R.id.apply_time);
			holder.content = (TextView) convertView.findViewById(R.id.apply_content);
			holder.status = (TextView) convertView.findViewById(R.id.apply_status);
			holder.select = (CheckBox) convertView.findViewById(R.id.apply_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ApplyInfo info = datas.get(position);
		ImageLoader.getInstance().displayImage(info.getPhotoUrl(), holder.head, CPApplication.options);
		holder.time.setText(TimeUtil.getFormatTime(info.getCreateTime()));

		String type = getType(info);
		String content;
		if ("1".equals(type)) {
			holder.title.setText(info.getLauncherName() + "的请假");
			content = info.getLeaveName() + "  " + TimeUtil.getYMDHmTime(info.getBeginTime())
					+ " 至 " + TimeUtil.getYMDHmTime(info.getEndTime());
		} else if ("3".equals(type)) {
			holder.title.setText(info.getLauncherName() + "的报销");
			content = "报销金额：" + info.getTotalFee() + "元";
		} else {
			// Any other type, including an unrecognised workflowType, is shown as a business trip.
			holder.title.setText(info.getLauncherName() + "的出差");
			content = "出差地点：" + info.getBusinesstripAddr();
		}
		if (flag == (ListViewActivity.FLAG_SELECT | ListViewActivity.FLAG_EVECTION_LIST)) {
			// Select mode puts the serial number on its own line above the summary.
			content = "单号：" + info.getSerialNumber() + "\n" + content;
		}
		holder.content.setText(content);

		holder.status.setText(info.getStatusDesc());
		int status = info.get2Status();
		// Status 2 and 3 get their own colours; every other value is gray.
		if (status == 2) {
			holder.status.setTextColor(context.getResources().getColor(R.color.workflow_color));
		} else if (status == 3) {
			holder.status.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			holder.status.setTextColor(context.getResources().getColor(R.color.gray_787878));
		}

		if (flag == (ListViewActivity.FLAG_SELECT | ListViewActivity.FLAG_EVECTION_LIST)) {
			holder.select.setVisibility(View.VISIBLE);
			// Check state is set from the record on each bind, since a reused row may still show
			// another record's state.
			holder.select.setChecked(info.isSelected());
			// A new listener on each bind, so the click acts on this row's record.
			holder.select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 单选：勾选一项时取消其它项
					boolean checked = ((CheckBox) v).isChecked();
					for (ApplyInfo item : datas) {
						item.setSelected(false);
					}
					// Tapping a checked box clears it: checked is false, all records are cleared,
					// and nothing stays selected.
					info.setSelected(checked);
					// Rebinds the other rows so their checkboxes show the cleared state.
					notifyDataSetChanged();
				}
			});
		} else {
			// Hidden outside select mode so a reused row can't show a stale checkbox.
			holder.select.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView head;
		TextView title;
		TextView time;
		TextView content;
		TextView status;
		CheckBox select;
	}
}
