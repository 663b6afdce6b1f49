/*
 * Backs a list of shared group files. Each row shows a name, an icon, days left, a size and an
 * optional sender, plus one button whose label and click action depend on the row's numeric
 * status. Downloads run through ThinDownloadManager and uploads through ShareUploadTask, both
 * keyed by the group id and the message id. Status changes go to IMDataUtil, mostly on
 * Utilities.dbQueue, and a local FILECHANGE broadcast follows most actions so the host screen can
 * reload. Progress arrives through notifyProgress and redraws the matching visible row in place,
 * which requires the context to be a FileListActivity.
 */
package com.ixbenex.cloudphone.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.ChatRoomActivity;
import com.ixbenex.cloudphone.activity.FileListActivity;
import com.ixbenex.cloudphone.download.DownloadRequest;
import com.ixbenex.cloudphone.download.DownloadStatusListener;
import com.ixbenex.cloudphone.download.ThinDownloadManager;
import com.ixbenex.cloudphone.model.ContactMetaData;
import com.ixbenex.cloudphone.model.FileInfo;
import com.ixbenex.cloudphone.sqlite.IMDataUtil;
import com.ixbenex.cloudphone.util.DownLoadNotification;
import com.ixbenex.cloudphone.util.FileUtil;
import com.ixbenex.cloudphone.util.ListViewUtil;
import com.ixbenex.cloudphone.util.ShareUploadTask;
import com.ixbenex.cloudphone.util.UploadFileInfo;
import com.ixbenex.cloudphone.util.UploadListen;
import com.ixbenex.cloudphone.util.UploadProgressEntity;
import com.ixbenex.cloudphone.util.Utilities;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class FileListAdapter extends BaseAdapter {
	private Activity context;
	/**
	 * The caller's list is stored by reference, so rows reflect any later changes the caller makes
	 * to it; positions index straight into it.
	 */
	private ArrayList<FileInfo> dataArrayList;
	private static final String TAG="FileListAdapter";
	/**
	 * Compared against each row's message id in getView. Only uploadFinish and uploadFail reset
	 * it, both to the empty string.
	 */
	private String downloadingMsg = "";
	private String groupId;	
	private Bundle mBundle;
	/**
	 * One notification helper, shared by every download this adapter queues through addWithNotify.
	 */
	private DownLoadNotification mDownLoadNotification;

	public FileListAdapter(Activity context,ArrayList<FileInfo> dataArrayList,String groupId,Bundle bundle) {
		this.context = context;
		this.dataArrayList = dataArrayList;
		this.groupId=groupId;
		mBundle = bundle;
		mDownLoadNotification= new DownLoadNotification(context,ChatRoomActivity.class,100,mBundle);
	}

	@Override
	public int getCount() {
		return dataArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Standard view recycling: a new row is inflated and its child views are looked up once
		// and kept in the tag. A recycled row reuses the ViewHolder from its tag, so every branch
		// below must reset the button label and the bar's visibility.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LinearLayout.inflate(context,
					R.layout.item_file, null);
			viewHolder.tv_file_name = (TextView) convertView
					.findViewById(R.id.tv_file_name);
			viewHolder.tv_user_name=(TextView)convertView.findViewById(R.id.tv_user_name);
			viewHolder.tv_remaining=(TextView)convertView.findViewById(R.id.tv_remaining);
			viewHolder.img_file_type = (ImageView) convertView.findViewById(R.id.img_file_type);
			viewHolder.btn_down =(Button) convertView.findViewById(R.id.btn_down_load);
			viewHolder.pBar =(ProgressBar) convertView.findViewById(R.id.progressBar_show);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final FileInfo fileInfo=dataArrayList.get(position);	
		viewHolder.tv_remaining.setText("剩余"+dataArrayList.get(position).remainingday+"天");		
		viewHolder.tv_file_name.setText(dataArrayList.get(position).Name);	
		viewHolder.img_file_type.setImageResource(dataArrayList.get(position).getIconResourceId());
		// Status 5 is written when an upload task is started (see the status 6 click), and 9 when
		// a download is queued (see the 10 or 8 click). Both show the pause label, and the
		// secondary progress is cleared.
		if(fileInfo.status==9||fileInfo.status==5){
			viewHolder.btn_down.setText("暂停");	
			viewHolder.pBar.setSecondaryProgress(0);
		}else if(fileInfo.status==10){
			viewHolder.pBar.setVisibility(View.INVISIBLE);
			//如果已经有了下载的文件,设置进入进度			
			if(!TextUtils.isEmpty(fileInfo.localPathString)){
				File file = new File(fileInfo.localPathString);
				// The Size > 0 check keeps the division below from dividing by zero.
				if(file!=null&&file.exists()&&fileInfo.Size>0){					
					long fileLength=file.length();
					// The product is taken in long arithmetic, so large files do not overflow int.
					// Example: 2,500 bytes on disk of 10,000 gives (2500*100)/10000 = 25.
					int progess=(int)((fileLength*100)/fileInfo.Size);				
					viewHolder.pBar.setProgress(0);
					viewHolder.pBar.setSecondaryProgress(progess);
					viewHolder.pBar.setVisibility(View.VISIBLE);
					
				}	
			}
			viewHolder.btn_down.setText("继续");				
		}else if(fileInfo.status==6){
			viewHolder.pBar.setVisibility(View.INVISIBLE);
			viewHolder.btn_down.setText("继续");
		}else if(fileInfo.status==11||fileInfo.status==7){
			viewHolder.pBar.setVisibility(View.INVISIBLE);
			// 显示查看
			viewHolder.btn_down.setText("查看");
		}else{
			viewHolder.pBar.setVisibility(View.INVISIBLE);
			viewHolder.btn_down.setText("下载");
		}
		// The button's id is overwritten with the row position on every bind.
		viewHolder.btn_down.setId(position);
		viewHolder.btn_down.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				
				// Every click, including the view action, is refused with a toast when there is no
				// connected active network.
				ConnectivityManager conn_mag = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = conn_mag.getActiveNetworkInfo();
				boolean availableNet = netInfo != null && netInfo.isConnected();
				if (!availableNet) {
					Toast.makeText(context,R.string.net_error,
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The row is looked up again at click time, so the action follows the list
				// contents then, not the item that was bound.
				final FileInfo fileInfo =dataArrayList.get(position);
				final  String downloadPath=fileInfo.Path;
				final String msgString=fileInfo.msgString;
				final String filename=fileInfo.Name;				
				
				// The broadcast is sent before the queued status update runs. The status writes (1
				// for the message, 9 for the attachment) and the download request are made on
				// dbQueue.
				if(fileInfo.status==10||fileInfo.status==8){
					//下载文件
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("FILECHANGE"));
					Utilities.dbQueue.postRunnable(new Runnable() {
						
						@Override
						public void run() {
							IMDataUtil.updateMsgStatus(msgString, 1);	
							IMDataUtil.updateAttachStatus(msgString, 9);
							downloadFile(downloadPath,filename,msgString);								
						}
					});						
					
				}else if(fileInfo.status==5){
					Utilities.dbQueue.postRunnable(new Runnable() {				
						@Override
						public void run() {
							ShareUploadTask.cancel(groupId, fileInfo.msgString);
							IMDataUtil.updateMsgStatus(fileInfo.msgString, 4);						
							IMDataUtil.updateAttachStatus(msgString, 6);
							LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("FILECHANGE"));
						}
					});
					
				}
				else if(fileInfo.status==6){	
					Utilities.dbQueue.postRunnable(new Runnable() {
						
						@Override
						public void run() {							
							UploadFileInfo uploadFileInfo=new UploadFileInfo();
							uploadFileInfo.groupString=groupId;
							uploadFileInfo.filename=fileInfo.Name;
							uploadFileInfo.msgString=fileInfo.msgString;
							uploadFileInfo.fileType=6;
							uploadFileInfo.pathString=fileInfo.localPathString;
							uploadFileInfo.category=2;
							// Throws ClassCastException unless the adapter was built with a
							// FileListActivity, whose bundle is passed to the task.
							FileListActivity fileListActivity=(FileListActivity)context;
							ShareUploadTask shareUploadTask=new ShareUploadTask(
									context, 1,
									fileListActivity.mBundle,fileInfo.Name,
									fileInfo.msgString,groupId,fileInfo.Size);
							//登记上传任务，以便点击暂停
							ShareUploadTask.put(groupId,fileInfo.msgString, shareUploadTask);
							// The task is registered with put first, so a later click at status 5
							// can find it through ShareUploadTask.cancel.
							shareUploadTask.executeOnExecutor(Utilities.UPLOAD_EXECUTOR, uploadFileInfo);
							
							// The statuses are written after the task is submitted to the
							// executor, so the upload may already be running when they change to 1
							// and 5.
							IMDataUtil.updateMsgStatus(fileInfo.msgString, 1);
							IMDataUtil.updateAttachStatus(msgString, 5);
							LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("FILECHANGE"));							
						}
					});
				}else if(fileInfo.status==9){	
					// The cancel uses the same group id and unique id that downloadFile passes to
					// addWithNotify and setUniqueId. The onDownloadCancel callback then writes
					// statuses 4 and 10.
					ThinDownloadManager.getInstance().cancelByUniqueId(groupId, msgString);						
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("FILECHANGE"));
			
				}else if(fileInfo.status==11||
						fileInfo.status==7){
					//下载完成查看下载文件
					try {
						 // A null local path throws here, and that case, an unknown MIME type
						 // leaving no matching app, or any other failure is caught below and
						 // reported with a toast.
						 File file = new File(fileInfo.localPathString);
						  Intent myIntent = new Intent(Intent.ACTION_VIEW);
						  String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
						  String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
						  myIntent.setDataAndType( Uri.fromFile(file), mimetype);
						  context.startActivity(myIntent);
					}
					catch (Exception e) {
						Toast.makeText(context,"找不到能打开文件的应用",Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
		// Uses GONE rather than INVISIBLE, so the bar takes no space for this row.
		if(downloadingMsg.equals(fileInfo.msgString)){
			viewHolder.pBar.setVisibility(View.GONE);
		}		
		
		viewHolder.tv_user_name.setText("");
		// The formatted size is drawn in opaque grey (ARGB 0xff999999). When a sender is known, a
		// grey separator and the sender name in the from_username_color resource are appended.
		SpannableString s = new SpannableString(
				FileUtil.formetFileSize(dataArrayList.get(position).Size));
		s.setSpan(new ForegroundColorSpan(0xff999999), 0, s.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		viewHolder.tv_user_name.setText(s);
		if(!TextUtils.isEmpty(fileInfo.fromUser)){
			
			SpannableString s1=new SpannableString(" 来自 ");
			s1.setSpan(new ForegroundColorSpan(0xff999999), 0, s1.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			viewHolder.tv_user_name.append(s1);
			SpannableString s2=new SpannableString(fileInfo.fromUser);
			s2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.from_username_color)), 0, s2.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			viewHolder.tv_user_name.append(s2);
		}   
		
		return convertView;
	}
	
	/**
	 * Called on dbQueue from the click handler. It builds the destination from the share
	 * directory, the group id and the file name's last segment, then queues a low-priority request
	 * whose callbacks write statuses and send broadcasts.
	 */
	private void downloadFile(final String netPath,final String fileName,final String msg){	
		Uri downloadUri=Uri.parse(netPath);							
		// One directory per group. mkdir creates only the last level, so the share root must
		// already exist.
		final String sharePath=CPApplication.getShareFilePath()+"/"+groupId;		
		File filecache = new File(sharePath);
		if (!filecache.exists()) {
			filecache.mkdir();
		}				
		// A null or unusable name stops the download and records message status 3, the same status
		// a failed download records.
		final String localName=localFileName(fileName);
		if(localName==null){
			IMDataUtil.updateMsgStatus(msg, 3);
			return;
		}
		// Example: file name docs/report.pdf in group g1 gives <share root>/g1/report.pdf.
		final String pathString=String.format("%1$s/%2$s",sharePath,localName);
		Uri destinationUri=Uri.parse(pathString);
		DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
		.setName(fileName).setUniqueId(msg)							
		.setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.LOW)
		.setDownloadListener(new DownloadStatusListener() {		
            @Override
            public void onDownloadStart(int id) {	               
            }
            
            @Override
            public void onProgress(int id, long totalBytes, long downloadedBytes,
                    int progress) {                
                // Progress goes out as a FILEPROGRESS broadcast that carries the message id and
                // the percentage reported by the download manager.
                Intent intent=new Intent("FILEPROGRESS");
                intent.putExtra("id", msg);
                intent.putExtra("progress",progress);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
            
            @Override
            public void onDownloadFailed(int id, int errorCode, String errorMessage) {
            	// A failure records message status 3 and attachment status 10, together with the
            	// local path, so getView can later show the size of the partial file.
            	Toast.makeText(context, "下载失败",Toast.LENGTH_SHORT).show();
                	IMDataUtil.updateMsgStatus(msg, 3);
                	IMDataUtil.updateAttachStatusPath(context, msg, 10,pathString);
                	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("FILECHANGE"));
            }

			@Override
			public void onDownloadComplete(int id) {
				
				// Completion moves the writes onto dbQueue: attachment 11 with the path, then
				// message 2, then FILECHANGE.
				Utilities.dbQueue.postRunnable(new Runnable() {
					
					@Override
					public void run() {
						IMDataUtil.updateAttachStatusPath(context, msg,
								11, pathString);
						IMDataUtil.updateMsgStatus(msg, 2);
						LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("FILECHANGE"));						
					}
				});				
			}

			@Override
			public void onDownloadCancel(int id) {
				IMDataUtil.updateMsgStatus(msg, 4);
				IMDataUtil.updateAttachStatusPath(context, msg, 10,pathString);
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("FILECHANGE"));
			}
        });
		// The group id passed here is the one cancelByUniqueId uses for pause.
		ThinDownloadManager.getInstance().addWithNotify(groupId, downloadRequest,mDownLoadNotification);
	
	}

	/**
	 * 取文件名的最后一段，不含目录部分。
	 */
	private static String localFileName(String fileName){
		if(fileName==null){
			return null;
		}
		// Only the last path segment is kept. Example: a/b/report.pdf gives report.pdf, while an
		// empty result, . or .. gives null, so the name can never point outside the group
		// directory.
		String name=new File(fileName).getName();
		if(TextUtils.isEmpty(name)||".".equals(name)||"..".equals(name)){
			return null;
		}
		return name;
	}
	/**
	 * 把内容复制到到粘贴板中。
	 * @param mString
	 */
	private void copyFromEditText(String mString){
		ClipboardManager mClipboard = null;
		mClipboard =(ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Puts the string on the clipboard as plain text with a fixed label.
		ClipData clip = ClipData.newPlainText("simple text",mString);
		mClipboard.setPrimaryClip(clip);
	}
	
	/**
	 * Held in each row's tag. uploadProgressUpdate reads it back from the visible row, so it
	 * depends on getView always setting the tag.
	 */
	public class ViewHolder {
		public TextView tv_file_name;
		public TextView tv_remaining;
		public TextView tv_user_name;
		public TextView tv_file_size;
		public ImageView img_file_type;
		public Button btn_down;
		public ProgressBar pBar;
	}
	
	/**
	 * 后台查询文件发送者名称
	 */
	class AsyncNameTask extends AsyncTask<TextView, Void, String> {
		/**
		 * Maps a tag's text to a softly held name, so a cached entry can be dropped under memory
		 * pressure and is then queried again.
		 */
		private HashMap<String, SoftReference<String>> titleCache = new HashMap<String, SoftReference<String>>();
		private TextView mView;

		@Override
		protected String doInBackground(TextView... params) {

			String title = null;
			TextView view = params[0];
			// A row without a tag yields null and its view is left unchanged. Otherwise the tag
			// must be a FileInfo; a query exception returns an empty string, which onPostExecute
			// ignores.
			if (view.getTag() != null) {
				if (titleCache.containsKey(view.getTag())) {
					SoftReference<String> pCache = titleCache.get(view.getTag()
							.toString());					
					title = pCache.get();
					if (title != null) {
						return title;
					}					
				}				
				try {
					FileInfo fileInfo = (FileInfo) view.getTag();
					title = queryUserName(fileInfo.fromUserId);					
				} catch (Exception e) {
					Log.v(TAG, e.getMessage());
					return "";
				}
			}
			mView = view;
			return title;
		}

		@Override
		protected void onPostExecute(String result) {
			// Empty or null results leave the current text untouched.
			if (!TextUtils.isEmpty(result)) {
				mView.setText(result);
				mView = null;
			}
		}
	}
	
	/*
	 * 更新文件传输进度
	 */
	public void notifyProgress(String msg,int progress){
		// The public entry point for progress updates: it wraps the message id and percentage and
		// hands them to the listener below on the calling thread.
		UploadProgressEntity uProgressEntity=new UploadProgressEntity();
		uProgressEntity.msgString=msg;
		uProgressEntity.progress=progress;
		mDownloadListen.uploadProgressUpdate(uProgressEntity);
	}
	
	UploadListen mDownloadListen = new UploadListen() {

		@Override
		public void uploadProgressUpdate(UploadProgressEntity uProgressEntity) {
			int progress = uProgressEntity.progress;
			String mString = uProgressEntity.msgString;
			int position = -1;
			ViewHolder viewHolder = null;
			// Linear search for the first row with this message id. An unknown id leaves position
			// at -1 and nothing is redrawn.
			for (int i = 0; i < dataArrayList.size(); i++) {
				if (mString.equals(dataArrayList.get(i).msgString)) {
					position = i;
					break;
				}
			}
			if (position >= 0) {
				FileListActivity fileListActivity=(FileListActivity)context;
				// Only rows currently on screen have a view, so off-screen rows just pick up the
				// state from getView when they are bound.
				View view=ListViewUtil.getViewByPosition(position, fileListActivity.getListView());
				if(view!=null){
					viewHolder=(ViewHolder) view.getTag();
				}
			}
			if (viewHolder != null) {
				viewHolder.btn_down.setText("暂停");	
				viewHolder.pBar.setVisibility(View.VISIBLE);	
				viewHolder.pBar.setProgress(progress);
				// At 100 the bar is hidden and the button switches to the view label without
				// waiting for a reload.
				if (progress == 100) {
					viewHolder.pBar.setVisibility(View.GONE);
					// 显示查看
					viewHolder.btn_down.setText("查看");
				}	
			}
		}

		@Override
		public void uploadFinish(String msgString, String remoteString) {		
			// Stores the remote reference for the attachment and clears downloadingMsg, as
			// uploadFail does below.
			IMDataUtil.updateAttach(context,msgString,remoteString);
			downloadingMsg = "";
		}

		@Override
		public void uploadPaused(String msgString) {
			// Message statuses here follow the download paths: 1 on start, 3 on failure, 4 when
			// paused.
			IMDataUtil.updateMsgStatus(msgString, 4);
		}

		@Override
		public void uploadStart(String msgString, String remoteString) {	
			IMDataUtil.updateMsgStatus(msgString, 1);
		}

		@Override
		public void uploadFail(String msgString, String remoteString) {
			IMDataUtil.updateMsgStatus(msgString, 3);	
			downloadingMsg="";
		}
	};
	
	/**
	 * 查询联系人名称
	 * 
	 * @param userId
	 * @return
	 */
	private String queryUserName(String userId) {
		Cursor cursor = null;
		// The contact is matched on three values: the user id, the stored login user id (default
		// "0") and the enterprise number (default null).
		String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo("factory_num", null);
		String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "0");
		try {
			cursor = context.getContentResolver().query(
					ContactMetaData.ContactTableMetaData.CONTENT_URI,
					null,
					"contact_id=? and login_user_id= ? and enterprise_number= ?",
					new String[] { userId,login_user_id,enterprise_num },
					null);
			// Returns display_name from the first matching row and an empty string otherwise. The
			// finally block closes the cursor even after the early return.
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					return cursor.getString(cursor
							.getColumnIndex("display_name"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}
}
