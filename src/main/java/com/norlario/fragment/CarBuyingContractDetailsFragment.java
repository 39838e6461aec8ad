/*
 * Shows the purchase contract documents of one car as a list of names, and tapping one opens
 * WebDetailsActivirty with that document's title and url. newInstance stores the car id in the
 * arguments. onCreateView inflates the layout, builds an adapter over the data list and sends a
 * POST to /loadCarContract, and the parsed items are appended to that same list. The pending Call
 * is kept so onDestroy can cancel it.
 */
package com.norlario.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.activity.WebDetailsActivirty;
import com.norlario.bean.CarBuyingContractDetailsBelowBean;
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

import retrofit2.Call;

public class CarBuyingContractDetailsFragment extends BaseFragment {
	private View view;
	private FixedHeightListView listView;
	/**
	 * Same list instance that MyAdapter holds, so appending here and then calling
	 * notifyDataSetChanged refreshes the rows.
	 */
	private List<CarBuyingContractDetailsBelowBean> data;
	private MyAdapter adapter;

	/**
	 * Keeps carId in the fragment arguments, which survive recreation; carBuyingDetailsRequest
	 * reads it back from there.
	 */
	public static CarBuyingContractDetailsFragment newInstance(String carId) {
		CarBuyingContractDetailsFragment fragment = new CarBuyingContractDetailsFragment();
		Bundle args = new Bundle();
		args.putString("carId", carId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Shares its layout with CarBuyingMatingDetailsFragment; it must contain a
		// FixedHeightListView with id listView.
		view = inflater.inflate(R.layout.fragment_car_buying_mating_details, null);
		initView();
		// The request runs each time the view is created, but initView makes a fresh list first,
		// so a recreated view does not get doubled rows.
		carBuyingDetailsRequest();
		return view;
	}

	private void initView() {
		data = new ArrayList<>();
		listView = (FixedHeightListView) view.findViewById(R.id.listView);
		adapter = new MyAdapter(data);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
			}
		});
	}

	/**
	 * Handle of the request in progress, kept so onDestroy can cancel it.
	 */
	private Call call;
	/**
	 * 购车合同请求
	 */
	private void carBuyingDetailsRequest() {
		Map<String, String> maps = new HashMap<>();
		// getArguments() is set only when the fragment was made through newInstance.
		maps.put("carId", getArguments().getString("carId"));
		call = NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.example/api/v1",
				maps, "/loadCarContract", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
					@Override
					public void onError(String error_code, String error_info) {
						// Server-reported errors are shown in a hint dialog and the list stays
						// unchanged.
						DialogUtils.createHintDialog(context, error_info);
					}

					@Override
					public void onCompleted(String s) {
						//解析
						Type type = new TypeToken<ArrayList<CarBuyingContractDetailsBelowBean>>() {}.getType();
						// The TypeToken passes the full generic element type to
						// JsonPaserUtils.stringToObj; a null or empty result leaves the list as it
						// is.
						List<CarBuyingContractDetailsBelowBean> contractDetailsBeanList = (ArrayList)JsonPaserUtils.stringToObj(s,type);
						if (contractDetailsBeanList != null && contractDetailsBeanList.size() > 0) {
							data.addAll(contractDetailsBeanList);
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onException(String e) {
						DialogUtils.createHintDialog(context, "网络异常,请重试");
					}
				});
	}

	@Override
	public void onDestroy() {
		// call is still null if the fragment is destroyed before the view was created.
		if (call != null) {
			call.cancel();
		}
		super.onDestroy();
	}

	private class MyAdapter extends BaseAdapter {
		private List<CarBuyingContractDetailsBelowBean> data;

		public MyAdapter(List<CarBuyingContractDetailsBelowBean> data) {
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
			// The position serves as the id; rows have no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and looks up tv_name only for new rows; recycled rows get their holder back
			// from the tag.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_activity_car_buying_details_contract, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final CarBuyingContractDetailsBelowBean carBuyingContractDetailsBelowBean = data.get(position);
			holder.tv_name.setText(carBuyingContractDetailsBelowBean.getName());
			// A new listener is set on every bind, so a recycled row opens the bean at its current
			// position; type 1002 is passed through unchanged to WebDetailsActivirty.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(context, WebDetailsActivirty.class)
							.putExtra("type",1002)
							.putExtra("title",carBuyingContractDetailsBelowBean.getName())
							.putExtra("url",carBuyingContractDetailsBelowBean.getUrl()));
				}
			});
			return convertView;
		}
	}

	private class ViewHolder {
		TextView tv_name;
	}
}
