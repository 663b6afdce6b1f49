/*
 * Gathers the device id and app version from MethodUtil, adds the caller's phone number and check
 * mode, and passes them to UpgradeRequestManager.checkMobileUpdate, which answers through the
 * given callback.
 */
package com.ixbenex.cloudphone.server;

import android.content.Context;

import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.login.UpgradeRequestManager;
import com.ixbenex.cloudphone.util.MethodUtil;

public class ChechUpgrade{
	/**
	 * 自动升级
	 */
	public static final String CHECK_VERSION_MODLE_AUTO = "0";
	/**
	 * 手动
	 */
	public static final String CHECK_VERSION_MODLE_MANUAL = "1";
	
	private Context mContext;
	/**
	 * The context is kept for the MethodUtil lookups made on each httpUpgrade call.
	 */
	public ChechUpgrade(Context context){
		mContext = context;
	}

	public void httpUpgrade(String telphone, String model,INetJSONObjectCallback callback){
		UpgradeRequestManager.UpgradeParam param = new UpgradeRequestManager.UpgradeParam();
		param.setDeviceid(MethodUtil.getImieStatus(mContext));
		param.setSoftwareversion(MethodUtil.getAPKVersion(mContext));
		param.setMobilephone(telphone);
		// The mode strings defined above, 0 or 1, are passed here unchecked as lookVersion.
		param.setLookVersion(model);
		UpgradeRequestManager.checkMobileUpdate(param, callback);
	}
}
