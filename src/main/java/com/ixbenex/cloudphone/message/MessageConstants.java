/*
 * Integer codes, grouped by feature into nested interfaces so each is written as group and name.
 * Interface fields are implicitly public static final, so every code is a compile-time constant
 * that can serve as a switch case label. Most groups occupy their own numeric block, from the 20s
 * for files up to the 1000s for the home screen. Values are not unique across the whole class,
 * though.
 */
package com.ixbenex.cloudphone.message;

public class MessageConstants {

	/**
	 * These top-level codes sit beside the recording error codes in the 200s and outside every
	 * nested group, so they are referenced without a group prefix.
	 */
	public static final int SELECT_USERS = 202;

	public static final int Record_INTERNAL_ERROR = 200;

	public static final int Record_IN_CALL_RECORD_ERROR = 201;

	public static final int ResultAddress = 113;

	public static final int DOWNLOAD_SYNCDB_SUCCESS = 50;

	/**
	 * CALL_BACK_SUCCESS is 1001, the same value as WorkFlow.CTP_WORKFLOW_NOTICE, so a receiver
	 * that gets codes from both groups cannot tell those two apart by value alone.
	 */
	public interface HomeActivity {

		/** 查询用户信息 */
		public static final int QUERY_USER_INFO = 1000;

		public static final int CALL_BACK_SUCCESS = 1001;

	}

	public interface WorkFlow {

		public static final int CTP_WORKFLOW_NOTICE = 1001;

		/**
		 * CTP_ORDER_WORKFLOW_NOTICE is 7, far below the other workflow code, and falls outside
		 * every other group's block.
		 */
		public static final int CTP_ORDER_WORKFLOW_NOTICE = 7;

	}

	public interface CtpMsgs {

		/** 更新会议发言人 */
		public static final int MEETING_SPEAKING = 900;

		/** 更新会议与会人数 */
		public static final int MEETING_UPDATE_CAPACITY = 901;

		/** 更新会议接入号 */
		public static final int MEETING_UPDATE_ACCESSNUMBER = 902;

		/** 更新会议音箱 */
		public static final int MEETING_UPDATE_CLEARWAY = 903;

	}

	public interface ContactsMemoryMsgs {

		public static final int SUCCESS = 800;

		public static final int FAIL = 801;

		public static final int PERSON_SUCCESS = 802;

		public static final int PERSON_FAIL = 803;

		public static final int SYNC_CONTACT = 804;

		public static final int SYNC_DEPT = 805;

	}

	/**
	 * Login results take the contiguous range 700 to 708, covering code requests, the login
	 * itself, network errors, server lookup and retry limits.
	 */
	public interface LonginMsgs {

		public static final int GET_VERIFICATIONCODE_SUCCESS = 700;

		public static final int GET_VERIFICATIONCODE_FAILED = 701;

		public static final int LOGIN_SUCCESS = 702;

		public static final int LOGIN_FAILED = 703;

		public static final int NETWORK_FAILED = 704;

		public static final int NETWORK_TIMEOUT_ERROR = 705;

		/** 服务器为空 */
		public static final int LOGIN_SERVER_NULL = 706;

		public static final int LOGIN_EXISTS_MUTI_SERVER = 707;

		public static final int LOGIN_RETRY_OVER = 708;

	}

	public interface WorkgroupMsgs {

		public static final int WORKGROUP_LOAD_END = 600;

		public static final int WORKGROUP_LOAD_FAIL = 601;

		public static final int WORKGROUP_LOAD_START = 602;

	}

	/**
	 * In decimal these hex codes run from 500 (0x1f4) to 508 (0x1fc), one number per event with no
	 * gaps.
	 */
	public interface IMMessage {

		public static final int IM_DATA_CHANGE = 0x1f4;

		public static final int IM_CHAT_COUNT = 0x1f5;

		public static final int IM_FILE_UPLOAD_START = 0x1f6;

		public static final int IM_FILE_UPLOAD_PROGRESS = 0x1f7;

		public static final int IM_FILE_UPLOAD_PAUSE = 0x1f8;

		public static final int IM_FILE_UPLOAD_FINISH = 0x1f9;

		public static final int IM_PHOTO_UPLOAD_PROGRESS = 0x1fa;

		public static final int PROCESS_NEXT = 0x1fb;

		public static final int PROCESS_NEXT_REQUEST = 0x1fc;

	}

	/**
	 * Event codes here run from 400 (0x190) to 410 (0x19a). MEETING_IS_ON and MEETING_IS_OVER are
	 * 1 and 2, outside that block, and act as meeting states rather than events.
	 */
	public interface MeetingMessage {

		/** 成员状态变更 */
		public static final int MEETING_MEMBER_STATE = 0x190;

		/** 成员状态批量变更 */
		public static final int MEETING_MEMBER_STATE_MUILT = 0x191;

		/** 会议设置有效 */
		public static final int MEETING_IS_ON = 1;

		/** 会议以过期 */
		public static final int MEETING_IS_OVER = 2;

		/** 会议关闭或是打开(只有主持人可以关闭或打开) */
		public static final int MEETING_CLOSE = 0x192;

		/** 删除会议成员 */
		public static final int MEETING_MEMBER_DELETE = 0x193;

		/** 添加会议成员 */
		public static final int MEETING_MEMBER_ADD = 0x194;

		/** 授权主持人 */
		public static final int MEETING_MEMBER_AUTOR = 0x195;

		/** 会议号变更 */
		public static final int MEETING_NUMBER_CHANGE = 0x196;

		/** 会议结束时间变更 */
		public static final int MEETING_ENDTIME_CHANGE = 0x197;

		/** 所有会议结束 */
		public static final int MEETING_ALL_OVERD = 0x198;

		/** 会议刷新开始 */
		public static final int MEETING_REFRESH_START = 0x199;

		/** 会议刷新完成 */
		public static final int MEETING_REFRESH_COMPLETE = 0x19a;

	}

	/**
	 * The picture, person-info and file groups use small blocks in the 40s, 30s and 20s
	 * respectively.
	 */
	public interface SelectPic {

		public static final int SEND_PIC = 40;

		public static final int REPLACE_PIC = 41;

	}

	public interface PersonInfo {

		public static final int HEAD_IMAGE_REFRESH = 30;

	}

	public interface FileMessage {

		public static final int HAVE_CHECKED = 20;

		public static final int RETURN_CHECKED_FILES = 21;

	}

}
