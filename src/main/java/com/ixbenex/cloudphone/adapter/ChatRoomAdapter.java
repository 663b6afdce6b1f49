/*
 * Shows a list of group members as cells with an avatar, a name and an optional delete badge. The
 * login account is read once from PreferencesManager in the constructor and compared on each bind,
 * so the user's own cell never gets a badge. In remove mode the last two positions never get a
 * badge either. The avatar prefers a local file, then a network URL; otherwise it uses a fixed
 * drawable chosen by user id. The name falls back to the mobile number when it is null or empty.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.Depart;

import java.util.ArrayList;

public class ChatRoomAdapter extends BaseAdapter {
    /**
     * Public and read on every bind, so changing it takes effect once the list redraws its rows.
     */
    public boolean isRemove;
    private Context context;
    private ArrayList<Depart> members;
    private String login_account;

    public ChatRoomAdapter(Context context, ArrayList<Depart> members, boolean isRemove) {
        this.context = context;
        this.members = members;
        this.isRemove = isRemove;
        login_account = PreferencesManager.getInstance(context).getLoginInfo("login_account", "");
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LinearLayout.inflate(context, R.layout.item_member, null);
            viewHolder.headImageView = (ImageView) convertView.findViewById(R.id.head_image);
            viewHolder.deleteImageView = (ImageView) convertView.findViewById(R.id.head_delete_image);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (isRemove) {
            // The last two positions never get a badge, whatever they hold. With a single member,
            // size minus 2 is -1, so position 0 falls to the next check as the last position.
            if (position == members.size() - 2) {
                viewHolder.deleteImageView.setVisibility(View.GONE);
            } else if (position == members.size() - 1) {
                viewHolder.deleteImageView.setVisibility(View.GONE);
            } else if (members.get(position).getUser_mobile().equals(login_account)) {
                viewHolder.deleteImageView.setVisibility(View.GONE);
            } else {
                viewHolder.deleteImageView.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.deleteImageView.setVisibility(View.GONE);
        }
        String imagepath = members.get(position).getUser_localPath();
        String netPath = members.get(position).getUser_photourl();
        if (!TextUtils.isEmpty(imagepath)) {
            ImageLoader.getInstance().displayImage("file://" + imagepath, viewHolder.headImageView, CPApplication.imDetailOptions);
        } else if (!TextUtils.isEmpty(netPath)) {
            ImageLoader.getInstance().displayImage(netPath, viewHolder.headImageView, CPApplication.imDetailOptions);

        } else {
            // Cancelling first stops an earlier ImageLoader load on this recycled ImageView from
            // replacing the drawable set below.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.headImageView);
            viewHolder.headImageView.setImageResource(members.get(position).getUser_resourcePath());
            // User id -111 shows the add button image, -112 the remove button image, and any other
            // id the default head image.
            if (members.get(position).getUser_id() == -111) {
                viewHolder.headImageView.setImageResource(R.drawable.btn_group_add);
            } else if (members.get(position).getUser_id() == -112) {
                viewHolder.headImageView.setImageResource(R.drawable.btn_group_remove);
            } else {
                viewHolder.headImageView.setImageResource(R.drawable.head_image);
            }
        }

        if (members.get(position).getUser_name() == null || members.get(position).getUser_name().equals("")) {
            viewHolder.tv_name.setText(members.get(position).getUser_mobile());
        } else {
            viewHolder.tv_name.setText(members.get(position).getUser_name());
        }

        return convertView;
    }

    class ViewHolder {
        ImageView headImageView;
        ImageView deleteImageView;
        TextView tv_name;
    }
}
