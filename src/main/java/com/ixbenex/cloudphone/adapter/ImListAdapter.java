package com.ixbenex.cloudphone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.IMListBean;
import com.ixbenex.cloudphone.util.VeDate;

import java.io.Serializable;
import java.util.List;

/**
 * List of IM conversations. A null list shows as empty.
 */
public class ImListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<IMListBean> imLists;
	private Context context;

	public ImListAdapter(Context context,List<IMListBean> imLists) {
		this.context = context;
		this.imLists = imLists;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return imLists == null ? 0 : imLists.size();
	}

	@Override
	public Object getItem(int position) {
		// With no list, returns Integer 0 instead of null.
		return imLists == null ? Integer.valueOf(0) : (Serializable) imLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return imLists == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_im_fragment_list, parent, false);
			holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.dec = (TextView) convertView.findViewById(R.id.dec);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.new_count = (TextView) convertView.findViewById(R.id.item_im_msg_count);
			holder.desert = (ImageView) convertView.findViewById(R.id.desert);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		IMListBean imListBean = imLists.get(position);
		if(imListBean != null){
			int type = imListBean.getType();
			int groupType = imListBean.getGroupType();
			if (type == 0 ) {
				if(!TextUtils.isEmpty(imListBean.getLocalPhotoPath())){
					ImageLoader.getInstance().displayImage("file://"+imListBean.getLocalPhotoPath(), holder.image, CPApplication.roungOptions );
				}else if(!TextUtils.isEmpty(imListBean.getNetPhotoPath())){
					ImageLoader.getInstance().displayImage(imListBean.getNetPhotoPath(), holder.image, CPApplication.roungOptions );
				}else{
					// Cancels any load still pending for this recycled view, so an older avatar
					// cannot land after the default is set.
					ImageLoader.getInstance().cancelDisplayTask(holder.image);
					holder.image.setImageResource(R.drawable.head_image);
				}
				
			} else if (type == 1) {
				// Group rows use fixed icons, so any avatar load left over from a reused row is
				// cancelled first.
				ImageLoader.getInstance().cancelDisplayTask(holder.image);
				if( groupType == 8 ) {
					holder.image.setImageResource(R.drawable.icon_company_notice);
				} else if(groupType == 3){
					holder.image.setImageResource(R.drawable.meeting_notify);
				} else if( groupType == 9 ) {
					// Group type 9 gets the v-secretary icon only when isservice is 2.
					if( imListBean.getIsservice() == 2 ){
						holder.image.setImageResource(R.drawable.icon_vsecretary);
					}
					else{
						holder.image.setImageResource(R.drawable.icon_group_notice);
					}
				} else{
					holder.image.setImageResource(R.drawable.icon_group_notice);
				}
			} 
		}
		if (imListBean != null) {
			if (imListBean.getStatus() == 9) {
				holder.desert.setVisibility(View.VISIBLE);
			} else {
				holder.desert.setVisibility(View.INVISIBLE);
			}
			int count = imListBean.getUnRead();
			if (count > 0) {
				holder.new_count.setVisibility(View.VISIBLE);
				// The badge is capped, so 150 unread shows "99+".
				if( count > 99 ){
					holder.new_count.setText("99+");
				}
				else{
					holder.new_count.setText(count + "");
				}
			} else {
				holder.new_count.setVisibility(View.GONE);
			}
			holder.title.setText(imListBean.getChatTitle());
			if (imListBean.getMsg_count() == 0) { // 暂无内容
				if (imListBean.getGroupType() == 8) {
					holder.dec.setText(context.getString(R.string.no_billboard_message));
				} else if (imListBean.getGroupType() == 3) {
					holder.dec.setText(context.getString(R.string.no_meeting_message));
				} else if (imListBean.getGroupType() == 9) {
					holder.dec.setText(context.getString(R.string.no_vsecretary_message));
				}
			} else {
				// The draft is shown only when nothing is unread. The red span covers the first 4
				// characters, the bracketed tag "[草稿]", and leaves the space and draft text
				// uncoloured.
				if (imListBean.getUnRead() == 0 && !TextUtils.isEmpty(imListBean.getDraft())) {
					String text = "[草稿] " + imListBean.getDraft();
					SpannableStringBuilder spannable = new SpannableStringBuilder(text);
					spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.dec.setText(spannable);
				} else {
					holder.dec.setText(imListBean.getSnippet());
					if (TextUtils.isEmpty(imListBean.getSnippet()) && imListBean.getGroupType() == 3) {
						holder.dec.setText(context.getString(R.string.no_meeting_message));
					}
				}
				// Group types 8 and 9 always end up with their fixed label, or their "no message"
				// text when the snippet is empty. This replaces the snippet or draft set above.
				if (imListBean.getGroupType() == 8) {
					holder.dec.setText(context.getString(R.string.company_notice));
					if (TextUtils.isEmpty(imListBean.getSnippet())) {
						holder.dec.setText(context.getString(R.string.no_billboard_message));
					}
				} else if (imListBean.getGroupType() == 9) {
					holder.dec.setText(context.getString(R.string.v_secretary));
					if (TextUtils.isEmpty(imListBean.getSnippet())) {
						holder.dec.setText(context.getString(R.string.no_vsecretary_message));
					}
				}
			}
			if (!TextUtils.isEmpty(imListBean.getDate())) {
				String time = imListBean.getDate();
				holder.date.setText(VeDate.getTimeInWeek(context, time));
			} else {
				// the fixed chats (notices, meetings, secretary) have no time; a reused row drops its old one
				holder.date.setText("");
			}
		}
		return convertView;
	}
	
	public class Holder {
		public ImageView image;
		public TextView title;
		public TextView dec;
		public TextView date;
		public TextView new_count;
		public ImageView desert;
	}
}
