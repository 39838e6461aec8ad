/*
 * Lets the user pick a home or company address by typing, then saves the picked place to the
 * server and returns it to the caller. Each edit in the search field sends an asynchronous
 * input-tips query limited to searchCity, and inputtipsListener refills the shared tip list with
 * the tips that carry coordinates. The city starts as 北京市 and can be changed from a dropdown whose
 * entries are fetched from /findCity the first time it is opened while still empty. Tapping a tip
 * posts its coordinates and name to the home or company endpoint, chosen by the "type" extra. On
 * success the activity sets RESULT_OK with the name and an AddressBean, then finishes.
 */
package com.norlario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.norlario.R;
import com.norlario.bean.AddressBean;
import com.norlario.bean.CityBean;
import com.norlario.bean.UserBean;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.JsonPaserUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.db.DBClient;
import com.db.bean.DBUserBean;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class SetCommonAddressActivity extends ActivityGlobalFrame {

    /**
     * Values the caller passes in the "type" extra; they pick the save endpoint, and the title
     * shows 家 only for REQUEST_CODE_HOME and 公司 for any other value.
     */
    public static final int REQUEST_CODE_HOME = 1001;//家
    public static final int REQUEST_CODE_COMPANY = 1002;//公司

    private DBUserBean dbUserBean;
    /**
     * Read from the current user's ext JSON; its getUserInfo().getId() becomes the vipId of both
     * save requests.
     */
    private UserBean.Third third;

    private View view;
    private int type;
    private EditText et_destination;
    private ListView listView;

    /**
     * The same list instance is handed to MyAdapter, so inputtipsListener only mutates it and then
     * calls notifyDataSetChanged.
     */
    private List<Tip> data;
    // 定义适配器
    private MyAdapter adapter;
    private LodingDialog dialog;

    private Call call;
    private TextView tv_city;
    private ListView listViewCity;

    /**
     * Shared by reference with myAdapterCity; it stays empty until a /findCity response with at
     * least one city arrives, and while it is empty, opening the dropdown starts another fetch.
     */
    private List<CityBean> cityBeanList;

    private MyAdapterCity myAdapterCity;

    /**
     * Read when each query is built, so a new city only affects queries sent after the change.
     */
    private String searchCity = "北京市";
    /**
     * Incremented once per query; each callback compares the value it captured against this field.
     * For example, typing "a" then "ab" issues seq 1 and 2, so a late answer for seq 1 sees 1 != 2
     * and is dropped.
     */
    private int inputtipsSeq;

    private LinearLayout ll_city;

    private Call userAddresscall;
    private Call userAddressOkCall;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_set_common_address, null);
        // Defaults to -1 when the extra is absent; the title then shows 公司, and tapping a tip
        // shows the loading dialog and dismisses it again without sending anything.
        type = getIntent().getIntExtra("type", -1);
        getTitleMain().titleSetTitleText(type == REQUEST_CODE_HOME ? "家" : "公司");
        getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs after the title setup and relies on view already being inflated, because every
        // findViewById below goes through it.
        initView();
        return view;
    }

    private void initView() {
        dbUserBean = DBClient.getInstance().getCurrentUser();
        third = dbUserBean.getExtJsonToObj(UserBean.Third.class);
        dialog = DialogUtils.createLodingDialog(context);

        data = new ArrayList<>();
        cityBeanList = new ArrayList<>();

        tv_city = (TextView) view.findViewById(R.id.tv_city);
        listViewCity = (ListView) view.findViewById(R.id.listViewCity);

        myAdapterCity = new MyAdapterCity(cityBeanList);
        listViewCity.setAdapter(myAdapterCity);
        // Choosing a city updates the label and closes the dropdown but does not re-run the
        // current query, so the tips on screen stay until the next edit.
        listViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityBean cityBean = (CityBean) parent.getAdapter().getItem(position);
                if (cityBean != null) {
                    searchCity = cityBean.getName();
                    tv_city.setText(searchCity);
                    listViewCity.setVisibility(View.GONE);
                }
            }
        });


        ll_city = (LinearLayout) view.findViewById(R.id.ll_city);
        // Toggles the dropdown. The header is disabled while the fetch is pending so that a second
        // tap cannot start a parallel request, whose addAll would duplicate every city; each
        // callback of cityRequest enables it again.
        ll_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listViewCity.getVisibility() == View.VISIBLE) {
                    listViewCity.setVisibility(View.GONE);
                } else {
                    listViewCity.setVisibility(View.VISIBLE);
                    if (cityBeanList == null || cityBeanList.size() == 0) {
                        //获取城市
                        ll_city.setEnabled(false);
                        cityRequest();
                    }
                }

            }
        });

        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new MyAdapter(data);
        listView.setAdapter(adapter);
        // The picked tip always has a point, because inputtipsListener adds only tips whose
        // getPoint() is non-null. The loading dialog shown here is dismissed in every callback of
        // the save request.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tip tip = (Tip) parent.getAdapter().getItem(position);
                if (tip != null) {
                    dialog.show();
                    if (type == REQUEST_CODE_HOME) {
                        userAddressHomeRequest(tip.getPoint().getLongitude(), tip.getPoint().getLatitude(), tip.getName());
                    } else if (type == REQUEST_CODE_COMPANY) {
                        userAddressCompanyRequest(tip.getPoint().getLongitude(), tip.getPoint().getLatitude(), tip.getName());
                    } else {
                        dialog.dismiss();
                    }
                }
            }
        });

        et_destination = (EditText) view.findViewById(R.id.et_destination);
        et_destination.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit sends an asynchronous query, including one for an empty string after
                // trimming. setCityLimit(true) keeps results inside searchCity. Only the results of
                // the latest query are applied.
                String newText = s.toString().trim();
                InputtipsQuery inputquery = new InputtipsQuery(newText, searchCity);
                inputquery.setCityLimit(true);
                Inputtips inputTips = new Inputtips(context, inputquery);
                // Captured as a final local so that the anonymous listener compares the value at
                // issue time with the field's value when the answer arrives.
                final int seq = ++inputtipsSeq;
                inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
                    @Override
                    public void onGetInputtips(List<Tip> list, int rCode) {
                        if (seq == inputtipsSeq) {
                            // Accepted results go to the shared listener, which replaces the
                            // contents of the tip list.
                            inputtipsListener.onGetInputtips(list, rCode);
                        }
                    }
                });
                inputTips.requestInputtipsAsyn();
            }
        });

    }

    /**
     * Posts an empty parameter map to /findCity and parses the body as a JSON array of CityBean. A
     * null or empty result leaves the list empty, so the next opening of the dropdown fetches
     * again. The Call is kept in call so onDestroy can cancel it.
     */
    private void cityRequest() {
        Map<String, String> maps = new HashMap<>();
        call = NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.example/api/v1", maps, "/findCity", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                ll_city.setEnabled(true);
                DialogUtils.createHintDialog(context, errorMessage);
            }

            @Override
            public void onCompleted(String data) {
                Type type = new TypeToken<ArrayList<CityBean>>() {
                }.getType();
                // Appends rather than replaces; duplicates are avoided only because ll_city stays
                // disabled while this request is pending.
                List<CityBean> list = (ArrayList) JsonPaserUtils.stringToObj(data, type);
                if (list != null && list.size() > 0) {
                    cityBeanList.addAll(list);
                    myAdapterCity.notifyDataSetChanged();
                }
                // The header is re-enabled in all three callbacks, so a failed fetch can be
                // retried by reopening the dropdown.
                ll_city.setEnabled(true);
            }

            @Override
            public void onException(String error) {
                ll_city.setEnabled(true);
                DialogUtils.createHintDialog(context, "网络异常,请重试");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending city request; the save requests are kept in other fields and are not
        // cancelled here.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }

    /**
     * 保存家
     */
    private void userAddressHomeRequest(final double longitude, final double latitude, final String name) {
        // All values go as strings; the coordinates pass through String.valueOf, so 116.4 is sent
        // as "116.4".
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        maps.put("longitude", String.valueOf(longitude));
        maps.put("latitude", String.valueOf(latitude));
        maps.put("name", name);
        userAddresscall = NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.example/api/v1", maps, "/user/address/home", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                dialog.dismiss();
                DialogUtils.createHintDialog(context, errorMessage);
            }

            @Override
            public void onCompleted(String data) {
                // The response body is ignored. The result carries the tip name under "address"
                // and an AddressBean that uses the same name as both addressName and
                // detaileAddress.
                setResult(RESULT_OK, new Intent().putExtra("address", name).putExtra("addressBean", getAddressBean(longitude, latitude, name, name)));
                finish();
                dialog.dismiss();
            }

            @Override
            public void onException(String error) {
                dialog.dismiss();
                DialogUtils.createHintDialog(context, "网络异常,请重试");
            }
        });
    }

    /**
     * 保存公司
     */
    private void userAddressCompanyRequest(final double longitude, final double latitude, final String name) {
        // Same request and callbacks as the home save; only the path and the field that holds the
        // Call differ.
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        maps.put("longitude", String.valueOf(longitude));
        maps.put("latitude", String.valueOf(latitude));
        maps.put("name", name);
        userAddressOkCall = NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.example/api/v1", maps, "/user/address/company", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                dialog.dismiss();
                DialogUtils.createHintDialog(context, errorMessage);
            }

            @Override
            public void onCompleted(String data) {
                setResult(RESULT_OK, new Intent().putExtra("address", name).putExtra("addressBean", getAddressBean(longitude, latitude, name, name)));
                finish();
                dialog.dismiss();
            }

            @Override
            public void onException(String error) {
                dialog.dismiss();
                DialogUtils.createHintDialog(context, "网络异常,请重试");
            }
        });
    }

    /**
     * Reads the activity's tip list directly; item ids are simply positions.
     */
    private class MyAdapter extends BaseAdapter {
        private List<Tip> data;

        public MyAdapter(List<Tip> data) {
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
            // Rows are recycled: a new row is inflated only when convertView is null, and its
            // ViewHolder is stored in the tag so later rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_activity_set_common_address, null);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Tip tip = data.get(position);
            holder.tv_name.setText(tip.getName());
            holder.tv_address.setText(tip.getAddress());
            return convertView;
        }
    }

    private class ViewHolder {
        TextView tv_name, tv_address;
    }

    /**
     * 监听输入的地址
     */
    Inputtips.InputtipsListener inputtipsListener = new Inputtips.InputtipsListener() {
        @Override
        public void onGetInputtips(List<Tip> tipList, int rCode) {
            // Clearing first means every response replaces the list: a code other than 1000, or a
            // null or empty tip list, leaves it empty. Tips without a point are skipped because
            // the click handler reads their coordinates.
            if (data.size() > 0) {
                data.clear();
            }
            if (rCode == 1000) {// 正确返回
                if (tipList != null && tipList.size() > 0) {
                    for (Tip tip : tipList) {
                        if (tip.getPoint() != null) {
                            data.add(tip);
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    private class ViewHolderCity {
        TextView tv_name;
        ImageView iv_icon;
    }

    /**
     * Row adapter for the city dropdown; like MyAdapter, it wraps the list it was given and
     * recycles rows through ViewHolderCity.
     */
    private class MyAdapterCity extends BaseAdapter {
        private List<CityBean> data;

        public MyAdapterCity(List<CityBean> data) {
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
            ViewHolderCity holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_activity_city, null);
                holder = new ViewHolderCity();
                holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderCity) convertView.getTag();
            }
            CityBean cityBean = data.get(position);
            holder.tv_name.setText(cityBean.getName());

            // INVISIBLE hides the icon but keeps its space, so every city name stays aligned.
            holder.iv_icon.setVisibility(View.INVISIBLE);
            return convertView;
        }
    }

    /**
     * Both callers pass the tip name as addressName and as detaileAddress.
     */
    private AddressBean getAddressBean(double longitude, double latitude, String addressName, String detaileAddress) {
        AddressBean addressBean = new AddressBean();
        addressBean.setLongitude(longitude);
        addressBean.setLatitude(latitude);
        addressBean.setAddressName(addressName);
        addressBean.setDetaileAddress(detaileAddress);
        return addressBean;
    }
}
