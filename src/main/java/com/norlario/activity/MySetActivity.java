/*
 * Builds a settings screen whose rows open other screens, plus a logout flow and an app-update
 * check. The public initView inflates the layout and sets up the title bar, then the private
 * initView loads the current user from DBClient and makes this activity the click listener for
 * every row. onClick dispatches on the clicked view's id. Logout proceeds only after the
 * confirmation dialog's right button is pressed, and only if DBClient reports success.
 */
package com.norlario.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.norlario.R;
import com.norlario.bean.UserBean;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.ActivityManagerMySetUtils;
import com.norlario.utils.CheckNewVersionUtils;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.SPutils;
import com.norlario.utils.SQLiteDatabaseUserInfoUtils;
import com.db.DBClient;
import com.db.bean.DBUserBean;

import java.util.Set;

public class MySetActivity extends ActivityGlobalFrame implements View.OnClickListener{

	private View view;
	private LodingDialog dialog;

	private UserBean.Third third;
	private DBUserBean dbUserBean;
	
	@Override
	public View initView(Bundle savedInstanceState) {
		view=View.inflate(context, R.layout.activity_my_set, null);
		getTitleMain().titleSetTitleText("设置");
		getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
		getTitleMain().titleLeftShowBack();
		getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initView();
		
		return  view;
	}

	private void initView() {

		// Created once here and passed to the version check, so that request can show and dismiss
		// it.
		dialog = DialogUtils.createLodingDialog(context);
		
		// getCurrentUser must return a user here, because getExtJsonToObj is called on the result
		// without a null check.
		dbUserBean=DBClient.getInstance().getCurrentUser();
		third = dbUserBean.getExtJsonToObj(UserBean.Third.class);
		
		view.findViewById(R.id.tv_logout).setOnClickListener(this);
		view.findViewById(R.id.ll_user_address).setOnClickListener(this);
		view.findViewById(R.id.ll_id_entit).setOnClickListener(this);
		view.findViewById(R.id.ll_account_and_security).setOnClickListener(this);
		view.findViewById(R.id.ll_information).setOnClickListener(this);
		view.findViewById(R.id.ll_user_agreement).setOnClickListener(this);
		view.findViewById(R.id.ll_about).setOnClickListener(this);
		view.findViewById(R.id.ll_chenge_app).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_logout://退出
				// Only the right button confirms. The left button's handler is empty, so
				// cancelling leaves the account logged in.
				DialogUtils.createNormalDialog(context, "您确定退出当前帐号吗？", "", "取消", "确定", new DialogUtils.DialogClickListener() {
					@Override
					public void onClickRight() {
						if (DBClient.getInstance().logout()){
							// Overwrites the token column of the stored user row with the literal
							// "logout". The row is keyed by the user id captured in initView, not
							// by a fresh read.
							ContentValues values = new ContentValues();
							values.put("token", "logout");
							SQLiteDatabaseUserInfoUtils.updata(context, "userinfo", values, dbUserBean.getUserId());

							SPutils.saveToday(context,"");
							// The login screen is started first, then the activity manager is
							// asked to finish the activities it tracks.
							startActivity(LoginActivity.class);
							ActivityManagerMySetUtils.getAppManager().finishAllActivity();

							// An empty alias unbinds this device from its push alias. The result
							// code is only logged, so a failure here does not undo the logout.
							JPushInterface.setAlias(context, "", new TagAliasCallback() {
								@Override
								public void gotResult(int i, String s, Set<String> set) {
									Log.e("JPush", "Jpush status: " + i);
								}
							});
						}else{
							showToast("退出失败，请重试");
						}
					}
					@Override
					public void onClickLeft() {}
				});
			break;

			case R.id.ll_user_address:
				startActivity(UserCommonAddressActivirty.class);
			break;

			case R.id.ll_id_entit:
				startActivity(IDEntityAuthenticationActivirty.class);
			break;

			case R.id.ll_account_and_security:
				startActivity(AccountAndSecurityActivirty.class);
			break;

			case R.id.ll_information:
				startActivity(MyownInformationActivity.class);
			break;

			case R.id.ll_user_agreement:
				startActivity(new Intent(context, WebDetailsActivirty.class)
						.putExtra("url", "https://www.vendor.example/page/user.html")
						.putExtra("title", "示例应用用户协议"));
			break;

			case R.id.ll_about:
				startActivity(new Intent(context, WebDetailsActivirty.class)
						.putExtra("url", "https://www.vendor.example/page/about.html")
						.putExtra("title", "关于示例应用"));
			break;

			case R.id.ll_chenge_app:
				// Any state other than 0 is treated as a download in progress, and only a toast is
				// shown. With state 0 a version request runs and its completion callback ignores
				// the result.
				if (CheckNewVersionUtils.APP_DOWNLOAD_STATE == 0) {

					CheckNewVersionUtils checkNewVersionUtils = new CheckNewVersionUtils(context, new CheckNewVersionUtils.CheckFinishListener() {
						@Override
						public void onCheckFinish(boolean hasNew) {

						}
					});
					checkNewVersionUtils.appVersionRequest(dialog);
				} else {
					showToast("正在下载...");
				}
			break;

			default:
			break;
		}
		
	}
}
