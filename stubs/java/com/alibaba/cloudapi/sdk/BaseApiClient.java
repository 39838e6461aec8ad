/*
 * Stand-in for the Alibaba Cloud API gateway client's BaseApiClient (com.alibaba.cloudapi.sdk):
 * the served gateway SDKs have other packages and API. Sends a real HTTP request with OkHttp 3 to
 * the host the subclass names, with the app key in the X-Ca-Key header, and hands the answer to
 * the okhttp3.Callback: at once for SYNC, from OkHttp's thread for ASYNC.
 */
package com.alibaba.cloudapi.sdk;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BaseApiClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=" + SdkConstant.CLOUDAPI_ENCODING);

    private final BaseApiClientBuildParam buildParam;
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    public BaseApiClient(BaseApiClientBuildParam buildParam) {
        this.buildParam = buildParam;
    }

    /** pathParams fill the path's "[name]" parts; scheme is "http://" or "https://". */
    protected void httpPost(String scheme, String host, String path, Map<String, String> pathParams,
                            Map<String, String> queryParams, byte[] body, Map<String, String> headers,
                            Callback callback, CallMethod callMethod) {
        if (pathParams != null) {
            for (Map.Entry<String, String> param : pathParams.entrySet()) {
                path = path.replace("[" + param.getKey() + "]", param.getValue());
            }
        }
        HttpUrl.Builder url = HttpUrl.parse(scheme + host + path).newBuilder();
        if (queryParams != null) {
            for (Map.Entry<String, String> param : queryParams.entrySet()) {
                url.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(url.build())
                .post(RequestBody.create(JSON, body == null ? new byte[0] : body))
                .header("X-Ca-Key", buildParam.getAppKey());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        Call call = httpClient.newCall(request.build());
        if (callMethod == CallMethod.ASYNC) {
            call.enqueue(callback);
            return;
        }
        Response response;
        try {
            response = call.execute();
        } catch (IOException e) {
            callback.onFailure(call, e);
            return;
        }
        try {
            callback.onResponse(call, response);
        } catch (IOException e) {
            callback.onFailure(call, e);
        }
    }
}
