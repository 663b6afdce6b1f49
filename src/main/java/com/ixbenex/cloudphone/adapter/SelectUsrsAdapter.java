/*
 * Backs a list that mixes department rows and user rows from one shared list of Depart entries,
 * drawing each row with its own layout and a selection checkbox. getView reads each entry's
 * selected, checked and count values to pick the checkbox image and decide whether it can be
 * tapped. It passes taps to the OnCheckedListener by position and leaves the entry's own state to
 * that listener. NameFilter searches the global PackageData department tree or user list off the
 * UI thread, then publishResults refills the shown list in place and, when the host is
 * MeetSelectUsers, copies the result into that activity's search list. setCheckEvent must be
 * called before a checkbox is tapped while checking is on, because the tap handler calls the
 * listener without a null check.
 */
package com.ixbenex.cloudphone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.MeetSelectUsers;
import com.ixbenex.cloudphone.fragment.FactoryContactsFragment;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.myInterface.OnCheckedListener;
import com.ixbenex.cloudphone.util.PackageData;

import java.util.ArrayList;

public class SelectUsrsAdapter extends BaseAdapter {
    public static final String DEPART_EMPTY = "DEPART_EMPTY";
    /**
     * View type codes returned by getItemViewType and used by getView to choose the row layout.
     */
    private final int DEPART = 1;
    private final int USER = 2;
    private final String TAG = SelectUsrsAdapter.class.getSimpleName();
    /**
     * When false, getView hides every checkbox and skips all of the checkbox state logic.
     */
    private boolean isCheck = true;
    private NameFilter mNameFilter;
    /**
     * Same list object the caller passed in, so getCount pruning and publishResults
     * clear-and-refill also change the caller's list.
     */
    public ArrayList<Depart> departs;
    private final Context context;
    private OnCheckedListener mCheckedListener;
    /**
     * Guards mFilteredArrayList and departs between performFiltering, which Filter runs on a
     * worker thread, and publishResults on the UI thread.
     */
    private final Object mLock = new Object();
    /**
     * Reused by every filter run and handed out as results.values; publishResults copies it into
     * departs, so the next clear does not empty the shown list.
     */
    private ArrayList<Depart> mFilteredArrayList = new ArrayList<Depart>();

    public SelectUsrsAdapter(Context context, ArrayList<Depart> departs) {
        this.context = context;
        this.departs = departs;
    }

    public void setFragment(FactoryContactsFragment mFactoryContactsFragment) {
        this.mFactoryContactsFragment = mFactoryContactsFragment;
    }

    private FactoryContactsFragment mFactoryContactsFragment;

    /**
     * When equal to "SELECT_FROM_DEPART", a department checkbox follows the department's own
     * checked flag instead of comparing checked users with total users.
     */
    private String from="";

    public void setFrom(String from) {
        this.from = from;
    }

    @Override
    public int getCount() {
        int size;
        if (departs == null) {
            size = 0;
        } else {
            // In hide-user mode every non-department entry is removed from departs itself, so the
            // user rows stay gone until the list is refilled; walking backward keeps the remaining
            // indices valid while removing.
            if(isHideUserView){
                for(int i = departs.size() -1 ;i >= 0;i--){
                    if(!departs.get(i).isDepart()){
                        departs.remove(i);
                    }
                }
            }
            size = departs.size();
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        Object object;
        if (departs == null) {
            object = null;
        } else {
            object = departs.get(position);
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        long id;
        if (departs == null) {
            id = 0L;
        } else {
            id = position;
        }
        return id;
    }

    @Override
    public int getItemViewType(int position) {
        int type = DEPART;
        // An empty list or a null entry falls back to DEPART, and hide-user mode always reports
        // the department type.
        if (departs.size() > 0 && departs.get(position) != null) {
            if(isHideUserView){
                type = 1;
            }else {
                type = departs.get(position).isDepart() ? DEPART : USER;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    public void setCheckEvent(OnCheckedListener checkedListener) {
        mCheckedListener = checkedListener;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    /**
     * A user row can be checked only while this is above zero; at 0 a tap shows the full_number
     * toast and the listener is not called.
     */
    private int resultOfCount =0;
    public void setResultOfCount(int resultOfCount) {
        this.resultOfCount = resultOfCount;
    }

    public boolean getActionClick() {
        return actionClick;
    }

    /**
     * Drives getCount pruning, the hidden user count on department rows, the forced department
     * view type and the department-only search.
     */
    private boolean isHideUserView = false;

    public void isHideUserView(boolean idHideUserView) {
        isHideUserView = idHideUserView;
    }

    public void setActionClick(boolean actionClick) {
        this.actionClick = actionClick;
    }

    /**
     * While false, checkbox taps only write a log line saying data is being processed, so the
     * caller can block selection during work.
     */
    private boolean actionClick = true;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Depart contact = departs.get(position);
        ViewHolder mHolder = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated per view type, so a recycled convertView is assumed to hold a
        // ViewHolder of the same type.
        if (convertView == null) {
            mHolder = new ViewHolder();
            if (getItemViewType(position) == DEPART) {
                convertView = inflater.inflate(R.layout.item_is_depart, null);
                mHolder.departName = (TextView) convertView.findViewById(R.id.tv_dept_name);
                mHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            } else {
                convertView = inflater.inflate(R.layout.item_is_user, null);
                mHolder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
                mHolder.userDuty = (TextView) convertView.findViewById(R.id.tv_user_duty);
                mHolder.imageView = (ImageView) convertView.findViewById(R.id.headimage);
                mHolder.vnet_flag = (TextView) convertView.findViewById(R.id.tv_vnet_flag);
            }
            // Both layouts have a check_dept checkbox, so this field is set for every holder.
            mHolder.checkbox_dept = (CheckBox) convertView.findViewById(R.id.check_dept);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Keeps the checkbox from taking focus away from the list row.
        mHolder.checkbox_dept.setFocusable(false);
        // tv_count exists only in the department layout, so it is null on user-row holders.
        if(mHolder.tv_count != null){
            if(isHideUserView){
                mHolder.tv_count.setVisibility(View.GONE);
            }else{
                mHolder.tv_count.setVisibility(View.VISIBLE);
            }
        }
        if (isCheck) {
            mHolder.checkbox_dept.setVisibility(View.VISIBLE);
            if (!contact.isDepart()) {
                String login_account = PreferencesManager.getInstance(context).getLoginInfo("login_account","");
                // The logged-in user's own row is always disabled and drawn with check_unclick, so
                // they cannot remove themselves.
                if (contact.getUser_mobile().equals(login_account)) {
                    mHolder.checkbox_dept.setClickable(false);
                    mHolder.checkbox_dept.setEnabled(false);
                    mHolder.checkbox_dept.setBackgroundResource(R.drawable.check_unclick);
                } else {
                    // Entries already marked selected are shown as fixed and cannot be toggled
                    // here.
                    if (contact.isSelect()) {
                        mHolder.checkbox_dept.setClickable(false);
                        mHolder.checkbox_dept.setEnabled(false);
                        mHolder.checkbox_dept.setBackgroundResource(R.drawable.check_unclick);
                    } else {
                        mHolder.checkbox_dept.setClickable(true);
                        mHolder.checkbox_dept.setEnabled(true);
                        if (contact.isChecked()) {
                            mHolder.checkbox_dept.setBackgroundResource(R.drawable.check_true_item);
                        } else {
                            mHolder.checkbox_dept.setBackgroundResource(R.drawable.check_false_item);
                        }
                    }
                }
            } else {
                if (contact.isSelect()) {
                    mHolder.checkbox_dept.setClickable(false);
                    mHolder.checkbox_dept.setEnabled(false);
                    mHolder.checkbox_dept.setBackgroundResource(R.drawable.check_unclick);
                } else {
                    mHolder.checkbox_dept.setClickable(true);
                    mHolder.checkbox_dept.setEnabled(true);
                    // A department with users shows checked only when checkCount equals userCount
                    // (for example, 3 of 5 checked shows unchecked), unless the from mode uses its
                    // own flag; a department with no users always shows unchecked.
                    if (contact.getUserCount() > 0) {
                        if(TextUtils.equals(from, "SELECT_FROM_DEPART")){
                            if(contact.isChecked()){
                                mHolder.checkbox_dept.setBackgroundResource(R.drawable.check_true_item);
                            }else{
                                mHolder.checkbox_dept.setBackgroundResource(R.drawable.check_false_item);
                            }
                        }else{
                            if(contact.getCheckCount() == contact.getUserCount()){
                                mHolder.checkbox_dept.setBackgroundResource(R.drawable.check_true_item);
                            }else{
                                mHolder.checkbox_dept.setBackgroundResource(R.drawable.check_false_item);
                            }
                        }
                    } else {
                        mHolder.checkbox_dept.setBackgroundResource(R.drawable.check_false_item);
                    }
                }
            }
        } else {
            mHolder.checkbox_dept.setVisibility(View.GONE);
        }

        // The listener is set again on every bind so it captures this row's position and entry. It
        // ignores isChecked, decides from the entry's flags, and swaps the background right away.
        mHolder.checkbox_dept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (actionClick) {
                    if (!contact.isDepart()) {
                        // User row: an unchecked user is checked only if resultOfCount still has
                        // room; a checked user is always unchecked.
                        if (!contact.isChecked()) {
                            if(resultOfCount > 0) {
                                buttonView.setBackgroundResource(R.drawable.check_true_item);
                                mCheckedListener.checked(position);
                            }else{
                                Toast.makeText(context, context.getString(R.string.full_number), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            buttonView.setBackgroundResource(R.drawable.check_false_item);
                            mCheckedListener.unChecked(position);
                        }
                    } else {
                        // A selected or unchecked department is checked unless it has zero users,
                        // which shows the no_people_department toast instead.
                        if (contact.isSelect() || !contact.isChecked()) {
                            if (contact.getUserCount() == 0) {
                                Toast.makeText(context, context.getString(R.string.no_people_department), Toast.LENGTH_SHORT).show();
                            } else {
                                buttonView.setBackgroundResource(R.drawable.check_true_item);
                                mCheckedListener.checked(position);
                            }
                        } else {
                            if (contact.getUserCount() > 0) {
                                if(TextUtils.equals(from, "SELECT_FROM_DEPART")){
                                    buttonView.setBackgroundResource(R.drawable.check_false_item);
                                    mCheckedListener.unChecked(position);
                                }else{
                                    // A partly checked department (for example, 2 of 4) counts as
                                    // not full, so a tap checks the rest instead of unchecking;
                                    // only a full one is unchecked.
                                    if(contact.getCheckCount() == contact.getUserCount()){
                                        buttonView.setBackgroundResource(R.drawable.check_false_item);
                                        mCheckedListener.unChecked(position);
                                    }else{
                                        buttonView.setBackgroundResource(R.drawable.check_true_item);
                                        mCheckedListener.checked(position);
                                    }
                                }
                            } else {
                                // A checked department with no users is reported as checked again.
                                buttonView.setBackgroundResource(R.drawable.check_true_item);
                                mCheckedListener.checked(position);
                            }
                        }
                    }
                } else {
                    Log.d(TAG, "数据正在处理...");
                }
            }
        });

        if (getItemViewType(position) == DEPART) {
            mHolder.tv_count.setText(String.valueOf(contact.getUserCount()));
            mHolder.departName.setText(contact.getDepart_name());
        } else {
            // The vnet flag shows only when the value is exactly 1.
            if (contact.getUser_isvnet() == 1) {
                mHolder.vnet_flag.setVisibility(View.VISIBLE);
            } else {
                mHolder.vnet_flag.setVisibility(View.GONE);
            }
            mHolder.userName.setText(contact.getUser_name());
            mHolder.userDuty.setText(contact.getUser_duty());
            String localPath = contact.getUser_localPath();
            // Image source order is local file, then photo URL, then the default head image.
            if (!TextUtils.isEmpty(localPath)) {
                ImageLoader.getInstance().displayImage("file://" + localPath, mHolder.imageView, CPApplication.roungOptions);
            } else if (!TextUtils.isEmpty(contact.getUser_photourl())) {
                ImageLoader.getInstance().displayImage(contact.getUser_photourl(), mHolder.imageView, CPApplication.roungOptions);
            } else {
                // Cancelling first stops a pending load started for a recycled row from replacing
                // the default image afterward.
                ImageLoader.getInstance().cancelDisplayTask(mHolder.imageView);
                mHolder.imageView.setImageResource(R.drawable.head_image);
            }
        }
        return convertView;
    }

    /**
     * Created lazily once and reused, so every search shares the same lock and result list.
     */
    public Filter getFilter() {
        if (mNameFilter == null) {
            mNameFilter = new NameFilter();
        }

        return mNameFilter;
    }

    class NameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            synchronized (mLock) {
                FilterResults filterResults = new FilterResults();
                // A non-empty prefix runs a search, while null or empty restores the current
                // node's children.
                if (prefix != null && prefix.length() != 0) {
                    mFilteredArrayList.clear();
                    if (isHideUserView) {
                        // Department-only search starts from the children of PackageData.nodeDept
                        // and walks down through departFilter.
                        for (Depart dept : PackageData.childDepts.get(PackageData.nodeDept.getDept_id())) {
                            departFilter(dept, prefix);
                        }
                    } else {
                        for (Depart dept : PackageData.allUsers) {
                            // A user matches on name (case-sensitive or lowercased, so "Li"
                            // matches "li"), a non-empty extension, the office number or the
                            // direct number; a special user matched on one of these is added
                            // without the login check.
                            if (dept.getUser_name().contains(prefix) || dept.getUser_name().toLowerCase().contains(prefix.toString().toLowerCase())
                                    || !TextUtils.isEmpty(dept.getExt_ext_num()) && dept.getExt_ext_num().contains(prefix) || dept.getTel_office_num().contains(prefix)
                                    || dept.getExt_direct_num().contains(prefix)) {
                                mFilteredArrayList.add(dept);
                            } else if (dept.getUser_mobile().contains(prefix)) {
                                // 特殊用户仅在是当前登录用户时才能按手机号搜到
                                String login_mobile = PreferencesManager.getInstance(context).getLoginInfo("login_account", "");
                                boolean isLogin = TextUtils.equals(login_mobile, dept.getUser_mobile());
                                if (TextUtils.equals(dept.getSpecials(), String.valueOf(1)) && !isLogin) {
                                    continue;
                                }
                                mFilteredArrayList.add(dept);
                            }
                        }
                    }
                    // The shared list itself is returned as the result, not a copy.
                    filterResults.values = mFilteredArrayList;
                    filterResults.count = mFilteredArrayList.size();
                } else {
                    mFilteredArrayList.clear();
                    // With no child list for the current node, an empty result is published.
                    ArrayList<Depart> deps = PackageData.childDepts.get(PackageData.nodeDept.getDept_id());
                    if (deps != null) {
                        filterResults.values = deps;
                        filterResults.count = deps.size();
                    } else {
                        filterResults.values = mFilteredArrayList;
                        filterResults.count = mFilteredArrayList.size();
                    }
                }
                return filterResults;
            }
        }

        /**
         * Only departments are considered. A matching department is added without visiting its
         * children, and a non-matching one is searched recursively. For example, with prefix
         * "sal", "Sales" is added but its child "Sales East" is not added on its own.
         */
        private void departFilter(Depart dept, CharSequence prefix) {
            if (dept.isDepart()) {
                if (dept.getDepart_name().contains(prefix) || dept.getDepart_name().toLowerCase().contains(prefix.toString().toLowerCase())) {
                    mFilteredArrayList.add(dept);
                } else {
                    ArrayList<Depart> descendant = PackageData.childDepts.get(dept.getDept_id());
                    if (descendant != null) {
                        for (Depart de : descendant) {
                            departFilter(de, prefix);
                        }
                    }
                }
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            synchronized (mLock) {
                // departs is cleared even when results.values is null, so a null result leaves the
                // list empty.
                departs.clear();
                if (results.values != null) {
                    departs.addAll((ArrayList<Depart>) results.values);
                    // When hosted by MeetSelectUsers, that activity's search list gets its own
                    // copy and its adapter is refreshed along with this one.
                    if (context instanceof MeetSelectUsers) {
                        ((MeetSelectUsers) context).searchUsrs.clear();
                        ((MeetSelectUsers) context).searchUsrs.addAll(departs);
                        ((MeetSelectUsers) context).searPersonListener.OnSearchContact(constraint.toString());
                        ((MeetSelectUsers) context).searchUsrsAdapter.notifyDataSetChanged();
                    }
                } else {
                    Log.d(TAG, "results  is null");
                }
                // A result with items refreshes the rows, while an empty result marks the data
                // invalid.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
                // The fragment's showWarn runs after every published result, empty or not.
                if (mFactoryContactsFragment != null) {
                    mFactoryContactsFragment.showWarn();
                }
            }
        }
    }

    /**
     * Holds views for both layouts; those missing from the inflated layout stay null.
     */
    public class ViewHolder {
        TextView tv_count;
        CheckBox checkbox_dept;
        TextView departName;
        TextView userName;
        TextView userDuty;
        ImageView imageView;
        TextView vnet_flag;
    }
}
