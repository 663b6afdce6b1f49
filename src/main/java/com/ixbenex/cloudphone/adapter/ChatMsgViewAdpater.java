/*
 * Renders a chat conversation's messages as list rows and handles taps and long presses on them.
 * getView picks a layout from the message type and sender flag, caches its child views in a
 * Holder, and fills them with text, pictures, map addresses, file transfer state, audio clips,
 * payroll or mixed-content cards, timestamps and read counts. Click and long-click listeners read
 * the shared chats list by position and open other activities, launch a contact lookup through
 * QueryHandler, show a QuickAction menu for the message stored in current, or start, pause and
 * resume file transfers. Transfer progress and status are written back through IMDataUtil on
 * Utilities.dbQueue. Download notifications use a DownLoadNotification that only setBundle
 * creates.
 */
package com.ixbenex.cloudphone.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.uab.quickactionpopup.ActionItem;
import com.uab.quickactionpopup.QuickAction;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.ChatRoomActivity;
import com.ixbenex.cloudphone.activity.MapAddressActivity;
import com.ixbenex.cloudphone.activity.MemberDetailActivity;
import com.ixbenex.cloudphone.activity.MsgContentActivity;
import com.ixbenex.cloudphone.activity.PayActivity;
import com.ixbenex.cloudphone.activity.ReadActivity;
import com.ixbenex.cloudphone.activity.SwitchPicActivity;
import com.ixbenex.cloudphone.activity.TraspondMsgToUserActivity;
import com.ixbenex.cloudphone.audio.AudioManager;
import com.ixbenex.cloudphone.audio.IAudioService;
import com.ixbenex.cloudphone.download.DownloadRequest;
import com.ixbenex.cloudphone.download.DownloadStatusListener;
import com.ixbenex.cloudphone.download.ThinDownloadManager;
import com.ixbenex.cloudphone.fragment.Chattingragment;
import com.ixbenex.cloudphone.im.ChatManage;
import com.ixbenex.cloudphone.message.MessageCenter;
import com.ixbenex.cloudphone.model.ChatMsgEntity;
import com.ixbenex.cloudphone.model.ContactMetaData;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.model.FileInfo;
import com.ixbenex.cloudphone.net.base.Utils;
import com.ixbenex.cloudphone.sqlite.IMDataUtil;
import com.ixbenex.cloudphone.sqlite.IMTransaction;
import com.ixbenex.cloudphone.util.DownLoadNotification;
import com.ixbenex.cloudphone.util.Emoparser;
import com.ixbenex.cloudphone.util.FileUploadTask;
import com.ixbenex.cloudphone.util.FileUtil;
import com.ixbenex.cloudphone.util.ListViewUtil;
import com.ixbenex.cloudphone.util.ShareUploadTask;
import com.ixbenex.cloudphone.util.UploadFileInfo;
import com.ixbenex.cloudphone.util.UploadListen;
import com.ixbenex.cloudphone.util.UploadProgressEntity;
import com.ixbenex.cloudphone.util.Utilities;
import com.ixbenex.cloudphone.util.VeDate;
import com.ixbenex.cloudphone.widget.MyAlertDialog;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsgViewAdpater extends BaseAdapter {
	private static final String TAG = ChatMsgViewAdpater.class.getSimpleName();
	public static final int USERID = 0;
	/**
	 * Offset used by getItemViewType: rows with is_sender 1 and msg_type below this value get
	 * their own view-type range, so they don't reuse layouts built for the other side.
	 */
	private static final int TYPECOUNT = 7;

	private List<ChatMsgEntity> chats;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Ratio of the screen width to a 1080-pixel design width, used to scale the base width of
	 * audio bubbles.
	 */
	private float widthScale;
	/**
	 * Screen width in pixels from the fragment's display, also the basis for the 60% cap on audio
	 * bubble width.
	 */
	private int mWidth;

	/**
	 * Created on first use and then cleared and refilled by showMenu each time, so only one popup
	 * instance exists per adapter.
	 */
	private QuickAction mQuickAction;
	private ActionItem deleteItem;
	private ActionItem resendItem;
	private ActionItem copyItem;
	private ActionItem transpordItem;

	private static final int ACTION_ID_DELETE = 1;
	private static final int ACTION_ID_RESEND = 2;
	private static final int ACTION_ID_COPY = 3;
	private static final int ACTION_ID_TRANSTROD = 4;
	private IAudioService mAudioService;
	/**
	 * Path of the clip the last voice listener reported through setCurrentRecordPath; stopPlay
	 * passes it to the audio service.
	 */
	private String currentRecordPath = "";
	private Chattingragment chattingragment;
	private QueryHandler queryHandler;
	private String login_account, company_Number;
	/**
	 * Message the menu acts on: the long-click and fail-icon handlers set it before calling
	 * showMenu, and the menu actions and deleteMsg read it.
	 */
	private ChatMsgEntity current;
	/**
	 * Chat kind: 1 selects the group branches (sender names, unread counts as numbers, reply and
	 * read-list routing), 0 the one-to-one ones.
	 */
	private int imType;
	private String groupId;

	/**
	 * Group category; values 3, 8 and 9 change avatars, unread visibility, menu entries and
	 * clickable areas in getView, showMenu and the click handlers.
	 */
	private int groupType;

	private Bundle mBundle;

	/**
	 * Reads the login account and company number once from preferences, since every reply sent
	 * from getView needs them. It also measures the screen and prepares the contact query handler
	 * and the audio service handle. The context is cast to Activity, so it must be one.
	 */
	public ChatMsgViewAdpater(Context context, List<ChatMsgEntity> chats, int type, int groupType,
			final Chattingragment chattingragment, String groupId) {
		login_account = PreferencesManager.getInstance(context).getLoginInfo("login_account", "");
		company_Number = PreferencesManager.getInstance(context).getLoginInfo("factory_num", "");
		this.context = context;
		this.chats = chats;
		this.chattingragment = chattingragment;
		this.imType = type;
		this.groupType = groupType;
		this.groupId = groupId;
		inflater = LayoutInflater.from(context);

		DisplayMetrics metric = new DisplayMetrics();
		Display mDisplay = chattingragment.getActivity().getWindowManager().getDefaultDisplay();
		mWidth = mDisplay.getWidth();

		// Example: a 720-pixel-wide screen gives 720 / 1080 ≈ 0.667, so the 225-pixel audio base
		// width becomes 150 pixels.
		widthScale = ((float) mWidth) / 1080;
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);

		// Async handler used when an avatar is tapped; its onQueryComplete opens the member detail
		// screen.
		queryHandler = new QueryHandler(context.getContentResolver());
		mAudioService = AudioManager.getIntence().getAudioService();
	}

	/**
	 * Only stores the values; rows already bound keep their old look until getView runs for them
	 * again.
	 */
	public void setType(int type, int groupType) {
		imType = type;
		this.groupType = groupType;
	}

	/**
	 * Also registers a finish task on the serial executor that refreshes the chat message count.
	 * The task reads groupId when it runs, so a later setGroup changes which group it updates.
	 */
	public void setGroup(String groupId) {
		this.groupId = groupId;
		Utilities.SERIAL_EXECUTOR.setFinishTask(new Runnable() {

			@Override
			public void run() {
				IMTransaction.updateChatMsgCount(context, ChatMsgViewAdpater.this.groupId);
			}
		});
	}

	/**
	 * Receives the contact row looked up in OnClick for a tapped avatar and turns it into a Depart
	 * passed to MemberDetailActivity.
	 */
	private class QueryHandler extends AsyncQueryHandler {

		public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			int user_id = -1;
			Depart depart = new Depart();

			try {
				// Only the first matching row is used; an empty or null cursor leaves user_id at
				// -1.
				if (cursor != null && cursor.moveToNext()) {
					user_id = cursor.getInt(cursor.getColumnIndex("contact_id"));
					String name = cursor.getString(cursor.getColumnIndex("display_name"));
					String mobile = cursor.getString(cursor.getColumnIndex("mobile_phone"));
					int dept_id = cursor.getInt(cursor.getColumnIndex("department_id"));
					String local_path = cursor.getString(cursor.getColumnIndex("local_photo_path"));
					String net_path = cursor.getString(cursor.getColumnIndex("remote_photo_url"));
					depart.setUser_name(name);
					depart.setDept_id(dept_id);
					depart.setUser_localPath(local_path);
					depart.setUser_photourl(net_path);
					depart.setUser_mobile(mobile);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}

			// -1 means no contact was found, so nothing opens; otherwise playback is stopped
			// before the new screen starts.
			if (user_id != -1) {
				stopPlay();
				Intent intent = new Intent(context, MemberDetailActivity.class);
				depart.setUser_id(user_id);
				intent.putExtra("member", depart);
				context.startActivity(intent);
			}

			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return chats == null ? 0 : chats.size();
	}

	@Override
	public Object getItem(int position) {
		return chats == null ? 0 : chats.get(position);
	}

	@Override
	public long getItemId(int position) {
		return chats == null ? 0 : position;
	}

	@Override
	public int getItemViewType(int position) {
		// An empty list or an out-of-range position returns -1, which ListView treats as a view it
		// does not recycle.
		if (chats.size() == 0 || position >= chats.size()) {
			return -1;
		}

		// View type is 99 for "system" and "local" senders. For is_sender == 1 rows with msg_type
		// below TYPECOUNT it is msg_type + 99 - TYPECOUNT, otherwise plain msg_type. Example: type
		// 1 gives 93 when is_sender is 1 and 1 otherwise. This must agree with the layout branches
		// in getView, because recycled views are matched by this value.
		return ("system".equals(chats.get(position).getSender()) || "local".equals(chats.get(position).getSender())) ? 99
				: chats.get(position).getMsg_type() < TYPECOUNT && chats.get(position).getIs_sender() == 1 ? chats
						.get(position).getMsg_type()
						+ 99 - TYPECOUNT : chats.get(position).getMsg_type();
	}

	/**
	 * The largest type getItemViewType produces is 99 (system and local rows), so 100 slots cover
	 * types 0 to 99.
	 */
	@Override
	public int getViewTypeCount() {
		return 100;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;

		final ChatMsgEntity item = chats.get(position);
		int msgType = item.getMsg_type();
		if ("system".equals(item.getSender()) || "local".equals(item.getSender())) {
			msgType = 99;
		}
		int msgStatus = item.getStatus();

		// Layout choice: system and local senders (msgType forced to 99) get the centered layout.
		// is_sender 1 uses the left layouts, including the payroll (10) and mixed-content (9, 12)
		// cards. The others use the right layouts. Any unlisted type falls back to the plain text
		// bubble.
		if (convertView == null) {
			holder = new Holder();

			if (msgType == 99) {
				convertView = inflater.inflate(R.layout.chatting_item_msg_middle, null);
			} else if (item.getIs_sender() == 1) {
				if (msgType == 3) {
					convertView = inflater.inflate(R.layout.chatting_item_leftmap, null);
				} else if (msgType == 1) {
					convertView = inflater.inflate(R.layout.chatting_item_msg_pic_left, null);
				} else if (msgType == 6) {
					convertView = inflater.inflate(R.layout.chatting_item_leftfile, null);
				} else if (msgType == 4) {
					convertView = inflater.inflate(R.layout.chatting_item_msg_audio_left, null);
				} else if (msgType == 10) {
					convertView = inflater.inflate(R.layout.pay_item, null);
				} else if (msgType == 9 || msgType == 12) {
					convertView = inflater.inflate(R.layout.mixture_item, null);
				} else {
					convertView = inflater.inflate(R.layout.chatting_item_msg_left, null);
				}
			} else {
				if (msgType == 3) {
					convertView = inflater.inflate(R.layout.chatting_item_rightmap, null);
				} else if (msgType == 1) {
					convertView = inflater.inflate(R.layout.chatting_item_msg_pic_right, null);
				} else if (msgType == 6) {
					convertView = inflater.inflate(R.layout.chatting_item_rightfile, null);
				} else if (msgType == 4) {
					convertView = inflater.inflate(R.layout.chatting_item_msg_audio_right, null);
				} else {
					convertView = inflater.inflate(R.layout.chatting_item_msg_right, null);
				}
			}
			// Lookups of IDs a layout lacks leave the Holder field null, which is why later code
			// checks several fields for null before using them.
			if (msgType == 3) {
				holder.warpView = convertView.findViewById(R.id.linear);
			}

			if (msgType == 6) {
				holder.progress = (ProgressBar) convertView.findViewById(R.id.im_item_file_progress);
				holder.fileStatusImageView = (ImageView) convertView.findViewById(R.id.im_item_file_success_bg);
				holder.fileOperationTextView = (TextView) convertView.findViewById(R.id.im_item_file_open);
			} else {
				holder.progress = (ProgressBar) convertView.findViewById(R.id.progressBar1);
			}
			if (msgType == 4) {
				holder.image_audio = (ImageView) convertView.findViewById(R.id.iv_audio);
				holder.image_audio_bg = (ImageView) convertView.findViewById(R.id.iv_audio_bg);
				holder.image_audio_status = (ImageView) convertView.findViewById(R.id.iv_audio_status);
				holder.audio_duration = (TextView) convertView.findViewById(R.id.tv_duration);
			}
			holder.uploadProTextViewgress = (TextView) convertView.findViewById(R.id.chatting_item_upload_pregress);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.tv_sendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.tv_userProfile = (ImageView) convertView.findViewById(R.id.tv_userhead);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.image_fail = (ImageView) convertView.findViewById(R.id.image_fail);

			holder.file_sizeTextView = (TextView) convertView.findViewById(R.id.im_item_file_size);
			holder.layout_im_file = (ViewGroup) convertView.findViewById(R.id.layout_im_file);
			// Only rows with is_sender 0 have the unread label cached; the unread block near the
			// end runs under the same condition.
			if (item.getIs_sender() == 0) {
				holder.tv_unreadCount = (TextView) convertView.findViewById(R.id.unread_count);
			}
			if (msgType == 10) {
				holder.pay_content = (TextView) convertView.findViewById(R.id.pay_info);
				holder.pay_name = (TextView) convertView.findViewById(R.id.pay_name);
				holder.pay_title = (TextView) convertView.findViewById(R.id.pay_title);
			} else if (msgType == 9 || msgType == 12) {
				holder.mixture_info = (TextView) convertView.findViewById(R.id.mixture_info);
				holder.mixture_date = (TextView) convertView.findViewById(R.id.mixture_date);
				holder.mixture_img = (ImageView) convertView.findViewById(R.id.mixture_img);
				holder.mixture_title = (TextView) convertView.findViewById(R.id.mixture_title);
			}

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		int has_attach = item.getMsg_has_attachment();

		// The sender name shows only in group chats, for is_sender 1 rows, and not when groupType
		// is 8. It falls back to the sender id when no name is stored. It is looked up on every
		// bind, because the Holder is built before the group settings are known.
		if (imType == 1 && item.getIs_sender() == 1 && groupType != 8) {
			holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			if (holder.tv_username != null) {
				holder.tv_username.setVisibility(View.VISIBLE);
				if (TextUtils.equals(item.getSender(), "4008799836")) {
					holder.tv_username.setText(context.getResources().getString(R.string.v_secretary));
				} else {
					String name = item.getSender_name();

					if (TextUtils.isEmpty(name)) {
						name = item.getSender();
					}

					holder.tv_username.setText(name);
				}
			}
		} else {
			if (holder.tv_username != null) {
				holder.tv_username.setVisibility(View.GONE);
			}
		}

		// Payroll card: the body goes through Utils.Decrypt and is parsed as JSON with messageid,
		// payroll and title. The payroll field goes through Utils.Decrypt again and is parsed as a
		// JSON array. The whole array string is kept for PayActivity.
		if (msgType == 10) {
			String body = item.getBody();
			try {
				String body1 = Utils.Decrypt(body);
				JSONObject jsonObject = new JSONObject(body1);
				final String messageid = jsonObject.getString("messageid");
				String payroll = jsonObject.getString("payroll");
				String title = jsonObject.getString("title");
				final String decodeString = Utils.Decrypt(payroll);
				JSONArray jsonArray = new JSONArray(decodeString);
				// An empty array makes this throw JSONException, caught below, so the card's texts
				// and click listener are not set for this bind.
				jsonArray.getJSONObject(0);
				// Keys of every array element are merged in order; a key repeated in a later
				// element overwrites the earlier value. The values are cast to String, so a
				// non-string value throws ClassCastException.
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

				holder.pay_title.setText(title);
				holder.pay_name.setText(String.format("姓名:　　%1$s", data.get("姓名")));
				holder.pay_content.setText(String.format("工资总额:　　%1$s", data.get("实发工资")));
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						Intent payIntent = new Intent(context, PayActivity.class);
						payIntent.putExtra("pay", decodeString);
						payIntent.putExtra("messageid", messageid);
						context.startActivity(payIntent);
					}
				});

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else if (msgType == 9 || msgType == 12) {
			String body = item.getBody();

			try {
				String body1 = Utils.Decrypt(body);
				JSONObject jsonObject = new JSONObject(body1);
				final String messageid = jsonObject.getString("messageid");
				String time = jsonObject.getString("time");
				String title = jsonObject.getString("title");
				final String webshowpath = jsonObject.getString("webshowpath");
				String homedescribe = jsonObject.getString("homedescribe");
				String homeimage = jsonObject.getString("homeimage");
				holder.mixture_title.setText(title);
				holder.mixture_date.setText(time);
				holder.mixture_info.setText(homedescribe);
				if (TextUtils.isEmpty(homeimage)) {
					holder.mixture_img.setVisibility(View.GONE);
				} else {
					holder.mixture_img.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(homeimage, holder.mixture_img,
							CPApplication.mixtureImageOptions);
				}

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(context, MsgContentActivity.class);
						i.putExtra("content_url", webshowpath);
						i.putExtra("messageid", messageid);
						i.putExtra("msgType", item.getMsg_type());
						context.startActivity(i);
					}
				});
				convertView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View view) {
						current = item;
						showMenu(view.findViewById(R.id.mixture_layout));
						return true;
					}
				});
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			// Avatar: centered rows get the notice icon. Group categories 8 and 9 use fixed icons,
			// with one for the compared sender id. Other chats load the sender's local photo
			// first, then the network photo, then the default head.
			if (msgType == 99) {
				// 头像
				if (holder.tv_userProfile != null) {
					holder.tv_userProfile.setImageResource(R.drawable.icon_company_notice);
				}
			} else {
				// 头像
				if (holder.tv_userProfile != null) {
					if (groupType == 8 || groupType == 9) {
						if (TextUtils.equals(item.getSender(), "4008799836")) {
							holder.tv_userProfile.setImageResource(R.drawable.icon_vsecretary);
						} else {
							holder.tv_userProfile.setImageResource(R.drawable.head_image);
						}
					} else {
						if (!TextUtils.isEmpty(item.getSender_local_path())) {
							if (holder.tv_userProfile != null) {
								ImageLoader.getInstance().displayImage("file://" + item.getSender_local_path(),
										holder.tv_userProfile, CPApplication.roungOptions);
							}
						} else if (!TextUtils.isEmpty(item.getSender_net_path())) {
							if (holder.tv_userProfile != null) {
								ImageLoader.getInstance().displayImage(item.getSender_net_path(), holder.tv_userProfile,
										CPApplication.roungOptions);
							}
						} else {
							holder.tv_userProfile.setImageResource(R.drawable.head_image);
						}
					}
				}
			}
		}
		// has_attach 0 rows are handled here as pictures (1), files (6) and type 5. Other rows
		// render map (3), file body (6), text (0), centered (99) and type 5 content in the else
		// branch.
		if (has_attach == 0) {
			if (msgType == 1) {
				String loactPath = item.getLocal_path();
				if (!TextUtils.isEmpty(loactPath)) {
					// The image's tag remembers the local path already loaded into this view, so
					// rebinding the same picture skips a reload. A recycled view showing a
					// different path reloads it.
					if (holder.image.getTag() != null) {
						String pathString = (String) holder.image.getTag();
						if (!pathString.equals(loactPath)) {
							holder.image.setTag(loactPath);
							ImageLoader.getInstance().displayImageWithoutSize("file://" + loactPath, holder.image,
									CPApplication.bigImageOptions, null, null);
						}
					} else {
						holder.image.setTag(loactPath);
						ImageLoader.getInstance().displayImageWithoutSize("file://" + loactPath, holder.image,
								CPApplication.bigImageOptions, null, null);
					}
				} else {
					// No local copy: load from the network, showing the percentage label while
					// loading and hiding it on failure, completion or cancel. With no URL at all
					// the image is hidden.
					String netPath = item.getNet_path();
					if (TextUtils.isEmpty(netPath)) {
						holder.image.setVisibility(View.GONE);
					} else {
						ImageLoader.getInstance().displayImageWithoutSize(netPath, holder.image,
								CPApplication.bigImageOptions, new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
										holder.uploadProTextViewgress.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										holder.uploadProTextViewgress.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										holder.uploadProTextViewgress.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										holder.uploadProTextViewgress.setVisibility(View.GONE);
									}
								}, new ImageLoadingProgressListener() {

									@Override
									public void onProgressUpdate(String imageUri, View view, int current, int total) {
										// Example: 512 of 2048 bytes gives 512 / 2048 × 100 = 25,
										// shown as "25%".
										holder.uploadProTextViewgress.setText((int) (current * 1.0f / total * 100)
												+ "%");
									}
								});
					}
				}
			} else if (msgType == 6) {
				// File row with is_sender 1. The icon comes from the network path and the size
				// text from getFileSize. A size that isn't a number leaves the previous size text.
				// The operation label and progress bar then follow msgStatus.
				if (item.getIs_sender() == 1) {
					if (!TextUtils.isEmpty(item.getNet_path())) {
						holder.image.setImageResource(FileInfo.getIconResource(item.getNet_path()));
					}
					holder.tv_content.setText(item.getFile_Name());
					try {
						holder.file_sizeTextView.setText(FileUtil.formetFileSize(Long.valueOf(item.getFileSize())));
					} catch (NumberFormatException e) {
					}
					// A missing or deleted local file shows the download label. A present file
					// with status 2 shows the success icon and the view label. The status block
					// below can override the label.
					if (TextUtils.isEmpty(item.getLocal_path()) || !new File(item.getLocal_path()).exists()) {
						holder.fileStatusImageView.setVisibility(View.INVISIBLE);
						holder.fileOperationTextView.setText("下载");

					} else if (msgStatus == 2) {
						holder.fileStatusImageView.setImageResource(R.drawable.item_im_file_success);
						holder.fileStatusImageView.setVisibility(View.VISIBLE);
						holder.fileOperationTextView.setText("查看");
					}
					// Status 0 shows an indeterminate bar, 1 a determinate bar (filled later by
					// uploadProgressUpdate), 4 a resume label with no bar; any other status hides
					// the bar.
					if (msgStatus == 0) {
						holder.progress.setIndeterminate(true);
						holder.progress.setVisibility(View.VISIBLE);
						holder.fileOperationTextView.setText("暂停");
					} else if (msgStatus == 1) {
						holder.fileStatusImageView.setVisibility(View.INVISIBLE);
						holder.fileOperationTextView.setText("暂停");
						holder.progress.setVisibility(View.VISIBLE);
						holder.progress.setIndeterminate(false);
					} else if (msgStatus == 4) {
						holder.fileStatusImageView.setVisibility(View.INVISIBLE);
						holder.fileOperationTextView.setText("恢复");
						holder.progress.setVisibility(View.INVISIBLE);
					} else {
						holder.progress.setVisibility(View.GONE);
					}
					holder.fileOperationTextView.setOnClickListener(new OnClick(position));
				} else {
					holder.fileOperationTextView.setText("查看");
					String url = item.getNet_path();

					if (!TextUtils.isEmpty(url)) {
						if (!TextUtils.isEmpty(item.getLocal_path())) {
							String fileName = item.getLocal_path().substring(
									item.getLocal_path().lastIndexOf('/') + 1, item.getLocal_path().length());
							holder.tv_content.setText(fileName);
						}
						holder.tv_content.setText(item.getFile_Name());

						if (msgStatus == 0) {
							if (ShareUploadTask.get(groupId, item.getMsg_id()) != null) {
								holder.progress.setVisibility(View.VISIBLE);
								holder.progress.setIndeterminate(true);
								holder.fileStatusImageView.setVisibility(View.INVISIBLE);
								holder.fileOperationTextView.setText("暂停");
							} else {
								holder.progress.setVisibility(View.INVISIBLE);
								holder.fileOperationTextView.setText("恢复");
								holder.fileStatusImageView.setVisibility(View.INVISIBLE);
							}
						} else if (msgStatus == 1) {
							holder.progress.setIndeterminate(false);
							holder.progress.setVisibility(View.VISIBLE);
							holder.fileStatusImageView.setVisibility(View.INVISIBLE);
							holder.fileOperationTextView.setText("暂停");
						} else if (msgStatus == 3) {
							holder.fileOperationTextView.setText("恢复");
							holder.progress.setVisibility(View.GONE);
							holder.fileStatusImageView.setVisibility(View.INVISIBLE);
						} else if (msgStatus == 4) {
							holder.fileStatusImageView.setVisibility(View.INVISIBLE);
							holder.fileOperationTextView.setText("恢复");
							holder.progress.setVisibility(View.GONE);
						} else if (msgStatus == 2) {
							holder.fileStatusImageView.setImageResource(R.drawable.item_im_file_success);
							holder.fileStatusImageView.setVisibility(View.VISIBLE);
							holder.progress.setVisibility(View.GONE);
						}

						holder.image.setImageResource(FileInfo.getIconResource(url));
						try {
							holder.file_sizeTextView
									.setText(FileUtil.formetFileSize(Long.valueOf(item.getFileSize())));
						} catch (NumberFormatException e) {
						}
					}
				}
			} else if (msgType == 5) {
				holder.tv_content.setText(Html.fromHtml("<u>" + item.getBody() + "</u>"));
			}
		} else {
			// Map body is "address+longitude+latitude"; only the address part is shown, and only
			// when the split yields exactly three parts.
			if (msgType == 3) {
				String bodys = item.getBody();
				if (!TextUtils.isEmpty(bodys)) {
					String s[] = bodys.split("[+]");
					if (s != null && s.length == 3) {
						holder.tv_content.setText(s[0]);
					}
				}
			} else if (msgType == 6) {
				// File body is expected as four "+"-separated parts: index 1 the URL for the icon,
				// 2 the size, 3 the file name. Any other count hides the icon and shows the raw
				// body with emoji parsing.
				String[] strings = item.getBody().split("\\+");
				if (strings.length == 4) {
					String url = strings[1];
					String fileName = strings[3];
					holder.image.setImageResource(FileInfo.getIconResource(url));
					holder.tv_content.setText(fileName);
					// The size is shown in thousands of bytes with integer division; example
					// "20480" gives "20K". A non-numeric size throws NumberFormatException, which
					// is not caught here.
					holder.file_sizeTextView.setText(Long.valueOf(strings[2]) / 1000 + "K");
				} else {
					holder.image.setVisibility(View.GONE);
					holder.tv_content.setText(Emoparser.getInstance().emoCharsequence(item.getBody()));
				}

			} else if (msgType == 0) {
				holder.tv_content.setText(item.getBody());

				holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
				CharSequence text = holder.tv_content.getText().toString();

				if (holder.tv_content.getUrls().length > 0) {
					int end = text.length();
					Spannable sp = (Spannable) holder.tv_content.getText();
					URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
					SpannableStringBuilder style = new SpannableStringBuilder(text);
					style.clearSpans();
					if (urls == null || urls.length == 0) {
						holder.tv_content.setText(Emoparser.getInstance().emoCharsequence(item.getBody()));
					} else {
						for (URLSpan url : urls) {
							MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), context);
							style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						Emoparser.getInstance().emoSpannableStringBuilder(style);
						holder.tv_content.setText(style);
					}

				} else {
					Log.d(TAG, "--tesxt--11==" + text);
					holder.tv_content.setText(Emoparser.getInstance().emoCharsequence(item.getBody()));
				}

			} else if (msgType == 99) {
				if (TextUtils.isEmpty(item.getBody())) {
					holder.tv_content.setVisibility(View.GONE);
				} else {
					holder.tv_content.setVisibility(View.VISIBLE);
					holder.tv_content.setText(item.getBody());
				}
			} else if (msgType == 5) {
				holder.tv_content.setText(Html.fromHtml("<u>" + item.getBody() + "</u>"));
			}
		}

		// Timestamp: system notices put the date in front of the body only on the first row. Other
		// rows show a time only if sent successfully (status 2) or is_sender is 1. On the first
		// row the time always shows when VeDate returns text.
		if ("system".equals(item.getSender())) {
			// 群系统通知
			if (position == 0) {
				holder.tv_sendTime.setText(item.getDate() + "　" + item.getBody());
			} else {
				holder.tv_sendTime.setText(item.getBody());
			}
		} else {
			if (item.getStatus() == 2 || item.getIs_sender() == 1) {
				if (position == 0) {
					String time = VeDate.getTimeInWeek(context, item.getDate());
					if (!TextUtils.isEmpty(time)) {
						holder.tv_sendTime.setText(time);
						holder.tv_sendTime.setVisibility(View.VISIBLE);
					} else {
						holder.tv_sendTime.setVisibility(View.GONE);
					}
				} else if (position > 0) {
					// Later rows show the time only when the VeDate.getDate values of this row and
					// the previous one differ by at least 300. A ParseException leaves the
					// timestamp view as it was.
					String time_first = chats.get(position - 1).getDate();
					String time_next = chats.get(position).getDate();
					try {
						time_first = VeDate.getDate(time_first);
						if ((Long.parseLong(VeDate.getDate(time_next)) - Long.parseLong(time_first) >= 5.0 * 60)) {
							String time = VeDate.getTimeInWeek(context, item.getDate());
							if (!TextUtils.isEmpty(time)) {
								holder.tv_sendTime.setText(time);
								holder.tv_sendTime.setVisibility(View.VISIBLE);
							} else {
								holder.tv_sendTime.setVisibility(View.GONE);
							}
						} else {
							holder.tv_sendTime.setVisibility(View.GONE);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}

				}

			} else {
				holder.tv_sendTime.setVisibility(View.GONE);
			}

		}
		// Status 1 shows the spinner (file rows manage their own bar) and, for pictures, a tinted
		// image with its percentage label. Status 3 shows the fail icon and removes the tint.
		// Other statuses hide the fail icon and hide the spinner except for file rows and status
		// 0.
		if (msgStatus == 1) {
			if (holder.image_fail != null) {
				holder.image_fail.setVisibility(View.GONE);
			}
			if (holder.progress != null && msgType != 6) {
				holder.progress.setVisibility(View.VISIBLE);
			}
			if (msgType == 1) {
				holder.uploadProTextViewgress.setVisibility(View.VISIBLE);
				holder.image.setColorFilter(context.getResources().getColor(R.color.progress_bar_color),
						PorterDuff.Mode.MULTIPLY);
				holder.image_fail.setVisibility(View.INVISIBLE);
			}
		} else if (msgStatus == 3) {
			if (holder.image_fail != null) {
				holder.image_fail.setVisibility(View.VISIBLE);
			}
			if (holder.progress != null) {
				holder.progress.setVisibility(View.GONE);
			}

			if (msgType == 1) {
				holder.image.setColorFilter(null);
				holder.uploadProTextViewgress.setVisibility(View.INVISIBLE);
			}
		} else {
			if (holder.image_fail != null) {
				holder.image_fail.setVisibility(View.GONE);
			}
			if (msgType == 1) {
				holder.image.setColorFilter(null);
				if (holder.uploadProTextViewgress != null) {
					holder.uploadProTextViewgress.setVisibility(View.INVISIBLE);
				}
			}
			if (holder.progress != null && msgType != 6 && msgStatus != 0) {
				holder.progress.setVisibility(View.GONE);
			}
		}

		if (msgType == 0) {
			holder.tv_content.setOnLongClickListener(new onMenuLongClick(position, parent));
			holder.tv_content.setOnClickListener(new OnClick(position));
		} else if (msgType == 1) {
			holder.image.setOnClickListener(new OnClick(position));
			holder.image.setOnLongClickListener(new onMenuLongClick(position, parent));
		} else if (msgType == 3) {
			holder.warpView.setOnClickListener(new OnClick(position));
			holder.warpView.setOnLongClickListener(new onMenuLongClick(position, parent));
		} else if (msgType == 5) {
			holder.tv_content.setOnClickListener(new OnClick(position));
		} else if (msgType == 4) {
			// Audio bubble width grows 5 pixels per unit of duration on top of the scaled base,
			// capped at 60% of the screen. Example at 1080 px: duration 20 gives 225 + 100 = 325.
			// Duration 100 gives 725, which exceeds 648, so 648 is used.
			int duration = item.getDuration();
			ViewGroup.LayoutParams audioLayoutParams = holder.image_audio_bg.getLayoutParams();

			int width = (int) (225 * widthScale + duration * 5);

			if (width > mWidth * 0.6) {
				audioLayoutParams.width = (int) (mWidth * 0.6);
			} else {
				audioLayoutParams.width = width;
			}

			holder.audio_duration.setText(String.format("%1$s\"", duration));

			// The status dot shows on is_sender 1 clips while getIsRead is non-zero.
			if (item.getIs_sender() == 1) {
				if (item.getIsRead() != 0) {
					holder.image_audio_status.setVisibility(View.VISIBLE);
				} else {
					holder.image_audio_status.setVisibility(View.GONE);
				}
			}

			String filePath;

			// is_sender 1 clips play from the local file when present, else the network path;
			// other clips only from the local path. The path is stored on the icon's tag.
			if (item.getIs_sender() == 1) {
				if (TextUtils.isEmpty(item.getLocal_path())) {
					filePath = item.getNet_path();
				} else {
					filePath = item.getLocal_path();
				}
			} else {
				filePath = item.getLocal_path();
			}
			holder.image_audio.setTag(filePath);

			holder.image_audio_bg.setOnLongClickListener(new onMenuLongClick(position, parent));

			// Without a path no click listener is set, so a recycled view can still carry the
			// listener from its previous row.
			if (!TextUtils.isEmpty(filePath)) {
				holder.image_audio_bg.setOnClickListener(new MyVoicePlayClickListener(item, holder.image_audio, this,
						item.getIs_sender() == 1, item.getMsg_id(), imType == 1, item.getSender(), item.getIsReply() == 0));
			}
		}

		// Read receipts on is_sender 0 rows that were sent (status 2). The label is hidden for
		// group categories 3, 8 and 9, greyed when unread count is 0 and green otherwise. Group
		// chats show the count and make it open the reader list.
		if (item.getIs_sender() == 0) {
			if (item.getStatus() == 2) {
				if (groupType == 3 || groupType == 8 || groupType == 9) {
					holder.tv_unreadCount.setVisibility(View.INVISIBLE);
				} else {
					holder.tv_unreadCount.setVisibility(View.VISIBLE);
				}

				if (item.getUnreadCount() == 0) {
					if (imType == 0) {
						holder.tv_unreadCount.setText(context.getString(R.string.has_read));
					} else {
						holder.tv_unreadCount.setText("全部已读");
					}
					holder.tv_unreadCount.setTextColor(Color.parseColor("#aaaaaa"));
				} else {
					if (imType == 0) {
						holder.tv_unreadCount.setText(context.getString(R.string.un_read));
					} else {
						holder.tv_unreadCount.setText(item.getUnreadCount() + context.getString(R.string.un_read_count));
					}
					holder.tv_unreadCount.setTextColor(Color.parseColor("#5ca513"));
				}

				if (imType == 1) {
					holder.tv_unreadCount.setOnClickListener(new OnClick(position));
				}
			} else {
				holder.tv_unreadCount.setVisibility(View.INVISIBLE);
			}
		}

		if (holder.image_fail != null) {
			holder.image_fail.setOnClickListener(new OnClick(position));
		}

		if (holder.layout_im_file != null) {
			holder.layout_im_file.setOnClickListener(new OnClick(position));
			holder.layout_im_file.setOnLongClickListener(new onMenuLongClick(position, parent));
		}

		// Avatar taps start the contact lookup, except in categories 8 and 9, where fixed icons
		// are shown.
		if (holder.tv_userProfile != null && groupType != 8 && groupType != 9) {
			holder.tv_userProfile.setOnClickListener(new OnClick(position));
		}

		// A read flag of 1 queues a database update. The in-memory flag is cleared only when the
		// serial executor runs the task, so a rebind before then queues another update. Audio rows
		// are skipped here.
		if (item.getIsRead() == 1) {
			Log.i(TAG, "getView: item.getIsRead()=" + item.getIsRead());
			final String msg = item.getMsg_id();
			if (msgType != 4) {
				Utilities.SERIAL_EXECUTOR.execute(new Runnable() {
					@Override
					public void run() {

						IMTransaction.updateReadStatus(context, msg);
						item.setIsRead(0);

					}
				});
			}

		}

		// 消息回送
		if (item.getIsReply() == 0 && item.getIs_sender() == 1 && msgType != 4) {
			Log.i(TAG, "getView: item.getIsReply()=" + item.getIsReply() + "---item.getIs_sender()="
					+ item.getIs_sender() + "---msgType=" + msgType + "--body=" + item.getBody());
			// A reply is sent for each bind of an is_sender 1, non-audio row whose isReply is 0.
			// Group chats pass groupId as the fourth argument; one-to-one chats pass it as the
			// second.
			if (imType == 1) {
				HashMap<String, String> linkedList = new HashMap<String, String>();
				linkedList.put(item.getMsg_id(), item.getSender());
				ChatManage.sendMessageReply(item, "", login_account, groupId, company_Number, linkedList);
			} else {
				HashMap<String, String> linkedList = new HashMap<String, String>();
				linkedList.put(item.getMsg_id(), item.getSender());
				ChatManage.sendMessageReply(item, groupId, login_account, "", company_Number, linkedList);
			}
		}

		return convertView;
	}

	void spannableText() {
		SpannableString spanString = new SpannableString("颜色1");
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLUE);// 设置颜色
		UnderlineSpan underlineSpan = new UnderlineSpan();// 设置下划线

		spanString.setSpan(foregroundColorSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 对部分文本设置
		spanString.setSpan(underlineSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 对部分文本设置
	}

	/**
	 * Binds the adapter's login account, company number and group to each voice click, and mirrors
	 * the playing path into currentRecordPath so stopPlay can stop it.
	 */
	private class MyVoicePlayClickListener extends VoicePlayClickListener {

		public MyVoicePlayClickListener(ChatMsgEntity message, ImageView voiceIconView, BaseAdapter adapter,
				boolean send, String msgId, boolean isGroup, String todetailid, boolean isPlayed) {
			super(message, voiceIconView, adapter, send, msgId, isGroup, todetailid, login_account, groupId,
					company_Number, isPlayed);
		}

		@Override
		public void setCurrentRecordPath(String recordPath) {
			super.setCurrentRecordPath(recordPath);
			currentRecordPath = recordPath;
		}

	}

	/**
	 * Child views of one row layout, stored as the row's tag; fields absent from a given layout
	 * stay null.
	 */
	public class Holder {
		private TextView tv_content;
		private TextView tv_sendTime;
		private ImageView tv_userProfile;
		private ImageView image_fail;
		private TextView tv_username;
		private TextView tv_unreadCount;
		public View warpView;
		public ProgressBar progress;
		public TextView uploadProTextViewgress;
		public ImageView image_audio;
		public ImageView image_audio_bg;
		public TextView audio_duration;
		public ImageView image_audio_status;
		public ImageView image;
		public TextView fileOperationTextView;
		public ImageView fileStatusImageView;
		private TextView file_sizeTextView;
		private ViewGroup layout_im_file;

		// 工资条信息
		private TextView pay_content;
		private TextView pay_title;
		private TextView pay_name;

		// 融合消息
		private TextView mixture_title;
		private TextView mixture_info;
		private TextView mixture_date;
		private ImageView mixture_img;
	}

	/**
	 * Replaces the default link span so taps on chat text go through this handler rather than
	 * URLSpan's own.
	 */
	private static class MyURLSpan extends ClickableSpan {

		private String mUrl;
		private Context context;

		MyURLSpan(String url, Context context) {
			mUrl = url;
			this.context = context;
		}

		@Override
		public void onClick(final View v) {
			TextView textView = ((TextView) v);
			// A tag means a long press just happened (onMenuLongClick sets it), so this click is
			// swallowed once and the tag cleared instead of opening a link.
			if (textView.getTag() != null) {
				textView.setTag(null);
			} else {
				final URLSpan[] urlSpans = ((TextView) v).getUrls();
				if (urlSpans.length == 1) {
					String uri = urlSpans[0].getURL();
					// Links starting with tel are rewritten to the qykjTel scheme before the view
					// intent is built, so another handler receives phone links.
					if (uri.startsWith("tel")) {
						uri = uri.replace("tel", "qykjTel");
					}
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					if (!TextUtils.isEmpty(uri)) {
						// Mail links go through a chooser; other links start the view intent
						// directly.
						if (uri.startsWith("mailto:")) {
							context.startActivity(Intent.createChooser(intent,
									context.getString(R.string.select_other_application)));
						} else {
							context.startActivity(intent);
						}
					}
				} else if (urlSpans.length > 1) {
					// Several links in one message: a dialog lists them and the chosen one is
					// opened with the same tel rewrite.
					ArrayAdapter<URLSpan> adapter = new ArrayAdapter<URLSpan>(context,
							android.R.layout.select_dialog_item, urlSpans) {
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							View v = super.getView(position, convertView, parent);

							URLSpan span = getItem(position);
							String url = span.getURL();
							TextView tv = (TextView) v;
							// Only the displayed text drops the tel: or mailto: prefix; the span
							// keeps the full URL.
							if (url.startsWith("tel:")) {
								url = url.substring("tel:".length());
							}
							if (url.startsWith("mailto:")) {
								url = url.substring("mailto:".length());
							}
							tv.setText(url);

							return v;
						}
					};

					MyAlertDialog alertDialog = new MyAlertDialog(context);
					AlertDialog.Builder b = alertDialog.getBuilder();

					DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							// Negative which values come from dialog buttons rather than list
							// rows, so only row picks open a link.
							if (which >= 0) {
								String url = urlSpans[which].getURL();
								if (urlSpans[which].getURL().startsWith("tel")) {
									url = urlSpans[which].getURL().replace("tel", "qykjTel");
								}
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								context.startActivity(intent);
							}
							dialog.dismiss();
						}
					};
					b.setTitle(context.getString(R.string.select));
					b.setCancelable(true);
					b.setAdapter(adapter, click);

					b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					alertDialog.setBuilder(b);
					alertDialog.Show();
				}
			}
		}
	}

	/**
	 * Sets current and shows the menu only in one-to-one chats or group categories 0, 3 and 9. The
	 * tag it sets tells MyURLSpan to ignore the click that follows.
	 */
	public class onMenuLongClick implements View.OnLongClickListener {
		private int position;

		public onMenuLongClick(int position, View parent) {
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			if (position < chats.size()) {
				current = chats.get(position);
				if (imType == 0 || groupType == 0 || groupType == 3 || groupType == 9) {
					v.setTag("onLongClick");
					showMenu(v);
				}
			}
			// Always consumes the long press, so no click fires after it even when no menu is
			// shown.
			return true;
		}
	}

	/**
	 * One handler for every clickable part of a row. It checks the special case of type 5 in
	 * category 8 first, then the tapped view's id (fail icon, avatar, unread label). Only then
	 * does it act on the message type.
	 */
	public class OnClick implements View.OnClickListener {

		int position;

		public OnClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The position was captured at bind time; this guard prevents a crash if the list
			// shrank since.
			if (position < chats.size()) {
				final ChatMsgEntity item = chats.get(position);
				int type = item.getMsg_type();
				if (groupType == 8 && type == 5) {
					stopPlay();
					Intent i = new Intent(context, MsgContentActivity.class);
					i.putExtra("content_url", item.getNet_path());
					i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(i);
				} else if (v.getId() == R.id.image_fail) {
					if (position < chats.size()) {
						current = chats.get(position);
						// The fail icon opens the menu only in one-to-one chats or group category
						// 0.
						if (imType == 0 || groupType == 0) {
							showMenu(v);
						}
					}
				} else if (v.getId() == R.id.tv_userhead) {
					final String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo(
							"factory_num", null);
					final String login_user_id = PreferencesManager.getInstance(context).getLoginInfo(
							"login_User_Id", "0");
					// Looks up an active (state 1) contact whose mobile number equals the sender
					// for the logged-in user and company. The result arrives in
					// QueryHandler.onQueryComplete.
					queryHandler.startQuery(0, null, ContactMetaData.ContactTableMetaData.CONTENT_URI, new String[] {
									"contact_id", "department_id", "display_name",
									"local_photo_path", "mobile_phone",
									"remote_photo_url" },

							"mobile_phone= ? and login_user_id= ? and enterprise_number= ? and state= ?",

							new String[] { chats.get(position).getSender(), login_user_id, enterprise_num,
									String.valueOf(1) }, null);
				} else if (v.getId() == R.id.unread_count) {
					Intent intent = new Intent(context, ReadActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("msg", item.getMsg_id());
					if (context != null) {
						context.startActivity(intent);
					}
				} else {
					switch (type) {
					case 1:
						// 点击查看大图
						stopPlay();
						Intent intent = new Intent(context, SwitchPicActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putParcelableArrayListExtra("picData", chattingragment.picData);
						intent.putExtra("currentDate", item.getDate());
						intent.putExtra("msgId", item.getMsg_id());
						if (context != null) {
							context.startActivity(intent);
						}

						break;
					case 3:
						// Same three-part body as in getView; part 0 is the address, 1 the
						// longitude, 2 the latitude.
						String bodys = item.getBody();
						if (!TextUtils.isEmpty(bodys)) {
							String ss[] = bodys.split("[+]");
							if (ss != null && ss.length == 3) {
								stopPlay();
								Intent i = new Intent(context, MapAddressActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								HashMap<String, String> hash = new HashMap<String, String>();
								hash.put("lat", ss[2]);
								hash.put("lon", ss[1]);
								hash.put("addr", ss[0]);
								i.putExtra("latlon", hash);
								context.startActivity(i);
							}
						}
						break;
					case 6:
						// Status 1 or 0 acts as pause. For is_sender 1 it cancels the download and
						// writes message status 4 and attachment status 10. Otherwise it writes 4
						// and 6 and cancels the share upload. All of this runs on dbQueue.
						if (item.getStatus() == 1) {
							if (item.getIs_sender() == 1) {
								Utilities.dbQueue.postRunnable(new Runnable() {

									@Override
									public void run() {

										ThinDownloadManager.getInstance().cancelByUniqueId(groupId, item.getMsg_id());
										IMDataUtil.updateMsgStatus(item.getMsg_id(), 4);
										IMDataUtil.updateAttachStatus(item.getMsg_id(), 10);
									}
								});
							} else {
								// 正在上传
								Utilities.dbQueue.postRunnable(new Runnable() {

									@Override
									public void run() {
										IMDataUtil.updateMsgStatus(item.getMsg_id(), 4);
										IMDataUtil.updateAttachStatus(item.getMsg_id(), 6);
										ShareUploadTask.cancel(groupId, item.getMsg_id());

									}
								});
							}
						} else if (item.getStatus() == 0) {
							if (item.getIs_sender() == 1) {
								Utilities.dbQueue.postRunnable(new Runnable() {

									@Override
									public void run() {

										ThinDownloadManager.getInstance().cancelByUniqueId(groupId, item.getMsg_id());
										IMDataUtil.updateMsgStatus(item.getMsg_id(), 4);

										IMDataUtil.updateAttachStatus(item.getMsg_id(), 10);
									}
								});
							} else {
								// 正在上传
								Utilities.dbQueue.postRunnable(new Runnable() {

									@Override
									public void run() {
										IMDataUtil.updateMsgStatus(item.getMsg_id(), 4);
										IMDataUtil.updateAttachStatus(item.getMsg_id(), 6);
										ShareUploadTask.cancel(groupId, item.getMsg_id());

									}
								});
							}
						} else if (item.getStatus() == 4 || item.getStatus() == 3) {
							// Status 4 or 3 acts as resume. For is_sender 1 it writes status 0,
							// attachment 9 and starts downloadFile on dbQueue.
							if (item.getIs_sender() == 1) {
								Utilities.dbQueue.postRunnable(new Runnable() {

									@Override
									public void run() {

										IMDataUtil.updateMsgStatus(item.getMsg_id(), 0);
										IMDataUtil.updateAttachStatus(item.getMsg_id(), 9);
										downloadFile(item);
									}
								});
							} else {
								// Without a local copy the file is downloaded like a received one;
								// these updates run on the calling thread rather than dbQueue.
								if (TextUtils.isEmpty(item.getLocal_path())) {
									IMDataUtil.updateMsgStatus(item.getMsg_id(), 0);
									IMDataUtil.updateAttachStatus(item.getMsg_id(), 9);
									downloadFile(item);
								} else {

									Utilities.dbQueue.postRunnable(new Runnable() {

										@Override
										public void run() {

											// With a local copy the upload is rebuilt and
											// restarted. The task is registered with
											// ShareUploadTask before it executes, so getView's
											// status 0 check and the pause path can find and
											// cancel it.
											UploadFileInfo uploadFileInfo = new UploadFileInfo();
											uploadFileInfo.groupString = item.getGroup_id();
											uploadFileInfo.filename = item.getFile_Name();
											uploadFileInfo.msgString = item.getMsg_id();
											uploadFileInfo.fileType = 6;
											uploadFileInfo.pathString = item.getLocal_path();
											uploadFileInfo.category = 2;
											ShareUploadTask task = new ShareUploadTask(context, imType,
													chattingragment.mBundle, item.getFile_Name(), item.getMsg_id(),
													groupId, Long.valueOf(item.getFileSize()));
											ShareUploadTask.put(groupId, item.getMsg_id(), task);

											task.executeOnExecutor(Utilities.UPLOAD_EXECUTOR,
													new UploadFileInfo[] { uploadFileInfo });
											IMDataUtil.updateMsgStatus(item.getMsg_id(), 0);
											IMDataUtil.updateAttachStatus(item.getMsg_id(), 5);
										}
									});

								}
							}
						} else if (!TextUtils.isEmpty(item.getLocal_path()) && new File(item.getLocal_path()).exists()) {
							// 打开文件
							stopPlay();
							// A finished file with a local copy opens in another app; otherwise it
							// is downloaded again after status 0 is written.
							showLocalFile(item.getLocal_path());
						} else {
							Utilities.dbQueue.postRunnable(new Runnable() {

								@Override
								public void run() {
									IMDataUtil.updateMsgStatus(item.getMsg_id(), 0);
									downloadFile(item);
								}
							});

						}
						break;

					default:
						break;
					}
				}

			}
		}
	}

	/**
	 * Downloads a message's attachment into the share folder for this group, keyed by message id.
	 * The listener writes message status 1 on start, 2 on completion (after saving the path), 3 on
	 * failure and 4 on cancel. Returns at once when there is no network path.
	 */
	private void downloadFile(final ChatMsgEntity chatMsgEntity) {
		if (TextUtils.isEmpty(chatMsgEntity.getNet_path())) {
			return;
		}
		Uri downloadUri = Uri.parse(chatMsgEntity.getNet_path());
		String sharePath = CPApplication.getShareFilePath() + "/" + groupId;

		File filecache = new File(sharePath);
		if (!filecache.exists()) {
			// mkdir creates only the last folder level, so the share root must already exist.
			filecache.mkdir();
		}
		final String pathString = String.format("%1$s/%2$s", sharePath, chatMsgEntity.getFile_Name());
		// A file name that resolves outside the group folder is rejected and the message marked
		// failed (3) without downloading.
		if (!isInsideFolder(filecache, new File(pathString))) {
			IMDataUtil.updateMsgStatus(chatMsgEntity.getMsg_id(), 3);
			return;
		}
		Uri destinationUri = Uri.parse(pathString);

		DownloadRequest downloadRequest = new DownloadRequest(downloadUri).setName(chatMsgEntity.getFile_Name())
				.setUniqueId(chatMsgEntity.getMsg_id()).setDestinationURI(destinationUri)
				.setPriority(DownloadRequest.Priority.LOW).setDownloadListener(new DownloadStatusListener() {
					@Override
					public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
						// Progress reaches the chat screen as a local broadcast carrying the
						// message id and percentage.
						Intent intent = new Intent("FILEPROGRESS");
						intent.putExtra("id", chatMsgEntity.getMsg_id());
						intent.putExtra("progress", progress);
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					}

					@Override
					public void onDownloadFailed(int id, int errorCode, String errorMessage) {

						// Only a 404 shows the expired-file toast; every failure marks the message
						// failed.
						if (errorCode == 404) {
							Toast.makeText(context, context.getString(R.string.file_expired_dw_failed),
									Toast.LENGTH_SHORT).show();
						}
						IMDataUtil.updateMsgStatus(chatMsgEntity.getMsg_id(), 3);
					}

					@Override
					public void onDownloadComplete(int id) {
						// The path is saved before status 2 is written, so anything reacting to
						// status 2 finds the local path already stored.
						Utilities.dbQueue.postRunnable(new Runnable() {

							@Override
							public void run() {
								IMDataUtil.updateAttach(context, chatMsgEntity.getMsg_id(), pathString);
								IMDataUtil.updateMsgStatus(chatMsgEntity.getMsg_id(), 2);
							}
						});
					}

					@Override
					public void onDownloadStart(int id) {
						IMDataUtil.updateMsgStatus(chatMsgEntity.getMsg_id(), 1);
					}

					@Override
					public void onDownloadCancel(int id) {
						IMDataUtil.updateMsgStatus(chatMsgEntity.getMsg_id(), 4);
						LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("FILECHANGE"));
					}
				});
		// mDownLoadNotification is only assigned in setBundle; until then null is passed here.
		ThinDownloadManager.getInstance().addWithNotify(groupId, downloadRequest, mDownLoadNotification);
	}

	/**
	 * Compares canonical paths, so ".." segments and symlinks are resolved first. Example: folder
	 * "/s/g1" with file "/s/g1/../x" resolves to "/s/x", which does not start with "/s/g1/", so it
	 * returns false. An IOException also returns false.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			String target = file.getCanonicalPath();
			// Appending the separator stops a sibling such as "/s/g10/a" from passing as inside
			// "/s/g1".
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Notification shown by the download manager; created by setBundle.
	 */
	DownLoadNotification mDownLoadNotification;
	
	/**
	 * Wraps a message id and percentage into an UploadProgressEntity and feeds it to
	 * mDownloadListen, which updates the visible row.
	 */
	public void notifyProgress(String msg, int progress) {
		UploadProgressEntity uProgressEntity = new UploadProgressEntity();
		uProgressEntity.msgString = msg;
		uProgressEntity.progress = progress;
		mDownloadListen.uploadProgressUpdate(uProgressEntity);
	}

	/**
	 * Upload callbacks: progress updates redraw the matching visible row directly. Start, fail and
	 * finish write message status 1, 3 and 2 on dbQueue, the finish writing the attachment path
	 * first.
	 */
	UploadListen mDownloadListen = new UploadListen() {

		@Override
		public void uploadProgressUpdate(UploadProgressEntity uProgressEntity) {
			int progress = uProgressEntity.progress;
			String mString = uProgressEntity.msgString;
			int position = -1;
			// Linear search for the row whose message id matches; position stays -1 when none
			// does.
			for (int i = 0; i < chats.size(); i++) {
				if (mString.equals(chats.get(i).getMsg_id())) {
					position = i;
					break;
				}
			}
			View view = ListViewUtil.getViewByPosition(position, chattingragment.listView);
			if (view != null) {
				Holder holder = (Holder) view.getTag();
				if (holder.progress != null && holder.fileOperationTextView != null) {
					// 0 shows the bar with the pause label and 100 hides it with the view label;
					// values in between only move the bar.
					if (progress == 0) {
						holder.progress.setVisibility(View.VISIBLE);
						holder.fileOperationTextView.setText(context.getString(R.string.pause));
					}
					holder.progress.setProgress(progress);
					if (progress == 100) {
						holder.progress.setVisibility(View.GONE);
						holder.fileOperationTextView.setText(context.getString(R.string.check));
						
					}
				}
			}
		}

		@Override
		public void uploadStart(final String msgString, String pathString) {
			Utilities.dbQueue.postRunnable(new Runnable() {

				@Override
				public void run() {
					IMDataUtil.updateMsgStatus(msgString, 1);
				}
			});
		}

		@Override
		public void uploadPaused(String mString) {

		}

		@Override
		public void uploadFail(final String msgString, String pathString) {
			Utilities.dbQueue.postRunnable(new Runnable() {

				@Override
				public void run() {
					IMDataUtil.updateMsgStatus(msgString, 3);
				}
			});
		}

		@Override
		public void uploadFinish(final String msgString, final String path) {
			Utilities.dbQueue.postRunnable(new Runnable() {

				@Override
				public void run() {
					IMDataUtil.updateAttach(context, msgString, path);
					IMDataUtil.updateMsgStatus(msgString, 2);
				}
			});
		}
	};

	private void showLocalFile(String path) {
		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);

			String type = FileUtil.getMIMEType(path);

			intent.setDataAndType(Uri.fromFile(new File(path)), type);

			if (type.equals("*/*")) {
				Toast.makeText(context, context.getString(R.string.open_file_failed), Toast.LENGTH_SHORT).show();
			} else {
				context.startActivity(intent);
			}
		} catch (Exception e) {
			Toast.makeText(context, context.getString(R.string.open_file_failed), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the popup for current and anchors it on v. Copy is offered only for non-empty text
	 * outside category 9. Forward is offered except for audio, failed messages, category 9 and
	 * type 9. Resend appears only for status 3, and delete always.
	 */
	private void showMenu(View v) {

		if (mQuickAction == null) {
			mQuickAction = new QuickAction(context);
		} else {
			mQuickAction.clearAllActionItems();
		}

		// Items are created once and reused; clearAllActionItems above removes those from the
		// previous showing before they are added again.
		if (current.getMsg_type() == 0 && !TextUtils.isEmpty(current.getBody())
				&& groupType != 9) {
			if (copyItem == null) {
				copyItem = new ActionItem(ACTION_ID_COPY, context.getString(R.string.copy));
			}
			mQuickAction.addActionItem(copyItem);
		}

		if (current.getMsg_type() != 4 && current.getStatus() != 3 && groupType != 9
				&& current.getMsg_type() != 9) {
			if (transpordItem == null) {
				transpordItem = new ActionItem(ACTION_ID_TRANSTROD, context.getString(R.string.transpond));
			}
			mQuickAction.addActionItem(transpordItem);
		}

		int msgStatus = current.getStatus();

		if (msgStatus == 3) {
			if (resendItem == null) {
				resendItem = new ActionItem(ACTION_ID_RESEND, context.getString(R.string.resend));
			}
			mQuickAction.addActionItem(resendItem);
		}
		if (deleteItem == null) {
			deleteItem = new ActionItem(ACTION_ID_DELETE, context.getString(R.string.delete));
		}
		mQuickAction.addActionItem(deleteItem);

		// The listener reads current when an item is picked, so it acts on the message set by the
		// last long press or fail tap.
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction quickAction, int position, int actionId) {
				switch (actionId) {
				case ACTION_ID_RESEND:
					if (current.getMsg_type() == 1) {
						chattingragment.restartSendPic(current.getMsg_id(), current.getAttach_id(),
								current.getLocal_path(), current.getFile_Name());
					} else {
						chattingragment.restartSendMsg(current.getMsg_id(), current.getBody(), current.getMsg_type());
					}
					break;
				case ACTION_ID_COPY:
					ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(current.getBody());
					Toast.makeText(context, R.string.copy_success, Toast.LENGTH_SHORT).show();

					break;
				case ACTION_ID_DELETE:
					deleteMsg();
					break;
				case ACTION_ID_TRANSTROD:
					Log.d(TAG, "ACTION_ID_TRANSTROD");
					Intent intent = new Intent(context, TraspondMsgToUserActivity.class);
					intent.putExtra("messageid", current.getMsg_id());
					if (current.getMsg_type() == 6) {
						intent.putExtra("body", current.getFile_Name());
					} else {
						intent.putExtra("body", current.getBody());
					}

					intent.putExtra("type", current.getMsg_type());
					intent.putExtra("isgroup", imType);
					intent.putExtra("isattach", current.getMsg_has_attachment());
					// A picture with no local file forwards the image loader's disk-cache file for
					// its network URL instead.
					if (current.getMsg_type() == 1
							&& TextUtils.isEmpty(current.getLocal_path())) {
						intent.putExtra("local",
								ImageLoader.getInstance().getDiskCache().get(current.getNet_path())
										.getAbsolutePath());
					} else {
						intent.putExtra("local", current.getLocal_path());
					}

					intent.putExtra("net", current.getNet_path());
					intent.putExtra("name", current.getFile_Name());
					intent.putExtra("size", current.getFileSize());
					context.startActivity(intent);

					break;
				default:
					break;
				}
			}
		});

		mQuickAction.show(v);
	}

	/**
	 * Messages flagged as cloud history cannot be deleted and only show a toast. Others are
	 * deleted on dbQueue after cancelling a pending file or picture upload, and the conversation's
	 * last-body preview is then refreshed.
	 */
	private void deleteMsg() {
		if (current.isCloud()) {
			Toast.makeText(context, context.getString(R.string.not_allow_deletehistory), Toast.LENGTH_SHORT).show();
		} else {
			Utilities.dbQueue.postRunnable(new Runnable() {

				@Override
				public void run() {
					String msgid = current.getMsg_id();
					int has_attach = current.getMsg_has_attachment();
					String groupId = current.getGroup_id();
					// Uploads are cancelled before the row is deleted, so the transfer cannot
					// write status for a message that no longer exists.
					if (current.getMsg_type() == 6) {
						ShareUploadTask.cancel(groupId, msgid);
					} else if (current.getMsg_type() == 1) {
						FileUploadTask.cancelUpload(msgid);
					}

					IMTransaction.deleteMsgByMsgId(msgid, context, groupId, has_attach);
					MessageCenter.getInstance().changeLastBody(context, groupId);
				}
			});
		}
	}

	/**
	 * Must be called before any download starts, since it creates the notification that
	 * downloadFile hands to the download manager.
	 */
	public void setBundle(Bundle bundle) {
		mBundle = bundle;
		mDownLoadNotification = new DownLoadNotification(context, ChatRoomActivity.class,
				Chattingragment.getDownloadNotificationId(), mBundle);
	}

	public String getRecordPath() {
		return currentRecordPath;
	}

	/**
	 * Called before another screen opens so the clip last started from this list stops. It does
	 * nothing when no path was recorded or no audio service is bound.
	 */
	public void stopPlay() {
		try {
			if (mAudioService != null && !TextUtils.isEmpty(currentRecordPath)) {
				mAudioService.stopPlay(currentRecordPath);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
