/*
 * Fetches meeting data from the server through MeetingRequestManager, turns the JSON reply into
 * bean lists with Jackson and writes them to the conference and member content providers through
 * MeetSaveUtils, sometimes also raising a meeting notification or a HandlerManager event. Each
 * public loader issues one request, and its callback either parses inline or posts the parse onto
 * Utilities.parseQueue. Every parser first requires result code 0, then reads the "list" field as
 * a JSON array string. In "all" mode stored conference rows (all of them, or only those with state
 * below 3) and all member rows are deleted before the fetched rows are inserted; any other mode
 * only adds rows.
 */
package com.ixbenex.cloudphone.meeting.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.teldaria.handmessage.HandlerManager;
import com.ixbenex.cloudphone.contentprovider.ConferenceData;
import com.ixbenex.cloudphone.contentprovider.ConferenceMemberData;
import com.ixbenex.cloudphone.im.HandleMessage;
import com.ixbenex.cloudphone.meeting.model.TConferenceBean;
import com.ixbenex.cloudphone.meeting.model.TMeetingBean;
import com.ixbenex.cloudphone.meeting.model.TMeetingMemberBean;
import com.ixbenex.cloudphone.message.NotificationCenter;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.meet.MeetingRequestManager;
import com.ixbenex.cloudphone.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and one constant, so callers use it without an instance and it keeps no
 * state between requests.
 */
public class MeetHttpRequest {
	public static final String TAG = "MeetHttpRequest";
    /**
     * 获取当前管理员下未开始的会议以及正在进行的会议<br>
     * <br>
     * @param ctx
     * @param userId
     */
    public static void loadMeetByUserId(final Context ctx,String userId){
    	Log.d("666","loadMeetByUserId");

        // The parse is posted to Utilities.parseQueue, so the content-provider deletes and inserts
        // run on that queue rather than inside the callback; onError is empty, so a network error
        // leaves the stored meetings untouched.
        MeetingRequestManager.getNoStartOrStartMeeting(userId, new INetJSONObjectCallback() {
            @Override
            public void onComplete(final JSONObject result) {
				Log.d("666","解析会议 "+ result);
				Utilities.parseQueue.postRunnable(new Runnable() {
					@Override
					public void run() {
						// Mode "all" makes the three-argument parseJson delete every stored
						// conference and member row before inserting the fetched list.
						parseJson(ctx,result,"all");
					}
				});
            }

            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onFailed() {
            	Log.e("666", "loadMeetByUserId---error");
            }
        });

    }
		
    /**
     * 获取当前管理员下未开始的会议以及正在进行的会议<br>
     * <br>
     * @param ctx
     * @param userId
     */
    public static void loadMeetByUserId(final Context ctx, String userId, final boolean isDeleteHistory){
    	Log.d("666","loadMeetByUserId");

        MeetingRequestManager.getNoStartOrStartMeeting(userId, new INetJSONObjectCallback() {
            @Override
            public void onComplete(final JSONObject result) {
				Log.d("666","解析会议 "+ result);
				Utilities.parseQueue.postRunnable(new Runnable() {
					@Override
					public void run() {
						// The four-argument parseJson deletes only conferences matching state<3,
						// so rows with a higher state survive this refresh.
						parseJson(ctx,result,"all",isDeleteHistory);
					}
				});
            }

            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onFailed() {
            	Log.e("666", "loadMeetByUserId---error");
            }
        });

    }

		
   /**
    * 获取指定会议ID的会议详情<br>
    * <br>
    * @param ctx
    * @param meetingid
    */
   public static void loadNewMeetByMeetId(final Context ctx, String meetingid){
       MeetingRequestManager.getMeetingDetail(meetingid, new INetJSONObjectCallback() {

           @Override
           public void onComplete(JSONObject result) {
			   Log.d("MeetHttpRequest", "loadMeetByMeetId---result="+result);
			   // Parses directly in the callback, not on parseQueue; mode "meetId" skips the table
			   // clearing, so the fetched meeting is added through insertNewMeetFromServer
			   // alongside the existing rows.
			   parseNewMeetJson(ctx,result,"meetId");
           }

           @Override
           public void onError(VolleyError error) {

           }

           @Override
           public void onFailed() {

           }
       });
   }
    /**
     * 获取指定会议ID的会议详情<br>
     * <br>
     * @param ctx
     * @param meetingid
     */
    public static void loadMeetByMeetId(final Context ctx, String meetingid){
        MeetingRequestManager.getMeetingDetail(meetingid, new INetJSONObjectCallback() {
            
            @Override
            public void onComplete(JSONObject result) {
				Log.d("MeetHttpRequest", "loadMeetByMeetId---result="+result);
				// Works like loadNewMeetByMeetId, except that parseJson writes the rows through
				// insertMeetFromServer.
				parseJson(ctx,result,"meetId");
            }
            
            @Override
            public void onError(VolleyError error) {
                
            }
            
            @Override
            public void onFailed() {
                
            }
        });
    }
		
		public static void loadMeetByMeetIdForNotify(final Context ctx, String meetingid){
        MeetingRequestManager.getMeetingDetail(meetingid, new INetJSONObjectCallback() {
            
            @Override
            public void onComplete(final JSONObject result) {
                // Nothing is written to the content providers on this path; the parse only feeds
                // the notification.
                Utilities.parseQueue.postRunnable(new Runnable() {
				
				@Override
				public void run() {
					if(!TextUtils.isEmpty(result.toString())){
							try {
									int code = result.getInt("code");
									if(code != 0)
									{
										return;
									}
									String list = result.getString("list");
									
									ObjectMapper mapper = new ObjectMapper();
									List<TConferenceBean> myObjects = mapper.readValue(
										list.toString(), new TypeReference<List<TConferenceBean>>() {
									});
								// Only the first conference in the list is shown. Its type, member
								// count and predicted length arrive as strings, and
								// Integer.valueOf throws NumberFormatException on a null or
								// non-numeric value, which the generic catch swallows, so no
								// notification appears.
								if(myObjects != null && myObjects.size()>0){
									TConferenceBean tConferenceBean = myObjects.get(0);
									HandleMessage.showMeetingNotification(tConferenceBean.getMeetingBean().getTitle(), 
									Integer.valueOf(tConferenceBean.getMeetingBean().getMeetingtype()), tConferenceBean.getMeetingBean().getId(),
									Integer.valueOf(tConferenceBean.getMeetingBean().getMembernumber()), 
									tConferenceBean.getMeetingBean().getStarttime(),
									Integer.valueOf(tConferenceBean.getMeetingBean().getPredicttimelength()));
								}
                               } catch (JSONException e) {
									Log.e("", "parser login ver error :" + e.getMessage());
							  } catch (Exception e) {
									e.printStackTrace();
							 }
						}
								
					}
				});
            }
            
            @Override
            public void onError(VolleyError error) {
                
            }
            
            @Override
            public void onFailed() {
                
            }
        });
    }
    /**
     * 解析会议信息<br>
     * <br>
     * @param ctx
     * @param result
     */
	private static void parseJson(Context ctx, JSONObject result, String mode, boolean isDeleteHistory){
		if(!TextUtils.isEmpty(result.toString())){
			try {
					// getInt and getString throw JSONException when "code" or "list" is missing,
					// ending the parse in the first catch before anything is deleted.
					int code = result.getInt("code");
					if(code != 0)
					{
						return;
					}
					String list = result.getString("list");
					
					ObjectMapper mapper = new ObjectMapper();
					// The list is deserialized before any delete, so a malformed list throws first
					// and the stored rows stay as they were.
					List<TConferenceBean> myObjects = mapper.readValue(
						list.toString(), new TypeReference<List<TConferenceBean>>() {
					});
					if(TextUtils.equals(mode, "all")) {
						// Conference rows matching state<? are deleted with 3 bound as the
						// argument, while the member table is cleared completely.
						String selection = "state<?";
						String[] selectionArgs = {String.valueOf(3)};
						ctx.getContentResolver().delete(ConferenceData.ConferenceMetaData.CONTENT_URI, selection, selectionArgs);
						ctx.getContentResolver().delete(ConferenceMemberData.ConferenceMemberMetaData.CONTENT_URI, null, null);
					}
					// An empty list still leaves the tables cleared in "all" mode, because the
					// deletes have already run.
					if(myObjects != null && myObjects.size()>0){
						Log.d("MeetHttpRequest", "插入会议 "+myObjects.size());
							MeetSaveUtils.insertMeetFromServer(ctx, myObjects);
					}
					
	               } catch (JSONException e) {
						Log.e("", "parser login ver error :" + e.getMessage());
				  } catch (Exception e) {
						e.printStackTrace();
				 } finally {
						Log.d("555", "会议解析完成");
						
				 }
		}
	}

	public static void loadHistoryMeetMemberByMeetId(final Context ctx, String meetingid){
		// The member parse runs on Utilities.parseQueue. Listeners on event 401 get a result even
		// when the request completes with an error code, and null when onError or onFailed fires.
		MeetingRequestManager.getHistoryMeetingMember(meetingid, new INetJSONObjectCallback() {

			@Override
			public void onComplete(final JSONObject result) {
				Log.d("666","解析会议 "+ result);
				Utilities.parseQueue.postRunnable(new Runnable() {
					@Override
					public void run() {
						parseOnlyMemberJson(ctx,result);
					}
				});
			}

			@Override
			public void onError(VolleyError error) {
				HandlerManager.getInstance().notifyAsync(401, null);
			}

			@Override
			public void onFailed() {
				HandlerManager.getInstance().notifyAsync(401, null);
			}
		});
	}

	/**
	 * 解析会议成员信息<br>
	 * <br>
	 * @param ctx
	 * @param result
	 */
	private static void parseOnlyMemberJson(Context ctx, JSONObject result){
		// An empty result string skips the try and reaches the final notify with null, as do both
		// exception paths.
		if(!TextUtils.isEmpty(result.toString())){
			try {
				int code = result.getInt("code");
				if(code != 0)
				{
					HandlerManager.getInstance().notifyAsync(401, null);
					return;
				}
				String list = result.getString("list");
				Log.d("12345",list);
				ObjectMapper mapper = new ObjectMapper();
				List<TMeetingMemberBean> myObjects = mapper.readValue(
						list.toString(), new TypeReference<List<TMeetingMemberBean>>() {
						});
				if(myObjects != null && myObjects.size()>0){
					// 去除同一会议中重复的成员(按电话号码)
					List<TMeetingMemberBean> tempList = new ArrayList<TMeetingMemberBean>();
					// Keeps the first member seen for each meetingid and userphone pair by
					// scanning the kept list, which costs quadratic time in the list size; for
					// example members (m1,100), (m1,200), (m1,100) become (m1,100), (m1,200).
					for(TMeetingMemberBean tmb: myObjects) {
						// The first member is added without a scan because there is nothing to
						// compare it against yet.
						if(tempList.isEmpty()) {
							tempList.add(tmb);
						} else {
							boolean exx = false;
							for (TMeetingMemberBean be: tempList) {
								if(TextUtils.equals(tmb.getMeetingid(), be.getMeetingid()) &&
									TextUtils.equals(tmb.getUserphone(), be.getUserphone())) {
									exx = true;
									break;
								}
							}
							if(!exx) {
								tempList.add(tmb);
							}
						}
					}
					// Only the deduplicated list is stored and then sent as the event payload, so
					// listeners see the same rows that were inserted.
					MeetSaveUtils.insertMeetMemberFromServer(ctx, tempList);

					HandlerManager.getInstance().notifyAsync(401, tempList);
					return;
				}
				// Reached when the list deserializes to null or to an empty list.
				HandlerManager.getInstance().notifyAsync(401, null);
				return;

			} catch (JSONException e) {
				Log.e("", "parser login ver error :" + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		HandlerManager.getInstance().notifyAsync(401, null);
	}
    /**
     * 解析会议信息<br>
     * <br>
     * @param ctx
     * @param result
     */
	private static void parseJson(Context ctx, JSONObject result, String mode){
		if(!TextUtils.isEmpty(result.toString())){
			try {
					int code = result.getInt("code");
					if(code != 0)
					{
						return;
					}
					String list = result.getString("list");
					
					ObjectMapper mapper = new ObjectMapper();
					List<TConferenceBean> myObjects = mapper.readValue(
						list.toString(), new TypeReference<List<TConferenceBean>>() {
					});
					if(TextUtils.equals(mode, "all")) {
						// Unlike the four-argument overload, this clears every conference row,
						// whatever its state.
						ctx.getContentResolver().delete(ConferenceData.ConferenceMetaData.CONTENT_URI, null, null);
						ctx.getContentResolver().delete(ConferenceMemberData.ConferenceMemberMetaData.CONTENT_URI, null, null);
					}
					if(myObjects != null && myObjects.size()>0){
						Log.d("MeetHttpRequest", "插入会议 "+myObjects.size());
							MeetSaveUtils.insertMeetFromServer(ctx, myObjects);
					}
					
	               } catch (JSONException e) {
						Log.e("", "parser login ver error :" + e.getMessage());
				  } catch (Exception e) {
						e.printStackTrace();
				 } finally {
						Log.d("555", "会议解析完成");
						
				 }
		}
	}
	/**
	 * 解析会议信息<br>
	 * <br>
	 * @param ctx
	 * @param result
	 */
	private static void parseNewMeetJson(Context ctx, JSONObject result, String mode){
		if(!TextUtils.isEmpty(result.toString())){
			try {
				Log.e("MeetHttpRequest", "result="+result);
				int code = result.getInt("code");
				if(code != 0)
				{
					return;
				}
				String list = result.getString("list");
				// Here the delete comes before deserialization, so in "all" mode the tables are
				// cleared even when readValue then throws; loadNewMeetByMeetId passes "meetId" and
				// never reaches this branch.
				if(TextUtils.equals(mode, "all")) {
					ctx.getContentResolver().delete(ConferenceData.ConferenceMetaData.CONTENT_URI, null, null);
					ctx.getContentResolver().delete(ConferenceMemberData.ConferenceMemberMetaData.CONTENT_URI, null, null);
				}
				ObjectMapper mapper = new ObjectMapper();
				List<TConferenceBean> myObjects = mapper.readValue(
						list.toString(), new TypeReference<List<TConferenceBean>>() {
				});
				// Rows are stored through insertNewMeetFromServer, whereas parseJson uses
				// insertMeetFromServer.
				if(myObjects != null && myObjects.size()>0){
					Log.d("MeetHttpRequest", "插入会议 "+myObjects.size());
					MeetSaveUtils.insertNewMeetFromServer(ctx, myObjects);
				}

			} catch (JSONException e) {
				Log.e("", "parser login ver error :" + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				Log.d("555", "会议解析完成");

			}
		}
	}
	public static void loadMeetByMeetIdWithNotify(final Context ctx, final String meetingid){
		MeetingRequestManager.getMeetingDetail(meetingid, new INetJSONObjectCallback() {

			@Override
			public void onComplete(JSONObject result) {
				// Parses inline in the callback, stores every fetched conference, then raises at
				// most one notification through NotificationCenter, for the bean whose meeting id
				// equals meetingid.
				if(!TextUtils.isEmpty(result.toString())){
					try {
						Log.e("MeetHttpRequest", "result="+result);
						int code = result.getInt("code");
						if(code != 0)
						{
							return;
						}
						String list = result.getString("list");

						ObjectMapper mapper = new ObjectMapper();
						List<TConferenceBean> myObjects = mapper.readValue(
								list, new TypeReference<List<TConferenceBean>>() {
								});
						if(myObjects != null && myObjects.size()>0){
							//进行批量入库操作
							MeetSaveUtils.insertNewMeetFromServer(ctx, myObjects);
							// Insertion happens before this scan, so a NumberFormatException from
							// Integer.valueOf below leaves the rows stored but shows no
							// notification.
							for(int i=0;i<myObjects.size();i++) {
								TConferenceBean tfb = myObjects.get(i);
								TMeetingBean meet = tfb.getMeetingBean();
								if(meet==null){
									// A bean with no meeting ends the whole scan, not just that
									// entry, so later beans are never checked.
									break;
								}
								if(!TextUtils.equals(meetingid, meet.getId())) {
									continue;
								}
								int state = Integer.valueOf(meet.getStatus());
								// 状态 3、9、4 不发通知
								if(3 == state || 9 == state || 4 == state) {
									// Because this is a break, a matching meeting in a skipped
									// state also ends the loop; no other bean is considered.
									break;
								}
								int meetType = Integer.valueOf(meet.getMeetingtype());
								String startTime = null;
								// Type 0 meetings use createtime as the start time shown, and
								// every other type uses starttime; for example, a type 1 meeting
								// reports its starttime.
								if (meetType == 0) {
									startTime = meet.getCreatetime();
								} else {
									startTime = meet.getStarttime();
								}
								NotificationCenter.getInstance().meetingNotification(ctx,
										meet.getId(),
										meet.getTitle(),
										meetType,
										Integer.valueOf(meet.getMembernumber()),
										startTime,
										Integer.valueOf(meet.getPredicttimelength()));
								// Stops after the first matching meeting, so several beans with
								// the same id raise only one notification.
								break;
							}

						}

					} catch (JSONException e) {
						Log.e("", "parser login ver error :" + e.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						Log.d("555", "会议解析完成");

					}
				}
			}

			@Override
			public void onError(VolleyError error) {

			}

			@Override
			public void onFailed() {

			}
		});
	}
}
