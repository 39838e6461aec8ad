/*
 * Stand-in for Baidu face liveness' LivenessTypeEnum (com.baidu.idl.face.platform): the face SDK
 * is not served by any Maven registry and needs native code. The actions a liveness check asks
 * for.
 */
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye, Mouth, HeadUp, HeadDown, HeadLeft, HeadRight, HeadLeftOrRight
}
