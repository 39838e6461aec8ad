/*
 * Stand-in for the Alibaba Cloud API gateway client's CallMethod (com.alibaba.cloudapi.sdk): the
 * served gateway SDKs have other packages and API. Whether a call blocks or runs in the
 * background.
 */
package com.alibaba.cloudapi.sdk;

public enum CallMethod {
    SYNC, ASYNC
}
