/*
 * Keeps a process-wide list of live activities so they can be finished together. getAppManager
 * lazily creates one shared instance; callers add an activity when it is created and remove it
 * when it is destroyed, and finishAllActivity closes whatever remains.
 */
package com.norlario.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 栈: BaseActivity 创建时加入, 销毁时移除; 退出登录时全部关闭
 */
public class ActivityManagerMySetUtils {
    private static ActivityManagerMySetUtils instance;
    /**
     * A plain list: duplicates are kept, and remove drops only the first match.
     */
    private final List<Activity> activityStack = new ArrayList<Activity>();

    protected ActivityManagerMySetUtils() {
    }

    public static ActivityManagerMySetUtils getAppManager() {
        if (instance == null) {
            instance = new ActivityManagerMySetUtils();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 移出栈并关闭
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        // Iterates over a copy because finishing can lead to removeActivity changing the list;
        // activities already finishing are skipped, and the list is emptied afterwards.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }
}
