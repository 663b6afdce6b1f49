/*
 * Backs the dial-pad search list: PersonFilter asks SqliteUtil for callers matching the typed
 * text, and publishResults copies them into datas, the list that getView draws. Each row shows a
 * name, a department and a vnet badge. The mobile, extension, fixed-line and direct numbers appear
 * only when they contain the entry's input number, with each occurrence wrapped in a colored font
 * tag. The constructor reads the screen density once so getView can turn the badge margin into
 * pixels.
 */
package com.ixbenex.cloudphone.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.CallerInfo;
import com.ixbenex.cloudphone.util.SqliteUtil;

import java.util.ArrayList;

/**
 * 该类代表拨号页面搜索时的Adapter
 * */
public class ContactsAdapter  extends BaseAdapter {
	
	private static final String TAG = "ContactsAdapter";
	private PersonFilter mNameFilter;
	private ArrayList<CallerInfo> mFilteredArrayList = new ArrayList<CallerInfo>();
	private Activity activity;
	private ArrayList<CallerInfo> datas;
	private float dendity;
	
	/**
	 * The departs list is kept by reference, so publishResults clearing datas also empties the
	 * caller's list.
	 */
	public ContactsAdapter(Activity act,ArrayList<CallerInfo> departs){
		super();
		this.activity = act;
	     this.datas = departs;
	     DisplayMetrics metric = new DisplayMetrics();
		 act.getWindowManager().getDefaultDisplay().getMetrics(metric);
		 dendity = metric.density;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holderSearch;
		//加载布局
				if (convertView == null) {
					convertView = LinearLayout.inflate(activity, R.layout.dial_search_user_item, null);
					holderSearch = new ViewHolder();
					holderSearch.nameTextView = (TextView) convertView.findViewById(R.id.tv_call_name);
					holderSearch.tv_depart = (TextView) convertView.findViewById(R.id.tv_depart);
					holderSearch.tv_call_phone = (TextView) convertView.findViewById(R.id.tv_call_phone);
					holderSearch.tv_call_ext_num = (TextView) convertView.findViewById(R.id.tv_call_ext_num);
					holderSearch.tv_vnet_flag = (TextView) convertView.findViewById(R.id.tv_vnet_flag);
					holderSearch.tv_call_fixed_line = (TextView) convertView.findViewById(R.id.tv_call_fixed_line);
					holderSearch.tv_call_directNum = (TextView) convertView.findViewById(R.id.tv_call_direct);
					convertView.setTag(holderSearch);
				} else {
					holderSearch = (ViewHolder) convertView.getTag();
				}
				
				//设置显示内容
				CallerInfo callerInfo = datas.get(position);
				String phoneNumber = callerInfo.getMobile();
				String userName = callerInfo.getName();
				String departName = callerInfo.getDepart();
				String ext_num = callerInfo.getExtNumber();
				int vnetFlag = callerInfo.getIsVnet();
				String searchNumber = callerInfo.getInputNumber();
				
				holderSearch.nameTextView.setText(userName);
				// With the badge visible, the name gets a 17 dp right margin; at density 3.0 that
				// is 51 pixels. Without the badge the margin is reset to zero, which a recycled
				// row needs.
				if(1 == vnetFlag){
					holderSearch.tv_vnet_flag.setVisibility(View.VISIBLE);
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, (int)(17*dendity), 0);
					holderSearch.nameTextView.setLayoutParams(lp);
				}else {
					holderSearch.tv_vnet_flag.setVisibility(View.GONE);
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, 0, 0);
					holderSearch.nameTextView.setLayoutParams(lp);
				}
				
				// The marker "from_phone" is replaced by a localized label instead of being shown
				// as a department name.
				if("from_phone".equals(departName)){
					holderSearch.tv_depart.setText(R.string.from_phone);
				}else{
					holderSearch.tv_depart.setText(departName);
				}
				
				int searchNumbercolor = activity.getResources().getColor(R.color.search_result_hight);
				if(!TextUtils.isEmpty(phoneNumber)){  //先去除空格，-，+符号，再判断是否包含
					// "+86 138-1234" becomes "861381234", so a typed "8613" now matches even
					// though a space separated those digits.
					phoneNumber = phoneNumber.replaceAll("\\s|\\-|\\+", "");
					boolean contains = phoneNumber.contains(searchNumber);
					String login_mobile = PreferencesManager.getInstance(activity).getLoginInfo("login_account","");
					// The login comparison uses the raw mobile, before the separators are
					// stripped.
					boolean isLogin = TextUtils.equals(login_mobile,callerInfo.getMobile());

					if(contains){
						// Even on a match, a contact whose specials value is "1" keeps the mobile
						// hidden unless it is the logged-in account's own number.
						if(TextUtils.equals(callerInfo.getSpecials(),String.valueOf(1)) && !isLogin){
							holderSearch.tv_call_phone.setVisibility(View.GONE);
						}else{
							holderSearch.tv_call_phone.setVisibility(View.VISIBLE);
							// replace highlights every occurrence of the input number, and the
							// color goes into the tag as the decimal int returned by getColor.
							holderSearch.tv_call_phone.setText(Html.fromHtml(phoneNumber.replace(searchNumber,"<font color='"+searchNumbercolor+"'>"+searchNumber+"</font>")));
						}
					}else{
						holderSearch.tv_call_phone.setVisibility(View.GONE);
					}
				}else {
					holderSearch.tv_call_phone.setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(ext_num)){
					boolean contains = ext_num.contains(searchNumber);
					if(contains){
						holderSearch.tv_call_ext_num.setVisibility(View.VISIBLE);
						holderSearch.tv_call_ext_num.setText(Html.fromHtml(ext_num.replace(searchNumber,"<font color='"+searchNumbercolor+"'>"+searchNumber+"</font>")));
					}else{
						// A non-matching extension is still written into the view but left hidden.
						holderSearch.tv_call_ext_num.setText(ext_num);
						holderSearch.tv_call_ext_num.setVisibility(View.GONE);
					}
				}else{
					holderSearch.tv_call_ext_num.setVisibility(View.GONE);
				}
				// Fixed-line and direct numbers follow the same rule: hidden when empty or not
				// containing the input number, otherwise shown with the match highlighted.
				if (TextUtils.isEmpty(callerInfo.getFixed_line())){
					holderSearch.tv_call_fixed_line.setVisibility(View.GONE);
				}else if (callerInfo.getFixed_line().contains(searchNumber)){
					holderSearch.tv_call_fixed_line.setVisibility(View.VISIBLE);
					holderSearch.tv_call_fixed_line.setText(Html.fromHtml(callerInfo.getFixed_line().replace(searchNumber,"<font color='"
							+ searchNumbercolor+ "'>" +searchNumber+"</font>")));
				}else {
					holderSearch.tv_call_fixed_line.setVisibility(View.GONE);
				}
				if (TextUtils.isEmpty(callerInfo.getDirect_num())){
					holderSearch.tv_call_directNum.setVisibility(View.GONE);
				}else if (callerInfo.getDirect_num().contains(searchNumber)){
					holderSearch.tv_call_directNum.setVisibility(View.VISIBLE);
					holderSearch.tv_call_directNum.setText(Html.fromHtml(callerInfo.getDirect_num().replace(searchNumber,"<font color='"
							+ searchNumbercolor+ "'>" +searchNumber+"</font>")));
				}else {
					holderSearch.tv_call_directNum.setVisibility(View.GONE);
				}
		return convertView;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<CallerInfo> getDataArrayList(){
		return datas;
	}
	
	//返回自定义的Filter
	public Filter getFilter() {
		// Created on the first call and reused, so every search shares one filter and one
		// mFilteredArrayList.
		if (mNameFilter == null) {
			mNameFilter = new PersonFilter();
		}
		return mNameFilter;
	}
	
	   class PersonFilter extends Filter {
	       /**
	        * A null or empty constraint leaves values null and count zero, which publishResults
	        * turns into an empty, invalidated list. Otherwise the database lookup runs here, off
	        * the UI thread.
	        */
	       @Override
	       protected FilterResults performFiltering(CharSequence constraint) {
	            //这个类用于实现名字过滤的逻辑
	            synchronized (TAG) {
	                FilterResults filterResults = new FilterResults();
	                mFilteredArrayList.clear();
	                if (constraint != null && constraint.length() != 0) {
						//如果非空，从数据库中查询与传进来的条件一致的联系人
							String query = constraint.toString();
					mFilteredArrayList.addAll(SqliteUtil.getCallerInfoDatas(query));
	              
					filterResults.values = mFilteredArrayList;
					filterResults.count = mFilteredArrayList.size();
		       }
			return filterResults;
	        }
		}

		@SuppressWarnings("unchecked")
		@Override
	       protected void publishResults(CharSequence constraint, FilterResults results) {
               // This literal equals TAG, and Java interns equal string constants, so it locks the
               // same object as performFiltering.
               synchronized ("ContactsAdapter") {
            	   datas.clear();
                    // The results are copied into datas, so clearing mFilteredArrayList on the
                    // next search does not touch the rows. An empty result then invalidates the
                    // list instead of refreshing it.
                    if ((ArrayList<CallerInfo> ) results.values!= null) {
                    	datas.addAll((ArrayList<CallerInfo>) results.values);
                    }
                    if(results.count>0){
						notifyDataSetChanged();
                    }else{
						notifyDataSetInvalidated();
                    }
                }
	       }
	 }

	private class ViewHolder{
		TextView nameTextView,tv_call_phone,tv_call_ext_num,tv_depart,tv_vnet_flag,tv_call_fixed_line,tv_call_directNum;
	 }

}
