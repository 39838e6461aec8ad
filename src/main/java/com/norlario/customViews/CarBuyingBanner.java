package com.norlario.customViews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.norlario.R;
import com.norlario.activity.CarBuyingDetailsActivirty;
import com.norlario.bean.CarBuYingBean.CarBuYingContent;
import com.norlario.utils.StringUtils;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;

import java.util.ArrayList;
import java.util.List;

public class CarBuyingBanner extends FrameLayout {
    private ConvenientBanner convenientBanner;
    /**
     * Backing list passed to the banner in initView. notifyDataSetChanged edits it in place, so
     * the banner sees new items without new pages being set.
     */
    private List<CarBuYingContent> list;


    public CarBuyingBanner(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public CarBuyingBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CarBuyingBanner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs from every constructor while no field is set yet, so the null check always creates the
     * list. setPages then links the banner to that same list object.
     */
    private void initView(Context context) {
        if (list == null) {
            list = new ArrayList<>();
        }
        LayoutInflater.from(context).inflate(R.layout.view_layout_banner, this, true);
        convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        convenientBanner.setPages(
                new CBViewHolderCreator<NetworkHolderView>() {
                    @Override
                    public NetworkHolderView createHolder() {
                        return new NetworkHolderView();
                    }
                }, list);
        // The banner neither turns pages on its own nor wraps from the last page to the first.
        convenientBanner.stopTurning();
        convenientBanner.setCanLoop(false);
    }

    /**
     * 通知数据源改变
     *
     * @param result
     */
    public void notifyDataSetChanged(List<CarBuYingContent> result) {
        // If the caller passes the backing list itself, clearing it would erase the new data
        // before addAll, so the copy is skipped and only the refresh runs. A null result empties
        // the banner. A list of 3 items replaces whatever was there with exactly those 3.
        if (result != list) {
            list.clear();
            if (result != null) {
                list.addAll(result);
            }
        }
        convenientBanner.notifyDataSetChanged();
    }

    /**
     * Sets result itself as the page source rather than the backing list, adds a two-image dot
     * indicator centred horizontally, and returns to the page that was showing. If page 2 was
     * showing, page 2 is shown again after the call.
     */
    public void setBanner(List<CarBuYingContent> result) {
        // -1 means there is no page to restore; it stays -1 only when the banner is missing.
        int currentItem = -1;
        if (convenientBanner != null) {
            currentItem = convenientBanner.getCurrentItem();
        }
        convenientBanner.setPages(new CBViewHolderCreator<NetworkHolderView>() {
            @Override
            public NetworkHolderView createHolder() {
                return new NetworkHolderView();
            }
        }, result);

        convenientBanner.setPageIndicator(new int[]{R.mipmap.icon_dot_gray, R.mipmap.icon_dot_blue});

        convenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

        if (currentItem != -1) {
            convenientBanner.setcurrentitem(currentItem);
        }
    }

    /**
     * Consumes every touch that reaches this frame, so the parent does not get it. Child views
     * such as the pager still receive events first.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * One page of the banner. createView builds the child views and keeps them in these fields,
     * and UpdateUI fills them for a position. The animation callbacks in UpdateUI reach back into
     * the same fields.
     */
    public class NetworkHolderView implements Holder<CarBuYingContent> {
        ImageView iv_pic;
        TextView tv_car_buy_name;
        TextView tv_money;

        TextView tv_velocity_index;
        TextView tv_velocity_index_content;
        TextView tv_velocity_index_fraction;

        TextView tv_endurance_index;
        TextView tv_endurance_index_content;
        TextView tv_endurance_index_fraction;

        TextView tv_safety_index;
        TextView tv_safety_index_content;
        TextView tv_safety_index_fraction;

        TextView tv_car_buying;

        ImageView iv_buy_time;
        ImageView iv_buy_battery;
        ImageView iv_buy_safe;

        LinearLayout ll_time_left;
        LinearLayout ll_time_right;
        LinearLayout ll_battery_left;
        LinearLayout ll_battery_right;
        LinearLayout ll_safe_left;
        LinearLayout ll_safe_right;

        private View view;

        /**
         * Inflates the card without a parent, because the banner attaches it itself. The buy
         * button gets setClickable(false) here and setClickable(true) only when the closing fade
         * of the entrance sequence ends.
         */
        @Override
        public View createView(Context context) {

            view = View.inflate(context, R.layout.car_buy_shoplist_viewpager, null);

            iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
            tv_car_buy_name = (TextView) view.findViewById(R.id.tv_car_buy_name);
            tv_money = (TextView) view.findViewById(R.id.tv_money);


            tv_velocity_index = (TextView) view.findViewById(R.id.tv_velocity_index);
            tv_velocity_index_content = (TextView) view.findViewById(R.id.tv_velocity_index_content);
            iv_buy_time = (ImageView) view.findViewById(R.id.iv_buy_time);
            tv_velocity_index_fraction = (TextView) view.findViewById(R.id.tv_velocity_index_fraction);

            iv_buy_battery = (ImageView) view.findViewById(R.id.iv_buy_battery);
            tv_endurance_index_fraction = (TextView) view.findViewById(R.id.tv_endurance_index_fraction);
            tv_endurance_index = (TextView) view.findViewById(R.id.tv_endurance_index);
            tv_endurance_index_content = (TextView) view.findViewById(R.id.tv_endurance_index_content);

            iv_buy_safe = (ImageView) view.findViewById(R.id.iv_buy_safe);
            tv_safety_index = (TextView) view.findViewById(R.id.tv_safety_index);
            tv_safety_index_content = (TextView) view.findViewById(R.id.tv_safety_index_content);
            tv_safety_index_fraction = (TextView) view.findViewById(R.id.tv_safety_index_fraction);


            tv_car_buying = (TextView) view.findViewById(R.id.tv_car_buying);

            ll_time_left = (LinearLayout) view.findViewById(R.id.ll_time_left);
            ll_battery_left = (LinearLayout) view.findViewById(R.id.ll_battery_left);
            ll_safe_left = (LinearLayout) view.findViewById(R.id.ll_safe_left);
            ll_battery_right = (LinearLayout) view.findViewById(R.id.ll_battery_right);
            ll_safe_right = (LinearLayout) view.findViewById(R.id.ll_safe_right);
            ll_time_right = (LinearLayout) view.findViewById(R.id.ll_time_right);

            tv_car_buying.setClickable(false);
            return view;
        }

        /**
         * Fills every view from data and restarts the whole entrance sequence on each call, so a
         * page that is bound again animates again. The context is also used to build the button's
         * Intent.
         */
        @Override
        public void UpdateUI(final Context context, int position, final CarBuYingContent data) {
            // The placeholder shows while the image loads, and the error image shows if the load
            // fails.
            Glide.with(context)
                    .load(data.getImage())
                    .placeholder(R.mipmap.picture_loding)
                    .error(R.mipmap.picture_loadfail_rectangle)
                    .into(iv_pic);

            // Built from the yen sign, the formatted minimum, a dash and the formatted maximum, so
            // values A and B returned by StringUtils give "￥A-B".
            String carPrice = "￥" + StringUtils.moneyQianWanYi(data.getMinMoneyDouble())
                    + "-" + StringUtils.moneyQianWanYi(data.getMaxMoneyDouble());

            tv_money.setText(carPrice);
            tv_car_buy_name.setText(data.getName());

            // Icons 1, 2 and 3 load with no placeholder or error image set.
            Glide.with(context)
                    .load(data.getExponentPath1())
                    .into(iv_buy_time);
            Glide.with(context)
                    .load(data.getExponentPath2())
                    .into(iv_buy_battery);
            Glide.with(context)
                    .load(data.getExponentPath3())
                    .into(iv_buy_safe);
            // Index 1 fills the velocity/time views, index 2 the endurance/battery views and index
            // 3 the safety/safe views, for the score, name and remark alike.
            tv_velocity_index_fraction.setText(data.getExponentScore1());
            tv_endurance_index_fraction.setText(data.getExponentScore2());
            tv_safety_index_fraction.setText(data.getExponentScore3());

            tv_velocity_index.setText(data.getExponentName1());
            tv_endurance_index.setText(data.getExponentName2());
            tv_safety_index.setText(data.getExponentName3());

            tv_velocity_index_content.setText(data.getExponentRemark1());
            tv_endurance_index_content.setText(data.getExponentRemark2());
            tv_safety_index_content.setText(data.getExponentRemark3());

            // The listener is replaced on each bind, so it opens the details of the item this page
            // now shows. The id goes under the extra key "id".
            tv_car_buying.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CarBuyingDetailsActivirty.class);
                    intent.putExtra("id", data.getId());
                    context.startActivity(intent);
                }
            });

            // Step one. A fresh spring system per bind drives the time icon's scale from 0.20
            // toward 0.8. Setting the end value last starts the motion only after the listener is
            // attached, and the spring may pass 0.8 before it settles.
            SpringSystem springSystem = SpringSystem.create();
            Spring spring = springSystem.createSpring();
            spring.setCurrentValue(0.20f);
            spring.addListener(new SpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    float value = (float) spring.getCurrentValue();
                    iv_buy_time.setScaleX(value);
                    iv_buy_time.setScaleY(value);
                }

                @Override
                public void onSpringAtRest(Spring spring) {
                    // Once the first spring settles, the battery icon starts its own spring.
                    onScaleAnimationBySpringWayTwo2();
                }

                @Override
                public void onSpringActivate(Spring spring) {
                }

                @Override
                public void onSpringEndStateChange(Spring spring) {
                }
            });
            spring.setEndValue(0.8f);
        }

        /**
         * Step two uses the same 0.20-to-0.8 spring on the battery icon and hands on to step three
         * when it comes to rest.
         */
        private void onScaleAnimationBySpringWayTwo2() {
            SpringSystem springSystem = SpringSystem.create();
            Spring spring = springSystem.createSpring();
            // 添加一个Spring弹簧效果
            spring.setCurrentValue(0.20f);
            spring.addListener(new SpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    float value = (float) spring.getCurrentValue();
                    iv_buy_battery.setScaleX(value);
                    iv_buy_battery.setScaleY(value);
                }

                @Override
                public void onSpringAtRest(Spring spring) {
                    onScaleAnimationBySpringWayTwo3();
                }

                @Override
                public void onSpringActivate(Spring spring) {
                }

                @Override
                public void onSpringEndStateChange(Spring spring) {
                }
            });
            spring.setEndValue(0.8f);
        }

        /**
         * Step three runs the spring on the safe icon. The row animations begin only when it
         * rests, so they wait until all three icons have settled.
         */
        private void onScaleAnimationBySpringWayTwo3() {
            SpringSystem springSystem = SpringSystem.create();
            Spring spring = springSystem.createSpring();
            spring.setCurrentValue(0.20f);
            spring.addListener(new SpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    float value = (float) spring.getCurrentValue();
                    iv_buy_safe.setScaleX(value);
                    iv_buy_safe.setScaleY(value);
                }

                @Override
                public void onSpringAtRest(Spring spring) {
                    // Each row pair is made visible just before it moves. The left row's
                    // translationX goes -50 → 40 → 0 → 0 px while the right row goes the other
                    // way, 40 → -50 → 0 → 0, so the two cross, meet at 0 and hold there for the
                    // last third.
                    ll_time_left.setVisibility(View.VISIBLE);
                    ll_time_right.setVisibility(View.VISIBLE);

                    AnimatorSet animatorSet = new AnimatorSet();
                    ObjectAnimator oa1 = ObjectAnimator.ofFloat(ll_time_left, "translationX", -50, 40, 0, 0);
                    ObjectAnimator oa2 = ObjectAnimator.ofFloat(ll_time_right, "translationX", 40, -50, 0, 0);
                    // play().with() runs both rows together. The end listener chains the battery
                    // rows and then the safe rows, each starting only after the previous pair
                    // ends.
                    animatorSet.play(oa1).with(oa2);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            ll_battery_left.setVisibility(View.VISIBLE);
                            ll_battery_right.setVisibility(View.VISIBLE);

                            AnimatorSet animatorSet = new AnimatorSet();
                            ObjectAnimator oa1 = ObjectAnimator.ofFloat(ll_battery_left, "translationX", -50, 40, 0, 0);
                            ObjectAnimator oa2 = ObjectAnimator.ofFloat(ll_battery_right, "translationX", 40, -50, 0, 0);
                            animatorSet.play(oa1).with(oa2);
                            animatorSet.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    ll_safe_left.setVisibility(View.VISIBLE);
                                    ll_safe_right.setVisibility(View.VISIBLE);

                                    AnimatorSet animatorSet = new AnimatorSet();
                                    ObjectAnimator oa1 = ObjectAnimator.ofFloat(ll_safe_left, "translationX", -50, 40, 0, 0);
                                    ObjectAnimator oa2 = ObjectAnimator.ofFloat(ll_safe_right, "translationX", 40, -50, 0, 0);
                                    animatorSet.play(oa1).with(oa2);
                                    animatorSet.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);


                                            // Last step. The buy button's alpha goes 0 → 0 → 1
                                            // over 1000 ms, so it stays transparent for the first
                                            // half of the animated fraction and then fades in. It
                                            // is made clickable once this ends.
                                            AnimatorSet animatorSet = new AnimatorSet();
                                            ObjectAnimator oa1 = ObjectAnimator.ofFloat(tv_car_buying, "alpha", 0, 0, 1);
                                            animatorSet.setDuration(1000);
                                            animatorSet.play(oa1);
                                            animatorSet.addListener(new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    super.onAnimationEnd(animation);
                                                    tv_car_buying.setClickable(true);
                                                }
                                            });
                                            animatorSet.start();
                                        }
                                    });
                                    animatorSet.start();
                                }
                            });
                            animatorSet.start();
                        }
                    });
                    animatorSet.start();
                }

                @Override
                public void onSpringActivate(Spring spring) {
                }

                @Override
                public void onSpringEndStateChange(Spring spring) {
                }
            });
            spring.setEndValue(0.8f);
        }
    }
}
