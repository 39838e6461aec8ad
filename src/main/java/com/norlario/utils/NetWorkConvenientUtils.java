/*
 * Builds Retrofit clients and sends JSON POST requests whose outcomes reach a NewsNetWorkCallback.
 * sentPostRequestConvenient adds a timestamp, a device token and a user token to the caller's
 * parameters and posts them as a JSON body through the cached base-URL Retrofit. enqueue passes
 * the response text or failure message to resultanalysis, which reads the code field. Success
 * hands over the result field, code -1 with a logged-in user forces a logout, and other outcomes
 * become error or exception callbacks. Two Retrofit instances are cached in static fields on first
 * use, while a separate builder adds a Range header for resumed downloads.
 */
package com.norlario.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.norlario.ConvenientApplication;
import com.norlario.activity.LoginActivity;
import com.norlario.bean.UserBean;
import com.norlario.constant.AppNetworkInterface;
import com.db.DBClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class NetWorkConvenientUtils {
    private static String tag = "NetWorkUtils";
    private static Retrofit retrofit;
    private static Retrofit retrofitConvenient;

    //请求成功
    public static String REQUEST_OK = "0";


    //9998表示需要更新Token
    public static int TOKEN_INVALID = 9998;

    //超时时间定制
    public static int DEFAULT_TIMEOUT = 120 * 1000;

    //Long time第一次请求下载，default start is 0
    public static Retrofit getRetrofit(long timeOut, final long start) {
        // Built on each call and not cached, so each Retrofit carries the start offset given here.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10/")
                .client(setTimeout(timeOut, start))
                .build();


        return retrofit;
    }

    private static OkHttpClient setTimeout(long timeout, final long start) {
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request orignaRequest = chain.request();

                // Each request asks for the bytes from start to the end of the resource: start
                // 1024 gives bytes=1024-, and start 0 asks for the whole body.
                Request request = orignaRequest.newBuilder()
                        .addHeader("Range", "bytes=" + start + "-")
                        .method(orignaRequest.method(), orignaRequest.body())
                        .build();
                return chain.proceed(request);
            }
        };

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        //设置超时，未指定时使用默认超时
        client.connectTimeout(timeout == 0 ? DEFAULT_TIMEOUT : timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout == 0 ? DEFAULT_TIMEOUT : timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout == 0 ? DEFAULT_TIMEOUT : timeout, TimeUnit.MILLISECONDS)
                .addInterceptor(headerInterceptor).build();

        return client.build();
    }


    public static void enqueue(Call<ResponseBody> call, final WeakReference<Context> weakReference,
                               final NewsNetWorkCallback newsNetWorkCallback) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                //请求成功，这里不一定代表接口通。并且这里可以得到header、code等信息
                try {
                    // Retrofit gives a null body for non-2xx HTTP statuses, so those responses
                    // take this path and end in onException with this message.
                    if (null == response || null == response.body()){
                        resultanalysis(weakReference, "interface parameter error exception", "", newsNetWorkCallback);
                    }else {
                        // string() reads the whole body and closes it, so the text is kept in
                        // result and not read again.
                        String result = response.body().string();

                        PLog.d("onResponse", result );
                        PLog.d("onResponse长度_", result.length()+ "" );
                        if (!TextUtils.isEmpty(result)) {
                            resultanalysis(weakReference, "", result, newsNetWorkCallback);
                        } else {
                            resultanalysis(weakReference, "", "", newsNetWorkCallback);
                        }
                    }
                } catch (IOException e) {
                    // A failure while reading the body goes down the same path as a network
                    // failure.
                    resultanalysis(weakReference, e.toString(), "", newsNetWorkCallback);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                PLog.d("Upload error:", t.getMessage());
                // Network failures and cancellations arrive here; a null message turns into the
                // generic Null exception text in resultanalysis.
                resultanalysis(weakReference, t.getMessage(), "", newsNetWorkCallback);
            }
        });
    }

    public static void resultanalysis(WeakReference<Context> weakReference, String e,
                                      String result, NewsNetWorkCallback newsNetWorkCallback) {
        // The context is held weakly, so a pending request does not keep a screen alive; once it
        // has been collected, no callback runs at all.
        Context weakContext = weakReference.get();

        if (null != weakContext){
            if (!TextUtils.isEmpty(result)) {
                PLog.d(tag, "result: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optString returns an empty string for a missing field, so a body without
                    // code goes to onError with an empty code.
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("msg");
                    if (REQUEST_OK.equals(code)) {
                        String resultContent = jsonObject.optString("result");
                        // Only the result field is passed on, as text; a missing result field
                        // gives an empty string.
                        newsNetWorkCallback.onCompleted(resultContent);
                    } else if ("-1".equals(code) && DBClient.getInstance().getCurrentUser() != null) {
                        //强制下线
                        UserBean.Third third = DBClient.getInstance().getCurrentUser().getExtJsonToObj(UserBean.Third.class);
                        // Forced logout: shows a toast, passes a token of logout to
                        // SQLiteDatabaseUserInfoUtils.updata for the current user id, calls
                        // DBClient logout, sets an empty push alias, opens the login screen and
                        // calls finishAllActivity; no callback method runs.
                        Toast.makeText(weakContext, "你已经被另一端强制下线，请重新登陆-----"+msg+"-------------"
                        + (third != null ? third.getUserToken() : ""), Toast.LENGTH_SHORT).show();

                        ContentValues values = new ContentValues();
                        values.put("token", "logout");

                        SQLiteDatabaseUserInfoUtils.updata(weakContext
                                , "userinfo", values, ConvenientApplication.getUserBean().getUserId());

                        DBClient.getInstance().logout();

                        JPushInterface.setAlias(weakContext,
                                "", new TagAliasCallback() {

                                    @Override
                                    public void gotResult(int code, String alias, Set<String> tags) {
                                        Log.e("JPush", "Jpush status: " + code);
                                    }
                                });

                        weakReference.get().startActivity(new Intent(weakContext, LoginActivity.class));
                        ActivityManagerMySetUtils.getAppManager().finishAllActivity();
                    } else {
                        // Any other code, including -1 when no user is logged in, goes to onError
                        // with its message.
                        newsNetWorkCallback.onError(code, msg);
                        PLog.d(tag, "网络请求错误:" + result);
                    }

                } catch (JSONException jsonE) {
                    jsonE.printStackTrace();
                    // A body that is not a JSON object is reported as code -1000.
                    newsNetWorkCallback.onError("-1000", "解析异常");
                }
            } else {


                // An empty result means enqueue found no usable body or the call failed; an empty
                // message is replaced, so onException from this path always gets text.
                if (TextUtils.isEmpty(e)) {

                    newsNetWorkCallback.onException("Null exception");

                } else {

                    newsNetWorkCallback.onException(e);
                }

            }
        }


    }

    public static Retrofit getRetrofit(String baseUrl, long timeOut) {
        if (null == retrofitConvenient) {
            // Cached after the first call, so later calls get this instance even with a different
            // baseUrl or timeOut. The appended slash is required by Retrofit at the end of a base
            // URL.
            retrofitConvenient = new Retrofit.Builder()
                    .baseUrl(baseUrl + "/")
                    .client(setTimeout(timeOut))
                    .build();
        }
        return retrofitConvenient;
    }

    public static Retrofit getRetrofit(long timeOut) {
        if (null == retrofit) {
            // Also cached on first use, so the timeout of the first call stays in effect.
            retrofit = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.10/")
                    .client(setTimeout(timeOut))
                    .build();
        }
        return retrofit;
    }

    private static OkHttpClient setTimeout(long timeout) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        //设置超时。
        client.connectTimeout(timeout == 0 ? DEFAULT_TIMEOUT : timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout == 0 ? DEFAULT_TIMEOUT : timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout == 0 ? DEFAULT_TIMEOUT : timeout, TimeUnit.MILLISECONDS).build();

        return client.build();
    }


    public static Call sentPostRequestConvenient(final Context context,
                                                 String baseUrl,
                                                 Map<String, String> maps,
                                                 String url,
                                                 long timeOut,
                                                 NewsNetWorkCallback newsNetWorkCallback) {
        final WeakReference<Context> weakContext = new WeakReference<>(context);
        // The caller's map is changed in place, so it must be mutable. The timestamp also keeps
        // the map non-empty, so the body is never the empty-map case.
        maps.put("timestamp", String.valueOf(System.currentTimeMillis()));

        String deviceToken = ConvenientApplication.getDeviceToken();


        if (!TextUtils.isEmpty(deviceToken)) {
            maps.put("deviceToken", deviceToken);
        }

        // userToken is added only when a current user exists, its extension data gives a non-null
        // Third, and that Third's token is non-empty.
        if (DBClient.getInstance().getCurrentUser() != null
                && DBClient.getInstance().getCurrentUser().getExtJsonToObj(UserBean.Third.class) != null
                && !TextUtils.isEmpty(DBClient.getInstance().getCurrentUser().getExtJsonToObj(UserBean.Third.class).getUserToken())) {

            maps.put("userToken", DBClient.getInstance().getCurrentUser().getExtJsonToObj(UserBean.Third.class).getUserToken());
        }


        // Retrofit实例
        Retrofit retrofit = getRetrofit(baseUrl, timeOut);
        //获取接口
        AppNetworkInterface.PostJsonRequestService service = retrofit.create(AppNetworkInterface.getInstance().getPostJsonRequestService());


        // 参数中含有 token，不写入日志
        PLog.d(tag, "http://api.example/api/v1" + url);
        // Values are trimmed and URL-encoded before going into the JSON body, so a value of x y is
        // sent as x+y.
        RequestBody params = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"),createQueryJsonString(maps));
        //执行操作: 请求网络
        Call<ResponseBody> call = service
                .post(getUrl(url)
                        , params);

        // A null call goes straight to onException, and null is returned.
        if (null == call) {
            newsNetWorkCallback.onException("Null Call<ResponseBody> exception");
        } else {

            //这里并不是同步方法, Android规定不能在主线程请求网络。
            enqueue(call,
                    weakContext,
                    newsNetWorkCallback);
        }


        return call;
    }


    //去掉 url 开头的 (/)
    public static String getUrl(String url) {

        // Only one leading slash is removed: /user/login becomes user/login and //x becomes /x;
        // null or empty input comes back unchanged.
        if (!TextUtils.isEmpty(url) && url.length() != 0) {
            String condition = url.substring(0, 1);
            if ("/".equals(condition)) {
                url = url.substring(1, url.length());
            }
        }

        return url;
    }

    /**
     * 这里用来编码中文参数
     * <pre>
     * createQueryString(null) = null
     * createQueryString(new HashMap<String,String>()) = ""
     * createQueryString(a=X,b=Y,c=Z)= a=X&b=Y&c=Z
     * </pre>
     *
     * @param queryMap 请求参数
     * @return 查询字符串
     */
    public static String createQueryString(Map<String, String> queryMap) {
        if (queryMap == null) {
            return null;
        }
        if (queryMap.size() == 0) {
            return "";
        }

        try {
            StringBuilder queryString = new StringBuilder();
            for (Map.Entry<String, String> pair : queryMap.entrySet()) {
                // Entries with null values are skipped. Keys are only trimmed, while values are
                // trimmed and URL-encoded in UTF-8, so a=x y becomes a=x+y.
                if (pair.getValue() == null) continue;
                String key = pair.getKey().trim();
                String value = URLEncoder.encode(pair.getValue().trim(), "utf-8");
                queryString.append(String.format("%s=%s&", key, value));
            }
            // Drops the trailing &. If every value was null the builder is empty, so substring
            // gets an end of -1 and throws; the catch below then makes the method return null.
            return queryString.substring(0, queryString.length() - 1);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 这里用来编码中文参数，生成 JSON 字符串
     * <pre>
     * createQueryJsonString(null) = null
     * createQueryJsonString(new HashMap<String,String>()) = ""
     * createQueryJsonString(a=X,b=Y,c=Z)= {"a":"X","b":"Y","c":"Z"}
     * </pre>
     *
     * @param queryMap 请求参数
     * @return JSON 字符串
     */
    public static String createQueryJsonString(Map<String, String> queryMap) {
        if (queryMap == null) {
            return null;
        }
        if (queryMap.size() == 0) {
            return "";
        }

        try {
            JSONObject queryString = new JSONObject();
            for (Map.Entry<String, String> pair : queryMap.entrySet()) {
                // Filters and encodes as createQueryString does, but puts the pairs in a JSON
                // object. If every value is null the result is {}, and a repeated trimmed key
                // keeps the last value put.
                if (pair.getValue() == null) continue;
                String key = pair.getKey().trim();
                String value = URLEncoder.encode(pair.getValue().trim(), "utf-8");
                queryString.put(key, value);
            }
            return queryString.toString();
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * At most one of these runs per request, and none runs when the context has been collected or
     * on a forced logout. onError gets the server code, or -1000 for a body that is not JSON;
     * onException gets a failure message.
     */
    public interface NewsNetWorkCallback {
        //请求成功
        void onCompleted(String result);
        //失败
        void onError(String code, String msg);
        //异常
        void onException(String e);
    }

}
