/*
 * Shows a floating card with a caller's name, number, department and duty while the phone rings
 * and the number matches a local contact. onReceive reacts to phone state broadcasts by
 * registering a call state listener and inflating the card. On ringing, the listener prepares the
 * window manager and starts QueryUesrTask, which looks the caller up off the UI thread and then
 * adds the filled card to the window. The card is removed when the call goes idle or the number is
 * empty. Nothing happens once the app_exit preference is true.
 */
package com.ixbenex.cloudphone.csipsimple.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.CallerInfo;
import com.ixbenex.cloudphone.model.ContactViewMetaData;
import com.ixbenex.cloudphone.util.SqliteUtil;

/**
 * 监听打插进来，显示弹出框
 * 
 *
 */
public class IncomingCallReceiver extends BroadcastReceiver {
	private static final String TAG = IncomingCallReceiver.class.getSimpleName();
	/**
	 * Context from the last broadcast; the listener, queryUser and the task keep using it after
	 * onReceive returns.
	 */
	private Context mcontext;
	private View incomingCardView;
	private TextView tv_factory;
	private TextView tv_name;
	private TextView tv_number;
	private TextView tv_info;
	/**
	 * Created lazily on the first ringing callback together with wmParams; until then it is null,
	 * which is why the removal paths check it.
	 */
	private WindowManager wm;
	private WindowManager.LayoutParams wmParams;
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction=intent.getAction();
		mcontext=context;
		if(intentAction.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)){
			 //如果应用未退出
			if(!PreferencesManager.getInstance(context).getBoolean("cloudphone", "app_exit", false)){
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
				if(tm != null) {
					// Registers this instance's listener; the listener unregisters itself when the
					// state becomes idle.
					tm.listen(listener,
							PhoneStateListener.LISTEN_CALL_STATE);  
					initIncomingCardView();
				}
			}
		}
	}
	//在调用的receive中初始化view
	private void initIncomingCardView() {
		// Inflates only once, so a later broadcast to the same instance keeps the card and any
		// text already set.
		if(incomingCardView==null){
			incomingCardView = LinearLayout.inflate(mcontext, R.layout.incoming_card,null);
			tv_factory= (TextView) incomingCardView.findViewById(R.id.tv_factory);
			tv_name = (TextView) incomingCardView.findViewById(R.id.tv_name);
			tv_number = (TextView) incomingCardView.findViewById(R.id.tv_number);
			tv_info = (TextView) incomingCardView.findViewById(R.id.tv_info);
		}
	}
	
	
	PhoneStateListener listener = new PhoneStateListener() {  
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// On idle the callback first unregisters the listener and then still runs the removal
			// below, so the card comes down in the same call.
			super.onCallStateChanged(state, incomingNumber);
			//通话结束后注销监听，每次广播都会新建接收者并注册一个监听
			if(state == TelephonyManager.CALL_STATE_IDLE){
				((TelephonyManager)mcontext.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
			}
			//再次判断程序是否退出
			if(!PreferencesManager.getInstance(mcontext).getBoolean("cloudphone", "app_exit", false)){
				// An empty number removes the card whatever the state, since no lookup is possible
				// without it.
				if(TextUtils.isEmpty(incomingNumber)){
					if(incomingCardView!=null){
						//挂断电话时将win移除
						if(wm != null&& incomingCardView.isShown()){
							wm.removeView(incomingCardView);
						}	
					}
				}else{
					switch (state) {  
					case TelephonyManager.CALL_STATE_IDLE: // 无电话
						if(incomingCardView!=null){
							if(wm != null&& incomingCardView.isShown()){
								wm.removeView(incomingCardView);
							}	
						}
						break; 
					case TelephonyManager.CALL_STATE_RINGING://来电  
						// An empty name means the card has not been filled yet, so repeated
						// ringing callbacks do not start a second lookup or add the view twice.
						if(TextUtils.isEmpty(tv_name.getText())){
							if(wm==null){
								wm = (WindowManager)mcontext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
								wmParams = new WindowManager.LayoutParams();
								wmParams.format=1;  
						        // Not focusable and not touch modal, so the card takes no key
						        // input and does not block touches outside it.
						        wmParams.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
						        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
						        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
						        wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
						        wmParams.horizontalMargin=10;//设置水平外边距
							}
							//查询其他信息
							new QueryUesrTask(incomingNumber).execute();
						}
						break; 
					default:  
						break;  
					}
				}
			}
		}


	};


/**
 * 查询本地
 * @param number
 * @return
 */
	private CallerInfo queryUser(String number) {
		String login_user_id;
		String enterprise_id;
		Cursor cursor = null;
		try {
			login_user_id = PreferencesManager.getInstance(mcontext).getLoginInfo("login_User_Id", "");
			enterprise_id = PreferencesManager.getInstance(mcontext).getLoginInfo("enterprise_id", "");
			// Matches the number against the mobile, VoIP or extension column and keeps only rows
			// with state 1 for the logged-in user and enterprise. For example, an incoming 8001
			// finds a contact whose ext_number is 8001 even if its mobile differs.
			cursor = mcontext.getContentResolver().query(ContactViewMetaData.ContactViewTableMetaData.CONTENT_URI, 
							//返回字段
							new String[]{"mobile_phone",
									"voip_accounts",
									"ext_number",
									"display_name", 
									"duty",
									"remote_photo_uri",
									"department_name"
									}, 
							//查询条件
							"(mobile_phone =? or voip_accounts =? or ext_number =?) and state=? and login_user_id= ? and enterprise_id= ? ",
							new String[]{
										number,
										number,
										number,
										String.valueOf(1), 
										login_user_id,
										enterprise_id
										}, 
							null);
			if(cursor != null){
				if(cursor.getCount()>0){
					// If several contacts share the number, only the first row is used.
					cursor.moveToFirst();
					CallerInfo info = new CallerInfo();
			        info.setName(cursor.getString(cursor.getColumnIndex("display_name")));
			        info.setDepart(cursor.getString(cursor.getColumnIndex("department_name")));
			        info.setPhoneNumber(cursor.getString(cursor.getColumnIndex("mobile_phone")));
			        info.setVoipNumber(cursor.getString(cursor.getColumnIndex("voip_accounts")));
			        info.setExtNumber(cursor.getString(cursor.getColumnIndex("ext_number")));
			        info.setDuty(cursor.getString(cursor.getColumnIndex("duty")));
			        info.setPhotoPath(cursor.getString(cursor.getColumnIndex("remote_photo_uri")));
			        // The sip number is the incoming number as given, not a value from the row.
			        info.setSipNumber(number);
					return info;
				}
			}
		
		} catch (Exception e) {
			// Any failure is logged and falls through to return null, so no card is shown.
			e.printStackTrace();
		}finally{
			if(cursor != null){
			    cursor.close();
			}
		}
		return null;
	}
	/**
	 * 查询数据库，显示ui
	 *
	 */
	public class QueryUesrTask extends AsyncTask<Void, Integer, CallerInfo>{
		private String callNumber;
		private String factoryName;
		public QueryUesrTask(String callNumber) {
			this.callNumber = callNumber;
		}
		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected CallerInfo doInBackground(Void... params) {
			// Both lookups run on the background thread; factoryName is kept in a field for
			// onPostExecute.
			factoryName = SqliteUtil.queryFactoryName(mcontext);
			return queryUser(callNumber);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(CallerInfo result) {
			// A match with no department is treated like no match and shows nothing.
			if(result != null&&!TextUtils.isEmpty(result.getDepart())){
				tv_factory.setText(factoryName);
				tv_name.setText(result.getName());
				tv_number.setText(result.getPhoneNumber());
				if(!TextUtils.isEmpty(result.getDuty())){
					// Joins department and duty with a dash, so Sales and Manager give
					// Sales-Manager.
					tv_info.setText(result.getDepart()+"-"+result.getDuty());
				}else{
					tv_info.setText(result.getDepart());
				}
				// wm and wmParams were set in the ringing branch before this task started, so they
				// are non-null here.
				wm.addView(incomingCardView, wmParams);
			}
		}

	}

}
