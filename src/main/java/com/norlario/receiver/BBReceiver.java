/*
 * JPushMessageReceiver subclass that overrides nothing, so it keeps the inherited behaviour.
 */
package com.norlario.receiver;

import cn.jpush.android.service.JPushMessageReceiver;

public class BBReceiver extends JPushMessageReceiver {
}
