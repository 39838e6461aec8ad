/*
 * Shows two verification-status rows and opens the verification screen for a row that is not yet
 * verified. initView() shows a loading dialog and disables both rows before the status request is
 * sent. Every outcome of the request (error, exception or completion) dismisses the dialog and
 * redraws the rows. A successful parse first writes four status fields into the local userinfo
 * row. The rows are enabled only by setUserAuthenticationText, once the user's state is nonzero
 * and that row's status is not verified.
 */
package com.norlario.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlario.ConvenientApplication;
import com.norlario.R;
import com.norlario.bean.UserAuthStatusBean;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.JsonPaserUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.norlario.utils.SQLiteDatabaseUserInfoUtils;
import com.norlario.utils.UserAuthenticationUtils;
import com.db.bean.DBUserBean;

/**
 * 身份认证管理页面
 */
public class IDEntityAuthenticationActivirty extends ActivityGlobalFrame implements View.OnClickListener {
	private View view;
	private LinearLayout ll_id;
	private TextView tv_id;
	private LinearLayout ll_car;
	private TextView tv_car;
	private DBUserBean dbUserBean;
	private LodingDialog dialog;
	private int app_main_color;
	
	@Override
	public View initView(Bundle savedInstanceState) {
		
		view = View.inflate(context, R.layout.activity_id_entity_authentication, null);
		
		getTitleMain().titleSetTitleText("身份认证");
		getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
		getTitleMain().titleLeftShowBack();
		getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initView();
		
		// All three callbacks end in setUserAuthenticationText, so the rows are redrawn even when
		// the request fails.
		UserAuthenticationUtils.UserAuthenticationStatusRequest(context, ConvenientApplication.getUserBean(), new NetWorkConvenientUtils.NewsNetWorkCallback() {
			
			@Override
			public void onError(String code, String msg) {
				dialog.dismiss();
				setUserAuthenticationText();
			}
			
			@Override
			public void onCompleted(String result) {
				dialog.dismiss();
				// When parsing yields null, nothing is written and the rows are drawn from
				// whatever UserAuthenticationUtils already reports.
				UserAuthStatusBean userAuthStatusBean = JsonPaserUtils.stringToObj(result,UserAuthStatusBean.class);
				if (userAuthStatusBean != null) {
					ContentValues values = new ContentValues();
					values.put("third_imgAuth", userAuthStatusBean.getImgAuth());
					values.put("third_driverAuth", userAuthStatusBean.getDriverAuth());
					values.put("third_idAuth", userAuthStatusBean.getIdAuth());
					values.put("third_state", userAuthStatusBean.getState());
					// The four status columns are written to the userinfo row keyed by the
					// application's user ID.
					SQLiteDatabaseUserInfoUtils.updata(context, "userinfo", values, ConvenientApplication.getUserBean().getUserId());
					
				}
				setUserAuthenticationText();
			}
			
			@Override
			public void onException(String e) {
				dialog.dismiss();
				setUserAuthenticationText();
			}
		});
		
		return view;
	}

	private void initView() {
        dialog = DialogUtils.createLodingDialog(context);
        // The dialog is shown before the request is sent and is closed in each of its callbacks.
        dialog.show();
        
        dbUserBean = ConvenientApplication.getUserBean();
        app_main_color = getResources().getColor(R.color.app_main_color);
        
		ll_id = (LinearLayout) view.findViewById(R.id.ll_id);
		ll_id.setOnClickListener(this);
		// Both rows start disabled so they cannot be tapped before the status is known.
		ll_id.setEnabled(false);
		tv_id = (TextView) view.findViewById(R.id.tv_id);
		
		ll_car = (LinearLayout) view.findViewById(R.id.ll_car);
		ll_car.setOnClickListener(this);
		ll_car.setEnabled(false);
		tv_car = (TextView) view.findViewById(R.id.tv_car);
	}

	private void setUserAuthenticationText() {
		// A state of 0 overrides both rows: they show the blacklist label and stay disabled.
		if (UserAuthenticationUtils.getUserState() == 0) {
			tv_id.setText("黑名单");
		}else{
			// The ID row depends on the car-buying check and the car row depends on the car-rental
			// check. A verified row turns the main app color and stays disabled; an unverified row
			// is enabled for tapping.
			if (UserAuthenticationUtils.isAuthenticationCarBuyingSuccess()) {
				tv_id.setText("已认证");
				tv_id.setTextColor(app_main_color);
			}else{
				tv_id.setText("未认证");
				ll_id.setEnabled(true);
			}
		}
		
		if (UserAuthenticationUtils.getUserState() == 0) {
			tv_car.setText("黑名单");
		}else{
			if (UserAuthenticationUtils.isAuthenticationCarRentalSuccess()) {
				tv_car.setText("已认证");
				tv_car.setTextColor(app_main_color);
			}else{
				tv_car.setText("未认证");
				ll_car.setEnabled(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_id:
			// Both rows open the same screen and differ only in the authenticationType extra: 1002
			// for the ID row, 1001 for the car row.
			startActivity(new Intent(context, UserAuthenticationActivity.class).putExtra("authenticationType", 1002));
			break;
		case R.id.ll_car:
			startActivity(new Intent(context, UserAuthenticationActivity.class).putExtra("authenticationType", 1001));
			break;

		default:
			break;
		}
		
	}
	
}
