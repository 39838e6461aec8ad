/*
 * Gathers app-wide helpers: a static map of Activities under caller-chosen keys, and a lazily
 * created shared instance that converts dp to pixels, reads the default display's size and looks
 * up the logged-in user. The display methods all go through the context from DBOptions, so that
 * context must be set before they run.
 */
package com.db.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.db.DBEntity.DBUserEntity;
import com.db.DBEntity.DBUserEntityDao;
import com.db.DBOptions;

import java.util.HashMap;
import java.util.Map;

public class AppUtils {

	private static AppUtils instance;

	public static AppUtils getInstance() {

		if ( instance == null ) {
			instance = new AppUtils();
		}
		return instance;
	}

	public static Map<String, Activity> activities = new HashMap<String, Activity>();

	public static void removeActivity(String key) {
		if ( activities != null ) {
			activities.remove(key);
		}
	}

	public static void addActivity(String key, Activity activity) {
		if ( activities == null ) {
			activities = new HashMap<String, Activity>();
		}
		activities.put(key, activity);
	}

	public static Map<String, Activity> getActivities() {
		return activities;
	}

	/**
	 * 将dp转为px
	 */
	public int dpToPx(float dpValue) {
		DisplayMetrics metrics = DBOptions.getContext().getResources().getDisplayMetrics();
		// Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 is 27.5,
		// which becomes 28 instead of 27.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics) + 0.5);
	}

	/**
	 * 获取当前登录用户
	 */
	public DBUserEntity getCurrentUser() {
		// The logged-in user is the row whose token is neither empty nor "logout"; unique() gives
		// null when no row matches.
		return DaoMasterdbUtil.getInstanceUser()
				.getDBUserEntityDao()
				.queryBuilder()
				.where(DBUserEntityDao.Properties.User_token.notEq(""), DBUserEntityDao.Properties.User_token.notEq("logout"))
				.build()
				.unique();
	}

	/**
	 * 获取屏幕宽度
	 */
	public int getScreenWidth() {
		//通过获取window管理器获取默认的显示器
		WindowManager wm = (WindowManager) DBOptions.getContext().getSystemService(Context.WINDOW_SERVICE);
		//过期的方法
		return wm.getDefaultDisplay().getWidth();
	}

	/**
	 * 获取屏幕高度
	 */
	public int getScreenHeight() {
		//通过获取window管理器获取默认的显示器
		WindowManager wm = (WindowManager) DBOptions.getContext().getSystemService(Context.WINDOW_SERVICE);
		//过期的方法
		return wm.getDefaultDisplay().getHeight();
	}

}
