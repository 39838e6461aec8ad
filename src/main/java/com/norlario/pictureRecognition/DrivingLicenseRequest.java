/*
 * Sends a request body to the driving-licence recognition client asynchronously, reusing the app
 * key and secret that IDRequest builds.
 */
package com.norlario.pictureRecognition;

import com.alibaba.cloudapi.sdk.SdkConstant;

import java.io.UnsupportedEncodingException;

import okhttp3.Callback;

/**
 * 驾驶证识别: 异步调用 AsyncApiClientDrivingLicense
 */
public class DrivingLicenseRequest {

	public static void Async(String body, Callback callback) {
		try {
			// If the encoding is unsupported, the stack trace is printed and callback is never
			// invoked.
			AsyncApiClientDrivingLicense.build(IDRequest.buildParam()).CreateApiTest(body.getBytes(SdkConstant.CLOUDAPI_ENCODING), callback);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
