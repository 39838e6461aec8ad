/*
 * Stand-in for JPush's JPushMessageReceiver (cn.jpush.android.service): JPush is not served by any
 * Maven registry. The base receiver that an app extends to hear JPush's broadcasts; the app's
 * subclass overrides nothing, so a broadcast that reaches it is only logged.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("JPushMessageReceiver", "received " + intent.getAction());
    }
}
