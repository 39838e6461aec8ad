/*
 * Home tab. onCreateView loads the current user, builds per-day keys, wires the rent and buy
 * buttons and sends the homepage request. That response fills the yield figures, the notice
 * dialog, the rental-mode label and an animated four-digit investor counter. After the view is
 * laid out it also requests the promotion popup and checks for unfinished rental orders. All three
 * POST requests send the user's vipId to the same base URL, and the shared longRent field decides
 * which rental screen opens and whether the order prompt appears.
 */
package com.norlario.fragment;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norlario.R;
import com.norlario.activity.CarBuyingActivirty;
import com.norlario.activity.InvitingAwardsActivity;
import com.norlario.activity.LongCarRentingActivity;
import com.norlario.activity.RentCarActivirty;
import com.norlario.bean.HomePageBean;
import com.norlario.bean.PullNewActivityBean;
import com.norlario.bean.RentCarIncompleteOrdersBean;
import com.norlario.bean.UserBean;
import com.norlario.dialog.ExplainDialog;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.JsonPaserUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.norlario.utils.SPutils;
import com.db.DBClient;
import com.db.bean.DBUserBean;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 主界面-->首页
 */

public class HomeFragment extends BaseFragment {
    private View view;
    private TextView tv_investors_1, tv_investors_2, tv_investors_3, tv_investors_4;
    private TextView tv_annualizedReturn;
    private TextView tv_avgGains;
    private TextView tv_dayGains;
    private TextView tv_hint;
    private TextView tv_car_rental;
    private RelativeLayout rl_explain;
    private ExplainDialog explainDialog;
    private String notice;
    private LodingDialog dialog;
    private DBUserBean dbUserBean;
    /**
     * longRent is 1 for long-term rental mode and stays 0 until the homepage response sets it.
     */
    private int longRent;
    private Calendar instance;
    /**
     * Milliseconds at view creation, compared against the promotion window in homeActivityFrame.
     */
    private long time;
    private Date date;
    private View inflate;
    private ImageView iv_activity_prompt_box, iv_activity_prompt_box_close;
    /**
     * popupWindow stays null until the promotion popup is built, so the order dialog checks it
     * before dismissing.
     */
    private PopupWindow popupWindow;
    /**
     * today joins year, month and day digits without separators or padding. todayDate is the same
     * date with Chinese year, month and day markers. userId_key joins the user id and todayDate
     * with an underscore, giving one key per user per day.
     */
    private String userId_key, todayDate, today;
    private LinearLayout ll_home_main;

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, null);
        initView();
        homePageRequest();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        dialog = DialogUtils.createLodingDialog(context);
        // The user is read once from DBClient, and getUserId below dereferences it, so a current
        // user must exist when the view is created.
        if (dbUserBean == null) {
            dbUserBean = DBClient.getInstance().getCurrentUser();
        }
        date = new Date();
        time = date.getTime();
        instance = Calendar.getInstance();
        int mYear = instance.get(Calendar.YEAR); // 获取当前年份
        // Calendar.MONTH counts from 0, so 1 is added to get the usual month number.
        int mMonth = instance.get(Calendar.MONTH) + 1;// 获取当前月份
        int mDay = instance.get(Calendar.DAY_OF_MONTH); // 获取当前月份的日期号码
        today = mYear + "" + mMonth + "" + mDay;
        todayDate = mYear + "年" + mMonth + "月" + mDay + "日";
        String userId = dbUserBean.getUserId();
        userId_key = userId + "_" + todayDate;
        tv_investors_1 = view.findViewById(R.id.tv_investors_1);
        tv_investors_2 = view.findViewById(R.id.tv_investors_2);
        tv_investors_3 = view.findViewById(R.id.tv_investors_3);
        tv_investors_4 = view.findViewById(R.id.tv_investors_4);
        rl_explain = view.findViewById(R.id.rl_explain);
        ll_home_main = view.findViewById(R.id.ll_home_main);
        tv_annualizedReturn = view.findViewById(R.id.tv_annualizedReturn);
        tv_avgGains = view.findViewById(R.id.tv_avgGains);
        tv_dayGains = view.findViewById(R.id.tv_dayGains);
        tv_hint = view.findViewById(R.id.tv_hint);
        tv_car_rental = view.findViewById(R.id.tv_car_rental);
        tv_car_rental.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (longRent == 1) {
                    startActivity(LongCarRentingActivity.class);
                } else {
                    startActivity(RentCarActivirty.class);
                }
            }
        });
        view.findViewById(R.id.tv_car_buying).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(CarBuyingActivirty.class);
            }
        });
        // Posting defers both requests until the view has been attached, so the promotion popup
        // later has an attached view to anchor to.
        view.post(new Runnable() {
            @Override
            public void run() {
                //判断头部框是否需要显示
                homeActivityFrame();
                //判断是否有未完成的订单
                isOrderRequest();
            }
        });
    }

    //设置数据试图
    private void setDataView(HomePageBean homePageBean) {
        //年化收益率
        tv_annualizedReturn.setText(homePageBean.getAnnualizedReturn());
        //平均日收益
        tv_avgGains.setText(homePageBean.getAvgGains());
        //今日收益
        tv_dayGains.setText(homePageBean.getDayGains());
        //条例提示
        tv_hint.setText(homePageBean.getHint());
        //说明
        notice = homePageBean.getNotice();
        // A new dialog is built on every homepage response. The click listener reads the notice
        // field when clicked, so it shows the latest notice text.
        explainDialog = new ExplainDialog(getContext());
        rl_explain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                explainDialog.show();
                explainDialog.selfSetOnKnowBtnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        explainDialog.dismiss();
                    }
                });
                explainDialog.setDialogContent(notice);
            }
        });
        // The counter digits become visible only once data has arrived.
        tv_investors_1.setVisibility(View.VISIBLE);
        tv_investors_2.setVisibility(View.VISIBLE);
        tv_investors_3.setVisibility(View.VISIBLE);
        tv_investors_4.setVisibility(View.VISIBLE);
        // The stored value is read later by the rent button's click handler and by the
        // incomplete-order check.
        longRent = homePageBean.getLongRent();
        if (longRent == 1) {
            tv_car_rental.setText("长租");
        } else {
            tv_car_rental.setText("分时租");
        }
        // The counter animates from the first value to the second.
        valueAnimatorInt(homePageBean.getInvestorsTotal(), homePageBean.getInvestors());
    }

    /**
     * Animates an integer over 1500 ms and writes one digit per TextView on each frame, with
     * tv_investors_1 as the ones digit. For example, a value of 57 gives "000057", so
     * tv_investors_1 shows 7, tv_investors_2 shows 5, and tv_investors_3 and tv_investors_4 show
     * 0. For values above 9999, only the last four digits appear.
     */
    private void valueAnimatorInt(int fromNumber, int number) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(fromNumber, number);
        valueAnimator.setDuration(1500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The four-zero prefix makes the string at least five characters long, so every
                // substring index below stays in range.
                String str = "0000" + valueAnimator.getAnimatedValue().toString();
                tv_investors_1.setText(str.substring(str.length() - 1, str.length()));
                tv_investors_2.setText(str.substring(str.length() - 2, str.length() - 1));
                tv_investors_3.setText(str.substring(str.length() - 3, str.length() - 2));
                tv_investors_4.setText(str.substring(str.length() - 4, str.length() - 3));
            }
        });
        valueAnimator.start();
    }

    /**
     * 获取数据请求
     */
    private void homePageRequest() {
        Map<String, String> maps = new HashMap<>();
        // vipId comes from the user id inside the user's extension JSON, and the other two
        // requests send the same parameter.
        maps.put("vipId", String.valueOf(dbUserBean.getExtJsonToObj(UserBean.Third.class).getUserInfo().getId()));
        // The retry runnable calls this method again, which rebuilds the parameters and the
        // callback. Retries have no count limit, so a lasting failure repeats the request every 5
        // seconds.
        final Runnable retry = new Runnable() {
            @Override
            public void run() {
                homePageRequest();
            }
        };
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "https://rental.example/api/v1", maps, "/homepage", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
            @Override
            public void onError(String code, String msg) {
                // An error or an exception sends the same request again after 5000 ms. The other
                // two requests behave the same way.
                view.postDelayed(retry, 5000L);
            }

            @Override
            public void onCompleted(String result) {
                // setDataView dereferences the parsed bean, so the response must parse into a
                // HomePageBean.
                HomePageBean homePageBean = JsonPaserUtils.stringToObj(result, HomePageBean.class);
                setDataView(homePageBean);
            }

            @Override
            public void onException(String e) {
                view.postDelayed(retry, 5000L);
            }
        });
    }

    //判断是否有未完成的订单
    private void isOrderRequest() {
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(dbUserBean.getExtJsonToObj(UserBean.Third.class).getUserInfo().getId()));
        final Runnable retry = new Runnable() {
            @Override
            public void run() {
                isOrderRequest();
            }
        };
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "https://rental.example/api/v1", maps, "rent/incompleteOrders", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
            @Override
            public void onError(String code, String msg) {
                view.postDelayed(retry, 5000L);
            }

            @Override
            public void onCompleted(String result) {
                final RentCarIncompleteOrdersBean rentCarIncompleteOrdersBean = JsonPaserUtils.stringToObj(result, RentCarIncompleteOrdersBean.class);
                // This request is posted before the homepage response may have arrived, so
                // longRent can still be 0 here. The prompt is suppressed only when long-term mode
                // is already known.
                if (longRent == 1) {
                    return;
                }
                // The prompt appears only when the response carries a reservation, an active
                // order, or both.
                if (rentCarIncompleteOrdersBean != null && (rentCarIncompleteOrdersBean.getReserve() != null || rentCarIncompleteOrdersBean.getOrder() != null)) {
                    DialogUtils.createNormalDialog(context, "您当前有订单正在进行", "是否跳转租车页面", "取消", "确定", new DialogUtils.DialogClickListener() {
                        @Override
                        public void onClickLeft() {

                        }

                        @Override
                        public void onClickRight() {
                            Intent intent = new Intent(context, RentCarActivirty.class);
                            // A reservation takes precedence: only one of the two extras is
                            // attached, and RentCarActivirty receives it under its own key.
                            if (rentCarIncompleteOrdersBean.getReserve() != null) {
                                intent.putExtra("rentCarReserveBean", rentCarIncompleteOrdersBean.getReserve());
                            } else if (rentCarIncompleteOrdersBean.getOrder() != null) {
                                intent.putExtra("rentCarOrderCreateBean", rentCarIncompleteOrdersBean.getOrder());
                            }
                            // Closes the promotion popup, if one was shown, before leaving for the
                            // rental screen.
                            if (popupWindow != null) {
                                popupWindow.dismiss();
                            }
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onException(String e) {
                view.postDelayed(retry, 5000L);
            }
        });
    }

    //活动框创建
    private void homeActivityFrame() {
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(dbUserBean.getExtJsonToObj(UserBean.Third.class).getUserInfo().getId()));
        final Runnable retry = new Runnable() {
            @Override
            public void run() {
                homeActivityFrame();
            }
        };
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "https://rental.example/api/v1", maps, "/pullNewActivity", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
            @Override
            public void onError(String code, String msg) {
                view.postDelayed(retry, 5000L);
            }

            @Override
            public void onCompleted(String result) {
                // The popup appears only if every nested check passes. isHeadShow must be "1",
                // frequencySet must be "2", and the creation time must fall within the inclusive
                // window. The stored day must also differ from today, and no show flag may exist
                // for this user and day. For example, with a window of 1000 to 2000, a time of
                // 1500 passes and 2001 does not.
                final PullNewActivityBean pullNewActivityBean = JsonPaserUtils.stringToObj(result, PullNewActivityBean.class);
                if (pullNewActivityBean.getIsHeadShow().equals("1")) {
                    if (pullNewActivityBean.getFrequencySet().equals("2")) {
                        if (time >= pullNewActivityBean.getFromTimeLong() && time <= pullNewActivityBean.getEndTimeLong()) {
                            // The stored day is converted to a string and trimmed before it is
                            // compared with today's digit string.
                            if (!today.equals(SPutils.queryToday(context).toString().trim())) {
                                if (!SPutils.queryIsShow(context, userId_key)) {
                                    // Both markers are saved before the popup is built, so the
                                    // current day counts as shown even if building or loading
                                    // fails afterwards.
                                    SPutils.saveToday(context, today);
                                    SPutils.saveShow(context, userId_key);
                                    inflate = View.inflate(context, R.layout.activity_frame_box, null);
                                    popupWindow = new PopupWindow(context);
                                    popupWindow.setContentView(inflate);
                                    popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                                    popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                                    iv_activity_prompt_box = inflate.findViewById(R.id.iv_activity_prompt_box);
                                    iv_activity_prompt_box_close = inflate.findViewById(R.id.iv_activity_prompt_box_close);
                                    iv_activity_prompt_box_close.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            popupWindow.dismiss();
                                        }
                                    });
                                    String headImg = pullNewActivityBean.getHeadImg();
                                    // Glide loads the header image asynchronously into the popup's
                                    // image view.
                                    Glide.with(context).load(headImg).into(iv_activity_prompt_box);
                                    iv_activity_prompt_box.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Tapping the image opens the invitation screen with
                                            // the activity bean and a flag of 1.
                                            startActivity(new Intent(context, InvitingAwardsActivity.class).putExtra("pullNewActivityBean2", pullNewActivityBean).putExtra("flag", 1));
                                        }
                                    });
                                    // The full-screen popup is centred over the fragment's root
                                    // view.
                                    popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onException(String e) {
                view.postDelayed(retry, 5000L);
            }
        });
    }
}
