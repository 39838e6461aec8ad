/*
 * Alibaba Cloud API gateway client bound to a fixed host. build checks the parameters and passes
 * them to BaseApiClient. CreateApiTest then posts the raw request bytes over HTTPS to the
 * driver-license OCR path and delivers the response to the OkHttp Callback in ASYNC mode.
 */
package com.norlario.pictureRecognition;

import com.alibaba.cloudapi.sdk.BaseApiClient;
import com.alibaba.cloudapi.sdk.BaseApiClientBuildParam;
import com.alibaba.cloudapi.sdk.CallMethod;
import com.alibaba.cloudapi.sdk.SdkException;

import okhttp3.Callback;

public class AsyncApiClientDrivingLicense extends BaseApiClient {
	public static final String HOST = "dm-52.data.aliyun.com";

	/**
	 * 构造client，调用时传入构造参数
	 * 
	 * @param buildParam
	 *            构造参数，其中appKey，appSecret是必须传入的，schemeType，httpClient，defaultCharset等参数可以设置默认值，请参考BaseApiClientBuildParam
	 */
	public static AsyncApiClientDrivingLicense build(BaseApiClientBuildParam buildParam) {
		// Null is rejected explicitly so the caller gets an SdkException rather than a
		// NullPointerException from check().
		if (buildParam == null) {
			throw new SdkException("buildParam must not be null");
		}
		buildParam.check();
		return new AsyncApiClientDrivingLicense(buildParam);
	}

	/**
	 * Private, so instances come only from build, which validates first.
	 */
	private AsyncApiClientDrivingLicense(BaseApiClientBuildParam buildParam) {
		super(buildParam);
	}

	public void CreateApiTest(byte[] bodys, Callback callback) {
		String _apiPath = "/rest/160601/ocr/ocr_driver_license.json";

		// ASYNC hands the result to callback instead of the caller waiting for it.
		httpPost("https://", HOST, _apiPath, null, null, bodys, null, callback, CallMethod.ASYNC);
	}

}
