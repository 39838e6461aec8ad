/*
 * Stand-in for Baidu face liveness' FaceConfig (com.baidu.idl.face.platform): the face SDK is not
 * served by any Maven registry and needs native code. Holds the thresholds and actions the app
 * sets for a liveness check.
 */
package com.baidu.idl.face.platform;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each liveness setting the app passes in, and takes its own copy of the action list; this
 * stub has no getters, so nothing reads these values back.
 */
public class FaceConfig {
    private List<LivenessTypeEnum> livenessTypeList = new ArrayList<>();
    private boolean livenessRandom;
    private int livenessRandomCount;
    private float blurnessValue, brightnessValue, notFaceValue, occlusionValue;
    private int cropFaceValue, headPitchValue, headRollValue, headYawValue, minFaceSize;
    private boolean checkFaceQuality;
    private int faceDecodeNumberOfThreads;

    public void setLivenessTypeList(List<LivenessTypeEnum> list) {
        livenessTypeList = new ArrayList<>(list);
    }

    public void setLivenessRandom(boolean random) {
        livenessRandom = random;
    }

    public void setLivenessRandomCount(int count) {
        livenessRandomCount = count;
    }

    public void setBlurnessValue(float value) {
        blurnessValue = value;
    }

    public void setBrightnessValue(float value) {
        brightnessValue = value;
    }

    public void setNotFaceValue(float value) {
        notFaceValue = value;
    }

    public void setOcclusionValue(float value) {
        occlusionValue = value;
    }

    public void setCropFaceValue(int value) {
        cropFaceValue = value;
    }

    public void setHeadPitchValue(int value) {
        headPitchValue = value;
    }

    public void setHeadRollValue(int value) {
        headRollValue = value;
    }

    public void setHeadYawValue(int value) {
        headYawValue = value;
    }

    public void setMinFaceSize(int size) {
        minFaceSize = size;
    }

    public void setCheckFaceQuality(boolean check) {
        checkFaceQuality = check;
    }

    public void setFaceDecodeNumberOfThreads(int threads) {
        faceDecodeNumberOfThreads = threads;
    }
}
