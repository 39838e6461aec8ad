/*
 * Loads the URL from the "interviewUrl" extra into a JavaScript-enabled WebView. When a load ends
 * with an error, the WebView is swapped for a tappable failure image. The WebViewClient callbacks
 * share one flag for each load: onReceivedError sets webError, onPageStarted clears it, and
 * onPageFinished reads it. Back navigation does not simply close the screen. It chooses the guide,
 * login or home screen depending on first launch, the stored user and which activities already
 * root a running task.
 */
package com.norlario.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.norlario.R;
import com.norlario.constant.ConstantStringConvenient;
import com.norlario.utils.NetWorkUtils;
import com.norlario.utils.SPutils;
import com.db.DBClient;
import com.db.bean.DBUserBean;

import java.util.List;

/**
 * Description: 开屏展示的浏览器界面, 检测到网络连接失败则提示, 重新加载
 */
public class AdvertisementActivity extends ActivityGlobalFrame {
    private View view;
    private WebView wv_advertisement_webView;
    private ImageView iv_activty_load_failure;
    private String interviewUrl;//活动h5地址
    /**
     * Describes only the current load, because onPageStarted resets it before onPageFinished
     * checks it.
     */
    private boolean webError = false;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_advertisement, null);
        interviewUrl = getIntent().getStringExtra("interviewUrl");
        wv_advertisement_webView = (WebView) view.findViewById(R.id.wv_advertisement_WebView);
        iv_activty_load_failure = (ImageView) view.findViewById(R.id.iv_activty_load_failure);
        iv_activty_load_failure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestUrl();
            }
        });
        wv_advertisement_webView.getSettings().setJavaScriptEnabled(true);//支持js
        wv_advertisement_webView.setWebViewClient(new WebViewClient(){

            // Returning true stops link navigation, so the WebView stays on the page it was given.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 拦截网页内的链接跳转, 不加载新的地址
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Clearing the flag here means a retry after a failure starts clean, and an old
                // error cannot hide a page that now loads.
                webError = false;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A page that finished with an error shows the failure image. Tapping the image
                // loads the page again.
                if(webError){
                    wv_advertisement_webView.setVisibility(View.GONE);
                    iv_activty_load_failure.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                webError = true;
            }
        });
        wv_advertisement_webView.loadUrl(interviewUrl);
        return view;
    }

    /**
     * Checks connectivity before reloading. When online it reloads the page and shows the WebView
     * again; if that load fails, onPageFinished shows the image again. When offline it shows a
     * toast and keeps the failure image.
     */
    private void requestUrl(){
        if(NetWorkUtils.isNetworkConnected(context)){
            wv_advertisement_webView.loadUrl(interviewUrl);
            wv_advertisement_webView.setVisibility(View.VISIBLE);
            iv_activty_load_failure.setVisibility(View.GONE);
        }else{
            showToast("网络异常, 请重试");
            wv_advertisement_webView.setVisibility(View.GONE);
            iv_activty_load_failure.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when the class resolves to a component and that component is the root
     * activity of one of the first 10 running tasks.
     */
    private boolean isExistActivity(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        boolean flag = false;
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                // Compares baseActivity, the activity at the root of the task. An instance started
                // higher up in a task does not count.
                if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    @Override
    public void onBackPressed() {
        // On first launch the guide screen opens no matter who is logged in.
        if(SPutils.isFirstOpen(context, ConstantStringConvenient.GUIDE_KEY_GUIDE_PAGE)){//第一次打开
            startActivity(new Intent(this, GuideActivity.class));
            finish();
        }else{//不是第一次打开
            DBUserBean dbUserBean = DBClient.getInstance().getCurrentUser();
            // No stored user, or a user id shorter than 32 characters, counts as logged out.
            if(dbUserBean==null|| dbUserBean.getUserId().length()<32){
                // If no task is rooted at LoginActivity, login is started and this screen closes.
                // Otherwise the default back handling just closes this screen and returns to the
                // existing task.
                if(!isExistActivity(LoginActivity.class)){
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                }else{
                    super.onBackPressed();
                }
            }else{
                // The same rule for a logged-in user, with HomeActivity as the screen to open.
                if(!isExistActivity(HomeActivity.class)){
                    Intent intent = new Intent(this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    super.onBackPressed();
                }
            }
        }
    }
}
