/*
 * Stand-in for the Alibaba Cloud API gateway client's SdkConstant (com.alibaba.cloudapi.sdk): the
 * served gateway SDKs have other packages and API.
 */
package com.alibaba.cloudapi.sdk;

public class SdkConstant {
    /** Charset of request and response bodies. */
    public static final String CLOUDAPI_ENCODING = "UTF-8";
}
