/*
 * Runs the screen where the signed-in user replaces their mobile number. It shows the current
 * number masked, and the send-code button validates a newly typed number and the account password
 * before requesting an SMS code for the new number, then runs a 60-second countdown on a
 * background scheduler that posts label updates to the UI thread. Confirm is enabled only while
 * all three fields are filled; it submits new number, code and password, and on success writes the
 * new number into the local user-info table before closing.
 */
package com.norlario.activity;

import android.content.ContentValues;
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
import com.norlario.utils.SQLiteDatabaseUserInfoUtils;
import com.db.DBClient;
import com.db.bean.DBUserBean;
import com.db.listener.NewsNetWorkCallback;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * 更改手机号
 */

public class ChangePhoneActivirty extends ActivityGlobalFrame {
    /**
     * Root of the inflated layout; every widget in the private initView() is looked up through it.
     */
    private View view;
    private EditText et_code, et_news_phone, et_password;
    private TextView tv_change_phone_hint;
    private TextView tv_sent_code, tv_confirm;
    /**
     * Kept as a field because the success callback of changeMobileRequest needs the user id to
     * update the local row.
     */
    private DBUserBean dbUserBean;
    private LodingDialog dialog;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_change_phone, null);
        getTitleMain().titleSetTitleText("修改手机号");
        getTitleMain().showChatAndClickListener(R.mipmap.button_chat);

        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must run after the layout is inflated, since it calls findViewById on view.
        initView();
        return view;
    }

    private void initView() {
        dialog = DialogUtils.createLodingDialog(context);
        dbUserBean = DBClient.getInstance().getCurrentUser();

        tv_change_phone_hint = (TextView) view.findViewById(R.id.tv_change_phone_hint);
        // Used only for the hint text; the code request and change request use the number typed in
        // et_news_phone.
        String phone = dbUserBean.getMobile();
        if (!TextUtils.isEmpty(phone)) {
            String hint = "1，当前手机号为：";
            // Masks the middle, e.g. "13812345678" becomes "138****5678" after the hint prefix;
            // five characters or fewer are shown as is.
            if (phone.length() > 5) {
                tv_change_phone_hint.setText(hint + phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length()));
            } else {
                tv_change_phone_hint.setText(hint + phone);
            }
        }
        tv_sent_code = (TextView) view.findViewById(R.id.tv_sent_code);
        tv_sent_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = et_news_phone.getText().toString();
                String password = et_password.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    DialogUtils.createHintDialog(context, "手机号不能为空");
                } else if (!Pattern.matches("^1(3|4|5|7|8)[0-9]\\d{8}$", phone)) {
                    DialogUtils.createHintDialog(context, "手机格式不正确");
                } else if (TextUtils.isEmpty(password)) {
                    DialogUtils.createHintDialog(context, "密码不能为空");
                } else if (password.contains(" ")) {
                    DialogUtils.createHintDialog(context, "不能包括空格");
                } else if (password.length() < 8 || password.length() > 16) {
                    DialogUtils.createHintDialog(context, "长度为8-16位字符");
                } else if (!Pattern.matches("(?!^[0-9]+$)(?!^[A-Za-z]+$)(?!^[^A-Za-z0-9]+$)^.{8,16}$", password)) {
                    DialogUtils.createHintDialog(context, "必须包含字母、数字、符号中至少2种");
                } else {
                    // Disabled until the request ends so a second tap cannot send another code;
                    // the failure callbacks restore it.
                    tv_sent_code.setTextColor(getResources().getColor(R.color.black_333333));
                    tv_sent_code.setText("发送中...");
                    tv_sent_code.setEnabled(false);
                    changeMobileCodeRequest(phone);
                }
            }
        });

        // Shared by all three fields so any edit re-evaluates the confirm button.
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
        et_news_phone = (EditText) view.findViewById(R.id.et_news_phone);
        et_news_phone.addTextChangedListener(textWatcher);
        et_password = (EditText) view.findViewById(R.id.et_password);
        et_password.addTextChangedListener(textWatcher);

        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        // Starts disabled because the watcher reacts only to edits.
        tv_confirm.setEnabled(false);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String news_phone = et_news_phone.getText().toString();
                final String password = et_password.getText().toString();
                final String code = et_code.getText().toString();
                // Only the code is checked here; the phone and password rules are applied in the
                // send-code handler.
                if (TextUtils.isEmpty(code)) {
                    DialogUtils.createHintDialog(context, "验证码不能为空");
                } else {
                    dialog.show();
                    changeMobileRequest(news_phone, code, password);
                }
            }
        });

    }

    /**
     * 获取更换手机号验证码
     */
    private void changeMobileCodeRequest(String phone) {
        // The code is requested for the new number, not for the one currently stored.
        DBClient.getInstance().changeMobileSMSCode("86", phone, new NewsNetWorkCallback() {
            @Override
            public void onError(int code, String msg) {
                DialogUtils.createHintDialog(context, msg);
                tv_sent_code.setText("获取验证码");
                tv_sent_code.setTextColor(getResources().getColor(R.color.app_main_color));
                tv_sent_code.setEnabled(true);
            }

            @Override
            public void onCompleted(String s) {
                // On success the button stays disabled and the countdown re-enables it at zero.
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
     * Replaced on each successful send; stopped by the countdown at zero or in onDestroy.
     */
    private ScheduledExecutorService scheduledExecutorService;//开启发送短信验证码倒计时
    private int timer = 60;

    /**
     * 倒计时方法
     */
    private void startCountdown() {
        // Restarts from 60 on every send.
        timer = 60;
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // First tick runs immediately, so the label shows 59 at once and the button returns after
        // 59 more one-second ticks.
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                timer--;
                if (timer <= 0) {
                    // Stops the scheduler from inside its own task once the count runs out.
                    scheduledExecutorService.shutdownNow();
                    // Label updates are posted because the tick runs on the scheduler thread.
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
                            tv_sent_code.setText(timer + "重新获取");
                        }
                    });
                }
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onDestroy() {
        // Null if no code was ever sent successfully.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
        super.onDestroy();
    }


    /**
     * 更改注册按钮状态
     */
    private void setRegisterButton() {
        String newsPhone = et_news_phone.getText().toString();
        String password = et_password.getText().toString();
        String code = et_code.getText().toString();
        // Only emptiness is checked here; validation happens on click.
        if (TextUtils.isEmpty(newsPhone) || TextUtils.isEmpty(password) || TextUtils.isEmpty(code)) {
            tv_confirm.setEnabled(false);
            tv_confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_cornor_4dp_blue_98e8ed));
        } else {
            tv_confirm.setEnabled(true);
            tv_confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_rounded_cornor_4dp_bg_app));
        }
    }

    /**
     * newMobile is final because the anonymous callback captures it for the local update.
     */
    private void changeMobileRequest(final String newMobile, String smsCode, String password) {
        DBClient.getInstance().changeMobile("86", newMobile, smsCode, password, new NewsNetWorkCallback() {
            @Override
            public void onError(int code, String message) {
                dialog.dismiss();
                DialogUtils.createHintDialog(context, message);
            }

            @Override
            public void onCompleted(String result) {
                showToast("更换成功");
                // Mirrors the change into the local userinfo table under the current user's id, so
                // the stored mobile matches the new number.
                ContentValues contentValues = new ContentValues();
                contentValues.put("mobile", newMobile);
                SQLiteDatabaseUserInfoUtils.updata(context, "userinfo", contentValues, dbUserBean.getUserId());
                // The loading dialog from the confirm handler is dismissed in all three callbacks.
                dialog.dismiss();
                finish();
            }

            @Override
            public void onException(String exception) {
                dialog.dismiss();
                DialogUtils.createHintDialog(context, "网络异常,请重试");
            }
        });
    }

}
