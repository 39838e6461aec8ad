/*
 * Lets the user pick a region one level at a time: province, then city, then county. Each level is
 * a new instance of this screen, which loads its list from the findCity endpoint using the
 * parent's id. Picks build up in a map keyed "province", "city" and "county". The map is passed
 * forward in each launch intent and handed back as the result. In TWO_LEVEL_RESULT mode a pick at
 * level 0 or 1 opens the next level with request code 1001, and onActivityResult passes the
 * finished map back up the chain; in ONE_LEVEL_RESULT mode the first pick returns at once.
 */
package com.norlario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.bean.CityBean;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.JsonPaserUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.norlario.utils.SerializableMap;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class CityActivirty extends ActivityGlobalFrame {
	public static final int ONE_LEVEL_RESULT=1;
	public static final int TWO_LEVEL_RESULT=2;
	/**
	 * Decides how a pick ends: ONE_LEVEL_RESULT returns the clicked item as "province",
	 * TWO_LEVEL_RESULT walks down until the county level; read from the "levelResult" extra with
	 * TWO_LEVEL_RESULT as default.
	 */
	private int levelResult = TWO_LEVEL_RESULT;// 一级结果 : 二级结果

	private View view;
	private ListView listView;
	private LodingDialog dialog;
	private Call call;
	private List<CityBean> data;

	private SerializableMap serializableMap;
	/**
	 * Picks made so far; created empty at level 0, otherwise taken from the caller's "map" extra,
	 * and sent on as a Serializable extra both forward and back.
	 */
	private Map<String, CityBean> map;
	/**
	 * Also picks which parent id cityRequest sends and which key a click fills.
	 */
	private int cityLevel;// 0省 1市 2区县

	private MyAdapter adapter;

	@Override
	public View initView(Bundle savedInstanceState) {
		view = View.inflate(context, R.layout.activity_city, null);

		getTitleMain().titleSetTitleText("选择地区");
		getTitleMain().showChatAndClickListener(R.mipmap.button_chat);

		getTitleMain().titleLeftShowBack();
		getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Must run before cityRequest so that data and adapter exist when the response arrives.
		initView();
		levelResult = getIntent().getIntExtra("levelResult", TWO_LEVEL_RESULT);

		getIntent().getStringExtra("id");
		cityLevel = getIntent().getIntExtra("cityLevel", 0);// 0省 1市 2区县
		map = (Map<String, CityBean>) getIntent().getSerializableExtra("map");

		// Level 0 sends no id, asking for the top level; levels 1 and 2 send the parent's id and
		// skip the request if the map lacks that key, which leaves the list empty.
		switch (cityLevel) {
		case 0:// 点击进来的
			map = new HashMap<String, CityBean>();
			cityRequest("");
			break;
		case 1:// 点击省份进来的
			if ((map != null) && (map.get("province") != null))
				cityRequest(String.valueOf(map.get("province").getId()));
			break;
		case 2:// 点击城市进来的
			if ((map != null) && (map.get("city") != null))
				cityRequest(String.valueOf(map.get("city").getId()));
			break;
		default:
			break;
		}

		return view;
	}

	private void initView() {
		data = new ArrayList<CityBean>();
		listView = (ListView) view.findViewById(R.id.listView);
		adapter = new MyAdapter(data);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				CityBean cityBean = (CityBean) adapterView.getAdapter().getItem(i);
				if (cityBean == null)
					return;

				if (levelResult == ONE_LEVEL_RESULT) {// 一级结果
					map.put("province", cityBean);
					setResult(RESULT_OK, new Intent().putExtra("map", (Serializable) map));
					finish();

				} else if (levelResult == TWO_LEVEL_RESULT) {// 二级结果
					// Example: at level 1 a clicked city is stored under "city", then level 2 is
					// launched with a map that holds both province and city.
					if (cityLevel == 0)
						map.put("province", cityBean);
					else if (cityLevel == 1)
						map.put("city", cityBean);
					else if (cityLevel == 2)
						map.put("county", cityBean);

					if (cityLevel == 0 || cityLevel == 1) {
						startActivityForResult(new Intent(context, CityActivirty.class)
								.putExtra("cityLevel", (cityLevel + 1))
								.putExtra("map", (Serializable) map), 1001);
					} else if (cityLevel == 2) {// 点击最后一级
						setResult(RESULT_OK, new Intent().putExtra("map", (Serializable) map));
						finish();
					}
				}
			}
		});
	}

	/**
	 * Posts to /findCity, adding an "id" parameter only when id is non-empty; the Call is kept so
	 * onDestroy can cancel a request still in flight.
	 */
	private void cityRequest(String id) {
		Map<String, String> maps = new HashMap<String, String>();
		if (!TextUtils.isEmpty(id))
			maps.put("id", id);
		call = NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.example/api/v1", maps,
				"/findCity", NetWorkConvenientUtils.DEFAULT_TIMEOUT,
				new NetWorkConvenientUtils.NewsNetWorkCallback() {
					@Override
					public void onError(String code, String massage) {
						DialogUtils.createHintDialog(context, massage);
					}

					@Override
					public void onCompleted(String msg) {
						Type type = new TypeToken<ArrayList<CityBean>>() {
						}.getType();
						List<CityBean> list = (ArrayList<CityBean>) JsonPaserUtils.stringToObj(msg, type);
						// Rows are appended to the shared list rather than replacing it; a null or
						// empty result leaves the list unchanged.
						if (list != null && list.size() > 0) {
							data.addAll(list);
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onException(String msg) {
						DialogUtils.createHintDialog(context, "网络异常,请重试");
					}
				});
	}

	@Override
	protected void onDestroy() {
		if (call != null)
			call.cancel();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1001 && resultCode == RESULT_OK) {
			if (data != null) {
				Map<String, CityBean> map = (Map<String, CityBean>) data
						.getSerializableExtra("map");
				if (map != null && (cityLevel == 0 || cityLevel == 1)) {// 下一级已选完
					setResult(RESULT_OK, new Intent().putExtra("map", (Serializable) map));
					finish();
				}
			}

		}
	}

	private class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
	}

	/**
	 * Holds the same list instance that cityRequest appends to, so notifyDataSetChanged is enough
	 * to show new rows.
	 */
	private class MyAdapter extends BaseAdapter {
		private List<CityBean> data;

		public MyAdapter(List<CityBean> data) {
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
			return (long) i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the tag, avoiding repeated findViewById
			// calls.
			if (view == null) {
				view = View.inflate(context, R.layout.item_activity_city, null);
				holder = new ViewHolder();
				holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
				holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			CityBean cityBean = data.get(i);
			holder.tv_name.setText(cityBean.getName());

			// The icon is hidden wherever a click ends the selection: in ONE_LEVEL_RESULT mode or
			// at the county level.
			if (levelResult == ONE_LEVEL_RESULT || (cityLevel == 2))// 一级结果是省份
				holder.iv_icon.setVisibility(View.INVISIBLE);
			else
				holder.iv_icon.setVisibility(View.VISIBLE);

			return view;
		}
	}
}
