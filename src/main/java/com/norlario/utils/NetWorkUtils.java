/*
 * Wraps the downloads of NetWorkUtil so a path given relative to the Retrofit base URL is first
 * turned into a full URL.
 */
package com.norlario.utils;

import android.content.Context;

import com.db.listener.HttpDownloaBack;
import com.db.utils.NetWorkUtil;

import java.io.File;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 下载与网络状态, 即 com.db 的 NetWorkUtil; url 可为完整地址, 或相对于 NetWorkConvenientUtils 的下载地址
 */
public class NetWorkUtils extends NetWorkUtil {

    public static Call<ResponseBody> downloadFiles(Context context, String url, File file, long timeout, HttpDownloaBack callback) {
        // Calls the parent class by name, because an unqualified call would resolve to this same
        // method.
        return NetWorkUtil.downloadFiles(context, fullUrl(url), file, timeout, callback);
    }

    public static Call<ResponseBody> breakpointDownloadFiles(Context context, long startPoint, String url, File file, long timeout, HttpDownloaBack callback) {
        return NetWorkUtil.breakpointDownloadFiles(context, startPoint, fullUrl(url), file, timeout, callback);
    }

    private static String fullUrl(String url) {
        // Resolves against the base URL: an absolute URL stays as it is, while a relative path
        // replaces whatever follows the last slash of the base path.
        return NetWorkConvenientUtils.getRetrofit(DEFAULT_TIMEOUT).baseUrl().resolve(url).toString();
    }
}
