/*
 * Binds a list of reply messages to list rows. Each row shows the sender's name in the theme
 * color, then a fixed reply label, the message body with emoticon parsing, and a relative age.
 * Rows reuse views through a ViewHolder stored as the view's tag. getView passes the current
 * minute and the message's date string to getTimes to build the age label.
 */
package com.ixbenex.cloudphone.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.ChatMsgEntity;
import com.ixbenex.cloudphone.util.Emoparser;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageGroupReplyAdapter extends BaseAdapter {
    /**
     * Holds the three TextViews, which are looked up once per inflated row so that recycled rows
     * can skip findViewById.
     */
    class ViewHolder {
        private TextView tv_title, tv_content, tv_time;
    }

    private ArrayList<ChatMsgEntity> items;

    private Context mContext;

    public MessageGroupReplyAdapter(Context context, ArrayList<ChatMsgEntity> list) {
        mContext = context;
        items = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list view never calls getItem or getView, which both
        // index items directly.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_messagegroup_reply, null);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_messagegroup_reply_time);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_messagegroup_reply_title);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_messagegroup_reply_body);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The title is rebuilt with append, so clearing it first stops a recycled row from keeping
        // the previous sender's text.
        holder.tv_title.setText("");
        ChatMsgEntity itemEntity = items.get(position);
        if (!TextUtils.isEmpty(itemEntity.getSender_name())) {
            SpannableString ss = new SpannableString(
                    itemEntity.getSender_name());
            ForegroundColorSpan span = new ForegroundColorSpan(
                    mContext.getResources().getColor(R.color.theme_color));
            // The span runs from 0 to the name's length, so it colors only the name; the label
            // appended next lies outside it and keeps the default color.
            ss.setSpan(span, 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.tv_title.append(ss);
        }
        // The label is appended even when the sender name is empty, so such rows show only the
        // label.
        holder.tv_title.append("回复了你:");
        holder.tv_content.setText(Emoparser.getInstance().emoCharsequence(
                itemEntity.getBody()));

        // Now is formatted to minute precision and then reparsed in getTimes, so seconds are
        // dropped from both times being compared.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String date = sDateFormat.format(new Date());
        String t = getTimes(date, itemEntity.getDate());
        holder.tv_time.setText(t);
        return convertView;
    }

    /**
     * Returns the age of strTime relative to date in days, hours or minutes, using the largest
     * unit whose count is at least one. Any failure is caught and yields an empty string. Examples
     * are a null strTime, or a value that does not parse, since parse with a ParsePosition then
     * returns null and getTime throws.
     */
    private String getTimes(String date, String strTime) {
        String intIime = "";
        try {
            String format = "yyyy-MM-dd HH:mm";
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            ParsePosition pos = new ParsePosition(0);
            ParsePosition pos1 = new ParsePosition(0);

            // A stored value longer than the 16-character pattern, for example one with ":ss"
            // seconds appended, is cut to the pattern length before parsing.
            if (strTime.length() > format.length()) {
                strTime = strTime.substring(0, format.length());
            }
            Date dt1 = formatter.parse(date, pos);
            Date dt2 = formatter.parse(strTime, pos1);
            long l = dt1.getTime() - dt2.getTime();
            // Integer division truncates toward zero, so 90 minutes gives 0 days and 1 hour. A
            // time at least a minute ahead of now gives negative minutes and
            // shows "刚刚". A time under a minute old shows 0 minutes.
            long i = l / (24 * 60 * 60 * 1000);
            // Example: a message 3 hours 20 minutes old gives i = 0 and i1 = 3, so the label is
            // "3小时以前". One 50 hours old gives i = 2 and "2天以前".
            if (i <= 0) {
                long i1 = l / (60 * 60 * 1000);
                if (i1 <= 0) {
                    long i2 = l / (60 * 1000);
                    if (i2 < 0) {
                        intIime = "刚刚";
                    } else {
                        intIime = i2 + "分钟以前";
                    }
                } else {
                    intIime = i1 + "小时以前";
                }
            } else {
                intIime = i + "天以前";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intIime;
    }
}
