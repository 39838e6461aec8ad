/*
 * Application subclass whose `onCreate` runs the process-wide startup steps. It stores itself as a
 * static `Context` and hands the database client its context and credentials. It then records
 * display metrics and screen size, starts crash reporting and the push SDK, and configures the
 * face-liveness SDK with a fixed list of actions. Static helpers keep registries of open
 * activities, convert dp and sp to pixels, and read the logged-in user and tokens from local
 * storage. Those helpers depend on fields set in `onCreate`, so they work only after it has run.
 */
package com.norlario;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.norlario.utils.SQLiteDatabaseUserInfoUtils;
import com.db.DBClient;
import com.db.DBOptions;
import com.db.bean.DBUserBean;
import com.db.bean.DeviceInformationBean;
import com.db.utils.SPUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConvenientApplication extends MultiDexApplication {

	/**
	 * Filled in `onCreate` from the default display; both stay 0 until then.
	 */
	public static int screen_width, screen_height;
	/**
	 * These static registries are shared by the whole process and are filled and emptied only
	 * through the add and remove calls below, never automatically when an activity finishes.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();
	public static List<Activity> chatActivityList = new ArrayList<Activity>();// 聊天页面列表
	public static Map<String, Activity> activityMap = new HashMap<>();

	public static Map<String, Activity> getActivityMap() {
		return activityMap;
	}

	public static List<Activity> getActivityList() {
		return activityList;
	}

	/**
	 * The list field is public and could be set to null elsewhere, so it is rebuilt before adding.
	 */
	public static void addActivity(Activity activity) {
		if (activityList == null) {
			activityList = new ArrayList<>();
		}
		activityList.add(activity);
	}

	public static boolean removeActivity(Activity activity) {
		if (activityList != null) {
			return activityList.remove(activity);
		}
		return false;
	}

	private static final String TAG = "JIGUANG-Example";

	private static DisplayMetrics displayMetrics;

	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned first because `getUserBean` and `getAppToken` pass this static context to
		// storage helpers.
		context = this;

		// 初始化数据库配置
		DBOptions.setContext(this);
		String verifyID = "YOUR_DB_APP_ID";
		DBOptions.setAppId(verifyID);
		DBOptions.setAppSecret("YOUR_DB_APP_SECRET");

		// `dpToPx` and `spToPx` use these metrics, so they depend on this line having run.
		displayMetrics = getResources().getDisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

		screen_width = wm.getDefaultDisplay().getWidth();
		screen_height = wm.getDefaultDisplay().getHeight();

		Log.d(TAG, "[ExampleApplication] onCreate");
		JPushInterface.setDebugMode(false); // 关闭 JPush 调试日志
		JPushInterface.init(this); // 初始化 JPush

		// 活体检测的动作
		livenessList.clear();
		// The list is cleared and refilled with seven actions. It must be complete before
		// `initLib`, because `setFaceConfig` passes this same list to the SDK.
		livenessList.add(LivenessTypeEnum.Eye);
		livenessList.add(LivenessTypeEnum.Mouth);
		livenessList.add(LivenessTypeEnum.HeadUp);
		livenessList.add(LivenessTypeEnum.HeadDown);
		livenessList.add(LivenessTypeEnum.HeadLeft);
		livenessList.add(LivenessTypeEnum.HeadRight);
		livenessList.add(LivenessTypeEnum.HeadLeftOrRight);

		initLib();
	}

	/**
	 * 活体检测的动作
	 */
	public static List<LivenessTypeEnum> livenessList = new ArrayList<LivenessTypeEnum>();

	/**
	 * 活体检测的动作是否随机
	 */
	public static boolean isLivenessRandom = false;

	/**
	 * 初始化人脸识别
	 */
	private void initLib() {
		// The SDK is initialized first so that `setFaceConfig` can read its current config, change
		// it, and write it back.
		FaceSDKManager.getInstance().initialize(this, Config.licenseID, Config.licenseFileName);
		setFaceConfig();
	}

	/**
	 * 配置识别参数
	 */
	private void setFaceConfig() {
		// Settings are applied to the SDK's own config object and take effect through the
		// `setFaceConfig` call at the end.
		FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
		config.setLivenessTypeList(livenessList);
		config.setLivenessRandom(isLivenessRandom);
		config.setBlurnessValue(0.5f);
		config.setBrightnessValue(40);
		config.setCropFaceValue(400);
		config.setHeadPitchValue(10);
		config.setHeadRollValue(10);
		config.setHeadYawValue(10);
		config.setMinFaceSize(200);
		config.setNotFaceValue(0.6f);
		config.setOcclusionValue(0.5f);
		config.setCheckFaceQuality(true);
		config.setLivenessRandomCount(3);
		config.setFaceDecodeNumberOfThreads(3);
		FaceSDKManager.getInstance().setFaceConfig(config);
	}

	// 查询 token 不为空的用户
	public static DBUserBean getUserBean() {
		// Returns the user row whose token column is not empty, as found by
		// `SQLiteDatabaseUserInfoUtils.query` in the `userinfo` table.
		String userinfoTable = "userinfo";
		String where = "token!=\"\"";
		DBUserBean user = SQLiteDatabaseUserInfoUtils.query(context, userinfoTable, where);
		return user;
	}

	public static int dpToPx(float dp) {
		// Adding 0.5 before the int cast rounds half up. At density 1.5, 5 dp gives 7.5, plus 0.5
		// gives 8.0, which becomes 8 px.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics) + 0.5);
	}

	public static int spToPx(float sp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics) + 0.5);
	}

	public static Context context;
	public static String appToken, deviceToken;

	// 获取应用token，未缓存时从设备信息中读取
	public static String getAppToken() {
		// The value is read from stored device information only while the cached field is empty.
		// If no device information is stored, "" is returned. If the stored token is empty, the
		// field stays empty and the next call reads again.
		if (TextUtils.isEmpty(appToken)) {
			DeviceInformationBean bean = SPUtil.queryDeviceInformation(context);
			if (bean != null) {
				appToken = bean.getApptoken();
				return appToken;
			}
			return "";
		}
		return appToken;
	}

	public static String getDeviceToken() {
		if (TextUtils.isEmpty(deviceToken)) {
			// While the field is empty, the token is taken from the `DBClient` singleton on each
			// call.
			String deviceToken = DBClient.getInstance().getDeviceToken();
			return deviceToken;
		}
		return deviceToken;
	}

	public static void addActivityMap(String key, Activity activity) {
		if (activityMap == null) {
			activityMap = new HashMap<>();
		}
		activityMap.put(key, activity);
	}

	public static void removeActivityMap(String key) {
		if (activityMap != null)
			activityMap.remove(key);
	}

	public static boolean userIsSecretary(String userid) {
		// Returns true only when both ids are non-empty and equal. An empty `userid` gives false
		// without any comparison.
		String secretaryUserid = getUserBean().getSecretaryUserId();
		if (!TextUtils.isEmpty(secretaryUserid) && !TextUtils.isEmpty(userid)) {
			return secretaryUserid.equals(userid);
		}
		return false;
	}

	public static List<Activity> getChatActivityList() {
		return chatActivityList;
	}

	public static void addChatActivityList(Activity activity) {
		// Rebuilt if set to null, as with `addActivity`.
		if (chatActivityList == null) {
			chatActivityList = new ArrayList<>();
		}
		chatActivityList.add(activity);
	}

	public static boolean removechatActivityList(Activity activity) {
		if (chatActivityList != null) {
			// Returns false when the activity was not in the list.
			return chatActivityList.remove(activity);
		}
		return false;
	}
}
