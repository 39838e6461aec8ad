/*
 * Stand-in for Baidu face liveness' FaceStatusEnum (com.baidu.idl.face.platform): the face SDK is
 * not served by any Maven registry and needs native code. How a liveness check ended.
 */
package com.baidu.idl.face.platform;

public enum FaceStatusEnum {
    OK, Error_DetectTimeout, Error_LivenessTimeout, Error_Timeout,
    /** The SDK's licence could not be verified, so no check was run. */
    Error_LicenseFailed
}
