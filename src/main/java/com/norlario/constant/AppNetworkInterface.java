/*
 * Lazily created single holder that hands out the Retrofit service type. That service posts a JSON
 * body to any relative path and returns the raw response body for the caller to parse.
 */
package com.norlario.constant;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 业务接口的 Retrofit 服务, 由 NetWorkConvenientUtils 创建
 */
public class AppNetworkInterface {
    private static AppNetworkInterface instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AppNetworkInterface getInstance() {
        if (instance == null) {
            instance = new AppNetworkInterface();
        }
        return instance;
    }

    public interface PostJsonRequestService {
        /**
         * JSON 请求体的 POST; 路径已编码, 如 "rent/order/list" 保留其中的 "/"
         */
        @POST("{url}")
        Call<ResponseBody> post(@Path(value = "url", encoded = true) String url, @Body RequestBody body);
    }

    /**
     * Returns the interface class, not an implementation; a Retrofit instance must create the
     * working service from it.
     */
    public Class<PostJsonRequestService> getPostJsonRequestService() {
        return PostJsonRequestService.class;
    }
}
