/*
 * Callback that reports completion with a single integer flag.
 */
package com.norlario.utils;

public interface ICallBack {
    /**
     * 完成后的回调
     */
    void onCompleted(int flag);

}
