/*
 * Routes JPush broadcasts by action. Registration is ignored, and a received notification only
 * logs its extra JSON. When a notification is opened, that JSON is parsed into a JpushBean whose
 * type decides which activity, if any, is started.
 */
package com.norlario.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norlario.activity.HomeActivity;
import com.norlario.activity.MyCouponActivirty;
import com.norlario.bean.JpushBean;
import com.norlario.utils.JsonPaserUtils;

public class MyJPushMessageReceiver extends BroadcastReceiver {
	private String KEY_TYPE = "type", KEY_URL = "url";
	private String type, url;
	@Override
	public void onReceive(Context context, Intent intent) {
		// A switch on a String throws NullPointerException if getAction() returns null.
		switch (intent.getAction()) {
		case "cn.jpush.android.intent.REGISTRATION":

			break;
		case "cn.jpush.android.intent.NOTIFICATION_RECEIVED":
			Log.d("PushTag", ">>>>>>>>>>>>>>>>>>>推送JPushInterface.EXTRA_EXTRA,附加字段 = " + intent.getStringExtra("cn.jpush.android.EXTRA"));
			break;
		case "cn.jpush.android.intent.NOTIFICATION_OPENED":
			String extra = intent.getStringExtra("cn.jpush.android.EXTRA");
			// A null result from parsing means no activity is launched.
			JpushBean jpushBean = JsonPaserUtils.stringToObj(extra, JpushBean.class);
			if (jpushBean != null) {
				// A type of "vipCoupon" opens the coupon screen with flag 1, any other non-null
				// type does nothing, and a null type opens the home screen.
				if (jpushBean.getType() != null) {
					if (jpushBean.getType().equals("vipCoupon")) {
						Intent intent2 = new Intent(context, MyCouponActivirty.class);
						// NEW_TASK is required when starting an activity from a receiver context,
						// and CLEAR_TOP removes activities above an existing instance of the
						// target.
						intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent2.putExtra("flag", 1);
						context.startActivity(intent2);
					}
				} else {
					Intent intent3 = new Intent(context, HomeActivity.class);
					intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent3);
				}
			}
			break;

		default:
			break;
		}
	}

}
