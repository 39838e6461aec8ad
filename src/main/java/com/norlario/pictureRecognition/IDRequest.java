/*
 * Sends an ID-card recognition request asynchronously: buildParam supplies the app key and secret,
 * and the body is encoded before AsyncApiClientID passes the result to callback.
 */
package com.norlario.pictureRecognition;

import com.alibaba.cloudapi.sdk.BaseApiClientBuildParam;
import com.alibaba.cloudapi.sdk.SdkConstant;

import java.io.UnsupportedEncodingException;

import okhttp3.Callback;

/**
 * 身份证识别: 异步调用 AsyncApiClientID
 */
public class IDRequest {
	// 云市场 API 的 appKey / appSecret
	static final String APP_KEY = "YOUR_ALIYUN_APP_KEY";
	static final String APP_SECRET = "YOUR_ALIYUN_APP_SECRET";

	/**
	 * Returns a new parameter object on each call; DrivingLicenseRequest calls it too, so both
	 * clients use these same credentials.
	 */
	static BaseApiClientBuildParam buildParam() {
		BaseApiClientBuildParam param = new BaseApiClientBuildParam();
		param.setAppKey(APP_KEY);
		param.setAppSecret(APP_SECRET);
		return param;
	}

	public static void Async(String body, Callback callback) {
		try {
			AsyncApiClientID.build(buildParam()).CreateApi(body.getBytes(SdkConstant.CLOUDAPI_ENCODING), callback);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
