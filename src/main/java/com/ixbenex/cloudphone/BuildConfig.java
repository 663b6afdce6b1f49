package com.ixbenex.cloudphone;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.jalrero.cloudphone.xiaov";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "PersonalV";
    public static final int VERSION_CODE = 16060601;
    public static final String VERSION_NAME = "1.7.0";
}
