/*
 * Provides a demo screen that sets the SIP server, registers or unregisters an account, and places
 * calls through the SipManager singleton. onCreate points the service at the server text from the
 * layout, starts it and attaches a listener. The listener's callbacks post messages to handler,
 * and handleMessage shows the registration result. registerAccount restarts the service first
 * whenever the server text differs from boundServer.
 */
package org.pjsip.pjsua2.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbenex.cloudphone.net.base.MD5_OA;
import com.ixbenex.cloudphone.net.base.Utils;
import com.ixbenex.cloudphone.util.SipCallLogUtil;

import org.cyvezo.pjsua2.sipservice.ISipRegStateListner;
import org.pjsip.pjsua2.utils.SipManager;

public class SipMainActivity extends Activity implements Handler.Callback {

	private static final String TAG = "SipMainActivity";

	private final Handler handler = new Handler(this);
	private EditText sipServerIP;
	private EditText sipAccount;
	private EditText sipPassword;
	private EditText callName;
	private TextView regState;
	private String boundServer;

	/**
	 * Each callback only posts a message to handler, code 6 for register and 7 for unregister,
	 * with the result boxed in obj, so the view is updated in handleMessage on the handler's
	 * thread.
	 */
	private final ISipRegStateListner.Stub regStateListner = new ISipRegStateListner.Stub() {

		@Override
		public void onAccountRegState(boolean isSuccess) throws RemoteException {
			android.os.Message m = Message
					.obtain(handler, 6, isSuccess);
			m.sendToTarget();
		}

		@Override
		public void onAccountUnRegState(boolean isSuccess)
				throws RemoteException {
			android.os.Message m = Message
					.obtain(handler, 7, isSuccess);
			m.sendToTarget();
		}
	};

	@Override
	public boolean handleMessage(Message msg) {
		// Only codes 6 and 7 unbox msg.obj as a boolean; returning true marks every message as
		// handled, unknown codes included.
		switch (msg.what) {
		case 6:
			regState.setText("register account is "
					+ ((boolean) msg.obj ? "success" : "fail"));
			break;
		case 7:
			regState.setText("unregister account is "
					+ ((boolean) msg.obj ? "success" : "fail"));
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sip_activity_main);

		sipServerIP = (EditText) findViewById(R.id.editSIPServerIP);
		sipAccount = (EditText) findViewById(R.id.editAccount);
		sipPassword = (EditText) findViewById(R.id.editPassword);
		callName = (EditText) findViewById(R.id.editCallpeer);
		regState = (TextView) findViewById(R.id.textRegState);

		// Read just after inflation, so this is the field's initial text; SipService reads the
		// address when bound, so registerAccount binds again once the text has changed. Port is
		// fixed at 5060. SipService reads the address, port and password in the encrypted form
		// that the login stores.
		boundServer = sipServerIP.getText().toString();
		SipManager.getInstance(this).setSipServerAddr(encrypt(boundServer), encrypt("5060"));
		// The call screen looks the peer up and logs the call through the client interface.
		SipManager.getInstance(this).setAppClientInterface(SipCallLogUtil.getInstance(this));
		SipManager.getInstance(this).startSipService();
		SipManager.getInstance(this).setRegStateLisnter("DEMO", regStateListner);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If the activity is recreated, the next onCreate sets the server again and starts the
		// service.
		SipManager.getInstance(this).stopSipService();
	}

	public void registerAccount(View view) {
		String account = sipAccount.getText().toString();
		String password = sipPassword.getText().toString();
		String server = sipServerIP.getText().toString();
		// The comparison is exact, so even added spaces force the unregister, stop, re-point and
		// start sequence before registering.
		if (!server.equals(boundServer)) {
			boundServer = server;
			SipManager.getInstance(this).unRegisterAccount();
			SipManager.getInstance(this).stopSipService();
			SipManager.getInstance(this).setSipServerAddr(encrypt(server), encrypt("5060"));
			SipManager.getInstance(this).startSipService();
		}
		// Only the password goes through encrypt; the account name is sent as typed.
		SipManager.getInstance(this).registerAccount(account, encrypt(password));
	}

	/**
	 * Passes the text through MD5_OA.encrypt and then Utils.Encryption.
	 */
	private static String encrypt(String plain) {
		return Utils.Encryption(new MD5_OA().encrypt(plain, ""));
	}

	public void unRegisterAccount(View view) {
		SipManager.getInstance(this).unRegisterAccount();
	}

	public void call(View view) {
		String name = callName.getText().toString();
		// SipManager opens the in-call screen itself.
		SipManager.getInstance(this).call(name, true, false);
	}
	
}
