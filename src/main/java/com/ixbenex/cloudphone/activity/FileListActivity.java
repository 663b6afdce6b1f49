/*
 * Shows one group's shared files and uploads new ones to the group. On create, a query of the
 * local attachment table runs on the database queue and its rows are published to the list on the
 * UI thread. The first published result triggers one server fetch, whose entries are inserted
 * locally when missing and whose remaining-day values go into dayHashMap; then the list is queried
 * again with filtering enabled. Uploads picked in the file browser arrive as handler message 21,
 * are recorded, started as upload tasks and then tracked through handler messages 503, 504 and 505
 * and through local broadcasts. serverShareList, dayHashMap and the isSync and localDone flags are
 * shared between the database queue and the UI thread.
 */
package com.ixbenex.cloudphone.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.gallavio.android.AppInitializer;
import com.gallavio.ctp.core.IM;
import com.teldaria.handmessage.AsyncResult;
import com.teldaria.handmessage.HandlerManager;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.adapter.FileListAdapter;
import com.ixbenex.cloudphone.message.MessageCenter;
import com.ixbenex.cloudphone.model.AttachmentMetaData;
import com.ixbenex.cloudphone.model.FileInfo;
import com.ixbenex.cloudphone.model.TCFile;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.im.SharedFileRequestManager;
import com.ixbenex.cloudphone.sqlite.IMDataUtil;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.ListViewUtil;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.ShareUploadTask;
import com.ixbenex.cloudphone.util.UploadFileInfo;
import com.ixbenex.cloudphone.util.UploadProgressEntity;
import com.ixbenex.cloudphone.util.Utilities;
import com.ixbenex.cloudphone.widget.CustomeProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for a group's shared file list; it listens to the "login_info" preferences so the
 * account and company number used for upload messages follow changes.
 */
public class FileListActivity extends BasicActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	
    private static final String TAG = "FileListActivity";
    private ActionBar actionBar;
    private ListView mListView;
    /**
     * Backing list owned by the adapter; it is only cleared and refilled in place, under its own
     * lock, so the adapter always sees the current rows.
     */
    private ArrayList<FileInfo> serverShareList;
    /**
     * Becomes true after the first local query reaches the UI, so the server sync is requested
     * exactly once per activity instance.
     */
    private boolean localDone;
    private TextView emptyTitleView;
    private TextView copybtnTextView,copyTextView;
    private FileListAdapter adapter;
    private String groupId,company_Number,login_account,groupTitle;
    private int memberCount; //群成员数量
    /**
     * False until a server response has been parsed; afterwards queryGroupMsg keeps only rows with
     * a known remaining-day value or with status 5 or 6.
     */
    private boolean isSync=false;
    private CustomeProgressDialog progressDialog;
    /**
     * Maps a message id to its remaining days as text, taken from the server or set to "5" for
     * local uploads and rows with status 5 or 6.
     */
    private HashMap<String,String> dayHashMap=new HashMap<String, String>();
    public Bundle mBundle;
    private int groupType;
    LocalBroadcastManager lbm;
    /**
     * Tag sent to the file browser as the "from" extra; message 21 starts uploads only when its
     * tag equals this value.
     */
    private static final String FROM_SHARED_FILES="group_shared_files";
    /**
     * Handler code that closes the progress dialog once the server sync ends or fails.
     */
    private static final int PROGRESSDISMISS=120;
    /**
     * Handler code that starts the one server fetch after the first local query.
     */
    private static final int GET_SHARED_COUNT=121;
    /**
     * Local broadcast action that makes the activity query the attachment table again.
     */
    public static final String  LOCAL_ACTION ="FILECHANGE";

	/**
	 * Local broadcast action whose "id" and "progress" extras are passed to the adapter.
	 */
	public static final String  FILE_PROGRESS ="FILEPROGRESS";
	
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        // The extras must be present, since they are read at once; the same bundle is also handed
        // to the adapter and to every upload task.
        mBundle = getIntent().getExtras();
        groupId = mBundle.getString("groupId");
        groupTitle=mBundle.getString("title");
        groupType=mBundle.getInt("groupType", -1);
        memberCount=mBundle.getInt("memberCount", 0);

        // Must run before emptyTitleView is used a few lines below, because initView assigns it.
        initView();
        
        login_account=PreferencesManager.getInstance(this).getLoginInfo("login_account","");
        company_Number=PreferencesManager.getInstance(this).getLoginInfo("factory_num","");
        // Registered here and removed in onDestroy, so the account fields stay current for the
        // whole lifetime.
        PreferencesManager.getInstance(this).getSharePreference("login_info").registerOnSharedPreferenceChangeListener(this);
        emptyTitleView.setText(R.string.file_loading);
        // Stays open until a PROGRESSDISMISS message arrives from the server sync path.
        progressDialog = CustomeProgressDialog.show(FileListActivity.this, "获取共享文件信息", "稍等", true,false);
        // The table query runs on the database queue; its result is posted back to the UI thread
        // inside queryGroupMsg.
        Utilities.dbQueue.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				queryGroupMsg();
			}
		});

        lbm=LocalBroadcastManager.getInstance(this);
        // Registered for the whole lifetime and removed in onDestroy, unlike fileProgressReceiver,
        // which only runs while the activity is resumed.
        lbm.registerReceiver(queryReceiver, new IntentFilter(LOCAL_ACTION));
        // Handlers stay registered until onDestroy, so upload events still update the table while
        // the activity is paused.
        registerHandler();
      
    }
        // 21: 选中文件列表, 504: 上传失败, 503: 上传进度, 505: 上传成功
        private void registerHandler() {
                HandlerManager.getInstance().registerHandler(mHandler, 21, null);
                HandlerManager.getInstance().registerHandler(mHandler, 504, null);
                HandlerManager.getInstance().registerHandler(mHandler, 503, null);
                HandlerManager.getInstance().registerHandler(mHandler, 505, null);
        }
        private void unRegisterHandler() {
                HandlerManager.getInstance().unRegisterHandler(mHandler, 21);
                HandlerManager.getInstance().unRegisterHandler(mHandler, 504);
                HandlerManager.getInstance().unRegisterHandler(mHandler, 503);
                HandlerManager.getInstance().unRegisterHandler(mHandler, 505);
        }
        
        @Override
        protected void onResume() {
                super.onResume();
                lbm.registerReceiver(fileProgressReceiver, new IntentFilter(FILE_PROGRESS));
        }
        @Override
        protected void onPause() {
        	super.onPause();
            lbm.unregisterReceiver(fileProgressReceiver);
        }
        

        /**
         * Builds a custom action bar with back, title and upload items, binds the adapter and the
         * empty view, and sets up the copy-path button.
         */
        private void initView() {
                // 在Activity中得到ActionBar的实例
                actionBar = getSupportActionBar();
                View actionBarView=getLayoutInflater().inflate(R.layout.actionbar_custom, null);
                ActionBar.LayoutParams layoutParams=new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT);
                actionBarView.setLayoutParams(layoutParams);
                actionBar.setCustomView(actionBarView);
                
    			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    			ActionBarUtil.ActionBarContains isFirst = new ActionBarUtil.ActionBarContains(getString(R.string.back),
    				R.drawable.icon_back_bg);
    			isFirst.setListener(new ActionBarUtil.ClickListener() {
    		
    				@Override
    				public void clickActionBarItem() {
    					finish();
    				}
    			});
    			ActionBarUtil.ActionBarContains groupTit = new ActionBarUtil.ActionBarContains(
    					getString(R.string.filelist_title), -1);
    			
    			ActionBarUtil.ActionBarContains end = new ActionBarUtil.ActionBarContains(
    					getString(R.string.upload), -1);
    			end.setListener(new ActionBarUtil.ClickListener() {
    	
    				@Override
    				public void clickActionBarItem() {
    					// The "from" extra lets the returning selection be told apart from
    					// selections made for other screens.
    					Intent intent=new Intent(FileListActivity.this, FileBrowserListActivity.class);
    					intent.putExtra("from", FROM_SHARED_FILES);
    					startActivity(intent);
    				}
    			});
    			ActionBarUtil.setActionBar(this, isFirst, groupTit, end);

                mListView= (ListView)findViewById(R.id.listView_file);
                serverShareList = new ArrayList<FileInfo>();
                // The adapter keeps a reference to serverShareList, so the list is never replaced,
                // only cleared and refilled.
                adapter = new FileListAdapter(this, serverShareList,groupId,mBundle);
                mListView.setAdapter(adapter);
                View view=findViewById(R.id.empty);
                emptyTitleView=(TextView)findViewById(R.id.empty_text);
                // The empty view shows the loading text first; queryGroupMsg switches it to the
                // empty-list text when no rows are found.
                mListView.setEmptyView(view);
                
                copybtnTextView=(TextView)findViewById(R.id.copy_btn);
                copybtnTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Builds the same path as the label below: the share root, a slash, then
						// the group id.
						copyFromEditText(CPApplication.getShareFilePath()+"/"+groupId);
						Toast.makeText(FileListActivity.this, R.string.copy_success, Toast.LENGTH_SHORT).show();
					}
				});
                copyTextView=(TextView)findViewById(R.id.copy_text);
                copyTextView.setText("存储路径:"+CPApplication.getShareFilePath()+"/"+groupId);

        }
        /**
         * Puts the given text on the clipboard as plain text labelled "simple text".
         */
        private void copyFromEditText(String text){
        	
            ClipboardManager mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("simple text",text);
            mClipboard.setPrimaryClip(clip);
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			PreferencesManager.getInstance(this).getSharePreference("login_info").unregisterOnSharedPreferenceChangeListener(this);	
			unRegisterHandler();
			lbm.unregisterReceiver(queryReceiver);
		}

		/**
		 * A null response only closes the dialog and leaves isSync false, so later queries still
		 * show every local row; otherwise parsing and inserts run on the database queue.
		 */
		private void parseFile(final org.json.JSONObject result){
			if(result==null){
				Message msg = mHandler.obtainMessage(PROGRESSDISMISS);
				mHandler.sendMessage(msg);

			}else{
			Utilities.dbQueue.postRunnable(new Runnable() {
				
				@Override
				public void run() {
					try{
						// "list" holds a JSON array that Jackson turns into TCFile objects;
						// without it nothing is inserted, but isSync is still set and the list
						// requeried.
						if (result.has("list")) {
							String list = result.getString("list");
			                ObjectMapper mapper = new ObjectMapper();
			                List<TCFile> myObjects = mapper.readValue(list, new TypeReference<List<TCFile>>(){});
			                for(int i=0;i<myObjects.size();i++){
			                    TCFile file = myObjects.get(i);
			                  
			                    //remainingday
			                    if(!file.getRemainingday().equals("null")){
			                    	dayHashMap.put(file.getMsgid(), file.getRemainingday());
			                    }
			                    //将服务器返回数据存储在缓存中
								boolean isExist=false;
								// A server file is inserted only when its message id is not
								// already shown; for example, with rows A and B on screen and A,
								// B, C from the server, only C is added.
								synchronized (serverShareList) {
								for(int j=0;j<serverShareList.size();j++){
									FileInfo fileInfo=serverShareList.get(j);
									if(fileInfo.msgString.equals(file.getMsgid())){
										isExist=true;
										break;
									}
								}
								}
							    if(!isExist){
							    	syncFile(file);
								}
							
			                }


						}
						// Set before the requery, so that query already applies the remaining-day
						// filter.
						isSync=true;
						queryGroupMsg();
					}catch(JSONException e){
						
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						// Runs after both success and error, so the dialog always closes once a
						// non-null response is handled.
						Message msg = mHandler.obtainMessage(PROGRESSDISMISS);
						mHandler.sendMessage(msg);
					}
				}
			});
			
	
		}

		}
        /**
         * Always called as page 1 with a count of 9999, so one request is meant to return the
         * whole list.
         */
        private void getSharedFilesFromServer(int pages,int count){
        	progressDialog.setTitle("同步共享文件");
				SharedFileRequestManager.getGroupFile(groupId, String.valueOf(pages), String.valueOf(count), new INetJSONObjectCallback() {

					@Override
					public void onFailed() {

					}

					@Override
					public void onError(VolleyError error) {
						// On error, nothing is parsed, so isSync stays false and the unfiltered
						// local list remains.
						Message msg = mHandler.obtainMessage(PROGRESSDISMISS);
						mHandler.sendMessage(msg);
					}

					@Override
					public void onComplete(final org.json.JSONObject result) {
						parseFile(result);
					}
				});

        }
        /**
         * Records a server file locally, using the current time as the attachment time value and
         * an empty local path, with the same 1 and 6 values that queryGroupMsg selects on.
         */
        private void syncFile(TCFile file){
            long dateString = System.currentTimeMillis();
        	IMDataUtil.insertAttachTable(this, file.getOldname(), file.getFilesize(), String.valueOf(dateString), "", file.getShowpath(), groupId,1,
 				   6, file.getMsgid(),file.getClientuserid(),file.getUploadtime());
        }
		/**
		 * Synchronized on the activity, so overlapping requests from the receiver, the handler and
		 * the upload path run one at a time.
		 */
		private synchronized void queryGroupMsg(){
			Cursor cursor = null;
			final ArrayList<FileInfo> tempList=new ArrayList<FileInfo>();
			try {
				// Selects rows with contact state 1, this group and file type 6, newest send time
				// first.
				cursor = this.getContentResolver().query(
						 AttachmentMetaData.AttachmentTableMetaData.CONTENT_URI_INFO,
						null,
						"contact.[state]  = ? and attachment.[group_id]= ?  and attachment.[file_type]= ?",
						new String[]{String.valueOf(1),groupId,String.valueOf(6)}, "attachment.[send_time] desc");
				if (cursor != null && cursor.getCount()>0) {
						while(cursor.moveToNext()){
						FileInfo fileInfo=new FileInfo();
						fileInfo.msgString=(cursor.getString(cursor.getColumnIndex("msg_id")));
					    fileInfo.Name=(cursor.getString(cursor.getColumnIndex("file_name")));
					    fileInfo.Size=(cursor.getLong(cursor.getColumnIndex("file_size")));
					    fileInfo.Path=(cursor.getString(cursor.getColumnIndex("net_file_path")));
					    fileInfo.localPathString=(cursor.getString(cursor.getColumnIndex("local_file_path")));
						fileInfo.fromUser=(cursor.getString(cursor.getColumnIndex("display_name")));
						fileInfo.status=cursor.getInt(cursor.getColumnIndex("status"));
						//文件没有过期            返回文件的生存时间
						if(isSync){
						if(dayHashMap.containsKey(fileInfo.msgString)){
							fileInfo.remainingday=dayHashMap.get(fileInfo.msgString);
						}else{
							if(fileInfo.status==5 || fileInfo.status==6){
								dayHashMap.put(fileInfo.msgString, "5");
								fileInfo.remainingday="5";
							}else {
								continue;
							}

						}
					}
						// Every row shown is marked checked and flagged as a file, not a
						// directory.
						fileInfo.isChecked=true;
						fileInfo.IsDirectory=false;
						tempList.add(fileInfo);
					
					}
				}
				// The collected rows are published on the UI thread because the query ran on the
				// database queue.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// An empty result also replaces the loading text with the empty-list text.
						if (tempList.size() == 0) {
							emptyTitleView.setText(R.string.empty_shared_files);
							synchronized (serverShareList) {
								serverShareList.clear();
							}
							adapter.notifyDataSetChanged();
						} else {
							synchronized (serverShareList) {
								serverShareList.clear();
								serverShareList.addAll(tempList);
							}
							// The adapter is refreshed on every pass, before and after the
							// first server sync.
							adapter.notifyDataSetChanged();
						}
						//校验完本地数据后从服务器获取最新的共享文件存活期
						if(localDone){
							return;
						}else{
							// Only the first published result gets here, so later requeries never
							// start another server fetch.
							localDone=true;
							Message msg = mHandler.obtainMessage(GET_SHARED_COUNT);
							msg.obj=1000;
							mHandler.sendMessage(msg);
						}		

					}
				});
			} catch (Exception e) {
				Log.e(TAG, "查询工作组消息异常:" + e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
         
		}




		/**
		 * Created with the activity's thread looper, so each message below is handled on the UI
		 * thread.
		 */
		private Handler mHandler= new Handler() {
            @Override
            public void handleMessage(Message msg) {
                    switch (msg.what) {
                            case GET_SHARED_COUNT:
                            	// Fetches page 1 with up to 9999 entries; the reply is handled in
                            	// parseFile.
                            	getSharedFilesFromServer(1, 9999);
                            	break;
							case 21:
                                    // The message carries nested AsyncResult objects: the inner
                                    // result is the selected file list and its userObj is the tag
                                    // set when opening the browser.
                                    AsyncResult ar=(AsyncResult)msg.obj;
                                  if(ar.result instanceof AsyncResult){
                                        ar=(AsyncResult)ar.result;
                                        ArrayList<FileInfo> checkedFiles=(ArrayList<FileInfo>)ar.result;
                                        String from=(String)ar.userObj;
                                        if(!TextUtils.isEmpty(from)&&FROM_SHARED_FILES.equals(from)&&checkedFiles!=null&&!checkedFiles.isEmpty()){
                                        shareFilesToServer(checkedFiles);
                                        }
                                  }
                                  break;
                            case 503:
                            	// Upload progress for one message id; the matching row index stays
                            	// -1 when the id is not in the list.
                            	ar=(AsyncResult) msg.obj;
                            	UploadProgressEntity uProgressEntity=(UploadProgressEntity) ar.result;
                				int progress=uProgressEntity.progress;
                				String msgId=uProgressEntity.msgString;
                				 //查找对应view索引
                                 int position=-1;
                                 for(int i=0;i<serverShareList.size();i++){
     	                	        FileInfo fileInfo = serverShareList.get(i);
     	                	        if(msgId.equals(fileInfo.msgString)){
     	                	        	position = i;
     	                	        	break;
     	                	        }
     	                        }
                                 View view = ListViewUtil.getViewByPosition(position, mListView);
                                 // Only a row with a view in hand is updated; at 100 the bar is
                                 // hidden and the button reads "查看".
                                 if(view!=null){
                     				  FileListAdapter.ViewHolder holder;
                     				  holder=(FileListAdapter.ViewHolder)view.getTag();
         	                		  holder.pBar.setVisibility(View.VISIBLE);
         	                		  holder.pBar.setProgress(progress);
         	                		  if(progress==100){
         	                			 holder.pBar.setVisibility(View.GONE);
         		                		 holder.btn_down.setText("查看");
         		                      }
                                 }
                            	break;
                            case 504:
                            	ar=(AsyncResult) msg.obj;
                            	// An upload failure sets the message with this id to status 4.
                            	IMDataUtil.updateMsgStatus((String)ar.result, 4);
                        	   break;
                            case 505:
                            	ar=(AsyncResult) msg.obj;
                            	// An upload success sets the attachment to status 7, then the list
                            	// is requeried on the database queue to show it.
                            	IMDataUtil.updateAttachStatus((String)ar.result,7);
                            	Utilities.dbQueue.postRunnable(new Runnable() {
									
									@Override
									public void run() {
										queryGroupMsg();
									}
								});

                     	   	   break;
                            case PROGRESSDISMISS:
                            	progressDialog.dismiss();
                            break;
                            default:
                                    break;
                    }
            };
            
	};	
	/**
	 * Forwards progress broadcasts to the adapter; it is registered only between onResume and
	 * onPause.
	 */
	BroadcastReceiver fileProgressReceiver = new BroadcastReceiver() {
		 
        @Override
        public void onReceive(Context context, Intent intent) {
                	/* 接收到消息后处理 */
			String msg = intent.getStringExtra("id");
			int progress = intent.getIntExtra("progress", 0);
			if (adapter != null) {
				adapter.notifyProgress(msg, progress);
			}
        
        }
	};
	
	   /**
	    * Any LOCAL_ACTION broadcast triggers a requery on the database queue.
	    */
	   BroadcastReceiver queryReceiver = new BroadcastReceiver() {
			 
	        @Override
	        public void onReceive(Context context, Intent intent) {
				Utilities.dbQueue.postRunnable(new Runnable() {
					@Override
					public void run() {
						queryGroupMsg();
					}
				});
	        }
		};
        public ListView getListView(){
        	return mListView;
        }

		/**
		 * Rereads both account values whenever any key in "login_info" changes.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			login_account=sharedPreferences.getString("login_account","");
	        company_Number=sharedPreferences.getString("factory_num","");
		}

		
		/**
		 * Null or empty input is ignored, and nothing is uploaded while the push connection is
		 * inactive; otherwise each file is recorded and uploaded on the database queue.
		 */
		private void shareFilesToServer(final ArrayList<FileInfo> shareFiles){
			if(null==shareFiles||shareFiles.size()<=0){
            	return;
            }
			 if(!AppInitializer.getInstance().getCtpServerPushActive()){
        			Toast.makeText(FileListActivity.this,"当前网络连接状态不好，无法上传文件", Toast.LENGTH_SHORT).show();
        			return;
        		}
			Utilities.dbQueue.postRunnable(new Runnable() {
				
				@Override
				public void run() {
	                
					for(FileInfo fileInfo:shareFiles){
						//  添加表
						String filePath = fileInfo.Path;
						File file = new File(filePath);
						// One new id per file ties the attachment row, the chat message, the
						// upload task and later progress and result messages to the same row.
						String msgId = MethodUtil.getMyUUID(FileListActivity.this);
	                    long dateString = System.currentTimeMillis();
						IMDataUtil.insertAttachTable(file, String.valueOf(dateString), filePath, groupId,1,
								6, msgId,FileListActivity.this);
						//通知
		            	final IM im = new IM();
		            	im.setBody("[共享文件]");
		            	im.setCnumber(company_Number);
		            	im.setImtype(6);
		            	im.setMessageid(msgId);
		            	im.setSenduser(login_account);
		            	im.setTouser(groupId);
		            	im.setTime(MethodUtil.getCurrentTime());
		            	im.setIsgroup(1);
						UploadFileInfo uploadFileInfo = new UploadFileInfo();
						uploadFileInfo.groupString = groupId;
						uploadFileInfo.filename = file.getName();
						uploadFileInfo.msgString = msgId;
						uploadFileInfo.attachString = String.valueOf(dateString);
						uploadFileInfo.fileType = 6;
						uploadFileInfo.pathString = fileInfo.Path;
						uploadFileInfo.category=2;
						ShareUploadTask shareUploadTask = new ShareUploadTask(FileListActivity.this,1,
								mBundle, file.getName(), msgId, groupId,file.length());
						// The task is stored under the group and message id, and its path goes
						// into the shared path list, before execution starts.
						ShareUploadTask.put(groupId, msgId, shareUploadTask);
						ShareUploadTask.pathsList.add(filePath);								
						shareUploadTask.executeOnExecutor(Utilities.UPLOAD_EXECUTOR, uploadFileInfo);
	                	// The member count minus one is passed along with the message.
	                	IMDataUtil.addMessage(im, FileListActivity.this,0,1,0,0,memberCount-1);
	                	// The chat view update is posted to the application handler instead of
	                	// running on the database queue.
	                	CPApplication.applicationHandler.post(new Runnable() {
							@Override
							public void run() {
				            	MessageCenter.getInstance().updateChatByIm(im, groupId, false);
							}
						});
	                    // Giving the new id "5" keeps the row visible once isSync is true, because
	                    // it has no server entry yet.
	                    dayHashMap.put(msgId, String.valueOf(5));
					}
					// One requery after the loop shows all new rows at once.
					queryGroupMsg();
				}
			});
            
            
        }
	}
