/*
 * Stand-in for Baidu face liveness' FaceSDKManager (com.baidu.idl.face.platform): the face SDK is
 * not served by any Maven registry and needs native code. The licence stays in force: a licence is
 * signed by the SDK's maker, and this stand-in holds no key to verify one, so it refuses every
 * licence it is given and no liveness check runs (FaceLivenessActivity reports the refusal).
 */
package com.baidu.idl.face.platform;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

public class FaceSDKManager {
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private FaceConfig faceConfig = new FaceConfig();
    private String licenseError = "face SDK not initialised";

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    /** Reads the licence file from the app's assets and checks it; the outcome is kept. */
    public void initialize(Context context, String licenseID, String licenseFileName) {
        licenseError = checkLicense(context, licenseID, licenseFileName);
    }

    private static String checkLicense(Context context, String licenseID, String licenseFileName) {
        if (TextUtils.isEmpty(licenseID) || TextUtils.isEmpty(licenseFileName)) {
            return "no licence given";
        }
        int size = 0;
        try (InputStream in = context.getAssets().open(licenseFileName)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                size += n;
            }
        } catch (IOException e) {
            return "licence file " + licenseFileName + " not found";
        }
        if (size == 0) {
            return "licence file " + licenseFileName + " is empty";
        }
        return "licence " + licenseID + " cannot be verified";
    }

    /** Why the licence was refused; the licence is never accepted here. */
    public String getLicenseError() {
        return licenseError;
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig config) {
        faceConfig = config;
    }
}
