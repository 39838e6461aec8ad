/*
 * Runs the screen where the signed-in user sets a new password by SMS code sent to the mobile
 * number stored for them. The current user record is read once to get that number, which is masked
 * for display and reused by every check. The send-code button validates the number and the new
 * password, requests a code and then runs a 60-second countdown on a background scheduler that
 * posts label updates to the UI thread. The confirm button is enabled only while both fields are
 * filled, re-validates the password and submits number, password and code together, closing the
 * screen on success.
 */
package com.norlario.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.db.DBClient;
import com.db.bean.DBUserBean;
import com.db.listener.NewsNetWorkCallback;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * 忘记密码页面
 */

public class ChangePasswordActivirty extends ActivityGlobalFrame {
    /**
     * Root of the inflated layout; the private initView() looks up every widget through it, so it
     * must be set first.
     */
    private View view;
    private EditText et_code, et_news_password;
    private TextView tv_phone;
    private TextView tv_sent_code, tv_confirm;
    /**
     * Taken once from the current user's record and never re-read, so the masking, the send-code
     * checks, the reset request and the confirm button state all see the same number.
     */
    private String phone;//手机号
    private DBUserBean dbUserBean;
    private LodingDialog dialog;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_change_password, null);
        getTitleMain().titleSetTitleText("密码设置");
        getTitleMain().showChatAndClickListener(R.mipmap.button_chat);

        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run after the layout is inflated above, since it calls findViewById on view.
        initView();
        return view;
    }

    private void initView() {
        dbUserBean = DBClient.getInstance().getCurrentUser();
        dialog = DialogUtils.createLodingDialog(context);

        // If the stored mobile is empty, nothing is shown, sending a code shows the empty-number
        // hint, and setRegisterButton keeps confirm disabled.
        phone = dbUserBean.getMobile();
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        if (!TextUtils.isEmpty(phone)) {
            // Masks the middle: "13812345678" shows as "138****5678"; numbers of five characters
            // or fewer are shown unmasked.
            if (phone.length() > 5) {
                tv_phone.setText(phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length()));
            } else {
                tv_phone.setText(phone);
            }
        }


        tv_sent_code = (TextView) view.findViewById(R.id.tv_sent_code);
        tv_sent_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new password is checked here, before the code is requested, so an SMS is
                // only sent for a password that meets the rules. The confirm button checks the
                // code and checks the password again.
                String news_password = et_news_password.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    DialogUtils.createHintDialog(context, "手机号不能为空");
                } else if (!Pattern.matches("^1[3-9]\\d{9}$", phone)) {
                    DialogUtils.createHintDialog(context, "手机格式不正确");
                } else if (TextUtils.isEmpty(news_password)) {
                    DialogUtils.createHintDialog(context, "密码不能为空");
                } else if (news_password.contains(" ")) {
                    DialogUtils.createHintDialog(context, "不能包括空格");
                } else if (news_password.length() < 8 || news_password.length() > 16) {
                    DialogUtils.createHintDialog(context, "长度为8-16位字符");
                } else if (!Pattern.matches("(?!^[0-9]+$)(?!^[A-Za-z]+$)(?!^[^A-Za-z0-9]+$)^.{8,16}$", news_password)) {
                    DialogUtils.createHintDialog(context, "必须包含字母、数字、符号中至少2种");
                } else {
                    // The button is disabled before the request so it cannot be sent twice; a
                    // failure callback re-enables it, a success hands it to the countdown.
                    tv_sent_code.setTextColor(getResources().getColor(R.color.black_333333));
                    tv_sent_code.setText("发送中...");
                    tv_sent_code.setEnabled(false);
                    forgetCodeRequest(phone);
                }
            }
        });
        // One watcher serves both fields, so any edit to either re-evaluates the confirm button.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                setRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        et_code = (EditText) view.findViewById(R.id.et_code);
        et_code.addTextChangedListener(textWatcher);
        et_news_password = (EditText) view.findViewById(R.id.et_news_password);
        et_news_password.addTextChangedListener(textWatcher);

        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        // Starts disabled because the watcher runs only after an edit, not for the initial empty
        // fields.
        tv_confirm.setEnabled(false);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String news_password = et_news_password.getText().toString();
                String code = et_code.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    DialogUtils.createHintDialog(context, "验证码不能为空");
                } else if (TextUtils.isEmpty(news_password)) {
                    DialogUtils.createHintDialog(context, "密码不能为空");
                } else if (news_password.contains(" ")) {
                    DialogUtils.createHintDialog(context, "不能包括空格");
                } else if (news_password.length() < 8 || news_password.length() > 16) {
                    DialogUtils.createHintDialog(context, "长度为8-16位字符");
                } else if (!Pattern.matches("(?!^[0-9]+$)(?!^[A-Za-z]+$)(?!^[^A-Za-z0-9]+$)^.{8,16}$", news_password)) {
                    DialogUtils.createHintDialog(context, "必须包含字母、数字、符号中至少2种");
                } else {
                    dialog.show();
                    // The loading dialog shown just above is dismissed in all three callbacks,
                    // whichever one the request ends in.
                    DBClient.getInstance().sendForgetPassword("86", phone, news_password, code, new NewsNetWorkCallback() {
                        @Override
                        public void onError(int code, String message) {
                            dialog.dismiss();
                            DialogUtils.createHintDialog(context, message);
                        }

                        @Override
                        public void onCompleted(String result) {
                            showToast("密码重置成功");
                            dialog.dismiss();
                            finish();
                        }

                        @Override
                        public void onException(String message) {
                            dialog.dismiss();
                            DialogUtils.createHintDialog(context, "登录失败,重新登录");
                        }
                    });

                }
            }
        });

    }

    /**
     * 获取忘记密码验证码
     */
    private void forgetCodeRequest(String phone) {
        DBClient.getInstance().sendForgetSMSCode("86", phone, new NewsNetWorkCallback() {
            @Override
            public void onError(int code, String msg) {
                // On failure the label, colour and enabled state set before the request are
                // restored so the user can retry.
                DialogUtils.createHintDialog(context, msg);
                tv_sent_code.setText("获取验证码");
                tv_sent_code.setTextColor(getResources().getColor(R.color.app_main_color));
                tv_sent_code.setEnabled(true);
            }

            @Override
            public void onCompleted(String s) {
                // The button stays disabled here; the countdown re-enables it when it reaches
                // zero.
                startCountdown();
            }

            @Override
            public void onException(String exception) {
                DialogUtils.createHintDialog(context, "发送失败,请重试");
                tv_sent_code.setText("获取验证码");
                tv_sent_code.setTextColor(getResources().getColor(R.color.app_main_color));
                tv_sent_code.setEnabled(true);
            }
        });
    }

    /**
     * Created anew on each successful send and stopped either by the countdown itself or in
     * onDestroy.
     */
    private ScheduledExecutorService scheduledExecutorService;//开启发送短信验证码倒计时
    private int timer = 60;

    /**
     * 倒计时方法
     */
    private void startCountdown() {
        // Reset on every start, so a second send counts from 60 again.
        timer = 60;
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // With no initial delay the first tick runs at once: timer drops to 59 and shows "59重新获取",
        // and 59 ticks later, about a minute on, it reaches 0.
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                timer--;
                if (timer <= 0) {
                    // Stops further ticks from the scheduler thread itself once the count is done.
                    scheduledExecutorService.shutdownNow();
                    // The tick runs off the UI thread, so label changes are posted to the view.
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
                            // Reads timer when the posted task runs on the UI thread, not when it
                            // was posted.
                            tv_sent_code.setText(timer + "重新获取");
                        }
                    });
                }
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onDestroy() {
        // Null when no code has been sent successfully; shutting down stops ticks from posting to
        // a destroyed screen.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
        super.onDestroy();
    }


    /**
     * 更改注册按钮状态
     */
    private void setRegisterButton() {
        String password = et_news_password.getText().toString();
        String code = et_code.getText().toString();
        // Checks only that the values are non-empty; the format rules are enforced by the click
        // handlers.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password) || TextUtils.isEmpty(code)) {
            tv_confirm.setEnabled(false);
            tv_confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_cornor_4dp_blue_98e8ed));
        } else {
            tv_confirm.setEnabled(true);
            tv_confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_rounded_cornor_4dp_bg_app));
        }
    }

}
