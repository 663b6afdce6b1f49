/*
 * Shows the logged-in user's profile and lets the user edit text fields and replace the portrait.
 * The user record comes from LoginUserUtil into `user`, and getInfo copies it into the views.
 * Name, office phone, email and address rows open ModifyUserInfoActivity, and the edited value
 * comes back through onActivityResult and reSetInfo. A portrait change runs in order: picker
 * dialog, gallery or camera, the SaveImage copy (camera only), the crop into `tempfile`, the
 * upload, and then myHandler, which shows and stores the new image. `savedPath` and `tempfile`
 * link those steps across separate activity results, so they are kept in the saved instance state.
 */
package com.ixbenex.cloudphone.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldaria.handmessage.AsyncResult;
import com.teldaria.handmessage.HandlerManager;
import com.util.log.Logger;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.sync.FileUploadRequest;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.BitmapUtil;
import com.ixbenex.cloudphone.util.LoginUserUtil;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.PictureHelper;
import com.ixbenex.cloudphone.util.SqliteUtil;
import com.ixbenex.cloudphone.view.NetLoadingDailog;
import com.ixbenex.cloudphone.widget.MyAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Also the click listener for every row that setListener registers; onClick dispatches on view id.
 */
public class PersonInfoActivity extends BasicActivity implements View.OnClickListener {
	public static final String TAG = PersonInfoActivity.class.getSimpleName();
	public static final int PORTRAITUPDATEMSG 	= 100;
	public static final int DIRECTCALLUPDATEMSG = 101;
	public static final int EXTENSIONUPDATEMSG 	= 102;
	public static final int NAMEUPDATEMSG 		= 103;
	public static final int EMAILUPDATEMSG 		= 104;
	/**
	 * Request code for the crop activity started by startPhotoZoom; its result triggers the
	 * upload.
	 */
	public static final int UPLOAD_PHOTO 		= 105;
	/**
	 * Gallery request code used before API 19 and on one device brand; the returned Uri goes
	 * straight to the crop.
	 */
	private final int SELECT_PIC				= 200 ;
	/**
	 * Gallery request code for API 19 and later; the returned Uri is first resolved to a file path
	 * by PictureHelper.
	 */
	private final int SELECT_PIC_KITKAT			= 201;
	private Bitmap photo;
	/**
	 * Bundle keys under which onSaveInstanceState stores `savedPath` and `tempfile` and onCreate
	 * reads them back.
	 */
	public static final String IMAGEFILEPATH 	= "ImageFilePath";
	private static final String TEMPFILEPATH 	= "TempFilePath";
	
	private static final int CAMERA_REQUEST_CODE = 111;
	
	/**
	 * Set in onCreate only when MethodUtil.hasSdcard() is true; otherwise it stays null when
	 * SaveImage saves into it.
	 */
	private String photoRootPath ; 
	/**
	 * Reassigned by getInfo and again by SaveImage, which names the copied camera image with the
	 * current millis.
	 */
	private String IMAGE_PHOTO_NAME = "faceImage";
	
	private ImageView activity_portrait_imageview = null;		//头像
	
	private TextView activity_name_Txtview = null;				//姓名
	private TextView activity_zhiwei_txtview = null;  			//职位
	private TextView activity_department_txtview = null; 		//部门      
	private TextView activity_gongsiname_txtview = null; 		//公司
	private TextView activity_extensionNumber_Txtview = null;	//本机分机号码
	private TextView activity_directorcall_Txtview = null; //	直拨电话
	private TextView activity_qiyehao_Txtview = null; 			//云总机号码
	private TextView activity_phone_Txtview = null;
	private TextView activity_shoujihao_Txtview = null;
	private TextView activity_email_Txtview = null;  			//邮箱
	private TextView activity_address_Txtview = null;	 		//地址
	
	/**
	 * Order matters: index 0 opens the gallery and index 1 the camera in showDialog's switch.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	
	private ViewGroup layout_duty,layout_dept,layout_extnum,layout_switch;
	private TextView tv_duty,tv_dept,tv_extnum,tv_switch,tv_vnet_flag;

	private NetLoadingDailog dialog;
	private int clickTime = 0 ;
	/**
	 * Reloaded by setLoginUser; null blocks editing (startIntent) and uploading (getImageToView).
	 */
	private Depart user;
	/**
	 * Path the crop writes into, which is then uploaded and decoded for display.
	 */
	private String tempfile;
	
	/**
	 * File being uploaded; myHandler deletes it on failure and stores its path on success.
	 */
	File file;
	/**
	 * Orientation-corrected copy made by SaveImage from the camera shot; deleted once the upload
	 * result arrives.
	 */
	private File fileSaved;
	/**
	 * True only while myHandler reloads after message 804, so getInfo uses its sync branch for the
	 * portrait.
	 */
	private boolean isUserSync = false;
	/**
	 * Camera output path passed through EXTRA_OUTPUT and read back by SaveImage.
	 */
	private String savedPath;
	/**
	 * Request code for every ModifyUserInfoActivity edit, and also a myHandler message code; both
	 * routes end in reSetInfo.
	 */
	private static final int RESET_EMAIL = 1008;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persioninfo);	
		// Restores both paths so that a camera or crop result delivered after the activity was
		// recreated still finds its files.
		if (savedInstanceState != null) {
			savedPath = savedInstanceState.getString(IMAGEFILEPATH);
			tempfile = savedInstanceState.getString(TEMPFILEPATH);
		}

		// Registers myHandler for messages 804 and 805, which reload the user; onDestroy
		// unregisters both.
		HandlerManager.getInstance().registerHandler(myHandler,
				804, null);
		HandlerManager.getInstance().registerHandler(myHandler,
				805, null);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_custom, null);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		actionBarView.setLayoutParams(params);
		actionBar.setCustomView(actionBarView);
		// 标题与左侧按钮
		ActionBarUtil.ActionBarContains title = new ActionBarUtil.ActionBarContains(
				getString(R.string.personal_msg), -1);
		ActionBarUtil.ActionBarContains home = new ActionBarUtil.ActionBarContains(
				getString(R.string.back), R.drawable.icon_back_bg);
		// 设置左侧按钮的点击事件
		home.setListener(new ActionBarUtil.ClickListener() {
			@Override
			public void clickActionBarItem() {
				PersonInfoActivity.this.finish();
			}
		});
		// 设置ActionBar对象
		ActionBarUtil.setActionBar(this, home, title, null);
		
		// Order matters: initWidget binds the views that controlShowCompany and getInfo use, and
		// setLoginUser fills `user` before getInfo reads it.
		initWidget();
		setLoginUser();
		controlShowCompany();
		getInfo();
		
		
		//sdcard
		String cachePath = PreferencesManager.getInstance(this).getLoginInfo("cache_file_path", "");
		// Creates the cache directory and its "head" subfolder, which becomes photoRootPath for
		// SaveImage's copies.
		if (MethodUtil.hasSdcard()) {
			File mPhotoFile = new File(cachePath);
			if (!mPhotoFile.exists()) {
				mPhotoFile.mkdirs();
				System.out.println("mk dir");
			}
			File file = new File(cachePath + File.separator+"head");
			System.out.println("testuser head path="+file.getAbsolutePath());
			if (!file.exists()) {
				file.mkdirs();
				System.out.println("mk head dir");
			}
			photoRootPath = file.getAbsolutePath();
		}
	}
	
	/**
	 * Reads the login user again on each call, so later calls pick up data changed after a sync.
	 */
	private void setLoginUser(){
		user = LoginUserUtil.getLoginUser(this);
	}
	
	/*
	 * 初始化布局
	 */
	private void initWidget(){
		activity_portrait_imageview = (ImageView) findViewById(R.id.activity_portrait_imageview);
		
		activity_name_Txtview = (TextView) findViewById(R.id.activity_name_Txtview);
		activity_zhiwei_txtview = (TextView) findViewById(R.id.activity_zhiwei_txtview);
		activity_department_txtview = (TextView) findViewById(R.id.activity_department_txtview);
		activity_gongsiname_txtview = (TextView)  findViewById(R.id.activity_gongsiname_txtview);
		activity_extensionNumber_Txtview = (TextView) findViewById(R.id.activity_extensionNumber_Txtview);
		activity_directorcall_Txtview = (TextView) findViewById(R.id.activity_directorcall_Txtview);
		activity_qiyehao_Txtview =  (TextView) findViewById(R.id.activity_qiyehao_Txtview);
		activity_phone_Txtview = (TextView) findViewById(R.id.activity_phone_Txtview);
		activity_shoujihao_Txtview = (TextView) findViewById(R.id.activity_shoujihao_Txtview);
		activity_email_Txtview = (TextView) findViewById(R.id.activity_email_Txtview);
		activity_address_Txtview = (TextView) findViewById(R.id.activity_address_Txtview);
		tv_vnet_flag=(TextView) findViewById(R.id.tv_vnet_flag);
		layout_duty=(ViewGroup) findViewById(R.id.layout_duty);
		tv_duty=(TextView) findViewById(R.id.tv_duty);
		layout_dept=(ViewGroup) findViewById(R.id.layout_dept);
		tv_dept=(TextView) findViewById(R.id.tv_dept);
		layout_extnum=(ViewGroup) findViewById(R.id.layout_extnum);
		tv_extnum=(TextView) findViewById(R.id.tv_extnum);
		layout_switch=(ViewGroup) findViewById(R.id.layout_switchnum);
		tv_switch=(TextView) findViewById(R.id.tv_switchnum);
		ViewGroup layout_switchboard=(ViewGroup) findViewById(R.id.layout_switchboard);
		TextView activity_switchboard_Txtview = (TextView) findViewById(R.id.activity_switchboard_Txtview);
		TextView tv_switchboard=(TextView) findViewById(R.id.tv_switchboard);
		String switchboard= PreferencesManager.getInstance(this).getLoginInfo("switchboard", "");
		// Default -1 has every bit set, so a missing "callmanner_permission" passes the bit test;
		// a non-numeric value makes Integer.parseInt throw.
		int call_mask=-1;
		String mask=PreferencesManager.getInstance(this).getLoginInfo("callmanner_permission", "");
		if(!TextUtils.isEmpty(mask)){
			call_mask=Integer.parseInt(mask);

		}
		// In VR switch mode the switchboard row is always shown. Otherwise it is hidden when the
		// number is empty, is "-1", or bit 1 of the mask is clear. For example, mask "3" gives
		// 3&2=2, so the row is shown, while "1" gives 1&2=0, so it is hidden.
		if(MethodUtil.isVRSwitch(this)){
			layout_switchboard.setVisibility(View.VISIBLE);
			tv_switchboard.setVisibility(View.VISIBLE);
			activity_switchboard_Txtview.setText(switchboard);
		}else{
			if(TextUtils.isEmpty(switchboard)||TextUtils.equals(switchboard, "-1")||(call_mask&2)==0){
				layout_switchboard.setVisibility(View.GONE);
				tv_switchboard.setVisibility(View.GONE);
			}else{
				layout_switchboard.setVisibility(View.VISIBLE);
				tv_switchboard.setVisibility(View.VISIBLE);
				activity_switchboard_Txtview.setText(switchboard);
			}	
		}

		dialog=new NetLoadingDailog(this);

		setListener();
	}
	/**
	 * 设置监听器
	 */
	private void setListener() {
		((RelativeLayout) findViewById(R.id.headLayout)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.mobile_layout)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.office_layout)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.email_layout)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.address_layout)).setOnClickListener(this);
		((ViewGroup) findViewById(R.id.nameRlayout)).setOnClickListener(this);
	}
	
	
	/**
	 * Bit 0 of "function_permission" shows or hides the duty, department, extension and switch
	 * rows together. "5" gives 5&1=1, so they are visible; "2" gives 0, so they are gone. A
	 * missing value defaults to -1, which shows them.
	 */
	private void controlShowCompany(){
		String permission=PreferencesManager.getInstance(this).getLoginInfo("function_permission", "");
		int function_mask=-1;
		if(!TextUtils.isEmpty(permission)){
			function_mask=Integer.parseInt(permission);
		}
		if((function_mask&1)==0){
			layout_duty.setVisibility(ViewGroup.GONE);
			tv_duty.setVisibility(TextView.GONE);
			layout_dept.setVisibility(ViewGroup.GONE);
			tv_dept.setVisibility(TextView.GONE);
			layout_extnum.setVisibility(ViewGroup.GONE);
			tv_extnum.setVisibility(TextView.GONE);
			layout_switch.setVisibility(ViewGroup.GONE);
			tv_switch.setVisibility(TextView.GONE);
		}else{
			layout_duty.setVisibility(ViewGroup.VISIBLE);
			tv_duty.setVisibility(TextView.VISIBLE);
			layout_dept.setVisibility(ViewGroup.VISIBLE);
			tv_dept.setVisibility(TextView.VISIBLE);
			layout_extnum.setVisibility(ViewGroup.VISIBLE);
			tv_extnum.setVisibility(TextView.VISIBLE);
			layout_switch.setVisibility(ViewGroup.VISIBLE);
			tv_switch.setVisibility(TextView.VISIBLE);
		}
		
	}
	
	  /**
	   * Updates one text view from the "lable" and "value" extras; an empty or unmatched label
	   * changes nothing. "phone" writes to the office-number view.
	   */
	  private void reSetInfo(Intent intent) {
			String lable = intent.getStringExtra("lable");
			String value = intent.getStringExtra("value");
			if(!TextUtils.isEmpty(lable)){
	    			if("name".equals(lable)){
	    				activity_name_Txtview.setText(value);
	    			}else if("phone".equals(lable)){
	    				activity_shoujihao_Txtview.setText(value);
	    			}else if("email".equals(lable)){
	    				activity_email_Txtview.setText(value);
	    			}else if("address".equals(lable)){
	    				activity_address_Txtview.setText(value);
	    			}
			}
		}
	/**
	 * Copies `user` into the views and does nothing if `user` is null. The photo name joins the
	 * user id and the current millis, so id 42 at millis 1000 gives "421000.jpg".
	 */
	private void getInfo(){	
		if (user!=null) {
			IMAGE_PHOTO_NAME = user.getUser_id()+System.currentTimeMillis()+".jpg";
			Log.e(TAG, "image_name="+IMAGE_PHOTO_NAME);	
			if(user.getUser_isvnet()==1)
				tv_vnet_flag.setVisibility(View.VISIBLE);
			else
				tv_vnet_flag.setVisibility(View.GONE);
			activity_qiyehao_Txtview.setText(PreferencesManager.getInstance(this).getString("login_info", "factory_name", ""));//云总机
			activity_extensionNumber_Txtview.setText(user.getExt_ext_num());		//本机分机号码
			activity_name_Txtview.setText(user.getUser_name());		//姓名
			activity_gongsiname_txtview.setText(user.getFactory_full_name());		//公司			
			activity_department_txtview.setText(user.getDepart_name());		//部门   
			// Duty, address and email are written only when non-empty, so a blank value leaves
			// whatever text the view already shows.
			if (user.getUser_duty()!=null&&user.getUser_duty().length()>0) {
				activity_zhiwei_txtview.setText(user.getUser_duty());		//职位  
			}
			if (user.getUser_address()!=null&&user.getUser_address().length()>0) {
				activity_address_Txtview.setText(user.getUser_address());		//地址			
			}
			// 用户同步后若没有头像路径，显示默认头像
			if (isUserSync) {
				if (TextUtils.isEmpty(user.getUser_localPath())
						&& TextUtils.isEmpty(user.getUser_photourl())) {
					activity_portrait_imageview
							.setImageResource(R.drawable.head_image);
				}
			} else {
				if (!TextUtils.isEmpty(user.getUser_localPath())) {
					ImageLoader.getInstance()
							.displayImageWithoutSize(
									"file://" + user.getUser_localPath(),
									activity_portrait_imageview,
									CPApplication.roungOptions, null, null);
				} else
					ImageLoader.getInstance()
							.displayImageWithoutSize(
									user.getUser_photourl(),
									activity_portrait_imageview,
									CPApplication.roungOptions, null, null);
			}

			activity_directorcall_Txtview.setText(user.getExt_direct_num());			//直拨电话
			activity_shoujihao_Txtview.setText(user.getTel_office_num());
			activity_phone_Txtview.setText(user.getUser_mobile());
			if (!TextUtils.isEmpty(user.getEmail())) {
				activity_email_Txtview.setText(user.getEmail());						//邮箱
			}

		}

	}
	
	/**
	 * Recycles the decoded portrait and unregisters the handlers added in onCreate, so no sync
	 * message reaches a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (photo!=null) {
			photo.recycle();
		}
		HandlerManager.getInstance().unRegisterHandler(myHandler,804);
		HandlerManager.getInstance().unRegisterHandler(myHandler,805);

	}
	
	
	/**
	 * The head row opens the portrait dialog; the other cases open the editor with the row's
	 * current text.
	 */
	@Override
	public void onClick(View v){
		int vId = v.getId();
		switch(vId){
		case R.id.headLayout:
			showDialog();
			break;
		case R.id.nameRlayout:
			startIntent("姓名",activity_name_Txtview.getText().toString());
			break;
		case R.id.office_layout:
			startIntent("电话号码",activity_shoujihao_Txtview.getText().toString());
			break;
		case R.id.email_layout:
			startIntent("邮箱",activity_email_Txtview.getText().toString());
			break;
		case R.id.address_layout:
			startIntent("地址",activity_address_Txtview.getText().toString());
			break;
		
		}
	}
	
	/**
	 * Starts the editor with the label, the current text and the user id as a string; its result
	 * comes back under RESET_EMAIL.
	 */
	private void startIntent(String lable,String content){
		if (user!=null) {
			Intent intent = new Intent(this,ModifyUserInfoActivity.class);
			intent.putExtra("lable", lable);
			intent.putExtra("content", content);
			intent.putExtra("userid", String.valueOf(user.getUser_id()));
			startActivityForResult(intent, RESET_EMAIL);
		}else{
       		Toast.makeText(this, "联系人出现异常！", Toast.LENGTH_SHORT).show();
       	}	
	}
	
	/**
	 * Builds the picker through MyAlertDialog's builder and shows it with MyAlertDialog.Show().
	 */
	private void showDialog() {
		MyAlertDialog alertDialog = new MyAlertDialog(this);
		AlertDialog.Builder builder = alertDialog.getBuilder();
		builder.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
							intent.addCategory(Intent.CATEGORY_OPENABLE); 
							intent.setType("image/*");
							String cachePath = PreferencesManager
									.getInstance(PersonInfoActivity.this)
									.getLoginInfo("cache_file_path", "");
							// `tempfile` is fixed before picking because startPhotoZoom later
							// sends the crop output there.
							tempfile = cachePath + "/"
									+ System.currentTimeMillis() + ".jpg";
							if (Build.VERSION.SDK_INT < 19) {  
				                startActivityForResult(intent, SELECT_PIC);  
				            } else if(Build.BRAND.equals("Xiaomi")){
				            	startActivityForResult(intent, SELECT_PIC);  
				            }else {  
				                startActivityForResult(intent, SELECT_PIC_KITKAT);  
				            } 
							break;
						case 1:
							Intent  intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes the full image to savedPath instead of returning a
							// thumbnail; without a card the user only gets a toast.
							if (MethodUtil.hasSdcard()){
								String cachePath2 = PreferencesManager.getInstance(PersonInfoActivity.this).getLoginInfo("cache_file_path", "");
								savedPath = cachePath2+"/"+System.currentTimeMillis()+".jpg";
								intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(savedPath)));
				    			startActivityForResult(intentFromCapture,
										CAMERA_REQUEST_CODE);
				    		}else{
				    			Toast.makeText(PersonInfoActivity.this, "未找到存储卡，无法拍照片！", Toast.LENGTH_LONG).show();
				    		}
							break;

						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.setBuilder(builder);
		alertDialog.Show();
	}
	
	/**
	 * Any result other than RESULT_CANCELED is handled, and the request code picks the step.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode !=Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case CAMERA_REQUEST_CODE:
				System.out.println("拍照返回了");
				// 裁剪结果写回拍照文件
				tempfile = savedPath;
				new SaveImage().execute(0);
				break;
			// Once cropping finishes the cropped file is uploaded, but only when the network is
			// up. The camera copy is then deleted because the crop output now exists separately.
			case UPLOAD_PHOTO:
				Log.d(TAG, "UPLOAD_PHOTO");
				if(data != null){
					if (MethodUtil.isNetWorkConnect(this)) {
						getImageToView(tempfile);
						if (fileSaved != null && fileSaved.exists()) {
							fileSaved.delete();
						}
					} else {
						Toast.makeText(this, "抱歉，请检查网络连接~", Toast.LENGTH_SHORT).show();
					}
					
				}
				break;
			case PersonInfoActivity.RESET_EMAIL: // 从修改连系人信息界面返回
				reSetInfo(data);
				Log.e(TAG, "RESET_EMAIL---");
				break;
				
			// Reloads the views from the current `user` without re-reading it.
			case 1:  // 重新获取数据
				getInfo();
				Log.e(TAG, "onActivityResult---");
				break;
			// Before API 19 the picker's Uri can be handed to the crop as it is.
			case SELECT_PIC:
				if(data.getData()!=null){
					Uri uri = data.getData();  
					startPhotoZoom(uri);
				}else{
					Toast.makeText(this, "图片可能不存在，请重新选择~", Toast.LENGTH_SHORT).show();
				}
				break;
			case SELECT_PIC_KITKAT:
				if(data.getData()!=null){
				String path = PictureHelper.getPath(this, data.getData());
		        Uri newUri = Uri.parse("file://"+path);
		        startPhotoZoom(newUri);
				}else{
					Toast.makeText(this, "图片可能不存在，请重新选择~", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
	
	/**
	 * 
	 * @自定义方法 ：调用安卓裁剪程序截取图像
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Precondition: `tempfile` must already be set, since the crop output Uri is built from
		// it. The crop is square (1:1) and scaled to 120 by 120 pixels.
		Log.e(TAG, "startPhotoZoom--uri="+uri);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		
		intent.putExtra("output", Uri.fromFile(new File(tempfile)));
		startActivityForResult(intent, PersonInfoActivity.UPLOAD_PHOTO);
	}
	
	private void getImageToView(String path) {
		// The file is kept in a field so myHandler can delete it on failure or record its path on
		// success. It is sent under the map key "jpg", and the upload starts only when `user` is
		// not null.
		file = new File(path);
		Map<String, File> files = new HashMap<String, File>();
		files.put("jpg", file);
		if (user!=null) {
			dialog.loading();	
			FileUploadRequest.fileUpload(files, this, myHandler,user);
		}
	}
	
	
	
	/**
	 * Receives upload results from FileUploadRequest, sync messages from HandlerManager and edit
	 * results. dispatchMessage runs the normal dispatch first and then dismisses the loading
	 * dialog for every message, sync messages included.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			dialog.dismissDialog();
			switch (msg.what) {
			case -1:
				// Upload failed, so the cropped file is deleted.
				Toast.makeText(PersonInfoActivity.this, "请求失败~", Toast.LENGTH_SHORT).show();
				if (file.exists()) {
					file.delete();
				}
				break;
			case 805:
					setLoginUser();
					getInfo();
				break;
			case 804:
					// isUserSync is set only around this getInfo call, so only this reload takes
					// the sync portrait branch.
					isUserSync = true;
					setLoginUser();
					getInfo();
					isUserSync = false;
					Log.d(TAG, "SYNC_USER_END ");
				
				break;
			case 0:
				Toast.makeText(PersonInfoActivity.this, "上传成功~", Toast.LENGTH_SHORT)
						.show();
				// Cancels any pending ImageLoader load so an older image cannot overwrite the new
				// portrait.
				ImageLoader.getInstance().cancelDisplayTask(activity_portrait_imageview);
				// Kept in `photo` so that onDestroy can recycle it.
				photo = BitmapFactory.decodeFile(tempfile);
				activity_portrait_imageview.setImageBitmap(BitmapUtil
						.getRoundedCornerBitmap(photo));
				if (file != null && !TextUtils.isEmpty(file.getAbsolutePath())
						&& user != null) {
					SqliteUtil.saveUserPhotoModify(PersonInfoActivity.this,
							file.getAbsolutePath(), user.getUser_id() + "");
					HandlerManager.getInstance().notifyAsync(
							30,
							"file://" + file.getAbsolutePath());
				}
				break;
			case 9000:// 系统错误
				Toast.makeText(PersonInfoActivity.this,"系统错误！", Toast.LENGTH_SHORT).show();

				break;
			case PersonInfoActivity.RESET_EMAIL: // 从修改连系人信息界面返回
          		Log.d(TAG, "receive msg");
          		// The edited Intent arrives wrapped in an AsyncResult; any other result type is
          		// ignored.
          		AsyncResult ar = (AsyncResult) msg.obj;
    			if (ar.result instanceof Intent) {
    				Intent intent = (Intent) ar.result;
    				reSetInfo(intent);
    			}
				break;
			}
		};
	};
	
	/**
	 * 保存拍照文件路径
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(IMAGEFILEPATH, savedPath);
		outState.putString(TEMPFILEPATH, tempfile);
	}

	/**
	 * Runs off the UI thread and shows the loading dialog while it works. It decodes the camera
	 * file at savedPath at reduced size with orientation corrected, saves it under photoRootPath
	 * and then hands it to the crop. The Integer passed to execute is not read.
	 */
	class SaveImage extends AsyncTask<Integer, Integer, Integer>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.loading();
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			Bitmap mbitmap = null;	
			File file = new File(savedPath);
			if (file!=null&&file.exists()&&file.isFile()) {
				try {
					 // revitionImageSize picks the decode size for savedPath, and
					 // loadOritationBitmap then decodes the file with its orientation corrected.
					 mbitmap = BitmapUtil
							.loadOritationBitmap(		
									BitmapUtil.revitionImageSize(savedPath),
									savedPath, true);

				} catch (IOException e) {

					
					e.printStackTrace();
				}
				// A decode failure still returns 1 with fileSaved null. onPostExecute then logs
				// it and shows the toast.
				if (mbitmap!=null) {
					//重命名文件
					IMAGE_PHOTO_NAME = System.currentTimeMillis()+".jpg";
					//保存到本地
					fileSaved =  new File(BitmapUtil.saveMyBitmap(photoRootPath,IMAGE_PHOTO_NAME,mbitmap));
					//保存了之后，将图片回收
					mbitmap.recycle();
					
				}else{
					// Clearing the field keeps a copy from an earlier run from being cropped by
					// mistake.
					fileSaved = null;
					Log.d(TAG, "bitmap is null");
				}
				
			}else{
				
				Log.d(TAG, "photoLocalPath is not a effical file");
				// -1 means the camera file was missing or was not a regular file.
				return -1;
			}	
			return 1;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (dialog!=null) {
				dialog.dismissDialog();
			}
			// Cropping starts only when the copy was saved as a regular file; every other outcome
			// shows the same toast.
			if (result == 1) {
				if (fileSaved!=null&&fileSaved.isFile()) {
					startPhotoZoom(Uri.fromFile(fileSaved));
				}else{
					Logger.error(TAG, "filePath=null");
					Toast.makeText(PersonInfoActivity.this, "读取图片失败~", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(PersonInfoActivity.this, "读取图片失败~", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
}
