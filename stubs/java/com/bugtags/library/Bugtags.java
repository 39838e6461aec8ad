/*
 * Stand-in for Bugtags (com.bugtags.library.Bugtags): not served by any Maven registry (the real
 * SDK also carries native code). Bugtags follows which screen is in front and the user's touches
 * for its bug reports; there is no report service here, so this one keeps that trail in the log.
 */
package com.bugtags.library;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;

public class Bugtags {
    private static final String TAG = "Bugtags";
    private static String current;

    public static void onResume(Activity activity) {
        current = activity.getClass().getSimpleName();
        Log.v(TAG, "resumed " + current);
    }

    public static void onPause(Activity activity) {
        Log.v(TAG, "paused " + activity.getClass().getSimpleName());
        current = null;
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Log.v(TAG, "touch on " + current + " at " + (int) event.getX() + "," + (int) event.getY());
        }
    }
}
