/*
 * Shows the logged-in user's group-sent messages as a paged list, each with its replies and file
 * or image attachments, and lets the user reply to a message or comment from an input bar with an
 * emoticon grid. Every reload runs getMessageGroupData as a job on Utilities.dbQueue. That method
 * makes up to four content-provider queries, and its result is handed to runOnUiThread, which
 * replaces the shared items list and notifies the adapter. Reloads happen at start, whenever
 * MsgObsever sees the message table change, and from loadMoreData, which raises page. Adapter
 * comment callbacks set selectMessage and selectSendUser and open the input bar. The send button
 * then posts a MESSAGEGROUP as JSON and, on success, records it locally.
 */
package com.ixbenex.cloudphone.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.gallavio.ctp.core.MESSAGEGROUP;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.adapter.MessageGroupAdapter;
import com.ixbenex.cloudphone.model.AttachmentMetaData;
import com.ixbenex.cloudphone.model.ChatMsgEntity;
import com.ixbenex.cloudphone.model.FileInfo;
import com.ixbenex.cloudphone.model.MessageGroupItem;
import com.ixbenex.cloudphone.model.MessageGroupMetaData.MessageGroupTableMetaData;
import com.ixbenex.cloudphone.model.PicInfo;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.im.GroupSendingRequestManager;
import com.ixbenex.cloudphone.sqlite.IMDataUtil;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.Emoparser;
import com.ixbenex.cloudphone.util.Jackson;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.Utilities;
import com.ixbenex.cloudphone.widget.CustomeProgressDialog;
import com.ixbenex.cloudphone.widget.EmoGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own scroll, comment-click, click and touch listener, so the listeners below share
 * the activity's fields directly.
 */
public class MultiActivity extends BasicActivity implements AbsListView.OnScrollListener,
        MessageGroupAdapter.OnItemCommentClickListener, View.OnClickListener, View.OnTouchListener {
    /**
     * Action of the local broadcast sent from onDestroy after the unread flags of type 0 rows are
     * reset.
     */
    public static final String BroadcastForMessageGroup = "BroadcastForMessageGroup";
    public static final String TAG = MultiActivity.class.getSimpleName();
    private static boolean keyboardHidden = true;
    private static int reduceHeight = 0;

    /** 发送button */
    private Button sendBtn;
    /** 表情图标容器 */
    private ImageView iv_emoticons_normal, iv_emoticons_checked;
    /** 表情布局 */
    private EmoGridView emoGridView;
    /** 消息组listview */
    private ListView listView;
    /** 编辑的消息组 */
    private MESSAGEGROUP im;
    /**
     * Created when a reply is submitted in onClick and dismissed by the request callbacks
     * onFailed, onError and onComplete.
     */
    private CustomeProgressDialog progressDialog;
    /** 加载更多的View */
    private View loadMoreView;
    /** 加载更多的Button */
    private TextView loadMoreButton;
    /** 加载更多的ProgressBar */
    private ProgressBar loadMoreProgressBar;
    /**
     * Backing list handed to the adapter. It is only mutated inside runOnUiThread blocks, where it
     * is cleared and refilled as a whole.
     */
    private ArrayList<MessageGroupItem> items;
    private MessageGroupAdapter messageGroupAdapter;
    private int offset = 0;
    /** 公司编号 */
    private String company_Number;
    /** 登录用户ID */
    private String login_user_id, login_account;
    /** 软键盘管理 . */
    private InputMethodManager inputManager = null;
    /**
     * Rows per page. The top-level query uses LIMIT page * ONE_PAGE, so page 3 asks for the newest
     * 30 messages.
     */
    private static final int ONE_PAGE = 10;
    /**
     * Adapter position of the last visible row, written by onScroll and read by
     * onScrollStateChanged; the footer row counts as a position.
     */
    private int visibleLastIndex = 0;
    /**
     * Starts at 1 and is only ever increased by loadMoreData. Each reload fetches all pages from
     * the newest row rather than appending one page.
     */
    private int page = 1;
    /**
     * Reply input bar. A comment click makes it visible; a list touch or a successful send hides
     * it again.
     */
    private View bottom;
    /** 发送的文字长度最大限制 */
    private int sendtextLength;
    private EditText sendText;
    // 对哪条信息进行回复
    private String selectMessage;
    // 对谁信息进行回复
    private String selectSendUser;

    /**
     * Built during field initialisation on the activity's thread, so MsgObsever's onChange calls
     * are delivered on that thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Set by loadMoreData and cleared once its results are applied. It limits the "no more
     * records" toast to user-triggered paging.
     */
    private boolean loading = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the stored new-message flag for this screen before the unread reset below is
        // queued.
        PreferencesManager.getInstance(CPApplication.applicationContext)
                .putBoolean("cloudphone", "isvapp_newmsg", false);
        // The update and the broadcast run in the same queued job, so the broadcast is sent only
        // after the isRead reset has been issued.
        Utilities.dbQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                ContentValues contentValues = new ContentValues();
                contentValues.put("isRead", 0);
                CPApplication.applicationContext.getContentResolver().update(
                        MessageGroupTableMetaData.CONTENT_URI, contentValues,
                        "type=?", new String[] { "0" });
                LocalBroadcastManager.getInstance(
                        CPApplication.applicationContext).sendBroadcast(
                        new Intent(BroadcastForMessageGroup));
            }
        });

        // Pairs with the registration at the end of onCreate. Without it the resolver would keep
        // calling into this destroyed activity on every table change.
        getContentResolver().unregisterContentObserver(MsgObsever);
    }

    /** 消息数据库监听. */
    ContentObserver MsgObsever = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            // The queries run as a dbQueue job; only the finished list crosses back to the UI
            // thread.
            Utilities.dbQueue.postRunnable(new Runnable() {
                @Override
                public void run() {
                    final List<MessageGroupItem> temp = getMessageGroupData();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list is replaced wholesale, so the page depth comes only from
                            // the page field.
                            items.clear();
                            items.addAll(temp);
                            messageGroupAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi);
        inputManager = (InputMethodManager) MultiActivity.this
                .getSystemService(INPUT_METHOD_SERVICE);

        // Upper bound on sendText length, enforced when emoticons are inserted below.
        sendtextLength = getResources().getInteger(R.integer.sendtext_length);
        bottom = findViewById(R.id.bottomRl);
        sendText = (EditText) findViewById(R.id.msg);

        sendBtn = (Button) findViewById(R.id.send);
        sendBtn.setOnClickListener(this);

        iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        iv_emoticons_normal.setOnClickListener(this);
        iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
        iv_emoticons_checked.setOnClickListener(this);

        iv_emoticons_normal.setVisibility(View.VISIBLE);
        iv_emoticons_checked.setVisibility(View.INVISIBLE);

        emoGridView = (EmoGridView) findViewById(R.id.emo_gridview);
        emoGridView
                .setOnEmoGridViewItemClick(new EmoGridView.OnEmoGridViewItemClick() {
                    @Override
                    public void onItemClick(int facesPos, int viewIndex) {
                        // 每页20个表情，最后一个位置是删除按钮
                        int indexLastPerpage = (viewIndex + 1) * 20;
                        // 最后一页的删除按钮位置不超过表情总数
                        if (indexLastPerpage >= Emoparser.getInstance()
                                .getResIdList().length) {
                            indexLastPerpage = Emoparser.getInstance()
                                    .getResIdList().length;
                        }
                        // 如果是删除按钮
                        if (indexLastPerpage == facesPos) {
                            // Backspace logic: it searches back from the cursor for the nearest
                            // '['. If the text from there to the cursor is a known phrase, the
                            // whole phrase is deleted; otherwise only the character before the
                            // cursor is. For example, with "ab[xy]" and the cursor at 6, "[xy]" is
                            // removed if it is a key of getPhraseIdMap; if not, only ']' is.
                            if (!TextUtils.isEmpty(sendText.getText())) {
                                int selection = sendText
                                        .getSelectionStart();
                                // Guards the cursor at position 0, where there is nothing to
                                // delete and selection - 1 would be negative.
                                if (selection > 0) {
                                    String text = sendText.getText()
                                            .toString()
                                            .substring(0, selection);
                                    int index = text.lastIndexOf("[");
                                    if (index != -1) {
                                        CharSequence cs = text.substring(
                                                index, selection);
                                        if (Emoparser.getInstance()
                                                .getPhraseIdMap()
                                                .containsKey(cs.toString())) {
                                            sendText.getEditableText().delete(
                                                    index, selection);
                                        } else {
                                            sendText.getEditableText().delete(
                                                    selection - 1, selection);
                                        }
                                    } else {
                                        sendText.getEditableText().delete(
                                                selection - 1, selection);
                                    }

                                }
                            }
                        } else {
                            // Maps the grid position to a drawable id, then to its phrase, then to
                            // the display sequence that gets inserted.
                            int resId = Emoparser.getInstance()
                                    .getResIdList()[facesPos];
                            String pharse = Emoparser.getInstance()
                                    .getIdPhraseMap().get(resId);
                            CharSequence emoCharSeq = Emoparser.getInstance()
                                    .emoCharsequence(pharse);
                            // getSelectionEnd can report -1 when the field has no cursor; in that
                            // case the emoticon is inserted at the start.
                            int curPos = sendText.getSelectionEnd();
                            if (curPos < 0) {
                                curPos = 0;
                            }
                            // The whole emoticon is inserted only if the resulting length stays
                            // within sendtextLength. Otherwise the tap is silently ignored.
                            if ((sendText.length() + emoCharSeq.length()) <= sendtextLength) {
                                // After replacing the text, the cursor is placed just past the
                                // inserted sequence. For example, an insert of length 4 at
                                // position 2 puts the cursor at 6.
                                sendText.setText(sendText.getText().insert(
                                        curPos, emoCharSeq));
                                int ccurPos = curPos + emoCharSeq.length();
                                sendText.setSelection(ccurPos, ccurPos);
                            }
                        }
                    }
                });
        emoGridView.setAdapter();
        ActionBar actionBar = getSupportActionBar();
        LayoutInflater inflater = getLayoutInflater();
        // The custom action bar view is sized to fill the bar, and DISPLAY_SHOW_CUSTOM below
        // leaves only that view visible.
        View customView = inflater.inflate(R.layout.actionbar_custom,
                null);
        android.app.ActionBar.LayoutParams lp = new android.app.ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        customView.setLayoutParams(lp);
        actionBar.setCustomView(customView);

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // Back button on the left, fixed title in the centre, and a create button on the right
        // that opens MultiEditActivity.
        ActionBarUtil.ActionBarContains left = new ActionBarUtil.ActionBarContains(getString(R.string.more_back),R.drawable.icon_back_bg);
        left.setListener(new ActionBarUtil.ClickListener() {

            @Override
            public void clickActionBarItem() {
                MultiActivity.this.finish();
            }
        });

        ActionBarUtil.ActionBarContains center = new ActionBarUtil.ActionBarContains("消息群发", -1);
        ActionBarUtil.ActionBarContains right = new ActionBarUtil.ActionBarContains(
                getString(R.string.create), -1);
        right.setListener(new ActionBarUtil.ClickListener() {

            @Override
            public void clickActionBarItem() {
                Intent intent = new Intent(MultiActivity.this,
                        MultiEditActivity.class);
                startActivity(intent);
            }
        });
        ActionBarUtil.setActionBar(this, left, center, right);

        // Login details are read once here. company_Number and login_account are reused when
        // building replies, and login_account decides the reply target in onItemCommentClick.
        company_Number = PreferencesManager.getInstance(this).getLoginInfo("factory_num", "");
        login_user_id = PreferencesManager.getInstance(this).getLoginInfo("login_User_Id", "");
        login_account = PreferencesManager.getInstance(this).getLoginInfo("login_account", "");

        // The list and adapter must exist before setAdapter below and before the first reload
        // writes into items.
        items = new ArrayList<MessageGroupItem>();
        messageGroupAdapter = new MessageGroupAdapter(MultiActivity.this, items);
        messageGroupAdapter.setOnItemCommentClickListener(this);

        listView = (ListView) findViewById(R.id.listview);
        // Footer row that loads another page when tapped. It is made unclickable while the reply
        // bar is open.
        loadMoreView = getLayoutInflater().inflate(R.layout.meeting_list_bottom_btn, null);
        loadMoreButton = (TextView) loadMoreView.findViewById(R.id.btn_load_more);
        loadMoreProgressBar = (ProgressBar) loadMoreView.findViewById(R.id.progressbar_load_more);
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("88","zzzzz");
                loadMoreData();
            }
        });

        // The footer is added before setAdapter because older Android ListView versions accept
        // footers only before an adapter is set.
        listView.addFooterView(loadMoreView);
        listView.setOnScrollListener(this);
        listView.setAdapter(messageGroupAdapter);
        // Any touch on the list closes the reply bar, emoticon grid and keyboard; see onTouch.
        listView.setOnTouchListener(this);

        /** 刷新页面. */
        Utilities.dbQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                final List<MessageGroupItem> temp = getMessageGroupData();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        items.clear();
                        items.addAll(temp);
                        messageGroupAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        // Registered only after the first load is queued. onDestroy unregisters it.
        MultiActivity.this.getContentResolver().registerContentObserver(
                MessageGroupTableMetaData.CONTENT_URI, true, MsgObsever);
    }

    /**
     * 获取群发列表数据 .
     */
    private List<MessageGroupItem> getMessageGroupData() {
        // 查询所有的登陆用户的工作组消息
        String login_userid = PreferencesManager.getInstance(MultiActivity.this).getLoginInfo(
                "login_User_Id", "");
        // One cursor variable is reused by four queries run in sequence: top-level messages, their
        // replies, their attachments, and the unread-reply count. Each query closes the cursor in
        // its own finally block.
        Cursor cursor = null;
        List<MessageGroupItem> temp = new ArrayList<MessageGroupItem>();
        // Only the user's own type 0 rows are selected. Sorting by _id descending and appending
        // LIMIT to the sort order returns the newest page * ONE_PAGE rows, for example 20 rows on
        // page 2.
        try {
            /**
             * 通过type筛选工作组消息的类型，排除type为10的消息
             */
            cursor = getContentResolver()
                    .query(MessageGroupTableMetaData.CONTENT_URI_INFO,
                            null,
                            "message_group.[type]=? and message_group.[user_id] = ? and message_group.[type] <>  ?",
                            new String[] { 0 + "",
                                    login_userid, String.valueOf(10) },
                            "message_group.[_id] desc LIMIT "
                                    + page * ONE_PAGE);

            // Each row becomes one MessageGroupItem. Sender name and photo columns are read from
            // the CONTENT_URI_INFO result, not from the item's own table.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MessageGroupItem item = new MessageGroupItem();
                    String msgid = cursor.getString(cursor
                            .getColumnIndex("msg_id"));
                    item.setMsg_id(msgid);
                    item.setGroup_id(cursor.getString(cursor
                            .getColumnIndex("group_id")));
                    String date = cursor.getString(cursor
                            .getColumnIndex("date"));
                    item.setDate(date);
                    int isRead = cursor.getInt(cursor
                            .getColumnIndex("isRead"));
                    item.setIsRead(isRead);
                    int status = cursor.getInt(cursor
                            .getColumnIndex("status"));
                    item.setStatus(status);
                    int is_sender = cursor.getInt(cursor
                            .getColumnIndex("is_sender"));
                    item.setIs_sender(is_sender);
                    item.setBody(cursor.getString(cursor
                            .getColumnIndex("body")));
                    item.setMsg_type(cursor.getInt(cursor
                            .getColumnIndex("type")));
                    String sender = cursor.getString(cursor
                            .getColumnIndex("sender"));
                    item.setSender(sender);
                    String receive = cursor
                            .getString(cursor
                                    .getColumnIndex("receiver"));
                    item.setReceiver(receive);

                    item.setSender_name(cursor.getString(cursor
                            .getColumnIndex("display_name")));
                    item.setSender_net_path(cursor.getString(cursor
                            .getColumnIndex("remote_photo_url")));
                    item.setSender_local_path(cursor.getString(cursor
                            .getColumnIndex("local_photo_path")));
                    temp.add(item);
                }
            }
        } catch (Exception e) {
            // A failure is only logged. Items added before the failing row are still returned.
            Log.e(TAG, "查询工作组消息异常1:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // 查询消息组回复数据
        StringBuffer messages = new StringBuffer();
        // Builds two OR-chains of placeholders, one per loaded item's group_id. One chain is for
        // replies in message_group and one is for attachments by msg_id. The argument values are
        // gathered as comma-joined strings, and split(",") turns them into the bind arrays; split
        // drops the trailing empty element.
        StringBuffer messagesProj = new StringBuffer();
        StringBuffer attachmentMessages = new StringBuffer();
        StringBuffer attachmentMessagesProj = new StringBuffer();
        messagesProj.append(1 + ",");
        for (int i = 0; i < temp.size(); i++) {
            messages.append("message_group");
            messages.append(".[");
            messages.append("group_id");
            messages.append("]");
            messages.append("= ? ");
            messagesProj.append(temp.get(i).getGroup_id() + ",");
            // " or " is placed only between terms, so three items give "...= ? or ...= ? or ...=
            // ?".
            if (i < temp.size() - 1) {
                messages.append(" or ");
            }

            attachmentMessages.append("attachment");
            attachmentMessages.append(".[");
            attachmentMessages.append("msg_id");
            attachmentMessages.append("]");
            attachmentMessages.append("= ?");
            attachmentMessagesProj.append(temp.get(i).getGroup_id() + ",");
            if (i < temp.size() - 1) {
                attachmentMessages.append(" or ");
            }
        }
        messagesProj.append(1 + ",");
        messagesProj.append(login_userid + ",");
        String[] messageData = messagesProj.toString().split(",");
        String[] attachmentData = attachmentMessagesProj.toString().split(",");
        /** 按type和user_id筛选回复. */
        try {
            // When the group chain is non-empty it is wrapped in parentheses, so the OR terms do
            // not bind across the trailing AND conditions. Replies come back in ascending _id
            // order.
            cursor = getContentResolver().query(
                    MessageGroupTableMetaData.CONTENT_URI_MULTI,
                    null,
                    (TextUtils.isEmpty(messages) ? "" : ("(" + messages + ")"
                            + " and "))
                            + "message_group"
                            + ".["
                            + "type"
                            + "]= ? and "
                            + "message_group"
                            + ".["
                            + "user_id"
                            + "] = ? ",
                    messageData,
                    "message_group" + ".["
                            + "_id" + "] ");

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ChatMsgEntity item = new ChatMsgEntity();
                    String msgid = cursor.getString(cursor
                            .getColumnIndex("msg_id"));
                    item.setMsg_id(msgid);
                    item.setGroup_id(cursor.getString(cursor
                            .getColumnIndex("group_id")));
                    String date = cursor.getString(cursor
                            .getColumnIndex("date"));
                    item.setDate(date);
                    int isRead = cursor.getInt(cursor
                            .getColumnIndex("isRead"));
                    item.setIsRead(isRead);
                    int status = cursor.getInt(cursor
                            .getColumnIndex("status"));
                    item.setStatus(status);
                    int is_sender = cursor.getInt(cursor
                            .getColumnIndex("is_sender"));
                    item.setIs_sender(is_sender);
                    item.setBody(cursor.getString(cursor
                            .getColumnIndex("body")));
                    item.setMsg_type(cursor.getInt(cursor
                            .getColumnIndex("type")));

                    String sender = cursor.getString(cursor
                            .getColumnIndex("sender"));
                    item.setSender(sender);
                    String receive = cursor.getString(cursor
                            .getColumnIndex("receiver"));
                    item.setReceiver(receive);

                    String receive_name = cursor
                            .getString(cursor
                                    .getColumnIndex("receive_name"));
                    item.setReceiver_name(receive_name);
                    item.setSender_name(cursor.getString(cursor
                            .getColumnIndex("display_name")));
                    item.setSender_net_path(cursor.getString(cursor
                            .getColumnIndex("remote_photo_url")));
                    item.setSender_local_path(cursor.getString(cursor
                            .getColumnIndex("local_photo_path")));

                    // Each reply goes to the first item with the same group_id. Replies whose
                    // group is not among the loaded items are dropped.
                    for (int i = 0; i < temp.size(); i++) {
                        if (TextUtils.equals(temp.get(i).getGroup_id(),
                                item.getGroup_id())) {
                            temp.get(i).addComment(item);
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "查询工作组消息异常2:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        /**
         * 获取附件数据
         */
        if (!TextUtils.isEmpty(attachmentMessages)) {
            try {
                cursor = getContentResolver().query(
                        AttachmentMetaData.AttachmentTableMetaData.CONTENT_URI,
                        null, attachmentMessages.toString(), attachmentData,
                        null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // 获取消息id
                        String msgid = cursor.getString(cursor
                                .getColumnIndex("group_id"));
                        String localPath = cursor
                                .getString(cursor
                                        .getColumnIndex("local_file_path"));

                        String id = cursor.getString(cursor
                                .getColumnIndex("attachment_id"));
                        String path = cursor.getString(cursor
                                .getColumnIndex("net_file_path"));
                        String name = cursor.getString(cursor
                                .getColumnIndex("file_name"));
                        int type = cursor.getInt(cursor
                                .getColumnIndex("file_type"));
                        for (int i = 0; i < temp.size(); i++) {
                            if (TextUtils.equals(temp.get(i).getGroup_id(),
                                    msgid)) {
                                // 文件
                                if (type == 6) {
                                    FileInfo fileInfo = new FileInfo();
                                    fileInfo.Name = name;
                                    fileInfo.localPathString = localPath;
                                    fileInfo.Path = path;
                                    temp.get(i).addFileInfo(fileInfo);
                                // 图片
                                } else if (type == 1) {
                                    PicInfo picInfo = new PicInfo();
                                    // With no local copy, the stored net path is used as the
                                    // thumbnail, and the detail path is made by appending "_0" to
                                    // each occurrence of the attachment id. For example, id "a1"
                                    // in ".../a1" gives ".../a1_0".
                                    if (TextUtils.isEmpty(localPath)) {
                                        String detailNetPath = path.replace(id, id + "_0");
                                        picInfo.setThumbPath(path);
                                        picInfo.setPic_netPath(detailNetPath);
                                        Log.d(TAG,"thumbPath="+path+"---detailPath="+detailNetPath);
                                    } else {
                                        picInfo.setPic_localPath(localPath);
                                    }
                                    picInfo.setId(id);
                                    temp.get(i).addImageUrl(picInfo);
                                }
                                // The loop stops at the first matching item, so each attachment is
                                // added at most once.
                                break;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "查询工作组消息异常3:" + e.getMessage());

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // 统计type和isRead均为1的消息数，作为新回复数放在列表首项
        try {
            // The count of matching rows, not their content, becomes the header item's
            // newReplyCount.
            cursor = getContentResolver()
                    .query(MessageGroupTableMetaData.CONTENT_URI,
                            null,
                            "type= ? and isRead= ? ",
                            new String[] { 1 + "", 1 + "" }, null);
            if (cursor != null && cursor.getCount() > 0) {
                MessageGroupItem messageGroupItem = new MessageGroupItem();
                messageGroupItem.setNewReplyCount(cursor.getCount());
                // The header is inserted at index 0 only when the count is positive. The list size
                // therefore includes one extra entry in that case, and loadMoreData's size
                // comparison sees it.
                temp.add(0, messageGroupItem);
            }

        } catch (Exception e) {
            Log.e(TAG, "查询工作组消息异常4:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return temp;
    }

    @Override
    public void onItemCommentClick(String message, String sendUser,
            String receive) {
        // When the clicked comment was sent by the current account, the reply goes to that
        // comment's receiver; otherwise it goes to its sender, so the user never replies to
        // themselves.
        if (TextUtils.equals(sendUser, login_account)) {
            this.selectSendUser = receive;
        } else {
            this.selectSendUser = sendUser;
        }
        this.selectMessage = message;
        // Footer paging is disabled while the reply bar is open; onTouch and a successful send
        // re-enable it.
        loadMoreView.setClickable(false);
        bottom.setVisibility(View.VISIBLE);
        sendText.setFocusable(true);
        sendText.requestFocus();
        sendText.setHint("");
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(sendText, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.send:
            // 发送文字
            if (TextUtils
                    .isEmpty(((EditText) this.findViewById(R.id.msg)).getText()
                            .toString().trim())) {
                Toast.makeText(MultiActivity.this, "回复消息不能为空",
                        Toast.LENGTH_SHORT).show();
            } else {
                // Blocks double submission until onError or onComplete turns the button back on.
                sendBtn.setClickable(false);
                progressDialog = CustomeProgressDialog.show(
                        MultiActivity.this, "提交中", "稍等", true, false);
                // im is kept in a field because the onComplete job reads it later to store the
                // sent reply locally.
                im = new MESSAGEGROUP();
                im.setBody(((EditText) this.findViewById(R.id.msg)).getText()
                        .toString());
                im.setCnumber(company_Number);
                im.setGroupid(selectMessage);
                im.setMessageid(MethodUtil.getMyUUID(MultiActivity.this));
                im.setGroupid(selectMessage);
                im.setSenduser(login_account);
                im.setTousers(selectSendUser);
                im.setTime(MethodUtil.getCurrentTime());

                // 标注信息是新消息还是回复
                im.setMessagetype(1);
                // 如果有附件，设置附件ID列表
                im.setFileids("");

                /**
                 * 发送通知.
                 */
                GroupSendingRequestManager.sendMessageGroup(
                        Jackson.toJSONString(im), new INetJSONObjectCallback() {

                            @Override
                            public void onFailed() {
                                // On this path the dialog closes but the send button stays
                                // unclickable.
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onError(VolleyError error) {
                                Toast.makeText(MultiActivity.this, "发送失败",
                                        Toast.LENGTH_SHORT).show();
                                sendBtn.setClickable(true);
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onComplete(JSONObject result) {
                                // 输入框恢复初始状态
                                sendBtn.setClickable(true);
                                // A successful send resets the input bar to its idle state, which
                                // matches what onTouch does.
                                sendText.setText("");
                                sendText.setHint("");
                                iv_emoticons_normal.setVisibility(View.VISIBLE);
                                iv_emoticons_checked
                                        .setVisibility(View.INVISIBLE);
                                emoGridView.setVisibility(View.GONE);
                                bottom.setVisibility(View.GONE);
                                loadMoreView.setClickable(true);

                                // 往消息组中更新一条数据
                                Utilities.dbQueue
                                        .postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                int isRead = 0;
                                                int isSender = 2;
                                                int isSenderSuccess = 0;
                                                int msgtype = 1;
                                                int replyCount = 0;
                                                IMDataUtil
                                                        .addMessageGroup(im,
                                                                MultiActivity.this,
                                                                isRead,
                                                                isSender,
                                                                isSenderSuccess,
                                                                msgtype,
                                                                replyCount);
                                            }

                                        });
                                progressDialog.dismiss();
                            }
                        });
                // The keyboard is hidden as soon as the request is queued, without waiting for the
                // result.
                inputManager.hideSoftInputFromWindow(sendText.getWindowToken(),
                        0);
            }
            break;

        case R.id.iv_emoticons_normal:
            // Switches to emoticon mode: it swaps the icons, hides the keyboard and toggles the
            // grid, so the grid and keyboard are not shown together.
            sendText.requestFocus();
            iv_emoticons_normal.setVisibility(View.INVISIBLE);
            iv_emoticons_checked.setVisibility(View.VISIBLE);
            inputManager.hideSoftInputFromWindow(sendText.getWindowToken(), 0);
            // 切换表情布局显示
            if (emoGridView.getVisibility() == View.GONE) {
                emoGridView.setVisibility(View.VISIBLE);
            } else if (emoGridView.getVisibility() == View.VISIBLE) {
                emoGridView.setVisibility(View.GONE);
            }

            break;
        // Switches back to keyboard mode and closes the grid if it is open.
        case R.id.iv_emoticons_checked:
            // 切换表情图标显示
            iv_emoticons_normal.setVisibility(View.VISIBLE);
            iv_emoticons_checked.setVisibility(View.INVISIBLE);
            // 显示键盘
            showKeyboard(sendText);
            // 隐藏表情布局
            if (emoGridView.getVisibility() == View.GONE) {

            } else {
                if (emoGridView.getVisibility() == View.VISIBLE) {
                    emoGridView.setVisibility(View.GONE);
                }
            }
            break;

        default:
            break;
        }

    }

    /**
     * 显示键盘
     * 
     * @param v
     *            输入内容的控件
     */
    public void showKeyboard(View v) {
        // Flag value 2 is InputMethodManager.SHOW_FORCED.
        inputManager.showSoftInput(v, 2);
    }

    /**
     * 触摸回收键盘
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        /* 切换表情图标的显示 */
        iv_emoticons_normal.setVisibility(View.VISIBLE);
        // Puts the input area back to its closed state on every list touch, including taps that
        // only start a scroll.
        iv_emoticons_checked.setVisibility(View.INVISIBLE);
        emoGridView.setVisibility(View.GONE);
        loadMoreView.setClickable(true);
        bottom.setVisibility(View.GONE);

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // Returning false lets the ListView still handle the event, so scrolling and item clicks
        // keep working.
        return false;
    }

    @Override
    public void onItemCommentClick(String message, String sendUser,
            String receive, String sendusername) {
        // 接收者是自己时不进行回复
        if (!TextUtils.equals(receive, login_account)) {
            // The reply always targets the comment's receiver, and the hint shows sendusername so
            // the user can see who is being answered.
            this.selectSendUser = receive;
            this.selectMessage = message;
            loadMoreView.setClickable(false);
            bottom.setVisibility(View.VISIBLE);
            sendText.setFocusable(true);
            sendText.requestFocus();
            sendText.setHint(sendusername);
            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(sendText, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = messageGroupAdapter.getCount() - 1; // 数据集最后一项的索引
        // The footer sits just after the last adapter row. For example, with 10 rows (header
        // included) the footer is at position 10, and reaching it while idle triggers
        // loadMoreData.
        int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex) {
            loadMoreData();
        }
    }

    private void loadMoreData() {
        // The footer is disabled and shows progress until the reload finishes, which prevents
        // overlapping page requests from the footer.
        loadMoreView.setEnabled(false);
        loadMoreProgressBar.setVisibility(View.VISIBLE);
        loadMoreButton.setText("正在加载中...");
        // The page number is raised before the query, so the reload asks for one more page's worth
        // of rows than the previous one.
        page ++;
        loading = true;
        Utilities.dbQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                final List<MessageGroupItem> temp = getMessageGroupData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An unchanged size means the larger LIMIT found nothing new. For example,
                        // with 15 stored rows, page 2 and page 3 both yield 15 items, so the toast
                        // appears.
                        boolean find = items.size() == temp.size() ? true : false;
                        items.clear();
                        items.addAll(temp);
                        messageGroupAdapter.notifyDataSetChanged();
                        loadMoreView.setEnabled(true);
                        loadMoreProgressBar.setVisibility(View.GONE);
                        loadMoreButton.setText(R.string.load_more);
                        if (find && loading) {
                            Toast.makeText(MultiActivity.this, "没有更多记录", 0)
                            .show();
                        }
                        loading = false;
                    }
                });
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // With firstVisibleItem 5 and 6 visible rows, the last visible position is 10.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }
}
