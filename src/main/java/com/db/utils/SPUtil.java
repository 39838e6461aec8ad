/*
 * Persists small values in the private "info" SharedPreferences file: the app and device token
 * pair, a secretary id and a friends-list version. The secretary and version entries are per user,
 * keyed by a "secretary_" or "version_" prefix plus a user id, so another user reads a different
 * entry. The reads return -1 when no current user exists or nothing was stored. The writes use
 * commit(), which writes synchronously.
 */
package com.db.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.db.bean.DeviceInformationBean;

public class SPUtil {
    private static SPUtil spUtil ;

    /**
     * Creates the instance on first use; every other method here is static and does not need it.
     */
    public static SPUtil getInstance() {
        if (spUtil==null){
            spUtil = new SPUtil();
        }
        return spUtil;
    }

    /**
     * 查询本地存储的apptoken和devicetoken
     * @param context  上下文
     * @return  apptoken和devicetoken的bean
     */
    public static DeviceInformationBean queryDeviceInformation(Context context){
        // The literal string "null" marks a missing value, so a bean is returned only when both
        // tokens are stored; otherwise the result is null. A token actually stored as "null" also
        // counts as missing.
        DeviceInformationBean bean =null;
        SharedPreferences sharedPreferences = context.getSharedPreferences("info", Context.MODE_PRIVATE);
        String apptoken = sharedPreferences.getString("apptoken", "null");
        String devicetoken = sharedPreferences.getString("devicetoken", "null");
        if (!apptoken.equals("null")&&!devicetoken.equals("null")){
            bean = new DeviceInformationBean();
            bean.setApptoken(apptoken);
            bean.setDevicetoken(devicetoken);
        }
        return bean;
    }

    /**
     * 查询秘书id
     * @param context 上下文
     * @return 秘书id
     */
    public static long querySecretary(Context context){
        if (AppUtils.getInstance().getCurrentUser() == null) {
            return -1;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("info", Context.MODE_PRIVATE);
        // Reads the key "secretary_<userId>", which matches what saveSecretary writes when it is
        // given the same user id.
        Long secretary = sharedPreferences.getLong("secretary_"+ AppUtils.getInstance().getCurrentUser().getUser_userid(), -1);
        return secretary;
    }

    /**
     * 查询好友版本
     * @param context 上下文
     * @return 好友版本，无当前用户时为-1
     */
    public static int queryFriendsVersion(Context context){
        // An empty user id also returns -1, so no bare "version_" key is ever read.
        if (AppUtils.getInstance().getCurrentUser() == null || TextUtils.isEmpty(AppUtils.getInstance().getCurrentUser().getUser_userid())) {
            return -1;
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences("info", Context.MODE_PRIVATE);
            int friendsVersion = sharedPreferences.getInt("version_" + AppUtils.getInstance().getCurrentUser().getUser_userid(), -1);
            return friendsVersion;
        }
    }



    /**
     * 本地存储apptoken和devicetoken
     * @param context  上下文
     * @param bean  apptoken和devicetoken的bean
     */
    public static void saveDeviceInformation(Context context,DeviceInformationBean bean){
        SharedPreferences sharedPreferences = context.getSharedPreferences("info", Context.MODE_PRIVATE);
        // Both tokens are written in one edit and one commit.
        sharedPreferences.edit().putString("devicetoken",bean.getDevicetoken())
                .putString("apptoken",bean.getApptoken()).commit();
    }

    /**
     * 本地存储秘书id
     * @param context 上下文
     * @param secretary 秘书id
     * @param userid 当前用户id
     */
    public static void saveSecretary(Context context,long secretary,String userid){
        SharedPreferences sharedPreferences = context.getSharedPreferences("info", Context.MODE_PRIVATE);
        // The user id comes from the argument, not from the current user, so the caller decides
        // whose entry is written.
        sharedPreferences.edit().putLong("secretary_"+userid,secretary).commit();
    }

    /**
     * 本地存储好友版本
     * @param context 上下文
     * @param version 好友版本
     */
    public static void saveFriendsVersion(Context context,int version){
        // With no current user or an empty id nothing is saved; the empty branch skips the write.
        if (AppUtils.getInstance().getCurrentUser()==null||TextUtils.isEmpty(AppUtils.getInstance().getCurrentUser().getUser_userid())){
        }else {
            SharedPreferences sharedPreferences = context.getSharedPreferences("info", Context.MODE_PRIVATE);
            sharedPreferences.edit().putInt("version_"+AppUtils.getInstance().getCurrentUser().getUser_userid(),version).commit();
        }
    }
}
