/*
 * Drives a two-level checkbox list in which each WorkGroup is a group row and its Depart members
 * are child rows; the check state lives in the model objects, not in the views. Each bind sets the
 * box from isCheck or isChecked and attaches a myClickListener, which writes the new state back
 * and calls notifyDataSetChanged to redraw. Checking a group checks all its members. Checking a
 * member checks the group only when every member is checked, and unchecking a member unchecks the
 * group. The row whose mobile matches the logged-in account can't be toggled directly; that
 * account is read from the login_info preferences and refreshed when they change.
 */
package com.ixbenex.cloudphone.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.model.WorkGroup;

import java.util.ArrayList;

public class MeetingWorkGroupAdapter extends BaseExpandableListAdapter implements SharedPreferences.OnSharedPreferenceChangeListener {


    private Context context;
    private ArrayList<WorkGroup> dataGroups;
    private String login_account;
    private String TAG = "MeetingWorkGroupAdapter";

    public MeetingWorkGroupAdapter(Context context, ArrayList<WorkGroup> dataGroups) {
        this.context = context;
        this.dataGroups = dataGroups;
        // Reads the account once here; onSharedPreferenceChanged keeps it current for later binds.
        login_account = PreferencesManager.getInstance(context).getLoginInfo("login_account", "");
        // Registers this adapter on the login_info preferences so any change to that file reaches
        // onSharedPreferenceChanged.
        PreferencesManager.getInstance(context).getSharePreference("login_info").
                registerOnSharedPreferenceChangeListener(this);
    }


    @Override
    public int getGroupCount() {
        // A null group list counts as no groups.
        return dataGroups == null ? 0 : dataGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose child list is null reports no children.
        return dataGroups.get(groupPosition).getChildsArrayList() == null ? 0 :
                dataGroups.get(groupPosition).getChildsArrayList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dataGroups == null ? 0 : dataGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return dataGroups.get(groupPosition).getChildsArrayList() == null ? 0
                : dataGroups.get(groupPosition).getChildsArrayList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return dataGroups == null ? 0 : groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return dataGroups.get(groupPosition).getChildsArrayList() == null ? 0 :
                childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        Log.e(TAG, "getGroupView=====");
        ViewHolder viewHolder = null;
        // Group and child rows share the item_workgroup layout and the same ViewHolder; the image
        // view is hidden for groups and shown for children.
        if (convertView == null) {
            convertView = LinearLayout.inflate(context, R.layout.item_workgroup, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView_work);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (dataGroups.size() > 0) {
            viewHolder.textView.setText(dataGroups.get(groupPosition).getGroupName());
        }

        // The box mirrors the group's model flag so a recycled row never shows another group's
        // state.
        if (dataGroups.get(groupPosition).isCheck()) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
        viewHolder.imageView.setVisibility(View.GONE);

        // Index 0 marks a group click; the child position passed as 0 is not used for groups.
        viewHolder.checkBox.setOnClickListener(new myClickListener(viewHolder.checkBox, groupPosition, 0, 0));

        return convertView;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        Log.e(TAG, "getChildView=====");

        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LinearLayout.inflate(context, R.layout.item_workgroup, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView_work);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The logged-in user's own row is made unclickable; its checked state set here is then
        // replaced by the model flag read below.
        if (dataGroups.get(groupPosition).getChildsArrayList().get(childPosition).getUser_mobile().equals(login_account)) {
            viewHolder.checkBox.setChecked(true);
            viewHolder.checkBox.setClickable(false);
        } else {
            // Clickability is restored for every other row because a recycled view may carry the
            // locked state.
            viewHolder.checkBox.setClickable(true);
        }

        if (dataGroups.get(groupPosition).getChildsArrayList().size() > 0) {

            if (TextUtils.isEmpty(dataGroups.get(groupPosition).getChildsArrayList().get(childPosition).getUser_name())) {
                viewHolder.textView.setText(dataGroups.get(groupPosition).getChildsArrayList().get(childPosition).getUser_mobile());
            } else {
                viewHolder.textView.setText(dataGroups.get(groupPosition).getChildsArrayList().get(childPosition).getUser_name());
            }
        }
        viewHolder.imageView.setVisibility(View.VISIBLE);
        // The shown state always comes from the member's model flag, so it survives view
        // recycling.
        if (dataGroups.get(groupPosition).getChildsArrayList().get(childPosition).isChecked()) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
        // Index 1 marks a member click for this group and child position.
        viewHolder.checkBox.setOnClickListener(new myClickListener(viewHolder.checkBox, groupPosition, childPosition, 1));
        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class ViewHolder {
        ImageView imageView;
        TextView textView;
        CheckBox checkBox;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Rereads login_account whichever key in the file changed; the new value applies from the
        // next bind.
        login_account = sharedPreferences.getString("login_account", "");

    }


    /**
     * Each instance captures the box and the model positions at bind time; index 0 handles a group
     * box and index 1 a member box.
     */
    class myClickListener implements View.OnClickListener {
        private CheckBox mCheckBox;
        private int groupPosition, index;
        private int childPosition;

        //index==0是群组点击
        public myClickListener(CheckBox mCheckBox, int groupPosition, int childPosition, int index) {
            this.mCheckBox = mCheckBox;
            this.groupPosition = groupPosition;
            this.index = index;
            this.childPosition = childPosition;
        }

        /**
         * Returns true only when the list is non-empty and every member is checked; the loop stops
         * at the first unchecked member. For example, checked, checked, unchecked gives false;
         * checked, checked gives true; an empty list gives false.
         */
        private boolean getChildIsCheck(ArrayList<Depart> childArrayList) {
            boolean isAllCheck = false;
            for (int i = 0; i < childArrayList.size(); i++) {
                if (!childArrayList.get(i).isChecked()) {
                    isAllCheck = false;
                    break;
                } else {
                    isAllCheck = true;
                }
            }
            return isAllCheck;
        }

        @Override
        public void onClick(View v) {
            // By the time onClick runs the CheckBox has already toggled itself, so isChecked is
            // the state the user just chose.
            Log.e(TAG, "myClickListener===" + mCheckBox.isChecked());

            switch (index) {
                case 0:
                    if (mCheckBox.isChecked()) {
                        mCheckBox.setChecked(true);
                        dataGroups.get(groupPosition).setCheck(true);
                    } else {
                        mCheckBox.setChecked(false);
                        dataGroups.get(groupPosition).setCheck(false);
                    }
                    // Copies the group's new state to every member, including the logged-in user's
                    // row, which cannot be toggled on its own.
                    for (int i = 0; i < dataGroups.get(groupPosition).getChildsArrayList().size(); i++) {
                        if (dataGroups.get(groupPosition).isCheck()) {

                            dataGroups.get(groupPosition).getChildsArrayList().get(i).setChecked(true);


                        } else {

                            dataGroups.get(groupPosition).getChildsArrayList().get(i).setChecked(false);

                        }
                    }

                    // Redraws so every member row rebinds from the updated flags.
                    notifyDataSetChanged();
                    break;
                case 1:
                    if (mCheckBox.isChecked()) {
                        mCheckBox.setChecked(true);
                        dataGroups.get(groupPosition).getChildsArrayList().get(childPosition).setChecked(true);
                        // Checks the group only if all members are now checked: with three members
                        // of which two were checked, checking the third checks the group.
                        ArrayList<Depart> temArrayList = new ArrayList<Depart>();
                        temArrayList.addAll(dataGroups.get(groupPosition).getChildsArrayList());
                        if (getChildIsCheck(temArrayList)) {
                            dataGroups.get(groupPosition).setCheck(true);
                        } else {
                            dataGroups.get(groupPosition).setCheck(false);
                        }
                    } else {
                        // Unchecking any member always unchecks the group, since not every member
                        // is checked anymore.
                        mCheckBox.setChecked(false);
                        dataGroups.get(groupPosition).getChildsArrayList().get(childPosition).setChecked(false);
                        dataGroups.get(groupPosition).setCheck(false);
                    }

                    // Redraws so the group row shows the derived group flag next to the changed
                    // member.
                    notifyDataSetChanged();
                    break;
            }
        }

    }
}
