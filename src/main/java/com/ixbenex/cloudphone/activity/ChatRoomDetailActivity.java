/*
 * Shows the detail screen for a chat, either a single contact (type 0) or a work group (type 1),
 * and lets the user add people, remove members, rename, browse files, and leave or dissolve the
 * group. Database reads run on Utilities.dbQueue into tempMembers, and makeGridView then moves a
 * snapshot onto the UI thread, where members (with the add/remove tiles) feeds the grid adapter.
 * Three content observers re-run these loads when member, group or contact rows change. Leaving or
 * dissolving goes through the popup, which first checks for running downloads or uploads, then
 * sends an encrypted ORDER through pushCTPMsgImpl and drops local data. onCreate must run
 * initView, then init, before getBundle, because getBundle touches the views and starts the query
 * that fills the lists init creates.
 */
package com.ixbenex.cloudphone.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallavio.ctp.core.ORDER;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.adapter.ChatRoomAdapter;
import com.ixbenex.cloudphone.download.ThinDownloadManager;
import com.ixbenex.cloudphone.im.PushCTPMsgImpl;
import com.ixbenex.cloudphone.im.model.TImGroup;
import com.ixbenex.cloudphone.im.model.TImGroupMember;
import com.ixbenex.cloudphone.message.MessageCenter;
import com.ixbenex.cloudphone.model.ContactMetaData;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.model.GroupMemberMetaData;
import com.ixbenex.cloudphone.model.GroupMetaData;
import com.ixbenex.cloudphone.net.base.Utils;
import com.ixbenex.cloudphone.sqlite.IMDataUtil;
import com.ixbenex.cloudphone.util.ImUtil;
import com.ixbenex.cloudphone.util.Jackson;
import com.ixbenex.cloudphone.util.ScreenUtils;
import com.ixbenex.cloudphone.util.ShareUploadTask;
import com.ixbenex.cloudphone.util.Utilities;
import com.ixbenex.cloudphone.widget.CustomeProgressDialog;
import com.ixbenex.cloudphone.widget.MyAlertDialog;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatRoomDetailActivity extends BasicActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener, PushCTPMsgImpl.Response {
	/**
	 * Request code for SelectContactsActivity; onActivityResult matches it to treat the returned
	 * selection as new members.
	 */
	private static final int ADD_CONTACT_SUCCESS = 200;
	private TextView nameTextView, titleTextView, detail, backImageView;
	private GridView gridView;
	/**
	 * Initial remove-mode flag handed to the adapter; later toggling is done on adapter.isRemove,
	 * not on this field.
	 */
	private boolean isRemove = false;
	private Button btn_disslove, btn_exit;
	private LinearLayout layout_center;
	/**
	 * Created on the thread that builds the activity, so the observers built with it deliver
	 * onChange there.
	 */
	private Handler msgHandler = new Handler();
	/**
	 * 0 means the screen shows one contact whose phone number arrives in groupId; 1 means a real
	 * work group. Read from the intent extras in getBundle.
	 */
	private int type = 0;
	private String groupId;
	private Bundle mBundle;
	private String groupTitle;
	private ChatRoomAdapter adapter;
	/**
	 * Backing list of the grid adapter: the queried members followed by the add tile and, for the
	 * creator, the remove tile.
	 */
	private ArrayList<Depart> members;
	/**
	 * Only the real members, without tiles; passed as the preselected list to contact selection
	 * and used as the existing contact when creating a group.
	 */
	private ArrayList<Depart> workGroupMembers;
	/**
	 * Filled by the synchronized query methods on the database queue and copied out by
	 * makeGridView; it is never read directly by the UI.
	 */
	private ArrayList<Depart> tempMembers;
	private ContentResolver contentResolver;
	private ContentObserver contentObserver, renameObserver;
	private Dialog loadingDialog;
	private int navigationBarHeight = 0;
	/**
	 * Stays false until the creator lookup in getBundle finishes, so the popup and tiles first
	 * reflect the non-creator case.
	 */
	private boolean isCreater;
	private String createDateString = "";
	private String login_account;
	private String company_Number;
	private int groupType;
	private PushCTPMsgImpl pushCTPMsgImpl;
	private PopupWindow popupWindow;
	/**
	 * Tracks whether the exit popup was opened through showPopWindow so Back can close it instead
	 * of leaving.
	 */
	private boolean showing;
	private TextView chatroom_detail_relaseTextView;
	private CustomeProgressDialog progressDialog;
	private String login_user_id;
	/**
	 * Number of real members shown in the title; decremented locally after a confirmed removal
	 * without waiting for a re-query.
	 */
	private int memberCount = 0;
	private View bottomView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_chatroom_detail);
		// Observers are built here, after msgHandler exists, and registered only after getBundle
		// so the first load is not doubled by them.
		contentObserver = new MsgObsever();
		renameObserver = new renameObsever();
		initView();
		login_account = PreferencesManager.getInstance(this).getLoginInfo(
				"login_account", "");
		company_Number = PreferencesManager.getInstance(this).getLoginInfo(
				"factory_num", "");
		login_user_id = PreferencesManager.getInstance(this).getLoginInfo(
				"login_User_Id", "");

		PreferencesManager.getInstance(this).getSharePreference("login_info")
				.registerOnSharedPreferenceChangeListener(this);

		backImageView.setText("返回");
		contentResolver = getContentResolver();
		pushCTPMsgImpl = new PushCTPMsgImpl(this);
		// Column count depends only on screen width, so it is set once before the adapter is
		// attached in init.
		setGrideNumColumns();
		init();
		getBundle();
		setListener();
		contentResolver.registerContentObserver(
				GroupMemberMetaData.GroupMemberTableMetaData.CONTENT_URI, true,
				contentObserver);
		contentResolver.registerContentObserver(
				GroupMetaData.WorkGroupTableMetaData.CONTENT_URI, true,
				renameObserver);
		contentResolver
				.registerContentObserver(
						ContactMetaData.ContactTableMetaData.CONTENT_URI, true,
						userContentObserver);
		// Builds the popup with the non-creator label; getBundle rebuilds it once the creator
		// lookup completes.
		creatPopupwindow();
	}

	/**
	 * Reads the launch extras and kicks off the member load; assumes extras are present, since
	 * mBundle is dereferenced without a check. Also re-run by UserContentObserver whenever
	 * contacts change.
	 */
	private void getBundle() {
		mBundle = getIntent().getExtras();
		type = mBundle.getInt("type", 0);
		groupId = mBundle.getString("groupId");
		groupTitle = mBundle.getString("title");
		createDateString = mBundle.getString("createDate");
		groupType = mBundle.getInt("groupType", 0);
		// For groups, compares the stored creator with the logged-in account on the database
		// queue, then on the UI thread shows dissolve for the creator or exit for everyone else.
		if (type == 1) {
			Utilities.dbQueue.postRunnable(new Runnable() {

				@Override
				public void run() {
					String creater = IMDataUtil.queryGroupCreater(groupId,
							ChatRoomDetailActivity.this);
					isCreater = TextUtils.equals(creater, login_account);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (isCreater) {
								btn_disslove.setVisibility(View.VISIBLE);
								btn_exit.setVisibility(View.GONE);
							} else {
								btn_exit.setVisibility(View.VISIBLE);
								btn_disslove.setVisibility(View.GONE);
							}
							// Recreated here because the delete-button text is fixed at creation
							// time from isCreater.
							creatPopupwindow();
						}
					});
				}
			});
		} else {
			btn_disslove.setVisibility(View.GONE);
			btn_exit.setVisibility(View.GONE);
		}

		// A single contact has no group settings section and no header detail text.
		if (type == 0) {
			layout_center.setVisibility(View.GONE);
			detail.setText("");
		}
		if (TextUtils.isEmpty(groupTitle)) {
			nameTextView.setHint("未命名");
		} else {
			nameTextView.setText(groupTitle);
		}
		startQuery();
	}

	/**
	 * Called by renameObsever after group rows change: reloads the title from the database off the
	 * UI thread and then updates the name view.
	 */
	private void getGroupName() {
		Utilities.dbQueue.postRunnable(new Runnable() {

			@Override
			public void run() {
				groupTitle = IMDataUtil.querygroupTitle(groupId,
						ChatRoomDetailActivity.this);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						nameTextView.setText(groupTitle);
					}
				});
			}
		});
	}

	/**
	 * Chooses the contact query for type 0 or the member query for groups, then hands the result
	 * to makeGridView; all of it runs on the database queue so UI code never touches the cursor.
	 */
	private void startQuery() {
		Utilities.dbQueue.postRunnable(new Runnable() {

			@Override
			public void run() {
				if (type == 0) {
					queryPerson();
				} else {
					querymembers();
				}
				makeGridView();
			}
		});
	}

	/**
	 * Takes a snapshot of tempMembers on the calling thread, then on the UI thread copies it into
	 * both lists before the tiles are added, so workGroupMembers holds only real members and
	 * memberCount excludes the tiles.
	 */
	private synchronized void makeGridView() {
		final ArrayList<Depart> snapshot = new ArrayList<Depart>(tempMembers);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				memberCount = snapshot.size();
				if (type == 0) {
					titleTextView.setText("简介");
				} else {
					titleTextView.setText("聊天信息" + "(" + memberCount
							+ "人)");
				}
				members.clear();
				members.addAll(snapshot);
				workGroupMembers.clear();
				workGroupMembers.addAll(snapshot);
				// Tiles are appended after the copy, so memberCount and workGroupMembers stay free
				// of them.
				addManageGroupButton();
				gridView.setAdapter(adapter);
			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases every observer and the preference listener registered in onCreate so they stop
		// calling into a destroyed activity.
		contentResolver.unregisterContentObserver(contentObserver);
		contentResolver.unregisterContentObserver(renameObserver);
		PreferencesManager.getInstance(this).getSharePreference("login_info")
				.unregisterOnSharedPreferenceChangeListener(this);
		contentResolver.unregisterContentObserver(userContentObserver);
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.grideview_members);
		btn_disslove = (Button) findViewById(R.id.btn_disslove);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		nameTextView = (TextView) findViewById(R.id.tv_title);

		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_title);
		backImageView = (TextView) layout.findViewById(R.id.backbtn);
		titleTextView = (TextView) layout.findViewById(R.id.title);
		detail = (TextView) layout.findViewById(R.id.detail);

		// Text that ends remove mode; hidden until the remove tile is tapped.
		chatroom_detail_relaseTextView = (TextView) findViewById(R.id.chatroom_detail_relese);
		layout_center = (LinearLayout) findViewById(R.id.layout_center);
		bottomView = findViewById(R.id.layout_bottom);
	}

	/**
	 * Creates the three lists and an adapter over members, so later edits to members are what the
	 * grid displays.
	 */
	private void init() {
		workGroupMembers = new ArrayList<Depart>();
		members = new ArrayList<Depart>();
		tempMembers = new ArrayList<Depart>();
		adapter = new ChatRoomAdapter(this.getApplicationContext(), members,
				isRemove);
		gridView.setAdapter(adapter);
	}

	/**
	 * Fits as many 70dp tiles with 10dp gaps as the width allows; adding one gap to the width
	 * accounts for the missing trailing gap. Example: 1080px at density 3 gives
	 * (1080+30)/(210+30)=4.6, so 4 columns.
	 */
	private void setGrideNumColumns() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int windowWidth = metric.widthPixels;
		float dendity = metric.density;
		float childWidth = 70 * dendity;
		float padding = 10 * dendity;
		int clomn = (int) ((windowWidth + padding) / (childWidth + padding));
		gridView.setNumColumns(clomn);
	}

	/**
	 * Adds the add tile (user id -111) for everyone and the remove tile (user id -112) only for
	 * the creator; the click listener recognises tiles by both name and id.
	 */
	private void addManageGroupButton(){
		Depart departAdd = new Depart();
		departAdd.setUser_name("添加");
		departAdd.setUser_id(-111);
		members.add(departAdd);

		if(isCreater){
			Depart departRemove = new Depart();
			departRemove.setUser_name("删除");
			departRemove.setUser_id(-112);
			members.add(departRemove);
		}
	}

	private void setListener() {
		backImageView.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		btn_disslove.setOnClickListener(this);
		chatroom_detail_relaseTextView.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_modity_title)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.layout_file)).setOnClickListener(this);
		// Tile clicks are tested first so they keep working in remove mode; other cells either
		// confirm a removal in remove mode or open the member's detail page.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				String username = members.get(position).getUser_name();
				if(!TextUtils.isEmpty(username)&&username.equals("添加")&&members.get(position).getUser_id()==-111){
					Intent intent = new Intent(ChatRoomDetailActivity.this, SelectContactsActivity.class);
					// For a group the picker gets the group id and hides the logged-in user; for a
					// single contact it gets the current member list instead.
					if(type==1){
						intent.putExtra("groupId", groupId);
						intent.putExtra("cancelLoginUser", true);
					}else{
						intent.putExtra("chat_hasSelectmembers", workGroupMembers);
						intent.putExtra("cancelLoginUser", false);
					}
					intent.putExtra("from", "CHATROOMDETAIL");
					startActivityForResult(intent, ADD_CONTACT_SUCCESS);
				}else if(!TextUtils.isEmpty(username)&&username.equals("删除")&&members.get(position).getUser_id()==-112){
					adapter.isRemove = true;
					adapter.notifyDataSetChanged();
					chatroom_detail_relaseTextView.setVisibility(View.VISIBLE);
				}else if(adapter.isRemove){
					// The logged-in user cannot be removed from the list, so tapping one's own
					// cell in remove mode does nothing.
					if(members.get(position).getUser_mobile().equals(login_account)){
						return;
					}
					// Falls back to the phone number when the member has no display name, so the
					// prompt always names someone.
					if(TextUtils.isEmpty(username)){
						username = members.get(position).getUser_mobile();
					}
					showDialog("请确认要将" + username + "移除工作组吗", 0,
							members.get(position).getUser_mobile(),position);
				}else{
					Intent intent = new Intent(ChatRoomDetailActivity.this,
							MemberDetailActivity.class);
					intent.putExtra("member", (Serializable) members.get(position));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Leaves remove mode and hides this text again.
			case R.id.chatroom_detail_relese:
				adapter.isRemove = false;
				chatroom_detail_relaseTextView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			case R.id.image_yes:
				adapter.isRemove = false;
				adapter.notifyDataSetChanged();
				break;

			case R.id.layout_modity_title:
				Intent intent_createWork = new Intent(this,
						CreateWorkGroupActivity.class);
				intent_createWork.putExtra("group_id", groupId);
				intent_createWork.putExtra("create_date", createDateString);
				intent_createWork.putExtra("group_name", groupTitle);
				startActivity(intent_createWork);
				break;
			// Forwards all launch extras unchanged, so the file list sees the same groupId, type
			// and title.
			case R.id.layout_file:
				Intent intent1 = new Intent(this, FileListActivity.class);
				intent1.putExtras(mBundle);
				startActivity(intent1);
				break;
			// Exit and dissolve share one popup; its delete button text already reflects whether
			// the user is the creator.
			case R.id.btn_exit:
				showPopWindow();
				break;
			case R.id.btn_disslove:
				showPopWindow();
				break;
			case R.id.chatroom_cancel_btn:
				hidePopWindow();
				break;

			// Before leaving, a running download for this group takes priority and is asked about
			// first; only without one are pending uploads checked. Confirming stops or cancels
			// that transfer and then quits; cancelling just closes the popup.
			case R.id.chatroom_delete_btn:
				if(ThinDownloadManager.getInstance().queryIsRunning(groupId)){
					MyAlertDialog alertDialog;
					AlertDialog.Builder builder;
					alertDialog = new MyAlertDialog(ChatRoomDetailActivity.this);
					builder = alertDialog.getBuilder();
					builder.setTitle("提示")
							.setMessage("正在下载文件，是否继续退出？")
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ThinDownloadManager.getInstance().stop(groupId);
									quitGroup();
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									hidePopWindow();
								}
							});
					alertDialog.setBuilder(builder);
					alertDialog.Show();
				}else {
					if(ShareUploadTask.uploadTasks.containsKey(groupId)){
						MyAlertDialog alertDialog;
						AlertDialog.Builder builder;
						alertDialog = new MyAlertDialog(ChatRoomDetailActivity.this);
						builder = alertDialog.getBuilder();
						builder.setTitle("提示")
								.setMessage("正在上传文件，是否继续退出？")
								.setPositiveButton("确认", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										ShareUploadTask.cancelAll(groupId);
										quitGroup();
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										hidePopWindow();
									}
								});
						alertDialog.setBuilder(builder);
						alertDialog.Show();
					}else{
						quitGroup();
					}
				}

				break;
			case R.id.backbtn:
				finish();
				break;
		}
	}

	/**
	 * Creators dissolve the whole group, others remove only themselves; either path then closes
	 * the popup.
	 */
	private void quitGroup() {
		if (!isCreater) {
			exitGroup(login_account);
		} else {
			dissolveGroup();
		}
		hidePopWindow();
	}

	/**
	 * Inflates the exit popup, labels its delete button for creator or member, and wires both
	 * buttons to onClick.
	 */
	private void creatPopupwindow() {
		View view = LinearLayout.inflate(this, R.layout.chatroom_popupwindow, null);
		Button chatroom_delete_btn = (Button) view.findViewById(R.id.chatroom_delete_btn);
		Button chatroom_cancel_btn = (Button) view.findViewById(R.id.chatroom_cancel_btn);
		if (isCreater) {
			chatroom_delete_btn.setText("确认解散工作组");
		} else {
			chatroom_delete_btn.setText("确认退出工作组");
		}
		popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.setOutsideTouchable(true);

		chatroom_delete_btn.setOnClickListener(this);
		chatroom_cancel_btn.setOnClickListener(this);

		view.getBackground().setAlpha(100);
		// Consumes every touch on the popup root; a finger lifted above the top of the inner
		// button panel dismisses the popup.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = view.findViewById(R.id.chatroom_pop_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popupWindow.dismiss();
					}
				}
				return true;
			}
		});

		// With a navigation bar present the popup is shortened by its height, and showPopWindow
		// offsets it upward by the same amount so it sits above the bar.
		boolean isHave = ScreenUtils.checkDeviceHasNavigationBar(this);
		if (isHave) {
			navigationBarHeight = ScreenUtils.getNavigationBarHeight(this);
			int screenHeight = ScreenUtils.getScreenHeight(this);
			popupWindow.setHeight(screenHeight - navigationBarHeight);
		}
	}

	private void showPopWindow() {
		showing = true;
		popupWindow.showAtLocation(getWindow().getDecorView(),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				navigationBarHeight);
	}

	private void hidePopWindow() {
		showing = false;
		popupWindow.dismiss();
	}

	@Override
	public void onBackPressed() {
		if (showing) {
			hidePopWindow();
		} else {
			super.onBackPressed();
		}
	}


	/**
	 * Sends a membership order with status 0 for the given phone, whether it is the user leaving
	 * or a member being removed. Only when the phone is the logged-in account are the local group
	 * and chat deleted and both chat screens closed.
	 */
	private void exitGroup(String mobile) {
		TImGroupMember groupMember = new TImGroupMember();
		groupMember.setGroupid(groupId);
		groupMember.setStatus(0);
		groupMember.setUserphone(mobile);
		String json = Jackson.toJSONString(groupMember);
		ORDER order = new ORDER();
		// The JSON payload is passed through Utils.Encryption before it is set as the order body.
		order.setBody(Utils.Encryption(json));
		order.setCnumber(company_Number);
		order.setMessageid(groupId);
		order.setModule(1);
		order.setOrdertype(2);
		order.setSenduser(login_account);
		pushCTPMsgImpl.sendOrder(order);
		if (mobile.equals(login_account)) {
			IMDataUtil.deleteGroup(groupId, this);
			IMDataUtil.deleteChat(groupId, this);

			MessageCenter.getInstance().removeChat(groupId);
			((CPApplication) getApplication()).finishActivity(ChatRoomActivity.class.getName());
			finish();
		}

	}

	/**
	 * Sends a group order with status 0 carrying the current name and type, then deletes the local
	 * group, drops its chat from MessageCenter and closes both chat screens without waiting for a
	 * reply.
	 */
	private void dissolveGroup() {
		TImGroup group = new TImGroup();
		group.setCnumber(company_Number);
		group.setGrouptype(groupType);
		group.setId(groupId);
		group.setName(groupTitle);
		group.setIsservice(0);
		group.setStatus(0);
		String json = Jackson.toJSONString(group);
		ORDER order = new ORDER();
		order.setBody(Utils.Encryption(json));
		order.setCnumber(company_Number);
		order.setMessageid(groupId);
		order.setModule(0);
		order.setOrdertype(2);
		order.setSenduser(login_account);
		pushCTPMsgImpl.sendOrder(order);
		IMDataUtil.deleteGroup(groupId, this);
		MessageCenter.getInstance().removeChat(groupId);
		((CPApplication) getApplication()).finishActivity(ChatRoomActivity.class.getName());
		finish();

	}

	/*
	 * 查询指定号码的联系人信息
	 */

	private synchronized void queryPerson() {
		// Cleared first so a re-query never appends to a previous result; synchronized with
		// makeGridView so the snapshot never sees a half-filled list.
		tempMembers.clear();
		Cursor cursor = null;
		try {
			String login_user_id = PreferencesManager.getInstance(this)
					.getLoginInfo("login_User_Id", "");
			String enterprise_id = PreferencesManager.getInstance(this)
					.getLoginInfo("enterprise_id", "");
			// In type 0 groupId holds a phone number, so it is matched against mobile_phone; only
			// contacts with state 1 for the current login user and enterprise are returned.
			cursor = getContentResolver().query(
					ContactMetaData.ContactTableMetaData.CONTENT_URI,
					new String[] { "display_name, contact_id, department_id, mobile_phone, local_photo_path, remote_photo_url" },
					"mobile_phone= ? and state=? and login_user_id= ? and enterprise_id= ? ",
					new String[] { groupId, String.valueOf(1), login_user_id,
							enterprise_id }, null);
			// Each row becomes one checked, non-department entry with the default head image; on
			// an exception tempMembers keeps whatever rows were read before it.
			while (cursor.moveToNext()) {
				Depart depart = new Depart();
				depart.setDepart(false);
				depart.setChecked(true);
				depart.setUser_mobile(cursor.getString(cursor
						.getColumnIndex("mobile_phone")));
				depart.setUser_name(cursor.getString(cursor
						.getColumnIndex("display_name")));
				depart.setUser_localPath(cursor
						.getString(cursor
								.getColumnIndex("local_photo_path")));
				depart.setUser_photourl(cursor
						.getString(cursor
								.getColumnIndex("remote_photo_url")));
				depart.setUser_resourcePath(R.drawable.head_image);
				depart.setUser_id(cursor.getInt(cursor
						.getColumnIndex("contact_id")));
				depart.setDept_id(cursor.getInt(cursor
						.getColumnIndex("department_id")));
				depart.setFrom(1);
				tempMembers.add(depart);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

	}

	/*
	 * 查询群组中的所有成员
	 */
	private synchronized void querymembers() {
		// Same clearing and locking rules as queryPerson, but reads the joined member/contact view
		// for the group id.
		tempMembers.clear();
		String login_user_id = PreferencesManager.getInstance(this)
				.getLoginInfo("login_User_Id", "");
		String enterprise_id = PreferencesManager.getInstance(this)
				.getLoginInfo("enterprise_id", "");
		Cursor cursor = null;
		try {
			// A null projection returns every column of the joined view, which is why user_phone
			// and is_vnet can be read below.
			cursor = getContentResolver()
					.query(GroupMemberMetaData.GroupMemberTableMetaData.MEMBER_INFO_CONTENT_URI,
							null,
							"group_member.[group_id]= ? and contact.[state]= ? and contact.[login_user_id]= ? and contact.[enterprise_id]= ? ",
							new String[] { groupId, String.valueOf(1), login_user_id, enterprise_id }, null);
			while (cursor.moveToNext()) {
				Depart depart = new Depart();
				depart.setDepart(false);
				depart.setChecked(true);
				depart.setUser_mobile(cursor
						.getString(cursor
								.getColumnIndex("user_phone")));
				depart.setUser_name(cursor
						.getString(cursor
								.getColumnIndex("display_name")));
				depart.setUser_localPath(cursor
						.getString(cursor
								.getColumnIndex("local_photo_path")));
				depart.setUser_photourl(cursor
						.getString(cursor
								.getColumnIndex("remote_photo_url")));
				depart.setUser_id(cursor
						.getInt(cursor
								.getColumnIndex("contact_id")));
				depart.setDept_id(cursor.getInt(cursor
						.getColumnIndex("department_id")));
				depart.setUser_resourcePath(R.drawable.head_image);
				String isvnet = cursor.getString(cursor.getColumnIndex("is_vnet"));
				// Any value other than "0" or "1", including null, becomes "0" so parseInt cannot
				// throw; for example "2" yields 0.
				if(!"0".equals(isvnet) && !"1".equals(isvnet)){
					isvnet = "0";
				}
				int isVnet = Integer.parseInt(isvnet);
				depart.setUser_isvnet(isVnet);
				depart.setFrom(1);
				tempMembers.add(depart);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * flag 0 removes the member with the given phone and, unless position is -1, also drops that
	 * grid cell and updates the count; flag 1 dissolves the group. The grid only ever calls it
	 * with flag 0.
	 */
	private void showDialog(String msg, final int flag, final String mobile, final int position) {
		MyAlertDialog alertDialog = new MyAlertDialog(this);
		AlertDialog.Builder builder = alertDialog.getBuilder();
		builder.setMessage(msg);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (flag == 0) {
					exitGroup(mobile);
					if (position != -1) {
						// Removes by position in members, which matches the grid position because
						// the cell was taken from members in the click listener.
						members.remove(position);
						adapter.notifyDataSetChanged();
					}
					memberCount--;
					titleTextView.setText("聊天信息" + "(" + memberCount
							+ "人)");
				} else if (flag == 1) {
					dissolveGroup();
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.setBuilder(builder);
		alertDialog.Show();
	}

	/**
	 * Watches the contact table; any change replays getBundle, so the creator check, title and
	 * member list are all refreshed.
	 */
	private ContentObserver userContentObserver = new UserContentObserver();

	private class UserContentObserver extends ContentObserver {

		public UserContentObserver() {
			super(msgHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			getBundle();

		}
	}

	

	/**
	 * Re-runs the member query whenever group member rows change.
	 */
	private class MsgObsever extends ContentObserver {
		public MsgObsever() {
			super(msgHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			startQuery();
		}
	}

	/**
	 * Reloads only the title when group rows change.
	 */
	private class renameObsever extends ContentObserver {
		public renameObsever() {
			super(msgHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			getGroupName();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ADD_CONTACT_SUCCESS:
					// Selected phone numbers from the picker; for a single contact they are
					// combined with the viewed contact to create a new group.
					ArrayList<String> selectDeparts = (ArrayList<String>) data.getSerializableExtra("selectDepts");
					String groupName = data.getStringExtra("groupName");
					if (type == 0) {// 创建
						progressDialog = CustomeProgressDialog.show(this,
								"创建工作组", "稍等", true, false);
						// Assumes the viewed contact was loaded, since get(0) on an empty list
						// would throw.
						selectDeparts.add(workGroupMembers.get(0).getUser_mobile());
						// Passes this activity as the response target, so onResponse or
						// onErrorResponse later closes the progress dialog.
						ImUtil.createGroup(this, null, groupName, "",selectDeparts, this);
					} else {// 群成员扩展
						// Existing group: the new members are added directly, and the member
						// observer refreshes the grid once the rows change.
						ImUtil.addGroupMember(this, groupId, selectDeparts);
					}
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		login_account = sharedPreferences.getString("login_account", "");
		company_Number = sharedPreferences.getString("factory_num", "");
		login_user_id = sharedPreferences.getString("login_User_Id", "");
	}

	@Override
	public void onResponse(String result, final Intent intent) {
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		if(intent!=null){
			Utilities.stageQueue.postRunnable(new Runnable() {
				@Override
				public void run() {
					startActivity(intent);
				}
			},500);
		}
	}

	@Override
	public void onErrorResponse() {
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
	}
}
