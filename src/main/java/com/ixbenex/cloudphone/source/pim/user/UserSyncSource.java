package com.ixbenex.cloudphone.source.pim.user;

import android.content.Context;

import com.jalrero.gallavio.engine.SyncItem;
import com.jalrero.gallavio.engine.SyncSourceListener;
import com.util.log.Logger;
import com.ixbenex.cloudphone.net.base.Utils;
import com.ixbenex.cloudphone.sync.model.UserSyncBean;
import com.ixbenex.cloudphone.util.Jackson;

/**
 * Supports the sync of users
 * 
 */
public class UserSyncSource implements SyncSourceListener {

    /**
     * Log tag for this sync source.
     */
    private static final String TAG = "UserSyncSource";

    /**
     * Every add, update and delete from the sync engine is delegated to this manager.
     */
    private UserManager dm = null;

    public UserSyncSource(Context ctx) {
        dm = new UserManager(ctx);
    }

    /**
     * Item from the server must be added on the local datastore
     */
    @Override
    public void addItem(SyncItem item) {
        Logger.info(TAG, "New item " + item.getKey() + " from server.");
        System.err.println("=========addItem :  New item " + item.getKey() + " from server.");
        // Parsing string from server
        byte[] itemContent = item.getContent();
        // Only the first 2048 bytes are logged, decoded with the platform charset. A multi-byte
        // character at the cut may be garbled in the log. Content must be non-null, since this
        // check is outside the try.
        if (itemContent.length > 2048) {
            // Save 2kb only
            String logContent = new String(itemContent, 0, 2048);
            Logger.trace(TAG, logContent);
            Logger.trace(TAG, "Item content is too big, logging 2KB only");
        } else {
            String logContent = new String(itemContent);
            Logger.trace(TAG, logContent);
        }

        // Now that we have a Java cuser we can save it on the
        // local device
        try {
            UserSyncBean userSyncBean = jsonToBean(itemContent);
            if (userSyncBean != null) {
                long id = dm.add(userSyncBean);

                // Updating the item with the local id
                item.setKey(String.valueOf(id));
                System.err.println("=========addItem id: " + id);
            } else {
                Logger.error(TAG, "add error");
            }
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.error(TAG, "Cannot save user", t);
        }

    }

    /**
     * Delete of an item from the server must be performed on local datastore
     */
    @Override
    public void deleteItem(String key) {
        Logger.info(TAG, "Delete from server for item " + key);
        // Requires the cuser id that is the key of the item
        try {

            // A non-numeric key or a missing row ends in the same catch and is only logged.
            long id = Long.parseLong(key);
            System.err.println("=========deleteItem id: " + id);
            dm.delete(id);

        } catch (Exception e) {
            Logger.error(TAG, "Invalid item id " + key, e);
        }

    }

    /**
     * Update from the server as to be performed on local datastore
     */
    @Override
    public void updateItem(SyncItem item) {
        Logger.info(TAG, "Updated item " + item.getKey() + " from server.");
        // This stays -1 when the key does not parse. update ignores it and uses the bean's own id.
        long id = -1;
        try {
            try {
                id = Long.parseLong(item.getKey());
            } catch (Exception e) {
                Logger.error(TAG, "Invalid user id " + item.getKey(), e);
            }
            UserSyncBean userSyncBean = jsonToBean(item.getContent());
            if (userSyncBean != null) {
                dm.update(id, userSyncBean);
            } else {
                Logger.error(TAG, "update error");
            }

        } catch (Throwable t) {
            Logger.error(TAG, "Cannot update user ", t);
        }
    }

    /**
     * Parses the UTF-8 JSON payload from the server into a UserSyncBean.
     * @param info raw item content
     * @return the parsed bean, or null on failure
     */
    private UserSyncBean jsonToBean(byte[] info) {
        // Returns null on any decoding or parsing failure. Callers check for null and log instead
        // of writing.
        UserSyncBean bean = null;
        try {
            String uInfo = new String(info, "UTF-8");
            Logger.trace(TAG, "<<----------user  string from server : " + uInfo);
            bean = (UserSyncBean) Jackson.JsonToObject(uInfo, UserSyncBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * The JSON is passed through Utils.Encryption before UTF-8 encoding. Returns null if either
     * step throws.
     */
    private byte[] beanToJson(UserSyncBean bean) {
        byte[] bytes = null;
        try {
            String content = Jackson.toJSONString(bean);
            Logger.trace(TAG, "---------->>user  string from client : " + content);
            bytes = Utils.Encryption(content).getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
