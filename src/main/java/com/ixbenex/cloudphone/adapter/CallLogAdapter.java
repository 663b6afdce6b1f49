/*
 * Turns a list of call-log entries into rows of a swipe-menu list, one CallerInfo per row. Each
 * time a row is bound, getView fills in the name, number, department, time and call-type icon. It
 * also wires a delete button that opens that row's swipe menu with only the "DEL" item shown, and
 * a detail button that opens CallLogDetailActivity. Each bind also queues a QueryVFlag task on the
 * serial AsyncTask executor. The task passes the entry to queryVFlag, which copies contact fields
 * from the content resolver onto that same CallerInfo, then shows or hides the flag view and
 * adjusts the name margin. setEditable swaps the delete and detail buttons the next time rows are
 * bound.
 */
package com.ixbenex.cloudphone.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.CallLogDetailActivity;
import com.ixbenex.cloudphone.model.CallerInfo;
import com.ixbenex.cloudphone.model.ContactViewMetaData;
import com.ixbenex.cloudphone.util.VeDate;

import java.util.ArrayList;

public class CallLogAdapter extends BaseAdapter {
    private static final String TAG = CallLogAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<CallerInfo> dataArrayList;
    private SwipeMenuListView mSwipeMenuListView;
    /**
     * Screen density, used in onPostExecute to turn 17 dp into pixels (34 px at density 2.0).
     */
    private float dendity;
    /**
     * When true, rows show the delete button instead of the detail button; it is read on every
     * bind.
     */
    private boolean editflag = false;

    /**
     * The context is cast to Activity to read display metrics, so an Activity must be passed here
     * or construction throws ClassCastException.
     */
    public CallLogAdapter(Context context, ArrayList<CallerInfo> dataArrayList, SwipeMenuListView swipeMenuListView) {
        this.context = context;
        this.dataArrayList = dataArrayList;
        this.mSwipeMenuListView = swipeMenuListView;
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        this.dendity = metric.density;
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
            viewHolder = new ViewHolder();
            convertView = LinearLayout.inflate(context, R.layout.calllog_listview_item, null);
            viewHolder.image_delete = (ImageView) convertView.findViewById(R.id.image_delete);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.tv_call_name);
            viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.tv_call_time);
            viewHolder.tv_depart = (TextView) convertView.findViewById(R.id.tv_depart);
            viewHolder.typeImageView = (ImageView) convertView.findViewById(R.id.image_type);
            viewHolder.detailImageView = (ImageView) convertView.findViewById(R.id.image_detail);
            viewHolder.tv_vnet_flag = (TextView) convertView.findViewById(R.id.tv_vnet_flag);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CallerInfo callerInfo = dataArrayList.get(position);
        // The entry rides on the flag view's tag because QueryVFlag only receives views and reads
        // the entry back from this tag when it runs.
        viewHolder.tv_vnet_flag.setTag(callerInfo);
        // SERIAL_EXECUTOR runs these lookups one at a time, so each bind's query waits behind
        // those already queued.
        new QueryVFlag(viewHolder.tv_vnet_flag, viewHolder.nameTextView).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void) null);

        if (editflag) {
            viewHolder.image_delete.setVisibility(View.VISIBLE);
            viewHolder.detailImageView.setVisibility(View.GONE);
        } else {
            viewHolder.image_delete.setVisibility(View.GONE);
            viewHolder.detailImageView.setVisibility(View.VISIBLE);
        }
        // The position is stored on the view and read by the listener, so a recycled row reports
        // the position of its latest bind.
        viewHolder.image_delete.setTag(position);
        viewHolder.image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                // After opening the menu, getTouchView gives the row's menu layout; it must
                // contain views tagged "CALL", "SMS" and "DEL" or the setVisibility calls below
                // throw NullPointerException.
                mSwipeMenuListView.smoothOpenMenu(pos);
                SwipeMenuLayout group = mSwipeMenuListView.getTouchView();
                View call = group.findViewWithTag("CALL");
                View sms = group.findViewWithTag("SMS");
                View del = group.findViewWithTag("DEL");
                call.setVisibility(View.GONE);
                sms.setVisibility(View.GONE);
                del.setVisibility(View.VISIBLE);
            }
        });
        // Call type 1 picks the accepted icon, 2 the outgoing icon and 3 the missed icon; any
        // other value sets no background here.
        if (callerInfo.getCallType() == 1) {
            viewHolder.typeImageView.setBackgroundResource(R.drawable.calllogs_accepted_icon);
        } else if (callerInfo.getCallType() == 2) {
            viewHolder.typeImageView.setBackgroundResource(R.drawable.calllogs_outgoing_icon);
        } else if (callerInfo.getCallType() == 3) {
            viewHolder.typeImageView.setBackgroundResource(R.drawable.calllogs_missed_icon);
        }

        // The date string is parsed as a long and formatted by VeDate.getDateTime; a non-numeric
        // value throws NumberFormatException, and an empty one leaves the old text on a recycled
        // row.
        if (!TextUtils.isEmpty(callerInfo.getDate())) {
            viewHolder.timeTextView.setText(VeDate.getDateTime(context, Long.parseLong(callerInfo.getDate())));
        }

        String sipNumber = callerInfo.getSipNumber();
        if (!TextUtils.isEmpty(sipNumber) && sipNumber.contains("sip:")) {
            String name = sipNumber.substring(sipNumber.indexOf(":") + 1, sipNumber.indexOf("@"));
        }
        viewHolder.tv_number.setVisibility(View.VISIBLE);
        String from = callerInfo.getFrom();
        // For "app" entries the department is shown. A nameless entry puts its number, with spaces
        // removed, in the name slot, and the number slot shows a label: unknown extension for
        // number type 0, unknown mobile for anything else.
        if ("app".equals(from)) {//app
            viewHolder.tv_depart.setVisibility(View.VISIBLE);
            viewHolder.tv_depart.setText(callerInfo.getDepart());
            if (TextUtils.isEmpty(callerInfo.getName())) {
                if (callerInfo.getNumberType() == 0) {
                    viewHolder.tv_number.setText(context.getString(R.string.unknown_ext));
                } else {
                    viewHolder.tv_number.setText(context.getString(R.string.unknown_mobile));
                }
                viewHolder.nameTextView.setText(callerInfo.getPhoneNumber().replace(" ", ""));
            } else {//有名称
                viewHolder.nameTextView.setText(callerInfo.getName());
                viewHolder.tv_number.setText(callerInfo.getPhoneNumber().replace(" ", ""));
            }
        } else if ("phone".equals(from)) {//本机
            if (TextUtils.isEmpty(callerInfo.getName())) {//没有存进通讯录下的号码
                viewHolder.nameTextView.setText(callerInfo.getPhoneNumber().replace(" ", ""));
                viewHolder.tv_number.setText(context.getString(R.string.unknown_number));
                viewHolder.tv_depart.setVisibility(View.GONE);
            } else {//存进通讯录下的号码
                viewHolder.nameTextView.setText(callerInfo.getName());
                viewHolder.tv_depart.setVisibility(View.VISIBLE);
                viewHolder.tv_depart.setText(context.getString(R.string.person));
                viewHolder.tv_number.setText(callerInfo.getPhoneNumber().replace(" ", ""));
            }
        }


        // The entry is put on the tag so a click opens the detail screen for the row's current
        // entry, sent as the "CallerInfo" extra.
        viewHolder.detailImageView.setTag(callerInfo);
        viewHolder.detailImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallerInfo info = (CallerInfo) v.getTag();
                Intent intent = new Intent(context, CallLogDetailActivity.class);
                intent.putExtra("CallerInfo", info);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    public void setEditable(boolean delflag) {
        editflag = delflag;
    }

    /**
     * Runs on the background thread from doInBackground and returns the same CallerInfo it was
     * given, filled in place. It is skipped for person id -1 and for "phone" entries. The query
     * matches the login user, the contact id and the enterprise, and compares the phone number
     * with any of four number columns. Only the first matching row is read. If nothing matches, or
     * an exception is caught and printed, the entry is returned unchanged, and the cursor is
     * always closed.
     */
    private CallerInfo queryVFlag(CallerInfo callerInfo) {
        if (callerInfo.getPerson_id() != -1 && !TextUtils.equals("phone", callerInfo.getFrom())) {
            String enterprise_id = PreferencesManager.getInstance(context).getLoginInfo("enterprise_id", "");
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(
                        ContactViewMetaData.ContactViewTableMetaData.CONTENT_URI,
                        new String[]{
                                "is_vnet",
                                "specials",
                                "ext_number",
                                "phone",
                                "specials",
                        },
                        "login_user_id= ? and contact_id= ? and (direct_number= ? or phone= ? or mobile_phone= ? or ext_number = ? ) and enterprise_id= ?",
                        new String[]{
                                PreferencesManager.getInstance(context)
                                        .getLoginInfo("login_User_Id", ""),
                                String.valueOf(callerInfo.getPerson_id()),
                                callerInfo.getPhoneNumber(), callerInfo.getPhoneNumber(), callerInfo.getPhoneNumber(), callerInfo.getPhoneNumber(), enterprise_id}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String isvnet = cursor.getString(cursor.getColumnIndex("is_vnet"));
                    // Any is_vnet value other than "0" or "1", null included, is treated as 0, so
                    // parseInt never sees bad input.
                    if ("0".equals(isvnet) || "1".equals(isvnet)) {
                    } else {
                        isvnet = "0";
                    }
                    int vnet = Integer.parseInt(isvnet);
                    callerInfo.setIsVnet(vnet);
                    /*扩展特殊情况*/
                    String specials = cursor.getString(cursor.getColumnIndex("specials"));
                    // An empty or literal "null" specials value becomes "0"; after that only the
                    // last character is kept, so "102" is stored as "2".
                    if (TextUtils.isEmpty(specials) || TextUtils.equals(specials, "null")) {
                        specials = String.valueOf(0);
                    }
                    callerInfo.setSpecials(String.valueOf(specials.charAt(specials.length() - 1)));
                    callerInfo.setExtNumber(cursor.getString(cursor.getColumnIndex("ext_number")));
                    callerInfo.setFixed_line(cursor.getString(cursor.getColumnIndex("phone")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return callerInfo;

    }

    /**
     * Holds the flag and name views of one bind. doInBackground reads the entry from the flag's
     * tag when the task runs, not when it was created, so a row rebound before its turn is looked
     * up with its newer entry.
     */
    class QueryVFlag extends AsyncTask<Void, CallerInfo, CallerInfo> {
        TextView tv_falg;
        TextView tv_name;

        public QueryVFlag(TextView tv_falg, TextView tv_name) {
            this.tv_falg = tv_falg;
            this.tv_name = tv_name;
        }

        @Override
        protected CallerInfo doInBackground(Void... params) {
            CallerInfo callerInfo = queryVFlag((CallerInfo) tv_falg.getTag());
            return callerInfo;
        }

        @Override
        protected void onPostExecute(CallerInfo result) {
            super.onPostExecute(result);
            // A flag value of 1 shows the flag and gives the name a right margin of 17 dp; any
            // other value hides it and clears the margin. Both branches replace the name's layout
            // params with new FrameLayout params.
            if (result != null) {
                if (result.getIsVnet() == 1) {
                    tv_falg.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, 0, (int) (dendity * 17), 0);
                    tv_name.setLayoutParams(lp);
                } else {
                    tv_falg.setVisibility(View.GONE);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, 0, 0, 0);
                    tv_name.setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * Caches a row's child views on its tag so findViewById runs only once per inflated row.
     */
    private class ViewHolder {
        TextView nameTextView;
        TextView timeTextView;
        TextView tv_number;
        TextView tv_depart;
        ImageView typeImageView;
        ImageView detailImageView;
        ImageView image_delete;
        TextView tv_vnet_flag;

    }

}
