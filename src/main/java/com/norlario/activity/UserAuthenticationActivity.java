/*
 * Hosts UserAuthenticationFragment as the whole content of an authentication screen. It passes the
 * fragment the "authenticationType" extra, 1001 when absent, and forwards activity results to it.
 */
package com.norlario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.norlario.R;
import com.norlario.fragment.UserAuthenticationFragment;

/**
 * 用户认证页面
 */
public class UserAuthenticationActivity extends ActivityGlobalFrame {
	private View view;

	private UserAuthenticationFragment userAuthenticationFragment;
	@Override
	public View initView(Bundle savedInstanceState) {
		view = View.inflate(context, R.layout.activity_user_authentication, null);
		// Pan mode moves the window up above the keyboard instead of resizing the layout.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//输入法
		getTitleMain().titleSetTitleText("认证");
		getTitleMain().titleLeftShowBack();
		getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		initView();
		return view;
	}

	private void initView() {
		// A fragment already in rl_content is reused, for example one the fragment manager
		// restored after recreation, so a second copy is not added.
		userAuthenticationFragment=(UserAuthenticationFragment)getSupportFragmentManager().findFragmentById(R.id.rl_content);
		if (userAuthenticationFragment==null){
			userAuthenticationFragment=UserAuthenticationFragment.newInstance((getIntent().getIntExtra("authenticationType",1001)));
			getSupportFragmentManager().beginTransaction().add(R.id.rl_content,userAuthenticationFragment).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are handed on so the fragment can handle the requests it started.
		if (userAuthenticationFragment!=null){
			userAuthenticationFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
