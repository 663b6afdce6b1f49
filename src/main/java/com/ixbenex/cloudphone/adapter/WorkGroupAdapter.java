/*
 * List adapter for work groups that splits rows into two sections by comparing each group's admin
 * id with the logged-in account, and filters rows by name. The account is read from the
 * "login_info" preferences at construction and read again whenever that preference file changes.
 * Filtering builds results from mOriginalValues and then overwrites the contents of dataArrayList,
 * the same list object passed to the constructor, so the caller's list changes too. An empty
 * result writes a message into the owning WorkGroupActivity, so the context must be that activity.
 */
package com.ixbenex.cloudphone.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.WorkGroupActivity;
import com.ixbenex.cloudphone.model.WorkGroup;

import java.util.ArrayList;

public class WorkGroupAdapter extends BaseAdapter implements Filterable, SharedPreferences.OnSharedPreferenceChangeListener {

    private Context context;
    /**
     * Shared with the caller by reference and rewritten in place by each published filter result.
     */
    public ArrayList<WorkGroup> dataArrayList = null;
    private String login_account;

    public WorkGroupAdapter(Context context, ArrayList<WorkGroup> dataArrayList) {
        super();
        this.context = context;
        this.dataArrayList = dataArrayList;
        login_account = PreferencesManager.getInstance(context).getLoginInfo("login_account", "");
        PreferencesManager.getInstance(context).getSharePreference("login_info").registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    public int getCount() {
        return dataArrayList == null ? 0 : dataArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataArrayList == null ? 0 : dataArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return dataArrayList == null ? 0 : position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewholder mViewholder;
        if (convertView == null) {
            // Rows are inflated once and their child views cached in a Viewholder tag, so recycled
            // rows skip the findViewById lookups.
            convertView = LinearLayout.inflate(context, R.layout.item_wrok, null);
            mViewholder = new Viewholder();
            mViewholder.nameTextView = (TextView) convertView.findViewById(R.id.tv_work_name);
            mViewholder.softkeyTextView = (TextView) convertView.findViewById(R.id.sort_key);
            mViewholder.workImageView = (ImageView) convertView.findViewById(R.id.imageView_work);
            convertView.setTag(mViewholder);
        } else {
            mViewholder = (Viewholder) convertView.getTag();
        }
        WorkGroup workGroup = dataArrayList.get(position);

        if (workGroup.getGroupName() != null) {
            mViewholder.nameTextView.setText(workGroup.getGroupName());
        }
        // Hidden first because a recycled row may still show the header from another position.
        mViewholder.softkeyTextView.setVisibility(View.GONE);
        // getAdmin_id must be non-null here. Headers assume groups owned by the account come
        // first: the owned header shows only at position 0, and the joined header shows at
        // position 0 or where the row above is owned. Example: owned, owned, joined, joined puts
        // headers at positions 0 and 2.
        if (workGroup.getAdmin_id().equals(login_account)) {
            mViewholder.softkeyTextView.setText("我创建的组");
            if (position == 0) {
                mViewholder.softkeyTextView.setVisibility(View.VISIBLE);
            }
        } else {
            mViewholder.softkeyTextView.setText("我加入的组");

            if (position == 0) {
                mViewholder.softkeyTextView.setVisibility(View.VISIBLE);
            } else {
                WorkGroup precontactInfo = dataArrayList.get(position - 1);
                if (precontactInfo.getAdmin_id().equals(login_account)) {

                    mViewholder.softkeyTextView.setVisibility(View.VISIBLE);

                }
            }
        }


        return convertView;
    }

    class Viewholder {
        private TextView nameTextView;
        private TextView softkeyTextView;
        private ImageView workImageView;
    }

    private final Object mLock = new Object();
    /**
     * Source list for filtering; it is public and starts empty, so matches come only from what is
     * placed in it.
     */
    public ArrayList<WorkGroup> mOriginalValues = new ArrayList<>();
    private MyFilter myFilter;

    @Override
    public Filter getFilter() {
        // One filter instance is created on first request and reused.
        if (myFilter == null) {
            myFilter = new MyFilter();
        }
        return myFilter;
    }

    /**
     * Both are set back to -1 each time filter results are published.
     */
    private int pShowFromMe = -1, pShowFromTher = -1;

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Fires for a change to any key in the file, and re-reads login_account each time; a
        // missing key yields an empty string.
        login_account = sharedPreferences.getString("login_account", "");
    }

    class MyFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // Runs on the Filter worker thread; the copies of mOriginalValues are taken under
            // mLock.
            FilterResults results = new FilterResults();
            //注意，先给mOriginalValues赋值！！！！
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<>(dataArrayList);
                }
            }
            // A null or empty prefix returns a copy of the whole source list, so clearing the
            // search restores every group.
            if (TextUtils.isEmpty(prefix)) {
                synchronized (mLock) {

                    ArrayList<WorkGroup> list = new ArrayList<>(mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // The prefix and each name are lowercased; a group matches when its name
                // contains the prefix.
                String prefixString = prefix.toString().toLowerCase();
                // Example: typing "Dev" gives "dev", which keeps "Mobile Devs" and "devops" but
                // not "Design".
                ArrayList<WorkGroup> values = mOriginalValues;
                int count = values.size();

                ArrayList<WorkGroup> newValues = new ArrayList<>(count);

                if (TextUtils.isEmpty(prefixString)) {
                    newValues.addAll(values);
                } else {

                    for (int i = 0; i < count; i++) {
                        WorkGroup value = values.get(i);
                        Log.d("123456", "value.getGroupName()=" + value.getGroupName());
                        // Every source group must have a non-null name here.
                        if ((value.getGroupName().toLowerCase().startsWith(prefixString) || value.getGroupName().toLowerCase().contains(prefixString)))  {
                            newValues.add(value);
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; the shared list is cleared and refilled with the results
            // before the redraw.
            dataArrayList.clear();
            dataArrayList.addAll((ArrayList<WorkGroup>) results.values);
            pShowFromTher = pShowFromMe = -1;
            Log.e("", "WorkGroupAdapter ----dataArrayList.size=" + dataArrayList.size());
            // Only an empty result touches the activity's warning view.
            if (results.count <= 0) {
                ((WorkGroupActivity) context).tv_warnning.setText(R.string.search_empty);
            }
            notifyDataSetChanged();
        }
    }
}
