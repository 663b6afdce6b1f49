/*
 * Lists files and folders with a name and an icon; folders show a forward arrow, and files show a
 * checkbox, size and date. Tapping a file's checkbox flips FileInfo.isChecked and keeps a running
 * selection count capped at the constructor's limit. It refuses extensions longer than MAX_SUFFIX
 * characters and posts each accepted change through HandlerManager with code 20.
 */
package com.ixbenex.cloudphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaria.handmessage.HandlerManager;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.FileInfo;
import com.ixbenex.cloudphone.util.FileUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class FileAdapter extends BaseAdapter {

	private  List<FileInfo> files;
	private LayoutInflater inflater; 
	private int mMaxSelectCount = 9;
	/**
	 * Counts only selections made through this adapter's checkboxes and starts at zero, whatever
	 * isChecked the files already hold.
	 */
	private int mSelectCount = 0;
	private Context mContext;
	private static final int MAX_SUFFIX = 20;
	
	public FileAdapter (Context context,List<FileInfo> files,int maxSelectedCount){
		this.files = files;
		mContext = context;
		this.inflater = LayoutInflater.from(context);
		mMaxSelectCount = maxSelectedCount;
	}
	
	
	@Override
	public int getCount() {
		
		return files == null ? 0 :files.size();
	}

	@Override
	public Object getItem(int position) {
		
		// With a null list this returns a boxed Integer 0, not a FileInfo.
		return files == null ?0 : files.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return files == null ?0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.activity_filebrower_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.file_name);
			viewHolder.size = (TextView)convertView.findViewById(R.id.file_size);
			viewHolder.date = (TextView) convertView.findViewById(R.id.file_create_date);
			viewHolder.fileIcon = (ImageView) convertView.findViewById(R.id.file_icon);
			viewHolder.checkIcon = (CheckBox) convertView.findViewById(R.id.file_check);
			viewHolder.fowordIcon = (ImageView) convertView.findViewById(R.id.foward_path);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		FileInfo file = files.get(position);
		viewHolder.name.setText(file.Name);
		viewHolder.fileIcon.setImageResource(file.getIconResourceId());
		viewHolder.size.setText(FileUtil.formetFileSize(file.Size));
		// file.date is read as epoch milliseconds and printed in the default time zone as
		// year-month-day hour:minute:second.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(file.date);
		viewHolder.date.setText(dateFormat.format(calendar.getTime()));
		if(file.IsDirectory){
			viewHolder.fowordIcon.setVisibility(View.VISIBLE);
			viewHolder.checkIcon.setVisibility(View.GONE);
			viewHolder.size.setVisibility(View.GONE);
			viewHolder.date.setVisibility(View.GONE);
		}else{
			viewHolder.checkIcon.setVisibility(View.VISIBLE);
			viewHolder.fowordIcon.setVisibility(View.GONE);
			viewHolder.size.setVisibility(View.VISIBLE);
			viewHolder.date.setVisibility(View.VISIBLE);
		}
		
		// Because rows are recycled, the current position goes on the checkbox's tag, and the
		// listener reads it back.
		viewHolder.checkIcon.setTag(position);
		if(file.isChecked){
			viewHolder.checkIcon.setBackgroundResource(R.drawable.check_true_item);
		}else{
			viewHolder.checkIcon.setBackgroundResource(R.drawable.check_false_item);
		}
		// The check mark comes from the background drawable. The toggle below follows
		// FileInfo.isChecked, not the isChecked argument.
		viewHolder.checkIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				int pos = (Integer) buttonView.getTag();
				FileInfo temp = files.get(pos);
				if(temp.isChecked){
					mSelectCount--;
					temp.isChecked = false;
					buttonView.setBackgroundResource(R.drawable.check_false_item);
				}else{  //后缀名过长则无法发送
					// For "report.tar.gz" only "gz" after the last dot is measured; a name with no
					// dot skips the test.
					int lastIndex = temp.Name.lastIndexOf(".");
					if(lastIndex != -1){
						String suffix = temp.Name.substring(lastIndex +1);
						if(suffix.length() > MAX_SUFFIX){
							Toast.makeText(mContext, "后缀名长度大于20 无法发送", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					mSelectCount++;
					// With a limit of 9 and 9 selected, the count rises to 10 and is put back to
					// 9, and the file stays unchecked with a toast. Both refusals return before
					// the notification.
					if(mSelectCount > mMaxSelectCount){
						mSelectCount--;
						String temoStr = String.format(mContext.getString(R.string.select_file_limit_with_count), mMaxSelectCount);
						Toast.makeText(mContext, temoStr, Toast.LENGTH_SHORT).show();
						return;
					}else{
						temp.isChecked = true;
						buttonView.setBackgroundResource(R.drawable.check_true_item);
					}
				}
				// 通知文件选择状态已改变
				HandlerManager.getInstance().notifyAsync(20, temp);
			}
		});
		return convertView;
	}
	
	private class ViewHolder {
		public  TextView name ;
		public TextView size;
		public TextView date;
		public ImageView fileIcon;
		public CheckBox checkIcon;
		public ImageView fowordIcon;
	}
	

}
