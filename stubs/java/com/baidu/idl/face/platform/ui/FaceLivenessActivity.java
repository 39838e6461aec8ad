/*
 * Stand-in for Baidu face liveness' FaceLivenessActivity (com.baidu.idl.face.platform.ui): the
 * face SDK is not served by any Maven registry and needs native code and a camera. The screen an
 * app extends to run a liveness check. The check only runs under a verified licence, which
 * FaceSDKManager never grants here, so the screen shows the refusal and ends the check with
 * FaceStatusEnum.Error_LicenseFailed through onLivenessCompletion.
 */
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusEnum;

import java.util.HashMap;

public class FaceLivenessActivity extends Activity {
    /** Set once the check has ended, whatever its status. */
    protected boolean mIsCompletion;
    private TextView statusView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusView = new TextView(this);
        statusView.setGravity(Gravity.CENTER);
        setContentView(statusView);
        final String error = FaceSDKManager.getInstance().getLicenseError();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !mIsCompletion) {
                    onLivenessCompletion(FaceStatusEnum.Error_LicenseFailed, error, new HashMap<String, String>());
                }
            }
        });
    }

    /** Marks the check ended and shows how it ended. */
    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
        mIsCompletion = true;
        statusView.setText(status + ": " + message);
    }
}
