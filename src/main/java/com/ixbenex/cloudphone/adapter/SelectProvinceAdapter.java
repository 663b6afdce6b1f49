/*
 * Shows province names in a list, one row per Province in the public list. The row's TextView is
 * kept as the view tag so that recycled rows skip the lookup.
 */
package com.ixbenex.cloudphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.Province;

import java.util.List;

/**
 * 省份列表适配器
 */
public class SelectProvinceAdapter extends BaseAdapter {

    /**
     * The list is held by reference, so changes the owner makes to it show up once the adapter is
     * notified.
     */
    public List<Province> listProvince;

    private LayoutInflater inflater;

    public SelectProvinceAdapter(Context context, List<Province> list) {
        listProvince = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listProvince == null ? 0 : listProvince.size();
    }

    @Override
    public Object getItem(int position) {
        return listProvince.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView name;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_select_province, null);
            name = (TextView) convertView.findViewById(R.id.province_name);
            // The tag is set only when a row is inflated here, so every recycled row that comes
            // back to getView already carries its TextView.
            convertView.setTag(name);
        } else {
            name = (TextView) convertView.getTag();
        }
        name.setText(listProvince.get(position).getProvince());
        return convertView;
    }
}
