/*
 * Stand-in for the Alibaba Cloud API gateway client's SdkException (com.alibaba.cloudapi.sdk): the
 * served gateway SDKs have other packages and API.
 */
package com.alibaba.cloudapi.sdk;

public class SdkException extends RuntimeException {
    public SdkException(String message) {
        super(message);
    }
}
