/*
 * Shows the chat list screen. onCreateView builds a list with a network-notice header and binds
 * the audio server. It also registers a connectivity receiver and handler codes, then posts
 * message 500 so msgHandler fills imLists from MessageCenter. Each row has a swipe menu with CALL,
 * MEETING and DEL items, and their visibility is set when a swipe starts, based on chat type,
 * group type and permission bits. Row taps open ChatRoomActivity, and contact selection comes back
 * through onActivityResult, which either opens a one-to-one chat or asks ImUtil to create a group.
 * onDestroyView undoes the audio binding, the receiver and the handler registrations that
 * onCreateView made.
 */
package com.ixbenex.cloudphone.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.gallavio.android.AppInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalrero.gallavio.engine.SyncEngine;
import com.teldaria.handmessage.HandlerManager;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.ChatRoomActivity;
import com.ixbenex.cloudphone.activity.EditConference;
import com.ixbenex.cloudphone.activity.SelectContactsActivity;
import com.ixbenex.cloudphone.adapter.ImListAdapter;
import com.ixbenex.cloudphone.audio.AudioManager;
import com.ixbenex.cloudphone.dialpad.CallManager;
import com.ixbenex.cloudphone.im.PushCTPMsgImpl;
import com.ixbenex.cloudphone.message.MessageCenter;
import com.ixbenex.cloudphone.model.ContactMetaData;
import com.ixbenex.cloudphone.model.IMListBean;
import com.ixbenex.cloudphone.myInterface.OnTopClickListener;
import com.ixbenex.cloudphone.sqlite.IMTransaction;
import com.ixbenex.cloudphone.util.ImUtil;
import com.ixbenex.cloudphone.util.LoginUserUtil;
import com.ixbenex.cloudphone.util.Utilities;
import com.ixbenex.cloudphone.view.CircleImageView;
import com.ixbenex.cloudphone.widget.CustomeProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must implement OnTopClickListener, because onAttach casts it and the top-left
 * layout click forwards to it; the class also serves as the group-creation callback passed to
 * ImUtil.createGroup.
 */
public class IMFragment extends Fragment implements View.OnClickListener,
		PushCTPMsgImpl.Response {
	public static final String TAG = "IMFragment";
	/**
	 * Request code used by both contact-selection entry points and matched again in
	 * onActivityResult.
	 */
	public static final int ADD_CHAT_SUCCESS = 0X66;
	public static final int STR_MAX_CHAR_COUNT = 20;
	
	private OnTopClickListener onTopClickListener;
	private SwipeMenuListView imListView;
	private ImageView addImageView;
	private ImageView createChat;
	private boolean isAudioServerBind = false;
	private CustomeProgressDialog progressDialog;
	private List<IMListBean> imLists;
	private ImListAdapter adapter;
	private View header;
	private View headview;
	private TextView mTextHeader;
	public static final String LOCAL_ACTION = "CloudConnect";
	public static final String CONNECT_STATUS = "CloudIsConnect";
    private ViewGroup topleftLayout;
    public CircleImageView circleImageView;
    /**
     * Set to 1 by mNetStateReceiver when no network is available, which makes a tap on the header
     * text open system settings; while it holds 2, a restored connection leaves the header shown.
     */
    private int	ConnectStatus;
	/**
	 * Handles codes delivered both by local posts and through HandlerManager registrations; code
	 * 500 rebuilds the visible chat list from MessageCenter's current chats.
	 */
	private final Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SyncEngine.SYNC_USER_END:
				Log.d(TAG, "Constants.SYNC_USER_END");
				break;
			// 获取最新会话列表
			case 500:
				List<IMListBean> temp2 = MessageCenter.getInstance().getChats();
				// The list is cleared and refilled in place rather than reassigned, so it stays
				// the same object that was handed to ImListAdapter before notifyDataSetChanged.
				imLists.clear();
				imLists.addAll(temp2);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_im, null);
		// The header is inflated on its own so that initView can attach it to the list and toggle
		// its headview child for the network notice.
		header = inflater.inflate(R.layout.im_list_head, null);
		headview = header.findViewById(R.id.headview);
		initView(view);

		// The bind result is kept so onDestroyView unbinds only when this call actually bound.
		isAudioServerBind = AudioManager.getIntence().bindAudioServer(getActivity());
		AppInitializer.getInstance().reOnLineCTPService();

		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on each view creation and unregistered in onDestroyView, so the two calls
		// must stay paired.
		getActivity().registerReceiver(mNetStateReceiver, filter);
        registerHandler();
        
        // Posted instead of run directly, so the first list fill happens on a later pass of the
        // handler's looper, after initView has created imLists and the adapter.
        Message.obtain(msgHandler, 500).sendToTarget();
        
        // An empty stored mask leaves function_mask at -1, which has every bit set, so the bit-4
        // test below passes; for example, a stored "12" gives 12 & 4 = 4, which also passes, while
        // "8" gives 0. A non-numeric value would make parseInt throw.
        String mask = PreferencesManager.getInstance(getActivity()).getLoginInfo("function_permission", "");
        int function_mask = -1;
        if(!TextUtils.isEmpty(mask)){
        	 function_mask = Integer.parseInt(mask);
        }
        
        // load chats from the database when function bit 4 is granted and none are in memory yet
        if((function_mask&4)!=0){
        	 if(MessageCenter.getInstance().getChats().size() == 0){
        		 MessageCenter.getInstance().getChatsFromDb();
        	 }
        }

		return view;

	}

	/**
	 * Subscribes msgHandler to the two codes so other components can trigger a list reload;
	 * unRegisterHandler must remove the same pairs.
	 */
	private void registerHandler() {
		HandlerManager.getInstance().registerHandler(msgHandler,SyncEngine.SYNC_USER_END, null);
		HandlerManager.getInstance().registerHandler(msgHandler,500, null);
		
	}
	private void unRegisterHandler(){
		HandlerManager.getInstance().unRegisterHandler(msgHandler, SyncEngine.SYNC_USER_END);
		HandlerManager.getInstance().unRegisterHandler(msgHandler, 500);
	}
	private void initView(View view) {

		ViewGroup titlelayout = (ViewGroup) view.findViewById(R.id.titlelayout);

		 (titlelayout.findViewById(R.id.backbtn)).setVisibility(View.GONE);
		 topleftLayout = (ViewGroup) titlelayout.findViewById(R.id.top_left_layout);
		 circleImageView = (CircleImageView) topleftLayout
					.findViewById(R.id.circleImageView1);
		
			if(LoginUserUtil.getLoginUser(getActivity())!=null){
				String photo;
				if(!TextUtils.isEmpty(LoginUserUtil.getLoginUser(getActivity()).getUser_localPath())){
					 photo = "file://"+LoginUserUtil.getLoginUser(getActivity()).getUser_localPath();
				}else {
					photo = LoginUserUtil.getLoginUser(getActivity()).getUser_photourl();
				}
				if(!TextUtils.isEmpty(photo)){
				
					ImageLoader.getInstance().displayImageWithoutSize(photo,circleImageView,CPApplication.rectOptions,null,null);
				}
			}
		 
		((TextView) titlelayout.findViewById(R.id.title))
				.setText(R.string.msg_title);
		addImageView = ((ImageView) titlelayout
				.findViewById(R.id.right_imageview));
          addImageView.setImageResource(R.drawable.msg_actionbar_more);
		topleftLayout.setVisibility(View.VISIBLE);
		addImageView.setVisibility(View.VISIBLE);

		View v = view.findViewById(R.id.createGroup);
		v.setOnClickListener(this);
		createChat = (ImageView) view.findViewById(R.id.createGroup);
		imListView = (SwipeMenuListView) view.findViewById(R.id.lv_calllog);
		imListView.setIsTouchOutsideClose(true);
		imLists = new ArrayList<IMListBean>();
		adapter = new ImListAdapter(getActivity(), imLists);
		// The header is added at most once, so list position 0 is the header and data rows start
		// at position 1; the swipe, long-click and click listeners offset positions accordingly.
		if(imListView!=null&&imListView.getHeaderViewsCount()==0){
			imListView.addHeaderView(header, null, false);
		}
		
		headview.setVisibility(View.GONE);
		mTextHeader = (TextView) header.findViewById(R.id.status);
		mTextHeader.setOnClickListener(this);
		ImageView mChatImageView = (ImageView)view.findViewById(R.id.addChatImageView);
		
		mChatImageView.setOnClickListener(this);
		imListView.setAdapter(adapter);

		createChat.setOnClickListener(this);
		addImageView.setOnClickListener(this);
        // Forwards taps to the activity listener captured in onAttach.
        topleftLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onTopClickListener.showMore();
			}
		});
		
		
		initSwipeMenu();
	}

	/**
	 * 设置菜单的显隐
	 * 
	 * @param tag
	 *            View的Tag
	 * @param visible
	 *            View的可见性
	 */
	private void setSwipeMenuVisible(String tag, int visible) {
		// Works on the row currently being touched and finds a menu item by the tag given in the
		// menu creator ("CALL", "MEETING" or "DEL"); an unknown tag is ignored.
		SwipeMenuLayout group = imListView.getTouchView();
		View call = group.findViewWithTag(tag);
		if (call != null) {
			call.setVisibility(visible);
		}
	}

	/**
	 * Looks up contact_id in the contacts provider for this mobile number, scoped to the logged-in
	 * user id, the enterprise number and state 1. If several rows match, the first is used, and 0
	 * is returned when nothing matches or the query throws.
	 */
	private int queryUserId(String mobile) {
		int call_user_id = 0;
		String login_user_id = PreferencesManager.getInstance(getActivity())
				.getLoginInfo("login_User_Id", "");
		String enterprise_num = PreferencesManager.getInstance(getActivity()).getLoginInfo("factory_num", "");
		Cursor cursor = null;
		try {
			cursor = getActivity().getContentResolver().query(
					ContactMetaData.ContactTableMetaData.CONTENT_URI,
					new String[] { "contact_id" },
					"login_user_id= ? and enterprise_number = ? and mobile_phone= ? and state = ?",
					new String[] { login_user_id, enterprise_num, mobile, String.valueOf(1) }, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
						call_user_id = cursor.getInt(cursor
								.getColumnIndex("contact_id"));
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return call_user_id;

	}

	// 滑动结束在某一条目上时为 2，否则为 0
	public static int SWIPE_STATE = 0;

	/**
	 * 初始化侧滑菜单
	 */
	private void initSwipeMenu() {
		// Items are added in the order CALL, MEETING, DEL, which the click listener relies on as
		// menu indexes 0, 1 and 2; the tags let setSwipeMenuVisible find each item later.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "CALL" item
				SwipeMenuItem callItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				// set item background
				callItem.setBackground(R.drawable.item_im_call_bg);
				// set item width
				callItem.setWidth(imListView.dp2px(90));
				// set a icon
				callItem.setIcon(R.drawable.action_im_call_focusbig);
				callItem.setTitle(R.string.call);
				callItem.setTitleColor(Color.WHITE);

				callItem.setTag("CALL");
				menu.addMenuItem(callItem);

				// create "MEETING" item
				SwipeMenuItem meetingItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				// set item background
				meetingItem
						.setBackground(new ColorDrawable(Color.rgb(0xCF, 0xCF,
								0xCF)));
				// set item width
				meetingItem.setWidth(imListView.dp2px(90));
				// set a icon
				meetingItem.setIcon(getResources().getDrawable(R.drawable.im_meetting_group_normal));
				meetingItem.setTitle(R.string.meeting);
				meetingItem.setTitleColor(Color.DKGRAY);
				meetingItem.setTag("MEETING");
				menu.addMenuItem(meetingItem);

				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(imListView.dp2px(90));
				// set item title
				deleteItem.setTitle(R.string.delete);
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTag("DEL");
				menu.addMenuItem(deleteItem);

			}
		};

		imListView.setMenuCreator(creator);

		imListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							final int index) {
						final int pos = position;
						IMListBean item = imLists.get(position);
						switch (index) {
						case 0:
							// callItem
							int user_id = queryUserId(item.getChatId());
							CallManager.DialReceiver receiver = new CallManager.DialReceiver();
							receiver.setInputNumber("");
							receiver.setShortNumber(item.getVoip());
							receiver.setNormalNumber(item.getChatId());
							receiver.setCallShortPriority(true);
							receiver.setName(item.getChatTitle());
							receiver.setFrom("app");
							receiver.setDeptName(item.getDepart());
							receiver.setPersonId(user_id);
							CallManager.dial(getActivity(),receiver);
							break;
						case 1:
							// MEETING
							Intent intent = new Intent(getActivity(),
									EditConference.class);
							// Opens EditConference with the chat id passed as groupId.
							intent.putExtra("EDIT", 2);
							intent.putExtra("groupId", item.getChatId());
							getActivity().startActivity(intent);
							break;
						case 2:
							// delete
							// 删除 内存中对象 数据库中 记录
							MessageCenter.getInstance().removeChat(pos);
							imLists.remove(pos);
							adapter.notifyDataSetChanged();
							final String chatId = item.getChatId();
							final boolean isGroup = item.getType() == 1;
							Utilities.dbQueue.postRunnable(new Runnable() {
								@Override
								public void run() {
									IMTransaction.deleteChat(getActivity(),
											chatId, isGroup);
								}
							});
							break;
						default:
							break;
						}
					}
				});

		// set SwipeListener
		imListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// position - 1 skips the header row to reach the data index.
				IMListBean item = imLists.get(position - 1);
				// swipe start
				if (item.getType() == 0) {
					setSwipeMenuVisible("MEETING", View.GONE);
					setSwipeMenuVisible("DEL", View.VISIBLE);
					if (TextUtils.equals(imLists.get(position - 1).getSpecials(), String.valueOf(1))) {
						// 没有返回短号 隐藏
						if (TextUtils.isEmpty(item.getVoip())) {
							setSwipeMenuVisible("CALL", View.GONE);
						} else {
							setSwipeMenuVisible("CALL", View.VISIBLE);

						}
					} else {
						setSwipeMenuVisible("CALL", View.VISIBLE);

					}
				} else {
					setSwipeMenuVisible("CALL", View.GONE);
					IMListBean mobject = item;
					int groupType = mobject.getGroupType();
					if (groupType == 8
							|| groupType == 3  || groupType == 9) {
						// 这些群类型不显示删除和会议
						setSwipeMenuVisible("DEL", View.GONE);
						setSwipeMenuVisible("MEETING", View.GONE);
					} else {
						setSwipeMenuVisible("DEL", View.VISIBLE);
						// MEETING needs bit 8 of function_permission and a status other than 9.
						// For example, a mask of "4" gives 4 & 8 = 0 and hides it, while an empty
						// mask gives -1 and passes the bit test.
						int function_mask = -1;
						String mask = PreferencesManager.getInstance(getActivity()).getLoginInfo("function_permission", "");
				        if(!TextUtils.isEmpty(mask)){
				        	   function_mask = Integer.parseInt(mask);
				        }
						if ((function_mask&8) == 0 || item.getStatus() == 9) {
							setSwipeMenuVisible("MEETING", View.GONE);
						} else {
							setSwipeMenuVisible("MEETING", View.VISIBLE);
						}
					}

				}
			}

			@Override
			public void onSwipeEnd(int position) {
				// Any position of 0 or more records 2, and -1 records 0, in the shared static
				// field.
				SWIPE_STATE = position > -1 ? 2 : 0;
			}

		});

		imListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press opens the menu with only DEL shown, except for group chats of group
				// type 8, 3 or 9, which stay closed. Returning true consumes the press, so no item
				// click follows.
				IMListBean model = imLists.get(position - 1);
				int status = model.getGroupType();
				Log.d("456", model.getChatTitle() + position);
				// 群类型 8、3、9 的条目不可操作
				if (model.getType() != 1
						|| (status != 8
								&& status != 3 && status != 9)) {
					imListView.smoothOpenMenu(position);
					setSwipeMenuVisible("CALL", View.GONE);
					setSwipeMenuVisible("MEETING", View.GONE);
					setSwipeMenuVisible("DEL", View.VISIBLE);
				}

				return true;// 自定义处理
			}

		});

		imListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracting the header count turns the list position into an index into imLists.
				final int pos = position - imListView.getHeaderViewsCount();
				IMListBean item =  imLists.get(pos);
				int type = item.getType();
				Intent intent_im = new Intent();
				intent_im.setClass(getActivity(), ChatRoomActivity.class);

				// Group chats carry their group type and service flag, and one-to-one chats carry
				// department and the contact id from queryUserId.
				if (type == 1) {
					intent_im.putExtra("type", 1);
					intent_im.putExtra("groupType", item.getGroupType());
					intent_im.putExtra("isservice", item.getIsservice());
				} else {
					intent_im.putExtra("type", 0);
					intent_im.putExtra("depart", item.getDepart());
					int user_id = queryUserId(item.getChatId());

					intent_im.putExtra("person_id", user_id);
				}
				intent_im.putExtra("groupId", item.getChatId());
				intent_im.putExtra("createDate", item.getDate());
				intent_im.putExtra("voip", item.getVoip());
				intent_im.putExtra("phone", item.getChatId());
				intent_im.putExtra("draft", item.getDraft());
				intent_im.putExtra("special", item.getSpecials());
				// A title is passed only for one-to-one chats or groups whose name was modified;
				// other groups get an empty string.
				if (item.getNameIsModify() == 1 || (type == 0)) {
					intent_im.putExtra("title", item.getChatTitle());
				} else {
					intent_im.putExtra("title", "");
				}
				
				intent_im.putExtra("status", item.getStatus());
				getActivity().startActivity(intent_im);
			}

		});

	}




	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        try {
        	// Fails fast with a ClassCastException when the activity does not implement
        	// OnTopClickListener.
        	onTopClickListener = (OnTopClickListener) activity;
        }catch(ClassCastException e){
        	throw new ClassCastException(activity.toString() + "must implement OnTopClickListener");
        }
	}

	/**
	 * Only refreshes the adapter, and does nothing before onCreateView has built it.
	 */
	public void resetState() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
	 
	 @Override
		public void onDestroyView() {
			super.onDestroyView();
			// Releases the audio binding only if onCreateView obtained one, then removes the
			// receiver and handler codes registered there.
			if(getActivity()!=null&&isAudioServerBind){
				AudioManager.getIntence().unbindAudioServer(getActivity());
				isAudioServerBind = false;
			}
			getActivity().unregisterReceiver(mNetStateReceiver);
			unRegisterHandler();
		}
	 

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Both this view and the title-bar icon start the same contact selection under
		// ADD_CHAT_SUCCESS.
		case R.id.addChatImageView:
			  intent = new Intent(getActivity(), SelectContactsActivity.class);
			  intent.putExtra("from", "SELECT_FROM_NORMAL");
			  startActivityForResult(intent, ADD_CHAT_SUCCESS);
			  break;
		case R.id.right_imageview:
			  Intent intentDetail = new Intent(getActivity(), SelectContactsActivity.class);
			  intentDetail.putExtra("from", "SELECT_FROM_NORMAL");
			  startActivityForResult(intentDetail, ADD_CHAT_SUCCESS);
			  break;
		case R.id.status:
			// The header text opens system settings only after the receiver has marked the network
			// as lost.
			if( ConnectStatus == 1){
                Intent intent_setting = new Intent(android.provider.Settings.ACTION_SETTINGS);
				startActivity(intent_setting);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results for ADD_CHAT_SUCCESS are handled, and the result Intent is read
		// without a null check.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ADD_CHAT_SUCCESS:
				ArrayList<String> selectDeparts = (ArrayList<String>) data.getSerializableExtra("selectDepts");
				String groupName = data.getStringExtra("groupName");
				getResultData(selectDeparts,groupName,data);
				break;
			}
		}
	
	}
	private void getResultData(ArrayList<String> selectDeparts,String groupName,Intent data) {
		// The selection size picks the action: 0 or 1 entries shows a toast that nobody was
		// selected, and exactly 2 opens a one-to-one chat using the extras returned in data. Three
		// or more, for example, shows a progress dialog and creates a group, and onResponse or
		// onErrorResponse closes the dialog.
		if (selectDeparts.size() == 1 || selectDeparts.size() == 0) {
			Toast.makeText(getActivity(), "未选择任何成员", Toast.LENGTH_LONG).show();
		} else if(selectDeparts.size() == 2){
			Intent inent_im = new Intent(getActivity(), ChatRoomActivity.class);
			inent_im.putExtra("type", 0);
			inent_im.putExtra("groupId", data.getStringExtra("groupId")); 
			inent_im.putExtra("voip", data.getStringExtra("voip"));
			inent_im.putExtra("depart", data.getStringExtra("depart"));
			inent_im.putExtra("phone", data.getStringExtra("phone"));
			inent_im.putExtra("title", data.getStringExtra("title"));
			inent_im.putExtra("person_id", data.getIntExtra("person_id", -1));
			startActivity(inent_im);
		}else {
			progressDialog = CustomeProgressDialog.show(getActivity(), "创建工作组", "稍等", true, false);
			 ImUtil.createGroup(getActivity(), "", groupName, "", selectDeparts, this);
			
		}
		
	}


	public BroadcastReceiver mNetStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// With a network available, the notice is hidden unless ConnectStatus is 2. Without
			// one, the header shows the net_notice text and ConnectStatus becomes 1.
			ConnectivityManager conMan = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conMan.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				if(imListView!=null&&imListView.getHeaderViewsCount()>0){
					
					if(ConnectStatus!=2){
						headview.setVisibility(View.GONE);
					}
					
				}
			} else {
				if(imListView!=null){
					
					headview.setVisibility(View.VISIBLE);
					mTextHeader.setText(R.string.net_notice);
					ConnectStatus = 1;
				}
			}
		}
	};

	@Override
	public void onResponse(String result, Intent intent) {

		// Starts the Intent supplied by the group-creation callback when there is one, and
		// dismisses the progress dialog either way.
		if (intent != null) {
			getActivity().startActivity(intent);

		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is reloaded only when MessageCenter flags a change, and the flag is then
		// cleared so later resumes skip the reload until it is set again.
		if(MessageCenter.getInstance().getUpateImList()){
			Message.obtain(msgHandler, 500).sendToTarget();
			MessageCenter.getInstance().setUpdateImList(false);
		}

		
	}
	@Override
	public void onErrorResponse() {
		// On failure only the progress dialog is closed, and the chat list is left unchanged.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
	}
	

}
