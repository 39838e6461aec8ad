/*
 * Collects a buyer's contact name, phone, region and street address for a car purchase and submits
 * them as an order. On creation it reads the order details passed in the launching intent, builds
 * the form and shows a loading dialog. It then asks the server for the user's saved contact
 * details to prefill the form. The region is chosen on a separate screen and returned through
 * onActivityResult, which, like the prefill, writes the province, city and county fields that the
 * submit request later sends. The confirm button stays disabled until all four inputs have text;
 * on click the phone is checked, the order posted, and success moves on to the success screen.
 */
package com.norlario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.bean.CityBean;
import com.norlario.bean.UserBean;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.db.DBClient;
import com.db.bean.DBUserBean;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 填写信息
 */
public class CarBuyingFillInInformationActivirty extends ActivityGlobalFrame {
    private View view;

    /**
     * et_city is never typed into; it is filled only in code, from the region picker result or the
     * prefill response, and its text feeds the confirm button through the shared watcher.
     */
    private EditText et_name, et_phone, et_city, et_address;

    private TextView tv_confirm;

    private LodingDialog dialog;

    /**
     * 省市区选择
     */
    public static final int REQUEST_CODE_CITY = 1001;

    /**
     * 所选省份名称
     */
    private String province;

    /**
     * 所选省份id
     */
    private String provinceCode;

    /**
     * 所选市名称
     */
    private String city;

    /**
     * 所选市id
     */
    private String cityCode;

    /**
     * 所选地区名称
     */
    private String county;

    /**
     * 所选地区id
     */
    private String countyCode;

    /**
     * This and the next four fields come from the launching intent's extras and pass unchanged
     * into the order request; an extra that was not supplied stays null.
     */
    private String money;

    private String carSupporting;

    private String plateNoOfOwen;

    private String carId;

    private String buyCarNumbers;

    /**
     * userBean
     */
    private DBUserBean dbUserBean;

    /**
     * Supplies the user id sent as vipId by both the lookup and the order request, so it must be
     * set before either runs.
     */
    private UserBean.Third third;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_car_buying_fill_in_information, null);

        getTitleMain().titleSetTitleText("购买");

        getTitleMain().showChatAndClickListener(R.mipmap.button_chat);

        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Extras are read once here; the confirm handler later passes these fields into
        // carBuyingRequest.
        money = getIntent().getStringExtra("money");
        carSupporting = getIntent().getStringExtra("carSupporting");
        plateNoOfOwen = getIntent().getStringExtra("plateNoOfOwen");
        carId = getIntent().getStringExtra("carId");
        buyCarNumbers = getIntent().getStringExtra("buyCarNumbers");

        // initView() must run before findVipRequest(): it creates and shows the loading dialog and
        // sets third, both of which the lookup uses.
        initView();

        findVipRequest();

        return view;
    }

    private void initView() {

        // One loading dialog serves both the prefill lookup and the order submission; it is shown
        // here and dismissed in every callback of findVipRequest.
        dialog = DialogUtils.createLodingDialog(context);
        dialog.show();

        dbUserBean = DBClient.getInstance().getCurrentUser();
        third = dbUserBean.getExtJsonToObj(UserBean.Third.class);

        // The picker's selection comes back to onActivityResult under REQUEST_CODE_CITY.
        view.findViewById(R.id.view_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(CityActivirty.class, REQUEST_CODE_CITY);
            }
        });

        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        // Starts disabled because every input is empty; setConfirmViewState enables it once all
        // four have text.
        tv_confirm.setEnabled(false);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These locals shadow the fields of the same name; city here is only the display
                // text, while the order sends the separately stored province, city and county
                // fields.
                String phone_call, name, city, address;

                name = et_name.getText().toString();
                phone_call = et_phone.getText().toString();
                city = et_city.getText().toString();
                address = et_address.getText().toString();

                // Checks run in order and only the first failure is shown as a hint, so a missing
                // name hides any phone problem.
                if (TextUtils.isEmpty(name)) {
                    DialogUtils.createHintDialog(context, "联系人不能为空");
                } else if (TextUtils.isEmpty(phone_call)) {
                    DialogUtils.createHintDialog(context, "联系电话不能为空");
                } else if (!Pattern.matches("^1[3-9]\\d{9}$", phone_call)) {
                    DialogUtils.createHintDialog(context, "联系电话格式不正确");
                } else if (TextUtils.isEmpty(city)) {
                    DialogUtils.createHintDialog(context, "所在地区不能为空");
                } else if (TextUtils.isEmpty(address)) {
                    DialogUtils.createHintDialog(context, "详细地址不能为空");
                } else {

                    // The request callbacks dismiss the dialog again.
                    dialog.show();
                    carBuyingRequest(phone_call, name, carId, money, address, carSupporting, plateNoOfOwen, buyCarNumbers);
                }
            }
        });

        // One watcher is shared by all four inputs; every change re-runs setConfirmViewState,
        // including setText calls from the prefill or the region picker.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setConfirmViewState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };

        et_name = (EditText) view.findViewById(R.id.et_name);
        et_name.addTextChangedListener(textWatcher);

        et_phone = (EditText) view.findViewById(R.id.et_phone);
        et_phone.addTextChangedListener(textWatcher);

        et_city = (EditText) view.findViewById(R.id.et_city);
        et_city.addTextChangedListener(textWatcher);
        // The region input cannot be edited or focused, so the user can set it only through the
        // region row.
        et_city.setEnabled(false);
        et_city.setFocusable(false);
        et_city.setFocusableInTouchMode(false);

        et_address = (EditText) view.findViewById(R.id.et_address);
        et_address.addTextChangedListener(textWatcher);
    }

    /**
     * Enables the button and swaps its background only when all four inputs are non-empty; phone
     * format is checked on click, not here.
     */
    private void setConfirmViewState() {
        String name, phone_call, city, address;

        name = et_name.getText().toString();
        phone_call = et_phone.getText().toString();
        city = et_city.getText().toString();
        address = et_address.getText().toString();

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone_call) || TextUtils.isEmpty(city) || TextUtils.isEmpty(address)) {
            tv_confirm.setEnabled(false);
            tv_confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_cornor_4dp_blue_98e8ed));
        } else {
            tv_confirm.setEnabled(true);
            tv_confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_rounded_cornor_4dp_bg_app));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK, so a cancelled picker leaves the current region unchanged.
        if (requestCode == REQUEST_CODE_CITY && resultCode == -1) {
            if (data != null) {
                // The picker returns a map keyed province, city and county; a missing entry leaves
                // that level's earlier name and code in place.
                Map<String, CityBean> map = (Map<String, CityBean>) data.getSerializableExtra("map");
                if (map != null) {
                    if (map.get("province") != null) {
                        province = map.get("province").getName();
                        provinceCode = String.valueOf(map.get("province").getId());
                    }
                    if (map.get("city") != null) {
                        city = map.get("city").getName();
                        cityCode = String.valueOf(map.get("city").getId());
                    }
                    if (map.get("county") != null) {
                        county = map.get("county").getName();
                        countyCode = String.valueOf(map.get("county").getId());
                    }

                    // Joins the three names with hyphens, e.g. A, B and C give "A-B-C".
                    et_city.setText(province + "-" + city + "-" + county);

                }
            }
        }
    }

    /**
     * 查询用户
     */
    private void findVipRequest() {

        // Base address shared by both requests; each call passes its own endpoint path.
        String flag = "https://app.carshop.example/api/v1";

        Map<String, String> maps = new HashMap<String, String>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        NetWorkConvenientUtils.sentPostRequestConvenient(context, flag, maps, "/user/order/toBuy/findVip", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
            @Override
            public void onError(String code, String msg) {
                // On error or exception only the dialog is dismissed, leaving the form empty for
                // manual entry.
                dialog.dismiss();
            }

            @Override
            public void onCompleted(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // getString throws JSONException when a key is absent, so a missing key stops
                    // the prefill there; inputs set before it keep their values, and the dialog is
                    // still dismissed after the catch.
                    String phone = jsonObject.getString("phone");
                    if (!TextUtils.isEmpty(phone)) {
                        et_phone.setText(phone);
                    }
                    String name = jsonObject.getString("name");
                    if (!TextUtils.isEmpty(name)) {
                        et_name.setText(name);
                    }
                    String address = jsonObject.getString("address");
                    if (!TextUtils.isEmpty(address)) {
                        et_address.setText(address);
                    }

                    // The six region fields are stored even when some are empty, so submitting
                    // without the picker sends whatever the server returned here.
                    province = jsonObject.getString("province");
                    provinceCode = jsonObject.getString("provinceCode");
                    city = jsonObject.getString("city");
                    cityCode = jsonObject.getString("cityCode");
                    county = jsonObject.getString("county");
                    countyCode = jsonObject.getString("countyCode");

                    // The region text appears only when all six values are non-empty; otherwise
                    // et_city stays empty and the button stays disabled until the picker is used.
                    if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(provinceCode) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(cityCode) && !TextUtils.isEmpty(county) && !TextUtils.isEmpty(countyCode)) {
                        et_city.setText(province + "-" + city + "-" + county);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                dialog.dismiss();
            }

            @Override
            public void onException(String e) {

                dialog.dismiss();
            }
        });

    }

    /**
     * 提交买车订单
     */
    private void carBuyingRequest(String phone_call, String name, String carId, String money, String address, String carSupporting, String plateNoOfOwen, String buyCarNumbers) {
        String flag = "https://app.carshop.example/api/v1";

        Map<String, String> maps = new HashMap<String, String>();
        // Region names and codes come from the fields set by the prefill or the picker, not from
        // the parameters; carId fills both carId and carBrandModelId.
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        maps.put("contactPhone", phone_call);
        maps.put("contactName", name);
        maps.put("carId", carId);
        maps.put("money", money);
        maps.put("province", province);
        maps.put("provinceCode", provinceCode);
        maps.put("city", city);
        maps.put("cityCode", cityCode);
        maps.put("county", county);
        maps.put("countyCode", countyCode);
        maps.put("address", address);
        maps.put("carSupporting", carSupporting);
        maps.put("plateNoOfOwen", plateNoOfOwen);
        maps.put("carBrandModelId", carId);
        maps.put("buyCarNumber", buyCarNumbers);
        NetWorkConvenientUtils.sentPostRequestConvenient(context, flag, maps, "/user/order/toBuy", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
            @Override
            public void onError(String code, String msg) {
                dialog.dismiss();

                // Server errors are shown with the message returned by the request.
                DialogUtils.createHintDialog(context, msg);
            }

            @Override
            public void onCompleted(String result) {
                // A completed request counts as a placed order: the success screen opens and this
                // form is finished, so back navigation does not return to it.
                startActivity(CarBuyingSuccessActivirty.class);
                finish();

                dialog.dismiss();
            }

            @Override
            public void onException(String e) {

                dialog.dismiss();
                // Network failures show a fixed retry hint instead of a server message.
                DialogUtils.createHintDialog(context, "网络异常,请重试");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
