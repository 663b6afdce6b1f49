/*
 * Previews a camera photo whose path arrives in the "data" extra and lets the user send it
 * compressed or as the original. On start, the SaveImage task writes a copy of at most 1280×1280
 * into the cached file path and displays it. Ticking the "原图" box switches sendPath to the
 * original and, the first time, computes its size in MB. Sending returns result code 4 with both
 * paths, and going back deletes the compressed copy. All three actions share sourcePath,
 * yasuoPath, sendPath and fileSize; only the YASUO task does work in the background, while SOURCE
 * and SEND run in onPostExecute on the UI thread.
 */
package com.ixbenex.cloudphone.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicNoTitleActivity;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.util.BitmapUtil;
import com.ixbenex.cloudphone.view.NetLoadingDailog;

import java.io.File;
import java.math.BigDecimal;

public class ShowCameraPhotoActivity extends BasicNoTitleActivity implements View.OnClickListener{
	private static final String TAG = ShowCameraPhotoActivity.class.getSimpleName();
	/**
	 * Task type codes passed to SaveImage; doInBackground returns the same code so onPostExecute
	 * can branch on it.
	 */
	private final int SEND = 0;
	private final int YASUO = 1;
	private final int SOURCE =2;
	private NetLoadingDailog dialog;
	private String sourcePath ;
	private String yasuoPath;
	private CheckBox checkBox;//原图
	/**
	 * Empty until compression succeeds, then toggles between yasuoPath and sourcePath with the
	 * checkbox.
	 */
	private String sendPath = "";
	private ImageView image;
	/**
	 * Zero means the original's size has not been computed yet; after that it caches the value in
	 * MB.
	 */
	private float fileSize=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_camera);
		initView();
		
		sourcePath = getIntent().getStringExtra("data");
		// sourcePath must be set before this call, because doInBackground reads it.
		new SaveImage().execute(YASUO);
	}


	private void initView() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_title);
		TextView backImageView = (TextView) layout.findViewById(R.id.backbtn);
		TextView title = (TextView)layout.findViewById(R.id.title);
		title.setText("1/1");
		image = (ImageView) findViewById(R.id.imageView_camera);
		checkBox = (CheckBox) findViewById(R.id.radiobutton_source_img);
		Button send = (Button) findViewById(R.id.btn_send);
		send.setOnClickListener(this);
		dialog = new NetLoadingDailog(this);
		backImageView.setOnClickListener(this);
		
		checkBox.setFocusable(false);
		checkBox.setFocusableInTouchMode(true);
		
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//选中
				if(isChecked){
					
					sendPath = sourcePath;
					if(fileSize != 0){
						// For example, a cached 2.38 gives the label "原图(2.38M)" without running
						// the task again.
						checkBox.setText("原图("+fileSize+"M)");
					}else{
						new SaveImage().execute(SOURCE);
					}
				}else{
					//未选中
					checkBox.setText("原图");
					sendPath = yasuoPath;
				}
			}
		});
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			new SaveImage().execute(SEND);
			break;
		case R.id.backbtn:
			// Only the compressed copy is deleted; the original photo stays on disk.
			deleteYasuoImg();
			finish();
			break;

		default:
			break;
		}

	}
	

	
	class SaveImage extends AsyncTask<Integer, Integer, Integer> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog is shown for every task type and dismissed in onPostExecute.
			dialog.loading();
		}
		
		
		@Override
		protected Integer doInBackground(Integer... params) {
			int type = params[0];
			if(type == YASUO){
				if (!TextUtils.isEmpty(sourcePath) ){
					File localFile = new File(sourcePath);
					if (localFile != null &&localFile.exists() && localFile.isFile()) {
						// Takes the extension from the last dot, e.g. "/x/IMG_1.jpg" gives ".jpg";
						// a path with no dot makes substring(-1) throw.
						String hear = sourcePath.substring(sourcePath.lastIndexOf("."));
						String IMAGE_PHOTO_NAME = System.currentTimeMillis()+hear;
						 yasuoPath = BitmapUtil.decodeSampledBitmapFromResource(1280, 1280, sourcePath, PreferencesManager.getInstance(ShowCameraPhotoActivity.this).getLoginInfo("cache_file_path", "")
	  	                          + File.separator + IMAGE_PHOTO_NAME);
						 File yasuo = new File(yasuoPath);
						 Log.d(TAG, "yasuo.size="+(yasuo.length()*1f/1024)+"---yasuoPath="+yasuoPath);
						 // sendPath is replaced only when the compressed path is non-empty.
						 if(!TextUtils.isEmpty(yasuoPath)){
							 sendPath  = yasuoPath;
						 }
					}else{
						Log.d("", "photoLocalPath is not a effical file");
					}
				}
			}
			return type;
		}
		
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dialog.dismissDialog();
			if(result == YASUO){
				ImageLoader.getInstance().displayImage("file://" + yasuoPath, image, 
						CPApplication.bigImageOptions);
			}else if(result == SOURCE){
				if (!TextUtils.isEmpty(sourcePath)) {
					File  file = new File(sourcePath);
					boolean exists = false;
					if(file != null){
						exists = file.exists();
					}
					if (exists) {
						// Bytes are divided by 1048576 and rounded half-up to two places, e.g.
						// 2,500,000 bytes gives 2.384… and then 2.38.
						Float size = file.length()*1f/(1024 * 1024);
						BigDecimal b = new BigDecimal(size);
						float sizeM = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
						fileSize =sizeM;
						// Appends to the current label, so "原图" becomes "原图(2.38M)".
						checkBox.setText(checkBox.getText()+"("+sizeM+"M)");
					}
				}
			}else if(result == SEND){
				if(checkBox.isChecked()){
					// When the original is being sent, the compressed copy is no longer needed and
					// is removed before returning.
					if(!TextUtils.equals(yasuoPath, sendPath)){
						deleteYasuoImg();
					}
				}
				Intent intent = new Intent();
				intent.putExtra("sendpath",sendPath);
				intent.putExtra("sourcePath", sourcePath);
				setResult(4, intent);
				finish();
			}
		}
	}

	private void deleteLocalImg(){
		if (!TextUtils.isEmpty(sourcePath)) {
			File file = new File(sourcePath);
			if (file != null && file.exists()) {
				file.delete();
			}
		}
	}
	
	/**
	 * An empty yasuoPath or a missing file makes this a no-op.
	 */
	private void deleteYasuoImg(){
		if (!TextUtils.isEmpty(yasuoPath)) {
			File file = new File(yasuoPath);
			if (file != null && file.exists()) {
				file.delete();
			}
		}
	}
}
