/*
 * Shows one phone-book contact's name, photo and phone numbers, read-only. onCreate reads the
 * contact id, photo id and an optional Depart from the intent, then starts an async query on the
 * phone data rows for that contact id. QueryHandler passes the cursor to querySystemUser, which
 * rebuilds mArrayList in place. That list is shared with the adapter and the send-message popup.
 * querySystemUser then calls initData to fill the header. A ContentObserver on Contacts reruns the
 * same query on every change, and a query that returns zero rows closes the screen.
 */
package com.ixbenex.cloudphone.activity;

import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.adapter.PersonDetailAdapter;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.model.PersonDetail;
import com.ixbenex.cloudphone.model.PicInfo;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.view.InnerListView;
import com.ixbenex.cloudphone.view.RoundAngleImageView;
import com.ixbenex.cloudphone.view.SendMsgPopupWindow;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 提供对一个人的电话本详细信息的查看（目前暂时不提供编辑修改）
 * 
 *
 */
public class PersonDetailActivity extends BasicActivity implements
		View.OnClickListener {
    private String TAG = PersonDetailActivity.class.getSimpleName();
    private RoundAngleImageView headImage;
    private QueryHandler queryHandler;
    private InnerListView mInnerListView;
    private TextView tv_name,  tv_work;
    /**
     * Comes from the "person" extra, or is created in querySystemUser; the query results write
     * name, mobile number and photo id into it.
     */
    private Depart contact;
    /**
     * One PersonDetail per phone row; the adapter and menuWindow hold this same instance, so it is
     * cleared and refilled in place, never replaced.
     */
    private ArrayList<PersonDetail> mArrayList;
	private ContentResolver contentResolver;
	private PersonDetailAdapter adapter;
	private SendMsgPopupWindow menuWindow;
	/**
	 * Contact id from the intent, -1 when the extra is missing; used as the query's selection
	 * argument and to build the photo URI.
	 */
	private int person_id;
	/**
	 * Copied into contact each time a query result arrives.
	 */
	private long photo_id;// 联系人头像
	private static final int QUERY_SYSTEM_USER = 0;
	/**
	 * Created on the thread that builds the activity, so observer callbacks are delivered on that
	 * thread.
	 */
	private Handler msgHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_detail);
		initView();
		person_id = getIntent().getIntExtra("person_id", -1);
		photo_id = getIntent().getLongExtra("photo_id", -1);
		Log.e(TAG, "person_id=" + person_id);

		// Must exist before startQueryInfo, which sends its query through this handler.
		queryHandler = new QueryHandler(getContentResolver());
		if (getIntent() != null && getIntent().hasExtra("person")) {
			contact = (Depart) getIntent().getSerializableExtra("person");
		}

		//开始查询通讯录联系人
		startQueryInfo();
		
		//注册一个对手机通讯录变化的观察者
		contentResolver = this.getContentResolver();
		// notifyForDescendants is true, so a change to any URI below Contacts.CONTENT_URI triggers
		// a requery; onDestroy unregisters it.
		contentResolver.registerContentObserver(Contacts.CONTENT_URI, true, observer);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// isActive gates the "user deleted" toast in querySystemUser, so the toast only shows
		// while this screen is in the foreground.
		this.isActive = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.isActive = false;
	}

	/**
	 * 开始查询person对应的用户详细信息
	 */
	private void startQueryInfo() {
		// Binds the contact id through the "?" placeholder rather than concatenating it into the
		// SQL.
		String selection = CommonDataKinds.Phone.CONTACT_ID + " = ?";
		String []selectionArgs = new String[] {String.valueOf(person_id)};
		// querySystemUser looks up each column by name, so any column it reads must be listed
		// here.
		String []projection = new String[] {
				CommonDataKinds.Phone.DISPLAY_NAME, 
				CommonDataKinds.Phone.LABEL,
				StructuredName.MIMETYPE, 
				Phone.NUMBER, 
				Phone.TYPE,
				StructuredName.FAMILY_NAME, 
				StructuredName.PREFIX,
				CommonDataKinds.Phone.CONTACT_ID};
		// The token routes the result in onQueryComplete; the cookie is unused, and rows come back
		// ordered by the primary sort key.
		queryHandler.startQuery(QUERY_SYSTEM_USER, null,
				CommonDataKinds.Phone.CONTENT_URI,
				projection,
				selection,
				selectionArgs,
				CommonDataKinds.Phone.SORT_KEY_PRIMARY);
	}

    /**
     * 初始化界面
     */
    private void initView()
    {
        tv_name=(TextView) findViewById(R.id.tv_detail_name);
        tv_work=(TextView) findViewById(R.id.tv_detail_work);
        headImage=(RoundAngleImageView) findViewById(R.id.image);
        headImage.setOnClickListener(this);
        mInnerListView=(InnerListView) findViewById(R.id.innerListView1);
        mInnerListView.setClickable(false);

		//设置自定义的ActionBar
		ActionBar actionBar = getSupportActionBar();
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_custom,null);
		// -1 is MATCH_PARENT for both width and height, so the custom view fills the action bar.
		ActionBar.LayoutParams actionBarLayoutParams = new ActionBar.LayoutParams(
				-1, -1);
		actionBarView.setLayoutParams(actionBarLayoutParams);
		actionBar.setCustomView(actionBarView);
		actionBar
				.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ActionBarUtil.ActionBarContains actionBarContainsBack = new ActionBarUtil.ActionBarContains(
				getString(R.string.person), R.drawable.icon_back_bg);
		actionBarContainsBack.setListener(new ActionBarUtil.ClickListener() {

			@Override
			public void clickActionBarItem() {
				finish();
			}
		});
		ActionBarUtil.ActionBarContains actionBarContainsMid = new ActionBarUtil.ActionBarContains(
				getString(R.string.person_contact_detail), -1);
        // The null end item leaves the right side of the action bar empty.
        ActionBarUtil.setActionBar(this, actionBarContainsBack,
                actionBarContainsMid, null);

		// Built before the adapter and menuWindow so that both receive the same list.
		mArrayList=new ArrayList<PersonDetail>();

		adapter=new PersonDetailAdapter(this , mArrayList);
		mInnerListView.setAdapter(adapter);
		((RelativeLayout)findViewById(R.id.layout_send_msg)).setOnClickListener(this);
        menuWindow = new SendMsgPopupWindow(this, mArrayList);
    }

	/**
	 * Decoded contact photo; when it is non-null, tapping the photo opens the viewer. It is
	 * recycled in onDestroy.
	 */
	private Bitmap imageDrawable = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
		if (imageDrawable!=null) {
			imageDrawable.recycle();
			imageDrawable=null;
		}
        // Pairs with the registration in onCreate.
        contentResolver.unregisterContentObserver(observer);
    }

	/**
	 * 初始化数据
	 */
	private void initData(){
		// The name comes from contact, which querySystemUser has already updated; the work line is
		// only overwritten when the factory name is non-empty.
		if (contact != null) {
			tv_name.setText(contact.getUser_name());
			if (contact.getFactory_full_name()!=null&&!TextUtils.isEmpty(contact.getFactory_full_name())) {
				tv_work.setText(contact.getFactory_full_name());
			}
		}
		InputStream input = null;
		try {
			Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, person_id);
			headImage.setTag(uri);
			// If the contact has no photo, the stream is null, decoding yields null, and the
			// placeholder is shown.
			input = Contacts.openContactPhotoInputStream(getContentResolver(),uri);
			imageDrawable = BitmapFactory.decodeStream(input);
			if (imageDrawable == null) {
				headImage.setImageResource(R.drawable.head_image_rect);
			}else {
				headImage.setImageBitmap(imageDrawable);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed here whether decoding succeeded or threw.
			if (input!=null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image:
			// Only acts when a photo was decoded; the viewer gets one PicInfo whose local path is
			// the contact URI string, under the key "data_pic".
			if (imageDrawable!=null) {
				Uri photouri=(Uri) headImage.getTag();
				PicInfo pi=new PicInfo();
				pi.setPic_localPath(photouri.toString());
				ArrayList<PicInfo> picInfos = new ArrayList<PicInfo>();
				picInfos.add(pi);
				Intent intentShow = new Intent(this, SwitchPicActivity.class);
				intentShow.putParcelableArrayListExtra("data_pic", picInfos);
				startActivity(intentShow);
			}
			break;

		case R.id.layout_send_msg:
			// Two or more numbers open the popup, which was built on this list; exactly one number
			// sends straight to it; an empty list does nothing.
			if (mArrayList.size()>1) {
				menuWindow.showAtLocation(findViewById(R.id.layout_send_msg),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}else if (!mArrayList.isEmpty()) {
				// For the number 10086 this builds "smsto:10086".
				Uri uri = Uri.parse("smsto:"+mArrayList.get(0).getNumber());
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				try {
					startActivity(it);
				} catch (ActivityNotFoundException e) {
					// No messaging app is installed.
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 监视通讯录变化的观察者
	 */
	private ContentObserver observer = new ContentObserver(msgHandler) {  
		// Any contact change reloads the full detail list.
		public void onChange(boolean selfChange) {  
			super.onChange(selfChange);
			Log.e(TAG, " table changed");
			startQueryInfo();
		}  
	}; 
	/**
	 * 查询系统用户的异步查询Handler
	 *
	 */
	private class QueryHandler extends AsyncQueryHandler {
		public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			switch (token) {
			case QUERY_SYSTEM_USER:
                querySystemUser(cursor);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 查询系统用户的数据回调
	 * 
	 * @param cursor
	 */
	private void querySystemUser(Cursor cursor) {
		// 初始化，进行数据的重新加载
		mArrayList.clear();
		// The list was just cleared; contact is created here so the setters below never see null.
		if (contact == null) {
			contact = new Depart();
		}
		contact.setPhoto_id(photo_id);
		try {
			if (cursor != null && cursor.getCount() > 0) {
				// moveToNext starts before the first row and returns false once past the last one.
				while (cursor.moveToNext()) {
					PersonDetail perDetail=new PersonDetail();
					String phone = null;
					int type = -1;
					// Column indices are looked up by name on every row.
					String mimeType = cursor.getString(cursor.getColumnIndex(StructuredName.MIMETYPE));
					String name = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME));
					type = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
					phone = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
					String lable=cursor.getString(cursor.getColumnIndex(Phone.LABEL));
					int person_id = cursor.getInt(cursor.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID));
					perDetail.setPerson_id(person_id);
					// Overwritten on every row, so the name from the last row is the one shown.
					contact.setUser_name(name);
					perDetail.setName(name);
					// Rows with an empty number are skipped entirely and add nothing to the list.
					if (!TextUtils.isEmpty(phone)) {
						// Phone rows become list entries; TYPE is mapped to a localized label
						// string.
						if (mimeType.equals(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
							Log.e(TAG, "phone=" + phone+"type="+type);
							switch (type) {
							// A custom type shows the user's own label, or a generic string when
							// the label is empty.
							case Phone.TYPE_CUSTOM:
								if (!TextUtils.isEmpty(lable)) {
									perDetail.setType(lable);;
								}else {
									perDetail.setType(getResources().getString(R.string.TYPE_CUSTOM));
								}
								perDetail.setNumber(phone);
								break;
							case Phone.TYPE_HOME:
								perDetail.setType(getResources().getString(R.string.TYPE_HOME));
								perDetail.setNumber(phone);
								break;

							// Also stored as the contact's mobile number; with several mobile
							// rows, the last one wins.
							case Phone.TYPE_MOBILE:
								perDetail.setType(getResources().getString(R.string.TYPE_MOBILE));
								perDetail.setNumber(phone);
								contact.setUser_mobile(phone);
								break;
									
							case Phone.TYPE_WORK:
								perDetail.setType(getResources().getString(R.string.TYPE_WORK));
								perDetail.setNumber(phone);
								break;
										
							case Phone.TYPE_FAX_WORK:
								perDetail.setType(getResources().getString(R.string.TYPE_FAX_WORK));
								perDetail.setNumber(phone);
								break;
										
							case Phone.TYPE_FAX_HOME:
								perDetail.setType(getResources().getString(R.string.TYPE_FAX_HOME));
								perDetail.setNumber(phone);
								break;

							case Phone.TYPE_PAGER:
								perDetail.setType(getResources().getString(R.string.TYPE_PAGER));
								perDetail.setNumber(phone);
								break;
										
							case Phone.TYPE_OTHER:
								perDetail.setType(getResources().getString(R.string.TYPE_OTHER));
								perDetail.setNumber(phone);
								break;
										
							case Phone.TYPE_CALLBACK:
								perDetail.setType(getResources().getString(R.string.TYPE_CALLBACK));
								perDetail.setNumber(phone);
								break;
										
							case Phone.TYPE_CAR:
								perDetail.setType(getResources().getString(R.string.TYPE_CAR));
								perDetail.setNumber(phone);
								break;

							case Phone.TYPE_COMPANY_MAIN:
								perDetail.setType(getResources().getString(R.string.TYPE_COMPANY_MAIN));
								perDetail.setNumber(phone);
								break;
										
							case Phone.TYPE_ISDN:
								perDetail.setType(getResources().getString(R.string.TYPE_ISDN));
								perDetail.setNumber(phone);
								break;
										
							case Phone.TYPE_MAIN:
								perDetail.setType(getResources().getString(R.string.TYPE_MAIN));
								perDetail.setNumber(phone);
								break;
										
							case Phone.TYPE_RADIO:
								perDetail.setType(getResources().getString(R.string.TYPE_RADIO));
								perDetail.setNumber(phone);
								break;
										
							case Phone.TYPE_TELEX:
								perDetail.setType(getResources().getString(R.string.TYPE_TELEX));
								perDetail.setNumber(phone);
								break;

							case Phone.TYPE_TTY_TDD:
								perDetail.setType(getResources().getString(R.string.TYPE_TTY_TDD));
								perDetail.setNumber(phone);
								break;
										
							case Phone.TYPE_WORK_MOBILE:
								perDetail.setType(getResources().getString(R.string.TYPE_WORK_MOBILE));
								perDetail.setNumber(phone);
								break;
										
							case Phone.TYPE_WORK_PAGER:
								perDetail.setType(getResources().getString(R.string.TYPE_WORK_PAGER));
								perDetail.setNumber(phone);
								break;
			
							case Phone.TYPE_ASSISTANT:
								perDetail.setType(getResources().getString(R.string.TYPE_ASSISTANT));
								perDetail.setNumber(phone);
								break;

							case Phone.TYPE_MMS:
								perDetail.setType(getResources().getString(R.string.TYPE_MMS));
								perDetail.setNumber(phone);
								break;
			
							// Unlisted types leave type and number unset, but the entry is still
							// added below.
							default:
								break;
							}
							Log.d(TAG, "lable="+lable);
							mArrayList.add(perDetail);
						} else if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
							Log.e(TAG, "name=" + phone);
							if (contact!=null) {
								contact.setUser_name(phone);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A missing contacts permission surfaces as SecurityException and shows a toast; any
			// other exception is only printed. In either case, rows read before the failure stay
			// in the list.
			if (e instanceof SecurityException) {
				Toast.makeText(this, "抱歉！请到设置中授予读取通讯录权限~", Toast.LENGTH_SHORT).show();
			}
		} finally {
			if (cursor != null) {
                // Zero rows means no phone data is left for this contact, so the screen closes.
                // The toast is only shown in the foreground and is formatted with the currently
                // shown name.
                if (cursor.getCount() == 0) {
                    String content = getResources().getString(R.string.user_delete);
                    if (isActive) {
                        content = String.format(content, tv_name.getText().toString().trim());
                        Toast.makeText(this,content,Toast.LENGTH_LONG).show();
                    }
                    finish();
                }
                cursor.close();
			}
			// Runs on success, failure and even after finish, so the header and list always
			// reflect the latest query.
			initData();
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Stays false until the first onResume.
	 */
	private boolean isActive = false;
}
