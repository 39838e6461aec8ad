/*
 * Checks the server for a newer app build, asks the user whether to update, downloads the package
 * in the background and opens the system installer on it. appVersionRequest posts the installed
 * version name. Its callback either toasts that the app is current or shows a confirm dialog whose
 * right button calls downloadAPK, which hands the file to installApp on success. The static
 * APP_DOWNLOAD_STATE becomes downloading when the user confirms and returns to not downloading
 * when the download succeeds or fails. The context is cast to BaseActivity for toasts, so it must
 * be one.
 */
package com.norlario.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.norlario.activity.BaseActivity;
import com.norlario.bean.CheckNewsVersionBean;
import com.norlario.dialog.LodingDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 检查新版本
 */
public class CheckNewVersionUtils {
    public static final int APP_DOWNLOADING = 1;


    public static final int APP_NOT_DOWNLOAD = 0;

    /**
     * Process-wide flag readable by other classes; written only in onClickRight and in the two
     * download callbacks below.
     */
    public static int APP_DOWNLOAD_STATE = APP_NOT_DOWNLOAD;

    private Context context;
    private CheckFinishListener checkFinishListener;

    public CheckNewVersionUtils(Context context, CheckFinishListener checkFinishListener) {
        this.context = context;
        this.checkFinishListener = checkFinishListener;
    }

    /**
     * The loading dialog is shown at once and dismissed on every outcome: error, exception, or
     * completion with or without a parsed body.
     */
    public void appVersionRequest(final LodingDialog dialog) {
        dialog.show();
        Map<String, String> maps = new HashMap<>();
        maps.put("appVersion", getInstalledVersionName());
        maps.put("platform", "android");
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.example/api/v1", maps, "/version", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
            @Override
            public void onError(String code, String msg) {
                dialog.dismiss();
            }

            @Override
            public void onCompleted(String result) {
                CheckNewsVersionBean checkNewsVersionBean = JsonPaserUtils.stringToObj(result, CheckNewsVersionBean.class);
                if (checkNewsVersionBean != null) {
                    // A subCode of 0 means the server reports no newer build.
                    if (checkNewsVersionBean.getSubCode() == 0) {
                        ((BaseActivity)context).showToast("当前已是最新版本");

                    }else{
                        final String appVersion = checkNewsVersionBean.getVersion();
                        final String url = checkNewsVersionBean.getUrl();
                        String appLastVersion = getInstalledVersionName();
                        // Even when the server offers a build, an equal version name counts as
                        // current. Names are compared as text, so any other string triggers the
                        // prompt, whether older or newer.
                        if (appLastVersion.equals(appVersion)) {
                            ((BaseActivity)context).showToast("当前已是最新版本");
                        } else {
                            DialogUtils.createNormalDialog(context, "最新版本为" + appVersion + "，是否更新", "", "取消", "确定", new DialogUtils.DialogClickListener() {
                                @Override
                                public void onClickLeft() {
                                }

                                @Override
                                public void onClickRight() {
                                    APP_DOWNLOAD_STATE = APP_DOWNLOADING;
                                    ((BaseActivity)context).showToast("正在后台为您下载...");
                                    // The file is named after the offered version, e.g. version
                                    // 2.0.1 gives the path FileUtils builds for 2.0.1.apk.
                                    String path = FileUtils.getAppAPKFilePath(appVersion + ".apk");
                                    downloadAPK(url, path);
                                }
                            });
                        }
                    }
                }
                else{
                    ((BaseActivity)context).showToast("网络异常,请重试");
                }
                dialog.dismiss();
            }

            @Override
            public void onException(String e) {
                ((BaseActivity)context).showToast("网络异常,请重试");
                dialog.dismiss();
            }

        });
    }

    public void downloadAPK(String url, String path) {

        // onLoading ignores progress; only the success and failure callbacks change state.
        NetWorkUtils.downloadFiles(context, url, new File(path), NetWorkUtils.DEFAULT_TIMEOUT, new FileUtils.HttpDownloaBack() {
            @Override
            public void onLoading(long currentLength, long totalLength) {
            }

            @Override
            public void onDownloadSuccesson(File file) {
                installApp(file);
                APP_DOWNLOAD_STATE = APP_NOT_DOWNLOAD;

            }

            @Override
            public void onDownloadfail(String e) {
                ((BaseActivity)context).showToast("网络异常,请重试");
                APP_DOWNLOAD_STATE = APP_NOT_DOWNLOAD;
            }


        });


    }

    public void installApp(File apkFlie) {
        if (apkFlie != null && apkFlie.exists()) {
            Intent i = new Intent("android.intent.action.VIEW");
            i.setDataAndType(Uri.parse("file://" + apkFlie.toString()),
                    "application/vnd.android.package-archive");
            context.startActivity(i);
        }
    }

    /**
     * Falls back to the fixed name 1.1.0 if the package lookup fails, so both the request and the
     * comparison still get a value.
     */
    private String getInstalledVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "1.1.0";
        }
    }

    public interface CheckFinishListener {
        void onCheckFinish(boolean isOnclickLeft);
    }
}
