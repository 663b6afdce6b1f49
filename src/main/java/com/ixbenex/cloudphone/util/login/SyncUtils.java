/*
 * Downloads a prebuilt sync database from the server and maps it into local storage.
 * getDbPathFromServer builds a request from the stored login values and the device id, then asks
 * SyncRequestManager for a download path. When the server answers with code 0, isSyncDB true and a
 * non-empty dbPath, getSyncDb downloads the bytes. It writes them to a file on
 * Utilities.packageQueue, maps that file, sets the last sync time and starts a full sync. Results
 * reach the caller through ObtainDBInterface; the flag passed to getSyncDbErrorHand is false on
 * the failure paths here and true only after a successful mapping.
 */
package com.ixbenex.cloudphone.util.login;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.teldaria.handmessage.HandlerManager;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.message.MessageConstants;
import com.ixbenex.cloudphone.net.base.INetByteCallback;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.sync.SyncRequestManager;
import com.ixbenex.cloudphone.util.PackageData;
import com.ixbenex.cloudphone.util.Utilities;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncUtils {
    public static final String TAG = "SyncUtils";

    /**
     * Callbacks supplied by the caller. The boolean on getSyncDbErrorHand separates success (true,
     * sent with "MAPPING SYNC DB SUCCESS") from failure (false), so it is reached on both
     * outcomes. The low-space case sends the text "-2" as its message.
     */
    public interface ObtainDBInterface{

        /****
         * interface for obtain Sync-DB ERROR HANDLER
         */
        public void getSyncDbErrorHand(String errorMsg, boolean desc);
        /****
         * interface for obtain Sync-DB OVER HANDLER
         */
        public void getSyncDbOverHand();

        /****
         * interface for other
         */
        public void getSyncNormal();
    }


    /***
     * sync db use for download sync database from server
     * after getting database, mapping db into the local store
     * @param ctx context
     * @param lastTime the client's last sync time
     */
    public static void getDbPathFromServer(final Context ctx, String lastTime, final ObtainDBInterface dbFace) {
        // Each value falls back to an empty string when the preference is absent, and it is sent
        // to the server unchanged.
        String login_id =PreferencesManager.getInstance(ctx).getLoginInfo("login_User_Id","");
        String login_account = PreferencesManager.getInstance(ctx).getLoginInfo("login_account", "");
        String company_Number = PreferencesManager.getInstance(ctx).getLoginInfo("factory_num", "");

        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // A null device id is replaced by an empty string so the request parameter is never null.
        String deviceId = tm.getDeviceId() == null ? "" : tm.getDeviceId();

        SyncRequestManager.SyncDBPathParam params = new SyncRequestManager.SyncDBPathParam();
        params.setPhoneNumber(login_account);
        params.setLoginUserId(login_id);
        params.setCnumber(company_Number);
        params.setClientlastSyncTime(lastTime);
        params.setDeviceid(deviceId);
        SyncRequestManager.getSyncUserDB(params,new INetJSONObjectCallback() {
            @Override
            public void onComplete(JSONObject result) {
                Log.d(TAG,"get sync db path result="+result.toString());
                if(!TextUtils.isEmpty(result.toString())){
                    try {
                        // getInt, getBoolean and getString throw JSONException when a key is
                        // missing or has the wrong type, which ends in the "PARSE SERVER RESPONSE
                        // ERROR" callback.
                        int code = result.getInt("code");
                        if(code==0){
                            boolean isSyncDB=result.getBoolean("isSyncDB");
                            // Outcomes: a non-zero code gives a net-path error; isSyncDB false
                            // gives an error followed by getSyncNormal so the caller can fall back
                            // to an ordinary sync; an empty path gives an error; otherwise the
                            // download starts.
                            if(isSyncDB){
                                String dbpath=result.getString("dbPath");
                                Log.d(TAG,"SyncDB net path="+dbpath);
                                if(TextUtils.isEmpty(dbpath)){
                                    dbFace.getSyncDbErrorHand("SERVER GIVE SYNC DB PATH IS EMPTY",false);
                                }else{
                                    // syncTime is read as a string of milliseconds; getSyncDb
                                    // later divides it by 1000.
                                    String syncTime = result.getString("syncTime");
                                    Log.d(TAG,"DownloadSync syncTime="+syncTime);
                                    getSyncDb(ctx,dbpath,syncTime,dbFace);
                                }
                            }else{
                                // Both callbacks fire, in this order: the error first, then
                                // getSyncNormal.
                                dbFace.getSyncDbErrorHand("SERVER NOT ALLOW TO GET SYNC DB",false);
                                //just sync all
                                dbFace.getSyncNormal();
                            }
                        }else{
                            dbFace.getSyncDbErrorHand("GET SYNC DB NET-PATH [ERROR]",false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dbFace.getSyncDbErrorHand("PARSE SERVER RESPONSE ERROR",false);
                    }
                }else{
                    //request server error
                    dbFace.getSyncDbErrorHand("SERVER RESPONSE IS EMPTY",false);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // getMessage may be null, in which case string concatenation appends "null".
                error.printStackTrace();
                dbFace.getSyncDbErrorHand("UNABLE TO DOWNLOAD FILE PATH. ERROR::"+error.getMessage(),false);
            }

            @Override
            public void onFailed() {
                dbFace.getSyncDbErrorHand("PARSE CLIENT REQUEST ERROR",false);
            }
        });
    }


    /**
     * Downloads the raw database bytes from downloadPath and moves the file work onto
     * Utilities.packageQueue, off the network callback. syncTime must parse as a long.
     */
    private static void getSyncDb(final Context ctx,String downloadPath,final String syncTime, final ObtainDBInterface dbFace) {
        SyncRequestManager.downloadSyncDb(downloadPath, new INetByteCallback() {
            @Override
            public void onComplete(final byte[] resume) {
                // With a null byte array nothing is posted and the caller receives no callback.
                if(resume!=null){
                    Log.d(TAG, "DEBUG::RESUME FILE NAME = test_download.db");
                    Utilities.packageQueue.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            File dbFile2=null;
                            try{
                                // The length is converted through BigDecimal only for the log
                                // line; an array length always fits in an int.
                                long length=resume.length;
                                BigDecimal bigDecimal=BigDecimal.valueOf(length);
                                int intValue=bigDecimal.intValue();
                                Log.d(TAG, "DEBUG::RESUME FILE length = "+intValue);
                                //set in to read file ...
                                InputStream is =null;
                                is = new ByteArrayInputStream(resume);

                                BufferedOutputStream bos = null;
                                //store download file to local disk
                                File dbFile = null;
                                String dbName = "test_download.db";
                                File fileDir = null;
                                // On emulated external storage a free-space check runs first.
                                // The file always goes to the app's files directory.
                                if (Environment.isExternalStorageEmulated()) {
                                    fileDir = ctx.getFilesDir();
                                    // The free space is compared with the byte count. If it is
                                    // smaller, "-2" is reported and the method returns before any
                                    // file is created, so the finally block finds dbFile2 still
                                    // null and deletes nothing.
                                    long availableExternalMemorySize = MemoryUtils.getAvailableExternalMemorySize();
                                    if (availableExternalMemorySize < length) {
                                        int sdspace = -2;
                                        dbFace.getSyncDbErrorHand(sdspace+"",false);
                                        return;
                                    }
                                } else {
                                    fileDir = ctx.getFilesDir();
                                }
                                // The name is fixed, so each download overwrites the previous file
                                // in the app's files directory.
                                dbFile = new File(fileDir, dbName);
                                dbFile2 = dbFile;
                                bos = new BufferedOutputStream(new FileOutputStream(dbFile));
                                try {
                                    long total = 0;
                                    int count = 0;
                                    byte[] buffer = new byte[1024];
                                    // Copies the in-memory bytes into the file in chunks of up to
                                    // 1024 bytes, until read returns -1.
                                    while ((count = is.read(buffer)) != -1) {
                                        total += count;
                                        bos.write(buffer, 0, count);
                                    }
                                    bos.flush();
                                } finally {
                                    // Closing in finally releases the file handle even if a write
                                    // fails; the IOException then reaches the outer catch.
                                    bos.close();
                                }
                                is.close();
                                Log.d(TAG, "DEBUG::start mapping DB");
                                // Mapping runs only after the stream has been flushed and closed,
                                // so the whole database is on disk before it is opened.
                                SDCardSQLiteOpenHelper.getInstance().mappingStore(dbFile.getAbsolutePath());
                                Log.d(TAG, "DEBUG::start set last server time:"+syncTime);
                                // Converts milliseconds to seconds, e.g. "123456789" becomes
                                // "123456". A non-numeric syncTime throws NumberFormatException,
                                // which the IOException handler below does not catch; the finally
                                // block still deletes the file.
                                String time_lastit = String.valueOf(Long.valueOf(syncTime) / 1000);
                                Log.d(TAG, "DEBUG::start set last clent time:"+time_lastit);
                                //ONLY TO SET LAST SYNC TIME
                                SyncJniUtils.setAllLastSyncSameTime(time_lastit);
                                // Order after mapping: broadcast the success message, load data,
                                // call getSyncDbOverHand, report success with the true flag, and
                                // then start syncAll.
                                HandlerManager.getInstance().notifyAsync(MessageConstants.DOWNLOAD_SYNCDB_SUCCESS, null);
                                PackageData.setDataInMainThred(ctx);
                                dbFace.getSyncDbOverHand();
                                dbFace.getSyncDbErrorHand("MAPPING SYNC DB SUCCESS", true);
                                SyncJniUtils.syncAll(ctx,false);
                            }catch(IOException ioe){
                                ioe.printStackTrace();
                                // The message ends in "::" and carries no exception detail.
                                dbFace.getSyncDbErrorHand("READ SERVER FILE ERROR::",false);
                            }finally {
                                // the downloaded file is no longer needed once mapped or failed
                                if(dbFile2 != null && dbFile2.exists()) {
                                    dbFile2.delete();
                                }
                            }
                        }

                    });
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // A download failure reports the Volley message; no file was written, so nothing
                // is left to delete.
                dbFace.getSyncDbErrorHand("UNABLE TO DOWNLOAD FILE. ERROR::"+error.getMessage(),false);
            }
        });

    }
}
