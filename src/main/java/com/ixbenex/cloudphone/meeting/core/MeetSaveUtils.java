/*
 * Keeps a local record of meetings and their members in a content provider, in a conference table
 * and a member table linked by conference_id. Every query, update and delete on conference rows
 * matches the conference id together with the login_user_id and enterprise_id read from
 * PreferencesManager on each call. Member rows are matched on conference id alone, or with member
 * number as well. Meetings created or edited locally, and lists received from a server, are
 * written as ContentProviderOperation batches sent in one applyBatch call, with deletes queued
 * ahead of inserts. Single-column changes such as state, role, counts and duration use direct
 * update calls, and cancellation is posted to a static Handler and applied later on that handler's
 * thread.
 */
package com.ixbenex.cloudphone.meeting.core;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.contentprovider.ConferenceData;
import com.ixbenex.cloudphone.contentprovider.ConferenceMemberData;
import com.ixbenex.cloudphone.meeting.model.TConferenceBean;
import com.ixbenex.cloudphone.meeting.model.TMeetingBean;
import com.ixbenex.cloudphone.meeting.model.TMeetingMemberBean;
import com.ixbenex.cloudphone.model.ConferenceMember;
import com.ixbenex.cloudphone.model.MeetingRecordItem;
import com.ixbenex.cloudphone.util.VeDate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, and the only shared state is the handler and its message code; account
 * ids are never cached and are read again from preferences by each method.
 */
public class MeetSaveUtils {

    private static final String TAG = MeetSaveUtils.class.getSimpleName();



    /**
     * Queues one insert for the conference row, then one insert for each member, and sends them
     * together through applyBatch, so the conference row comes first in the batch. When no login
     * info is stored, both account ids fall back to "0" and the row is written under those ids.
     * send_message is stored as 0 when isSendMSG is true and 1 when it is false. A RemoteException
     * or OperationApplicationException from applyBatch is caught, and the method returns normally.
     */
    public static void insertMeet(final Context ctx, MeetingRecordItem meet,
                                  ArrayList<ConferenceMember> personDatas) {

        String enterprise_id = PreferencesManager.getInstance(ctx).
                getLoginInfo("enterprise_id", "0");
        String login_user_id = PreferencesManager.getInstance(ctx).
                getLoginInfo("login_User_Id", "0");
        ContentValues values = new ContentValues();
        values.put("conference_id", meet.getId());
        values.put("type", meet.getMeeting_type());
        values.put("theme", meet.getTheme());
        values.put("expect_contact_count", meet.getPeopleCount());
        values.put("expect_time", meet.getMeeting_duration());
        values.put("create_time", meet.getCreateDate());
        values.put("type", meet.getMeeting_type());
        values.put("login_user_id", login_user_id);
        values.put("enterprise_id", enterprise_id);
        if (meet.isSendMSG()) {
            values.put("send_message", 0);
        }else {
            values.put("send_message", 1);
        }
        // Type 1 is the scheduled case, which takes its start time from the order date and also
        // writes auto_call, 0 when isAotuCall is true and 1 otherwise. Every other type starts at
        // the creation date and leaves auto_call unset.
        if (meet.getMeeting_type() == 1) {
            values.put("start_time", meet.getOrderDate());

            if (meet.isAotuCall()) {
                values.put("auto_call", 0);
            }else {
                values.put("auto_call", 1);
            }

            values.put("start_time", meet.getOrderDate());
        } else {
            values.put("start_time", meet.getCreateDate());
        }
        // A newly inserted meeting always starts in state 0; deleteMeeting and cancelMeeting later
        // move it to 3 and 9.
        values.put("state", 0);
        ContentProviderOperation conferenceOp = ContentProviderOperation
                .newInsert(ConferenceData.ConferenceMetaData.CONTENT_URI)
                .withValues(values).build();
        Log.d(TAG, "insertMeet---meetId=" + meet.getId());
        ArrayList<ContentProviderOperation> ops =
                new ArrayList<ContentProviderOperation>();
        ops.add(conferenceOp);

        // Each member row takes its conference_id from meet.getId(), not from the member, so all
        // of them link to the meeting queued above.
        for (ConferenceMember member : personDatas) {
            // the ids -111 and -112 are not stored as conference members
            if (!"-111".equals(member.getUserId())
                    && !"-112".equals(member.getUserId())) {
                ContentProviderOperation memberOp = ContentProviderOperation
                        .newInsert(ConferenceMemberData.ConferenceMemberMetaData.CONTENT_URI)
                        .withValue("conference_id",
                                meet.getId())
                        .withValue("member_id", member.getUserId())
                        .withValue("member_number", member.getMemberNumber())
                        .withValue("come_from_type", member.getUserFrom())
                        .withValue("role", member.getAutor())
                        .build();
                ops.add(memberOp);
            }

        }

        if (ops.size() > 0) {
            try {
                // applyBatch sends every queued operation to the single provider registered under
                // this authority, so both CONTENT_URIs used in the batch must belong to that
                // provider.
                ctx.getContentResolver().applyBatch(
                        "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", ops);
            } catch (RemoteException e) {
            } catch (OperationApplicationException e) {
            }
        }

    }

    /**
     * Parses a JSON array of member objects with the keys meetingid, user, userphone, usertype and
     * userrole. When the meeting is already stored for the current account, the object becomes one
     * inserted member row. Otherwise MeetHttpRequest.loadMeetByMeetId is called with that meeting
     * id, and the member is not inserted here. Each insert is its own call, so a JSONException on
     * a later element stops the loop but keeps the rows already inserted.
     */
    public static void insertMeetingMember(String memberString) {
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(memberString);

            JSONObject jsonObject;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                // meetingExists runs one query per element, so an array with several members of
                // the same meeting queries the conference table once for each of them.
                if (meetingExists(jsonObject.getString("meetingid"))) {
                    ContentValues values = new ContentValues();
                    values.put("member_id",
                            jsonObject.getString("user"));
                    values.put("conference_id",
                            jsonObject.getString("meetingid"));
                    values.put("member_number",
                            jsonObject.getString("userphone"));
                    values.put("come_from_type",
                            jsonObject.getInt("usertype"));
                    values.put("role",
                            jsonObject.getInt("userrole"));
                    // No check for an existing row with the same conference and member number is
                    // made before this insert.
                    CPApplication.applicationContext.getContentResolver().insert(
                            ConferenceMemberData.ConferenceMemberMetaData.CONTENT_URI, values);
                }else {
                    MeetHttpRequest.loadMeetByMeetId(CPApplication.applicationContext
                            ,jsonObject.getString("meetingid"));
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The second parameter is the conference id and the first is the member number, as the
     * selection arguments show. deleteMeetingMember(num, id) removes rows with conference_id=id
     * and member_number=num, whatever account they were stored under.
     */
    public static void deleteMeetingMember(String memberString, String string) {
        CPApplication.applicationContext.getContentResolver().delete(
                ConferenceMemberData.ConferenceMemberMetaData.CONTENT_URI,
                "conference_id=? and member_number=?", new String[]{
                        string, memberString});

    }

    /**
     * This is a soft delete. The row is kept with state 3, so meetingExists and
     * isConferenceExisted still find it.
     */
    public static void deleteMeeting(String id) {
        // The row is matched on id, user and enterprise together, so a meeting stored under
        // another login keeps its state.
        String enterprise_id = PreferencesManager.getInstance(CPApplication.applicationContext
        )
                .getLoginInfo("enterprise_id", "0");
        String login_user_id = PreferencesManager.getInstance(CPApplication.applicationContext
        )
                .getLoginInfo("login_User_Id", "0");
        ContentValues values = new ContentValues();
        // state 3: deleted
        values.put("state", 3);
        CPApplication.applicationContext.getContentResolver().update(
                ConferenceData.ConferenceMetaData.CONTENT_URI, values,
                "conference_id=? and login_user_id= ? and enterprise_id= ? ", new String[]{
                        id, login_user_id, enterprise_id});
    }

    /**
     * The message code mMeetHandler switches on; it is the only code the handler acts on, and
     * messages with other codes are ignored.
     */
    private static final int MEET_CANCEL = 0xD3;

    /**
     * Posts the id to the handler rather than updating directly, so the state change has not
     * necessarily been made when this method returns.
     */
    public static void cancelMeeting(String id) {
        Message msg = new Message();
        msg.what = MEET_CANCEL;
        msg.obj = id;
        mMeetHandler.sendMessage(msg);
    }

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that first
     * initialises this class; that thread must have a Looper, or the Handler constructor throws.
     */
    private static Handler mMeetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MEET_CANCEL:
                    String meetId = (String) msg.obj;
                    // Account ids are read when the message is handled, not when cancelMeeting was
                    // called, so a login change in between makes the update match the new
                    // account's row.
                    String login_user_id = PreferencesManager.getInstance(CPApplication.applicationContext
                    )
                            .getLoginInfo("login_User_Id", "0");
                    String enterprise_id = PreferencesManager.getInstance(CPApplication.applicationContext
                    )
                            .getLoginInfo("enterprise_id", "0");
                    ContentValues values = new ContentValues();
                    // state 9: cancelled
                    values.put("state", 9);
                    // Any exception from update is logged and the message is dropped; there is no
                    // retry.
                    try {
                        CPApplication.applicationContext.getContentResolver().update(
                                ConferenceData.ConferenceMetaData.CONTENT_URI,
                                values,
                                "conference_id=? and login_user_id= ? and enterprise_id= ? ",
                                new String[]{meetId, login_user_id, enterprise_id});
                        Log.d("MEEtSaveUtils", "cancelMeeting----meetId=" + meetId);
                    } catch (Exception ex) {
                        Log.d("MEEtSaveUtils", "cancelMeeting");
                        ex.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Looks in the conference table and reports whether the meeting row exists for the current
     * account. It returns false when the cursor is null or the query throws.
     */
    public static boolean meetingExists(String meetingid) {
        Cursor cursor = null;
        String enterprise_id = PreferencesManager.getInstance(CPApplication.applicationContext
        )
                .getLoginInfo("enterprise_id", "0");
        String login_user_id = PreferencesManager.getInstance(CPApplication.applicationContext
        )
                .getLoginInfo("login_User_Id", "0");
        try {
            cursor = CPApplication.applicationContext.getContentResolver().query(
                    ConferenceData.ConferenceMetaData.CONTENT_URI,
                    null,
                    "conference_id=? and login_user_id= ? and enterprise_id= ? ",
                    new String[]{meetingid, login_user_id, enterprise_id}, null);
            if (cursor == null) {
                return false;
            }
            // getCount is read without moving the cursor, and rows in any state count, including
            // cancelled ones with state 9.
            return cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Rewrites the stored fields of an existing meeting and replaces its member list. The member
     * delete runs at once through the resolver, outside the batch, so it takes effect before and
     * apart from the batched conference update and member inserts. Unlike insertMeet, send_message
     * and auto_call are not written here and keep their stored values, while state is reset to 0.
     */
    public static void updateMeet(Context ctx, MeetingRecordItem meet,
                                  ArrayList<ConferenceMember> personDatas) {
        String enterprise_id;
        String login_user_id;
        enterprise_id = PreferencesManager.getInstance(ctx).
                getLoginInfo("enterprise_id", "0");
        login_user_id = PreferencesManager.getInstance(ctx).
                getLoginInfo("login_User_Id", "0");
        ContentValues values = new ContentValues();
        values.put("type", meet.getMeeting_type());
        values.put("theme", meet.getTheme());
        values.put("expect_contact_count", meet.getPeopleCount());
        values.put("expect_time", meet.getMeeting_duration());
        values.put("create_time", meet.getCreateDate());
        values.put("login_user_id", login_user_id);
        values.put("enterprise_id", enterprise_id);
        if (meet.getMeeting_type() == 1) {
            values.put("start_time", meet.getOrderDate());
        } else {
            values.put("start_time", meet.getCreateDate());
        }
        values.put("state", 0);
        ContentProviderOperation conferenceOp = ContentProviderOperation
                .newUpdate(ConferenceData.ConferenceMetaData.CONTENT_URI)
                .withValues(values)
                .withSelection("conference_id=? and enterprise_id= ? and login_user_id= ? ",
                        new String[]{meet.getId(), enterprise_id, login_user_id}).build();
        ctx.getContentResolver().delete(ConferenceMemberData.ConferenceMemberMetaData.CONTENT_URI,
                "conference_id=?",
                new String[]{meet.getId()});

        ArrayList<ContentProviderOperation> ops =
                new ArrayList<ContentProviderOperation>();
        ops.add(conferenceOp);
        // The same -111 and -112 ids skipped in insertMeet are skipped here, so those entries
        // never get member rows on either path.
        for (ConferenceMember member : personDatas) {
            if (!"-111".equals(member.getUserId())
                    && !"-112".equals(member.getUserId())) {
                ContentProviderOperation memberOp = ContentProviderOperation
                        .newInsert(ConferenceMemberData.ConferenceMemberMetaData.CONTENT_URI)
                        .withValue("conference_id",
                                meet.getId())
                        .withValue("member_id", member.getUserId())
                        .withValue("member_number", member.getMemberNumber())
                        .withValue("come_from_type", member.getUserFrom())
                        .withValue("role", member.getAutor())
                        .build();
                ops.add(memberOp);
            }

        }

        if (ops.size() > 0) {
            try {
                ctx.getContentResolver().applyBatch(
                        "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", ops);
            } catch (RemoteException e) {
            } catch (OperationApplicationException e) {
            }
        }

    }

    /**
     * Writes any state value to the conference row; the codes used elsewhere in this class are 0
     * for new, 3 for deleted and 9 for cancelled. When no row matches, update changes nothing and
     * no error is raised.
     */
    public static void updateMeetState(Context ctx, String meetId, int state) {
        String login_user_id;
        login_user_id = PreferencesManager.getInstance(ctx).
                getLoginInfo("login_User_Id", "0");
        String enterprise_id = PreferencesManager.getInstance(ctx).
                getLoginInfo("enterprise_id", "0");
        ContentValues values = new ContentValues();
        values.put("state", state);
        ctx.getContentResolver().update(
                ConferenceData.ConferenceMetaData.CONTENT_URI, values,
                "conference_id=? and login_user_id= ? and enterprise_id= ?",
                new String[]{
                        meetId, login_user_id, enterprise_id
                });

    }

    /**
     * The value passed as state is written to the member's role column. The row is found by
     * conference id and member number only, with no account filter.
     */
    public static void updateMeetAutor(Context ctx, String meetId, String number, int state) {
        ContentValues values = new ContentValues();
        values.put(
                "role",
                state);
        ctx.getContentResolver().update(
                ConferenceMemberData.ConferenceMemberMetaData.CONTENT_URI,
                values,
                "conference_id=? and member_number=?", new String[]{
                        meetId,
                        number});

    }

    /**
     * The same existence test as meetingExists, but it uses a caller-supplied Context and projects
     * only conference_id. A null cursor or any exception counts as not existing.
     */
    private static boolean isConferenceExisted(Context ctx, String meetId) {
        String enterprise_id = PreferencesManager.getInstance(ctx).
                getLoginInfo("enterprise_id", "0");
        String login_user_id = PreferencesManager.getInstance(ctx).
                getLoginInfo("login_User_Id", "0");
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(
                    ConferenceData.ConferenceMetaData.CONTENT_URI, new String[]{
                            "conference_id"
                    },
                    "conference_id=? and login_user_id= ? and enterprise_id= ? ",
                    new String[]{meetId, login_user_id, enterprise_id}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    Log.d(TAG, "isConferenceExisted");
                    return true;
                }

            }
            return false;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

    }

    /**
     * Merges a server list into local storage without rewriting conference rows that are already
     * stored. For each conference it queues a delete of its members, an insert of the conference
     * only when none is stored for this account, and inserts for every server member. All entries
     * share one batch that is applied at the end. The existence check queries immediately while
     * the queued operations run later, so it sees the table as it was before this call.
     */
    public static void insertNewMeetFromServer(Context ctx, List<TConferenceBean> lists) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (int i = 0; i < lists.size(); i++) {
            TConferenceBean tfb = lists.get(i);
            TMeetingBean meet = tfb.getMeetingBean();
            // An entry with a null meeting bean is skipped; the other entries are still applied.
            if (meet == null) continue;
            Log.d(TAG, "insertMeetFromServer---meetId=" + meet.getId());
            List<TMeetingMemberBean> members = tfb.getMemberList();
            // Member rows are deleted by conference id alone, without the account filter used for
            // conference rows.
            ContentProviderOperation delMeetMember = ContentProviderOperation
                    .newDelete(ConferenceMemberData.ConferenceMemberMetaData.CONTENT_URI)
                    .withSelection("conference_id=?",
                            new String[]{meet.getId()})
                    .build();
            ops.add(delMeetMember);
            // A conference that is already stored keeps all its fields, including state; only its
            // members are replaced.
            if (!isConferenceExisted(ctx, meet.getId())) {
                String enterprise_id = PreferencesManager.getInstance(ctx).
                        getLoginInfo("enterprise_id", "0");
                String login_user_id = PreferencesManager.getInstance(ctx).
                        getLoginInfo("login_User_Id", "0");
                ContentValues values = new ContentValues();
                values.put("conference_id",
                        meet.getId());
                values.put(
                        "type",
                        meet.getMeetingtype());
                values.put("theme",
                        meet.getTitle());
                values.put(
                        "expect_contact_count",
                        meet.getMembernumber());
                values.put(
                        "expect_time",
                        meet.getPredicttimelength());

                values.put(
                        "create_time",
                        meet.getCreatetime());

                values.put("login_user_id", login_user_id);
                values.put("enterprise_id", enterprise_id);
                // A null or empty practical length is stored as "0", since TextUtils.isEmpty
                // treats both the same way.
                values.put("total_time",
                        TextUtils.isEmpty(meet.getPracticaltimelength()) ?
                                "0" : meet.getPracticaltimelength());
                // Stored as 0 when isNotifyusingsms is true and 1 when it is false, the same
                // mapping insertMeet uses for send_message.
                if (meet.isNotifyusingsms())
                    values.put("send_message", 0);
                else
                    values.put("send_message", 1);

                // Type 1 takes start_time, end_time and auto_call from the server. Other types
                // take start_time from the creation time and leave end_time and auto_call unset.
                // Here auto_call is 1 when isBookedalldialin is true and 0 otherwise.
                if (Integer.valueOf(meet.getMeetingtype()) == 1) {
                    values.put(
                            "start_time",
                            meet.getStarttime());
                    values.put(
                            "end_time",
                            meet.getPredictendtime());
                    if (meet.isBookedalldialin())
                        values.put("auto_call", 1);
                    else
                        values.put("auto_call", 0);

                } else {
                    values.put("start_time",
                            meet.getCreatetime());
                }

                // State comes from the server's status, while insertMeet always writes 0.
                values.put("state",
                        meet.getStatus());

                ContentProviderOperation conferenceOp = ContentProviderOperation
                        .newInsert(ConferenceData.ConferenceMetaData.CONTENT_URI)
                        .withValues(values).build();
                ops.add(conferenceOp);
            }

            // Each member row takes conference_id from the member bean, not from meet.getId(),
            // which is the id the delete above used.
            for (TMeetingMemberBean member : members) {
                // come_from_type is 3 when the member has no user id and 1 otherwise; for example,
                // a member with user "" and only a phone number is stored with 3.
                ContentProviderOperation memberOp = ContentProviderOperation
                        .newInsert(ConferenceMemberData.ConferenceMemberMetaData.CONTENT_URI)
                        .withValue("conference_id",
                                member.getMeetingid())
                        .withValue("member_id", member.getUser())
                        .withValue("member_number", member.getUserphone())
                        .withValue("come_from_type",
                                TextUtils.isEmpty(member.getUser()) ? 3 : 1)
                        .withValue("role", member.getUserrole())
                        .build();
                ops.add(memberOp);
            }

        }

        // Nothing is written until every entry has been turned into operations, so an exception
        // while building them, such as iterating a null member list, leaves both tables unchanged.
        if (ops.size() > 0) {
            try {
                ctx.getContentResolver().applyBatch(
                        "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", ops);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Replaces each listed conference outright. Per entry it queues a delete of the conference row
     * for the current account, a delete of its members, an insert of the conference built from
     * server data and inserts for the members. The deletes are queued before the inserts for the
     * same id, so they cannot remove the new rows; in the reverse order the fresh rows would be
     * deleted. Unlike insertNewMeetFromServer, stored field values are always replaced with the
     * server's.
     */
    public static void insertMeetFromServer(Context ctx, List<TConferenceBean> lists) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (int i = 0; i < lists.size(); i++) {
            TConferenceBean tfb = lists.get(i);
            TMeetingBean meet = tfb.getMeetingBean();
            // As in insertNewMeetFromServer, an entry with a null meeting bean is skipped.
            if (meet == null) continue;
            Log.d(TAG, "insertMeetFromServer---meetId=" + meet.getId());
            List<TMeetingMemberBean> members = tfb.getMemberList();
            String enterprise_id = PreferencesManager.getInstance(ctx).
                    getLoginInfo("enterprise_id", "0");
            String login_user_id = PreferencesManager.getInstance(ctx).
                    getLoginInfo("login_User_Id", "0");

            ContentProviderOperation delMeet = ContentProviderOperation
                    .newDelete(ConferenceData.ConferenceMetaData.CONTENT_URI)
                    .withSelection("conference_id=? and login_user_id= ? and enterprise_id= ? ",
                            new String[]{meet.getId(), login_user_id, enterprise_id}).build();
            ops.add(delMeet);
            ContentProviderOperation delMeetMember = ContentProviderOperation
                    .newDelete(ConferenceMemberData.ConferenceMemberMetaData.CONTENT_URI)
                    .withSelection("conference_id=?",
                            new String[]{meet.getId()})
                    .build();
            ops.add(delMeetMember);

            ContentValues values = new ContentValues();
            values.put("conference_id",
                    meet.getId());
            values.put("type",
                    meet.getMeetingtype());
            values.put("theme",
                    meet.getTitle());
            values.put("expect_contact_count",
                    meet.getMembernumber());
            values.put("expect_time",
                    meet.getPredicttimelength());

            values.put("create_time",
                    meet.getCreatetime());
            values.put("enterprise_id", enterprise_id);
            values.put("login_user_id", login_user_id);
            values.put("total_time",
                    TextUtils.isEmpty(meet.getPracticaltimelength()) ?
                            "0" : meet.getPracticaltimelength());
            if (meet.isNotifyusingsms())
                values.put("send_message", 0);
            else
                values.put("send_message", 1);

            // This type 1 branch and the send_message and auto_call values match
            // insertNewMeetFromServer, so both paths store the same columns for the same server
            // data.
            if (Integer.valueOf(meet.getMeetingtype()) == 1) {
                values.put("start_time",
                        meet.getStarttime());
                values.put(
                        "end_time",
                        meet.getPredictendtime());
                if (meet.isBookedalldialin())
                    values.put("auto_call", 1);
                else
                    values.put("auto_call", 0);

            } else {
                values.put("start_time",
                        meet.getCreatetime());
            }

            values.put("state",
                    meet.getStatus());

            ContentProviderOperation conferenceOp = ContentProviderOperation
                    .newInsert(ConferenceData.ConferenceMetaData.CONTENT_URI)
                    .withValues(values).build();
            ops.add(conferenceOp);
            // An empty member list leaves the meeting with no member rows, because its old members
            // were deleted above.
            for (TMeetingMemberBean member : members) {
                ContentProviderOperation memberOp = ContentProviderOperation
                        .newInsert(ConferenceMemberData.ConferenceMemberMetaData.CONTENT_URI)
                        .withValue("conference_id", member.getMeetingid())
                        .withValue("member_id", member.getUser())
                        .withValue("member_number", member.getUserphone())
                        .withValue("come_from_type",
                                TextUtils.isEmpty(member.getUser()) ? 3 : 1)
                        .withValue("role", member.getUserrole())
                        .build();
                ops.add(memberOp);
            }

        }

        if (ops.size() > 0) {
            try {
                ctx.getContentResolver().applyBatch(
                        "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", ops);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Replaces the member list of one meeting: the rows for the meeting named by the first entry
     * are deleted, and then every entry is inserted. The list must not be empty, because
     * members.get(0) throws IndexOutOfBoundsException before anything is queued. Entries whose
     * meeting id differs from the first are inserted without their old rows being deleted.
     */
    public static void insertMeetMemberFromServer(Context ctx, List<TMeetingMemberBean> members) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ContentProviderOperation delMeetMember = ContentProviderOperation
                .newDelete(ConferenceMemberData.ConferenceMemberMetaData.CONTENT_URI)
                .withSelection("conference_id=?",
                        new String[]{members.get(0).getMeetingid()})
                .build();
        ops.add(delMeetMember);
        for (TMeetingMemberBean member : members) {
            ContentProviderOperation memberOp = ContentProviderOperation
                    .newInsert(ConferenceMemberData.ConferenceMemberMetaData.CONTENT_URI)
                    .withValue("conference_id",
                            member.getMeetingid())
                    .withValue("member_id", member.getUser())
                    .withValue("member_number", member.getUserphone())
                    .withValue("come_from_type",
                            TextUtils.isEmpty(member.getUser()) ? 3 : 1)
                    .withValue("role", member.getUserrole())
                    .build();
            ops.add(memberOp);
        }


        if (ops.size() > 0) {
            try {
                ctx.getContentResolver().applyBatch(
                        "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", ops);
            } catch (RemoteException e) {
            } catch (OperationApplicationException e) {
            }
        }

    }

    /**
     * Overwrites the expected contact count with newCount for the current account's row. No range
     * check is made, so zero or negative counts are stored as given.
     */
    public static void updateMeetExcCount(Context ctx, String meetId, int newCount) {
        String enterprise_id = PreferencesManager.getInstance(ctx).
                getLoginInfo("enterprise_id", "0");
        String login_user_id = PreferencesManager.getInstance(ctx).
                getLoginInfo("login_User_Id", "0");

        ContentValues values = new ContentValues();
        values.put("expect_contact_count", newCount);
        ctx.getContentResolver().update(
                ConferenceData.ConferenceMetaData.CONTENT_URI,
                values,
                "conference_id=? and login_user_id= ? and enterprise_id= ?",
                new String[]{meetId, login_user_id, enterprise_id});
    }

    public static void updateMeetExcCount(Context ctx, String meetId) {
        String login_user_id = PreferencesManager.getInstance(ctx).
                getLoginInfo("login_User_Id", "0");

        String enterprise_id = PreferencesManager.getInstance(ctx).
                getLoginInfo("enterprise_id", "0");
        ContentValues values = new ContentValues();

        values.put("expect_contact_count", "expect_contact_count+1");
        ctx.getContentResolver().update(
                ConferenceData.ConferenceMetaData.CONTENT_URI,
                values,
                "conference_id=? and login_user_id= ? and enterprise_id= ?",
                new String[]{meetId, login_user_id, enterprise_id});
    }

    /**
     * Recomputes expect_time as the whole minutes between the meeting's start and endDate. The
     * start is create_time for type 0 and start_time for any other type, parsed by
     * VeDate.strToDateMeeting. Any exception, for example reading from a cursor that matched no
     * row, is logged and no update is made.
     */
    public static void updateMeetExcEndTime(Context ctx, String meetId, Date endDate) {
        Cursor cursor = null;
        String login_user_id = PreferencesManager.getInstance(ctx).
                getLoginInfo("login_User_Id", "0");
        String enterprise_id = PreferencesManager.getInstance(ctx).
                getLoginInfo("enterprise_id", "0");
        try {
            cursor = ctx.getContentResolver().query(
                    ConferenceData.ConferenceMetaData.CONTENT_URI,
                    null,
                    "conference_id=? and login_user_id= ? and enterprise_id= ?",

                    new String[]{
                            meetId,
                            login_user_id, enterprise_id
                    }, null);
            if (cursor != null) {
                cursor.moveToFirst();
                String startDate;
                int call_type = cursor.getInt(cursor
                        .getColumnIndex("type"));
                // type 0 starts at creation time, otherwise at the scheduled start
                if (call_type == 0) {
                    startDate = cursor.getString(cursor
                            .getColumnIndex("create_time"));
                } else {
                    startDate = cursor.getString(cursor
                            .getColumnIndex("start_time"));
                }
                Date startt = VeDate.strToDateMeeting(startDate);
                // For example, a start of 10:00:00 and an end of 11:30:45 give d = 5,445,000 ms,
                // then s = 5,445 seconds, then 90 minutes. The division truncates, so the 45
                // seconds are dropped, and an end before the start gives a negative value.
                long d = endDate.getTime() - startt.getTime();
                long s = d / 1000;
                s = s / 60;
                ContentValues values = new ContentValues();
                // The minute count is stored as a string, such as "90", and
                // BigDecimal.valueOf(s).intValue() keeps only the low 32 bits of s.
                values.put("expect_time", String.valueOf(BigDecimal.valueOf(s).intValue()));
                // This selection lists enterprise_id before login_user_id, and the argument array
                // follows that same order.
                ctx.getContentResolver().update(
                        ConferenceData.ConferenceMetaData.CONTENT_URI,
                        values,
                        "conference_id=? and enterprise_id= ? and login_user_id= ? ",
                        new String[]{meetId, enterprise_id, login_user_id});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

    }
}
