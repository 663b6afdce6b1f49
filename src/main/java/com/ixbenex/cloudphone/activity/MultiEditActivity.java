/*
 * Screen for composing one message to several contacts, with up to five attachments (pictures and
 * files). Chosen recipients fill a members grid that always ends with an add placeholder, and
 * later also a delete placeholder. Pictures and files arrive through HandlerManager messages 40,
 * 41 and 21 and through the camera result chain. They are kept in two lists that share the
 * five-item limit. Sending is triggered from the action bar: clickActionBarItem uploads any
 * attachments through MessageGroupUploadTask, startSendMsg and sendMessage post the MESSAGEGROUP,
 * and parseMessage stores the message and its attachments locally before closing the screen.
 */
package com.ixbenex.cloudphone.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.gallavio.ctp.core.MESSAGEGROUP;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldaria.handmessage.AsyncResult;
import com.teldaria.handmessage.HandlerManager;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.adapter.ChatRoomAdapter;
import com.ixbenex.cloudphone.im.model.MessageGroupAttachments;
import com.ixbenex.cloudphone.message.MessageConstants;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.model.FileInfo;
import com.ixbenex.cloudphone.model.PicInfo;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.im.GroupSendingRequestManager;
import com.ixbenex.cloudphone.sqlite.IMDataUtil;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.CommonUtil;
import com.ixbenex.cloudphone.util.FileUploadTask;
import com.ixbenex.cloudphone.util.FileUtil;
import com.ixbenex.cloudphone.util.Jackson;
import com.ixbenex.cloudphone.util.MessageGroupUploadTask;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.PackageData;
import com.ixbenex.cloudphone.util.UploadFileInfo;
import com.ixbenex.cloudphone.util.UploadListen;
import com.ixbenex.cloudphone.util.UploadProgressEntity;
import com.ixbenex.cloudphone.widget.CustomeProgressDialog;
import com.ixbenex.cloudphone.widget.MessageGroupFileView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiEditActivity extends BasicActivity implements AdapterView.OnItemClickListener, View.OnClickListener, ActionBarUtil.ClickListener, View.OnTouchListener {

    /**
     * Adapter for the picture grid, backed directly by messageGroupImages, so callers change that
     * list and then call notifyDataSetChanged.
     */
    public class PhotoGridAdapter extends BaseAdapter {
        public static final String ADD_BUTTON = "add_button";
        private List<PicInfo> data;

        public PhotoGridAdapter(List<PicInfo> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; onItemClick relies on the position, not this id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused only after a cast, which works because getView
            // never returns anything other than a PhotoGridItem.
            PhotoGridItem view = (PhotoGridItem) convertView;
            if (convertView == null) {
                view = new PhotoGridItem(parent.getContext());
            }
            view.setData(data.get(position));
            return view;
        }

        /**
         * Tile that opens the attachment source popup when tapped, the same popup that tv_add
         * opens in onClick.
         */
        public class BtnAdd extends RelativeLayout {

            public BtnAdd(Context context) {
                super(context);
                ImageView imgBtn = new ImageView(context);
                imgBtn.setImageResource(R.drawable.zx);
                // Fixed 48 by 48 icon, sized through CommonUtil.px2Dp and centred in the tile.
                LayoutParams rlp = new LayoutParams(CommonUtil.px2Dp(context, 48), CommonUtil.px2Dp(context, 48));
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                addView(imgBtn, rlp);
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 弹出添加附件的选择窗口
                        popupWindows = new PopupWindows(MultiEditActivity.this, v);

                    }
                });
            }
        }

        /**
         * One grid cell that holds both the add tile and the picture view stacked in a
         * FrameLayout; setData decides which one is visible.
         */
        public class PhotoGridItem extends FrameLayout {
            private BtnAdd btnAdd;
            private ImageView imgPhoto;

            public PhotoGridItem(Context ct) {
                super(ct);
                Display display = MultiEditActivity.this.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                // Each cell is square, and its side is derived from the display width and
                // gdPhotos' column count. For example, on a 1080-pixel-wide display with 4
                // columns, each side is 270 minus CommonUtil.px2Dp(ct, 8). Because of this,
                // gdPhotos must already be assigned before any cell is built.
                setLayoutParams(new AbsListView.LayoutParams((width / gdPhotos.getNumColumns()) - CommonUtil.px2Dp(ct, 8), (width / gdPhotos.getNumColumns()) - CommonUtil.px2Dp(ct, 8)));
                btnAdd = new BtnAdd(ct);
                addView(btnAdd);
                imgPhoto = new ImageView(ct);
                imgPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                addView(imgPhoto);
            }

            /**
             * Every call ends with only the picture visible, whatever the cell showed while it was
             * being recycled.
             */
            public void setData(PicInfo data) {
                btnAdd.setVisibility(View.GONE);
                imgPhoto.setVisibility(View.GONE);
                imgPhoto.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImageWithoutSize("file://" + data.getPic_localPath(), imgPhoto, CPApplication.bigImageOptions, null, null);

            }

        }
    }

    private static final String TAG = MultiEditActivity.class.getSimpleName();

    private InputMethodManager inputManager;// 输入法管理器

    /**
     * Source of the last picture flow chosen in the popup (camera or gallery), passed to
     * MessageGroupUploadTask when sending; it stays null until one is picked.
     */
    private FileUploadTask.FileType mFileType;
    /**
     * Request codes for a two-step chain: the camera capture result opens ShowCameraPhotoActivity,
     * and that activity's result delivers the path to attach.
     */
    private static final int CAMERA_REQUEST_CODE = 111;
    private static final int SEND_CAMERA_PATH = 201;
    private ScrollView mScrollView;
    /**
     * Combined cap on pictures plus files; the handler, getAttachmentCount and the popup actions
     * all check against it.
     */
    public static final int MaxAttachmentCount=5;
    private  LinearLayout linearLayoutFileList;
    private GridView gdPhotos;
    private PhotoGridAdapter mPhotoGridAdapter;
    private String company_Number;
    private String login_account;
    private ChatRoomAdapter adapter;
    /**
     * Initial remove-mode flag handed to ChatRoomAdapter; afterwards the mode is toggled through
     * adapter.isRemove instead.
     */
    private boolean deleteState = false;
    private GridView membersGridView;
    private ArrayList<Depart> members;
    private TextView addAttachmenTextView,messageBody;
    /**
     * Comma-separated recipient mobiles, rebuilt from members on every send and then read by
     * startSendMsg.
     */
    private StringBuffer toUser = new StringBuffer();
    private ArrayList<PicInfo> messageGroupImages =new ArrayList<PicInfo>();
    private ArrayList<FileInfo> messageGroupFiles =new ArrayList<FileInfo>();
    /**
     * Sentinel user ids that mark the add and delete placeholder entries in members, so those
     * entries are never mistaken for real contacts.
     */
    public static final int INVDATA=-111,INVDATA_DEL=-112;
    /**
     * Path the camera was told to write to; it is kept until the CAMERA_REQUEST_CODE result hands
     * it on to ShowCameraPhotoActivity.
     */
    private String savedPath="";
    private CustomeProgressDialog progressDialog;

    /**
     * Receives the picture and file selections posted through HandlerManager under ids 40, 41 and
     * 21, registered in onCreate and unregistered in onDestroy.
     */
    private Handler MessageHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            // Default dispatch runs first, and the ids are then handled here directly.
            super.dispatchMessage(msg);
            switch (msg.what) {
                // File picks arrive as a nested AsyncResult: the inner result holds the checked
                // files and userObj holds the sender tag.
                case 21:
                    AsyncResult ar = (AsyncResult) msg.obj;
                    if (ar.result instanceof AsyncResult) {
                        AsyncResult innerAr = (AsyncResult) ar.result;
                        ArrayList<FileInfo> checkedFiles = (ArrayList<FileInfo>) innerAr.result;
                        // A batch that would push the total past the cap is dropped whole, not
                        // trimmed. For example, with 2 files and 2 pictures already attached,
                        // adding 2 more files gives 6, so none of them are added.
                        if (messageGroupFiles.size() + checkedFiles.size() + messageGroupImages.size() > MaxAttachmentCount) {
                            Toast.makeText(MultiEditActivity.this, "最多支持上传5个附件", Toast.LENGTH_LONG).show();
                            return;
                        }
                        messageGroupFiles.addAll(checkedFiles);
                        // The list is only redrawn when a sender tag is present; without one, the
                        // files are still added but the visible list is not rebuilt.
                        String from = (String) innerAr.userObj;
                        if (!TextUtils.isEmpty(from)) {
                            setFileList(messageGroupFiles);
                        }
                    }
                    break;
                // Pictures appended from a selection, checked against the same combined cap as
                // files.
                case 40:
                    AsyncResult ar_sendPic = (AsyncResult) msg.obj;
                    ArrayList<PicInfo> arrayList = (ArrayList<PicInfo>) ar_sendPic.result;
                    // Cap test for the whole batch, as in case 21.
                    if (messageGroupFiles.size() + arrayList.size() + messageGroupImages.size() > MaxAttachmentCount) {
                        Toast.makeText(MultiEditActivity.this, "最多支持上传5个附件", Toast.LENGTH_LONG).show();
                        return;
                    }
                    //用for循环是添加多张图片
                    for (int i = 0; i < arrayList.size(); i++) {
                        PicInfo picInfo = arrayList.get(i);
                        // Ids are numbered from 0 within this batch, not continued from the
                        // pictures already held.
                        picInfo.setId("" + i);
                        messageGroupImages.add(picInfo);
                    }
                    mPhotoGridAdapter.notifyDataSetChanged();
                    break;
                // Replaces the whole picture list, for example after a preview edit, with no cap
                // check, and renumbers the ids from 0 in order.
                case 41:
                    //替换以前的文件所用的方法
                    AsyncResult ar3 = (AsyncResult) msg.obj;
                    ArrayList<PicInfo> replaceList = (ArrayList<PicInfo>) ar3.result;
                    // Cleared in place because the adapter holds this same list object.
                    messageGroupImages.clear();
                    for (int i = 0; i < replaceList.size(); i++) {
                        PicInfo picInfo = replaceList.get(i);
                        picInfo.setId("" + i);
                        messageGroupImages.add(picInfo);
                    }
                    mPhotoGridAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    /**
     * Rebuilds every file row from scratch, so each row's index tag matches its current position
     * after any removal.
     */
    private void setFileList(ArrayList<FileInfo> fileInfos){
        linearLayoutFileList.removeAllViews();
        if(fileInfos.size()!=0) {
            linearLayoutFileList.setVisibility(View.VISIBLE);
            for (int i = 0; i < fileInfos.size();i++) {
                FileInfo f=fileInfos.get(i);
                MessageGroupFileView messageGroupFileView=new MessageGroupFileView(this);
                messageGroupFileView.setFileIcon(f.Path);
                messageGroupFileView.setFileName(f.Name);
                // The delete and name click handlers in onClick read this index back to find the
                // FileInfo in messageGroupFiles.
                messageGroupFileView.getDeleteView().setTag(i);
                messageGroupFileView.getDeleteView().setOnClickListener(this);
                messageGroupFileView.setFileOnClick(this,i);
                linearLayoutFileList.addView(messageGroupFileView,i);
            }
        }else {
            linearLayoutFileList.setVisibility(View.GONE);
        }
    }
    /**
     * Builds the members grid, the picture grid and the custom action bar. It seeds members with
     * the add placeholder and registers for selection messages.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mulit_edit);
        mScrollView = (ScrollView) findViewById(R.id.sv_messagegroup);
        addAttachmenTextView=(TextView) findViewById(R.id.tv_add);
        addAttachmenTextView.setOnClickListener(this);
        linearLayoutFileList=(LinearLayout) findViewById(R.id.ll_filelist);
        messageBody=(TextView) findViewById(R.id.et_usertel);
        messageBody.setOnTouchListener(this);
        members = new ArrayList<Depart>();
        membersGridView = (GridView) findViewById(R.id.members);
        membersGridView.setOnItemClickListener(this);
        // The adapter shares the members list, so later edits to members appear after a refresh.
        adapter = new ChatRoomAdapter(getApplicationContext(), members, deleteState);
        membersGridView.setAdapter(adapter);
        // Company number and account come from saved login info and are copied into every
        // MESSAGEGROUP this screen sends.
        company_Number = PreferencesManager.getInstance(this).getLoginInfo("factory_num", "");
        login_account = PreferencesManager.getInstance(this).getLoginInfo("login_account", "");
        ActionBar actionBar = getSupportActionBar();
        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        android.app.ActionBar.LayoutParams params = new android.app.ActionBar.LayoutParams(android.app.ActionBar.LayoutParams.MATCH_PARENT,
                android.app.ActionBar.LayoutParams.MATCH_PARENT);
        actionBarView.setLayoutParams(params);
        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBarUtil.ActionBarContains home = new ActionBarUtil.ActionBarContains(this.getString(R.string.more_back), R.drawable.icon_back_bg);
        home.setListener(new ActionBarUtil.ClickListener() {
            @Override
            public void clickActionBarItem() {
                MultiEditActivity.this.finish();
            }
        });

        ActionBarUtil.ActionBarContains title = new ActionBarUtil.ActionBarContains(this.getString(R.string.new_msg_tip), -1);
        ActionBarUtil.ActionBarContains more = new ActionBarUtil.ActionBarContains(this.getString(R.string.send), -1);
        // The right-hand send item calls back into clickActionBarItem on this activity.
        more.setListener(this);

        ActionBarUtil.setActionBar(this, home, title, more);

        // The add placeholder is always members' first entry at start; later inserts keep it, and
        // the delete placeholder, at the end.
        Depart departAdd = new Depart();
        departAdd.setUser_name("添加");
        departAdd.setUser_id(INVDATA);
        members.add(departAdd);

        membersGridView.setOnItemClickListener(this);
        gdPhotos = (GridView) findViewById(R.id.grid_messagegroup);
        mPhotoGridAdapter = new PhotoGridAdapter(messageGroupImages);
        gdPhotos.setAdapter(mPhotoGridAdapter);
        gdPhotos.setOnItemClickListener(this);
        mPhotoGridAdapter.notifyDataSetChanged();
        // Must be matched by the unRegisterHandler calls in onDestroy for the same three ids.
        HandlerManager.getInstance().registerHandler(MessageHandler, 40, null);
        HandlerManager.getInstance().registerHandler(MessageHandler, 21, null);
        HandlerManager.getInstance().registerHandler(MessageHandler, 41, null);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    // send the message
    private void startSendMsg(String body,String message,String fileIds,MessageGroupAttachments messageGroupAttachments) {
        // The one generated id serves as both message id and group id, and that group id later
        // links the stored attachments. fileIds is the comma-joined list of server ids from the
        // upload, or empty when nothing was attached.
        MESSAGEGROUP im = new MESSAGEGROUP();
        im.setBody(body);
        im.setCnumber(company_Number);
        im.setMessageid(message);
        im.setGroupid(message);
        im.setSenduser(login_account);
        im.setTousers(toUser.toString());
        im.setTime(MethodUtil.getCurrentTime());
        im.setMessagetype(0);
        im.setFileids(fileIds);
        sendMessage(im, messageGroupAttachments);
    }

    /**
     * 发送成功后保存消息及附件并关闭页面
     *
     * @param im
     */
    private void parseMessage(MESSAGEGROUP im, MessageGroupAttachments messageGroupAttachments) {
        // Each attachment row is stored with its server id from attachString, which uploadFinish
        // filled in. It is keyed by the message's group id so it stays tied to this message.
        List<UploadFileInfo> uploadFileInfos = messageGroupAttachments.getAttachments();
        for (int j = 0; j < uploadFileInfos.size(); j++) {
            UploadFileInfo uploadFileInfo = uploadFileInfos.get(j);
            File file = new File(uploadFileInfo.pathString);
            IMDataUtil.insertAttachTable(file, uploadFileInfo.attachString, uploadFileInfo.pathString, im.getGroupid(), 1, uploadFileInfo.fileType, uploadFileInfo.msgString, this);
        }

        // Relies on progressDialog set by clickActionBarItem, since this runs only after a send
        // started there.
        IMDataUtil.addMessageGroup(im, this, 0, 2, 0, 1, 0);
        progressDialog.dismiss();
        finish();
    }

    /**
     * Posts the message as JSON. On success the reply's sendtime, when present, replaces the
     * locally generated time before the message is stored.
     */
    public void sendMessage(final MESSAGEGROUP im, final  MessageGroupAttachments messageGroupAttachments) {
        GroupSendingRequestManager.sendMessageGroup(Jackson.toJSONString(im), new INetJSONObjectCallback() {

            @Override
            public void onComplete(JSONObject result) {
                // A missing or unreadable sendtime keeps the time set in startSendMsg.
                if (result.has("sendtime")) {
                    try {
                        String sendTime = result.getString("sendtime");
                        im.setTime(sendTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Local storage and closing happen only after the server accepts the message.
                parseMessage(im, messageGroupAttachments);
            }

            // Network errors close the progress dialog and keep the screen open with all entered
            // data, so the user can send again.
            @Override
            public void onError(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(MultiEditActivity.this, "发送失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailed() {
            }

        });
    }


    /**
     * Dispatches taps by grid: picture taps open a preview, and member taps add contacts, toggle
     * remove mode, or remove a contact.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
        // The full picture list and the tapped position are passed to PreviewPicActivity under the
        // key msgId.
        case R.id.grid_messagegroup:
            Intent intent=new Intent(this,PreviewPicActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putParcelableArrayListExtra("picData",messageGroupImages);
            intent.putExtra("msgId",position);
            startActivity(intent);
            return;
        case R.id.members:
                // Placeholders are recognised by both name and sentinel id, so a real contact with
                // the same display name is not treated as a button.
                String username = members.get(position).getUser_name();
                if (!TextUtils.isEmpty(username) && username.equals("添加") && members.get(position).getUser_id() == INVDATA) {
                    //添加
                    Intent temp = new Intent(this, SelectContactsActivity.class);
                    temp.putExtra("cancelLoginUser", true);
                    temp.putExtra("from", "MESSAGEMULTIESENDER");
                    startActivityForResult(temp, MessageConstants.SELECT_USERS);
                } else if (!TextUtils.isEmpty(username) && username.equals("删除") && members.get(position).getUser_id() == INVDATA_DEL) {
                    //删除
                    adapter.isRemove = !adapter.isRemove;
                    // Tapping the delete placeholder only flips remove mode; contacts are removed
                    // by later taps on them.
                    adapter.notifyDataSetChanged();
                } else {
                    // Outside remove mode, tapping a real contact does nothing.
                    if (adapter.isRemove) {
                        String mobile = "";
                        if (TextUtils.isEmpty(username))
                            mobile = members.get(position).getUser_mobile();
                        if(position != -1){
                            // The contact is also dropped from the selection kept by PackageData,
                            // so that store matches the grid.
                            PackageData.removeMuiltMessageSendChild(this,members.get(position));
                            members.remove(position);
                            if(members.isEmpty()){
                                adapter.isRemove = false;
                            }
                            // Once only the two placeholders remain, the delete placeholder is
                            // dropped and remove mode ends, returning the grid to its starting
                            // single add entry.
                            if(members.size() == 2){
                                adapter.isRemove = false;
                                members.remove(members.size()-1);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            break;
        }
    }

    /**
     * Unregisters the three handler ids before teardown so that no selection is delivered to a
     * destroyed screen.
     */
    @Override
    protected void onDestroy() {
        HandlerManager.getInstance().unRegisterHandler(MessageHandler, 40);
        HandlerManager.getInstance().unRegisterHandler(MessageHandler, 21);
        HandlerManager.getInstance().unRegisterHandler(MessageHandler, 41);
        super.onDestroy();
        // Clears everything kept by PackageData for this screen, the bulk counterpart of the
        // single removal in onItemClick.
        PackageData.removeAllMuiltMessageSendChild(this);
    }

    /**
     * Handles the camera chain and contact selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than 0, Activity.RESULT_CANCELED, is processed; cancelled results are
        // ignored.
        if (resultCode != 0) {
            switch (requestCode) {
                // The captured file is not attached yet; it is first shown in
                // ShowCameraPhotoActivity, whose result decides whether it is sent.
                case CAMERA_REQUEST_CODE:
                    Intent intent = new Intent(this, ShowCameraPhotoActivity.class);
                    intent.putExtra("data", this.savedPath);
                    startActivityForResult(intent, SEND_CAMERA_PATH);
                    break;
                case SEND_CAMERA_PATH:
                    // A null sendpath means nothing is attached.
                    String sendpath = data.getStringExtra("sendpath");
                    if (sendpath != null) {
                        PicInfo picInfo = new PicInfo();
                        // The new picture's id continues from the current count, so with 2
                        // pictures held it gets "2".
                        picInfo.setId("" + messageGroupImages.size());
                        picInfo.setPic_localPath(sendpath);
                        messageGroupImages.add(picInfo);
                        mPhotoGridAdapter.notifyDataSetChanged();
                    }
                    break;
                // Selected mobiles are resolved to Depart entries through PackageData's cache.
                case MessageConstants.SELECT_USERS:
                    ArrayList<Depart> users = PackageData.queryCacheByMobile(this,data.getStringArrayListExtra("selectDepts"));
                    // On the first selection members is just [add]. The delete placeholder is
                    // appended to give [add, delete], and the users are then inserted at size-2,
                    // index 0, giving [users..., add, delete]. Later selections also insert at
                    // size-2, so the two placeholders stay last.
                    if(members.size() == 1){
                        Depart departRemove = new Depart();
                        departRemove.setUser_name("删除");
                        departRemove.setUser_id(INVDATA_DEL);
                        departRemove.setUser_resourcePath(R.drawable.btn_group_remove);
                        members.add(departRemove);
                        members.addAll(members.size() - 2, users);
                    }else{

                        // Same insert point as the first-selection path, just before the
                        // placeholders.
                        members.addAll(members.size() - 2, users);
                    }
                    // Resetting the adapter makes the grid redraw with the grown list.
                    membersGridView.setAdapter(adapter);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The most recently shown attachment popup, kept so that the popup's buttons can dismiss it
     * from onClick.
     */
    private PopupWindows popupWindows;

    /**
     * Shared click handler for the add-attachment text, the file rows and every popup button.
     */
    @Override
    public void onClick(View v) {
        int index;
        switch (v.getId()) {
            case R.id.tv_add:
                hideKeyboard();
                popupWindows = new PopupWindows(MultiEditActivity.this, v);
                break;
            case R.id.tv_filename:
                // The index comes from the row tag set in setFileList.
                index=(Integer) v.getTag();
                FileInfo fileInfo = messageGroupFiles.get(index);
                showLocalFile(fileInfo.Path);
                break;
            case R.id.ib_filedelete:
                index=(Integer) v.getTag();
                // Because index is an int, this removes by position. The list is then redrawn so
                // the remaining rows get fresh indexes.
                messageGroupFiles.remove(index);
                setFileList(messageGroupFiles);
                break;
            case R.id.pop_cancel:
                popupWindows.dismiss();
                break;
            case R.id.pop_camera:
                // getAttachmentCount also shows the limit toast when the cap is reached. The popup
                // is dismissed whether or not the camera opens.
                if(getAttachmentCount()<5){
                    mFileType = FileUploadTask.FileType.CARMER;
                    Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intentFromCapture.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (MethodUtil.hasSdcard()) {
                        // The photo is written to the cached file path under a millisecond
                        // timestamp name, and savedPath remembers it for onActivityResult.
                        String cachePath = PreferencesManager.getInstance(this).getLoginInfo("cache_file_path", "");
                        savedPath = cachePath + "/" + System.currentTimeMillis() + ".jpg";
                        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(savedPath)));
                        startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                    }else{
                        Toast.makeText(MultiEditActivity.this,"未找到存储卡，无法拍照片！",Toast.LENGTH_LONG).show();
                    }
                }
                popupWindows.dismiss();
                break;
            case R.id.pop_photogallery:
                // Remaining slots are passed on as the selection limit. For example, with 3
                // attachments held, only 2 more may be picked; with 5, the picker does not open.
                index=MaxAttachmentCount-getAttachmentCount();
                if(index>0) {
                    mFileType = FileUploadTask.FileType.PICTURE;
                    // Started without a request code, so onActivityResult never sees it; the
                    // picture list changes only through the handler's 40 and 41 messages and the
                    // camera chain.
                    Intent intent = new Intent(this, SelectPicActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("maxselectcount", index);
                    intent.putExtra("buttontext", "确定");
                    startActivity(intent);
                }
                popupWindows.dismiss();
                break;
            case R.id.pop_file:
                index=MaxAttachmentCount-getAttachmentCount();
                if(index>0) {
                    Intent fileIntent = new Intent(this, FileBrowserListActivity.class);
                    // This screen's class name is passed as the from value; handler case 21
                    // redraws the file list only when such a tag comes back non-empty.
                    fileIntent.putExtra("from", TAG);
                    fileIntent.putExtra("maxselectcount", index);
                    startActivity(fileIntent);
                }
                popupWindows.dismiss();
                break;
        }
    }
    /**
     * Opens a local file in whatever app handles its MIME type.
     */
    private void showLocalFile(String path) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            String type = FileUtil.getMIMEType(path);
            intent.setDataAndType(Uri.fromFile(new File(path)), type);
            if (type.equals("*/*")) {
                Toast.makeText(this, "抱歉，无法打开该类型文件~", Toast.LENGTH_SHORT).show();
            } else {
                startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure, including no app able to handle the intent, ends in the same toast.
            Toast.makeText(this, "抱歉，无法打开该类型文件~", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Total of files plus pictures. Calling it has a side effect: it shows the limit toast when
     * the total equals the cap.
     */
    private  int getAttachmentCount(){
        int count=messageGroupFiles.size()+messageGroupImages.size();
        // Only the exact cap triggers the toast; a larger total returns silently.
        if(count==MaxAttachmentCount){
            Toast.makeText(this,"最多支持上传5个附件", Toast.LENGTH_LONG).show();
        }
        return count;
    }

    /**
     * Full-screen popup that offers camera, gallery, file or cancel; every button is routed to the
     * activity's onClick.
     */
    public class PopupWindows extends PopupWindow {

        /**
         * Building the popup also shows it, so each new PopupWindows appears at once.
         */
        public PopupWindows(Context mContext, View parent) {

            View view = View.inflate(mContext, R.layout.pop_messagegroup, null);

            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            // Semi-transparent black background dims the screen behind the popup.
            ColorDrawable dw = new ColorDrawable(0x90000000);
            this.setBackgroundDrawable(dw);
            this.setContentView(view);
            // Anchored to the bottom of the given view's window.
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

            this.update();

            // Listeners are attached after showing, and all of them go to
            // MultiEditActivity.onClick, which tells them apart by view id.
            view.findViewById(R.id.pop_camera).setOnClickListener(MultiEditActivity.this);
            view.findViewById(R.id.pop_photogallery).setOnClickListener(MultiEditActivity.this);
            view.findViewById(R.id.pop_file).setOnClickListener(MultiEditActivity.this);
            view.findViewById(R.id.pop_cancel).setOnClickListener(MultiEditActivity.this);
        }
    }

    /**
     * Hides the soft keyboard using the message field's window token.
     */
    public void hideKeyboard() {
        inputManager.hideSoftInputFromWindow(messageBody.getWindowToken(), 0);
    }
    /**
     * Send action: checks for recipients and content, builds the recipient list, and then either
     * uploads attachments first or sends straight away.
     */
    @Override
    public void clickActionBarItem() {
        // Fewer than three entries means only the placeholders are present, so no real contact has
        // been chosen.
        if (members.size() < 3) {
            Toast.makeText(MultiEditActivity.this, "请选择要发送的联系人", Toast.LENGTH_LONG).show();

        } else if (messageGroupImages.size()+messageGroupFiles.size() == 0 && TextUtils.isEmpty(messageBody.getText().toString().trim())) {
            Toast.makeText(MultiEditActivity.this, "不能发送空消息", Toast.LENGTH_LONG).show();
        }else {
            // Clearing the buffer first keeps a resend from adding to an earlier recipient list.
            toUser.delete(0, toUser.length());
            // The last two entries are the placeholders and are skipped. For example, [A, B, add,
            // delete] gives size 2 and toUser set to A's mobile and B's mobile joined by a comma.
            int size = members.size() - 2;
            for (int i = 0; i < size; i++) {
                toUser.append(members.get(i).getUser_mobile());
                if (i < size - 1)
                    toUser.append(",");
            }
            progressDialog = CustomeProgressDialog.show(this, "提交中", "稍等", true, false);
            // One id is shared by the upload task, every attachment and the message, so that they
            // can be matched later.
            final String messageId=MethodUtil.getMyUUID(this);
            final MessageGroupAttachments messageGroupAttachments=new MessageGroupAttachments();
            if(messageGroupImages.size()>0||messageGroupFiles.size()>0) {
                // Pictures are queued first with fileType 1, and files follow with fileType 6;
                // uploadFinish depends on this order.
                for (int i = 0; i < messageGroupImages.size(); i++) {
                    String path = messageGroupImages.get(i).getPic_localPath();
                    UploadFileInfo fileInfo = new UploadFileInfo();
                    File file = new File(path);
                    fileInfo.groupString = messageId;
                    fileInfo.msgString = messageId;
                    fileInfo.filename = file.getName();
                    fileInfo.fileType = 1;
                    fileInfo.pathString = path;
                    fileInfo.category = 1;
                    messageGroupAttachments.addAttachment(fileInfo);
                }
                // Files follow the pictures in the same attachments list.
                for (int i = 0; i < messageGroupFiles.size(); i++) {
                    FileInfo temp = messageGroupFiles.get(i);
                    UploadFileInfo fileInfo = new UploadFileInfo();
                    File file = new File(temp.Path);
                    fileInfo.groupString = messageId;
                    fileInfo.msgString = messageId;
                    fileInfo.filename = file.getName();
                    fileInfo.fileType = 6;
                    fileInfo.pathString = temp.Path;
                    fileInfo.category = 1;
                    messageGroupAttachments.addAttachment(fileInfo);
                }
                // The upload task receives the message id and the last chosen picture source.
                MessageGroupUploadTask task = new MessageGroupUploadTask(this,messageId, mFileType);
                task.setListen(new UploadListen() {
                    @Override
                    public void uploadProgressUpdate(UploadProgressEntity uProgressEntity) {

                    }

                    @Override
                    public void uploadStart(String msgString, String fileName) {

                    }

                    // The returned ids are matched to attachments by position. For example, 2
                    // pictures and 1 file with "a,b,c" gives the pictures a and b and the file c,
                    // and the whole string then becomes fileIds.
                    @Override
                    public void uploadFinish(String msgString,String path) {
                        String[] msgs=msgString.split(",");
                        List<UploadFileInfo> uploadFileInfos = messageGroupAttachments.getAttachments();
                        // A count mismatch means the upload could not be matched to the
                        // attachments, so the message is not sent.
                        if(msgs.length==uploadFileInfos.size()) {
                            for (int j = 0; j < uploadFileInfos.size(); j++) {
                                UploadFileInfo uploadFileInfo = uploadFileInfos.get(j);
                                uploadFileInfo.attachString = msgs[j];
                            }
                            startSendMsg(messageBody.getText().toString(),messageId , msgString, messageGroupAttachments);
                        }else {
                            // Closes the progress dialog and keeps the screen open so that the
                            // user can try again.
                            progressDialog.dismiss();
                            Toast.makeText(MultiEditActivity.this, "上传文件失败", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void uploadFail(String msgString,String path) {

                    }

                    @Override
                    public void uploadPaused(String msgString) {

                    }
                });
                task.start(messageGroupAttachments);
            }else {
                // With no attachments, the message goes out directly with empty fileIds.
                startSendMsg(messageBody.getText().toString(),messageId,"",messageGroupAttachments);
            }
        }

    }
    /**
     * Touch handler for the message body.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stops the surrounding ScrollView from taking the gesture, so the text field can scroll
        // its own content; the field's own handling result is returned.
        mScrollView.requestDisallowInterceptTouchEvent(true);
        return v.onTouchEvent(event);
    }
}
