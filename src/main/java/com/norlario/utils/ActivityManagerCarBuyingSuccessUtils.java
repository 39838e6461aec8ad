/*
 * A second, separate activity list with the add, finish and finish-all behaviour of its parent.
 */
package com.norlario.utils;

/**
 * 购车流程的 Activity 栈: 购车成功后回到首页时全部关闭
 */
public class ActivityManagerCarBuyingSuccessUtils extends ActivityManagerMySetUtils {
    private static ActivityManagerCarBuyingSuccessUtils instance;

    /**
     * Hides the parent's getAppManager, so this list never mixes with the parent's list.
     */
    public static ActivityManagerCarBuyingSuccessUtils getAppManager() {
        if (instance == null) {
            instance = new ActivityManagerCarBuyingSuccessUtils();
        }
        return instance;
    }
}
