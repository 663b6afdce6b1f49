/*
 * Shows the detail screen for one call-log entry, for either a system phone contact or an
 * enterprise directory contact, in two swipeable pages: that caller's call history and their
 * contact details with call, SMS, email and chat actions. onCreate reads a CallerInfo from the
 * intent, draws it at once with initData, and starts asynchronous queries through QueryHandler for
 * the photo or enterprise profile and for the call list. Three ContentObservers re-run those
 * queries when the call log, enterprise contacts or system contacts change. Each query result is
 * written back into the shared callerInfo, or into the adapter's list, and the screen is redrawn.
 */
package com.ixbenex.cloudphone.activity;

import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicNoTitleActivity;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.adapter.CallLogDetailAdapter;
import com.ixbenex.cloudphone.dialpad.CallManager;
import com.ixbenex.cloudphone.model.CallLogMetaData;
import com.ixbenex.cloudphone.model.CallerInfo;
import com.ixbenex.cloudphone.model.ContactMetaData;
import com.ixbenex.cloudphone.model.ContactViewMetaData;
import com.ixbenex.cloudphone.view.RoundAngleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CallLogDetailActivity extends BasicNoTitleActivity implements
		View.OnClickListener {

	public static final String TAG = CallLogDetailActivity.class
			.getSimpleName();

	/**
	 * Built while the activity is constructed on the main thread, so it is bound to the main
	 * looper. All three observers pass it to their ContentObserver constructor, which makes every
	 * onChange run on the main thread.
	 */
	private Handler msgHandler = new Handler();
	private ContentObserver cloudcalllogObserver;
	private ContentObserver userObserver;
	private ContactsObsever contactsObserver;
	private TextView backImageView;
	/**
	 * The record on display. It is read from the intent in onCreate and then changed in place by
	 * query results before each initData redraw. When the extra is missing it stays null; no query
	 * is started and the observers return early.
	 */
	private CallerInfo callerInfo;
	private QueryHandler mQueryHandler;
	private Bitmap contactPhoto = null;
	/**
	 * Tokens passed to startQuery. onQueryComplete switches on them to pick how a cursor is read,
	 * so each value must stay distinct.
	 */
	private static final int QUERY_SYSTEM_CONTACTS = 3; // 查询系统联系人是否改变
	private static final int QUERY_SYSTEM_CONTACT_PHOTO = 4; // 查询联系人头像
	private static final int QUERY_QIYOU_CONTACT_INFO = 5; // 查询企业联系人的信息
	private static final int QUERY_CONTACT_CALLOG = 6; // 查询当前联系人的通话记录
	private static final int UPDATE_QIYOU_CALLOG = 7; // 查询企业联系人是否改变
	/**
	 * Page indexes. They match the order in which initView adds views to the pager list, with the
	 * call history first.
	 */
	private static final int TAB_CALLLOGS_LIST = 0;
	private static final int TAB_CALLLOGS_DETAIL = 1;

	/**
	 * Read from preferences in onCreate, defaulting to "0". It is used as a filter value in the
	 * enterprise contact queries.
	 */
	private String login_user_id = "";
	private ViewPager mViewPager;
	private TextView calllogs_tab, calllogs_detail_tab;
	private TextView detail;
	private int currentIndex;
	private RoundAngleImageView headImageView;
	private TextView tv_user_name;
	/** 用户的号码信息 */
	private TextView tv_num;
	private LinearLayout calllog_detail_persoin;// 个人的号码信息界面
	private TextView tv_calllogs_detail_call; // 用户号码详情界面的语音通话
	private TextView tv_calllogs_detail_sms; // 用户详情号码界面的短信
	private LinearLayout create_contacts_llayout;
	private LinearLayout calllog_detail_factory;// 企业联系人的号码信息界面
	private ViewGroup layout_email, layout_fixed_line, layout_direct,
			layout_send_msg;// 邮箱、固话、直线、短信
	private TextView tv_add_contacts, tv_update_contacts;
	private ListView mInnerListView;
	/**
	 * Backing list shared with the adapter. Results are swapped in with clear and addAll, so the
	 * adapter keeps the same reference.
	 */
	private ArrayList<CallerInfo> dataArrayList;
	private CallLogDetailAdapter adapter;
	/**
	 * The photo last decoded by showPhotoByUri. It is recycled and cleared in onDestroy.
	 */
	private Bitmap imageDrawable;
	private TextView tv_vnet_flag;// V网标识

	private ViewGroup tv_calllogs_detail_inner_call;// 内线呼叫
	private LinearLayout tv_calllogs_detail_out_call;// 外线呼叫
	private TextView tv_calllogs_detail_inner_sms, tv_calllogs_detail_out_sms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calllog_detail);
		cloudcalllogObserver = new CloudCalllogsObsever();
		contactsObserver = new ContactsObsever();
		userObserver = new UserObsever();
		initView();

		// Created on the main thread in onCreate, so AsyncQueryHandler delivers onQueryComplete on
		// that thread.
		mQueryHandler = new QueryHandler(getContentResolver());

		login_user_id = PreferencesManager.getInstance(
				CallLogDetailActivity.this).getLoginInfo("login_User_Id", "0");

		// Registered with notifyForDescendants set to true, so a change to any row URI under these
		// tables also fires. All three are unregistered in onDestroy.
		getContentResolver().registerContentObserver(
				CallLogMetaData.CallLogTableMetaData.CONTENT_URI, true, cloudcalllogObserver);
		getContentResolver().registerContentObserver(
				ContactMetaData.ContactTableMetaData.CONTENT_URI, true, userObserver);
		getContentResolver().registerContentObserver(
				ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);

		callerInfo = (CallerInfo) getIntent().getSerializableExtra("CallerInfo");
		if (callerInfo != null) {
			// A source of "phone" means the entry comes from system contacts; any other source is
			// looked up in the enterprise contact view.
			if (!TextUtils.isEmpty(callerInfo.getFrom())
					&& callerInfo.getFrom().equals("phone")) {
				// A person_id of -1 marks a number with no matching contact, so the default head
				// image is shown and no query runs.
				if (callerInfo.getPerson_id() == -1) {
					headImageView.setImageResource(R.drawable.head_image);
				} else {
					mQueryHandler
							.startQuery(
									QUERY_SYSTEM_CONTACT_PHOTO,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									new String[] { ContactsContract.CommonDataKinds.Phone.PHOTO_ID },
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "= ?  ",
									new String[] { String.valueOf(callerInfo
											.getPerson_id()) }, null);
				}

			} else {
				if (callerInfo.getPerson_id() == -1) {
					headImageView.setImageResource(R.drawable.head_image);
				} else {
					String enterprise_id = PreferencesManager.getInstance(
							CallLogDetailActivity.this).getLoginInfo(
							"enterprise_id", "0");
					String queryNumber = callerInfo.getPhoneNumber();
					// Finds the enterprise contact by id, logged-in user, name and enterprise,
					// where the logged number may equal any of the extension, phone, mobile or
					// direct number columns. The same number fills four placeholders.
					String where = "contact_id=? and login_user_id= ? and "
							+ "(ext_number=? or phone=? or mobile_phone=? or direct_number= ? ) "
							+ "and display_name=? and enterprise_id= ?";
					mQueryHandler
							.startQuery(
									QUERY_QIYOU_CONTACT_INFO,
									null,
									ContactViewMetaData.ContactViewTableMetaData.CONTENT_URI,
									null,
									where,
									new String[] {
											String.valueOf(callerInfo
													.getPerson_id()),
											login_user_id, queryNumber,
											queryNumber, queryNumber, queryNumber,
											callerInfo.getName(),
											enterprise_id }, null);
				}
			}

			// Loads this caller's call history, newest first, by matching number, person id,
			// source and number type. Both numeric values are passed as strings because
			// selectionArgs only takes String[].
			mQueryHandler.startQuery(QUERY_CONTACT_CALLOG, null,
					CallLogMetaData.CallLogTableMetaData.CONTENT_URI, null,
					"number=? and person_id= ? and come_from_type= ? and number_type= ? ",
					new String[] {
							callerInfo.getPhoneNumber(),
							String.valueOf(callerInfo.getPerson_id()),
							callerInfo.getFrom(),
							String.valueOf(callerInfo.getNumberType()) },
					"call_date desc");
		}

		// Draws the intent's data right away. The queries started above finish later and call
		// initData again with the data they fetch.
		initData();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(cloudcalllogObserver);
		getContentResolver().unregisterContentObserver(userObserver);
		getContentResolver().unregisterContentObserver(contactsObserver);
		if (contactPhoto != null) {
			contactPhoto.recycle();
		}
		if (imageDrawable != null) {
			imageDrawable.recycle();
			imageDrawable = null;
		}
	}

	/**
	 * Binds the title, tab and header views, builds the two pager pages from separately inflated
	 * layouts, and wires every clickable view to onClick. The detail-page views are looked up
	 * inside calllogsdetailview, because that layout is not part of the activity's content view.
	 */
	private void initView() {
		currentIndex = 0;
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_title);
		backImageView = (TextView) layout.findViewById(R.id.backbtn);
		detail = (TextView) layout.findViewById(R.id.detail);
		calllogs_tab = (TextView) findViewById(R.id.calllogs_tab);
		calllogs_detail_tab = (TextView) findViewById(R.id.calllogs_detail_tab);
		tv_vnet_flag = (TextView) findViewById(R.id.tv_vnet_flag);
		mViewPager = (ViewPager) findViewById(R.id.calllogs_detail_viewpage);

		List<View> list = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		View calllogsview = inflater.inflate(R.layout.calllogs_tab, null);
		View calllogsdetailview = inflater.inflate(R.layout.calllogs_detail_tab, null);

		mInnerListView = (ListView) calllogsview.findViewById(R.id.lv_calllog);

		calllog_detail_persoin = (LinearLayout) calllogsdetailview.findViewById(R.id.calllog_detail_persoin);
		tv_calllogs_detail_call = (TextView) calllogsdetailview.findViewById(R.id.tv_calllogs_detail_call);
		tv_calllogs_detail_sms = (TextView) calllogsdetailview.findViewById(R.id.tv_calllogs_detail_sms);
		create_contacts_llayout = (LinearLayout) calllogsdetailview.findViewById(R.id.create_contacts_llayout);
		tv_add_contacts = (TextView) calllogsdetailview.findViewById(R.id.tv_add_contacts);
		tv_update_contacts = (TextView) calllogsdetailview.findViewById(R.id.tv_update_contacts);
		
		layout_email = (LinearLayout) calllogsdetailview.findViewById(R.id.layout_email);
		layout_fixed_line = (LinearLayout) calllogsdetailview.findViewById(R.id.layout_fixed_line);
		calllog_detail_factory = (LinearLayout) calllogsdetailview.findViewById(R.id.calllog_detail_factory);
		layout_send_msg = (LinearLayout) calllogsdetailview.findViewById(R.id.layout_send_msg);
		tv_calllogs_detail_inner_call = (ViewGroup)calllogsdetailview.findViewById(R.id.tv_calllogs_detail_inner_call);
		tv_calllogs_detail_inner_sms = (TextView) calllogsdetailview.findViewById(R.id.tv_calllogs_detail_inner_sms);
		tv_calllogs_detail_out_call = (LinearLayout) calllogsdetailview.findViewById(R.id.tv_calllogs_detail_out_call);
		tv_calllogs_detail_out_sms = (TextView) calllogsdetailview.findViewById(R.id.tv_calllogs_detail_out_sms);
		layout_direct = (ViewGroup) calllogsdetailview.findViewById(R.id.layout_direct);
		layout_direct.setOnClickListener(this);
		layout_email.setOnClickListener(this);
		layout_fixed_line.setOnClickListener(this);
		layout_send_msg.setOnClickListener(this);
		tv_calllogs_detail_out_call.setOnClickListener(this);
		tv_calllogs_detail_inner_call.setOnClickListener(this);
		
		// The order of these adds defines page indexes 0 and 1 (TAB_CALLLOGS_LIST and
		// TAB_CALLLOGS_DETAIL).
		list.add(calllogsview);
		list.add(calllogsdetailview);
		TabPagerAdapter tab_adapter = new TabPagerAdapter(list);
		mViewPager.setAdapter(tab_adapter);
		mViewPager.setOnPageChangeListener(tab_adapter);

		headImageView = (RoundAngleImageView) findViewById(R.id.image);
		tv_user_name = (TextView) findViewById(R.id.tv_detail_name);
		tv_num = (TextView) findViewById(R.id.tv_num);

		dataArrayList = new ArrayList<CallerInfo>();
		adapter = new CallLogDetailAdapter(CallLogDetailActivity.this, dataArrayList);
		mInnerListView.setAdapter(adapter);
		// Runs only after the adapter is created, because the call-list branch of showTabPage
		// calls adapter.notifyDataSetChanged.
		showTabPage(currentIndex);

		backImageView.setOnClickListener(this);
		detail.setOnClickListener(this);
		calllogs_tab.setOnClickListener(this);
		calllogs_detail_tab.setOnClickListener(this);
		tv_calllogs_detail_call.setOnClickListener(this);
		tv_calllogs_detail_sms.setOnClickListener(this);
		tv_add_contacts.setOnClickListener(this);
		tv_update_contacts.setOnClickListener(this);
		tv_calllogs_detail_inner_sms.setOnClickListener(this);

	}

	/**
	 * Redraws the header and detail page from callerInfo. It is safe to call repeatedly, since
	 * every visibility is set explicitly in both directions. It is called from onCreate and after
	 * each query that changes callerInfo.
	 */
	private void initData() {
		if(callerInfo != null){
			if (callerInfo.getIsVnet() == 1) {
	    		tv_vnet_flag.setVisibility(View.VISIBLE);
	    	} else {
	    		tv_vnet_flag.setVisibility(View.GONE);
	    	}
			   //显示标题名字
	       if(!TextUtils.isEmpty(callerInfo.getName())){
	    	   tv_user_name.setText(callerInfo.getName());
	    	   create_contacts_llayout.setVisibility(View.GONE);
	       }else{
	    	   create_contacts_llayout.setVisibility(View.VISIBLE);
	    	   if(callerInfo.getFrom().equals("phone")){
	    		   tv_user_name.setText(getString(R.string.unknown_number));
	    	   }else{
	    		   // Number type 0 is labeled as an unknown extension and 1 as an unknown mobile.
	    		   // Any other type leaves the title text as it was.
	    		   if(callerInfo.getNumberType() == 0){
	    			   tv_user_name.setText(getString(R.string.unknown_ext));
	    		   }else if(1 == callerInfo.getNumberType()){
	    			   tv_user_name.setText(getString(R.string.unknown_mobile));
	    		   }
	    	   }
	    	   
	       }
	     
	       
	       // System contacts get the personal action panel. Enterprise contacts get the enterprise
	       // panel, filled in below.
	       if(callerInfo.getFrom().equals("phone")){
	    	   showPhotoByUri(callerInfo.getPhotoPath());
	    	   calllog_detail_factory.setVisibility(View.GONE);
		       calllog_detail_persoin.setVisibility(View.VISIBLE);
		       // Spaces are stripped for display, so "123 456" is shown as "123456".
		       tv_num.setText(callerInfo.getPhoneNumber().replace(" ", ""));
	       }else{
	    	   calllog_detail_factory.setVisibility(View.VISIBLE);
			   calllog_detail_persoin.setVisibility(View.GONE);
			   
			   // For enterprise contacts the line under the name shows the department when there
			   // is one, and falls back to the number.
			   if(!TextUtils.isEmpty(callerInfo.getDepart())){
				   tv_num.setText(callerInfo.getDepart());   
			   }else{
				   tv_num.setText(callerInfo.getPhoneNumber().replace(" ", ""));
			   }
			   
			   if(!TextUtils.isEmpty(callerInfo.getPhotoPath())){
				   if(callerInfo.getPhotoPath().contains("http")){
					   ImageLoader.getInstance().displayImage(callerInfo.getPhotoPath(), headImageView,CPApplication.imDetailOptions);
				   }else{
					   ImageLoader.getInstance().displayImage("file://"+callerInfo.getPhotoPath(), headImageView,CPApplication.imDetailOptions);
				   }
			   }else{
				   headImageView.setImageResource(R.drawable.head_image);
			   }
			   /**直线号码**/
			   if(TextUtils.isEmpty(callerInfo.getDirect_num()) ||TextUtils.equals(callerInfo.getDirect_num(),"-1")){
				   layout_direct.setVisibility(View.GONE);
			   }else{
				   layout_direct.setVisibility(View.VISIBLE);
			   }     
			   
			   /**邮箱**/
			   if(TextUtils.isEmpty(callerInfo.getEmail())){
				   layout_email.setVisibility(View.GONE);
			   }else{
				   layout_email.setVisibility(View.VISIBLE);
			   }
			   /**电话**/
			   if(TextUtils.isEmpty(callerInfo.getFixed_line())){
				   layout_fixed_line.setVisibility(View.GONE);
			   }else{
				   layout_fixed_line.setVisibility(View.VISIBLE);
			   }
			   /*显示标题的图标**/
			   if(TextUtils.isEmpty(callerInfo.getSex())){
				   tv_user_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null); 
			   }else{
				   if(TextUtils.equals(callerInfo.getSex(),String.valueOf(1))){
					    tv_user_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.male), null); 
				   } else if (TextUtils.equals(callerInfo.getSex(),String.valueOf(2))){
					    tv_user_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.female), null); 
				   }else{
					    tv_user_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null); 
				   }
				   tv_user_name.setCompoundDrawablePadding(7);
			   }
			   
			   // Specials equal to "1" hide the outside call and SMS actions. Any other value
			   // shows them.
			   if(!TextUtils.isEmpty(callerInfo.getSpecials()) && TextUtils.equals(callerInfo.getSpecials(), String.valueOf(1))){
				   tv_calllogs_detail_out_call.setVisibility(View.GONE);
			       layout_send_msg.setVisibility(View.GONE);
			   }else{
				   tv_calllogs_detail_out_call.setVisibility(View.VISIBLE);
			       layout_send_msg.setVisibility(View.VISIBLE); 
			   }
			   
				// The inner-line call button appears only when an extension number is present.
				if(TextUtils.isEmpty(callerInfo.getExtNumber())){
					tv_calllogs_detail_inner_call.setVisibility(View.GONE);
				}else{
					tv_calllogs_detail_inner_call.setVisibility(View.VISIBLE);
				}
			
	       }
		}
	}
	
	
	/**
	 * The argument is only checked for emptiness; the photo is actually opened from the contact
	 * URI built from callerInfo's person_id. A stream that cannot be decoded shows the rectangular
	 * default head. Exceptions are logged, and the stream is closed in the finally block either
	 * way.
	 */
	private void showPhotoByUri(String photo_uri) {
		if (TextUtils.isEmpty(photo_uri)) {
			headImageView.setImageResource(R.drawable.head_image);
		} else {

			InputStream input = null;
			try {
				Uri photoUri = ContentUris
						.withAppendedId(
								ContactsContract.Contacts.CONTENT_URI,
								callerInfo.getPerson_id());
				input = ContactsContract.Contacts
						.openContactPhotoInputStream(
								CallLogDetailActivity.this.getContentResolver(),
								photoUri);

				imageDrawable = BitmapFactory.decodeStream(input);

				if (imageDrawable == null) {
					headImageView.setImageResource(R.drawable.head_image_rect);
				} else {
					headImageView.setImageBitmap(imageDrawable);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Highlights the chosen tab, moves the pager to that page and, for the call list, refreshes
	 * the adapter. Index values other than 0 and 1 only move the pager.
	 */
	private void showTabPage(int index) {
		switch (index) {
		case TAB_CALLLOGS_LIST:
			calllogs_tab.setBackgroundResource(R.drawable.calllogs_tab_checked);
			calllogs_tab.setTextColor(getResources().getColor(
					R.color.calllog_detailTab_highlitecolor));
			calllogs_detail_tab
					.setBackgroundResource(R.drawable.calllogs_tab_unchecked);
			calllogs_detail_tab.setTextColor(getResources().getColor(
					R.color.calllog_detailTab_color));
			adapter.notifyDataSetChanged();
			break;

		case TAB_CALLLOGS_DETAIL:
			calllogs_tab
					.setBackgroundResource(R.drawable.calllogs_tab_unchecked);
			calllogs_tab.setTextColor(getResources().getColor(
					R.color.calllog_detailTab_color));
			calllogs_detail_tab
					.setBackgroundResource(R.drawable.calllogs_tab_checked);
			calllogs_detail_tab.setTextColor(getResources().getColor(
					R.color.calllog_detailTab_highlitecolor));
			break;

		default:
			break;
		}
		mViewPager.setCurrentItem(index);
	}

	/**
	 * Same tab styling as showTabPage, but without moving the pager. It is used from
	 * onPageSelected, where the pager is already on that page.
	 */
	private void showTabTitleBackground(int index) {
		switch (index) {
		case TAB_CALLLOGS_LIST:
			calllogs_tab.setBackgroundResource(R.drawable.calllogs_tab_checked);
			calllogs_tab.setTextColor(getResources().getColor(
					R.color.calllog_detailTab_highlitecolor));
			calllogs_detail_tab
					.setBackgroundResource(R.drawable.calllogs_tab_unchecked);
			calllogs_detail_tab.setTextColor(getResources().getColor(
					R.color.calllog_detailTab_color));
			break;

		case TAB_CALLLOGS_DETAIL:
			calllogs_tab
					.setBackgroundResource(R.drawable.calllogs_tab_unchecked);
			calllogs_tab.setTextColor(getResources().getColor(
					R.color.calllog_detailTab_color));
			calllogs_detail_tab
					.setBackgroundResource(R.drawable.calllogs_tab_checked);
			calllogs_detail_tab.setTextColor(getResources().getColor(
					R.color.calllog_detailTab_highlitecolor));
			break;
		default:
			break;
		}
	}

	/**
	 * Dispatches every click registered in initView by view id. All call actions build a
	 * CallManager.DialReceiver and hand it to CallManager.dial, differing only in which number,
	 * source and department they pass.
	 */
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.calllogs_tab:
			currentIndex = TAB_CALLLOGS_LIST;
			showTabPage(currentIndex);
			break;
		case R.id.calllogs_detail_tab:
			currentIndex = TAB_CALLLOGS_DETAIL;
			showTabPage(currentIndex);
			break;
		// Personal call: dials the logged number as a "phone" source with an empty department.
		case R.id.tv_calllogs_detail_call: // 个人拨打语音电话
			CallManager.DialReceiver receiver = new CallManager.DialReceiver();
			receiver.setInputNumber(callerInfo.getPhoneNumber());
			receiver.setName(callerInfo.getName());
			receiver.setFrom("phone");
			receiver.setPersonId(callerInfo.getPerson_id());
			receiver.setDeptName("");
			CallManager.dial(CallLogDetailActivity.this, receiver);
			break;
		// Fixed-line call: dials the fixed line as an "app" source, passing the mobile as the
		// normal number along with the department.
		case R.id.layout_fixed_line:		//固定电话拨打
			CallManager.DialReceiver receiver2 = new CallManager.DialReceiver();
			receiver2.setInputNumber(callerInfo.getFixed_line());
			receiver2.setNormalNumber(callerInfo.getMobile());
			receiver2.setName(callerInfo.getName());
			receiver2.setFrom("app");
			receiver2.setDeptName(callerInfo.getDepart());
			receiver2.setPersonId(callerInfo.getPerson_id());
			CallManager.dial(CallLogDetailActivity.this, receiver2);
			break;
		// Direct-line call: dials the direct number as a "phone" source with an empty department.
		case R.id.layout_direct:
			CallManager.DialReceiver receiver4 = new CallManager.DialReceiver();
			receiver4.setInputNumber(callerInfo.getDirect_num());
			receiver4.setName(callerInfo.getName());
			receiver4.setFrom("phone");
			receiver4.setPersonId(callerInfo.getPerson_id());
			receiver4.setDeptName("");
			CallManager.dial(CallLogDetailActivity.this, receiver4);
			break;
		case R.id.layout_email:		//发送邮件
			// Opens a mail composer addressed through a mailto URI built from the contact's email.
			Uri emailuri = Uri.parse("mailto:"+callerInfo.getEmail());
			Intent intent1 = new Intent(Intent.ACTION_SENDTO,emailuri);  
			startActivity(intent1);
			
			break;
		case R.id.layout_send_msg:		//发送短信
			// SMS goes to the mobile number when one is set and to the logged number otherwise. A
			// missing messaging app is caught and ignored.
			String mobilephone;
			if(TextUtils.isEmpty(callerInfo.getMobile())){
				mobilephone = callerInfo.getPhoneNumber();
			}else{
				mobilephone = callerInfo.getMobile();
			}
			Uri msg = Uri.parse("smsto:" + mobilephone);
			Intent intent = new Intent(Intent.ACTION_SENDTO, msg);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No messaging app is installed.
			}
			break;
		case R.id.tv_calllogs_detail_sms: // 个人发短信
			String mobile;
			if(TextUtils.isEmpty(callerInfo.getMobile())){
				mobile = callerInfo.getPhoneNumber();
			}else{
				mobile = callerInfo.getMobile();
			}
			Uri uri_msg = Uri.parse("smsto:" + mobile);
			Intent intent_msg = new Intent(Intent.ACTION_SENDTO, uri_msg);
			try {
				startActivity(intent_msg);
			} catch (ActivityNotFoundException e) {
				// No messaging app is installed.
			}
			break;
		// Both contact actions pass the logged number to the system contacts app.
		case R.id.tv_add_contacts:
			addContact(callerInfo.getPhoneNumber());
			break;

		case R.id.tv_update_contacts:
			updateContact(callerInfo.getPhoneNumber());
			break;
		case R.id.tv_calllogs_detail_inner_call:
			// Inner call dials the extension as an "app" source, and does nothing when there is no
			// extension.
			String phone =  callerInfo.getExtNumber();
			if(!TextUtils.isEmpty(phone)){
				CallManager.DialReceiver receiver2_1 = new CallManager.DialReceiver();
				receiver2_1.setInputNumber(phone);
				receiver2_1.setNormalNumber(callerInfo.getMobile());
				receiver2_1.setName(callerInfo.getName());
				receiver2_1.setFrom("app");
				receiver2_1.setDeptName(callerInfo.getDepart());
				receiver2_1.setPersonId(callerInfo.getPerson_id());
				CallManager.dial(CallLogDetailActivity.this, receiver2_1);
			}
			break;
		case R.id.tv_calllogs_detail_out_call:
			// Outside call dials the mobile number, and does nothing when it is empty.
			String phoneNumber =  callerInfo.getMobile();
			if(!TextUtils.isEmpty(phoneNumber)){
				CallManager.DialReceiver receiver2_1 = new CallManager.DialReceiver();
				receiver2_1.setInputNumber(phoneNumber);
				receiver2_1.setName(callerInfo.getName());
				receiver2_1.setFrom("app");
				receiver2_1.setDeptName(callerInfo.getDepart());
				receiver2_1.setPersonId(callerInfo.getPerson_id());
				CallManager.dial(CallLogDetailActivity.this, receiver2_1);
			}
			break;
		// Opens the in-app chat. The group id is the mobile number, or the logged number when
		// there is no mobile, and the other contact fields go along as extras with type 0.
		case R.id.tv_calllogs_detail_inner_sms:
			Intent inent_im = new Intent(this,ChatRoomActivity.class);
			String mobileIM;
			if(TextUtils.isEmpty(callerInfo.getMobile())){
				mobileIM = callerInfo.getPhoneNumber();
			}else{
				mobileIM = callerInfo.getMobile();
			}
			inent_im.putExtra("groupId",mobileIM);
			inent_im.putExtra("voip", callerInfo.getExtNumber());
			inent_im.putExtra("depart", callerInfo.getDepart());
			inent_im.putExtra("phone", callerInfo.getPhoneNumber());
			inent_im.putExtra("title", callerInfo.getName());
			inent_im.putExtra("person_id", callerInfo.getPerson_id());
			inent_im.putExtra("special",callerInfo.getSpecials());
			inent_im.putExtra("type", 0);
			startActivity(inent_im);
			break;
		case R.id.backbtn:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Opens the system insert-contact screen with the number prefilled. A toast is shown instead
	 * when no activity can handle the intent.
	 */
	private void addContact(String number) {
		Intent it = new Intent(Intent.ACTION_INSERT);
		it.setType("vnd.android.cursor.dir/person");
		it.putExtra(ContactsContract.Intents.Insert.PHONE, number);
		if (!isIntentAvailable(CallLogDetailActivity.this, it)) {
			Toast.makeText(this, R.string.add_contract_err, Toast.LENGTH_LONG)
					.show();
		} else {
			startActivity(it);
		}
	}

	/**
	 * Returns true when at least one activity matches the intent under MATCH_DEFAULT_ONLY, the
	 * flag that startActivity resolution uses for implicit intents.
	 */
	private boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * Each setType call replaces the type set before it, so the intent is sent with the
	 * RawContacts item type. The number is prefilled as a work phone.
	 */
	private void updateContact(String number) {
		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		intent.setType("vnd.android.cursor.item/person");
		intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		intent.setType(ContactsContract.RawContacts.CONTENT_ITEM_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
				ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
		startActivity(intent);
	}

	/**
	 * Back closes the screen and consumes the event. Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Serves the two prebuilt page views and reports page swipes back to the tab styling. Each
	 * page's key object is its view, which is why isViewFromObject compares them by identity.
	 */
	class TabPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

		private List<View> list;

		public TabPagerAdapter(List<View> views) {
			this.list = views;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the cached view but keeps it in the list, so instantiateItem can add the
			// same view again later.
			container.removeView(list.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(list.get(position), 0);
			return list.get(position);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Records the swiped-to page and restyles the tabs only, because the pager has already
		 * moved.
		 */
		@Override
		public void onPageSelected(int position) {
			currentIndex = position;
			showTabTitleBackground(currentIndex);
		}
	}

	/**
	 * Reacts to enterprise contact changes by fetching this caller's current row.
	 */
	private class UserObsever extends ContentObserver {

		public UserObsever() {
			super(msgHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			Log.d(TAG, "user change");
			if (callerInfo == null) {
				return;
			}
			String enterprise_id = PreferencesManager.getInstance(
					CallLogDetailActivity.this).getLoginInfo("enterprise_id",
					"0");
			// The sort clause ends in "limit 1", which the provider appends to ORDER BY, so only
			// the newest row by date comes back.
			mQueryHandler
					.startQuery(
							UPDATE_QIYOU_CALLOG,
							null,
							ContactViewMetaData.ContactViewTableMetaData.CONTENT_URI,
							null,
							"login_user_id= ? and contact_id= ? and enterprise_id= ? ",
							new String[] {
									login_user_id,
									String.valueOf(callerInfo.getPerson_id()),
									enterprise_id }, "date desc  limit 1");
		}

	}

	/**
	 * Reacts to system contact changes by re-reading this contact's phone rows, to see if the
	 * name, number or photo changed.
	 */
	private class ContactsObsever extends ContentObserver {

		public ContactsObsever() {
			super(msgHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (callerInfo != null) {
				mQueryHandler
						.startQuery(
								QUERY_SYSTEM_CONTACTS,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								new String[] {
										ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
										ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
										ContactsContract.CommonDataKinds.Phone.NUMBER },
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "= ?  ",
								new String[] { String.valueOf(callerInfo
										.getPerson_id()) }, null);
			}

		}

	}

	/**
	 * Reloads the call history whenever the call log changes, with the same selection and sort
	 * used in onCreate.
	 */
	private class CloudCalllogsObsever extends ContentObserver {

		public CloudCalllogsObsever() {
			super(msgHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (callerInfo == null) {
				return;
			}
			mQueryHandler.startQuery(QUERY_CONTACT_CALLOG, null,
					CallLogMetaData.CallLogTableMetaData.CONTENT_URI, null,
					"number=? and person_id= ? and come_from_type= ? and number_type= ? ",
					new String[] {
							callerInfo.getPhoneNumber(),
							String.valueOf(callerInfo.getPerson_id()),
							callerInfo.getFrom(),
							String.valueOf(callerInfo.getNumberType()) },
					"call_date desc");
		}

	}

	/**
	 * 查询的AsyncQueryHandler
	 * 
	 */
	private class QueryHandler extends AsyncQueryHandler {
		public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		/**
		 * Handles every query started in this activity, picking the branch by token. Each branch
		 * closes its cursor in a finally block. Because this runs on the main thread,
		 * runOnUiThread runs its Runnable at once.
		 */
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			switch (token) {
			// A contact can have several phone rows. The loop stops at the first row whose number,
			// with spaces removed, equals the caller's number, and takes its display name. If no
			// row matches, stranger is left true by the last row, and the caller becomes an
			// unknown number.
			case QUERY_SYSTEM_CONTACTS:
				if (cursor != null) {
					try {
						if (cursor.getCount() > 0) {
							boolean stranger = false;
							int photoId = 0;
							while (cursor.moveToNext()) {
								String contactName = cursor
										.getString(cursor
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
								String number = cursor
										.getString(
												cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
										.replaceAll(" ", "");
								photoId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
								
								if(!TextUtils.equals(number, callerInfo.getPhoneNumber().replaceAll(" ", ""))){
									stranger = true;
								}else{
									stranger = false;
									callerInfo.setName(contactName);
									// 找到匹配的号码后停止遍历
									break;
								}
							}
							if(stranger){
								callerInfo.setName("");
								callerInfo.setPerson_id(-1);
								callerInfo.setPhotoPath("");
							}else{
								// The photo path is set only when the matched row has a photo id
								// above zero. Otherwise the previous path is kept.
								if(photoId > 0){
									Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,callerInfo.getPerson_id());
									if (photoUri != null) {
										callerInfo.setPhotoPath(photoUri.toString());
									} else {
										callerInfo.setPhotoPath("");
									}
								}
							}
						} else {
							// An empty result means the contact no longer exists, so the caller is
							// reset to an unknown number.
							callerInfo.setName("");
							callerInfo.setPerson_id(-1);
							callerInfo.setPhotoPath("");
						}
						initData();
					} catch (Exception e) {

					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
				break;
			case QUERY_SYSTEM_CONTACT_PHOTO:
				try {
					// The asynchronous cursor is closed, and the same photo-id query is repeated
					// directly through the content resolver. The first row's photo id then decides
					// whether a contact photo URI is passed to showPhotoByUri.
					if (cursor != null) {
						cursor.close();
					}
					cursor = getContentResolver()
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									new String[] { ContactsContract.CommonDataKinds.Phone.PHOTO_ID },
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "= ? ",
									new String[] { String
											.valueOf(callerInfo.getPerson_id()) },
									null);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
					
						final int photoId = cursor.getInt(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Uri photoUri = null;
								if (photoId > 0) {
									photoUri = ContentUris
											.withAppendedId(
													ContactsContract.Contacts.CONTENT_URI,
													callerInfo.getPerson_id());

								}
								showPhotoByUri(photoUri == null ? ""
										: photoUri.toString());
							}

						});
					}
				} catch (Exception e) {
					e.printStackTrace();
               // A SecurityException here means the contacts permission is missing, so the user is
               // asked by toast to grant it.
               if(e instanceof SecurityException){
            	Toast.makeText(CallLogDetailActivity.this, "抱歉！请到设置中授予读取通讯录权限~", Toast.LENGTH_SHORT).show();
            	
               } 
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				break;
			case QUERY_QIYOU_CONTACT_INFO:
				try {
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						String photoUri = cursor.getString(cursor
								.getColumnIndex("remote_photo_uri"));
						String localPhotoUri = cursor.getString(cursor
								.getColumnIndex("local_photo_path"));
						String photoPath = "";
						// A local photo path wins over the remote URI. An empty string is stored
						// when neither exists.
						if (!TextUtils.isEmpty(localPhotoUri)) {
							photoPath = localPhotoUri;
						} else if (!TextUtils.isEmpty(photoUri)) {
							photoPath = photoUri;
						}
						callerInfo.setPhotoPath(photoPath);
						String isvnet = cursor
								.getString(cursor
										.getColumnIndex("is_vnet"));
						// Values other than "0" or "1", including null, are treated as "0", so
						// parseInt cannot throw. For example, "2" becomes 0.
						if (!"0".equals(isvnet) && !"1".equals(isvnet)) {
							isvnet = "0";
						}
						final int vnet = Integer.parseInt(isvnet);
						callerInfo.setIsVnet(vnet);
						callerInfo.setDirect_num(cursor.getString(cursor.getColumnIndex("direct_number")));
						callerInfo.setExtNumber(cursor.getString(cursor.getColumnIndex("ext_number")));
						callerInfo.setMobile(cursor.getString(cursor.getColumnIndex("mobile_phone")));
						
						callerInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
						callerInfo.setFixed_line(cursor.getString(cursor.getColumnIndex("phone")));
						callerInfo.setSex(cursor.getString(cursor.getColumnIndex("sex")));
						callerInfo.setSpecials(cursor.getString(cursor.getColumnIndex("specials")));
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								initData();
							}

						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				break;

			case QUERY_CONTACT_CALLOG:
				// Rows are collected into a separate list and swapped into dataArrayList in one
				// step. If reading fails midway, the rows read so far are still shown.
				final ArrayList<CallerInfo> tempArrayList = new ArrayList<CallerInfo>();
				try {
					if (cursor != null && cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							// This local callerInfo shadows the field. Each row only carries the
							// date, call type and duration shown in the history list.
							CallerInfo callerInfo = new CallerInfo();
							callerInfo.setDate(cursor.getString(cursor.getColumnIndex("call_date")));
							callerInfo.setCallType(cursor.getInt(cursor.getColumnIndex("call_type")));
							callerInfo.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
							tempArrayList.add(callerInfo);
						}
					}
				} catch (Exception e) {

				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dataArrayList.clear();
						dataArrayList.addAll(tempArrayList);
						adapter.notifyDataSetChanged();
					}
				});
				break;

			case UPDATE_QIYOU_CALLOG:
				Log.d(TAG, "UPDATE_CLOUDPHONE_CALLLOGS");
				if (cursor != null) {
					try {
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							int usre_id = cursor.getInt(cursor.getColumnIndex("contact_id"));
							String state = cursor.getString(cursor.getColumnIndex("state"));
							String user_name = cursor.getString(cursor.getColumnIndex("display_name"));
							String ext_num = cursor.getString(cursor.getColumnIndex("ext_number"));
							String deptName = cursor.getString(cursor.getColumnIndex("department_name"));
							String isvnet = cursor.getString(cursor.getColumnIndex("is_vnet"));
							if (!"0".equals(isvnet) && !"1".equals(isvnet)) {
								isvnet = "0";
							}
							// Only enterprise ("app") entries whose contact id matches the
							// returned row are updated. initData still runs for any non-empty
							// result.
							if (!TextUtils.isEmpty(callerInfo.getFrom())
									&& callerInfo.getFrom().equals("app")) {
								if (usre_id == callerInfo.getPerson_id()) {
									// State "2" clears the caller's identity so it is shown as an
									// unknown number.
									if (TextUtils.equals(state,String.valueOf(2))) {
										callerInfo.setPerson_id(-1);
										callerInfo.setName("");
										callerInfo.setDepart("");
										callerInfo.setIsVnet(0);
										callerInfo.setEmail("");
										callerInfo.setFixed_line("");
										callerInfo.setSex("");
										callerInfo.setSpecials("");
									} else {
										// For an extension entry (number type 0) with no extension
										// in the row, the person id is set to -1 and the fields
										// are cleared. The copy that follows still runs and
										// overwrites the number, name, department and other fields
										// from the row.
										if(callerInfo.getNumberType() == 0 && TextUtils.isEmpty(ext_num)){
											callerInfo.setPerson_id(-1);
											callerInfo.setName("");
											callerInfo.setDepart("");
											callerInfo.setIsVnet(0);
											callerInfo.setEmail("");
											callerInfo.setFixed_line("");
											callerInfo.setSex("");
											callerInfo.setSpecials("");
										}
										// The displayed number is replaced by the row's extension
										// number.
										callerInfo.setPhoneNumber(ext_num);
										callerInfo.setName(user_name);
										callerInfo.setDepart(deptName);
										callerInfo.setIsVnet(Integer
												.parseInt(isvnet));
										
										callerInfo.setDirect_num(cursor.getString(cursor.getColumnIndex("direct_number")));
										callerInfo.setExtNumber(cursor.getString(cursor.getColumnIndex("ext_number")));
										
										callerInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
										callerInfo.setFixed_line(cursor.getString(cursor.getColumnIndex("phone")));
										callerInfo.setSex(cursor.getString(cursor.getColumnIndex("sex")));
										callerInfo.setSpecials(cursor.getString(cursor.getColumnIndex("specials")));
									}
								}
							}
							initData();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
				break;
			default:
				break;
			}
		}

		@Override
		protected void onUpdateComplete(int token, Object cookie, int result) {
			super.onUpdateComplete(token, cookie, result);
		}
	}

}
