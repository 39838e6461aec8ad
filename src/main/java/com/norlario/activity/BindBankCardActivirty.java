/*
 * A three-step form for binding a bank card, built from one inflated layout whose three
 * LinearLayouts are slid in and out with translationX animations. Step one collects holder name,
 * bank name, card number and an issuing city chosen in CityActivirty; step two collects card type
 * and phone; step three collects the SMS code. currentPart records the visible step and decides
 * whether back moves to the previous step or closes the screen. The send-code button posts the
 * form and starts a 60-second countdown on success, while confirm posts it with the code and, on a
 * parsed reply, returns the card to the caller and opens the success screen. onDestroy cancels
 * both requests and the countdown.
 */
package com.norlario.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.bean.CityBean;
import com.norlario.bean.MyBankCardBean;
import com.norlario.bean.UserBean;
import com.norlario.dialog.ListViewBottomDialog;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.JsonPaserUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.db.DBClient;
import com.db.bean.DBUserBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import retrofit2.Call;

/**
 * 添加银行卡
 */
public class BindBankCardActivirty extends ActivityGlobalFrame{
    /**
     * Root of the inflated layout; every findViewById goes through it, so it must be set before
     * the three part initializers run.
     */
    private View view;
    private LinearLayout ll_bind_bank_card_1,ll_bind_bank_card_2,ll_bind_bank_card_3;
    private EditText et_name,et_bankName,et_bankNo,et_bank_type,et_phone,et_code;
    /**
     * Read once in step one's setup; third, parsed from its ext JSON, supplies vipId for both
     * requests through third.getUserInfo().getId().
     */
    private DBUserBean dbUserBean;
    private UserBean.Third third;
    private TextView tv_bind_bank_card_next_1,tv_user_contract,tv_bind_bank_card_next_2
            ,tv_bind_bank_card_confirm,tv_verification_phone,tv_sent_code,tv_bankCity;
    /**
     * Seconds left on the resend countdown; written on the executor thread and read inside posted
     * UI runnables.
     */
    private int timer=60;

    /**
     * Step indices 0, 1 and 2; currentPart changes only through switchViwePartAnimator.
     */
    private final int CURRENT_BIND_BANK_CARD_1 = 0 ;
    private final int CURRENT_BIND_BANK_CARD_2 = CURRENT_BIND_BANK_CARD_1 + 1 ;
    private final int CURRENT_BIND_BANK_CARD_3 = CURRENT_BIND_BANK_CARD_2 + 1 ;
    private int currentPart=CURRENT_BIND_BANK_CARD_1;

    private LodingDialog dialog;
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * call holds the send-code request and sendMsgCall holds the confirm request, kept so
     * onDestroy can cancel them.
     */
    private Call call,sendMsgCall;
    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_bind_bank_card,null);
        getTitleMain().titleSetTitleText("绑定卡片");
        getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
        getTitleMain().titleLeftShowBack();
        // The title's back arrow goes through finishActivity, so on steps two and three it slides
        // back one step instead of closing.
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        // Runs after view is assigned because every part initializer looks up its widgets in it.
        initView();
        return view;
    }

    private void initView() {
       // Shown only while the confirm request runs; each of its callbacks dismisses it.
       dialog = DialogUtils.createLodingDialog(context);
        initViewBindBankCardOnePart();
       initViewBindBankCardTwoPart();
        initViewBindBankCardThreePart();
    }

    /**
     * 第一部分界面
     */
    private void initViewBindBankCardOnePart() {
        dbUserBean = DBClient.getInstance().getCurrentUser();
        third = dbUserBean.getExtJsonToObj(UserBean.Third.class);

        ll_bind_bank_card_1 = (LinearLayout) view.findViewById(R.id.ll_bind_bank_card_1);
        // One watcher is shared by the three step-one fields, so any edit re-checks whether Next
        // may be enabled. Bank name triggers the check but is not one of its required values.
        TextWatcher textWatchernew = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setIsBindBankCardOneNextView();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_name.addTextChangedListener(textWatchernew);
        et_bankName = (EditText) view.findViewById(R.id.et_bankName);
        et_bankName.addTextChangedListener(textWatchernew);
        et_bankNo = (EditText) view.findViewById(R.id.et_bankNo);
        et_bankNo.addTextChangedListener(textWatchernew);
        tv_bankCity=(TextView) view.findViewById(R.id.tv_bankCity);
        tv_bind_bank_card_next_1 = (TextView) view.findViewById(R.id.tv_bind_bank_card_next_1);
        // Starts disabled; only setIsBindBankCardOneNextView turns it on.
        tv_bind_bank_card_next_1.setEnabled(false);
        tv_bind_bank_card_next_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Step one slides left off screen while step two enters from the right. For a
                // width of 1080, step one moves from 0 to -1080 and step two from 1080 to 0.
                float startHideViewX= 0.0f;
                float endHideViewX=-ll_bind_bank_card_1.getWidth();
                float startShowViewX=ll_bind_bank_card_2.getWidth();
                float endShowViewX=0.0f;
                switchViwePartAnimator(ll_bind_bank_card_1,startHideViewX,endHideViewX
                ,ll_bind_bank_card_2,startShowViewX,endShowViewX,CURRENT_BIND_BANK_CARD_2);

            }
        });
        //选择城市
          view.findViewById(R.id.ll_bankCity).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  // Request code 1001 is the one onActivityResult matches to read the chosen
                  // province.
                  startActivityForResult(new Intent(context, CityActivirty.class).putExtra("levelResult", 1), 1001);

              }
          });

    }

    /**
     * 每次有输入都检查下一步
     */
    private void setIsBindBankCardOneNextView() {
        String name = et_name.getText().toString();
        String bankNo = et_bankNo.getText().toString();
        // province is filled only from the city picker's result, so Next stays disabled until a
        // city is chosen, whatever is typed.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(bankNo) || TextUtils.isEmpty(province)){
            tv_bind_bank_card_next_1.setEnabled(false);
            // The disabled state uses a fixed pale shape; the enabled state uses a selector
            // drawable.
            tv_bind_bank_card_next_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_cornor_4dp_blue_98e8ed));
        }else {
            tv_bind_bank_card_next_1.setEnabled(true);
            tv_bind_bank_card_next_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_rounded_cornor_4dp_bg_app));
        }
    }

    /**
     * 第二部分界面
     */
    private void initViewBindBankCardTwoPart() {
        ll_bind_bank_card_2 = (LinearLayout) view.findViewById(R.id.ll_bind_bank_card_2);
        // Watcher for step two; any change to card type or phone re-checks Next.
        TextWatcher textWatchernew = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setIsBindBankCardTwoNextView();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        et_bank_type = (EditText) view.findViewById(R.id.et_bank_type);
        // Card type cannot be typed or focused; it is filled only by the bottom dialog's setText,
        // which still fires the watcher.
        et_bank_type.setEnabled(false);
        et_bank_type.setFocusable(false);
        et_bank_type.setFocusableInTouchMode(false);
        et_bank_type.addTextChangedListener(textWatchernew);
        et_phone = (EditText) view.findViewById(R.id.et_phone);
        et_phone.addTextChangedListener(textWatchernew);
        tv_user_contract = (TextView) view.findViewById(R.id.tv_user_contract);
        tv_user_contract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the contract page in the in-app web screen with its own title.
                startActivity(new Intent(context, WebDetailsActivirty.class)
                        .putExtra("url", "http://www.ride-service.example/page/contract.html")
                        .putExtra("title", "用户合同"));
            }
        });
        tv_bind_bank_card_next_2 = (TextView) view.findViewById(R.id.tv_bind_bank_card_next_2);
        tv_bind_bank_card_next_2.setEnabled(false);
        tv_bind_bank_card_next_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = et_phone.getText().toString();
                // The empty check comes first so a blank phone gets its own message before the
                // format check.
                if (TextUtils.isEmpty(phone)){
                    DialogUtils.createHintDialog(context, "手机号不能为空");
                }else
                if (!Pattern.matches("^1[3-9]\\d{9}$", phone)) {
                    DialogUtils.createHintDialog(context, "手机格式不正确");
                } else {
                    float startHideViewX= 0.0f;
                    float endHideViewX=-ll_bind_bank_card_2.getWidth();
                    float startShowViewX=ll_bind_bank_card_3.getWidth();
                    float endShowViewX=0.0f;
                    // Masks the middle of the phone, so 13812345678 shows as 138****5678. The
                    // substrings are in range because the regex above guarantees eleven
                    // characters.
                    tv_verification_phone.setText("请验证是否为本人手机："+
                            phone.substring(0,3)+"****"+phone.substring(phone.length()-4,phone.length()));
                    switchViwePartAnimator(ll_bind_bank_card_2,startHideViewX,endHideViewX
                            ,ll_bind_bank_card_3,startShowViewX,endShowViewX,CURRENT_BIND_BANK_CARD_3);
                }
            }
        });
        // The two choices offered for card type; later "储蓄卡" maps to "1" and anything else to "2".
        final List<String> dialogData = new ArrayList<>();
        dialogData.add("储蓄卡");
        dialogData.add("信用卡");
        view.findViewById(R.id.view_bank_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.createListViewBottomDialog(context,dialogData, new ListViewBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClickListener(int position, String item) {
                        // An empty item leaves the current card type unchanged.
                        if (!TextUtils.isEmpty(item))
                        et_bank_type.setText(item);
                    }
                });
            }
        });
    }

    /**
     * 每次有输入都检查下一步
     */
    private void setIsBindBankCardTwoNextView() {
        String bankType = et_bank_type.getText().toString();
        String phone = et_phone.getText().toString();
        // Only checks that both fields are filled; the phone's format is checked when Next is
        // clicked.
        if (TextUtils.isEmpty(bankType) || TextUtils.isEmpty(phone)){
            tv_bind_bank_card_next_2.setEnabled(false);
            tv_bind_bank_card_next_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_cornor_4dp_blue_98e8ed));
        }else {
            tv_bind_bank_card_next_2.setEnabled(true);
            tv_bind_bank_card_next_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_rounded_cornor_4dp_bg_app));
        }
    }

    /**
     * 第三部分界面
     */
    private void initViewBindBankCardThreePart() {

        ll_bind_bank_card_3 = (LinearLayout) view.findViewById(R.id.ll_bind_bank_card_3);
        tv_verification_phone = (TextView) view.findViewById(R.id.tv_verification_phone);
        et_code = (EditText) view.findViewById(R.id.et_code);
        // The confirm button field is assigned below, but this watcher only runs on later edits,
        // by which time it is set.
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String code = et_code.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    tv_bind_bank_card_confirm.setEnabled(false);
                    tv_bind_bank_card_confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_cornor_4dp_blue_98e8ed));
                } else {
                    tv_bind_bank_card_confirm.setEnabled(true);
                    tv_bind_bank_card_confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_rounded_cornor_4dp_bg_app));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        tv_bind_bank_card_confirm = (TextView) view.findViewById(R.id.tv_bind_bank_card_confirm);
        tv_bind_bank_card_confirm.setEnabled(false);
        tv_bind_bank_card_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name=et_name.getText().toString();
                String bankName=et_bankName.getText().toString();
                String bankNo=et_bankNo.getText().toString();
                String bankType=et_bank_type.getText().toString();
                String phone=et_phone.getText().toString();
                String code=et_code.getText().toString();
                // All fields are checked again before confirming, since earlier steps can be
                // revisited and edited. The first failing check is the only message shown, in the
                // order holder, city, card number, type, code, phone.
                if(TextUtils.isEmpty(name)){
                    DialogUtils.createHintDialog(context,"持卡人不能为空");
                }else if (TextUtils.isEmpty(province)){
                    DialogUtils.createHintDialog(context,"发卡城市不能为空");
                }else if (TextUtils.isEmpty(bankNo)){
                    DialogUtils.createHintDialog(context,"银行卡号不能为空");
                }else if (TextUtils.isEmpty(bankType)){
                    DialogUtils.createHintDialog(context,"卡类型不能为空");
                }else if (TextUtils.isEmpty(code)){
                    DialogUtils.createHintDialog(context,"验证码不能为空");
                }else if (TextUtils.isEmpty(phone)){
                    DialogUtils.createHintDialog(context,"手机号不能为空");
                } else if (!Pattern.matches("^1[3-9]\\d{9}$", phone)) {
                    DialogUtils.createHintDialog(context, "手机格式不正确");
                }else{
                    // The loading dialog is shown before the request and dismissed in every
                    // callback.
                    dialog.show();
                    // Card type is sent as "1" for "储蓄卡" and "2" otherwise, with the picked
                    // province name as provinceCity.
                    bankCardRequest(name,bankName,phone,bankNo,"储蓄卡".equals(bankType) ? "1" : "2",code,province);
                }
            }
        });

        tv_sent_code = (TextView) view.findViewById(R.id.tv_sent_code);
        tv_sent_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name=et_name.getText().toString();
                String bankName=et_bankName.getText().toString();
                String bankNo=et_bankNo.getText().toString();
                String bankType=et_bank_type.getText().toString();
                String phone=et_phone.getText().toString();

                // Same checks as confirm without the code, since the code is what this request
                // obtains.
                if(TextUtils.isEmpty(name)){
                    DialogUtils.createHintDialog(context,"持卡人不能为空");
                }else if (TextUtils.isEmpty(province)){
                    DialogUtils.createHintDialog(context,"发卡城市不能为空");
                }else if (TextUtils.isEmpty(bankNo)){
                    DialogUtils.createHintDialog(context,"银行卡号不能为空");
                }else if (TextUtils.isEmpty(bankType)){
                    DialogUtils.createHintDialog(context,"卡类型不能为空");
                }else if (TextUtils.isEmpty(phone)){
                    DialogUtils.createHintDialog(context,"手机号不能为空");
                } else if (!Pattern.matches("^1[3-9]\\d{9}$", phone)) {
                    DialogUtils.createHintDialog(context, "手机格式不正确");
                }else{
                    // The button is disabled with a sending label while the request is
                    // outstanding. It is re-enabled on failure or when the countdown ends, which
                    // blocks repeated sends.
                    tv_sent_code.setTextColor(getResources().getColor(R.color.black_333333));
                    tv_sent_code.setText("发送中...");
                    tv_sent_code.setEnabled(false);
                    bankCardCodeRequest(name,bankName,phone,bankNo,"储蓄卡".equals(bankType) ? "1" : "2",province);
                }

            }
        });
    }

    /**
     * 确认绑卡
     * @param vipName 持卡人
     * @param bankName 银行名称
     * @param phone 手机
     * @param cardNo 卡号
     * @param cardType 卡类型:1储蓄卡,2信用卡
     * @param code 验证码
     * @param provinceCity 城市
     */
    private void bankCardRequest(String vipName,String bankName,String phone,String cardNo,String cardType,String code,String provinceCity) {
        // Form fields for the check request; the keys match those of the send-code request plus
        // code.
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        maps.put("vipName",vipName);
        maps.put("kaihuhang",bankName);
        maps.put("phone",phone);
        maps.put("cardNo",cardNo);
        maps.put("cardType",cardType);
        maps.put("code",code);
        maps.put("provinceCity",provinceCity);
        // The returned Call is kept in sendMsgCall so onDestroy can cancel it.
        sendMsgCall=NetWorkConvenientUtils.sentPostRequestConvenient(context, "https://app.ride-service.example/api/v1", maps, "/user/bankCardCheckMess", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
            @Override
            public void onError(String code, String msg) {
                dialog.dismiss();
                DialogUtils.createHintDialog(context,msg);
            }

            @Override
            public void onCompleted(String result) {
                dialog.dismiss();
                // A null result means the reply could not be parsed into a card, and it is treated
                // as failure.
                MyBankCardBean myBankCardBean = JsonPaserUtils.stringToObj(result, MyBankCardBean.class);
                if (myBankCardBean!=null){
                    // -1 is RESULT_OK. The bound card goes back to the caller and also to the
                    // success screen, and then this screen finishes.
                    setResult(-1,new Intent().putExtra("myBankCardBean",myBankCardBean));
                    startActivity(new Intent(context,BindBankCardSuccessActivirty.class).putExtra("myBankCardBean",myBankCardBean));
                    finish();
                }else{
                    DialogUtils.createHintDialog(context,"发送失败,请重试");
                }

            }

            @Override
            public void onException(String e) {
                dialog.dismiss();
                DialogUtils.createHintDialog(context,"发送失败,请重试");
            }
        });
    }

    /**
     * 发送验证码
     * @param vipName 持卡人
     * @param bankName 银行名称
     * @param phone 手机
     * @param cardNo 卡号
     * @param cardType 卡类型:1储蓄卡,2信用卡
     * @param provinceCity 城市
     */
    private void bankCardCodeRequest(String vipName,String bankName,String phone,String cardNo,String cardType,String provinceCity) {
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        maps.put("vipName",vipName);
        maps.put("kaihuhang",bankName);
        maps.put("phone",phone);
        maps.put("cardNo",cardNo);
        maps.put("cardType",cardType);
        maps.put("provinceCity",provinceCity);
        // The returned Call is kept in call so onDestroy can cancel it.
        call=NetWorkConvenientUtils.sentPostRequestConvenient(context, "https://app.ride-service.example/api/v1", maps, "/user/bankCardSendMess", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
            @Override
            public void onError(String code, String msg) {
                // On either failure path the button goes back to its idle text, colour and enabled
                // state so the user can retry.
                DialogUtils.createHintDialog(context,msg);
                tv_sent_code.setText("获取验证码");
                tv_sent_code.setTextColor(getResources().getColor(R.color.app_main_color));
                tv_sent_code.setEnabled(true);
            }

            @Override
            public void onCompleted(String result) {
                // The countdown starts only after the server accepts the send, and the button
                // stays disabled until it ends.
                startCountdown();
            }

            @Override
            public void onException(String e) {
                DialogUtils.createHintDialog(context,"发送失败,请重试");
                tv_sent_code.setText("获取验证码");
                tv_sent_code.setTextColor(getResources().getColor(R.color.app_main_color));
                tv_sent_code.setEnabled(true);
            }
        });

    }


    /**
     * 验证码倒计时
     */
    private void startCountdown(){
        // Reset to 60 on every start, and each start creates a new executor that is shut down when
        // the count reaches zero.
        timer=60;
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // A fixed rate of one second with zero initial delay, so the first tick runs at once and
        // shows 59. The 60th tick brings timer to 0 and restores the button, about 59 seconds
        // later.
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                timer--;
                if (timer <= 0) {
                    // shutdownNow stops further ticks before the final UI reset is posted.
                    scheduledExecutorService.shutdownNow();
                    // run executes on the executor thread, so view changes are posted to the
                    // view's main-thread queue.
                    tv_sent_code.post(new Runnable() {
                        @Override
                        public void run() {
                            tv_sent_code.setText("获取验证码");
                            tv_sent_code.setTextColor(getResources().getColor(R.color.app_main_color));
                            tv_sent_code.setEnabled(true);
                        }
                    });
                } else {
                    tv_sent_code.post(new Runnable() {
                        @Override
                        public void run() {
                            // timer is read when the posted runnable runs, not when it was posted.
                            tv_sent_code.setText(timer+"重新获取");
                        }
                    });
                }

            }
        },0 ,1000 , TimeUnit.MILLISECONDS);
    }

    /**
     * 隐藏当前view的动画
     * @param view 操作的view
     * @param startHideViewX 动画移动开始的位置
     * @param endHideViewX 动画移动结束的位置
     */
    private void hideAnimator(final View view,float startHideViewX,float endHideViewX) {
        // Animates translationX from the start to the end offset with the animator's default
        // duration.
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(view,"translationX",startHideViewX,endHideViewX);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE after sliding out so the hidden step takes no space in the layout.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        hideAnimator.start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The confirm and send-code requests are cancelled here; their callbacks touch dialogs,
        // views and start activities.
        if (sendMsgCall != null) {
            sendMsgCall.cancel();
        }
        if (call != null) {
            call.cancel();
        }
        if (scheduledExecutorService != null) {
            // Stops the countdown so no further ticks post to the views of a destroyed screen.
            scheduledExecutorService.shutdownNow();
        }
    }

    /**
     * 显示页面的动画
     * @param view 操作的view
     * @param startShowViewX 动画移动开始的位置
     * @param endShowViewX 动画移动结束的位置
     */
    private void showAnimator(final View view,float startShowViewX,float endShowViewX) {
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(view,"translationX",startShowViewX,endShowViewX);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible as the animation starts so the step is seen sliding in from its
                // offset.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        showAnimator.start();
    }

    /**
     * 切换页面的动画
     * @param hideView 隐藏的view
     * @param startHideViewX 隐藏view移动的开始位置
     * @param endHideViewX 隐藏view移动的结束位置
     * @param showView 显示的view
     * @param startShowViewX 显示view移动的开始位置
     * @param endShowViewX 显示view移动的结束位置
     * @param currentPart 当前显示的部分
     */
    private void switchViwePartAnimator(View hideView, float startHideViewX, float endHideViewX
            ,View showView,float startShowViewX,float endShowViewX,int currentPart){
        // currentPart is updated before the animations start, so a back press during the slide
        // already acts on the new step.
        this.currentPart=currentPart;
        hideAnimator(hideView,startHideViewX,endHideViewX);
        showAnimator(showView,startShowViewX,endShowViewX);
    }

    /**
     * Back navigation: on step three, step three slides right (0 to +width) while step two enters
     * from -width. Step two returns to step one the same way, and step one closes the screen.
     */
    public void finishActivity(){
        if(currentPart==CURRENT_BIND_BANK_CARD_3){
            float  startHideViewX= 0.0f ;
            float  endHideViewX= ll_bind_bank_card_3.getWidth();
            float  startShowViewX= -ll_bind_bank_card_2.getWidth();
            float  endShowViewX= 0.0f ;
            switchViwePartAnimator(ll_bind_bank_card_3,startHideViewX,endHideViewX
                    ,ll_bind_bank_card_2,startShowViewX,endShowViewX,CURRENT_BIND_BANK_CARD_2);
        }else if(currentPart==CURRENT_BIND_BANK_CARD_2){
            float  startHideViewX= 0.0f ;
            float  endHideViewX= ll_bind_bank_card_2.getWidth();
            float  startShowViewX= -ll_bind_bank_card_1.getWidth();
            float  endShowViewX= 0.0f ;
            switchViwePartAnimator(ll_bind_bank_card_2,startHideViewX,endHideViewX
                    ,ll_bind_bank_card_1,startShowViewX,endShowViewX,CURRENT_BIND_BANK_CARD_1);
        }else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key follows the same step-by-step path as the title's back arrow.
        finishActivity();
    }
    /**
     * Province name from the city picker; it is sent as provinceCity and is required by step one's
     * check and by both request validations.
     */
    String province;
    String provinceCode;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the city picker's request 1001 with RESULT_OK (-1) and a non-null intent.
        if (1001 == requestCode && -1 == resultCode && data != null) {
            // The picker returns a serializable map keyed by level; only the "province" entry is
            // read here.
            Map<String, CityBean> map= (Map<String, CityBean>)data.getSerializableExtra("map");
            if (map !=null){
                // Without a "province" entry, province and provinceCode keep their previous
                // values, and the label below is set to that previous value.
                if (map.get("province")!=null){
                    province=map.get("province").getName();
                    provinceCode=String.valueOf(map.get("province").getId());
                }

                tv_bankCity.setText(province);
                // tv_bankCity is a TextView without a watcher, so step one's Next state is
                // re-checked by hand once province changes.
                setIsBindBankCardOneNextView();
            }

        }
    }
}
