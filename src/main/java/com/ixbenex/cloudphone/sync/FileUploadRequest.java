/*
 * Uploads photo files to the user-photo endpoint, each call on a new background thread. fileUpload
 * parses the server reply and reports the outcome to the caller's Handler as msg.what (0 success,
 * 9000 system error, -1 anything else), and on success also records the local jpg path on the
 * given Depart; headImgUpload sends the same request and discards the reply.
 */
package com.ixbenex.cloudphone.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.util.Constants;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadRequest {

    public static void fileUpload(final Map<String, File> files, final Context context, final Handler handler, final Depart dpt){
        new Thread(){
            @Override
            public void run() {
                super.run();
                    String url = Constants.SERVER_ADDR + Constants.MODIFY_USER_PHOTO_SERVER_URL;
                // The query always declares suffix=jpg, whatever files the map holds.
                String pp = "?userid=" + dpt.getUser_id() + "&suffix=jpg";
                FileUpload fileUpload = new FileUpload(context);
                String result = "";
                try {
                    result = fileUpload.postUploadFile(url, pp, files);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed upload leaves result as the empty string, so network errors and blank
                // replies both end here as -1.
                if (result == null || "".equals(result.trim())) {
                    Message msg = Message.obtain();
                    msg.what = -1;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    // Starts at -1 so an unknown code or a malformed reply, which skips the
                    // assignments below, still reports failure.
                    msg.what = -1;
                    try {
                        // The reply is expected as a JSON array whose first element carries the
                        // code; for example [{"code":0}] leads to what 0.
                        JSONArray jsonArray = new JSONArray(result);
                        JSONObject object = jsonArray.getJSONObject(0);
                        int resultCode = object.getInt("code");
                        if (resultCode == 0) {// 成功了
                            msg.what = 0;
                            // Only the file stored under the key jpg updates the Depart's local
                            // path.
                            if (files.containsKey("jpg")) {
                                dpt.setUser_localPath(files.get("jpg")
                                        .getAbsolutePath());
                            }
                        } else if (resultCode == 9000) {
                            msg.what = 9000;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    public static void headImgUpload(final Context context, final Map<String, File> files, final String user_id) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String url = Constants.SERVER_ADDR + Constants.MODIFY_USER_PHOTO_SERVER_URL;
                String pp = "?userid=" + user_id + "&suffix=jpg";
                FileUpload fileUpload = new FileUpload(context);
                try {
                    fileUpload.postUploadFile(url, pp, files);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
