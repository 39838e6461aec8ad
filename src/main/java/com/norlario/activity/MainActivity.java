/*
 * Splash screen that shows a cached advertising image if one is on disk, refreshes that image from
 * the server, reports the JPush registration id, and after three seconds opens the guide, login or
 * home screen. SPutils holds the cached image path: findAdvertisingRequest compares it with the
 * server's file name, and download stores the new file's path there on success. When a cache
 * already exists, a changed image therefore appears only on a later launch. Tapping the image
 * opens AdvertisementActivity with the server's interviewUrl and finishes the splash.
 */
package com.norlario.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.norlario.ConvenientApplication;
import com.norlario.R;
import com.norlario.constant.ConstantStringConvenient;
import com.norlario.utils.FileUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.norlario.utils.NetWorkUtils;
import com.norlario.utils.NoDoubleClickUtils;
import com.norlario.utils.PLog;
import com.norlario.utils.SPutils;
import com.db.DBClient;
import com.db.bean.DBUserBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    private LinearLayout ll_local;
    private ImageView iv_advertising;
    /**
     * Main-thread handler that runs both the 3000 ms navigation delay and the 300 ms finish delay.
     */
    private Handler handler = new Handler();
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置屏幕为竖屏;
        ll_local = findViewById(R.id.ll_local);
        iv_advertising = findViewById(R.id.iv_advertising);
        String rid = JPushInterface.getRegistrationID(getApplicationContext());
        String localAppAdvertisingFilePath = SPutils.queryAppAdvertisingFilePath(context);
        // The cached image replaces the local layout only if the stored path is non-empty and the
        // file still exists; otherwise ll_local stays visible until the server responds.
        if (!TextUtils.isEmpty(localAppAdvertisingFilePath) && FileUtils.fileIsExists(localAppAdvertisingFilePath)) {
            Glide.with(context).load(localAppAdvertisingFilePath).into(iv_advertising);
            ll_local.setVisibility(View.GONE);
            iv_advertising.setVisibility(View.VISIBLE);
        }
        findAdvertisingRequest();
        long now = System.currentTimeMillis();
        // Sends the jpushId post only when JPush already has a registration id, together with the
        // device token and the current time in milliseconds; all three callbacks are empty, so its
        // result is ignored.
        if (!rid.isEmpty()) {
            Map<String, String> maps = new HashMap<>();
            maps.put("deviceToken", ConvenientApplication.getDeviceToken());
            maps.put("jpushId", rid);
            maps.put("timestamp", String.valueOf(now));
            NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.service.example/api/v1", maps, "/jpushId", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
                @Override
                public void onError(String errorCode, String errorMessage) {
                }

                @Override
                public void onCompleted(String response) {
                }

                @Override
                public void onException(String message) {
                }
            });
        }
        // 延迟3秒跳转
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Skips navigation if the activity has already been destroyed within the three
                // seconds.
                if (!isDestroyed()) {
                    // While the guide key still counts as a first open, the guide is shown instead
                    // of login or home.
                    if (SPutils.isFirstOpen(context, ConstantStringConvenient.GUIDE_KEY_GUIDE_PAGE)) {
                        startActivity(new Intent(MainActivity.this, GuideActivity.class));
                    } else {
                        DBUserBean dbUserBean = DBClient.getInstance().getCurrentUser();
                        // A stored user whose id is shorter than 32 characters counts as logged
                        // out. For example, an id of length 31 goes to LoginActivity and one of
                        // length 32 goes to HomeActivity.
                        if (dbUserBean == null || dbUserBean.getUserId().length() < 32) {
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        } else {
                            Intent intent = new Intent(MainActivity.this, HomeActivity.class);
                            startActivity(intent);
                        }
                    }
                    // The splash finishes 300 ms after the next activity is started.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            finish();
                        }
                    }, 300);
                }
            }
        }, 3000);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 拦截返回键的首次按下
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts with no parameters and reads fileName, filePath and interviewUrl from the response. If
     * any key is missing, a JSONException is thrown and only printed, so no click listener is set.
     */
    private void findAdvertisingRequest() {
        Map<String, String> maps = new HashMap<>();
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.service.example/api/v1", maps, "/findAdvertising", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
            @Override
            public void onError(String errorCode, String errorMessage) {
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String fileName = jsonObject.getString("fileName");
                    String filePath = jsonObject.getString("filePath");
                    final String interviewUrl = jsonObject.getString("interviewUrl");
                    // 判断是否有了保存
                    String localAppAdvertisingFilePath = SPutils.queryAppAdvertisingFilePath(context);
                    // With a valid cache, a download starts only when the cached file name differs
                    // from fileName plus ".png". A cached "ad1.png" with a server "ad2" downloads;
                    // with a server "ad1" it does not.
                    if (!TextUtils.isEmpty(localAppAdvertisingFilePath) && FileUtils.fileIsExists(localAppAdvertisingFilePath)) {
                        File file = new File(localAppAdvertisingFilePath);
                        if (file != null && !file.getName().equals(fileName + ".png") && isPlainFileName(fileName)) {
                            String path = FileUtils.getAppAdvertisingFilePath(fileName);
                            if (!TextUtils.isEmpty(path)) {
                                download(filePath, path);
                            }
                        }
                    } else {
                        // Without a cache, the remote filePath is displayed at once through Glide
                        // and also downloaded for the next launch.
                        if (ll_local != null && iv_advertising != null && !TextUtils.isEmpty(filePath) && context != null) {
                            Glide.with(context).load(filePath).into(iv_advertising);
                            ll_local.setVisibility(View.GONE);
                            iv_advertising.setVisibility(View.VISIBLE);
                        }
                        if (isPlainFileName(fileName)) {
                            String path = FileUtils.getAppAdvertisingFilePath(fileName);
                            if (!TextUtils.isEmpty(path)) {
                                download(filePath, path);
                            }
                        }
                    }
                    // interviewUrl is captured as final for the click handler, and
                    // NoDoubleClickUtils drops rapid repeated taps so only one
                    // AdvertisementActivity starts.
                    iv_advertising.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!NoDoubleClickUtils.isDoubleClick()) {
                                startActivity(new Intent(MainActivity.this, AdvertisementActivity.class).putExtra("interviewUrl", interviewUrl));
                                finish();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(String message) {
            }
        });
    }

    /**
     * 文件名是否为单一名称（不含目录部分）
     */
    private static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name) && !name.contains("/") && !name.contains("\\")
                && !name.contains("..") && !name.contains("\0");
    }

    /**
     * 下载广告图片
     *
     * @param url
     * @param path
     */
    private void download(String url, String path) {
        // Downloads from offset 0 into the given file. Only success is acted on: the file's path
        // is saved in SPutils for the next launch, and progress and failure are ignored.
        NetWorkUtils.breakpointDownloadFiles(context, 0L, url, new File(path), NetWorkUtils.DEFAULT_TIMEOUT, new FileUtils.HttpDownloaBack() {
            @Override
            public void onLoading(long total, long current) {

            }

            @Override
            public void onDownloadSuccesson(File file) {
                if (file != null) {
                    // 保存路径
                    PLog.d("下载广告图片成功", file.getPath());
                    SPutils.saveAppAdvertisingFilePath(context, file.getPath());
                }
            }

            @Override
            public void onDownloadfail(String error_info) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling ll_local makes the server callback's null check skip touching the layout if the
        // response arrives after destruction.
        ll_local = null;
    }
}
