/*
 * Repair-report screen for a rented car: it loads problem types from the server into a grid, lets
 * the user toggle any number of them and type a description, and posts them with the car id and
 * location. Selected type ids live in problemFeedbackIdList, which the adapter's click handlers,
 * setSubmitBtnView and getTypeIds all share. The address starts from the intent and is replaced by
 * the reverse-geocoded address of the intent's coordinates when that lookup returns one. An
 * optional expiry time in the intent closes the screen once it is reached.
 */
package com.norlario.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.norlario.R;
import com.norlario.bean.RentCarProblemFeedbackBean;
import com.norlario.bean.UserBean;
import com.norlario.customViews.FixedHeightGridView;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.JsonPaserUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.norlario.utils.SPutils;
import com.db.DBClient;
import com.db.bean.DBUserBean;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RentCarProblemFeedbackActivirty extends ActivityGlobalFrame implements View.OnClickListener
		, GeocodeSearch.OnGeocodeSearchListener {
	private View view;
	private FixedHeightGridView gridView;
	private List<RentCarProblemFeedbackBean> data;
	private MyAdapter adapter;
	private TextView tv_submit;
	private TextView tv_surplus_num;
	private EditText et_feed_back;
	private Drawable shape_whitet_1dp_app;
	private Drawable shape_whitet_1dp_line;
	private int app_main_color;
	private int gray_666666;
	/**
	 * Ids of the selected problem types, in the order they were tapped; unselecting removes the id
	 * by value.
	 */
	private List<Integer> problemFeedbackIdList;
	private String carId;
	private double longitude;
	private double latitude;
	private String address;
	private DBUserBean dbUserBean;
	private UserBean.Third third;
	private LodingDialog dialog;
	private String KFtel;
	private GeocodeSearch geocoderSearch;
	/**
	 * Runs the delayed finish for expiry; onDestroy clears it so finish is not posted to a
	 * destroyed screen.
	 */
	private Handler handler = new Handler();

	@Override
	public View initView(Bundle savedInstanceState) {
		view = View.inflate(context, R.layout.activity_rent_cat_problem_feedback, null);
		getTitleMain().titleSetTitleText("报修");
		getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
		getTitleMain().titleLeftShowBack();
		getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		carId = getIntent().getStringExtra("carId");
		address = getIntent().getStringExtra("address");
		longitude = getIntent().getDoubleExtra("longitude", 0);
		latitude = getIntent().getDoubleExtra("latitude", 0);
		// Example: an expiry 5000 ms after now gives time = -5000, so finish runs in 5000 ms. An
		// expiry already past, or an absent "time" extra (0), schedules nothing.
		long ExpiredTime = getIntent().getLongExtra("time", 0);
		if (ExpiredTime != 0){
			long time = System.currentTimeMillis()-ExpiredTime;
			if (time < 0){
				long abs = Math.abs(time);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				},abs);

			}
		}
		// Runs asynchronously; the result arrives in onRegeocodeSearched, and a submit made before
		// then uses the intent's address.
		geoAddress(new LatLonPoint(latitude, longitude));
		KFtel = SPutils.queryHotlinePhone(context, "kftel");
		initView();
		problemFeedbackTypeRequest();
		return view;
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView() {
		dbUserBean = DBClient.getInstance().getCurrentUser();
		// Supplies the vipId sent with both requests, so the current user must carry this extra
		// data before either request is built.
		third = dbUserBean.getExtJsonToObj(UserBean.Third.class);
		dialog = DialogUtils.createLodingDialog(context);
		data = new ArrayList<>();
		problemFeedbackIdList = new ArrayList<>();
		shape_whitet_1dp_app = context.getResources().getDrawable(R.drawable.shape_whitet_1dp_app);
		shape_whitet_1dp_line = context.getResources().getDrawable(R.drawable.shape_whitet_1dp_line);
		app_main_color = context.getResources().getColor(R.color.app_main_color);
		gray_666666 = context.getResources().getColor(R.color.gray_666666);
		view.findViewById(R.id.tv_submit).setOnClickListener(this);
		view.findViewById(R.id.tv_contact_service).setOnClickListener(this);
		gridView = view.findViewById(R.id.gridView);
		adapter = new MyAdapter(data);
		gridView.setAdapter(adapter);
		tv_surplus_num = view.findViewById(R.id.tv_surplus_num);
		tv_submit = view.findViewById(R.id.tv_submit);
		// Submit starts disabled; setSubmitBtnView enables it once a type is selected or text is
		// entered.
		tv_submit.setEnabled(false);
		tv_submit.setOnClickListener(this);
		et_feed_back = view.findViewById(R.id.et_feed_back);
		et_feed_back.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				setSubmitBtnView();
				// Shows 300 minus the current length, e.g. 20 characters gives "280字".
				tv_surplus_num.setText(Math.abs(300 - charSequence.length()) + "字");
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
	}

	/**
	 * Enabled when at least one type is selected or the description is non-empty; only both being
	 * empty disables it.
	 */
	private void setSubmitBtnView() {
		if (problemFeedbackIdList.size() <= 0 && TextUtils.isEmpty(et_feed_back.getText().toString())) {
			tv_submit.setEnabled(false);
			tv_submit.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_cornor_4dp_blue_98e8ed));
		} else {
			tv_submit.setEnabled(true);
			tv_submit.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_rounded_cornor_4dp_bg_app));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_contact_service:
				PermissionsUtil.requestPermission(context, new PermissionListener() {
					@Override
					public void permissionGranted(@NonNull String[] permission) {
						// A blank hotline or the literal text "null" stored in preferences means
						// nothing is offered, so the tap does nothing.
						if (!TextUtils.isEmpty(KFtel) && !"null".equals(KFtel)) {
							DialogUtils.createNormalDialog(context, "是否呼叫？", KFtel, "取消", "确定", new DialogUtils.DialogClickListener() {
								@Override
								public void onClickLeft() {

								}

								@Override
								public void onClickRight() {
									// ACTION_DIAL only opens the dialer with the number filled in;
									// the user still has to place the call.
									Intent dialIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + KFtel));
									startActivity(dialIntent);
								}
							});
						}
					}

					@Override
					public void permissionDenied(@NonNull String[] permission) {

					}
				}, "android.permission.CALL_PHONE");
				break;
			case R.id.tv_submit:
				// A blank carId or address blocks the request and shows the network error hint
				// instead.
				if (!TextUtils.isEmpty(carId) && !TextUtils.isEmpty(address)) {
					dialog.show();
					problemFeedbackRequest(carId, getTypeIds(), address, String.valueOf(longitude), String.valueOf(latitude), et_feed_back.getText().toString());
				} else {
					DialogUtils.createHintDialog(context, "网络异常,请重试");
				}
				break;
		}
	}

	public void geoAddress(LatLonPoint latLonPoint) {
		//latLonPoint 地理坐标点
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
		geocoderSearch.getFromLocationAsyn(query);
	}


	//逆地理编码结果：用坐标解析出的地址替换当前地址
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only a result code of 1000 with a non-empty formatted address replaces the address;
		// anything else keeps the intent's value.
		if (rCode == 1000) {
			//必须非空判断
			if (result != null && result.getRegeocodeAddress() != null) {
				if (!TextUtils.isEmpty(result.getRegeocodeAddress().getFormatAddress())) {
					address = result.getRegeocodeAddress().getFormatAddress();
				}
			}
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

	}

	/**
	 * Coordinates, description and type ids are sent only when non-empty; vipId, carId and address
	 * are always present.
	 */
	private void problemFeedbackRequest(String carId, String typeIds, String address, String longitude, String latitude, String detail) {
		Map<String, String> maps = new HashMap<>();
		maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
		maps.put("carId", carId);
		maps.put("address", address);
		if (!TextUtils.isEmpty(longitude)) {
			maps.put("longitude", longitude);
		}
		if (!TextUtils.isEmpty(latitude)) {
			maps.put("latitude", latitude);
		}
		if (!TextUtils.isEmpty(detail)) {
			maps.put("detail", detail);
		}
		if (!TextUtils.isEmpty(typeIds)) {
			maps.put("typeIds", typeIds);
		}
		NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.rentcar.example/api/v1", maps, "/rent/car/repair", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
			@Override
			public void onError(String code, String msg) {
				dialog.dismiss();
				DialogUtils.createHintDialog(context, msg);
			}

			// Success closes the screen; both error paths leave it open so the user can resubmit.
			@Override
			public void onCompleted(String result) {
				showToast("感谢您提交报修");
				dialog.dismiss();
				finish();
			}

			@Override
			public void onException(String e) {
				dialog.dismiss();
				DialogUtils.createHintDialog(context, "网络异常,请重试");
			}
		});
	}

	private void problemFeedbackTypeRequest() {
		Map<String, String> maps = new HashMap<>();
		maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
		NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.rentcar.example/api/v1", maps, "/user/repairList", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
			@Override
			public void onError(String code, String msg) {
				DialogUtils.createHintDialog(context, msg);
			}

			@Override
			public void onCompleted(String result) {
				Type type = new TypeToken<ArrayList<RentCarProblemFeedbackBean>>() {
				}.getType();
				// An unparsable or empty response leaves the grid unchanged rather than clearing
				// it.
				List<RentCarProblemFeedbackBean> list = (ArrayList<RentCarProblemFeedbackBean>) JsonPaserUtils.stringToObj(result, type);
				if (list != null && list.size() > 0) {
					data.addAll(list);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onException(String e) {
				DialogUtils.createHintDialog(context, "网络异常,请重试");
			}
		});
	}

	private List<Integer> getProblemFeedbackIdList() {
		return problemFeedbackIdList;
	}

	/**
	 * Joins the ids with commas and no trailing comma: [3, 7, 9] gives "3,7,9", and an empty
	 * selection gives "", which problemFeedbackRequest then omits.
	 */
	private String getTypeIds() {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < getProblemFeedbackIdList().size(); i++) {
			Integer integer = getProblemFeedbackIdList().get(i);
			stringBuffer.append(String.valueOf(integer));
			stringBuffer.append(i == getProblemFeedbackIdList().size() - 1 ? "" : ",");
		}
		return stringBuffer.toString();
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * Holds the activity's data list itself, so the addAll in problemFeedbackTypeRequest
		 * followed by notifyDataSetChanged is enough to show new types.
		 */
		private List<RentCarProblemFeedbackBean> data;

		public MyAdapter(List<RentCarProblemFeedbackBean> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int i) {
			return data.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// Recycled rows reuse their holder; every field is reset below, so no state from a
			// previous item survives.
			if (null == view) {
				view = View.inflate(context, R.layout.item_activity_rent_car_problem_feedback, null);
				holder = new ViewHolder();
				holder.rl_item = view.findViewById(R.id.rl_item);
				holder.tv_name = view.findViewById(R.id.tv_name);
				holder.iv_corner_tick = view.findViewById(R.id.iv_corner_tick);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			RentCarProblemFeedbackBean rentCarProblemFeedbackBean = data.get(i);
			// Captured when the row is bound, so each tap toggles based on the state at the last
			// render; notifyDataSetChanged rebinds the rows so the next tap sees the new state.
			boolean isSelected = rentCarProblemFeedbackBean.isSelected(getProblemFeedbackIdList());
			holder.rl_item.setBackgroundDrawable(isSelected ? shape_whitet_1dp_app : shape_whitet_1dp_line);
			holder.rl_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Boxing to Integer makes remove(Object) remove the id by value rather than
					// treat it as a list index.
					Integer integer = new Integer(rentCarProblemFeedbackBean.getId());
					if (isSelected) {
						getProblemFeedbackIdList().remove(integer);
					} else {
						getProblemFeedbackIdList().add(integer);
					}
					setSubmitBtnView();
					MyAdapter.this.notifyDataSetChanged();
				}
			});
			holder.tv_name.setText(rentCarProblemFeedbackBean.getName());
			holder.tv_name.setTextColor(isSelected ? app_main_color : gray_666666);
			holder.iv_corner_tick.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
			return view;
		}
	}

	private class ViewHolder {
		RelativeLayout rl_item;
		TextView tv_name;
		ImageView iv_corner_tick;
	}
}
