package com.elravo.conferencedriver.external;

import android.util.Log;

import java.util.UUID;

/**
 * @class UUIDGenerator
 * @description the generator uuid string
 */
public class UUIDGenerator {
    private static final String LOG_TAG = UUIDGenerator.class.getCanonicalName();

    /**
     * @return String uuid
     * @description 生成一个唯一的Id
     */
    public static String uuid() {
        // A random version-4 UUID as a 36-character hyphenated string; every call is logged at
        // debug level.
        String uuid_string = UUID.randomUUID().toString();
        Log.d(LOG_TAG, "the generate uuid = " + uuid_string);
        return uuid_string;
    }
}
