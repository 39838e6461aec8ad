/*
 * Stand-in for the Alibaba Cloud API gateway client's BaseApiClientBuildParam
 * (com.alibaba.cloudapi.sdk): the served gateway SDKs have other packages and API. The app's key
 * and secret for the gateway, which a client needs.
 */
package com.alibaba.cloudapi.sdk;

public class BaseApiClientBuildParam {
    private String appKey;
    private String appSecret;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    /** Throws SdkException unless both the key and the secret are set. */
    public void check() {
        if (appKey == null || appKey.isEmpty()) {
            throw new SdkException("appKey must not be empty");
        }
        if (appSecret == null || appSecret.isEmpty()) {
            throw new SdkException("appSecret must not be empty");
        }
    }
}
