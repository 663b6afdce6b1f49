package com.ixbenex.cloudphone.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.ChatMsgEntity;
import com.ixbenex.cloudphone.net.base.Utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工资单 适配器
 *
 */
public class PayListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ChatMsgEntity> mPayList;

    private LayoutInflater inflater;

    public PayListAdapter(Context context, List<ChatMsgEntity> imLists) {
        mContext = context;
        mPayList = imLists;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mPayList == null ? 0 : mPayList.size();
    }

    /**
     * With no list this returns Integer 0 instead of an item.
     */
    @Override
    public Object getItem(int position) {
        return mPayList == null ? 0 : mPayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mPayList == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_paylist, null);

            holder = new Holder();
            holder.title = (TextView) convertView.findViewById(R.id.pay_name);
            holder.date = (TextView) convertView.findViewById(R.id.pay_date);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ChatMsgEntity item = mPayList.get(position);

        String body = item.getBody();
        // The body is decrypted twice: first into an object holding title and payroll, then
        // payroll itself into a JSON array.
        try {
            //{"title":"","payroll":""}
            body = Utils.Decrypt(body);
            JSONObject jsonObject = new JSONObject(body);
            String payroll = jsonObject.getString("payroll");
            String title = jsonObject.getString("title");

            String decodeString = Utils.Decrypt(payroll);


            JSONArray jsonArray = new JSONArray(decodeString);

            // Throws JSONException on an empty array. Such a row then keeps the title and date its
            // recycled view already showed.
            jsonArray.getJSONObject(0);

            LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = String.valueOf(it.next());
                    String value = (String) jsonObject.get(key);
                    data.put(key, value);
                }
            }
            holder.title.setText(title);

            // An isRead of 0 clears the title's drawables. Any other value puts R.drawable.aii at
            // its end. setBounds is required because setCompoundDrawables does not size the
            // drawable itself.
            if (item.getIsRead() == 0) {
                holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                Drawable unRead = mContext.getResources().getDrawable(R.drawable.aii);
                unRead.setBounds(0, 0, 20, 20);
                holder.title.setCompoundDrawables(null, null, unRead, null);
            }
            String date = item.getDate();
            // Keeps the "yyyy-MM-dd HH:mm" width: a 19-character value with seconds is cut to 16.
            // Shorter values are shown unchanged.
            if (date.length() >= 16) {
                date = date.substring(0, 16);
            }
            holder.date.setText(date);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public class Holder {
        public TextView title, date;
    }

}
