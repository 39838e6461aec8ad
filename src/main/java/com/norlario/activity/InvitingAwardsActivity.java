/*
 * Shows an invite-rewards web page in a WebView and turns links from that page into native share
 * actions. initView(Bundle) builds the title bar, picks the page bean from the launching intent,
 * then calls initView(), which wires the WebView client and loads the bean's URL. The client
 * intercepts navigation: links with the share prefix and all six query keys are parsed and passed
 * to showShare, which opens a OnekeyShare for one platform and toasts the outcome. The webError
 * and webRetried flags are shared by the client callbacks and let a failed load be retried once
 * through requestUrl, which checks connectivity first.
 */
package com.norlario.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.norlario.R;
import com.norlario.bean.PullNewActivityBean;
import com.norlario.utils.NetWorkUtils;

import java.util.HashMap;

public class InvitingAwardsActivity extends ActivityGlobalFrame {

	private View view;
	private WebView webView;
	/**
	 * Set by onReceivedError, cleared at each page start and read in onPageFinished.
	 */
	private boolean webError = false;
	/**
	 * Never cleared, so an activity instance retries a failed load at most once.
	 */
	private boolean webRetried = false;
	private PullNewActivityBean pullNewActivityBean;
	private ImageView iv_activty_load_failure;
	@Override
	public View initView(Bundle savedInstanceState) {
		view = View.inflate(context, R.layout.activity_inviting_awards,null);
		
        getTitleMain().titleSetTitleText("邀请奖励");
        getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InvitingAwardsActivity.this.finish();
			}
		});
        
        Intent intent = getIntent();
        // A missing flag defaults to 2, which reads the "pullNewActivityBean" extra; flag 1 reads
        // "pullNewActivityBean2" instead.
        int flag = intent.getIntExtra("flag", 2);
        if(flag == 1){
             pullNewActivityBean = (PullNewActivityBean) intent.getSerializableExtra("pullNewActivityBean2");
        }else if (flag == 2) {
             pullNewActivityBean = (PullNewActivityBean) intent.getSerializableExtra("pullNewActivityBean");
		}
        
        // Must run after the bean is read, since initView() loads its URL immediately.
        initView();
        return view;
	}
	
	
	@SuppressLint("JavascriptInterface")
	private void initView() {
		webView = (WebView) view.findViewById(R.id.wv_invitingJs);
		iv_activty_load_failure = (ImageView) view.findViewById(R.id.iv_activty_load_failure);
		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		
		webView.setWebViewClient(new WebViewClient(){
			
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 格式: bbcx://<host>?type=&shareType=&shareUrl=&shareImg=&title=&content=
				if (url.startsWith("bbcx://share-link.example")) {
					// contains checks the whole URL text, so a key name that appears only inside a
					// value also passes; parameters that are really absent come back null from
					// getQueryParameter.
					if (url.contains("type") && url.contains("shareType") 
							&& url.contains("shareUrl") && url.contains("shareImg") 
							&& url.contains("title") && url.contains("content")) {
						Uri parse = Uri.parse(url);
						String type = parse.getQueryParameter("type");
						String shareType = parse.getQueryParameter("shareType");
						String shareUrl = parse.getQueryParameter("shareUrl");
						String shareImg = parse.getQueryParameter("shareImg");
						String title = parse.getQueryParameter("title");
						String content = parse.getQueryParameter("content");
						if("share".equals(type)){
							// Example: shareType "3" maps to SinaWeibo; any value outside 1 to 4
							// leaves this empty and nothing is shared.
							String platformToShare = "";
							if(shareType.equals("1")){
								platformToShare = WechatMoments.NAME;
							}else if (shareType.equals("2")) {
								platformToShare = Wechat.NAME;
							}else if (shareType.equals("3")) {
								platformToShare = SinaWeibo.NAME;
							}else if (shareType.equals("4")) {
								platformToShare = QQ.NAME;
							}
							if(!TextUtils.isEmpty(platformToShare)){
								// showContentEdit is false here, so the share runs silently
								// without an edit step.
								showShare(platformToShare, false, title, shareUrl, content, shareImg);
							}
						}
					}
				}
				// Returning true for every URL stops the WebView from navigating on its own, so
				// in-page links never load in place.
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Reset on each load so an error from an earlier page does not trigger a retry.
				webError = false;
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs when a page with a reported error finishes; the first such finish reloads
				// through requestUrl and sets webRetried to block further retries.
				if (webError && !webRetried) {
					webRetried = true;
					requestUrl();
				}
			}
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				webError = true;
			}
		});
		webView.loadUrl(pullNewActivityBean.getUrl());
	}
	
	private void requestUrl() {
		// With no network the WebView is hidden and the failure image is shown instead of
		// reloading.
		if(NetWorkUtils.isNetworkConnected(context)){
			webView.loadUrl(pullNewActivityBean.getUrl());
			webView.setVisibility(View.VISIBLE);
			iv_activty_load_failure.setVisibility(View.GONE);
		}else {
			showToast("网络异常, 请重试");
			webView.setVisibility(View.GONE);
			iv_activty_load_failure.setVisibility(View.VISIBLE);
		}
	}
	
	private void showShare(String platformToShare, boolean showContentEdit, String title, String titleUrl, String text, String imageUrl) {
		final OnekeyShare oks = new OnekeyShare();
		// Silent mode is the inverse of showContentEdit.
		oks.setSilent(!showContentEdit);
		if (platformToShare != null) {
			oks.setPlatform(platformToShare);
		}
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		// 令编辑页面显示为Dialog模式
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		oks.setTitleUrl(titleUrl);
		// text是分享文本
		oks.setText(text);
		oks.setImageUrl(imageUrl);
		// The same link serves as both the title URL and the share URL.
		oks.setUrl(titleUrl);
		oks.setComment("分享");
		oks.setCallback(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				showToast("分享失败");
			}
			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
				showToast("分享成功");
			}
			
			@Override
			public void onCancel(Platform platform, int action) {
				showToast("取消分享");
			}
		});
		// 启动分享GUI
		oks.show(context);
	}
}
