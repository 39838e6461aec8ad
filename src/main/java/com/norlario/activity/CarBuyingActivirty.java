/*
 * Shows the car-buying screen. It sets up the title bar with a back button and a chat icon, then
 * posts one paged request for the car list and hands the parsed entries to a CarBuyingBanner. The
 * activity registers itself with ActivityManagerCarBuyingSuccessUtils when its view is built and
 * passes itself to finishActivity in onDestroy. Server errors and network exceptions are shown as
 * hint dialogs.
 */
package com.norlario.activity;

import android.os.Bundle;
import android.view.View;

import com.norlario.R;
import com.norlario.bean.CarBuYingBean;
import com.norlario.customViews.CarBuyingBanner;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.ActivityManagerCarBuyingSuccessUtils;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.JsonPaserUtils;
import com.norlario.utils.NetWorkConvenientUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 买车界面
 */
public class CarBuyingActivirty extends ActivityGlobalFrame {
    private View view;
    /**
     * page is post-incremented on each request, so the first request sends 1 and leaves page at 2.
     */
    private int page =1,pageSize = 10;//下一页 页数
    private CarBuyingBanner carBuyingBanner;//买车界面 banner
    private LodingDialog dialog;
    @Override
    public View initView(Bundle savedInstanceState) {
        // Paired with the finishActivity call in onDestroy.
        ActivityManagerCarBuyingSuccessUtils.getAppManager().addActivity(context);
        view = View.inflate(context, R.layout.activity_car_buying,null);
        getTitleMain().titleSetTitleText("购车");
        getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        // Runs after initView, so carBuyingBanner is already assigned when the response callback
        // uses it.
        carBuyingListRequest();
        return view;
    }

    private void initView(){
         dialog = DialogUtils.createLodingDialog(context);
         carBuyingBanner = (CarBuyingBanner) view.findViewById(R.id.carBuyingBanner);
    }

    /**
     * 买车列表返回
     */
    private void carBuyingListRequest(){
        Map<String,String>map = new HashMap<>();
        // With page starting at 1, this sends "1" and the field becomes 2, so a repeated call
        // would load the second page.
        map.put("page",String.valueOf(page++));
        map.put("pageSize",String.valueOf(pageSize));
        // Posts to the base URL combined with the "/loadCarList" path, using the default timeout.
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.example/api/v1", map, "/loadCarList", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
            @Override
            public void onError(String code, String msg) {
                // Shows the message from the failed response directly to the user.
                DialogUtils.createHintDialog(context,msg);
            }

            @Override
            public void onCompleted(String s) {
                // When parsing yields null, the banner is left unchanged.
                CarBuYingBean carBuYingBean = JsonPaserUtils.stringToObj(s, CarBuYingBean.class);
                if (carBuYingBean!= null){
                    List<CarBuYingBean.CarBuYingContent> list = carBuYingBean.getList();
                    carBuyingBanner.setBanner(list);
                }
            }

            @Override
            public void onException(String msg) {
                // Transport failures show a fixed retry message instead of the exception text.
                DialogUtils.createHintDialog(context,"网络异常,请重试");
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes this activity to finishActivity after the superclass teardown.
        ActivityManagerCarBuyingSuccessUtils.getAppManager().finishActivity(context);
    }
}
