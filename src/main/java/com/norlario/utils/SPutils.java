/*
 * Persists small per-app and per-user values in Android SharedPreferences; each method opens its
 * named file, writes or reads one or two keys, and returns. Most methods share the "info" file and
 * build keys from a fixed prefix plus a phone number or the current user's id, so one prefix keeps
 * a separate value per user, while the rest use their own small files. Writes go through commit(),
 * which writes synchronously, and its boolean result is not checked. Reads return a fixed default
 * when a key is absent, so "never saved" shows up only as that default.
 */
package com.norlario.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.db.bean.DeviceInformationBean;
import com.db.DBClient;

/**
 * SharedPreferences类
 */
public class SPutils {

	/**
	 * 判断是否第一次打开APP
	 * @param context
	 * @return
	 */
	public static boolean isFirstOpen(Context context,String mobile){
		SharedPreferences sp = context.getSharedPreferences("info",Context.MODE_PRIVATE);
		// The default true means a mobile with no saved flag counts as a first open, until
		// saveFirstOpen stores false for that same mobile.
		boolean firstOpen = sp.getBoolean("firstOpen_" + mobile,true);
		return firstOpen;
	}

	/**
	 * 保存第一次打开APP记录
	 * @param context
	 * @param firstOpen 是否第一次打开
	 * @param mobile
	 */
	public static void saveFirstOpen(Context context,boolean firstOpen,String mobile){
		SharedPreferences sp = context.getSharedPreferences("info",Context.MODE_PRIVATE);
		// The key must be built exactly as in isFirstOpen, "firstOpen_" plus mobile, or the flag
		// is never read back.
		sp.edit().putBoolean("firstOpen_" + mobile,firstOpen).commit();
	}


	/**
	 * 保存自拍base64
	 * @param context
	 * @param mobile
	 * @param selfieBase64 selfie_base64
	 */
	public static void saveSelfieBase64(Context context,String mobile,String selfieBase64){
		SharedPreferences sp = context.getSharedPreferences("info",Context.MODE_PRIVATE);
		// The whole base64 text is one string value in the shared "info" file; a null selfieBase64
		// removes the key instead of storing anything.
		sp.edit().putString("selfieBase64_" + mobile,selfieBase64)
				.commit();
	}

	/**
	 * 查询自拍base64
	 * @param context
	 * @param mobile
	 * @return
	 */
	public static String querySelfieBase64(Context context,String mobile){
		SharedPreferences sp = context.getSharedPreferences("info",Context.MODE_PRIVATE);
		// An empty string means nothing was saved for this mobile.
		return sp.getString("selfieBase64_" + mobile,"");
	}

	/**
	 * 保存驾驶证人像面base64
	 *
	 * @param context
	 * @param mobile
	 * @param drivingLicenseFaceBase64
	 *            driving_license_face_base64
	 */
	public static void saveDrivingLicenseFaceBase64(Context context, String mobile, String drivingLicenseFaceBase64) {
		SharedPreferences sp = context.getSharedPreferences("info", Context.MODE_PRIVATE);
		// Same per-mobile key scheme as the selfie image, only with its own prefix.
		sp.edit().putString("drivingLicenseFaceBase64_" + mobile, drivingLicenseFaceBase64).commit();
	}

	/**
	 * 查询驾驶证人像面base64
	 * @param context
	 * @param mobile
	 * @return
	 */
	public static String queryDrivingLicenseFaceBase64(Context context,String mobile){
		SharedPreferences sp = context.getSharedPreferences("info",Context.MODE_PRIVATE);
		return sp.getString("drivingLicenseFaceBase64_" + mobile,"");
	}

	/**
	 * 保存身份证人像面base64
	 *
	 * @param context
	 * @param idFaceBase64
	 */
	public static void saveIdFaceBase64(Context context, String mobile, String idFaceBase64) {
		SharedPreferences sp = context.getSharedPreferences("info", Context.MODE_PRIVATE);
		sp.edit().putString("idFaceBase64_" + mobile, idFaceBase64).commit();
	}

	/**
	 * 查询身份证人像面base64
	 * @param context
	 * @param mobile
	 * @return
	 */
	public static String queryIdFaceBase64(Context context,String mobile){
		SharedPreferences sp = context.getSharedPreferences("info",Context.MODE_PRIVATE);
		return sp.getString("idFaceBase64_" + mobile,"");
	}

	/**
	 * 保存身份证背面base64
	 *
	 * @param context
	 * @param mobile
	 * @param idBackBase64 id_back_base64
	 */
	public static void saveIdBackBase64(Context context, String mobile, String idBackBase64) {
		SharedPreferences sp = context.getSharedPreferences("info", Context.MODE_PRIVATE);
		sp.edit().putString("idBackBase64_" + mobile, idBackBase64).commit();
	}

	/**
	 * 查询身份证背面base64
	 * @param context
	 * @param mobile
	 * @return
	 */
	public static String queryIdBackBase64(Context context,String mobile){
		SharedPreferences sp = context.getSharedPreferences("info",Context.MODE_PRIVATE);
		return sp.getString("idBackBase64_" + mobile,"");
	}

	/**
	 * 保存设备信息
	 * @param context
	 * @param deviceInformationBean
	 */
	public static void saveDeviceInformation(Context context,DeviceInformationBean deviceInformationBean){
		SharedPreferences sp = context.getSharedPreferences("info",Context.MODE_PRIVATE);
		// The bean must be non-null; a null token removes that key, after which
		// queryDeviceInformation returns null.
		sp.edit().putString("devicetoken",deviceInformationBean.getDevicetoken())

				 .putString("apptoken",deviceInformationBean.getApptoken())
				 .commit();
	}

	/**
	 * 查询设备信息
	 * @param context
	 * @return
	 */
	public static DeviceInformationBean queryDeviceInformation(Context context){
		SharedPreferences sp = context.getSharedPreferences("info",Context.MODE_PRIVATE);
		// The literal text "null" is the missing-key default for both tokens.
		String apptoken = sp.getString("apptoken","null");
		String devicetoken = sp.getString("devicetoken","null");
		DeviceInformationBean deviceInformationBean = null;
		// Both tokens must be present, otherwise the result is null and callers must check for it;
		// a token saved as the text "null" also counts as absent.
		if(!apptoken.equals("null") && !devicetoken.equals("null")){
			deviceInformationBean = new DeviceInformationBean();
			deviceInformationBean.setApptoken(apptoken);
			deviceInformationBean.setDevicetoken(devicetoken);
		}
		return deviceInformationBean;
	}

	/**
	 * Keyed by the phone argument, while querySecretary keys by the current user's id, so this
	 * value is read back only when the caller passes that id as phone.
	 */
	public static void saveSecretary(Context context,long firstLoginTime,String phone){
		SharedPreferences sp = context.getSharedPreferences("info",Context.MODE_PRIVATE);
		sp.edit().putLong("secretary_" + phone, firstLoginTime).commit();
	}

	public static long querySecretary(Context context){
		SharedPreferences sp = context.getSharedPreferences("info",Context.MODE_PRIVATE);
		// getUserId is called directly on getCurrentUser's result, so a signed-in user is needed;
		// -1 means nothing was saved.
		return sp.getLong("secretary_" + DBClient.getInstance().getCurrentUser().getUserId(), -1);
	}

	/**
	 * Stores model under "version_" plus the current user's id, so each account keeps its own
	 * value; like querySecretary it needs a signed-in user.
	 */
	public static void saveFriendsVersion(Context context,int model){
		SharedPreferences sp = context.getSharedPreferences("info",Context.MODE_PRIVATE);
		sp.edit().putInt("version_" + DBClient.getInstance().getCurrentUser().getUserId(), model).commit();
	}

	public static int queryFriendsVersion(Context context){
		SharedPreferences sp = context.getSharedPreferences("info",Context.MODE_PRIVATE);
		// -1 when this user never saved a value.
		return sp.getInt("version_" + DBClient.getInstance().getCurrentUser().getUserId(), -1);
	}

	/**
	 * The phone string itself is the key in the shared "info" file, with no prefix, so it must not
	 * coincide with any other key stored there.
	 */
	public static void saveHotlinePhone(Context context,String phone,String hotline){
		SharedPreferences sp = context.getSharedPreferences("info",Context.MODE_PRIVATE);
		sp.edit().putString(phone,hotline).commit();
	}

	public static String queryHotlinePhone(Context context,String phone){
		SharedPreferences sp = context.getSharedPreferences("info",Context.MODE_PRIVATE);
		// A missing entry comes back as the text "null", not as a null reference.
		return sp.getString(phone, "null");
	}

	/**
	 * 保存app广告图文件路径
	 * @param context
	 * @param appAdvertisingFilePath
	 */
	public static void saveAppAdvertisingFilePath(Context context,String appAdvertisingFilePath){
		SharedPreferences sp = context.getSharedPreferences("info",Context.MODE_PRIVATE);
		// One app-wide path, not tied to any user.
		sp.edit().putString("appAdvertisingFilePath",appAdvertisingFilePath).commit();
	}

	/**
	 * 查询广告图文件路径
	 * @param context
	 * @return
	 */
	public static String queryAppAdvertisingFilePath(Context context){
		SharedPreferences sp = context.getSharedPreferences("info",Context.MODE_PRIVATE);
		return sp.getString("appAdvertisingFilePath", "");
	}


	public static void saveIsSelectedPrompt(Context context, boolean isSelectedBoolean){

		// Kept in its own "isSelected" file under the key "Selected"; an unset flag reads as
		// false.
		SharedPreferences sp=context.getSharedPreferences("isSelected",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=sp.edit();
		edit.putBoolean("Selected",isSelectedBoolean);
		edit.commit();
	}
	public static boolean queryIsSelectedPrompt(Context context){
		SharedPreferences sp=context.getSharedPreferences("isSelected",Context.MODE_PRIVATE);
		boolean isSelectedBoolean=sp.getBoolean("Selected",false);
		return isSelectedBoolean;
	}
	/**
	 * Only ever writes true under the given key in the "currentUser" file; nothing here sets it
	 * back to false, so once saved, queryIsShow stays true for that key.
	 */
	public static void saveShow(Context context,String show){
		SharedPreferences sp=context.getSharedPreferences("currentUser",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=sp.edit();
		edit.putBoolean(show, true);
		edit.commit();
	}
	public static boolean queryIsShow(Context context,String show) {

		SharedPreferences sp=context.getSharedPreferences("currentUser",Context.MODE_PRIVATE);

		// False until saveShow has been called with the same key.
		boolean isShow=sp.getBoolean(show,false);

		return isShow;
	}

	public  static void saveToday(Context context,String today) {
		// Holds one string in the "today" file; each call overwrites the previous value.
		SharedPreferences sp=context.getSharedPreferences("today",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=sp.edit();
		edit.putString("StoreToday",today);
		edit.commit();
	}

	public static String queryToday(Context context) {
		SharedPreferences sp=context.getSharedPreferences("today",Context.MODE_PRIVATE);
		String storeToday=sp.getString("StoreToday","");
		return storeToday;
	}

	public static void saveWXPayCode(Context context,int WXPayCode) {
		SharedPreferences sp=context.getSharedPreferences("PayCode",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=sp.edit();
		edit.putInt("PayCode",WXPayCode);
		edit.commit();
	}

	public static int queryWXPayCode(Context context) {
		SharedPreferences sp=context.getSharedPreferences("PayCode",Context.MODE_PRIVATE);
		// Returns 1 when no code has been saved.
		int WXPayCode=sp.getInt("PayCode",1);
		return WXPayCode;
	}

	public static void saveDeviceToken(Context context,String saveDeviceToken){
		// A separate file from the "devicetoken" key that saveDeviceInformation writes to "info",
		// so neither store sees the other's value.
		SharedPreferences sp=context.getSharedPreferences("DeviceToken",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=sp.edit();
		edit.putString("DeviceToken",saveDeviceToken);
		edit.commit();
	}

	public static String queryDeviceToken(Context context){
		SharedPreferences sp=context.getSharedPreferences("DeviceToken",Context.MODE_PRIVATE);
		// Empty string when absent.
		String deviceToken=sp.getString("DeviceToken","");
		return deviceToken;
	}

}
