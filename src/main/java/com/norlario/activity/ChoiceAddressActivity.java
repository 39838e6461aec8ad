/*
 * Lets the user pick a location and returns it to the calling screen as an AddressBean result,
 * then closes. Choices come from three places: search history kept in a local database table, live
 * input suggestions for the typed text limited to the chosen city, and home and company addresses
 * fetched from the server. The shared list data backs MyAdapter and switches between history and
 * suggestions, while the adapter's type picks the row icon. Picking a suggestion or history row
 * also writes it to the history table with the current time, so it appears first on the next
 * visit. initView must run before userCommonAddressRequest, because the request uses the dialog,
 * user fields and labels that initView sets up.
 */
package com.norlario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.norlario.DBEntity.DaoSession;
import com.db.DBEntity.RentTipEntity;
import com.db.DBEntity.RentTipEntityDao;
import com.norlario.R;
import com.norlario.bean.AddressBean;
import com.norlario.bean.CityBean;
import com.norlario.bean.CommonAddressBean;
import com.norlario.bean.UserBean;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DaoMasterdbUtils;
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

/**
 * 选择地址
 */

public class ChoiceAddressActivity extends ActivityGlobalFrame {
    /**
     * Request codes for the home and company editors; each is also passed to
     * SetCommonAddressActivity as its "type" extra and matched again in onActivityResult to decide
     * which label to update.
     */
    public static final int REQUEST_CODE_START = 1001;
    public static final int REQUEST_CODE_END = 1002;
    /**
     * Root view inflated in initView(Bundle); every findViewById in initView() searches it, so it
     * must be assigned first.
     */
    private View view;
    private EditText et_destination;
    private ListView listView;
    /**
     * Footer row that clears the search history; it is kept as a field so the text watcher can
     * remove this same instance once a search starts.
     */
    View footerView;
    /**
     * Rows of the main list, shared by reference with MyAdapter. It holds history at start and
     * suggestions after typing, and it is cleared and refilled in place, never replaced, so the
     * adapter keeps seeing it.
     */
    private List<Tip> data;
    private MyAdapter adapter;
    private int typeIcon;
    private TextView tv_address_home, tv_address_company;
    private DaoSession daoSession;
    private DBUserBean dbUserBean;
    private UserBean.Third third;
    private LodingDialog dialog;
    /**
     * Stays null until the common-address request returns a non-empty body; the home and company
     * clicks check it before reading coordinates.
     */
    private CommonAddressBean commonAddressBean;
    private List<CityBean> cityBeanList;
    private ListView listViewCity;
    private MyAdapterCity myAdapterCity;
    private TextView tv_city;
    private LinearLayout ll_city;
    /**
     * City sent with every suggestion query; it starts as 北京市 and changes when a city row is
     * tapped.
     */
    private String searchCity = "北京市";
    /**
     * Raised once per query, and each callback compares its captured value with it. For example,
     * typing "a" then "ab" gives seq 1 and 2; if reply 1 arrives after reply 2, 1 != 2 and it is
     * dropped.
     */
    private int inputtipsSeq;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_choice_address, null);
        getTitleMain().titleSetTitleText("选择地点");
        getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Wires all views before the common-address request, which shows the dialog and writes to
        // the address labels created there.
        initView();
        userCommonAddressRequest();//获取常用地址
        return view;
    }

    private void initView() {
        daoSession = DaoMasterdbUtils.getDaoSession(getApplicationContext());
        // The current user is dereferenced directly, so a logged-in user is assumed; third
        // supplies the id sent as vipId.
        dbUserBean = DBClient.getInstance().getCurrentUser();
        third = dbUserBean.getExtJsonToObj(UserBean.Third.class);

        dialog = DialogUtils.createLodingDialog(context);

        data = new ArrayList<>();
        cityBeanList = new ArrayList<>();
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        listViewCity = (ListView) view.findViewById(R.id.listViewCity);
        myAdapterCity = new MyAdapterCity(cityBeanList);
        listViewCity.setAdapter(myAdapterCity);
        listViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing a city only changes searchCity and hides the list; it applies from the
                // next text change, not to a query already sent.
                CityBean cityBean = (CityBean) adapterView.getAdapter().getItem(i);
                if (cityBean != null) {
                    searchCity = cityBean.getName();
                    tv_city.setText(searchCity);
                    listViewCity.setVisibility(View.GONE);
                }
            }
        });
        ll_city = (LinearLayout) view.findViewById(R.id.ll_city);
        ll_city.setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the city list. The first time it opens while the list is empty, the
                // toggle is disabled until the city request ends in any callback, so repeated taps
                // cannot start duplicate requests.
                if (listViewCity.getVisibility() == View.VISIBLE) {
                    listViewCity.setVisibility(View.GONE);
                } else {
                    listViewCity.setVisibility(View.VISIBLE);
                    if (cityBeanList == null || cityBeanList.size() == 0) {
                        ll_city.setEnabled(false);
                        cityRequest();
                    }
                }
            }
        });
        // History is loaded before the adapter exists, so the setType call inside getLocalAddress
        // is skipped; the adapter is instead created with type 1, the history clock icon.
        data.addAll(getLocalAddress());

        listView = (ListView) view.findViewById(R.id.listView);
        // The footer is added before setAdapter, which older Android versions require for ListView
        // footers.
        listView.addFooterView(getFooterView());
        adapter = new MyAdapter(data, 1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Tip tip = (Tip) adapterView.getAdapter().getItem(i);
                // Rows without a point are ignored. setResult finishes the activity, but this
                // method still runs to the end, so the history row is written after the result is
                // set.
                if (tip != null && tip.getPoint() != null) {
                    setResult(getAddressBean(tip.getPoint().getLongitude(), tip.getPoint().getLatitude(),
                            tip.getName(), tip.getAddress()));

                    RentTipEntity rentTipEntity = new RentTipEntity();
                    rentTipEntity.setLatitude(tip.getPoint().getLatitude());
                    rentTipEntity.setLongitude(tip.getPoint().getLongitude());
                    rentTipEntity.setAdCode(tip.getAdcode());
                    rentTipEntity.setAddress(tip.getAddress());
                    rentTipEntity.setDistrict(tip.getDistrict());
                    rentTipEntity.setName(tip.getName());
                    rentTipEntity.setPoiID(tip.getPoiID());
                    rentTipEntity.setTypeCode(tip.getTypeCode());
                    // Time is the current clock, and getLocalAddress sorts by Time descending, so
                    // this pick is listed first next time.
                    rentTipEntity.setTime(System.currentTimeMillis());
                    daoSession.getRentTipEntityDao().insertOrReplace(rentTipEntity);
                }
            }
        });
        et_destination = (EditText) view.findViewById(R.id.et_destination);
        et_destination.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every text change, including clearing the field to an empty string, fires a new
                // asynchronous query. Only the results of the latest query are applied.
                String destination = charSequence.toString().trim();
                // Once the user types, the list shows suggestions, so the clear-history footer is
                // removed and rows switch to the location icon (type 0).
                if (adapter != null) {
                    if (listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footerView);
                    }
                    adapter.setType(0);
                }
                InputtipsQuery inputquery = new InputtipsQuery(destination, searchCity);
                // Restricts suggestions to searchCity instead of only biasing them toward it.
                inputquery.setCityLimit(true);
                Inputtips inputTips = new Inputtips(context, inputquery);
                final int seq = ++inputtipsSeq;
                inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
                    @Override
                    public void onGetInputtips(List<Tip> list, int rCode) {
                        if (seq == inputtipsSeq) {
                            inputtipsListener.onGetInputtips(list, rCode);
                        }
                    }
                });
                inputTips.requestInputtipsAsyn();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        tv_address_home = (TextView) view.findViewById(R.id.tv_address_home);
        tv_address_company = (TextView) view.findViewById(R.id.tv_address_company);

        view.findViewById(R.id.ll_common_address_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text doubles as state: only "已设置" together with a loaded home entry
                // returns that address directly, and anything else opens the editor. Coordinates
                // are stored as strings and parsed here; if parsing fails, nothing is returned and
                // the screen stays open.
                String address = tv_address_home.getText().toString();
                if (!TextUtils.isEmpty(address) && address.equals("已设置")
                        && commonAddressBean != null && commonAddressBean.getHome() != null) {
                    try {
                        String addressName = commonAddressBean.getHome().getName();
                        // The single name is passed as both the name and the detail address,
                        // because the common address supplies only one name here.
                        setResult(getAddressBean(Double.parseDouble(commonAddressBean.getHome().getLongitude()),
                                Double.parseDouble(commonAddressBean.getHome().getLatitude()),
                                addressName, addressName
                        ));
                    } catch (Exception e) {
                    }
                } else {
                    startActivityForResult(new Intent(ChoiceAddressActivity.this.context, SetCommonAddressActivity.class)
                            .putExtra("type", REQUEST_CODE_START), REQUEST_CODE_START);
                }
            }
        });
        view.findViewById(R.id.ll_common_address_company).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the home entry, using the company entry and REQUEST_CODE_END.
                String address = tv_address_company.getText().toString();
                if (!TextUtils.isEmpty(address) && address.equals("已设置")
                        && commonAddressBean != null && commonAddressBean.getCompany() != null) {
                    try {
                        String addressName = commonAddressBean.getCompany().getName();
                        setResult(getAddressBean(Double.parseDouble(commonAddressBean.getCompany().getLongitude()),
                                Double.parseDouble(commonAddressBean.getCompany().getLatitude()),
                                addressName, addressName
                        ));
                    } catch (Exception e) {
                    }
                } else {
                    startActivityForResult(new Intent(ChoiceAddressActivity.this.context, SetCommonAddressActivity.class)
                            .putExtra("type", REQUEST_CODE_END), REQUEST_CODE_END);
                }
            }
        });
    }

    /**
     * Rebuilds Tip objects from stored history rows, newest first by Time; an empty table yields
     * an empty list. setType(1) runs only when the adapter already exists, which means a later
     * reload rather than the first load.
     */
    private List<Tip> getLocalAddress() {
        List<Tip> data = new ArrayList<>();
        List<RentTipEntity> rentTipEntityList = daoSession.getRentTipEntityDao().queryBuilder()
                .orderDesc(RentTipEntityDao.Properties.Time).build().list();
        if (rentTipEntityList != null && rentTipEntityList.size() > 0) {
            for (RentTipEntity rentTipEntity : rentTipEntityList) {
                Tip tip = new Tip();
                tip.setName(rentTipEntity.getName());
                tip.setTypeCode(rentTipEntity.getTypeCode());
                tip.setDistrict(rentTipEntity.getDistrict());
                tip.setAddress(rentTipEntity.getAddress());
                tip.setAdcode(rentTipEntity.getAdCode());
                // The stored poi id goes back through setID, the counterpart of getPoiID on the
                // write path.
                tip.setID(rentTipEntity.getPoiID());
                // LatLonPoint takes latitude first, unlike getAddressBean, which takes longitude
                // first.
                LatLonPoint latLonPoint = new LatLonPoint(rentTipEntity.getLatitude(), rentTipEntity.getLongitude());
                tip.setPostion(latLonPoint);
                data.add(tip);
            }
        }
        if (data.size() > 0 && adapter != null) {
            adapter.setType(1);
        }
        return data;
    }

    /**
     * Posts to /findCity with no parameters and appends the parsed cities. An empty or unparsable
     * reply leaves the list empty, so the next opening of the city list requests again. Every
     * callback re-enables ll_city.
     */
    private void cityRequest() {
        Map<String, String> maps = new HashMap<>();
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://service.example/api/v1",
                maps, "/findCity", NetWorkConvenientUtils.DEFAULT_TIMEOUT,
                new NetWorkConvenientUtils.NewsNetWorkCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        ll_city.setEnabled(true);
                        DialogUtils.createHintDialog(context, msg);
                    }

                    @Override
                    public void onCompleted(String result) {
                        // A TypeToken keeps the generic element type, so the JSON array is parsed
                        // into CityBean objects and not into untyped maps.
                        Type type = new TypeToken<ArrayList<CityBean>>() {
                        }.getType();
                        List<CityBean> list = JsonPaserUtils.stringToObj(result, type);
                        if (list != null && list.size() > 0) {
                            cityBeanList.addAll(list);
                            myAdapterCity.notifyDataSetChanged();
                        }
                        ll_city.setEnabled(true);
                    }

                    @Override
                    public void onException(String e) {
                        ll_city.setEnabled(true);
                        DialogUtils.createHintDialog(context, "网络异常,请重试");
                    }
                });
    }

    /**
     * 获取常用地址
     */
    private void userCommonAddressRequest() {
        // Shows the loading dialog, posts the user id as vipId, and labels home and company as
        // "已设置" or "未设置". Every callback dismisses the dialog; a blank body or "{}" means nothing
        // is saved, and errors mark both entries unset.
        dialog.show();
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://service.example/api/v1",
                maps, "/user/address/findCommonAddress", NetWorkConvenientUtils.DEFAULT_TIMEOUT,
                new NetWorkConvenientUtils.NewsNetWorkCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        tv_address_home.setText("未设置");
                        tv_address_company.setText("未设置");
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context, msg);
                    }

                    @Override
                    public void onCompleted(String result) {
                        if (TextUtils.isEmpty(result) || "{}".equals(result)) {
                            tv_address_home.setText("未设置");
                            tv_address_company.setText("未设置");
                        } else {
                            // Each entry is judged separately, so a reply with only a home address
                            // marks company as not set.
                            commonAddressBean = JsonPaserUtils.stringToObj(result, CommonAddressBean.class);
                            if (commonAddressBean != null && commonAddressBean.getHome() != null) {
                                tv_address_home.setText("已设置");
                            } else {
                                tv_address_home.setText("未设置");
                            }
                            if (commonAddressBean != null && commonAddressBean.getCompany() != null) {
                                tv_address_company.setText("已设置");
                            } else {
                                tv_address_company.setText("未设置");
                            }
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onException(String e) {
                        tv_address_home.setText("未设置");
                        tv_address_company.setText("未设置");
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context, "网络异常,请重试");
                    }
                });
    }

    /**
     * Receives replies that passed the sequence check and replaces the list contents with them.
     * Any result code other than 1000 leaves the list empty. Suggestions without a point are
     * dropped, because selecting a row needs coordinates.
     */
    Inputtips.InputtipsListener inputtipsListener = new Inputtips.InputtipsListener() {

        @Override
        public void onGetInputtips(List<Tip> list, int rCode) {
            if (data.size() > 0) {
                data.clear();
            }
            if (rCode == 1000) {// 正确返回
                if (list != null && list.size() > 0) {
                    for (Tip tip : list) {
                        if (tip.getPoint() != null) {
                            data.add(tip);
                        }
                    }
                }
            }
            // Refreshes even when the list ends up empty, so stale history or suggestions
            // disappear.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Here data is the result Intent, not the list field. Cancelled results or results without
        // an Intent are ignored and the screen stays open; an address saved in the editor is
        // passed straight on to this screen's caller.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_START && data != null) {
                AddressBean addressBean = (AddressBean) data.getSerializableExtra("addressBean");
                if (addressBean != null) {
                    setResult(addressBean);
                    tv_address_home.setText("已设置");
                }
            } else if (requestCode == REQUEST_CODE_END && data != null) {
                AddressBean addressBean = (AddressBean) data.getSerializableExtra("addressBean");
                if (addressBean != null) {
                    setResult(addressBean);
                    tv_address_company.setText("已设置");
                }
            }
        }
    }

    /**
     * Packs the coordinates and names into the result bean; note the longitude-first parameter
     * order.
     */
    private AddressBean getAddressBean(double longitude, double latitude, String addressName, String detaileAddress) {
        AddressBean addressBean = new AddressBean();
        addressBean.setLongitude(longitude);
        addressBean.setLatitude(latitude);
        addressBean.setAddressName(addressName);
        addressBean.setDetaileAddress(detaileAddress);
        return addressBean;
    }

    /**
     * Every selection path ends here: the bean is returned under the "addressBean" key, the same
     * key read in onActivityResult, and the activity closes.
     */
    private void setResult(AddressBean addressBean) {
        setResult(RESULT_OK, new Intent().putExtra("addressBean", addressBean));
        finish();
    }

    /**
     * Builds the clear-history footer and stores it in footerView. Confirming deletes every
     * history row and empties the shown list; cancelling does nothing.
     */
    private View getFooterView() {
        footerView = View.inflate(context, R.layout.listview_footer_activity_choice_address, null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.createNormalDialog(context, "是否清空搜索历史", "", "取消", "确定", new DialogUtils.DialogClickListener() {
                    @Override
                    public void onClickLeft() {

                    }

                    @Override
                    public void onClickRight() {
                        daoSession.getRentTipEntityDao().deleteAll();
                        if (data != null && data.size() > 0) {
                            data.clear();
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
        return footerView;
    }

    /**
     * Renders Tip rows over the shared list: type 1 shows the clock icon for history, and any
     * other value shows the location icon. setType does not refresh the list itself; the icons
     * change on the next notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter {
        private List<Tip> data;
        private int type;

        public MyAdapter(List<Tip> data, int type) {
            this.data = data;
            this.type = type;
        }

        public void setType(int type) {
            this.type = type;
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
            // Inflates a row only when none is recycled; reused rows get their holder from the
            // tag, so every field is set again below.
            if (view == null) {
                view = View.inflate(context, R.layout.item_activity_set_common_address, null);
                holder = new ViewHolder();
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.tv_address = (TextView) view.findViewById(R.id.tv_address);
                holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Tip tip = data.get(i);
            holder.tv_name.setText(tip.getName());
            holder.tv_address.setText(tip.getAddress());
            holder.iv_icon.setImageResource(type == 1 ? R.mipmap.icon_gray_time : R.mipmap.icon_location);
            return view;
        }
    }

    /**
     * Child views of one row, stored as the row's tag so findViewById runs only when a row is
     * first inflated.
     */
    private class ViewHolder {
        TextView tv_name;
        TextView tv_address;
        ImageView iv_icon;
    }

    /**
     * Lists city names over cityBeanList, sharing that list by reference so the appends in
     * cityRequest show after notifyDataSetChanged.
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
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolderCity holder;
            if (view == null) {
                view = View.inflate(context, R.layout.item_activity_city, null);
                holder = new ViewHolderCity();
                holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolderCity) view.getTag();
            }
            CityBean cityBean = data.get(i);
            holder.tv_name.setText(cityBean.getName());
            // INVISIBLE instead of GONE keeps the icon's space in the row, so every name starts at
            // the same position.
            holder.iv_icon.setVisibility(View.INVISIBLE);
            return view;
        }
    }

    /**
     * Cached views of one city row, kept in the row tag in the same way as ViewHolder.
     */
    private class ViewHolderCity {
        TextView tv_name;
        ImageView iv_icon;
    }

}
