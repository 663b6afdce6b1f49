/*
 * Offers an app update described by a TMobileVersion from the intent, then either downloads and
 * installs the APK or reports the user's answer and closes or exits. The upgrade button runs
 * startDown through a space check, the progress UI and a background download. That download thread
 * writes to saveFileName and reports through mHandler, which updates progress and launches
 * installation on the main thread. Each answer goes over HTTP via sendAnswerByHttp when the
 * intent's from is "loginhttp", otherwise as a pushed ORDER via sendOrderToServer. login_account
 * and company_Number follow the login_info preferences until onDestroy unregisters.
 */
package com.ixbenex.cloudphone.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gallavio.ctp.core.ORDER;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.im.PushCTPMsgImpl;
import com.ixbenex.cloudphone.im.model.TMobileVersion;
import com.ixbenex.cloudphone.im.model.TMobileVersionRecord;
import com.ixbenex.cloudphone.net.base.Utils;
import com.ixbenex.cloudphone.net.login.UpgradeRequestManager;
import com.ixbenex.cloudphone.util.FileUtil;
import com.ixbenex.cloudphone.util.Jackson;
import com.ixbenex.cloudphone.util.MethodUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 更新升级提示
 */
public class UpgradeActivity extends BasicActivity implements View.OnClickListener,SharedPreferences.OnSharedPreferenceChangeListener {
	private final String TAG = "UpgradeActivity";
	private Button okBtn, cancelBtn,noUpdateBtn;
	private TextView content;
	private ProgressBar progressBar;
	private TMobileVersion tMobileVersion;
	/**
	 * Read from login preferences in onCreate and refreshed by onSharedPreferenceChanged; used as
	 * sender and user phone in the pushed ORDER.
	 */
	private String login_account, company_Number;
	/**
	 * from selects HTTP or push reporting; mobile is the user phone used only in the HTTP answer;
	 * savePath and saveFileName are set in startDown(0) before the download thread reads them.
	 */
	private String from, savePath, saveFileName, mobile;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);
		// Stretches the window to full width while its height fits the content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		login_account = PreferencesManager.getInstance(this).getLoginInfo("login_account", "");
		company_Number = PreferencesManager.getInstance(this).getLoginInfo("factory_num", "");
		// Registered here and unregistered in onDestroy, so the two account fields stay current if
		// login info changes while this screen is open.
		PreferencesManager.getInstance(this).getSharePreference("login_info").registerOnSharedPreferenceChangeListener(this);
		Intent i = getIntent();
		from = i.getStringExtra("from");
		mobile = i.getStringExtra("mobile");
		tMobileVersion = (TMobileVersion) i.getSerializableExtra("data");
		// 版本列表不是恰好一个时没有版本信息
		if (tMobileVersion == null) {
			// Without version data nothing can be shown or reported, so the screen closes before
			// initView would use it.
			finish();
			return;
		}
		
		// 是否是强制升级
		isMust = tMobileVersion.getIsmust() == 0;
		
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView(){
		content = (TextView) findViewById(R.id.content);
		content.setMovementMethod(ScrollingMovementMethod.getInstance());
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		okBtn = (Button) findViewById(R.id.btn1);
		cancelBtn = (Button) findViewById(R.id.btn2);
		noUpdateBtn = (Button)findViewById(R.id.btn_no_update);
		// Fills the newlly_find format with the version and its remark; the scrolling movement
		// method set above keeps a long remark reachable.
		content.setText(String.format(UpgradeActivity.this.getString(R.string.newlly_find), tMobileVersion.getVersion(), tMobileVersion.getRemark()));
		okBtn.setText(R.string.upgrade_now);
		// In forced mode the user can only upgrade or exit; otherwise a third button closes
		// without reporting anything, and the cancel button becomes the no-more-reminders choice.
		if(isMust) {   // 强制升级
			noUpdateBtn.setVisibility(View.GONE);
			cancelBtn.setText(R.string.menu_exit);
		} else  {   //非强制升级
			noUpdateBtn.setVisibility(View.VISIBLE);
			cancelBtn.setText(R.string.upgrade_no_notify_anymore);
		}
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		noUpdateBtn.setOnClickListener(this);
	}
	
	/**
	 * 判断软件空间是否足够
	 */
	private boolean isEnough(String path){
		// Free bytes are block size times available blocks on the volume holding path; a toast is
		// shown and false returned when they do not exceed the declared file size. For example,
		// 1000 blocks of 4096 bytes give 4,096,000 bytes, so a 5,000,000-byte package fails.
		// Long.valueOf throws NumberFormatException if filesize is not a decimal number.
		boolean flag = true;
		StatFs statFs = new StatFs(path);
		// Block的size
		int blockSize = statFs.getBlockSize();

        // 可使用的Block的数量
		long availableBlocks = statFs.getAvailableBlocks();
         // 可用的存储状况
		long avasize = blockSize * availableBlocks;
		long filesize =  Long.valueOf(tMobileVersion.getFilesize());
		if((avasize - filesize) <=0 ){
			Toast.makeText(this, R.string.upgrade_no_space, Toast.LENGTH_SHORT).show();
			flag = false;
		}
		return flag;
	}
	
	@Override
	public void onClick(View v) {
		// btn1 starts the download path; btn2 reports 0 and exits the app in forced mode, or
		// reports 1, returns result code 20 and closes otherwise.
		switch (v.getId()) {
		case R.id.btn1: 
			startDown(0);
			break;	
		case R.id.btn_no_update: 
			finish();
			break;
			
		case R.id.btn2: 
			// Set first so a running download loop stops at its next check.
			interceptFlag = true;
			if(isMust) {
				if("loginhttp".equals(from)){
					sendAnswerByHttp(0);
				} else {
					sendOrderToServer(0);
				}
				logoutApp();
			} else {
				if("loginhttp".equals(from)){
					sendAnswerByHttp(1);
				} else {
					sendOrderToServer(1);
				}
				setResult(20);
				finish();
			 }
			break;
		default:
			break;
		}
	}
	
	/**
	 * 退出软件
	 */
	private void logoutApp(){
		CPApplication cpApp = (CPApplication) this.getApplicationContext();
		// Ends the whole app through the application object instead of only closing this screen.
		cpApp.onTerminate();
	}
	
	/**
	 * 启动下载
	 * @param flag 0、检查空间并准备下载，1、开始下载，2、空间不足
	 */
	private void startDown(int flag){
		// Works as a small state machine: 0 checks space, prepares the folder and UI, then
		// recurses into 1; 1 starts the download thread and reports code 2; 2 handles lack of
		// space. Any other value runs the btn2 cancellation path but reports 2 instead of 1 in
		// optional mode.
		switch (flag) {
		case 0://准备下载apk
			String SDPath = FileUtil.getSDPath();
			if(isEnough(SDPath)){//判断软件空间是否足够
				String name = getResources().getString(R.string.app_name);// 安装软件的名称
				// The folder is created when absent; if that fails, opening the output file in the
				// download thread raises an IOException and DOWN_FAIL is posted.
				savePath = FileUtil.getSDPath() + "/qiyou/update/";
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				// Named after the app name string, so each download overwrites the previous file
				// in the same folder.
				saveFileName = savePath + name + ".apk";
				Log.d("SHLF--UpgradeActivity", "saveFileName = "+saveFileName);
				// 更新进度显示，显示停止，取消按钮
				content.setText(String.format(this.getString(R.string.upgrade_progress), 0));
				progressBar.setVisibility(View.VISIBLE);
				okBtn.setVisibility(View.GONE);
				noUpdateBtn.setVisibility(View.GONE);
				if(isMust){ 
					cancelBtn.setText(R.string.menu_exit);
				}else{
					cancelBtn.setText(android.R.string.cancel);
				}
				// Recursing with 1 starts the download right after the UI has switched to progress
				// mode.
				startDown(1);// 开始下载
					
			}else{//空间不足
				startDown(2);
			}
			break;
		case 1://开始下载
			Log.d("SHLF--UpgradeActivity", "start download...");
			startDownload();
			if("loginhttp".equals(from)){
				sendAnswerByHttp(2);
			} else {
				sendOrderToServer(2);
			}
			break;
		case 2://空间不足
			content.setText(R.string.upgrade_no_space);
			// Without space a forced upgrade cannot proceed, so the app exits; an optional one
			// just closes.
			if(isMust){
				logoutApp();
			} else {
				okBtn.setText(android.R.string.cancel);
			}
			// Result code 20 is also set on the optional decline in onClick, so the caller sees
			// the same code on both paths.
			setResult(20);
			finish();
			break;
		default:
			interceptFlag = true;
			if(isMust) {
				if("loginhttp".equals(from)){
					sendAnswerByHttp(0);
				} else {
					sendOrderToServer(0);
				}
				logoutApp();
			} else {
				if("loginhttp".equals(from)){
					sendAnswerByHttp(2);
				} else {
					sendOrderToServer(2);
				}
				setResult(20);
				finish();
			}
			break;
		}
	}
	
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;
	/**
	 * interceptFlag is set on the main thread and read by the download thread after each chunk;
	 * progress is written by that thread and read in mHandler.
	 */
	private boolean interceptFlag = false;
	private int progress;
	/**
	 * Built without a looper argument, so it binds to the thread creating the activity; all view
	 * updates for the download happen here, since the worker thread only posts DOWN_UPDATE,
	 * DOWN_OVER or DOWN_FAIL.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				progressBar.setProgress(progress);
				content.setText(String.format(UpgradeActivity.this.getString(R.string.upgrade_progress), progress));
				break;
			case DOWN_OVER:
				progressBar.setProgress(100);
				content.setText(String.format(UpgradeActivity.this.getString(R.string.upgrade_progress), 100));
				// Installation is launched before finish, so the installer opens as this screen
				// closes.
				installApk();
				finish();
				break;
			case DOWN_FAIL:
				Toast.makeText(UpgradeActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				break;
			}
		};
	};

	private void startDownload(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					String apkUrl = tMobileVersion.getReleasepath();
					Log.d("SHLF--UpgradeActivity", "apk upgrade url" + apkUrl);
					URL url = new URL(apkUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// Content-Length of the response, or -1 when the server sends none.
					int length = conn.getContentLength();
					is = conn.getInputStream();
					File file = new File(saveFileName);
					fos = new FileOutputStream(file);
					int count = 0;
					byte[] buf = new byte[1024];
					// Each pass reads up to 1024 bytes, adds them to count, sets progress to
					// count/length*100 and posts an update; for example 512,000 of 1,024,000 bytes
					// gives 50. A read of zero or less posts DOWN_OVER and ends the loop; setting
					// interceptFlag ends it without DOWN_OVER, leaving a partial file.
					do {
						int numread = is.read(buf);
						count += numread;
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						mHandler.sendEmptyMessage(DOWN_UPDATE);
						if (numread <= 0) {
							// 下载完成通知安装
							mHandler.sendEmptyMessage(DOWN_OVER);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!interceptFlag);// 点击取消就停止下载.
					fos.close();
					is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(DOWN_FAIL);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(DOWN_FAIL);
				} finally {
					// Releases both streams and the connection whether the loop finished, was
					// cancelled or threw.
					try {
						if (fos != null) fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if (is != null) is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (conn != null) conn.disconnect();
				}
			}
		}).start();
		
	}
	
	/**
	 * 安装应用
	 */
	private void installApk() {
		File apkfile = new File(saveFileName);
		// Returns without action when no downloaded file is present.
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the installer start in its own task; the file URI with the package-archive
		// MIME type asks the system to open the APK for installation.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");

		startActivity(i);
	}
	/**
	 * 知道是否是强制升级
	 */
	private boolean isMust;
	/**
	 * 发送升级结果到服务器,发送站内消息
	 */
	private void sendOrderToServer(int isupdate){
		
		// Builds the answer record: 0 for a refused forced upgrade, 1 for a declined optional one,
		// 2 when a download starts or an optional upgrade is dropped via the default branch. It is
		// serialized to JSON, passed through Utils.Encryption and sent in an ORDER with type 7 and
		// module 20 via PushCTPMsgImpl.
		TMobileVersionRecord record = new TMobileVersionRecord();
		record.setAnswertime(MethodUtil.getCurrentTime());
		// Device id is the IMEI status value prefixed with "fac-".
		record.setDeviceid("fac-"+MethodUtil.getImieStatus(this));
		record.setIsmust(tMobileVersion.getIsmust());
		record.setIsupdate(isupdate);
		record.setUpdatetime(MethodUtil.getCurrentTime());
		record.setVersion(tMobileVersion.getVersion());
		record.setUserphone(login_account);
		String json = Jackson.toJSONString(record);
		ORDER order = new ORDER();
		order.setBody(Utils.Encryption(json));
		order.setCnumber(company_Number);
		order.setMessageid(MethodUtil.getMyUUID(this));
		order.setSenduser(login_account);
		order.setOrdertype(7);
		order.setModule(20);
		PushCTPMsgImpl pushCTPMsgImpl = new PushCTPMsgImpl(this);
		pushCTPMsgImpl.sendOrder(order);
	
	}

	private void sendAnswerByHttp(int isupdate){
		
		// Same record as sendOrderToServer but with the intent's mobile as the user phone, sent as
		// unencrypted JSON through UpgradeRequestManager with a null callback.
		TMobileVersionRecord record = new TMobileVersionRecord();
		record.setAnswertime(MethodUtil.getCurrentTime());
		record.setDeviceid("fac-"+MethodUtil.getImieStatus(this));
		record.setIsmust(tMobileVersion.getIsmust());
		record.setIsupdate(isupdate);
		record.setUpdatetime(MethodUtil.getCurrentTime());
		record.setUserphone(mobile);
		record.setVersion(tMobileVersion.getVersion());

		UpgradeRequestManager.sendIsUpdateVersion(Jackson.toJSONString(record), null);
	
	}
	
	@Override
	protected void onDestroy() {
		PreferencesManager.getInstance(this).getSharePreference("login_info").unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Both fields are reread whichever key changed.
		login_account = sharedPreferences.getString("login_account", "");
	    company_Number = sharedPreferences.getString("factory_num", "");
	}
}
