/*
 * Lets the user either submit a vehicle transfer or residual-value disposal request, or view one
 * already submitted, depending on the integer state passed in the launching Intent. Setup reads
 * that state to pick the title and fills car name, plate and operating cycle from extras. It then
 * either wires the five input fields and the submit button, or locks the fields and fetches the
 * stored record. Submission validates the inputs in a fixed order, converts the price to cents,
 * posts it and hands the parsed car record back to the caller. The region field is never typed
 * into; it is filled from the city picker's result.
 */
package com.norlario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.bean.CityBean;
import com.norlario.bean.MyCarBean;
import com.norlario.bean.UserBean;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.JsonPaserUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.db.DBClient;
import com.db.bean.DBUserBean;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import retrofit2.Call;

public class CarHandleActivity extends ActivityGlobalFrame {
    private View view;
    private TextView tv_hint, tv_carName, tv_plateNo, tv_lastOperatingCycle, tv_confirm;
    private EditText et_handlePrice, et_handleContact, et_handlePhone, et_handleRange, et_handleAddress;
    private ImageView iv_handle_range_arrow;

    private String province, city, county;//省，市，县
    private String provinceCode, cityCode, countyCode;//省，市，县代码

    private DBUserBean dbUserBean;
    private UserBean.Third third;
    private Call call, myCarHandleCall;
    private LodingDialog dialog;
    private int carHandleState;//0转让车辆,1残值处理,2和4转让详情,3和5残值详情

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_car_handle, null);

        // Is -1 when the extra is absent; that value matches no title case, which leaves the title
        // empty, and it falls into the default detail branch in the helper initView.
        carHandleState = getIntent().getIntExtra("carHandleState", -1);

        String titleText = "";
        switch (carHandleState) {
            case 0://转让车辆
                titleText = "转让车辆";
                break;
            case 1://残值处理
                titleText = "残值处理";
                break;
            case 2://转让详情
            case 4://转让详情
                titleText = "转让详情";
                break;
            case 3://残值详情
            case 5://残值详情
                titleText = "残值详情";
                break;
        }

        getTitleMain().titleSetTitleText(titleText);
        getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initView();
        return view;
    }

    private void initView() {
        dialog = DialogUtils.createLodingDialog(context);
        dbUserBean = DBClient.getInstance().getCurrentUser();
        // Assumes a current user is stored; third supplies the user id sent as vipId in both
        // requests.
        third = dbUserBean.getExtJsonToObj(UserBean.Third.class);

        tv_carName = (TextView) view.findViewById(R.id.tv_carName);
        String carName = getIntent().getStringExtra("carName");
        if (!TextUtils.isEmpty(carName)) {
            tv_carName.setText(carName);
        }

        tv_plateNo = (TextView) view.findViewById(R.id.tv_plateNo);
        String plateNo = getIntent().getStringExtra("plateNo");
        if (!TextUtils.isEmpty(plateNo)) {
            tv_plateNo.setText(plateNo);
        }

        tv_lastOperatingCycle = (TextView) view.findViewById(R.id.tv_lastOperatingCycle);
        String lastOperatingCycle = getIntent().getStringExtra("lastOperatingCycle");
        if (!TextUtils.isEmpty(lastOperatingCycle)) {
            // Appends the months unit, so an extra of "6" shows as "6个月".
            tv_lastOperatingCycle.setText(lastOperatingCycle + "个月");
        }

        // One shared watcher on all five fields re-evaluates the submit button on every edit,
        // including programmatic setText such as the region filled in from the picker.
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

        et_handlePrice = (EditText) view.findViewById(R.id.et_handlePrice);
        et_handlePrice.addTextChangedListener(textWatcher);
        et_handleContact = (EditText) view.findViewById(R.id.et_handleContact);
        et_handleContact.addTextChangedListener(textWatcher);
        et_handlePhone = (EditText) view.findViewById(R.id.et_handlePhone);
        et_handlePhone.addTextChangedListener(textWatcher);
        et_handleRange = (EditText) view.findViewById(R.id.et_handleRange);
        et_handleRange.addTextChangedListener(textWatcher);
        // The region field cannot be edited; its value only arrives through onActivityResult, and
        // a tap on the surrounding view_range opens the picker instead.
        setEditTextEnabled(et_handleRange);
        et_handleAddress = (EditText) view.findViewById(R.id.et_handleAddress);
        et_handleAddress.addTextChangedListener(textWatcher);

        tv_hint = (TextView) view.findViewById(R.id.tv_hint);
        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        iv_handle_range_arrow = (ImageView) view.findViewById(R.id.iv_handle_range_arrow);

        final String id = getIntent().getStringExtra("id");
        switch (carHandleState) {
            case 0://转让车辆
            case 1://残值处理
                // Starts disabled until the watcher sees all five fields non-empty.
                tv_confirm.setEnabled(false);
                tv_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String handlePrice = et_handlePrice.getText().toString();
                        String handleContact = et_handleContact.getText().toString();
                        String handlePhone = et_handlePhone.getText().toString();
                        String handleRange = et_handleRange.getText().toString();
                        String handleAddress = et_handleAddress.getText().toString();

                        // Checks run in this order and only the first failure is shown; the
                        // loading dialog and the request start only when every check passes.
                        if (TextUtils.isEmpty(handlePrice)) {
                            DialogUtils.createHintDialog(context, "期望价格不能为空");
                        } else if (!isValidPrice(handlePrice)) {
                            DialogUtils.createHintDialog(context, "期望价格格式不正确");
                        } else if (TextUtils.isEmpty(handleContact)) {
                            DialogUtils.createHintDialog(context, "联系人不能为空");
                        } else if (TextUtils.isEmpty(handlePhone)) {
                            DialogUtils.createHintDialog(context, "联系电话不能为空");
                        } else if (!Pattern.matches("^1[3-9]\\d{9}$", handlePhone)) {
                            DialogUtils.createHintDialog(context, "联系电话格式不正确");
                        } else if (TextUtils.isEmpty(handleRange)) {
                            DialogUtils.createHintDialog(context, "所在地区不能为空");
                        } else if (TextUtils.isEmpty(handleAddress)) {
                            DialogUtils.createHintDialog(context, "详细地址不能为空");
                        } else {
                            dialog.show();
                            myCarHandleRequest(id, handlePrice, handleContact, handlePhone, handleAddress, handleRange);
                        }
                    }
                });

                view.findViewById(R.id.view_range).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Request code 1001 is the one onActivityResult checks for the region
                        // result.
                        startActivityForResult(CityActivirty.class, 1001);
                    }
                });
                break;
            case 2://转让详情
            case 4://转让详情
            case 3://残值详情
            case 5://残值详情
            // Detail states and any unknown state, including the -1 default, lock every field,
            // hide the submit button and arrow, and load the saved record by id.
            default:
                setEditTextEnabled(et_handlePrice);
                setEditTextEnabled(et_handleContact);
                setEditTextEnabled(et_handlePhone);
                setEditTextEnabled(et_handleAddress);

                tv_confirm.setVisibility(View.GONE);
                iv_handle_range_arrow.setVisibility(View.GONE);
                tv_hint.setText("您的车辆处理信息");

                myCarHandleDetailsRequest(id);
                break;
        }
    }

    /**
     * Accepts anything Double.parseDouble accepts, so "12.5" passes and non-numeric text fails; it
     * is only called after the empty check.
     */
    private boolean isValidPrice(String price) {
        try {
            Double.parseDouble(price);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Disabling the view and clearing both focus flags keeps the keyboard from opening and the
     * text from being edited.
     */
    private void setEditTextEnabled(EditText editText) {
        editText.setEnabled(false);
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
    }

    /*设置提交按钮背景颜色*/
    private void setConfirmViewState() {
        String handlePrice = et_handlePrice.getText().toString();
        String handleContact = et_handleContact.getText().toString();
        String handlePhone = et_handlePhone.getText().toString();
        String handleRange = et_handleRange.getText().toString();
        String handleAddress = et_handleAddress.getText().toString();
        if (!TextUtils.isEmpty(handlePrice) && !TextUtils.isEmpty(handleContact) && !TextUtils.isEmpty(handlePhone)
                && !TextUtils.isEmpty(handleRange) && !TextUtils.isEmpty(handleAddress)) {
            tv_confirm.setEnabled(true);
            tv_confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_rounded_cornor_4dp_bg_app));
        } else {
            tv_confirm.setEnabled(false);
            tv_confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_cornor_4dp_blue_98e8ed));
        }
    }

    /*提交车辆处理信息*/
    private void myCarHandleRequest(String id, String handlePrice, String handleContact, String handlePhone, String handleAddress, String handleRange) {
        // Posts to the handleOrder path; the caller has already shown the loading dialog, and
        // every callback dismisses it.
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        maps.put("id", id);
        // The server code is the state plus one: transfer (state 0) sends "1", residual disposal
        // (state 1) sends "2".
        maps.put("carHandle", String.valueOf(carHandleState + 1));
        // Converts yuan to whole cents with rounding, so "12.5" becomes 12.5 × 100 = 1250 and is
        // sent as "1250".
        maps.put("handlePrice", String.valueOf(Math.round(Double.parseDouble(handlePrice) * 100)));//单位换算:分
        maps.put("handleContact", handleContact);
        maps.put("handlePhone", handlePhone);
        maps.put("handleAddress", handleAddress);
        maps.put("handleRange", handleRange);

        myCarHandleCall = NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://service.example/api/v1", maps,
                "/user/order/handleOrder", NetWorkConvenientUtils.DEFAULT_TIMEOUT,
                new NetWorkConvenientUtils.NewsNetWorkCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context, msg);
                    }

                    @Override
                    public void onCompleted(String result) {
                        dialog.dismiss();
                        // A null parse result is treated as a failure; otherwise the record is
                        // returned to the caller as the result and this screen closes.
                        MyCarBean myCarBean = JsonPaserUtils.stringToObj(result, MyCarBean.class);
                        if (myCarBean != null) {
                            setResult(RESULT_OK, new Intent().putExtra("myCarBean", myCarBean));
                            finish();
                        } else {
                            DialogUtils.createHintDialog(context, "网络异常,请重试");
                        }
                    }

                    @Override
                    public void onException(String e) {
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context, "网络异常,请重试");
                    }
                });
    }

    /**
     * Fetches the saved record for display only; no loading dialog is used here, so failures just
     * show a hint.
     */
    private void myCarHandleDetailsRequest(String id) {
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        maps.put("id", id);

        call = NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://service.example/api/v1", maps,
                "/user/order/handleOrderDetail", NetWorkConvenientUtils.DEFAULT_TIMEOUT,
                new NetWorkConvenientUtils.NewsNetWorkCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        DialogUtils.createHintDialog(context, msg);
                    }

                    @Override
                    public void onCompleted(String result) {
                        MyCarBean myCarBean = JsonPaserUtils.stringToObj(result, MyCarBean.class);
                        if (myCarBean != null) {
                            setCarHandleDetailsViewData(myCarBean);
                        } else {
                            DialogUtils.createHintDialog(context, "网络异常,请重试");
                        }
                    }

                    @Override
                    public void onException(String e) {
                        DialogUtils.createHintDialog(context, "网络异常,请重试");

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels whichever requests this screen started; each field stays null when its request
        // never began, e.g. call in the two submit states.
        if (myCarHandleCall != null) {
            myCarHandleCall.cancel();
        }
        if (call != null) {
            call.cancel();
        }
    }

    /*车辆转让或者残值处理详情，页面数据绑定*/
    private void setCarHandleDetailsViewData(MyCarBean myCarBean) {
        // The stored price is in cents and is shown in yuan, so "1250" shows as 12.5; a missing or
        // unparsable price leaves this field empty while the other fields still fill.
        try {
            et_handlePrice.setText(String.valueOf(Double.parseDouble(myCarBean.getHandlePrice())/100));//单位换算:元
        } catch (Exception e) {
        }
        et_handleContact.setText(myCarBean.getHandleContact());
        et_handlePhone.setText(myCarBean.getHandlePhone());
        et_handleRange.setText(myCarBean.getHandleRange());
        et_handleAddress.setText(myCarBean.getHandleAddress());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns a map keyed by province, city and county.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            Map<String, CityBean> map = (Map<String, CityBean>) data.getSerializableExtra("map");
            if (map != null) {
                // Each level is updated only if present, so a level missing from this result keeps
                // the name and code from an earlier pick.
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

                // Shown as province-city-county; setting the text also runs the watcher, which
                // refreshes the submit button.
                et_handleRange.setText(province + "-" + city + "-" + county);
            }
        }
    }
}
