/*
 * Binds a list of message-group posts to list rows of two kinds: a one-line banner for items with
 * new replies, and a full post row with sender, avatar, picture grid, attached files, time,
 * comments and body text. getView picks the layout from getItemViewType, caches child views in a
 * ViewHolder kept in the row's tag, and stores per-click data in view tags such as tag_first and
 * tag_second. The adapter itself is the click listener for most of these views, and onClick reads
 * those tags back and branches on the view id. Taps on a comment button or reply title go to the
 * OnItemCommentClickListener, so one must be set before those views can be tapped. Links in text
 * are re-wrapped as MyURLSpan, which opens a single link directly or offers a dialog when a text
 * holds several.
 */
package com.ixbenex.cloudphone.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.MessageGroupMembersActivity;
import com.ixbenex.cloudphone.activity.MessageGroupReplyActivity;
import com.ixbenex.cloudphone.activity.SwitchPicActivity;
import com.ixbenex.cloudphone.model.ChatMsgEntity;
import com.ixbenex.cloudphone.model.FileInfo;
import com.ixbenex.cloudphone.model.MessageGroupItem;
import com.ixbenex.cloudphone.model.PicInfo;
import com.ixbenex.cloudphone.util.Emoparser;
import com.ixbenex.cloudphone.util.FileUtil;
import com.ixbenex.cloudphone.util.VeDate;
import com.ixbenex.cloudphone.widget.MessageGroupFileView;
import com.ixbenex.cloudphone.widget.MyAlertDialog;
import com.ixbenex.cloudphone.widget.NoScrollGridView;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageGroupAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private ArrayList<MessageGroupItem> items;
	/**
	 * Read once at construction, with "" as the default; only rows whose sender equals this value
	 * show the members icon.
	 */
	private String login_account;

	public MessageGroupAdapter(Context ctx, ArrayList<MessageGroupItem> items) {
		this.mContext = ctx;
		this.items = items;
		login_account = PreferencesManager.getInstance(mContext).getLoginInfo(
				"login_account", "");
	}

	public void setOnItemCommentClickListener(
			OnItemCommentClickListener itemCommentClickListener) {
		this.mOnItemCommentClickListener = itemCommentClickListener;
	}

	/**
	 * Stays null until setOnItemCommentClickListener is called, and onClick calls it without a
	 * null check.
	 */
	OnItemCommentClickListener mOnItemCommentClickListener;

	/**
	 * The three-argument form is called from btn_comment with group id, sender and receiver. The
	 * four-argument form is called from a reply title with message id, post sender, comment sender
	 * and a hint such as "回复X:".
	 */
	public interface OnItemCommentClickListener {
		void onItemCommentClick(String groupId, String sender, String receiver);

		void onItemCommentClick(String msgId, String sender,
				String commentSender, String replyHint);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows; getItem and getView assume a non-null list.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 when the item has new replies, otherwise 0. The value must stay below
		// getViewTypeCount() so the ListView only recycles a convertView built from the matching
		// layout and holder.
		return items.get(position).getNewReplyCount() > 0 ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			switch (getItemViewType(position)) {
			// A type 1 holder fills only tv_title, so the type 1 bind below must touch no other
			// holder field.
			case 1:
				convertView = View.inflate(mContext,
						R.layout.item_messagegroup_replycount, null);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_messagegroup_replycount);
				break;
			default:
				convertView = View.inflate(mContext, R.layout.item_messagegroup,
						null);
				holder.iv_avatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				holder.iv_members = (ImageView) convertView
						.findViewById(R.id.iv_members);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.btn_comment = (Button) convertView
						.findViewById(R.id.btn_comment);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.gridview = (NoScrollGridView) convertView
						.findViewById(R.id.gridview);

				holder.ll_comment = (LinearLayout) convertView
						.findViewById(R.id.comment);
				holder.ll_filelist = (LinearLayout) convertView
						.findViewById(R.id.ll_filelist);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MessageGroupItem itemEntity = items.get(position);
		switch (getItemViewType(position)) {
		case 1:
			// For a count of 3 this gives "您有 3条新消息".
			holder.tv_title.setText(String.format("您有 %1$d条新消息",
					itemEntity.getNewReplyCount()));
			// The click is routed by onClick through the tv_messagegroup_replycount id case.
			holder.tv_title.setOnClickListener(this);

			break;

		default:
			// getSender() must be non-null here. The receiver string is kept on the icon and later
			// passed as the "members" extra.
			if (itemEntity.getSender().equals(login_account)) {
				holder.iv_members.setVisibility(View.VISIBLE);
				holder.iv_members.setOnClickListener(this);
				holder.iv_members.setTag(R.id.tag_first,
						itemEntity.getReceiver());
			} else {
				holder.iv_members.setVisibility(View.GONE);
			}
			// Falls back to the raw sender when there is no display name.
			String replyUser = itemEntity.getSender_name();
			if (TextUtils.isEmpty(itemEntity.getSender_name())) {
				replyUser = itemEntity.getSender();
			}
			SpannableString spanText = new SpannableString(replyUser);
			spanText.setSpan(new ForegroundColorSpan(mContext.getResources()
					.getColor(R.color.theme_color)), 0, spanText.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.tv_title.setText(spanText);

			// Avatar source order is local file, then network path, then the default drawable.
			// Each branch sets an image, so a recycled row never keeps the previous item's avatar.
			if (!TextUtils.isEmpty(itemEntity.getSender_local_path())) {
				ImageLoader.getInstance().displayImage(
						"file://" + itemEntity.getSender_local_path(),
						holder.iv_avatar, CPApplication.roungOptions);

			} else {
				if (!TextUtils.isEmpty(itemEntity.getSender_net_path())) {
					ImageLoader.getInstance().displayImage(
							itemEntity.getSender_net_path(), holder.iv_avatar,
							CPApplication.roungOptions);
				} else {
					holder.iv_avatar.setImageResource(R.drawable.head_image);
				}
			}
			List<PicInfo> imageUrls = itemEntity.getImageUrls();
			// A fresh grid adapter is built on each bind so the grid shows only this item's
			// pictures.
			if (imageUrls != null && imageUrls.size() != 0) {
				holder.gridview.setVisibility(View.VISIBLE);
				holder.gridview.setAdapter(new NoScrollGridAdapter(mContext,
						imageUrls));
			} else {
				holder.gridview.setVisibility(View.GONE);
			}
			// getfileInfos() must be non-null because setFileList calls size() on it.
			setFileList(holder.ll_filelist, itemEntity.getfileInfos());

			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			String date = sDateFormat.format(new java.util.Date());
			getTimes(date, itemEntity.getDate());
			// The visible time text comes from VeDate.getTimeInWeek applied to the item's date
			// string.
			holder.tv_time.setText(VeDate.getTimeInWeek(mContext,
					itemEntity.getDate()));

			// A recycled row still holds the previous item's comment views, so they are removed
			// first; without this, comments would pile up. getCommentList() must be non-null.
			holder.ll_comment.removeAllViews();
			if (itemEntity.getCommentList().size() != 0) {
				holder.ll_comment.setVisibility(View.VISIBLE);
				for (ChatMsgEntity f : itemEntity.getCommentList()) {
					View content = LayoutInflater.from(mContext).inflate(
							R.layout.reply_view, null);
					TextView tv_reply_title = (TextView) content
							.findViewById(R.id.tv_reply_title);
					TextView tv_reply_comment = (TextView) content
							.findViewById(R.id.tv_reply_comment);
					String replycommentUser = f.getSender_name();
					if (TextUtils.isEmpty(f.getSender_name())) {
						replycommentUser = f.getSender();
					}
					SpannableString spanText1 = new SpannableString(
							replycommentUser);
					spanText1.setSpan(
							new ForegroundColorSpan(mContext.getResources()
									.getColor(R.color.theme_color)), 0,
							spanText1.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					tv_reply_title.setText(spanText1);
					// "回复<receiver name>" is added only when the comment's sender is the post's
					// sender, the receiver field has no comma (a single receiver) and a receiver
					// name exists. So a comment by post sender A to B reads "A回复B:", and any other
					// commenter C reads "C:".
					if (TextUtils.equals(itemEntity.getSender(), f.getSender())) {
						if (!f.getReceiver().contains(",")) {// 给某人的回复，不是所有人
							if (!TextUtils.isEmpty(f.getReceiver_name())) {
								tv_reply_title.append("回复");
								SpannableString temp = new SpannableString(
										f.getReceiver_name());temp.setSpan(
												new ForegroundColorSpan(mContext.getResources().getColor(
												R.color.theme_color)), 0,
												temp.length(),
										Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
								tv_reply_title.append(temp);
							}
						}
					}
					tv_reply_title.append(":");
					// Emoji parsing runs on the whole assembled title, after the colon has been
					// appended.
					tv_reply_title.setText(Emoparser.getInstance()
							.emoCharsequence(tv_reply_title.getText()));
					// These four tags are read back in onClick's tv_reply_title case and passed to
					// the four-argument callback; the hint uses the display name when there is
					// one.
					tv_reply_title.setTag(R.id.tag_first,
							itemEntity.getMsg_id());
					tv_reply_title.setTag(R.id.tag_second,
							itemEntity.getSender());
					tv_reply_title.setTag(R.id.tag_third, f.getSender());
					tv_reply_title.setTag(R.id.tag_fouth, "回复" + replycommentUser + ":");
					tv_reply_title.setOnClickListener(this);
					tv_reply_comment.setText(f.getBody());
					// A plain-string copy of the body with no spans, used as the base when links
					// are re-wrapped below.
					CharSequence text = tv_reply_comment.getText().toString();
					// If setText left URLSpans on the text, each one is replaced by a MyURLSpan
					// over the same range. Otherwise the body goes through Emoparser. The link
					// branch applies no emoji parsing.
					if (tv_reply_comment.getUrls().length > 0) {
						int end = tv_reply_comment.length();
						// The cast assumes the TextView holds Spannable text whenever it reports
						// URLs.
						Spannable sp = (Spannable) tv_reply_comment.getText();
						URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

						SpannableStringBuilder style = new SpannableStringBuilder(
								text);
						// Clearing spans on the copy keeps the original URLSpans from remaining
						// beside the MyURLSpans.
						style.clearSpans();// should clear old spans
						if (null == urls || urls.length == 0) {
							tv_reply_comment.setText(Emoparser.getInstance()
									.emoCharsequence(f.getBody()));
						} else {
							for (URLSpan url : urls) {
								MyURLSpan myURLSpan = new MyURLSpan(
										url.getURL(), mContext);
								style.setSpan(myURLSpan, sp.getSpanStart(url),
										sp.getSpanEnd(url),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							tv_reply_comment.setText(style);
						}
					} else {
						tv_reply_comment.setText(Emoparser.getInstance()
								.emoCharsequence(f.getBody()));
					}

					holder.ll_comment.addView(content);
				}
			} else {
				holder.ll_comment.setVisibility(View.GONE);
			}

			// Read back in onClick's btn_comment case as the three-argument callback's group id,
			// sender and receiver.
			holder.btn_comment.setTag(R.id.tag_first, itemEntity.getGroup_id());
			holder.btn_comment.setTag(R.id.tag_second, itemEntity.getSender());
			holder.btn_comment
					.setTag(R.id.tag_third, itemEntity.getReceiver());
			holder.btn_comment.setOnClickListener(this);

			holder.tv_content.setTag(R.id.tag_mobile,
					holder.tv_content.getText().toString());
			holder.tv_content.setClickable(true);
			holder.tv_content.setOnClickListener(this);

			holder.tv_content.setText(itemEntity.getBody());
			// A LinkMovementMethod is needed for the ClickableSpans set below to receive taps.
			holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = holder.tv_content.getText().toString();
			// Same link re-wrapping as for comments: MyURLSpans on a span-free copy when URLs
			// exist, Emoparser text otherwise.
			if (holder.tv_content.getUrls().length > 0) {
				int end = text.length();
				Spannable sp = (Spannable) holder.tv_content.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.clearSpans();// should clear old spans
				if (null == urls || urls.length == 0) {
					holder.tv_content.setText(Emoparser.getInstance()
							.emoCharsequence(itemEntity.getBody()));
				} else {
					for (URLSpan url : urls) {
						//重写点击事件
						MyURLSpan myURLSpan = new MyURLSpan(url.getURL(),
								mContext);
						style.setSpan(myURLSpan, sp.getSpanStart(url),
								sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					holder.tv_content.setText(style);
				}
			} else {
				holder.tv_content.setText(Emoparser.getInstance()
						.emoCharsequence(itemEntity.getBody()));
			}
			// A new listener is made on each bind so it captures this row's itemEntity. Its
			// position parameter is the picture's index in the grid and hides the row position.
			holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Intent intent = new Intent(mContext,
							SwitchPicActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ArrayList<PicInfo> picInfos = new ArrayList<>();
					// The picture list is copied into an ArrayList because
					// putParcelableArrayListExtra requires one. msgId is the id of the tapped
					// picture.
					picInfos.addAll(itemEntity.getImageUrls());

					intent.putParcelableArrayListExtra("picData", picInfos);
					intent.putExtra("msgId", picInfos.get(position).getId());
					mContext.startActivity(intent);
				}
			});
			break;
		}
		return convertView;
	}

	/**
	 * Rebuilds the file rows from scratch, because the container may hold views from a recycled
	 * row. Each file view gets the id android.R.id.message so that onClick reaches it through that
	 * case, with the local path in tag_first and the network path in tag_second. fileInfos must be
	 * non-null.
	 */
	private void setFileList(LinearLayout linearLayoutFileList,
			List<FileInfo> fileInfos) {
		linearLayoutFileList.removeAllViews();
		if (fileInfos.size() != 0) {
			linearLayoutFileList.setVisibility(View.VISIBLE);

			for (FileInfo f : fileInfos) {
				MessageGroupFileView messageGroupFileView = new MessageGroupFileView(
						mContext);
				messageGroupFileView.setId(android.R.id.message);
				messageGroupFileView.setFileIcon(f.Path);
				messageGroupFileView.setFileName(f.Name);
				messageGroupFileView.setOnClickListener(this);
				messageGroupFileView.setTag(R.id.tag_first, f.localPathString);
				messageGroupFileView.setTag(R.id.tag_second, f.Path);
				linearLayoutFileList.addView(messageGroupFileView);
			}

		} else {
			linearLayoutFileList.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns a relative age such as "5分钟以前" from two "yyyy-MM-dd HH:mm" strings. strTime is cut
	 * to 16 characters so seconds are ignored. Example: a 90-minute gap gives 0 days and 1 hour,
	 * so "1小时以前". A gap under one minute, or a time ahead, gives "刚刚". If either
	 * string fails to parse, parse returns null and the NullPointerException is caught, so the
	 * result is "".
	 */
	private String getTimes(String date, String strTime) {
		String intIime = "";
		try {
			String format = "yyyy-MM-dd HH:mm";
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			ParsePosition pos = new ParsePosition(0);
			ParsePosition pos1 = new ParsePosition(0);
			// For a date string with a seconds part, only the first 16 characters are kept so the
			// pattern can parse it.
			if (strTime.length() > format.length()) {
				strTime = strTime.substring(0, format.length());
			}

			Date dt1 = formatter.parse(date, pos);
			Date dt2 = formatter.parse(strTime, pos1);
			long l = dt1.getTime() - dt2.getTime();
			// Integer division truncates each unit; a gap of 1 day 23 hours gives i = 1, so
			// "1天以前".
			long i = l / (1000 * 60 * 60 * 24);
			if (i <= 0) {
				long i1 = l / (1000 * 60 * 60);
				if (i1 <= 0) {
					long i2 = l / (1000 * 60);
					if (i2 <= 0) {
						intIime = "刚刚";
					} else {
						intIime = i2 + "分钟以前";
					}
				} else {
					intIime = i1 + "小时以前";
				}
			} else {
				intIime = i + "天以前";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return intIime;
	}

	private void showLocalFile(String path) {
		try {
			Intent intent = new Intent();
			// NEW_TASK lets the intent start from a Context that may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			String type = FileUtil.getMIMEType(path);
			intent.setDataAndType(Uri.fromFile(new File(path)), type);
			if (type.equals("*/*")) {// 找不到对应的文件类型
				Toast.makeText(mContext, "抱歉，无法打开该类型文件~", Toast.LENGTH_SHORT)
						.show();
			} else {
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
			Toast.makeText(mContext, "抱歉，无法打开该类型文件~", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatch depends on each clickable view having a distinct id; the file views all share
		// android.R.id.message and tell themselves apart by their tags.
		switch (v.getId()) {
		case android.R.id.message:
			String localPath = (String) v.getTag(R.id.tag_first);
			String netPath = (String) v.getTag(R.id.tag_second);
			// The local copy is preferred; otherwise the network path is opened with ACTION_VIEW.
			// If both are empty, the tap does nothing.
			if (!TextUtils.isEmpty(localPath)) {
				showLocalFile(localPath);
			} else {
				if (!TextUtils.isEmpty(netPath)) {
					Intent intent = new Intent("android.intent.action.VIEW",
							Uri.parse(netPath));
					mContext.startActivity(intent);
				}
			}
			break;
		case R.id.iv_members:
			Intent messageGroupMembersIntent = new Intent(mContext,
					MessageGroupMembersActivity.class);
			messageGroupMembersIntent.putExtra("members",
					(String) v.getTag(R.id.tag_first));
			mContext.startActivity(messageGroupMembersIntent);
			break;
		case R.id.btn_comment:
			// Throws NullPointerException if no listener was set.
			mOnItemCommentClickListener.onItemCommentClick(
					(String) v.getTag(R.id.tag_first),
					(String) v.getTag(R.id.tag_second),
					(String) v.getTag(R.id.tag_third));
			break;
		case R.id.tv_messagegroup_replycount:
			Intent messageGroupReplyIntent = new Intent(mContext,
					MessageGroupReplyActivity.class);
			mContext.startActivity(messageGroupReplyIntent);
			break;
		case R.id.tv_reply_title:
			mOnItemCommentClickListener.onItemCommentClick(
					(String) v.getTag(R.id.tag_first),
					(String) v.getTag(R.id.tag_second),
					(String) v.getTag(R.id.tag_third),
					(String) v.getTag(R.id.tag_fouth));
			break;

		default:
			break;
		}
	}

	/**
	 * Field set depends on the view type: type 1 rows fill only tv_title, type 0 rows fill all
	 * fields.
	 */
	class ViewHolder {
		private NoScrollGridView gridview;
		private LinearLayout ll_comment;
		private LinearLayout ll_filelist;
		private TextView tv_content;
		private TextView tv_time;
		private ImageView iv_avatar;
		private ImageView iv_members;
		private TextView tv_title;
		private Button btn_comment;
	}

	/**
	 * 邮件网址请求
	 */
	private static class MyURLSpan extends ClickableSpan {

		private String mUrl;
		/**
		 * The class is static, so it holds only this Context and no reference to the adapter.
		 */
		private Context context;

		MyURLSpan(String url, Context context) {
			mUrl = url;
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			TextView textView = (TextView) v;
			// Reads every URLSpan on the tapped TextView rather than only this span, so a text
			// with several links always opens the chooser dialog.
			URLSpan[] urlSpans = textView.getUrls();
			if (urlSpans.length == 1) {
				// only one url.
				String uri = urlSpans[0].getURL();
				// String.replace rewrites every "tel" in the URI, so "tel:123" becomes
				// "qykjTel:123" before the VIEW intent is built.
				if (uri.startsWith("tel")) {
					uri = uri.replace("tel", "qykjTel");
				}
				Intent intent = new Intent("android.intent.action.VIEW",
						Uri.parse(uri));
				if (!TextUtils.isEmpty(uri)) {
					// mailto links go through a system chooser titled "请选择应用使用"; other URIs start
					// directly.
					if (uri.startsWith("mailto:")) {
						context.startActivity(Intent.createChooser(intent,
								"请选择应用使用"));
					} else {
						context.startActivity(intent);
					}
				}
			} else if (urlSpans.length > 1) {
				// List entries show URLs without their tel: or mailto: prefix, so "tel:123" is
				// listed as "123".
				ArrayAdapter<URLSpan> adapter = new ArrayAdapter<URLSpan>(
						context, android.R.layout.select_dialog_item, urlSpans) {
					public View getView(int position, View convertView,
							ViewGroup parent) {
						View v = super.getView(position, convertView, parent);
						URLSpan span = getItem(position);
						String url = span.getURL();
						TextView tv = (TextView) v;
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

				// The builder is taken from MyAlertDialog, configured with the title, list and
				// cancel button, then handed back through setBuilder before Show.
				MyAlertDialog alertDialog = new MyAlertDialog(context);
				AlertDialog.Builder b = alertDialog.getBuilder();
				DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// List taps give an index of 0 or more; the chosen URL gets the same tel
						// rewrite but no mailto chooser. The dialog is dismissed in both cases.
						if (which >= 0) {
							String url = urlSpans[which].getURL();
							if (urlSpans[which].getURL().startsWith("tel")) {
								url = urlSpans[which].getURL().replace("tel",
										"qykjTel");
							}
							Intent intent = new Intent(
									"android.intent.action.VIEW",
									Uri.parse(url));
							context.startActivity(intent);
						}
						dialog.dismiss();
					}
				};
				b.setTitle("选择");
				b.setCancelable(true);
				b.setAdapter(adapter, click);
				b.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public final void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				alertDialog.setBuilder(b);
				alertDialog.Show();
			}
		}
	}
}
