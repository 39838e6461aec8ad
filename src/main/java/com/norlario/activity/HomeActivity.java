/*
 * Runs the main screen: a drawer layout whose content area holds the title bar and a HomeFragment,
 * and whose side menu shows the current user's avatar, nickname and a seven-entry list that opens
 * other screens. initView(Bundle) starts XService and registers for profile-change callbacks and
 * connection events, and onDestroy undoes all three, so those calls must stay paired. A profile
 * change reloads the avatar and nickname from DBClient's current user. A disconnect caused by a
 * login on another device logs out, updates local records and sends the user to the login screen.
 * A hotline request is sent once at startup and repeats until it succeeds.
 */
package com.norlario.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norlario.ConvenientApplication;
import com.norlario.R;
import com.norlario.dialog.LodingDialog;
import com.norlario.fragment.HomeFragment;
import com.norlario.listener.ChangePersonalInformationListener;
import com.norlario.utils.ActivityManagerMySetUtils;
import com.norlario.utils.CallBackUtil;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.norlario.utils.NoDoubleClickUtils;
import com.norlario.utils.PLog;
import com.norlario.utils.SPutils;
import com.norlario.utils.SQLiteDatabaseUserInfoUtils;
import com.db.DBClient;
import com.db.bean.DBUserBean;
import com.db.listener.MyConnectionListener;
import com.db.service.XService;
import com.db.utils.DBError;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多整体页面
 */
public class HomeActivity extends ActivityGlobalFrame implements ChangePersonalInformationListener,MyConnectionListener {
	private LinearLayout ll_menu_part;
	private ListView lv_menu;
	private CircleImageView iv_avatar;
	private TextView tv_usre_phone;
	private DrawerLayout drawer_layout;
	private LinearLayout ll_content;
	private DBUserBean dbUserBean;
	private View view;
	private LodingDialog dialog;
	
	@Override
	public View initView(Bundle savedInstanceState) {
		// Registered under this activity's tag; onDestroy removes the same key.
		ConvenientApplication.addActivityMap(tag, this);
		// 开启服务
		startService(new Intent(context, XService.class));
		
		view = View.inflate(context, R.layout.activity_home, null);
		
		// Both registrations are reversed in onDestroy; otherwise the callbacks would keep
		// reaching a destroyed activity and its detached views.
		CallBackUtil.addChangePersonalInformationListenerList(this);
		DBClient.getInstance().addConnectionListener(this);

		// The title view is inserted by hand at index 0 of ll_content in initView().
		isAddTitle(false);
		getTitleMain().titleSetTitleText("乐途");
		getTitleMain().addBlackView(getBlackView());// 增加黑屏
		getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
		getTitleMain().showImageTitleLeftOnePartView(R.mipmap.button_more);
		// The left title button opens the drawer from the start edge instead of acting as a back
		// button.
		getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				drawer_layout.openDrawer(Gravity.START);
			}
		});
		
		// The root view must already be inflated, because initView() looks up its children and
		// hotlineRequest() posts retries on it.
		initView();
		
		//获取客服的电话
		hotlineRequest();
		
		return view;
	}

	private void initView() {
        dialog = DialogUtils.createLodingDialog(context);
		
        // The current user is dereferenced with no null check, here and on logout, so a user must
        // be logged in before this screen opens.
        dbUserBean = DBClient.getInstance().getCurrentUser();
		ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
		ll_content.addView(getTitleMain(), 0); // 在linearLayout里面增加titlemain
		// After the activity is recreated, the fragment manager restores the earlier HomeFragment
		// into rl_content, so a new one is added only when that container is empty.
		if (getSupportFragmentManager().findFragmentById(R.id.rl_content) == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.rl_content, HomeFragment.newInstance()).commit();
		}
		
		
		ll_menu_part = (LinearLayout) view.findViewById(R.id.ll_menu_part);
		iv_avatar = (CircleImageView) view.findViewById(R.id.iv_avatar);
		iv_avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (!NoDoubleClickUtils.isDoubleClick())
					startActivity(MyownInformationActivity.class);
			}
		});
		
		PLog.d(tag, dbUserBean.getAvatar());
		// The decoded bitmap is applied only when Glide delivers a non-null resource, so a failed
		// load leaves the current image unchanged.
		Glide.with(context).load(dbUserBean.getAvatar()).asBitmap().error(R.mipmap.picture_head). into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource,GlideAnimation<? super Bitmap> glideAnimation) {
				if (resource != null) {
					iv_avatar.setImageBitmap(resource);
				}
			}
		});
		
		tv_usre_phone = (TextView) view.findViewById(R.id.tv_usre_phone);
		tv_usre_phone.setText(dbUserBean.getNickName());
		
		lv_menu = (ListView) view.findViewById(R.id.lv_menu);
		lv_menu.setAdapter(new MyAdapter());
		
		lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int p, long id) {
				// Positions match the order of MyAdapter's arrays. Only positions 0 to 2 go
				// through the double-click check; positions 3 to 6 start their screens on every
				// tap.
				switch (p) {
				case 0:
					if (!NoDoubleClickUtils.isDoubleClick())
					startActivity(MyJourneysActivirty.class);
					break;
				case 1:
					if (!NoDoubleClickUtils.isDoubleClick())
					startActivity(MyCarActivirty.class);
					break;
				case 2:
					if (!NoDoubleClickUtils.isDoubleClick())
						startActivity(MyWalletActivity.class);
					break;
				case 3:
					startActivity(MyOrderActivirty.class);
					break;
				case 4:
					// The coupon screen is opened with the boolean extra "isCoupon" set to true.
					startActivity(new Intent(HomeActivity.this,MyCouponActivirty.class).putExtra("isCoupon", true));
					break;
				case 5:
					startActivity(LinkmanActivirty.class);
					break;
				case 6:
					startActivity(MyMessageCenterActivirty.class);
					break;
				default:
					break;
				}
			}
		});
		
		view.findViewById(R.id.ll_menu_set).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startActivity(MySetActivity.class);
			}
		});
		
		view.findViewById(R.id.ll_menu_help).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startActivity(HelpActivirty.class);
			}
		});
		
		drawer_layout = (DrawerLayout) view.findViewById(R.id.drawer_layout);

		drawer_layout.addDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerClosed(View drawerView) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {

			}

			// On each slide step the content area is laid out again from the menu panel's right
			// edge to that edge plus the display width, so it moves along with the drawer instead
			// of being covered.
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				Display d = m.getDefaultDisplay();
				ll_content.layout(ll_menu_part.getRight(), 0, ll_menu_part.getRight()+d.getWidth(), d.getHeight());
			}

			@Override
			public void onDrawerStateChanged(int newState) {

			}
		});
	}
	
	/**
	 * Caches a row's two child views in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder{
		ImageView iv_icon;
		TextView tv_content;
	}
	
	/**
	 * Two parallel arrays hold seven labels and seven icons. getCount reads the label array, so
	 * the icon array must be at least as long, and any reordering must also update the switch in
	 * onItemClick.
	 */
	private class MyAdapter extends BaseAdapter{
		private String[] menuContent = {"我的行程","我的车辆","我的收益","我的订单","我的优惠","我的好友","消息中心"};
		private int[] menuIcon = {R.mipmap.icon_time,R.mipmap.icon_car,R.mipmap.icon_wallet,R.mipmap.icon_order,R.mipmap.icon_coupon,R.mipmap.icon_friend,R.mipmap.icon_news};
		
		public MyAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return menuContent.length;
		}

		@Override
		public Object getItem(int position) {
			return menuContent[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A null convertView means a fresh row is inflated and given a holder; a recycled row
			// reuses the holder stored in its tag.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_activity_home, null);
				holder = new ViewHolder();
				
				holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.iv_icon.setImageResource(menuIcon[position]);
			holder.tv_content.setText(menuContent[position]);
			
			return convertView;
		}
	}

	/**
	 * Uptime values, in milliseconds, of the last two back presses that did not close the drawer;
	 * the older one sits at index 0.
	 */
	private long[] mHits = new long[2];
	/**
	 * 监听点击两次返回按钮退出
	 */
	@Override
	public void onBackPressed() {
		// While the drawer is open, back only closes it and does not count toward the exit
		// presses.
		if (drawer_layout.isDrawerOpen(Gravity.START)) {
			drawer_layout.closeDrawer(Gravity.START);
		}else{
			// Shifts the older entry out and records now. Example: presses at 10000 and 11500 give
			// [10000, 11500], and 10000 ≥ 11500 − 2000, so the screen finishes; a second press at
			// 12500 would fail the check and show the toast again.
			System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
			// 实现数组向前移位
			mHits[mHits.length - 1] = SystemClock.uptimeMillis();
			if (mHits[0] >= (SystemClock.uptimeMillis() - 2000)) {
				finish(false);
			} else {
				showToast("再次按下返回键退出");
			}
		}
	}

	/**
	 * 监听个人信息改变
	 */
	@Override
	public void onChangePersonalInformation() {
		// The user is re-read from DBClient instead of reusing the cached bean, so the new avatar
		// and nickname are shown.
		dbUserBean = DBClient.getInstance().getCurrentUser();
		Glide.with(context).load(dbUserBean.getAvatar()).asBitmap().error(R.mipmap.picture_head). into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource,GlideAnimation<? super Bitmap> glideAnimation) {
				if (resource != null) {
					iv_avatar.setImageBitmap(resource);
				}
			}
		});
		tv_usre_phone.setText(dbUserBean.getNickName());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ConvenientApplication.removeActivityMap(tag);
		CallBackUtil.removeChangePersonalInformationListenerList(this);
		
		DBClient.getInstance().removeConnectionListener(this);
		stopService(new Intent(this, XService.class));
		
	}

	@Override
	public void onConnected() {
	}

	@Override
	public void authenticated() {
	}

	/**
	 * 另一端强制下线
	 */
	@Override
	public void onDisconnected(DBError dbError) {
		// Other disconnect errors are ignored; only a login from another device triggers the
		// logout path.
		if (DBError.SER_LOGIN_ANOTHER_DEVICE == dbError) {
			//另一端强制下线
			view.post(new Runnable() {
				@Override
				public void run() {
					// If logout returns false, nothing local changes and only a retry toast is
					// shown.
					if (DBClient.getInstance().logout()) {
						//下线
						showToast("您被另一端强制下线，请重新登陆");
						
						//切换到登陆界面
						ContentValues values = new ContentValues();
						// Marks the stored token as "logout" in this user's userinfo row and saves
						// an empty value through saveToday.
						values.put("token", "logout");
						SQLiteDatabaseUserInfoUtils.updata(context, "userinfo", values, dbUserBean.getUserId());
						SPutils.saveToday(context, "");
						// JPush is given an empty alias; the callback only logs the returned
						// status.
						JPushInterface.setAlias(context, "", new TagAliasCallback() {
							
							@Override
							public void gotResult(int status, String alias, Set<String> tags) {
								Log.e("JPush", "Jpush status: " + status);
							}
						});
						//到登陆界面
						startActivity(LoginActivity.class);
						
						// After the login screen starts, every activity tracked by the app manager
						// is finished, this one included.
						final ActivityManagerMySetUtils activityManagerMySetUtils = ActivityManagerMySetUtils.getAppManager();
						activityManagerMySetUtils.finishAllActivity();
					}else{
						showToast("退出失败，请重试");
					}
				}
			});
		}
	}
	
	/**
	 * 获取客服的电话
	 */
	private void hotlineRequest() {
		
		// The hotline request sends no parameters.
		Map<String, String> maps = new HashMap<>();
		// Every failure path, including a reply that is not valid JSON, calls hotlineRequest again
		// after 5000 ms. Requests repeat until one completes and parses.
		final Runnable retry = new Runnable() {
			@Override
			public void run() {
				hotlineRequest();
			}
		};
		NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.example/api/v1", maps, "/hotline", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
			
			@Override
			public void onError(String code, String msg) {
				view.postDelayed(retry, 5000L);
			}
			
			@Override
			public void onCompleted(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					
					// getString throws JSONException when a key is missing, which goes to the
					// catch block and schedules a retry.
					String kftel = jsonObject.getString("kftel");
					String spKFTel = SPutils.queryHotlinePhone(context, "kftel");
					// A number is saved only when the returned value and the stored value are both
					// non-empty and differ; the same rule applies to tel400 below.
					if (!TextUtils.isEmpty(kftel) && !TextUtils.isEmpty(spKFTel) && !kftel.equals(spKFTel)) {
						SPutils.saveHotlinePhone(context, "kftel", kftel);
					}
					
					String tel400 = jsonObject.getString("tel400");
					String spTel400 = SPutils.queryHotlinePhone(context, "tel400");
					if (!TextUtils.isEmpty(tel400) && !TextUtils.isEmpty(spTel400) && !tel400.equals(spTel400)) {
						SPutils.saveHotlinePhone(context, "tel400", tel400);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					view.postDelayed(retry, 5000L);
				}
				
			}
			
			@Override
			public void onException(String e) {
				view.postDelayed(retry, 5000L);
			}
		});
	}
}
