/*
 * Declares four Retrofit service interfaces for multipart upload, form post, query GET and
 * streaming download. A lazily created singleton returns each interface's Class, ready to pass to
 * a Retrofit instance's create method. Every endpoint takes its path as an argument at call time
 * instead of fixing it in the annotation.
 */
package com.db.api;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public class RetrofitApi {
    private static RetrofitApi instance = null;

    /**
     * Creates the instance on the first call and returns that same one afterwards; it holds no
     * fields, so it only serves as an access point for the interface classes.
     */
    public static RetrofitApi getInstance(){
        if (instance == null){
            instance = new RetrofitApi();
        }
        return instance;
    }

    public interface MultipartApi{

        /**
         * encoded = true puts the url argument into the path unescaped, so a value containing
         * slashes spans several path segments.
         */
        @Multipart
        @POST("{url}")
        Call<ResponseBody> uploadMultipart(@Path(value = "url", encoded = true) String url, @Part MultipartBody.Part file, @Part("token") RequestBody token);

        /**
         * Same request as uploadMultipart, with from and to sent as two more text parts beside the
         * file and token.
         */
        @Multipart
        @POST("{url}")
        Call<ResponseBody> uploadMultipartFromTo(@Path(value = "url", encoded = true) String url, @Part MultipartBody.Part file, @Part("token") RequestBody token, @Part("from") RequestBody from, @Part("to") RequestBody to);
    }

    public <T> Class<MultipartApi> getMultipartApi(){
        return MultipartApi.class;
    }


    public interface FormApi{
        @POST("{url}")
        @FormUrlEncoded
        Call<ResponseBody> postForm(@Path(value = "url", encoded = true) String url, @FieldMap Map<String, String> fields);
    }

    public <T> Class<FormApi> getFormApi(){
        return FormApi.class;
    }

    public interface QueryApi{
        @GET("{url}")
        Call<ResponseBody> query(@Path(value = "url", encoded = true) String url, @QueryMap Map<String, String> fields);
    }

    public <T> Class<QueryApi> getQueryApi(){
        return QueryApi.class;
    }

    public interface StreamApi{
        @Streaming
        @GET
        Call<ResponseBody> download(@Url String url);
    }

    public <T> Class<StreamApi> getStreamApi(){
        return StreamApi.class;
    }
}
