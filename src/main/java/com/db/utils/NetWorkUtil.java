/*
 * Wraps Retrofit and OkHttp for the app's HTTP traffic: GET, form POST and multipart uploads, plus
 * whole and resumable file downloads. Request methods get a Retrofit instance from getRetrofit,
 * create the API interface from RetrofitApi and pass the call to enqueue, whose callbacks send
 * every outcome into resultanalysis. resultanalysis reads the JSON "status" object and calls
 * onCompleted, onError or onException, or on an expired token logs out and notifies the registered
 * token listeners. Cached Retrofit instances in static fields are rebuilt only when their timeout
 * or base URL changes. Downloads skip resultanalysis and report through HttpDownloaBack, writing
 * to disk on a new thread.
 */
package com.db.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.db.DBEntity.DBUserEntity;
import com.db.api.RetrofitApi;
import com.db.bean.RequestResultStatusBean;
import com.db.listener.HttpDownloaBack;
import com.db.listener.NewsNetWorkCallback;
import com.db.listener.TokenInvalidListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 工具类
 */

public class NetWorkUtil {
    /** 网络请求成功 */
    public static int REQUEST_OK = 0;
    /** token过期 */
    public static int TOKEN_INVALID = 9998;
    /** 设置默认超时时长 */
    public static int DEFAULT_TIMEOUT = 2 * 60 * 1000;
    /**
     * Cached client for the fixed base URL; retrofitTimeout holds the effective timeout it was
     * built with, and getRetrofit(long) compares against that value to decide whether to rebuild.
     */
    private static Retrofit retrofit;
    private static long retrofitTimeout;
    /**
     * Separate cache for getRetrofit(String, long), keyed on both the base URL and the raw timeout
     * argument.
     */
    private static Retrofit retrofitConvenient;
    private static String retrofitConvenientUrl;
    private static long retrofitConvenientTimeout;
    private static String tag = "NetWorkUtil";
    /**
     * Resumes a download from byte startPointLong. On a successful response the body is passed to
     * FileUtils2.resumeDownload on a new thread, so the stream is read and written away from
     * Retrofit's callback thread. The returned Call lets the caller cancel the transfer.
     */
    public static Call<ResponseBody> breakpointDownloadFiles(final Context context, final long startPointLong, String path, final File file, long TimeoutLong, final HttpDownloaBack callback) {
        // Built fresh on every call instead of cached, because the Range start it carries differs
        // for each download.
        Retrofit retrofit = getRetrofit(TimeoutLong,startPointLong);
        RetrofitApi.StreamApi api = retrofit.create(RetrofitApi.getInstance().getStreamApi());
        Call<ResponseBody> c = api.download(path);
        c.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                LogUtil.logDebug(tag,"breakpointDownloadFiles_onResponse");
                // A non-2xx status or a missing body is reported as a failure with the fixed
                // message, and only when a callback was given.
                if (response != null && response.body()!=null&&response.isSuccessful()) {
                    LogUtil.logDebug(tag,response.message() +"  length  "+response.body().contentLength()+ "  type "+response.body().contentType());
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            FileUtils2.resumeDownload(startPointLong,response,file,callback);
                        }
                    }.start();
                } else if(callback != null){
                    callback.onDownloadfail("response is null");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                LogUtil.logDebug(tag,t.getMessage() + "  " +t.toString());
                callback.onDownloadfail(t.getMessage());
            }
        });
        return  c;
    }

    /**
     * Returns null for a null map and "" for an empty one. Otherwise it returns a JSON object
     * whose keys are trimmed and whose values are trimmed and URL-encoded as UTF-8, and entries
     * with null values are dropped. For example {" q ":"a b"} gives {"q":"a+b"}. If one of the
     * caught exceptions occurs, null is returned.
     */
    public static String createQueryJsonString(Map<String, String> queries) {
        String queryString = null;
        if (queries != null) {
            if (queries.size() == 0) {
                queryString = "";
            } else {
                try {
                    JSONObject jsonObject = new JSONObject();
                    for (Map.Entry<String, String> entry : queries.entrySet()) {
                        if (entry.getValue() != null) {
                            jsonObject.put(entry.getKey().trim(), URLEncoder.encode(entry.getValue().trim(), "utf-8"));
                        }
                    }
                    queryString = jsonObject.toString();
                } catch (StringIndexOutOfBoundsException e1) {
                    e1.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return queryString;
    }
    /**
     * Same null and empty rules as the JSON variant, but it joins the pairs as key=value&. With
     * entries a="1", b=null and c="x y" (in the map's iteration order) the result is "a=1&c=x+y".
     */
    public static String createQueryString(Map<String, String> queries) {
        String queryString = null;
        if (queries != null) {
            if (queries.size() == 0) {
                queryString = "";
            } else {
                try {
                    StringBuilder sb = new StringBuilder();
                    for (Map.Entry<String, String> entry : queries.entrySet()) {
                        if (entry.getValue() != null) {
                            sb.append(String.format("%s=%s&", entry.getKey().trim(), URLEncoder.encode(entry.getValue().trim(), "utf-8")));
                        }
                    }
                    // The trailing '&' is cut off; if every value was null, nothing was appended
                    // and "" is returned instead.
                    queryString = sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1);
                } catch (StringIndexOutOfBoundsException e1) {
                    e1.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return queryString;
    }

    /**
     * Plain download through the cached client. The body is written by FileUtils2.downloadToFile
     * on a new thread, and failures are reported the same way as in the resumable variant.
     */
    public static Call<ResponseBody> downloadFiles(Context context, String uriString, File file, long TimeoutLong, HttpDownloaBack callback) {
        Retrofit retrofit = getRetrofit(TimeoutLong);
        RetrofitApi.StreamApi api = retrofit.create(RetrofitApi.getInstance().getStreamApi());
        Call<ResponseBody> c = api.download(uriString);
        c.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (response != null && response.body()!=null&&response.isSuccessful()) {
                    LogUtil.logDebug(tag,response.message() +"  length  "+response.body().contentLength()+ "  type "+response.body().contentType());
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            FileUtils2.downloadToFile(response,file,callback);
                        }
                    }.start();
                } else if(callback != null){
                    callback.onDownloadfail("response is null");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                LogUtil.logDebug(tag,t.getMessage() + "  " +t.toString());
                callback.onDownloadfail(t.getMessage());
            }
        });
        return  c;
    }

    /**
     * onFailure passes the throwable's message as the exception text. onResponse reads the body
     * once as a string and passes it as the result. An empty body leaves both strings empty, which
     * resultanalysis reports as "Null exception". A missing body, which Retrofit gives for non-2xx
     * responses, produces the fixed parameter-error message.
     */
    public static void enqueue(Call<ResponseBody> call, final Context context, final NewsNetWorkCallback callback) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> gameCall, Throwable t) {
                LogUtil.logDebug("Upload error:", t.getMessage());
                resultanalysis(context, t.getMessage(), "", callback);
            }

            @Override
            public void onResponse(Call<ResponseBody> gameCall, Response<ResponseBody> response) {
                try {
                    if (response != null && response.body() != null) {
                        // The response body can be consumed only once, so it is read into a local
                        // before logging and parsing.
                        String result=response.body().string();
                        LogUtil.logDebug("onResponse",result);
                        LogUtil.logDebug("onResponse长度_",result.length()+"");
                        if (!TextUtils.isEmpty(result)) {
                            resultanalysis(context, "", result, callback);
                        } else {
                            resultanalysis(context, "", "", callback);
                        }
                    } else {
                        resultanalysis(context, "interface parameter error exception", "", callback);
                    }
                } catch (IOException e) {
                    resultanalysis(context, e.toString(), "", callback);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A timeout of 0 means DEFAULT_TIMEOUT, 120000 ms (two minutes). The cache compares that
     * effective value, so calls alternating between 0 and 120000 reuse one instance, while any
     * other change rebuilds it and replaces the shared field.
     */
    public static Retrofit getRetrofit(long TimeoutLong) {
        long timeout = TimeoutLong==0?DEFAULT_TIMEOUT:TimeoutLong;
        if (retrofit == null || retrofitTimeout != timeout) {
            retrofitTimeout = timeout;
            retrofit = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.1/")
                    .client(setTimeout(TimeoutLong))
                    .build();
        }
        return retrofit;
    }
    public static Retrofit getRetrofit(long TimeoutLong,long startPosition) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.1/")
                .client(setTimeout(TimeoutLong,startPosition))
                .build();
        return retrofit;
    }
    /**
     * Retrofit requires a base URL ending in '/', so one is appended to url. The raw timeout is
     * the cache key here, so 0 and 120000 build separate instances even though both give
     * two-minute clients.
     */
    public static Retrofit getRetrofit(String url,long TimeoutLong) {
        if (retrofitConvenient == null || !TextUtils.equals(url, retrofitConvenientUrl) || retrofitConvenientTimeout != TimeoutLong) {
            retrofitConvenientUrl = url;
            retrofitConvenientTimeout = TimeoutLong;
            retrofitConvenient = new Retrofit.Builder()
                    .baseUrl(url+"/")
                    .client(setTimeout(TimeoutLong))
                    .build();
        }
        return retrofitConvenient;
    }
    /**
     * Strips one leading slash so the path resolves relative to the base URL. "/a/b" becomes
     * "a/b"; "a/b", "" and null come back unchanged; "//a" becomes "/a".
     */
    public static String getUrl(String url) {
        String urlString;
        if (TextUtils.isEmpty(url) || url.length() == 0 || !"/".equals(url.substring(0, 1))) {
            urlString = url;
        } else {
            urlString = url.substring(1, url.length());
        }
        return urlString;
    }

    /**
     * 判断网络是否可以
     *
     * @param context 当前上下文
     * @return true  网络正常 false  网络异常
     */
    public static boolean isNetworkConnected(Context context) {
        // Returns false for a null context or when no network is active; otherwise it returns the
        // active network's availability flag.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 网络请求结果解析
     *
     * @param context      当前上下文
     * @param exception    异常信息
     * @param result       请求结果
     * @param listener 回调
     */
    public static void resultanalysis(Context context, String exception, String result, NewsNetWorkCallback listener) {

        // A non-empty result always wins over the exception text; the exception is used only when
        // no body text arrived.
        if (!TextUtils.isEmpty(result)) {
            LogUtil.logDebug(tag, "result: " + result);
            JSONObject json;
            RequestResultStatusBean resultStatusBean;
            try {
                json = new JSONObject(result);
                String status = json.optString("status");
                // The "status" member is parsed into RequestResultStatusBean, and its code picks
                // the branch: success, token expiry, or any other code as an error.
                resultStatusBean = JsonUtils.getInstance().fromJson(status,
                        RequestResultStatusBean.class);
                if (REQUEST_OK == resultStatusBean.getCode()) {//网络请求成功
                    // Only the "data" member is passed on, as a string; it is "" when the member
                    // is absent.
                    listener.onCompleted(json.optString("data"));
                } else if (TOKEN_INVALID == resultStatusBean.getCode()) {
                    // On token expiry the XMPP connection is logged out and each registered
                    // TokenInvalidListener is told; the request's own listener receives no
                    // callback in this branch.
                    XmppConnectionManager.getInstance().logout(context);

                    if (ListenerRegistry.getTokenInvalidListeners().size() > 0) {
                        for (TokenInvalidListener tokenInvalidListener:ListenerRegistry.getTokenInvalidListeners()) {
                            tokenInvalidListener.onTokenInvalid(TOKEN_INVALID);
                        }
                    }
                } else {  //网络请求出错
                    listener.onError(resultStatusBean.getCode(), resultStatusBean.getMsg());
                    LogUtil.logDebug(tag, "网络请求错误:" + result);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A body that is not valid JSON is reported as error code -1 with a parse-error
                // message.
                listener.onError(-1, "解析异常");
            }
        } else {//出现异常
            // An empty exception text is replaced by the fixed "Null exception" message so the
            // listener never receives an empty string.
            if (TextUtils.isEmpty(exception)) {
                listener.onException("Null exception");
            } else {
                listener.onException(exception);
            }
        }
    }

    /**
     * get  请求
     *
     * @param context  当前上下文
     * @param params   参数
     * @param uriPath  请求路径
     * @param callback 回调
     */
    public static void sentGetRequest(Context context, Map<String, String> params, String uriPath, long timeout, NewsNetWorkCallback callback) {
        // 在添加token之前记录日志，避免token写入日志
        LogUtil.logDebug(tag, "http://203.0.113.1" + uriPath +"?"+createQueryString(params));
        // The token is added only when a user exists and the token is non-empty and not the
        // literal "logout". params is modified in place, so the caller's map gains the "token"
        // entry and must be non-null.
        DBUserEntity currentUser = AppUtils.getInstance().getCurrentUser();
        if (currentUser != null&&!TextUtils.isEmpty(currentUser.getUser_token())&&!currentUser.getUser_token().equals("logout")) {
            params.put("token", currentUser.getUser_token());
        }
        Retrofit retrofit = getRetrofit(timeout);
        RetrofitApi.QueryApi queryApi = retrofit.create(RetrofitApi.getInstance().getQueryApi());
        // getUrl drops a leading slash; the map goes out as query parameters.
        Call<ResponseBody> call = queryApi.query(getUrl(uriPath), params);
        if (call == null) {
            callback.onException("Null Call<ResponseBody> exception");
        } else {
            enqueue(call, context, callback);
        }
    }

    /**
     * post  请求
     *
     * @param context  当前上下文
     * @param params   参数
     * @param uriPath  请求路径
     * @param callback 回调
     */
    public static void sentPostRequest(Context context, Map<String, String> params, String uriPath, long timeout, NewsNetWorkCallback callback) {
        // Unlike the GET variant, no token is added here; params are sent as form fields exactly
        // as given.
        Retrofit retrofit = getRetrofit(timeout);
        RetrofitApi.FormApi formApi = retrofit.create(RetrofitApi.getInstance().getFormApi());
        LogUtil.logDebug(tag, "http://203.0.113.1" + uriPath +"?"+createQueryString(params));
        Call<ResponseBody> call = formApi.postForm(getUrl(uriPath), params);
        if (call == null) {
            callback.onException("Null Call<ResponseBody> exception");
        } else {
            enqueue(call, context, callback);
        }
    }

    /**
     * 设置超时时长
     *
     * @return OkHttpClient
     */
    private static OkHttpClient setTimeout(long TimeoutLong) {
        // One value sets the connect, write and read timeouts, in milliseconds, with 0 replaced by
        // DEFAULT_TIMEOUT.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(TimeoutLong==0?DEFAULT_TIMEOUT:TimeoutLong, TimeUnit.MILLISECONDS)
                .writeTimeout(TimeoutLong==0?DEFAULT_TIMEOUT:TimeoutLong, TimeUnit.MILLISECONDS)
                .readTimeout(TimeoutLong==0?DEFAULT_TIMEOUT:TimeoutLong, TimeUnit.MILLISECONDS);
        return httpClientBuilder.build();
    }
    /**
     * 设置超时时长，并添加断点续传的Range请求头
     *
     * @return OkHttpClient
     */
    private static OkHttpClient setTimeout(long TimeoutLong, final long startPosition) {
        // Adds "Range: bytes=N-" to each request, asking for the bytes from offset N to the end;
        // with startPosition 1024 the header is "bytes=1024-". The method and body are kept so the
        // request is otherwise unchanged.
        Interceptor interceptor = new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request rangeRequest = chain.request();
                Request newRequest = rangeRequest
                        .newBuilder()
                        .addHeader("Range", "bytes=" + startPosition + "-")
                        .method(rangeRequest.method(), rangeRequest.body())
                        .build();
                return chain.proceed(newRequest);
            }
        };
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(TimeoutLong==0?DEFAULT_TIMEOUT:TimeoutLong, TimeUnit.MILLISECONDS)
                .writeTimeout(TimeoutLong==0?DEFAULT_TIMEOUT:TimeoutLong, TimeUnit.MILLISECONDS)
                .readTimeout(TimeoutLong==0?DEFAULT_TIMEOUT:TimeoutLong, TimeUnit.MILLISECONDS)
                .addInterceptor(interceptor);
        return httpClientBuilder.build();
    }

    /**
     * 执行上传请求
     *
     * @param context  当前上下文
     * @param call     Call
     * @param callback 回调
     */
    public static void uploadFiles(Context context, Call<ResponseBody> call, NewsNetWorkCallback callback) {
        // Runs a Call the caller has already built, through the same enqueue and result parsing as
        // the other requests.
        if (call == null) {
            callback.onException("Null Call<ResponseBody> exception");
        } else {
            enqueue(call, context, callback);
        }
    }

    /**
     * Sends one multipart request: the file as part "upload" under its own name, plus the token
     * and the sender and receiver ids as separate text parts, all typed multipart/form-data. The
     * reply goes through enqueue and resultanalysis like any other request.
     */
    public static void uploadMessageFiles(Context context, String uri, String fromUserId, String toUserId, String token, File file, long timeout, NewsNetWorkCallback callback) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        RequestBody tokenBody = RequestBody.create(
                MediaType.parse("multipart/form-data"), token);
        RequestBody formUserIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), fromUserId);
        RequestBody toUserIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), toUserId);
        MultipartBody.Part body = MultipartBody.Part.createFormData("upload", file.getName(), requestFile);
        Retrofit retrofit = getRetrofit(timeout);
        RetrofitApi.MultipartApi multipartApi = retrofit.create(RetrofitApi.getInstance().getMultipartApi());
        Call<ResponseBody> call = multipartApi.uploadMultipartFromTo(getUrl(uri), body, tokenBody, formUserIdBody, toUserIdBody);
        if (call == null) {
            callback.onException("Null Call<ResponseBody> exception");
        } else {
            enqueue(call, context, callback);
        }
    }
}
