/*
 * Shows an H5 page in a WebView built in code, with the title taken from the "title" extra. A
 * WebViewClient shows the loading dialog when each page starts and hides it when the page
 * finishes. The "type" extra chooses how content is loaded. TYPE_FAQ fetches HTML by "id" and
 * loads it as data. Every other type loads the "url" extra, and TYPE_CONTRACT also turns on zoom.
 * Back goes through the web history first. onDestroy dismisses the dialog and destroys the
 * WebView.
 */
package com.norlario.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.NetWorkConvenientUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页详情：协议、合同、关于等H5页面("url" + "title")；
 * "type"=1001时按"id"请求常见问题的内容再显示；"type"=1002为合同，允许缩放查看。
 */
public class WebDetailsActivirty extends ActivityGlobalFrame {
    /**
     * Values of the "type" extra that initView compares against.
     */
    public static final int TYPE_FAQ = 1001;//常见问题
    public static final int TYPE_CONTRACT = 1002;//合同

    private WebView webView;
    private LodingDialog dialog;

    @Override
    public View initView(Bundle savedInstanceState) {
        String title = getIntent().getStringExtra("title");
        getTitleMain().titleSetTitleText(TextUtils.isEmpty(title) ? "" : title);
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dialog = DialogUtils.createLodingDialog(context);
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//支持js
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs for every page load, including links tapped inside the page and goBack, so
                // the dialog follows each navigation.
                dialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dialog.dismiss();
            }
        });

        // If no type is given, the default -1 matches neither constant, so the page loads from
        // "url" without zoom.
        int type = getIntent().getIntExtra("type", -1);
        if (type == TYPE_FAQ) {
            // The FAQ branch never reads the "url" extra.
            faqDetailRequest(getIntent().getStringExtra("id"));
        } else {
            if (type == TYPE_CONTRACT) {
                // 合同内容较长，允许缩放并按页面宽度显示
                settings.setBuiltInZoomControls(true);
                // Pinch zoom stays enabled, but the on-screen zoom buttons are hidden.
                settings.setDisplayZoomControls(false);
                settings.setUseWideViewPort(true);
                // Together with the wide viewport, the page is laid out at its own declared width
                // and scaled down to fit the screen.
                settings.setLoadWithOverviewMode(true);
            }
            String url = getIntent().getStringExtra("url");
            if (TextUtils.isEmpty(url)) {
                // With no url nothing is loaded; the WebView stays blank behind the hint dialog.
                DialogUtils.createHintDialog(context, "页面地址为空");
            } else {
                webView.loadUrl(url);
            }
        }
        return webView;
    }

    /**
     * 常见问题详情，结果中的content为HTML
     */
    private void faqDetailRequest(String id) {
        // Covers the network wait; onPageStarted shows the same dialog again once the HTML is
        // loaded.
        dialog.show();
        Map<String, String> maps = new HashMap<>();
        maps.put("id", id);
        String url = "http://app.example/api/v1";
        NetWorkConvenientUtils.sentPostRequestConvenient(context, url, maps, "/service/faq/detail",
                NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context, msg);
                    }

                    @Override
                    public void onCompleted(String result) {
                        dialog.dismiss();
                        String content = "";
                        try {
                            // optString gives "" when "content" is absent, and a parse failure
                            // also leaves content as "", so a blank page is loaded.
                            content = new JSONObject(result).optString("content");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The base URL is null, so the HTML string is loaded directly as UTF-8
                        // text.
                        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                    }

                    @Override
                    public void onException(String e) {
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context, "网络异常,请重试");
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // 网页内有上一页时先返回上一页
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        dialog.dismiss();
        // The WebView is destroyed before super.onDestroy, after the dialog that its client
        // controls has been dismissed.
        webView.destroy();
        super.onDestroy();
    }
}
