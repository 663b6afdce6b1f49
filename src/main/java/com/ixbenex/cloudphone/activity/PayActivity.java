/*
 * Shows a two-column list of name/value rows taken from the "pay" extra, a JSON array of objects
 * in which each key of each object becomes one row. On open it sends a reply for the "messageid"
 * extra. When "isRead" is 1 it also lowers the pay unread count and updates the message and chat
 * tables on the database queue. onCreate fills payArray before PayAdapter is attached, and the
 * adapter reads it by position.
 */
package com.ixbenex.cloudphone.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.message.MessageCenter;
import com.ixbenex.cloudphone.net.im.IMRequestManager;
import com.ixbenex.cloudphone.sqlite.IMDataUtil;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.Utilities;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付信息
 */
public class PayActivity extends BasicActivity {
    private final static String TAG = PayActivity.class.getSimpleName();
    private ListView listView;

    LinkedHashMap<String, String> data = new LinkedHashMap<>();
    /**
     * Rows in array order, and within each object in the order its key iterator returns them.
     */
    LinkedList<payItem> payArray = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        View mCustomView = getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        android.app.ActionBar.LayoutParams lp = new android.app.ActionBar.LayoutParams(android.app.ActionBar.LayoutParams.FILL_PARENT,
                android.app.ActionBar.LayoutParams.FILL_PARENT);
        mCustomView.setLayoutParams(lp);
        actionBar.setCustomView(mCustomView);

        // 设置标题
        ActionBarUtil.ActionBarContains center = new ActionBarUtil.ActionBarContains(getString(R.string.pay_title), -1);
        // 设置左边返回按钮
        ActionBarUtil.ActionBarContains home = new ActionBarUtil.ActionBarContains(getString(R.string.back),
                R.drawable.icon_back_bg);
        home.setListener(new ActionBarUtil.ClickListener() {
            @Override
            public void clickActionBarItem() {
                finish();
            }
        });
        ActionBarUtil.setActionBar(this, home, center, null);
        final String messageid = getIntent().getStringExtra("messageid");
        // Sent before the pay data is parsed, so the reply goes out whatever that data contains.
        IMRequestManager.sendMessageReply(messageid, String.valueOf(10), null);
        final String payString = getIntent().getStringExtra("pay");
        // Example: [{"a":"1","b":"2"},{"c":"3"}] gives three rows a, b and c. A JSONException
        // stops parsing, but rows added before it stay and are shown.
        try {
            JSONArray jsonArray = new JSONArray(payString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    payItem item = new payItem();
                    item.payName = String.valueOf(it.next());
                    item.payValue = (String) jsonObject.get(item.payName);
                    payArray.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The layout is set only after parsing, and the list view is looked up afterwards.
        setContentView(R.layout.activity_pay);
        listView = (ListView) findViewById(R.id.listview_pay);
        PayAdapter adapter = new PayAdapter();
        listView.setAdapter(adapter);
        // A missing "isRead" extra defaults to 0, which skips every unread-count and database
        // update.
        if (getIntent().getIntExtra("isRead", 0) == 1) {
            MessageCenter.getInstance().updatePayUnReadCount();
            // The table updates run on Utilities.dbQueue instead of the main thread, while the
            // in-memory count updates at once.
            Utilities.dbQueue.postRunnable(new Runnable() {
                @Override
                public void run() {
                    IMDataUtil.updateMsgStatus(messageid,PayActivity.this);
                    IMDataUtil.updateChatTableNewCount(PayActivity.this,"gzd");
                }
            });
        }
    }

    /**
     * One list row: a key from the pay JSON and its string value.
     */
    class payItem {
        String payName;
        String payValue;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class PayAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return payArray.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Inflates a row only when there is no view to reuse, and keeps its two TextViews in a
            // ViewHolder tag so later calls skip findViewById.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(PayActivity.this, R.layout.item_pay, null);
                viewHolder.pay_name = (TextView) view.findViewById(R.id.pay_name);
                viewHolder.pay_value = (TextView) view.findViewById(R.id.pay_value);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)view.getTag();
            }
            viewHolder.pay_name.setText(payArray.get(i).payName);
            // A null or empty value is written as "", so a reused row never keeps the previous
            // row's text.
            if (!TextUtils.isEmpty(payArray.get(i).payValue)) {
                viewHolder.pay_value.setText(payArray.get(i).payValue);
            } else {
                viewHolder.pay_value.setText("");
            }
            // The first row gets the top-edge backgrounds. The backgrounds are set on every call
            // because reused views may come from another position.
            if (i == 0) {
                viewHolder.pay_name.setBackgroundResource(R.drawable.tv_top_left_stoke);
                viewHolder.pay_value.setBackgroundResource(R.drawable.tv_top_right_stoke);
            } else {
                viewHolder.pay_name.setBackgroundResource(R.drawable.tv_left_stoke);
                viewHolder.pay_value.setBackgroundResource(R.drawable.tv_right_stoke);
            }
            return view;
        }

        class ViewHolder {
            TextView pay_name;
            TextView pay_value;
        }
    }
}
