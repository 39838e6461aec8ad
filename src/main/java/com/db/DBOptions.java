/*
 * Holds the process-wide Android Context, app id and app secret in static fields; each getter
 * returns null until its matching setter runs, and later calls to a setter overwrite earlier
 * values.
 */
package com.db;

import android.content.Context;

public class DBOptions {
    private static Context context;
    private static String appId;
    private static String appSecret;

    public static void setContext(Context ctx) {
        DBOptions.context = ctx;
    }

    public static Context getContext() {
        return DBOptions.context;
    }

    public static void setAppId(String id) {
        DBOptions.appId = id;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppSecret(String secret) {
        DBOptions.appSecret = secret;
    }

    public static String getAppSecret() {
        return appSecret;
    }

}
