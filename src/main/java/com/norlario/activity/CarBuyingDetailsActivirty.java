/*
 * Shows the purchase details of one car, taken from the "id" extra. It posts a request for the
 * car's data and fills the banner, price range, market price, description, brand and model from
 * the parsed bean, and preselects the ids of required matching products. Below the header, a
 * pull-up container holds three fragments (details, matching products, contract). Each is created
 * on first use and swapped by hide/show in switchContent, and both the top and bottom tab rows
 * highlight the current one. The buy button fetches the user's authentication status, stores it in
 * the local user table and then shows a blacklist hint, opens authentication, or opens the fill-in
 * screen with quantity, plate flag and joined product ids. The activity adds itself to an activity
 * stack on creation and removes itself in onDestroy.
 */
package com.norlario.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlario.ConvenientApplication;
import com.norlario.R;
import com.norlario.bean.CarBuyingDetailsBean;
import com.norlario.bean.UserAuthStatusBean;
import com.norlario.customViews.CarBuyingDetailsBanner;
import com.norlario.customViews.PullUpToLoadMore;
import com.norlario.dialog.LodingDialog;
import com.norlario.fragment.CarBuyingContractDetailsFragment;
import com.norlario.fragment.CarBuyingDetailsFragment;
import com.norlario.fragment.CarBuyingMatingDetailsFragment;
import com.norlario.utils.ActivityManagerCarBuyingSuccessUtils;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.JsonPaserUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.norlario.utils.PLog;
import com.norlario.utils.SQLiteDatabaseUserInfoUtils;
import com.norlario.utils.StringUtils;
import com.norlario.utils.UserAuthenticationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车购买
 */
public class CarBuyingDetailsActivirty extends ActivityGlobalFrame implements View.OnClickListener {
    /**
     * Root of the inflated layout; every findViewById in this class goes through it, so it must be
     * set before the private initView() runs.
     */
    private View view;
    private PullUpToLoadMore pullUpToLoadMore;
    private CarBuyingDetailsBanner carBuyingDetailsBanner;
    private TextView tv_car_price;
    private TextView tv_car_market_price;
    private TextView tv_open_shrink;
    private TextView tv_content;
    private ImageView tv_car_purchasing_index;
    private TextView tv_buy_car_name;
    private ImageView iv_reduce;
    private TextView tv_buy_number;
    private ImageView iv_add;
    private LinearLayout ll_car_buying;//立即买车
    private TextView tv_car_buying_details;//买车详情
    private TextView tv_car_mating_details;//车搭配列表
    private TextView tv_car_contract;//购车合同说明
    private TextView tv_top_car_buying_details;//买车详情
    private TextView tv_top_car_mating_details;//车搭配列表
    private TextView tv_top_car_contract;//购车合同说明
    /**
     * Handed to pullUpToLoadMore as its top view besides being the parent of the top tab row.
     */
    private LinearLayout ll_top;//顶部固定导航栏父容器
    private TextView tv_brand_car;//汽车品牌
    private TextView tv_type_car;//汽车型号


    /**
     * Read once in initView; the show methods and resetViewState use these two colors to mark the
     * selected tab and gray out the rest.
     */
    private int app_main_color;//主色
    private int gray_666666;//灰色

    /**
     * Holds the last quantity; it is re-read from tv_buy_number on every press, so the displayed
     * text is the real value, kept within 1 to 999.
     */
    private int num1;

    /**
     * Records fragments already added to fl_container; switchContent only checks whether a key is
     * present, and the Boolean value is never read.
     */
    private Map<Fragment, Boolean> fragmentIsAdd = new HashMap<>();
    /**
     * These three indexes are compared with currentBelowFragment to tell which lower tab is
     * showing.
     */
    private int currentCarBuyingDetailsFragment = 0;
    private int currentCarBuyingMatingDetailsFragment = 1;
    private int currentCarBuyingContractDetailsFragment = 2;
    /**
     * -1 means no lower fragment has been shown yet; the first scroll to the bottom then opens the
     * details fragment.
     */
    private int currentBelowFragment = -1;

    //是否是购买
    private boolean isBuy = true;
    /**
     * Flipped only by the expand/collapse click, together with the max line count of tv_content.
     */
    private boolean isOpen = false;//是否展开
    //汽车来源 是否是自有车牌 1是自有车牌 0: 否
    private int CarPurchasingIndex = 1;

    /**
     * Shown only while the authentication status request runs; each of its three callbacks
     * dismisses it.
     */
    private LodingDialog dialog;
    /**
     * Empty until the car data arrives, so pressing buy before that triggers the no-products
     * prompt; setViewDate appends the ids of required goods.
     */
    private List<Integer> selectedMatingIdList;
    private CarBuyingDetailsFragment carBuyingDetailsFragment;
    private CarBuyingMatingDetailsFragment carBuyingMatingDetailsFragment;
    private CarBuyingContractDetailsFragment carBuyingContractDetailsFragment;
    /**
     * Taken from the "id" extra and passed to each fragment factory and to the fill-in screen;
     * when empty, no details request is sent.
     */
    private String carId;

    //购买汽车详情 json
    private CarBuyingDetailsBean carBuyingDetailsBean;

    /**
     * Runs in a fixed order: register with the stack, inflate, set up the title bar, bind views,
     * then send the details request, so the response callback finds bound views to fill.
     */
    @Override
    public View initView(Bundle savedInstanceState) {
        //入栈
        ActivityManagerCarBuyingSuccessUtils.getAppManager().addActivity(context);
        view = View.inflate(context, R.layout.activity_car_buying_details, null);

        getTitleMain().titleSetTitleText("详情");
        getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initView();

        carId = getIntent().getStringExtra("id");
        // With a missing or empty id, the page keeps its layout defaults and carBuyingDetailsBean
        // stays null, which makes the buy flow open nothing.
        if (!TextUtils.isEmpty(carId)) {
            //车购买详情
            carBuyingDetalisRequest(carId);
        }

        return view;
    }

    /**
     * Binds every widget from view, sizes the banner, styles the market price and registers this
     * activity as click listener for all clickable views.
     */
    private void initView() {
        selectedMatingIdList = new ArrayList<>();

        dialog = DialogUtils.createLodingDialog(context);

        app_main_color = context.getResources().getColor(R.color.app_main_color);
        gray_666666 = context.getResources().getColor(R.color.gray_666666);

        ll_top = (LinearLayout) view.findViewById(R.id.ll_top);

        pullUpToLoadMore = (PullUpToLoadMore) view.findViewById(R.id.pullUpToLoadMore);
        pullUpToLoadMore.setTopView(ll_top);
        pullUpToLoadMore.setScrollCurrentPositionListener(new PullUpToLoadMore.ScrollCurrentPositionListener() {
            @Override
            public void onCurrentPosition(int position) {
                // Only position 1 (the bottom) is handled; the first time, the details fragment is
                // shown after a 300 ms post, and later arrivals refresh the matching list adapter
                // if that tab is current.
                switch (position) {
                    case 1://底部
                        if (currentBelowFragment == -1) {
                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showCarBuyingDetailsFragment();
                                }
                            }, 300);
                        } else {
                            if (currentBelowFragment == currentCarBuyingMatingDetailsFragment) {
                                if (carBuyingMatingDetailsFragment != null) {
                                    carBuyingMatingDetailsFragment.refreshAdapter();
                                }
                            }
                        }
                        break;
                }
            }
        });
        // Logs the four scroll values and nothing more; View.setOnScrollChangeListener exists only
        // from API 23.
        pullUpToLoadMore.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                PLog.d(tag, "i" + i);
                PLog.d(tag, "i1" + i1);
                PLog.d(tag, "i2" + i2);
                PLog.d(tag, "i3" + i3);
            }
        });
        carBuyingDetailsBanner = (CarBuyingDetailsBanner) view.findViewById(R.id.carBuyingDetailsBanner);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) carBuyingDetailsBanner.getLayoutParams();
        // Height is the screen width minus 40 dp, times 0.54, truncated, plus 35 dp; e.g. width
        // 1080 px at density 3: (1080 - 120) * 0.54 = 518.4, cast to 518, plus 105 gives 623 px.
        lp.height = (int) ((ConvenientApplication.screen_width - ConvenientApplication.dpToPx(40)) * 0.54) + ConvenientApplication.dpToPx(35);
        carBuyingDetailsBanner.setLayoutParams(lp);
        tv_car_price = (TextView) view.findViewById(R.id.tv_car_price);
        tv_car_market_price = (TextView) view.findViewById(R.id.tv_car_market_price);
        //Paint.STRIKE_THRU_TEXT_FLAG 删除线
        tv_car_market_price.getPaint().setAntiAlias(true);//抗锯齿
        // Draws the market price with a line through it.
        tv_car_market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        tv_open_shrink = (TextView) view.findViewById(R.id.tv_open_shrink);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_car_purchasing_index = (ImageView) view.findViewById(R.id.tv_car_purchasing_index);
        tv_buy_car_name = (TextView) view.findViewById(R.id.tv_buy_car_name);
        iv_reduce = (ImageView) view.findViewById(R.id.iv_reduce);
        tv_buy_number = (TextView) view.findViewById(R.id.tv_buy_number);
        iv_add = (ImageView) view.findViewById(R.id.iv_add);
        ll_car_buying = (LinearLayout) view.findViewById(R.id.ll_car_buying);
        tv_brand_car = (TextView) view.findViewById(R.id.tv_brand_car);
        tv_type_car = (TextView) view.findViewById(R.id.tv_type_car);
        tv_top_car_buying_details = (TextView) view.findViewById(R.id.tv_top_car_buying_details);
        tv_top_car_buying_details.setOnClickListener(this);

        tv_top_car_mating_details = (TextView) view.findViewById(R.id.tv_top_car_mating_details);
        tv_top_car_mating_details.setOnClickListener(this);

        tv_top_car_contract = (TextView) view.findViewById(R.id.tv_top_car_contract);
        tv_top_car_contract.setOnClickListener(this);

        tv_car_buying_details = (TextView) view.findViewById(R.id.tv_car_buying_details);
        tv_car_buying_details.setOnClickListener(this);

        tv_car_mating_details = (TextView) view.findViewById(R.id.tv_car_mating_details);
        tv_car_mating_details.setOnClickListener(this);
        tv_car_contract = (TextView) view.findViewById(R.id.tv_car_contract);
        tv_car_contract.setOnClickListener(this);

        iv_reduce.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        tv_car_purchasing_index.setOnClickListener(this);
        tv_open_shrink.setOnClickListener(this);

        ll_car_buying.setOnClickListener(this);
        // The process link has no field; it is only looked up to attach the listener.
        view.findViewById(R.id.tv_car_buying_process).setOnClickListener(this);
    }

    /**
     * The JELLY_BEAN requirement comes from TextView.getMaxLines, used in the expand/collapse
     * case.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add://＋

                addNumber();
                break;
            case R.id.iv_reduce://－
                reduceNumber();

                break;
            case R.id.ll_car_buying://立即买车
                dialog.show();
                // Asks the server for the current user's authentication status; all later checks
                // wait for this response rather than using cached state.
                UserAuthenticationUtils.UserAuthenticationStatusRequest(context, ConvenientApplication.getUserBean(), new NetWorkConvenientUtils.NewsNetWorkCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context, msg);
                    }

                    @Override
                    public void onCompleted(String s) {
                        dialog.dismiss();
                        // A response that does not parse into a bean is treated as a network
                        // error.
                        UserAuthStatusBean rs = JsonPaserUtils.stringToObj(s, UserAuthStatusBean.class);
                        if (rs != null) {
                            //更新本地数据库用户认证状态
                            ContentValues values = new ContentValues();
                            // The four fields are written into the userinfo row of the current
                            // user id before the state is read back, so the checks below see the
                            // freshly fetched values.
                            values.put("third_imgAuth", rs.getImgAuth());
                            values.put("third_driverAuth", rs.getDriverAuth());
                            values.put("third_idAuth", rs.getIdAuth());
                            values.put("third_state", rs.getState());
                            SQLiteDatabaseUserInfoUtils.updata(context, "userinfo", values, ConvenientApplication.getUserBean().getUserId());

                            //是否认证 从本地拿去认证状态 保证最新状态
                            int userState = UserAuthenticationUtils.getUserState();
                            // A state of 0 only shows the blacklist hint; any other state goes on
                            // to the car-buying authentication check.
                            if (userState == 0) {
                                DialogUtils.createHintDialog(context, "黑名单");
                            } else {
                                // When authenticated, a purchase with no matching products first
                                // asks for confirmation; with products selected it goes straight
                                // to the fill-in screen.
                                if (UserAuthenticationUtils.isAuthenticationCarBuyingSuccess()) {
                                    //未选配套产品时先提示
                                    if (getSelectedMatingIdList() == null || getSelectedMatingIdList().size() == 0) {
                                        //弹窗
                                        DialogUtils.createNormalDialog(context, "配套产品可以有效降低运营风险，确定不购买么？", "", "不买", "买", new DialogUtils.DialogClickListener() {
                                            // The left button, which declines the products,
                                            // continues to the purchase; the right button's
                                            // handler does nothing here, leaving the user on this
                                            // page to pick products.
                                            @Override
                                            public void onClickLeft() {//取消
                                                //跳转买车
                                                startIntentCarBuYingActivity();
                                            }

                                            @Override
                                            public void onClickRight() {//购买
                                            }
                                        });
                                    } else {
                                        //跳转买车
                                        startIntentCarBuYingActivity();
                                    }
                                } else {//前往认证车主
                                    // Users not yet authenticated for buying are sent to the
                                    // authentication screen with type 1002.
                                    startActivity(new Intent(context, UserAuthenticationActivity.class).putExtra("authenticationType", 1002));
                                }
                            }
                        } else {
                            DialogUtils.createHintDialog(context, "网络异常,请重试");
                        }
                    }

                    @Override
                    public void onException(String s) {
                        // Failures reported as exceptions get the same hint as an unparsable
                        // response.
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context, "网络异常,请重试");
                    }
                });


                break;
            case R.id.tv_car_buying_process://购车流程
                startActivity(CarBuyingProcessActivirty.class);
                break;
            case R.id.tv_car_buying_details://买车 底部 1
                showCarBuyingDetailsFragment();

                break;
            case R.id.tv_car_mating_details://搭配 底部 2
                showCarBuyingMatingDetailsFragment();
                break;
            case R.id.tv_car_contract://合同说明 底部 3
                showCarBuyingContractDetailsFragment();
                break;
            case R.id.tv_car_purchasing_index://购买 租赁
                // Toggles between the two switch images, keeping isBuy and CarPurchasingIndex in
                // step: on means 1, off means 0, later sent as the string "1" or "0".
                if (isBuy) {
                    tv_car_purchasing_index.setImageResource(R.mipmap.button_switch_big_off);
                    CarPurchasingIndex = 0;
                    isBuy = false;

                } else {

                    CarPurchasingIndex = 1;

                    tv_car_purchasing_index.setImageResource(R.mipmap.button_switch_big_on);
                    isBuy = true;
                }
                break;
            case R.id.tv_open_shrink://展开 收缩
                // Collapsed shows 4 lines and expanded 10; expanding needs the current max line
                // count to be at least 4, so if the layout starts below 4 the first press changes
                // nothing.
                if (isOpen) {
                    tv_content.setMaxLines(4);
                    isOpen = false;
                    tv_open_shrink.setText("展开");
                } else if (tv_content.getMaxLines() >= 4) {
                    tv_content.setMaxLines(10);
                    isOpen = true;
                    tv_open_shrink.setText("收缩");
                }
                break;
            case R.id.tv_top_car_buying_details://买车 顶部
                showCarBuyingDetailsFragment();
                break;
            case R.id.tv_top_car_mating_details://搭配 顶部
                showCarBuyingMatingDetailsFragment();
                break;
            case R.id.tv_top_car_contract://合同说明 顶部
                showCarBuyingContractDetailsFragment();
                break;
        }
    }

    /**
     * 购车用户,购买数量自增
     */
    private void addNumber() {
        // The shown text must be a plain integer or parseInt throws; e.g. 998 becomes 999, while
        // 999 stays 999.
        num1 = Integer.parseInt(tv_buy_number.getText()
                .toString());
        if (num1 < 999) {
            num1++;
        }
        tv_buy_number.setText(Integer.toString(num1));
    }

    /**
     * 购车用户,购买数量自减
     */
    private void reduceNumber() {
        // Never drops below 1: 2 becomes 1, and 1 stays 1.
        num1 = Integer.parseInt(tv_buy_number.getText()
                .toString());
        if (num1 > 1) {
            num1--;
        }
        tv_buy_number.setText(Integer.toString(num1));
    }

    /**
     * 跳转购买界面
     */
    private void startIntentCarBuYingActivity() {
        // Opens nothing until the details bean has loaded; it passes the minimum price, the joined
        // product ids, the plate flag as "1" or "0", the car id and the displayed quantity.
        if (carBuyingDetailsBean != null){
            startActivity(new Intent(context, CarBuyingFillInInformationActivirty.class)
                    .putExtra("money", carBuyingDetailsBean.getMinMoney())
                    .putExtra("carSupporting", getMatingIds())
                    .putExtra("plateNoOfOwen", String.valueOf(CarPurchasingIndex))
                    .putExtra("carId", carId)
                    .putExtra("buyCarNumbers", tv_buy_number.getText().toString())
            );
        }

    }

    /**
     * 车主 配套id
     */
    private String getMatingIds() {
        // Returns an empty string when nothing is selected; otherwise ids are joined by commas
        // with none after the last, e.g. [3, 7, 12] gives "3,7,12".
        String s = "";
        if (getSelectedMatingIdList() != null && getSelectedMatingIdList().size() != 0) {
            StringBuffer stringBuffer = new StringBuffer();
            List<Integer> integerList = getSelectedMatingIdList();
            for (int i = 0; i < integerList.size(); i++) {
                Integer integer = integerList.get(i);
                stringBuffer.append(String.valueOf(integer));
                stringBuffer.append(i == integerList.size() - 1 ? "" : ",");
            }
            s = stringBuffer.toString();
        }
        return s;
    }

    /**
     * Starts as a placeholder that is never added, so the first switch always differs from it and
     * has something to hide.
     */
    private Fragment mContent = new Fragment();

    /**
     * 切换fragment
     *
     * @param to 要切换到的fragment
     */
    public void switchContent(Fragment to) {
        // Switching to the fragment already shown skips the transaction.
        if (mContent != to) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // A fragment's first appearance adds it to fl_container; later ones only show it, so
            // each fragment keeps its state while hidden.
            if (!fragmentIsAdd.containsKey(to)) {
                //新的fragment未添加
                fragmentIsAdd.put(to, true);
                // commitAllowingStateLoss lets the switch run even after the activity has saved
                // its state, at the cost of the change possibly not being restored.
                transaction.hide(mContent).add(R.id.fl_container, to).commitAllowingStateLoss();
            } else {
                //新的fragment已添加
                transaction.hide(mContent).show(to).commitAllowingStateLoss();
            }
            mContent = to;
        }
    }

    /**
     * 显示买车详情页面
     */
    private void showCarBuyingDetailsFragment() {
        // Each show method follows the same steps: record the tab index, create the fragment with
        // carId on first use, scroll the lower view to its top, gray all tabs, color this tab in
        // both rows, then switch.
        currentBelowFragment = currentCarBuyingDetailsFragment;
        if (carBuyingDetailsFragment == null) {
            carBuyingDetailsFragment = CarBuyingDetailsFragment.newInstance(carId);
        }
        pullUpToLoadMore.bottomScrollViewToTop();
        resetViewState();
        tv_car_buying_details.setTextColor(app_main_color);
        tv_top_car_buying_details.setTextColor(app_main_color);
        switchContent(carBuyingDetailsFragment);

    }

    /**
     * 显示车搭配详情页面
     */
    private void showCarBuyingMatingDetailsFragment() {
        // Same steps as the details tab, but for the matching products fragment, whose adapter the
        // bottom-scroll listener refreshes.
        currentBelowFragment = currentCarBuyingMatingDetailsFragment;
        if (carBuyingMatingDetailsFragment == null) {
            carBuyingMatingDetailsFragment = CarBuyingMatingDetailsFragment.newInstance(carId);
        }
        pullUpToLoadMore.bottomScrollViewToTop();
        resetViewState();
        tv_car_mating_details.setTextColor(app_main_color);
        tv_top_car_mating_details.setTextColor(app_main_color);
        switchContent(carBuyingMatingDetailsFragment);
    }

    /**
     * 显示合同说明页面
     */
    private void showCarBuyingContractDetailsFragment() {
        // Same steps again for the contract fragment.
        currentBelowFragment = currentCarBuyingContractDetailsFragment;
        if (carBuyingContractDetailsFragment == null) {
            carBuyingContractDetailsFragment = CarBuyingContractDetailsFragment.newInstance(carId);
        }
        pullUpToLoadMore.bottomScrollViewToTop();
        resetViewState();
        tv_car_contract.setTextColor(app_main_color);
        tv_top_car_contract.setTextColor(app_main_color);
        switchContent(carBuyingContractDetailsFragment);
    }

    /**
     * 恢复样式
     */
    private void resetViewState() {
        // Grays all six tab labels so the caller can color just the selected pair.
        tv_car_buying_details.setTextColor(gray_666666);
        tv_car_mating_details.setTextColor(gray_666666);
        tv_car_contract.setTextColor(gray_666666);
        tv_top_car_contract.setTextColor(gray_666666);
        tv_top_car_buying_details.setTextColor(gray_666666);
        tv_top_car_mating_details.setTextColor(gray_666666);
    }

    /**
     * 设置页面数据
     */
    private void setViewDate(CarBuyingDetailsBean carBuyingDetailsBean) {
        // A null bean, as when parsing fails, leaves the page unchanged; the banner is set only
        // when the image list is non-empty.
        if (carBuyingDetailsBean != null) {
            //轮播图
            if (carBuyingDetailsBean.getImageList() != null && carBuyingDetailsBean.getImageList().size() > 0) {
                carBuyingDetailsBanner.setBanner(carBuyingDetailsBean.getImageList());
            }

            // Builds the price range as "￥" + formatted minimum + "-" + formatted maximum.
            String carPrice = "￥"
                    + StringUtils.moneyQianWanYi(carBuyingDetailsBean.getMinMoneyDouble())
                    + "-"
                    +StringUtils.moneyQianWanYi(carBuyingDetailsBean.getMaxMoneyDouble());
            tv_car_price.setText(carPrice);
            // The market price is divided by 100.0 before formatting, e.g. 1234500 becomes
            // 12345.0.
            tv_car_market_price.setText(StringUtils.getInterceptTwo(carBuyingDetailsBean.getMarketPrice() / 100.0));
            tv_buy_car_name.setText(carBuyingDetailsBean.getName());
            tv_content.setText(carBuyingDetailsBean.getDescribe());
            tv_brand_car.setText(carBuyingDetailsBean.getBrand());
            tv_type_car.setText(carBuyingDetailsBean.getModelType());
            //配套产品 selectedMatingIdList
            if (carBuyingDetailsBean.getGoodList() != null && carBuyingDetailsBean.getGoodList().size() > 0) {
                // Only goods marked required add their id; the list is appended to without
                // clearing or checking duplicates.
                for (CarBuyingDetailsBean.GoodContent goodContent : carBuyingDetailsBean.getGoodList()) {
                    if (goodContent.isGrequired()) {
                        Integer integer = new Integer(goodContent.getGoodId());
                        getSelectedMatingIdList().add(integer);
                    }
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy, so callers that change it change what the buy flow sends.
     */
    public List<Integer> getSelectedMatingIdList() {
        return selectedMatingIdList;
    }

    /**
     * 车购买详情
     */
    private void carBuyingDetalisRequest(String id) {
        // The body holds only carId; it is posted to the "/loadCarInfo" path with the default
        // timeout.
        Map<String, String> parms = new HashMap<>();
        parms.put("carId", id);

        NetWorkConvenientUtils.sentPostRequestConvenient(context,
                "http://app.service.example/api/v1",
                parms,
                "/loadCarInfo",
                NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        DialogUtils.createHintDialog(context, msg);
                    }

                    @Override
                    public void onCompleted(String s) {
                        // Kept in the field because startIntentCarBuYingActivity reads the minimum
                        // price from it later.
                        carBuyingDetailsBean = JsonPaserUtils.stringToObj(s, CarBuyingDetailsBean.class);
                        setViewDate(carBuyingDetailsBean);
                    }

                    @Override
                    public void onException(String s) {
                        DialogUtils.createHintDialog(context, "网络异常,请重试");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Removes this activity from the same stack it joined in initView.
        super.onDestroy();
        //退栈
        ActivityManagerCarBuyingSuccessUtils.getAppManager().finishActivity(context);
    }
}
