/*
 * Routes an outgoing call and keeps the call log in step with it. dial picks and cleans the
 * number, sorts it as short or long, and stores the receiver and the number in static state. It
 * then either calls qykjNormalOrSipCall or opens CallChoiceActivity. qykjNormalOrSipCall reuses
 * the stored receiver only when it is given the same number. Every placed call writes an outgoing
 * entry through saveCalllog, which also stores that entry so a later updateCallLog can fill in its
 * duration once. All state is static, so only the latest dial and the latest entry are tracked.
 */
package com.ixbenex.cloudphone.dialpad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.CallChoiceActivity;
import com.ixbenex.cloudphone.model.CallLogMetaData.CallLogTableMetaData;
import com.ixbenex.cloudphone.model.CallerInfo;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.SqliteUtil;

import org.pjsip.pjsua2.utils.SipManager;

import java.util.regex.Pattern;

/**
 * 拨号管理：选出要拨的号码，按权限和设置选择网络电话、系统电话或呼叫方式选择界面，并写通话记录。
 */
public class CallManager {

	/**
	 * 短号（分机号）：3到5位数字；固定电话至少6位，手机号11位。
	 */
	public static final Pattern SHORT_NUMBER_PATTERN = Pattern.compile("^[0-9]{3,5}$");

	/**
	 * HomeActivity 按返回键时若它在显示则关闭它。呼叫方式由 CallChoiceActivity 选择，这里不创建弹出框。
	 */
	public static PopupWindow popupWindow;

	/** 最近一次拨号的联系人信息和选出的号码，选择呼叫方式后用来写通话记录 */
	private static DialReceiver sReceiver;
	/**
	 * The number actually dialed after cleanup; qykjNormalOrSipCall compares against it to decide
	 * whether sReceiver belongs to the current call.
	 */
	private static String sDialNumber;

	/** 最近写入的一条通话记录，挂断后按它更新通话时长 */
	private static String sLogNumber;
	/**
	 * -1 means no contact, which matches DialReceiver's default personId.
	 */
	private static int sLogPersonId = -1;
	/**
	 * Non-null only between writing an entry and its single duration update; updateCallLog clears
	 * it.
	 */
	private static String sLogDate;

	/**
	 * 拨号信息：有输入号码时拨输入号码，否则按短号优先在分机号和手机号中选择。
	 */
	public static class DialReceiver {
		private String name;
		private String deptName;
		private int personId = -1;
		private String inputNumber;
		/**
		 * This is the default source; saveSipIncomingCalllog overwrites it based on deptName.
		 */
		private String from = CallLogTableMetaData.CALL_LOG_FROM_PHONE;
		private String shortNumber;
		private String normalNumber;
		private boolean callShortPriority;
		/**
		 * -1 means unset, and dial then fills it in from whether the number is short.
		 */
		private int numberType = -1;

		public void setName(String name) {
			this.name = name;
		}

		public void setDeptName(String deptName) {
			this.deptName = deptName;
		}

		public void setPersonId(int personId) {
			this.personId = personId;
		}

		public void setInputNumber(String inputNumber) {
			this.inputNumber = inputNumber;
		}

		public void setFrom(String from) {
			this.from = from;
		}

		public void setShortNumber(String shortNumber) {
			this.shortNumber = shortNumber;
		}

		public void setNormalNumber(String normalNumber) {
			this.normalNumber = normalNumber;
		}

		public void setCallShortPriority(boolean callShortPriority) {
			this.callShortPriority = callShortPriority;
		}

		public void setNumberType(int numberType) {
			this.numberType = numberType;
		}
	}

	/**
	 * 拨打电话。没有网络电话权限（callmanner_permission 第2位且非VR总机）或设置中关闭了网络电话
	 * （cloudphone/callType）时用系统电话；短号用网络电话免费拨打；长号在有呼叫中心权限时由
	 * CallChoiceActivity 选择，否则用系统电话。
	 */
	public static void dial(Context context, DialReceiver receiver) {
		// With no input number, the short number is used when it is preferred and present, or when
		// there is no normal number. For example, short 801 and normal 13800000000 give
		// 13800000000 without priority and 801 with it.
		String number = receiver.inputNumber;
		if (TextUtils.isEmpty(number)) {
			if ((receiver.callShortPriority && !TextUtils.isEmpty(receiver.shortNumber))
					|| TextUtils.isEmpty(receiver.normalNumber)) {
				number = receiver.shortNumber;
			} else {
				number = receiver.normalNumber;
			}
		}
		// Spaces and dashes are removed, so "138-0000 0000" becomes 13800000000. A null pick
		// becomes empty and stops here with a toast.
		number = number == null ? "" : number.replace(" ", "").replace("-", "");
		if (TextUtils.isEmpty(number)) {
			Toast.makeText(context, "号码为空，无法拨打", Toast.LENGTH_SHORT).show();
			return;
		}
		// Short means 3 to 5 digits after cleanup. numberType is derived only when the caller left
		// it at -1.
		boolean isShort = SHORT_NUMBER_PATTERN.matcher(number).matches();
		if (receiver.numberType < 0) {
			receiver.numberType = isShort ? CallLogTableMetaData.EXT_TYPE : CallLogTableMetaData.MOBILE_TYPE;
		}
		// Stored so that a later qykjNormalOrSipCall for the same number logs the call with this
		// contact's details.
		sReceiver = receiver;
		sDialNumber = number;

		// With no stored permission the mask stays -1, which has every bit set, so bit 2 counts as
		// granted. For example, "4" gives 4 & 2 = 0, so network calls then depend only on the VR
		// switch.
		int call_mask = -1;
		String mask = PreferencesManager.getInstance(context).getLoginInfo("callmanner_permission", "");
		if (!TextUtils.isEmpty(mask)) {
			call_mask = Integer.parseInt(mask);
		}
		boolean sipEnabled = (call_mask & 2) != 0 || MethodUtil.isVRSwitch(context);
		boolean sipClosed = PreferencesManager.getInstance(context).getBoolean("cloudphone", "callType", false);
		// Branch order: if network calls are unavailable or turned off, a system call is made,
		// with the stranger flag true for long numbers. Short numbers get a free network call.
		// Long numbers with bit 2 go to CallChoiceActivity. Long numbers enabled only through the
		// VR switch get a system call.
		if (!sipEnabled || sipClosed) {
			qykjNormalOrSipCall(context, number + "@@@" + !isShort, 2);
		} else if (isShort) {
			qykjNormalOrSipCall(context, number + "@@@false", 0);
		} else if ((call_mask & 2) != 0) {
			Intent intent = new Intent(context, CallChoiceActivity.class);
			intent.putExtra("finalNumber", number);
			context.startActivity(intent);
		} else {
			qykjNormalOrSipCall(context, number + "@@@true", 2);
		}
	}

	/**
	 * 按呼叫方式拨打 "号码@@@是否陌生号码"：0 网络电话免费通话（拨联系人的voip账号），
	 * 1 呼叫中心（外呼为非免费网络电话，回拨请 HomeActivity 通知服务器回拨），2 系统电话。
	 */
	public static void qykjNormalOrSipCall(Context context, String numberInfo, int callMode) {
		// Splits "number@@@flag"; for example, "801@@@false" gives number 801 and stranger false.
		// A missing flag, or any flag other than "true" in any case, reads as false.
		String[] infos = numberInfo.split("@@@");
		String number = infos[0];
		boolean stranger = infos.length > 1 && Boolean.parseBoolean(infos[1]);
		DialReceiver receiver = sReceiver;
		// The stored receiver is reused only for the same number. Otherwise a blank receiver is
		// used, and its numberType comes from the stranger flag instead of the number's shape.
		if (receiver == null || !TextUtils.equals(number, sDialNumber)) {
			receiver = new DialReceiver();
			receiver.numberType = stranger ? CallLogTableMetaData.MOBILE_TYPE : CallLogTableMetaData.EXT_TYPE;
		}
		switch (callMode) {
		case 0:
			// Free calls dial the contact's voip account when one is stored, while the log still
			// records the dialed number.
			String voip = SqliteUtil.getContactVoipAccount(number);
			sipCall(context, number, receiver, TextUtils.isEmpty(voip) ? number : voip, true, stranger);
			break;
		case 1:
			// The outbound setting is true by default.
			if (PreferencesManager.getInstance(context).getBoolean("callcentersetting", "outbound", true)) {
				// 挂断时 IncallScreen 发送 SWITCHHANGUP
				sipCall(context, number, receiver, number, false, stranger);
			} else {
				// With outbound off, the call is logged here and handed to a local
				// SWITCH_CALL_ACTION broadcast as SWITCHBACKCALL together with the number.
				saveCalllog(context, number, receiver, CallLogTableMetaData.OUTGOING_TYPE);
				Intent intent = new Intent("SWITCH_CALL_ACTION");
				intent.putExtra("actionType", "SWITCHBACKCALL");
				intent.putExtra("CallNumber", number);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
			break;
		default:
			// Any mode other than 0 or 1 logs the call and uses the system dialer.
			saveCalllog(context, number, receiver, CallLogTableMetaData.OUTGOING_TYPE);
			systemCall(context, number);
			break;
		}
	}

	/**
	 * 网络电话未注册（cloudphone/siponline）时提示并不拨打。
	 */
	private static void sipCall(Context context, String number, DialReceiver receiver,
			String sipNumber, boolean isFree, boolean stranger) {
		// When the call is refused, nothing is logged.
		if (!PreferencesManager.getInstance(context).getBoolean("cloudphone", "siponline", false)) {
			Toast.makeText(context, R.string.sip_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		// The entry is logged before calling, so it exists for updateCallLog when the call ends.
		saveCalllog(context, number, receiver, CallLogTableMetaData.OUTGOING_TYPE);
		SipManager.getInstance(context).call(sipNumber, isFree, stranger);
	}

	/**
	 * 用系统电话拨打
	 */
	public static void systemCall(Context context, String number) {
		// ACTION_CALL dials at once without the dialer's confirmation. It needs the CALL_PHONE
		// permission, and startActivity throws a SecurityException without it.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		context.startActivity(intent);
	}

	/**
	 * 保存网络电话来电记录。来电号码是联系人的voip账号时记录其分机号。
	 */
	public static void saveSipIncomingCalllog(Context context, String number, DialReceiver receiver, boolean isMiss) {
		// An incoming voip account is mapped back to an extension only when a contact id is known
		// and the number equals that contact's stored voip account. An empty extension keeps the
		// raw number.
		String personId = String.valueOf(receiver.personId);
		if (receiver.personId != -1 && TextUtils.equals(number, SqliteUtil.queryVoipByUserid(context, personId))) {
			String ext = SqliteUtil.queryExtNumByUserid(context, personId);
			if (!TextUtils.isEmpty(ext)) {
				number = ext;
			}
		}
		// The passed receiver is changed in place: a non-empty department name selects
		// CALL_LOG_FROM_QIYOU, and otherwise CALL_LOG_FROM_PHONE is used.
		receiver.from = TextUtils.isEmpty(receiver.deptName) ? CallLogTableMetaData.CALL_LOG_FROM_PHONE
				: CallLogTableMetaData.CALL_LOG_FROM_QIYOU;
		// The type follows the final number, so a voip account that was replaced by a 4-digit
		// extension is logged as an extension.
		receiver.numberType = SHORT_NUMBER_PATTERN.matcher(number).matches() ? CallLogTableMetaData.EXT_TYPE
				: CallLogTableMetaData.MOBILE_TYPE;
		saveCalllog(context, number, receiver,
				isMiss ? CallLogTableMetaData.MISSED_TYPE : CallLogTableMetaData.INCOMING_TYPE);
	}

	/**
	 * 通话结束后更新最近写入的那条记录的时长（来电时还有接听/未接）。按写入时的号码、联系人和时间匹配，
	 * 因为 IncallScreen 拨的是voip账号，查到的联系人id也可能与拨号时不同。每条记录只更新一次。
	 */
	public static void updateCallLog(Context context, String number, int duration, int personId,
			boolean isIncomming, boolean isMiss) {
		// Returns at once when no entry is pending, so a second update for the same call changes
		// nothing.
		if (sLogDate == null) {
			return;
		}
		CallLogTableMetaData.updateCallDuration(context, sLogNumber, duration, sLogPersonId, sLogDate,
				isIncomming, isMiss);
		// Cleared after the update, so each entry gets at most one duration.
		sLogDate = null;
	}

	private static void saveCalllog(Context context, String number, DialReceiver receiver, int callType) {
		CallerInfo ci = new CallerInfo();
		ci.setPhoneNumber(number);
		ci.setName(receiver.name);
		ci.setDepart(receiver.deptName);
		ci.setPerson_id(receiver.personId);
		ci.setFrom(receiver.from);
		ci.setNumberType(receiver.numberType);
		ci.setCallType(callType);
		ci.setDuration(0);
		// The date is the write time in epoch milliseconds, as a string, and it is also the key
		// updateCallLog uses to find this entry.
		ci.setDate(String.valueOf(System.currentTimeMillis()));
		CallLogTableMetaData.addCall(context, ci);
		// Each write replaces the pending entry, so only the most recent call can have its
		// duration filled in.
		sLogNumber = number;
		sLogPersonId = receiver.personId;
		sLogDate = ci.getDate();
	}
}
