/*
 * Loads the current conversation's messages from the message content provider on the shared
 * database queue and hands them to the list adapter on the UI thread. It reloads whenever the
 * message table changes, an upload event arrives through HandlerManager, or the page is reset.
 * Outgoing content goes through MessageCenter: text and location from this fragment, voice from
 * the hold-to-talk button, camera shots after a preview activity, and pictures and files after
 * picker activities report back as handler messages. parseIntent and the panel methods need the
 * views and adapter that onCreateView builds, and onDestroyView undoes its handler, observer and
 * receiver registrations. Conversation state (type, group id, title) and the login fields are
 * shared by every send and upload path.
 */
package com.ixbenex.cloudphone.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.teldaria.handmessage.AsyncResult;
import com.teldaria.handmessage.HandlerManager;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.FileBrowserListActivity;
import com.ixbenex.cloudphone.activity.MapAddressActivity;
import com.ixbenex.cloudphone.activity.SelectPicActivity;
import com.ixbenex.cloudphone.activity.ShowCameraPhotoActivity;
import com.ixbenex.cloudphone.adapter.ChatMsgViewAdpater;
import com.ixbenex.cloudphone.audio.AudioManager;
import com.ixbenex.cloudphone.audio.IAudioService;
import com.ixbenex.cloudphone.message.MessageCenter;
import com.ixbenex.cloudphone.message.MessageConstants;
import com.ixbenex.cloudphone.model.ChatMsgEntity;
import com.ixbenex.cloudphone.model.FileInfo;
import com.ixbenex.cloudphone.model.MessageMetaData;
import com.ixbenex.cloudphone.model.PicInfo;
import com.ixbenex.cloudphone.sqlite.IMDataUtil;
import com.ixbenex.cloudphone.util.Emoparser;
import com.ixbenex.cloudphone.util.FileUploadTask;
import com.ixbenex.cloudphone.util.RecorderManager;
import com.ixbenex.cloudphone.util.ShareUploadTask;
import com.ixbenex.cloudphone.util.UploadFileInfo;
import com.ixbenex.cloudphone.util.UploadProgressEntity;
import com.ixbenex.cloudphone.util.Utilities;
import com.ixbenex.cloudphone.widget.EmoGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天页面（ChatRoomActivity 中）：从 message_info 读出本会话的消息显示，发送文字、表情、语音、
 * 图片、拍照、文件和位置，处理转发和草稿。参数为 ChatRoomActivity 的 extras：type(0单聊 1群聊)、
 * groupId、groupType、title、draft，以及转发时的 forward、msgtype、fmessageid、body、local、
 * net、name、size。
 */
public class Chattingragment extends Fragment implements View.OnClickListener {

	/** 正在播放的语音消息id */
	public static String playMsgId = "";

	private static final int DOWNLOAD_NOTIFICATION_ID = 101;
	/**
	 * Camera capture result; a successful shot then opens the preview under SEND_CAMERA_PATH,
	 * whose result sends the photo.
	 */
	private static final int CAMERA_REQUEST_CODE = 111;
	private static final int SEND_CAMERA_PATH = 201;
	private static final int LOCATION_REQUEST_CODE = 112;
	/**
	 * Emoji per page; the cell whose index equals the page end, (page + 1) * 20 capped at the
	 * emoji count, is the delete key.
	 */
	private static final int EMO_PAGE_SIZE = 20;

	public ChatMsgViewAdpater chatAdapter;
	public IAudioService mAudioService;
	/** 会话中的图片，供查看大图翻页 */
	public ArrayList<PicInfo> picData = new ArrayList<PicInfo>();
	public Bundle mBundle;
	public ListView listView;

	/**
	 * Handed to the adapter once; refresh clears and refills this same list on the UI thread
	 * instead of replacing it.
	 */
	private List<ChatMsgEntity> chats = new ArrayList<ChatMsgEntity>();
	private EditText mEditText;
	private Button btnSetModeVoice, btnSetModeKeyboard, btnPressToSpeak;
	private EmoGridView emoGridView;
	private View moreLayout, sendLayout;
	private InputMethodManager inputManager;

	private int type, groupType;
	/**
	 * groupId is the conversation key for every query, send and upload; parseIntent overwrites it
	 * when the page switches conversations.
	 */
	private String groupId, titleString;
	private String login_account, login_user_id, company_Number;
	/**
	 * Remembers a hideSendView call made before the view exists, so onCreateView can apply it.
	 */
	private boolean sendViewHidden = false;
	/**
	 * Written before the camera starts and saved with the instance state, so the result handler
	 * can still name the photo if the fragment was recreated meanwhile.
	 */
	private String cameraPath;
	/**
	 * Time the talk button was pressed, used for the one-second minimum.
	 */
	private long recordStart;

	public static int getDownloadNotificationId() {
		return DOWNLOAD_NOTIFICATION_ID;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			cameraPath = savedInstanceState.getString("cameraPath");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraPath", cameraPath);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chatting, container, false);
		// Login fields are read once per view creation; the refresh query and all sends use them.
		PreferencesManager prefs = PreferencesManager.getInstance(getActivity());
		login_account = prefs.getLoginInfo("login_account", "");
		login_user_id = prefs.getLoginInfo("login_User_Id", "");
		company_Number = prefs.getLoginInfo("factory_num", "");
		inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mAudioService = AudioManager.getIntence().getAudioService();

		listView = (ListView) view.findViewById(R.id.chat_listview);
		mEditText = (EditText) view.findViewById(R.id.et_sendmessage);
		btnSetModeVoice = (Button) view.findViewById(R.id.btn_set_mode_voice);
		btnSetModeKeyboard = (Button) view.findViewById(R.id.btn_set_mode_keyboard);
		btnPressToSpeak = (Button) view.findViewById(R.id.btn_press_to_speak);
		emoGridView = (EmoGridView) view.findViewById(R.id.chat_emo_gridview);
		moreLayout = view.findViewById(R.id.chat_more_layout);
		sendLayout = view.findViewById(R.id.chat_send_layout);
		view.findViewById(R.id.btn_send).setOnClickListener(this);
		view.findViewById(R.id.btn_emoticons).setOnClickListener(this);
		view.findViewById(R.id.btn_more).setOnClickListener(this);
		view.findViewById(R.id.btn_picture).setOnClickListener(this);
		view.findViewById(R.id.btn_take_picture).setOnClickListener(this);
		view.findViewById(R.id.btn_file).setOnClickListener(this);
		view.findViewById(R.id.btn_location).setOnClickListener(this);
		mEditText.setOnClickListener(this);
		btnPressToSpeak.setOnTouchListener(recordTouchListener);
		// Touching the message list closes the keyboard and both panels; returning false leaves
		// the touch to the list, so it still scrolls.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				emoGridView.setVisibility(View.GONE);
				moreLayout.setVisibility(View.GONE);
				return false;
			}
		});
		emoGridView.setOnEmoGridViewItemClick(emoClick);
		emoGridView.setAdapter();
		if (sendViewHidden) {
			sendLayout.setVisibility(View.GONE);
		}

		Bundle bundle = getArguments();
		// The adapter must exist before parseIntent, which pushes type, group and bundle into it.
		chatAdapter = new ChatMsgViewAdpater(getActivity(), chats, bundle.getInt("type", 0),
				bundle.getInt("groupType", 0), this, bundle.getString("groupId"));
		listView.setAdapter(chatAdapter);
		parseIntent(bundle);

		// These what codes must match the cases in msgHandler and the unregister calls in
		// onDestroyView; the loop covers 502 to 506.
		HandlerManager.getInstance().registerHandler(msgHandler, 40, null);
		HandlerManager.getInstance().registerHandler(msgHandler, 21, null);
		for (int what = 502; what <= 506; what++) {
			HandlerManager.getInstance().registerHandler(msgHandler, what, null);
		}
		// Observes descendants too, so a change to any URI under the message table triggers a
		// reload.
		getActivity().getContentResolver().registerContentObserver(
				MessageMetaData.MessageTableMetaData.CONTENT_URI, true, msgObserver);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(fileProgressReceiver,
				new IntentFilter("FILEPROGRESS"));
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// 离开会话时保存草稿，并清除未读数
		String draft = mEditText.getText().toString();
		MessageCenter.getInstance().updateChatUnReadAndDraft(groupId, true, draft);
		// Whitespace counts as a draft here, unlike the send button, which trims.
		if (!TextUtils.isEmpty(draft)) {
			MessageCenter.getInstance().saveChatDraft(draft, 0, company_Number, login_account, groupId, type);
		}
	}

	@Override
	public void onDestroyView() {
		HandlerManager.getInstance().unRegisterHandler(msgHandler, 40);
		HandlerManager.getInstance().unRegisterHandler(msgHandler, 21);
		for (int what = 502; what <= 506; what++) {
			HandlerManager.getInstance().unRegisterHandler(msgHandler, what);
		}
		getActivity().getContentResolver().unregisterContentObserver(msgObserver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(fileProgressReceiver);
		super.onDestroyView();
	}

	/**
	 * 读取会话参数并重新加载消息；收到 forward 时转发一次
	 */
	public void parseIntent(Bundle bundle) {
		mBundle = bundle;
		type = bundle.getInt("type", 0);
		groupType = bundle.getInt("groupType", 0);
		groupId = bundle.getString("groupId");
		titleString = bundle.getString("title");
		String draft = bundle.getString("draft");
		// The draft is turned back into emoji spans; a missing draft clears the field, which also
		// removes text left from the previous conversation.
		mEditText.setText(TextUtils.isEmpty(draft) ? "" : Emoparser.getInstance().emoCharsequence(draft));
		chatAdapter.setType(type, groupType);
		chatAdapter.setGroup(groupId);
		chatAdapter.setBundle(bundle);
		MessageCenter.getInstance().updateChatUnReadAndDraft(groupId, false, null);

		if (bundle.containsKey("forward")) {
			// Removed before forwarding, so a later parseIntent with the same bundle does not
			// forward again.
			bundle.remove("forward");
			MessageCenter.getInstance().forwardMessage(bundle.getString("fmessageid"),
					bundle.getString("body"), type, company_Number, login_account, groupId,
					bundle.getInt("msgtype"), titleString, login_user_id, getUnreadCount(),
					bundle.getString("name"), bundle.getString("local"), bundle.getString("net"),
					bundle.getString("size"));
		}
		// Loading is posted to the shared database queue rather than run on the caller's thread.
		Utilities.dbQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
	}

	/**
	 * 在调用线程上查询本会话的消息，再回到主线程刷新列表
	 */
	public void refresh() {
		// Snapshot of the conversation; the UI step drops the result if groupId changes meanwhile.
		final String chatId = groupId;
		// 页面尚未建立时没有可加载的会话
		if (chatId == null) {
			return;
		}
		final List<ChatMsgEntity> temp = new ArrayList<ChatMsgEntity>();
		final ArrayList<PicInfo> pics = new ArrayList<PicInfo>();
		Cursor cursor = null;
		try {
			// Rows are ordered by date, with _id breaking ties between equal timestamps.
			cursor = CPApplication.applicationContext.getContentResolver().query(
					MessageMetaData.MessageTableMetaData.CONTENT_URI_INFO, null,
					"message.[group_id]= ? and message.[login_user_id]= ? ",
					new String[] { chatId, login_user_id },
					"message.[message_date] , message.[_id]");
			while (cursor != null && cursor.moveToNext()) {
				ChatMsgEntity item = new ChatMsgEntity();
				item.setMsg_id(cursor.getString(cursor.getColumnIndex("message_id")));
				item.setGroup_id(cursor.getString(cursor.getColumnIndex("group_id")));
				item.setDate(cursor.getString(cursor.getColumnIndex("message_date")));
				item.setIsRead(cursor.getInt(cursor.getColumnIndex("is_read")));
				item.setStatus(cursor.getInt(cursor.getColumnIndex("message_status")));
				item.setUnreadCount(cursor.getInt(cursor.getColumnIndex("unreceipt_count")));
				item.setIsReply(cursor.getInt(cursor.getColumnIndex("is_reply")));
				String sender = cursor.getString(cursor.getColumnIndex("message_sender"));
				item.setSender(sender);
				// 不是自己发的即为收到的消息
				item.setIs_sender(TextUtils.equals(sender, login_account) ? 0 : 1);
				item.setBody(cursor.getString(cursor.getColumnIndex("message_body")));
				int msgType = cursor.getInt(cursor.getColumnIndex("message_type"));
				item.setMsg_type(msgType);
				item.setMsg_has_attachment(cursor.getInt(cursor.getColumnIndex("has_attachment")));
				item.setSender_name(cursor.getString(cursor.getColumnIndex("display_name")));
				item.setSender_local_path(cursor.getString(cursor.getColumnIndex("local_photo_path")));
				item.setSender_net_path(cursor.getString(cursor.getColumnIndex("remote_photo_url")));
				item.setLocal_path(cursor.getString(cursor.getColumnIndex("local_file_path")));
				item.setAttach_id(cursor.getString(cursor.getColumnIndex("attachment_id")));
				item.setFile_Name(cursor.getString(cursor.getColumnIndex("file_name")));
				item.setNet_path(cursor.getString(cursor.getColumnIndex("net_file_path")));
				String fileSize = cursor.getString(cursor.getColumnIndex("file_size"));
				item.setFileSize(fileSize);
				// 语音消息的 file_size 列存的是录音文件的字节数（收发两端都是）：AMR-NB 12.2kbit/s，文件头 6 字节，每秒 1600 字节
				if (msgType == 4 && !TextUtils.isEmpty(fileSize) && TextUtils.isDigitsOnly(fileSize)) {
					item.setDuration((int) ((Long.parseLong(fileSize) - 6) / 1600));
				}
				temp.add(item);
				// Type 1 rows are also collected into picData in list order, with the thumbnail
				// path taken from the network path.
				if (msgType == 1) {
					PicInfo picInfo = new PicInfo();
					picInfo.setId(item.getMsg_id());
					picInfo.setPic_localPath(item.getLocal_path());
					picInfo.setPic_netPath(item.getNet_path());
					picInfo.setThumbPath(item.getNet_path());
					pics.add(picInfo);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// A detached fragment has no activity, so the loaded rows are dropped.
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skips the update if the view is gone or parseIntent switched conversations after
				// this query started.
				if (listView == null || !TextUtils.equals(chatId, groupId)) {
					return;
				}
				// Scrolls to the newest message only when the count grew, so a status change alone
				// keeps the current scroll position.
				boolean grown = temp.size() > chats.size();
				chats.clear();
				chats.addAll(temp);
				picData.clear();
				picData.addAll(pics);
				chatAdapter.notifyDataSetChanged();
				if (grown) {
					listView.setSelection(chats.size() - 1);
				}
			}
		});
	}

	private int getUnreadCount() {
		// 群聊的未读人数为除自己外的成员数
		if (type == 1) {
			return Math.max(mBundle.getInt("memberCount", 1) - 1, 0);
		}
		return 1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_send:
				String body = mEditText.getText().toString();
				// Whitespace-only text is not sent, but non-empty text is sent untrimmed.
				if (TextUtils.isEmpty(body.trim())) {
					return;
				}
				// Type 0 is used for typed text; the location result uses 3.
				MessageCenter.getInstance().sendMessage(body, 0, company_Number, login_account, groupId,
						type, titleString, login_user_id, getUnreadCount());
				mEditText.setText("");
				break;
			case R.id.et_sendmessage:
				emoGridView.setVisibility(View.GONE);
				moreLayout.setVisibility(View.GONE);
				break;
			case R.id.btn_emoticons:
				hideKeyboard();
				moreLayout.setVisibility(View.GONE);
				// Leaves voice mode so the text field shows beside the emoji panel.
				setModeKeyboard(null);
				// Acts as a toggle: a second tap hides the panel.
				emoGridView.setVisibility(emoGridView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				break;
			case R.id.btn_more:
				hideKeyboard();
				emoGridView.setVisibility(View.GONE);
				moreLayout.setVisibility(moreLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				break;
			case R.id.btn_picture:
				moreLayout.setVisibility(View.GONE);
				// Started without a result; the chosen pictures return as handler message 40.
				Intent picIntent = new Intent(getActivity(), SelectPicActivity.class);
				picIntent.putExtra(SelectPicActivity.MAXSELECTCOUNT, 9);
				picIntent.putExtra(SelectPicActivity.BUTTONTEXT, getString(R.string.send));
				startActivity(picIntent);
				break;
			case R.id.btn_take_picture:
				moreLayout.setVisibility(View.GONE);
				// The file is named by the current millisecond in the app cache, and the camera
				// writes to it through EXTRA_OUTPUT.
				cameraPath = CPApplication.getCachePath() + "/" + System.currentTimeMillis() + ".jpg";
				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
				startActivityForResult(camera, CAMERA_REQUEST_CODE);
				break;
			case R.id.btn_file:
				moreLayout.setVisibility(View.GONE);
				Intent fileIntent = new Intent(getActivity(), FileBrowserListActivity.class);
				// This tag comes back as userObj in handler message 21, and that is how this page
				// recognizes its own file picks.
				fileIntent.putExtra("from", "from_chatting");
				fileIntent.putExtra(FileBrowserListActivity.MAXSELECTCOUNT, 9);
				startActivity(fileIntent);
				break;
			case R.id.btn_location:
				moreLayout.setVisibility(View.GONE);
				startActivityForResult(new Intent(getActivity(), MapAddressActivity.class), LOCATION_REQUEST_CODE);
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent(getActivity(), ShowCameraPhotoActivity.class);
			intent.putExtra("data", cameraPath);
			// The preview activity decides whether the photo is sent.
			startActivityForResult(intent, SEND_CAMERA_PATH);
		} else if (requestCode == SEND_CAMERA_PATH && resultCode == 4 && data != null) {
			// Reached only when the preview returns result code 4 with data, which supplies both
			// the send path and the source path.
			MessageCenter.getInstance().uploadCameraPhoto(data.getStringExtra("sendpath"),
					data.getStringExtra("sourcePath"), groupId, type, company_Number, login_account,
					getUnreadCount());
		} else if (requestCode == LOCATION_REQUEST_CODE && resultCode == MessageConstants.ResultAddress && data != null) {
			// 位置消息正文为 地址+经度+纬度
			HashMap<String, Double> latLng = (HashMap<String, Double>) data.getSerializableExtra("LatLng");
			// Example: address "Main St" with lon 116.4 and lat 39.9 gives the body "Main
			// St+116.4+39.9"; a missing key would appear as "null".
			MessageCenter.getInstance().sendMessage(data.getStringExtra("address") + "+" + latLng.get("lon") + "+"
					+ latLng.get("lat"), 3, company_Number, login_account, groupId, type, titleString, login_user_id,
					getUnreadCount());
		}
	}

	/**
	 * 切换到按住说话
	 */
	public void setModeVoice(View view) {
		// Hides the keyboard and both panels first, so the talk button is the only input left.
		hideKeyboard();
		emoGridView.setVisibility(View.GONE);
		moreLayout.setVisibility(View.GONE);
		mEditText.setVisibility(View.GONE);
		btnSetModeVoice.setVisibility(View.GONE);
		btnPressToSpeak.setVisibility(View.VISIBLE);
		btnSetModeKeyboard.setVisibility(View.VISIBLE);
	}

	/**
	 * 切换回文字输入
	 */
	public void setModeKeyboard(View view) {
		// Does not close the panels or show the keyboard; callers such as the emoji button do
		// that.
		btnPressToSpeak.setVisibility(View.GONE);
		btnSetModeKeyboard.setVisibility(View.GONE);
		mEditText.setVisibility(View.VISIBLE);
		btnSetModeVoice.setVisibility(View.VISIBLE);
	}

	/**
	 * 回到页面时收起表情和更多面板，并重新加载消息
	 */
	public void resetView() {
		emoGridView.setVisibility(View.GONE);
		moreLayout.setVisibility(View.GONE);
		Utilities.dbQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
	}

	public void hideKeyboard() {
		inputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	public void stopPlay() {
		chatAdapter.stopPlay();
		playMsgId = "";
	}

	/**
	 * @return 可以关闭页面时为 true；表情或更多面板打开时只收起面板
	 */
	public boolean onBackPressed() {
		if (emoGridView.getVisibility() == View.VISIBLE || moreLayout.getVisibility() == View.VISIBLE) {
			emoGridView.setVisibility(View.GONE);
			moreLayout.setVisibility(View.GONE);
			return false;
		}
		return true;
	}

	/**
	 * 会话不可用（已解散、已退出、联系人已注销）时隐藏输入区
	 */
	public void hideSendView() {
		sendViewHidden = true;
		if (sendLayout != null) {
			hideKeyboard();
			sendLayout.setVisibility(View.GONE);
		}
	}

	public void showSendView() {
		sendViewHidden = false;
		if (sendLayout != null) {
			sendLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 重新上传发送失败的图片
	 */
	public void restartSendPic(final String msgId, final String attachId, final String localPath,
							   final String fileName) {
		Utilities.dbQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				// Sets status 1 on the database queue before the upload restarts.
				IMDataUtil.updateMsgSendStatus(msgId, 1, CPApplication.applicationContext);
				UploadFileInfo info = new UploadFileInfo();
				info.groupString = groupId;
				info.msgString = msgId;
				info.attachString = attachId;
				info.filename = fileName;
				info.fileType = 1;
				info.pathString = localPath;
				info.category = 1;
				new FileUploadTask(CPApplication.applicationContext, type, FileUploadTask.FileType.PICTURE)
						.start(info);
			}
		});
	}

	/**
	 * 重新发送失败的消息：语音和文件重新上传，其他重新发送正文
	 */
	public void restartSendMsg(final String msgId, final String body, final int msgType) {
		ChatMsgEntity entity = null;
		// Looks up the loaded row by id for its file name and local path; when none is found, even
		// a voice or file message falls back to resendMessage.
		for (ChatMsgEntity item : chats) {
			if (TextUtils.equals(item.getMsg_id(), msgId)) {
				entity = item;
				break;
			}
		}
		if ((msgType == 4 || msgType == 6) && entity != null) {
			final ChatMsgEntity item = entity;
			Utilities.dbQueue.postRunnable(new Runnable() {
				@Override
				public void run() {
					// Voice messages get status 1 and files get 0 before their upload restarts.
					IMDataUtil.updateMsgSendStatus(msgId, msgType == 4 ? 1 : 0, CPApplication.applicationContext);
					UploadFileInfo info = new UploadFileInfo();
					info.groupString = groupId;
					info.msgString = msgId;
					info.filename = item.getFile_Name();
					info.fileType = msgType;
					info.pathString = item.getLocal_path();
					if (msgType == 4) {
						info.category = 1;
						new FileUploadTask(CPApplication.applicationContext, type, FileUploadTask.FileType.AUDIO)
								.start(info);
					} else {
						info.category = 2;
						ShareUploadTask task = new ShareUploadTask(CPApplication.applicationContext, type, mBundle,
								item.getFile_Name(), msgId, groupId, new File(item.getLocal_path()).length());
						// Registered under group and message id before it starts executing.
						ShareUploadTask.put(groupId, msgId, task);
						task.executeOnExecutor(Utilities.UPLOAD_EXECUTOR, info);
					}
				}
			});
		} else {
			MessageCenter.getInstance().resendMessage(body, company_Number, msgType, login_account, groupId,
					msgId, type);
		}
	}

	/**
	 * 按住录音，松开发送；不足1秒不发送
	 */
	private View.OnTouchListener recordTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					stopPlay();
					recordStart = System.currentTimeMillis();
					RecorderManager.getInstance().startRecord(CPApplication.getCachePath());
					btnPressToSpeak.setText("松开 发送");
					// Returning true for ACTION_DOWN keeps the later UP and CANCEL events coming
					// to this listener.
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					btnPressToSpeak.setText("按住 说话");
					String path;
					try {
						path = RecorderManager.getInstance().stopRecord();
					} catch (RuntimeException e) {
						// 没有录到声音时 MediaRecorder.stop 抛出异常
						Toast.makeText(getActivity(), "录音失败", Toast.LENGTH_SHORT).show();
						return true;
					}
					File file = new File(path);
					// Example: a release after 800 ms deletes the file; CANCEL always deletes it,
					// and only UP shows the too-short toast.
					if (event.getAction() == MotionEvent.ACTION_CANCEL
							|| System.currentTimeMillis() - recordStart < 1000) {
						file.delete();
						if (event.getAction() == MotionEvent.ACTION_UP) {
							Toast.makeText(getActivity(), "录音时间太短", Toast.LENGTH_SHORT).show();
						}
					} else {
						// Recordings of at least one second are handed to MessageCenter as the
						// file.
						MessageCenter.getInstance().uploadAudio(file, groupId, type, company_Number,
								login_account, getUnreadCount());
					}
					return true;
				default:
					return false;
			}
		}
	};

	/**
	 * 表情面板点击：每页最后一格为删除键，删除整个表情短语或一个字符
	 */
	private EmoGridView.OnEmoGridViewItemClick emoClick = new EmoGridView.OnEmoGridViewItemClick() {
		@Override
		public void onItemClick(int facesPos, int viewIndex) {
			// deletePos is the page end capped at the emoji count: with 45 emoji, page 0 gives 20
			// and page 2 gives 45.
			int[] ids = Emoparser.getInstance().getResIdList();
			int deletePos = Math.min((viewIndex + 1) * EMO_PAGE_SIZE, ids.length);
			int selection = mEditText.getSelectionStart();
			if (facesPos == deletePos) {
				// With the cursor at the start of the text, the delete key does nothing.
				if (selection > 0) {
					// Takes the text up to the cursor; if its last [ starts a known phrase that
					// ends at the cursor, the whole phrase goes, otherwise one character does.
					// Example: with "[x]" a known phrase, "hi[x]" and the cursor at the end loses
					// all of "[x]".
					String text = mEditText.getText().toString().substring(0, selection);
					int index = text.lastIndexOf("[");
					if (index != -1 && Emoparser.getInstance().getPhraseIdMap()
							.containsKey(text.substring(index))) {
						mEditText.getEditableText().delete(index, selection);
					} else {
						mEditText.getEditableText().delete(selection - 1, selection);
					}
				}
			} else {
				String phrase = Emoparser.getInstance().getIdPhraseMap().get(ids[facesPos]);
				CharSequence emo = Emoparser.getInstance().emoCharsequence(phrase);
				// Skips the insert when it would push the text past the sendtext_length limit.
				if (mEditText.length() + emo.length() <= getResources().getInteger(R.integer.sendtext_length)) {
					// getSelectionEnd is -1 when there is no cursor, so the emoji then goes to the
					// start.
					int curPos = Math.max(mEditText.getSelectionEnd(), 0);
					mEditText.getEditableText().insert(curPos, emo);
				}
			}
		}
	};

	private Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every registered code carries an AsyncResult in obj.
			AsyncResult ar = (AsyncResult) msg.obj;
			switch (msg.what) {
				case 40:// 选择的图片
					MessageCenter.getInstance().uploadPhoto((ArrayList<PicInfo>) ar.result, groupId, type,
							company_Number, login_account, getUnreadCount());
					break;
				case 21:// 选择的文件
					// The file picker wraps its result in a second AsyncResult whose userObj
					// carries the tag set in onClick; picks made for other pages are ignored.
					if (ar.result instanceof AsyncResult) {
						AsyncResult files = (AsyncResult) ar.result;
						if ("from_chatting".equals(files.userObj)) {
							MessageCenter.getInstance().uploadFiles((ArrayList<FileInfo>) files.result, groupId,
									company_Number, type, login_account, mBundle, titleString, groupType,
									getUnreadCount());
						}
					}
					break;
				case 503:// 文件上传进度
				case 506:// 图片上传进度
					UploadProgressEntity progress = (UploadProgressEntity) ar.result;
					// Progress is matched to its row by message id.
					chatAdapter.notifyProgress(progress.msgString, progress.progress);
					break;
				case 504:// 文件上传暂停
					final String paused = (String) ar.result;
					Utilities.dbQueue.postRunnable(new Runnable() {
						@Override
						public void run() {
							IMDataUtil.updateMsgStatus(paused, 4);
						}
					});
					break;
				case 505:// 文件上传完成
					final String done = (String) ar.result;
					// Both steps are posted as one runnable, so the reload runs after the
					// attachment status update.
					Utilities.dbQueue.postRunnable(new Runnable() {
						@Override
						public void run() {
							IMDataUtil.updateAttachStatus(done, 7);
							refresh();
						}
					});
					break;
				case 502:// 文件开始上传
					Utilities.dbQueue.postRunnable(new Runnable() {
						@Override
						public void run() {
							refresh();
						}
					});
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 消息表变化（新消息、状态变化）时重新加载
	 */
	private ContentObserver msgObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			Utilities.dbQueue.postRunnable(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	};

	/**
	 * 文件下载进度
	 */
	private BroadcastReceiver fileProgressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing progress value defaults to 0.
			chatAdapter.notifyProgress(intent.getStringExtra("id"), intent.getIntExtra("progress", 0));
		}
	};
}
