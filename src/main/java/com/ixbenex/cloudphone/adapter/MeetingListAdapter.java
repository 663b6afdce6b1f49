/*
 * Shows meeting records as list rows, each with a theme, a date, a status icon and a status label
 * colored by meeting state. getView reuses rows through a ViewHolder tag, picks the date by
 * meeting type, and picks the icon, text and colors by meeting status. A flag set through
 * setShowDeleteImg decides whether rows show a delete icon. Tapping that icon opens the row's
 * swipe menu in the SwipeMenuListView given to the three-argument constructor and reveals the view
 * tagged "DEL". addNewsItem appends records without redrawing, so the caller notifies the adapter
 * afterwards.
 */
package com.ixbenex.cloudphone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.MeetingRecordItem;

import java.util.ArrayList;

public class MeetingListAdapter extends BaseAdapter {

    private Context context;

    /**
     * Held by reference, so records appended through addNewsItem also land in the caller's list.
     */
    private ArrayList<MeetingRecordItem> dataset;
    /**
     * Read on every getView, so a change takes effect the next time rows are bound, for example
     * after notifyDataSetChanged.
     */
    private boolean isShowDeleteImg = false;// 默认不显示删除图标

    /**
     * Stays null when the two-argument constructor is used; only the delete icon's click handler
     * reads it.
     */
    private SwipeMenuListView mSwipeMenuListView;

    public MeetingListAdapter(Context context, ArrayList<MeetingRecordItem> dataset) {
        this.context = context;
        this.dataset = dataset;
    }

    public MeetingListAdapter(Context context, ArrayList<MeetingRecordItem> dataset, SwipeMenuListView mSwipeMenuListView) {
        this.context = context;
        this.dataset = dataset;
        this.mSwipeMenuListView = mSwipeMenuListView;
    }


    public boolean isShowDeleteImg() {
        return isShowDeleteImg;
    }

    public void setShowDeleteImg(boolean isShowDeleteImg) {
        this.isShowDeleteImg = isShowDeleteImg;
    }

    @Override
    public int getCount() {
        return dataset.size();
    }

    @Override
    public Object getItem(int position) {
        return dataset.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so the same id refers to a different record once the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // Inflates and caches child views only for new rows; recycled rows reuse the holder stored
        // as their tag.
        if (convertView == null) {

            convertView = LinearLayout.inflate(context, R.layout.meeting_list_item, null);
            viewHolder = new ViewHolder();

            viewHolder.img_meeting_delete = (ImageView) convertView.findViewById(R.id.img_meeting_delete);
            viewHolder.img_meeting = (ImageView) convertView.findViewById(R.id.img_meeting);
            viewHolder.tv_theme = (TextView) convertView.findViewById(R.id.tv_theme);
            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.layout = (ViewGroup) convertView.findViewById(R.id.layout_bg);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final MeetingRecordItem item = dataset.get(position);
        viewHolder.tv_theme.setText(item.getTheme());
        // Meeting type 0 shows the creation date; any other type shows the scheduled order date.
        if (item.getMeeting_type() == 0) {
            viewHolder.tv_date.setText(item.getCreateDate());
        } else {
            viewHolder.tv_date.setText(item.getOrderDate());
        }
        // Visibility is set in both branches because a recycled row may still carry the other
        // state.
        if (isShowDeleteImg) {
            viewHolder.img_meeting_delete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.img_meeting_delete.setVisibility(View.GONE);
        }
        // A fresh listener is attached on each bind, so the captured position matches the record
        // now shown, not the one the view was first created for.
        viewHolder.img_meeting_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the swipe menu at this position, then finds the view tagged DEL inside the
                // touched row and shows it; this relies on the list view passed to the
                // three-argument constructor.
                mSwipeMenuListView.smoothOpenMenu(position);
                mSwipeMenuListView.getTouchView().findViewWithTag("DEL").setVisibility(View.VISIBLE);
            }
        });
        // Each case sets the icon, the label and the colors of date, time and status together,
        // because recycled rows keep earlier values. A status with no matching case (anything but
        // 0 to 4 or 9) leaves the recycled row's previous icon, label and colors. Statuses 3 and 9
        // gray all three texts. Status 4 grays date and time but gives the label its own error
        // color.
        switch (item.getMeeting_status()) {
            case 0://未开始
                viewHolder.img_meeting.setImageResource(R.drawable.meeting_order);
                viewHolder.tv_status.setText(R.string.meet_state_unstart);
                viewHolder.tv_time.setTextColor(context.getResources().getColor(R.color.state_unstart_text_color));
                viewHolder.tv_date.setTextColor(context.getResources().getColor(R.color.state_unstart_text_color));
                viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.state_unstart_text_color));
                break;
            case 1://就绪
                viewHolder.img_meeting.setImageResource(R.drawable.meeting_prepare);
                viewHolder.tv_status.setText(R.string.meet_state_ready);
                viewHolder.tv_time.setTextColor(context.getResources().getColor(R.color.state_ready_text_color));
                viewHolder.tv_date.setTextColor(context.getResources().getColor(R.color.state_ready_text_color));
                viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.state_ready_text_color));
                break;
            case 2://进行中
                viewHolder.img_meeting.setImageResource(R.drawable.meeting_being);
                viewHolder.tv_status.setText(R.string.meet_state_ing);
                viewHolder.tv_time.setTextColor(context.getResources().getColor(R.color.state_start_text_color));
                viewHolder.tv_date.setTextColor(context.getResources().getColor(R.color.state_start_text_color));
                viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.state_start_text_color));
                break;
            case 3://已结束
                viewHolder.img_meeting.setImageResource(R.drawable.meeting_over);
                viewHolder.tv_status.setText(R.string.meet_state_over);
                viewHolder.tv_time.setTextColor(context.getResources().getColor(R.color.gray_9b9b9b));
                viewHolder.tv_date.setTextColor(context.getResources().getColor(R.color.gray_9b9b9b));
                viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.gray_9b9b9b));
                break;
            case 9://已取消
                viewHolder.img_meeting.setImageResource(R.drawable.meeting_cancel);
                // Statuses 9 and 4 set literal label text instead of string resources.
                viewHolder.tv_status.setText("已取消");
                viewHolder.tv_time.setTextColor(context.getResources().getColor(R.color.gray_9b9b9b));
                viewHolder.tv_date.setTextColor(context.getResources().getColor(R.color.gray_9b9b9b));
                viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.gray_9b9b9b));
                break;
            case 4://会议失败(XMS错误)
                viewHolder.img_meeting.setImageResource(R.drawable.meeting_error);
                viewHolder.tv_status.setText("XMS错误");
                viewHolder.tv_time.setTextColor(context.getResources().getColor(R.color.gray_9b9b9b));
                viewHolder.tv_date.setTextColor(context.getResources().getColor(R.color.gray_9b9b9b));
                viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.state_xmlerror_color));
                break;
        }

        return convertView;
    }


    public void addNewsItem(MeetingRecordItem newsitem) {
        // Appends without notifying; the caller calls notifyDataSetChanged for the new row to
        // appear.
        dataset.add(newsitem);
    }

    /**
     * Caches the child views looked up once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    private class ViewHolder {
        ImageView img_meeting_delete;
        ImageView img_meeting;
        TextView tv_theme;
        TextView tv_date;
        TextView tv_time;
        TextView tv_status;
        ViewGroup layout;
    }
}
