/*
 * Turns server JSON text into group and group-member models. parserGrops reads a combined reply
 * with a group array and an optional member array, parserAddGrops reads a bare member array, and
 * parserGrop reads one group object with lenient optional fields. Each returns null on empty input
 * or on any JSONException, so callers get either the whole result or nothing.
 */
package com.ixbenex.cloudphone.sync;

import android.text.TextUtils;
import android.util.Log;

import com.ixbenex.cloudphone.im.model.TImGroup;
import com.ixbenex.cloudphone.im.model.TImGroupMember;
import com.ixbenex.cloudphone.im.model.TImGroups;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupParser {
	
	public static TImGroups parserGrops(String result) {
		try{
			// Every group field is required: one missing key in any element throws and discards
			// all groups parsed so far.
			if (!TextUtils.isEmpty(result)) {	
				TImGroups TIGroup = new TImGroups();
				JSONObject jsonParser = new JSONObject(result);
				JSONArray groupArray = jsonParser.getJSONArray("group");
				List<TImGroup>  list = new ArrayList<TImGroup>();
				for(int i= 0;i <groupArray.length(); i++) {
					TImGroup info = new TImGroup();
					JSONObject object = groupArray.getJSONObject(i);
					info.setId(object.getString("id"));
					info.setCreatetime(object.getString("createtime"));
					info.setGrouptype(object.getInt("grouptype"));
					info.setCreateuser(object.getString("createuser"));
					info.setUpdatetime(object.getString("updatetime"));
					int status = object.getInt("status");
					info.setStatus(status);
					info.setCnumber(object.getString("cnumber"));
					info.setName(object.getString("name"));
					info.setIsservice(object.getInt("isservice"));
					info.setUpdateuser(object.getString("updateuser"));
					list.add(info);
				}
				// Without a groupMember key the member list is left unset rather than set to an
				// empty list.
				if(jsonParser.has("groupMember")) {
					JSONArray groupMemberArray =  jsonParser.getJSONArray("groupMember");
					List<TImGroupMember> groupMem = new ArrayList<TImGroupMember>();
					for(int j = 0; j< groupMemberArray.length(); j++){
						TImGroupMember imGroupMember = new TImGroupMember();
						JSONObject userphone = groupMemberArray.getJSONObject(j);
						imGroupMember.setUserphone(userphone.getString("userphone"));
						// Member status alone is lenient here: a missing or non-numeric status
						// becomes 3 instead of failing the parse.
						try{
							imGroupMember.setStatus(userphone.getInt("status"));
						}catch (JSONException e) {
							imGroupMember.setStatus(3);
						}
						imGroupMember.setGroupid(userphone.getString("groupid"));
						groupMem.add(imGroupMember);
					}
					TIGroup.setGroupMember(groupMem);
				}
				TIGroup.setGroup(list);
				return TIGroup;
			}
		}catch (JSONException e) {
			Log.e("123qa", "parserGrops 1");
			Log.e("", "parsor group and member error:" + e.getMessage());
		}
		return null;
	}
	
	public static List<TImGroupMember>  parserAddGrops(String result) {
		try{
			if(!TextUtils.isEmpty(result)){
				// Here the reply is a top-level array of members, and unlike parserGrops a missing
				// status throws, so the method returns null.
				JSONArray groupMemberArray = new JSONArray(result);
				List<TImGroupMember> groupMem = new ArrayList<TImGroupMember>();
				for(int j = 0; j< groupMemberArray.length(); j++){
					TImGroupMember imGroupMember = new TImGroupMember();
					JSONObject userphone = groupMemberArray.getJSONObject(j);
					imGroupMember.setUserphone(userphone.getString("userphone"));
					imGroupMember.setStatus(userphone.getInt("status"));
					imGroupMember.setGroupid(userphone.getString("groupid"));
					groupMem.add(imGroupMember);
				}
				return groupMem;
			}
		}catch(JSONException e){
			Log.e("123qa", "parserAddGrops 2");
			Log.e("", "parsor group and member error:" + e.getMessage());
		}
		return null;
	}
	
	public static TImGroup parserGrop(String result){
		try{
			if(!TextUtils.isEmpty(result)){
				JSONObject object = new JSONObject(result);
				TImGroup info= new TImGroup();
				// Only id is required; the text fields use optString and become the empty string
				// when absent.
				info.setId(object.getString("id"));
				info.setCreatetime(object.optString("createtime"));
				// JSONObject.NULL.equals also matches the null that opt returns for an absent key,
				// so the setter is skipped both when the key is missing and when it is JSON null;
				// a value that getInt cannot read as a number still throws and yields null.
				if (!JSONObject.NULL.equals(object.opt("grouptype"))) {
					info.setGrouptype(object.getInt("grouptype"));
				}
				info.setCreateuser(object.optString("createuser"));
				info.setUpdatetime(object.optString("updatetime"));
				if (!JSONObject.NULL.equals(object.opt("status"))) {
					info.setStatus(object.getInt("status"));
				}
				info.setCnumber(object.optString("cnumber"));
				info.setName(object.optString("name"));
				if (!JSONObject.NULL.equals(object.opt("isservice"))) {
					info.setIsservice(object.getInt("isservice"));
				}
				info.setUpdateuser(object.optString("updateuser"));
				return info;
			}
		}catch(JSONException e){
			Log.e("123qa", "parserGrop 3");
			Log.e("", "parsor group and member error:" + e.getMessage());
		}
		return null;
	}
}
