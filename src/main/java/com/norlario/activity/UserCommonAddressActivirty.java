/*
 * Shows the user's two common addresses, home and company, and lets the user change either one.
 * initView builds both rows with createItem and reads the current user's extension JSON into
 * UserBean.Third to get the vipId. It then calls userCommonAddressRequest, which fills each row
 * with its name, or "未设置" if that address is not set. Tapping a row opens
 * SetCommonAddressActivity, using the row's type as the request code. onActivityResult then writes
 * the returned "address" into the matching row. The loading dialog is shown while the request runs
 * and is dismissed in every callback and in onDestroy.
 */
package com.norlario.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlario.ConvenientApplication;
import com.norlario.R;
import com.norlario.bean.CommonAddressBean;
import com.norlario.bean.UserBean;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.JsonPaserUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.db.DBClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 常用地址：家和公司，点击进入SetCommonAddressActivity设置
 */
public class UserCommonAddressActivirty extends ActivityGlobalFrame implements View.OnClickListener {
    /**
     * Created in initView; it is dismissed on success, on error, on exception and in onDestroy.
     */
    private LodingDialog dialog;
    /**
     * Source of the vipId sent by userCommonAddressRequest; read once, in initView.
     */
    private UserBean.Third third;
    /**
     * Reached through each row's tag; the request callbacks and onActivityResult both write to
     * them.
     */
    private TextView tv_address_home, tv_address_company;
    /**
     * onClick compares against these by identity to decide which address type to edit.
     */
    private View ll_common_address_home, ll_common_address_company;

    @Override
    public View initView(Bundle savedInstanceState) {
        getTitleMain().titleSetTitleText("常用地址");
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog = DialogUtils.createLodingDialog(context);
        // userCommonAddressRequest calls third.getUserInfo().getId(), so both third and its user
        // info must be non-null.
        third = DBClient.getInstance().getCurrentUser().getExtJsonToObj(UserBean.Third.class);

        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(getResources().getColor(R.color.app_bg_color));
        // The order of these calls sets the row order: home is placed above company.
        ll_common_address_home = createItem(view, "家");
        // createItem stores the address TextView as the row's tag, so this cast gets it back
        // without keeping another field.
        tv_address_home = (TextView) ll_common_address_home.getTag();
        ll_common_address_company = createItem(view, "公司");
        tv_address_company = (TextView) ll_common_address_company.getTag();
        ll_common_address_home.setOnClickListener(this);
        ll_common_address_company.setOnClickListener(this);

        // Runs after both rows exist, because its callbacks set their text.
        userCommonAddressRequest();
        return view;
    }

    /**
     * 一行：左边名称，右边地址；地址的TextView放在行的tag里
     */
    private View createItem(LinearLayout parent, String name) {
        // Uses LinearLayout's default horizontal orientation, so the name and the address sit side
        // by side.
        LinearLayout item = new LinearLayout(context);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setBackgroundColor(Color.WHITE);
        int padding = ConvenientApplication.dpToPx(15);
        item.setPadding(padding, 0, padding, 0);
        TextView tv_name = new TextView(context);
        tv_name.setText(name);
        tv_name.setTextSize(15);
        tv_name.setTextColor(getResources().getColor(R.color.black_333333));
        TextView tv_address = new TextView(context);
        tv_address.setTextSize(14);
        tv_address.setGravity(Gravity.RIGHT);
        tv_address.setSingleLine(true);
        tv_address.setTextColor(getResources().getColor(R.color.gray_999999));
        item.addView(tv_name);
        // Width 0 with weight 1 gives the address all the width the name does not use; single-line
        // text aligned right keeps it at the row's right edge.
        item.addView(tv_address, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        item.setTag(tv_address);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ConvenientApplication.dpToPx(50));
        // The 10dp top margin shows the app background colour as a gap above each row.
        lp.topMargin = ConvenientApplication.dpToPx(10);
        parent.addView(item, lp);
        return item;
    }

    @Override
    public void onClick(View v) {
        // type同时作为请求码：1001家，1002公司
        int type = v == ll_common_address_home ? SetCommonAddressActivity.REQUEST_CODE_HOME : SetCommonAddressActivity.REQUEST_CODE_COMPANY;
        // The type is passed as the extra and also as the request code, so onActivityResult knows
        // which row to update.
        startActivityForResult(new Intent(context, SetCommonAddressActivity.class).putExtra("type", type), type);
    }

    /**
     * 获取常用地址
     */
    private void userCommonAddressRequest() {
        dialog.show();
        Map<String, String> maps = new HashMap<>();
        // The user's numeric id is sent as a string under the key "vipId".
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://service.example/api/v1",
                maps, "/user/address/findCommonAddress", NetWorkConvenientUtils.DEFAULT_TIMEOUT,
                new NetWorkConvenientUtils.NewsNetWorkCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        dialog.dismiss();
                        // The server's message is shown and both address texts stay empty.
                        DialogUtils.createHintDialog(context, msg);
                    }

                    @Override
                    public void onCompleted(String result) {
                        CommonAddressBean commonAddressBean = null;
                        // 结果可能为空或"{}"，表示都未设置
                        if (!TextUtils.isEmpty(result) && !"{}".equals(result)) {
                            commonAddressBean = JsonPaserUtils.stringToObj(result, CommonAddressBean.class);
                        }
                        // Each address is checked on its own: if only home is set, company still
                        // shows "未设置".
                        tv_address_home.setText(commonAddressBean != null && commonAddressBean.getHome() != null
                                ? commonAddressBean.getHome().getName() : "未设置");
                        tv_address_company.setText(commonAddressBean != null && commonAddressBean.getCompany() != null
                                ? commonAddressBean.getCompany().getName() : "未设置");
                        dialog.dismiss();
                    }

                    @Override
                    public void onException(String e) {
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context, "网络异常,请重试");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 设置成功后SetCommonAddressActivity返回地址名称
        if (resultCode == RESULT_OK && data != null) {
            String address = data.getStringExtra("address");
            // The request code set in onClick picks the row; any other code is ignored.
            if (requestCode == SetCommonAddressActivity.REQUEST_CODE_HOME) {
                tv_address_home.setText(address);
            } else if (requestCode == SetCommonAddressActivity.REQUEST_CODE_COMPANY) {
                tv_address_company.setText(address);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed here in case the request is still running when the activity
        // closes.
        dialog.dismiss();
        super.onDestroy();
    }
}
