/*
 * Shows the configuration of one car as a flat list of section headers, each followed by its
 * name/value rows. The car id is read from the arguments in onCreate, and onCreateView sends a
 * POST to /loadCarConfig only if that id is not empty. Each returned group that has items becomes
 * a title entry built from the group name, followed by the group's own items, all in the one list
 * the adapter reads. The adapter picks the header or content part of each row from isTitle, and
 * onDestroy cancels the pending call.
 */
package com.norlario.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.bean.CarBuyingDetailsBelowBean;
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

public class CarBuyingDetailsFragment extends BaseFragment {
	private View view;
	private FixedHeightListView listView;
	/**
	 * Holds title entries and content entries together; order matters, because each title comes
	 * directly before its own items.
	 */
	private List<CarBuyingDetailsBelowBean.CarBuyingDetailsBelowContent> data;
	private MyAdapter adapter;
	private String carId;

	public static CarBuyingDetailsFragment newInstance(String carId) {
		CarBuyingDetailsFragment fragment = new CarBuyingDetailsFragment();
		Bundle args = new Bundle();
		args.putString("carId", carId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getArguments() is null unless arguments were set, as newInstance does.
		carId = getArguments().getString("carId");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_car_buying_details, null);
		initView();
		// A null or empty carId skips the request and leaves the list empty.
		if(!TextUtils.isEmpty(carId)){
			carBuyingDetailsRequest();
		}

		return view;
	}

	private void initView() {
		data = new ArrayList<>();
		listView = (FixedHeightListView) view.findViewById(R.id.listView);
		adapter = new MyAdapter(data);
		listView.setAdapter(adapter);
	}

	/**
	 * Does nothing before onCreateView, while adapter is still null.
	 */
	public void refreshAdapter(){
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Handle of the request in progress, cancelled in onDestroy.
	 */
	private Call call;
	/**
	 * 车型配置请求
	 */
	private void carBuyingDetailsRequest() {
		Map<String, String> maps = new HashMap<>();
		maps.put("carId", carId);
		call = NetWorkConvenientUtils.sentPostRequestConvenient(context,"http://app.example/api/v1",
				maps, "/loadCarConfig", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
					@Override
					public void onError(String error_code, String error_info) {
						DialogUtils.createHintDialog(context, error_info);
					}

					@Override
					public void onCompleted(String s) {
						//解析
						Type type = new TypeToken<ArrayList<CarBuyingDetailsBelowBean>>() {}.getType();
						List<CarBuyingDetailsBelowBean> detailsBelowBeanList= (ArrayList<CarBuyingDetailsBelowBean>)
								JsonPaserUtils.stringToObj(s,type);
						if (detailsBelowBeanList != null && detailsBelowBeanList.size() > 0) {
							for (CarBuyingDetailsBelowBean carBuyingDetailsBelowBean : detailsBelowBeanList) {
								// Groups with null or empty items are dropped entirely, so no
								// header appears without rows. For example, groups A with 2 items,
								// B with 0 and C with 1 give: A title, A1, A2, C title, C1.
								if(carBuyingDetailsBelowBean.getItems() != null && carBuyingDetailsBelowBean.getItems().size() > 0){
									CarBuyingDetailsBelowBean.CarBuyingDetailsBelowContent carBuyingDetailsBelowContent =
											new CarBuyingDetailsBelowBean.CarBuyingDetailsBelowContent();
									// setTitle is overloaded: the String form stores the header
									// text and the boolean form marks the entry as a header, which
									// getView reads through isTitle.
									carBuyingDetailsBelowContent.setTitle(carBuyingDetailsBelowBean.getName());
									carBuyingDetailsBelowContent.setTitle(true);
									data.add(carBuyingDetailsBelowContent);
									data.addAll(carBuyingDetailsBelowBean.getItems());
								}
							}
							// One refresh after all groups are appended.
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
		// Stops the request so its callbacks do not run after the fragment is gone.
		if (call != null) {
			call.cancel();
		}
		super.onDestroy();
	}

	private class MyAdapter extends BaseAdapter {
		private List<CarBuyingDetailsBelowBean.CarBuyingDetailsBelowContent> data;

		public MyAdapter(List<CarBuyingDetailsBelowBean.CarBuyingDetailsBelowContent> data) {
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
				convertView = View.inflate(context, R.layout.item_listview_activity_car_buying_details, null);
				holder = new ViewHolder();
				holder.ll_title = (LinearLayout) convertView.findViewById(R.id.ll_title);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.ll_content= (LinearLayout) convertView.findViewById(R.id.ll_content);
				holder.tv_key_name = (TextView) convertView.findViewById(R.id.tv_key_name);
				holder.tv_value_content = (TextView) convertView.findViewById(R.id.tv_value_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CarBuyingDetailsBelowBean.CarBuyingDetailsBelowContent carBuyingDetailsBelowContent = data.get(position);
			boolean isTitle = carBuyingDetailsBelowContent.isTitle();
			// Both parts get their visibility set on every bind because rows are recycled: a view
			// last used for a header must hide its header part when it is reused for content.
			// INVISIBLE still keeps the hidden part's space.
			holder.ll_title.setVisibility(isTitle ? View.VISIBLE: View.INVISIBLE );
			holder.ll_content.setVisibility(!isTitle ? View.VISIBLE: View.INVISIBLE );
			if(isTitle){
				// Only the visible part is filled in; the hidden part can keep text from an
				// earlier bind.
				holder.tv_title.setText(carBuyingDetailsBelowContent.getTitle());
			}else{
				holder.tv_key_name.setText(carBuyingDetailsBelowContent.getName());
				holder.tv_value_content.setText(carBuyingDetailsBelowContent.getValue());
			}
			return convertView;
		}
	}

	private class ViewHolder {
		LinearLayout ll_title;
		TextView tv_title;
		LinearLayout ll_content;
		TextView tv_key_name;
		TextView tv_value_content;
	}
}
