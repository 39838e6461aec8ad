/*
 * Lists the accessory goods offered for one car, each with name, brand, remark, picture and a tick
 * showing whether it is selected. onCreateView builds the adapter over the data list and posts to
 * /loadCarMating, appending the parsed goods. Selection is not stored in the beans but in the id
 * list owned by the host CarBuyingDetailsActivirty. Each bind asks the bean whether its id is in
 * that list, and tapping a good that is not required adds or removes its id and redraws. The host
 * must therefore be a CarBuyingDetailsActivirty.
 */
package com.norlario.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norlario.R;
import com.norlario.activity.CarBuyingDetailsActivirty;
import com.norlario.bean.CarBuyingMatingDetailsBelowBean;
import com.norlario.customViews.FixedHeightListView;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.JsonPaserUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarBuyingMatingDetailsFragment extends BaseFragment {
	private View view;
	private FixedHeightListView listView;
	private List<CarBuyingMatingDetailsBelowBean> data;
	private MyAdapter adapter;

	public static CarBuyingMatingDetailsFragment newInstance(String carId) {
		CarBuyingMatingDetailsFragment fragment = new CarBuyingMatingDetailsFragment();
		Bundle args = new Bundle();
		args.putString("carId", carId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_car_buying_mating_details, null);
		initView();
		carBuyingDetailsRequest();
		return view;
	}

	private void initView() {
		data = new ArrayList<>();
		listView = (FixedHeightListView) view.findViewById(R.id.listView);
		adapter = new MyAdapter(data);
		listView.setAdapter(adapter);
	}

	/**
	 * Redraws the ticks after the host changes its selected id list; does nothing before
	 * onCreateView.
	 */
	public void refreshAdapter(){
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 车辆配套请求
	 */
	private void carBuyingDetailsRequest() {
		Map<String, String> maps = new HashMap<>();
		// Relies on the carId argument set by newInstance.
		maps.put("carId", getArguments().getString("carId"));
		NetWorkConvenientUtils.sentPostRequestConvenient(context,"http://app.example/api/v1",
				maps, "/loadCarMating", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
					@Override
					public void onError(String error_code, String error_info) {
						DialogUtils.createHintDialog(context, error_info);
					}

					@Override
					public void onCompleted(String s) {
						//解析
						Type type = new TypeToken<ArrayList<CarBuyingMatingDetailsBelowBean>>() {}.getType();
						List<CarBuyingMatingDetailsBelowBean> carBuyingMatingDetailsBeanList = (ArrayList)JsonPaserUtils.stringToObj(s,type);
						// Goods are appended only when the parsed list is non-empty.
						if (carBuyingMatingDetailsBeanList != null && carBuyingMatingDetailsBeanList.size() > 0) {
							data.addAll(carBuyingMatingDetailsBeanList);
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onException(String e) {
						DialogUtils.createHintDialog(context, "网络异常,请重试");
					}
				});
	}


	private class MyAdapter extends BaseAdapter {
		private List<CarBuyingMatingDetailsBelowBean> data;

		public MyAdapter(List<CarBuyingMatingDetailsBelowBean> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_activity_car_buying_details_mating, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_brand = (TextView) convertView.findViewById(R.id.tv_brand);
				holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
				holder.iv_selected_state = (ImageView)convertView.findViewById(R.id.iv_selected_state);
				holder.iv_pic = (ImageView)convertView.findViewById(R.id.iv_pic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final CarBuyingMatingDetailsBelowBean carBuyingMatingDetailsBelowBean = data.get(position);
			// Worked out at bind time and captured by the click listener, so a tap toggles
			// relative to the state shown when the row was last drawn.
			final boolean isSelected = carBuyingMatingDetailsBelowBean.isSelected
					(((CarBuyingDetailsActivirty)context).getSelectedMatingIdList());
			//设置状态
			holder.iv_selected_state.setImageResource(isSelected ? R.mipmap.button_tick_open : R.mipmap.button_tick_default);
			holder.tv_name.setText(carBuyingMatingDetailsBelowBean.getGoodName());
			holder.tv_brand.setText(carBuyingMatingDetailsBelowBean.getGoodBrand());
			holder.tv_remark.setText(carBuyingMatingDetailsBelowBean.getGoodRemark());
			// Glide shows picture_loding while loading and picture_loadfail_rectangle on failure;
			// loading into the recycled ImageView replaces any earlier request for that view.
			Glide.with(context)
					.load(carBuyingMatingDetailsBelowBean.getGoodImage())
					.placeholder(R.mipmap.picture_loding)
					.error(R.mipmap.picture_loadfail_rectangle)
					.into(holder.iv_pic);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps on required goods are ignored, so their tick only follows whatever the
					// host's id list says.
					if(!carBuyingMatingDetailsBelowBean.isGrequired()){
						// Converted to an Integer object so that remove matches the element by
						// value; on a List, an int argument would be taken as an index instead, so
						// for id 7 the eighth entry would be removed rather than the value 7.
						Integer goodId = new Integer(carBuyingMatingDetailsBelowBean.getGoodId());
						if(isSelected){
							((CarBuyingDetailsActivirty)context).getSelectedMatingIdList().remove(goodId);
						}else{
							((CarBuyingDetailsActivirty)context).getSelectedMatingIdList().add(goodId);
						}
						// Redraws every row so each tick follows the updated id list.
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}
	}

	private class ViewHolder {
		TextView tv_name;
		TextView tv_brand;
		TextView tv_remark;
		ImageView iv_selected_state;
		ImageView iv_pic;
	}
}
