/*
 * Registration screen that collects a phone number, password and SMS code, asks DBClient to send
 * the code, and logs straight in after a successful registration. Each field's text watcher
 * re-checks whether the register button is enabled. The send-code button validates phone and
 * password first, then stays disabled until the request fails or a 60-second countdown on a
 * scheduled executor ends. After registration, the previously logged-in user's stored token is
 * cleared and login runs with the same credentials. The new user is then saved to the local
 * userinfo table, a push alias is set from the mobile number, and the home screen replaces this
 * one.
 */
package com.norlario.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.norlario.R;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DaoMasterdbUtils;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.SQLiteDatabaseUserInfoUtils;
import com.db.DBClient;
import com.db.bean.DBUserBean;
import com.db.listener.LoginListener;
import com.db.listener.NewsNetWorkCallback;

import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * 注册界面
 */
public class RegisterActivity extends ActivityGlobalFrame {

    private View view;
    private TextView tv_register,tv_sent_code,tv_agreement;

    private EditText et_phone,et_password,et_code;

    private LodingDialog dialog;

    /**
     * Created for each countdown and shut down when the count reaches 0, and again in onDestroy.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Seconds remaining. It is written on the executor thread and read on the UI thread inside
     * posted runnables.
     */
    private int timer = 60;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_register,null);

        getTitleMain().titleSetTitleText("注册");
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

        et_phone = (EditText) view.findViewById(R.id.et_phone);
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // All three watchers only re-check button state, so editing any field can enable
                // or disable the register button.
                setRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        et_password = (EditText) view.findViewById(R.id.et_password);
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        et_code = (EditText) view.findViewById(R.id.et_code);
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        tv_sent_code = (TextView) view.findViewById(R.id.tv_sent_code);
        tv_sent_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = et_phone.getText().toString();
                String password = et_password.getText().toString();

                // Checks run in order and only the first failure is shown. The phone must be 11
                // digits, starting with 1 followed by a digit from 3 to 9.
                if (TextUtils.isEmpty(phone)) {
                    DialogUtils.createHintDialog(context, "手机号不能为空");
                } else if (!Pattern.matches("^1[3-9]\\d{9}$", phone)){
                    DialogUtils.createHintDialog(context, "手机格式不正确");
                } else if (TextUtils.isEmpty(password)){
                    DialogUtils.createHintDialog(context, "密码不能为空");
                } else if (password.contains(" ")) {
                    DialogUtils.createHintDialog(context,"不能包括空格");
                } else if (8 > password.length() || 16 < password.length()) {
                    DialogUtils.createHintDialog(context, "长度为8-16位字符");
                } else if (!Pattern.matches("(?!^[0-9]+$)(?!^[A-Za-z]+$)(?!^[^A-Za-z0-9]+$)^.{8,16}$", password)) {
                    DialogUtils.createHintDialog(context,"必须包含字母、数字、符号中至少2种");
                } else {
                    // The button stays disabled and shows the sending state until the callback
                    // either starts the countdown or restores the button.
                    tv_sent_code.setTextColor(getResources().getColor(R.color.black_333333));
                    tv_sent_code.setText("发送中...");
                    tv_sent_code.setEnabled(false);

                    registerCodeRequest(phone);
                }
            }
        });

        tv_agreement = (TextView) view.findViewById(R.id.tv_agreement);
        tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, WebDetailsActivirty.class).putExtra("url", "http://www.service.example/page/user.html").putExtra("title", "示例应用用户协议"));
            }
        });

        tv_register = (TextView) view.findViewById(R.id.tv_register);
        tv_register.setText("注册");
        // Starts disabled, and setRegisterButton enables it once all three fields are non-empty.
        tv_register.setEnabled(false);
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = et_phone.getText().toString();
                String password = et_password.getText().toString();
                String code = et_code.getText().toString();

                // register itself only checks that the code is present. The phone and password
                // rules above are applied only when a code is requested.
                register(phone, password, code);
            }
        });
    }

    /**
     * 发送验证码
     */
    private void registerCodeRequest(String phone) {
        // The country code is fixed at "86". Both failure callbacks restore the button's idle
        // text, colour and enabled state. Success leaves it disabled for the countdown.
        DBClient.getInstance().sendRegisterSMSCode("86", phone, new NewsNetWorkCallback() {
            @Override
            public void onError(int i, String s) {
                DialogUtils.createHintDialog(context, s);

                tv_sent_code.setText("获取验证码");
                tv_sent_code.setTextColor(getResources().getColor(R.color.app_main_color));
                tv_sent_code.setEnabled(true);
            }

            @Override
            public void onCompleted(String s) {
                startCountdown();
            }

            @Override
            public void onException(String s) {

                DialogUtils.createHintDialog(context, "发送失败,请重试");
                tv_sent_code.setText("获取验证码");
                tv_sent_code.setTextColor(getResources().getColor(R.color.app_main_color));
                tv_sent_code.setEnabled(true);
            }
        });
    }

    /**
     * 设置注册按钮状态
     */
    private void setRegisterButton() {
        String phone = et_phone.getText().toString();
        String password = et_password.getText().toString();
        String code = et_code.getText().toString();

        // Only emptiness is checked here. The background switches between a disabled shape and the
        // normal selector.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password) || TextUtils.isEmpty(code)) {
            tv_register.setEnabled(false);
            tv_register.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_cornor_4dp_blue_98e8ed));
        } else {
            tv_register.setEnabled(true);
            tv_register.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_rounded_cornor_4dp_bg_app));
        }
    }

    /**
     * 开启倒计时
     **/
    private void startCountdown() {
        // Reset on each request, so a later request counts from 60 again. The first tick runs
        // immediately (delay 0) and shows 59, then one tick per second down to 1. On the sixtieth
        // tick timer reaches 0, the executor stops and the button is restored.
        timer = 60;
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                timer--;

                if (timer <= 0) {
                    scheduledExecutorService.shutdownNow();
                    // The runnable runs on the executor thread, so view changes are posted to the
                    // UI thread.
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
                            tv_sent_code.setText( timer + "重新获取");
                        }
                    });
                }
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so that no more updates are posted to this screen's views after it
        // closes.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
        super.onDestroy();
    }

    /**
     * 重置登录的用户
     */
    public void resetPreLoginUser(Context context) {
        //查找当前登录的帐号
        DBUserBean dbUserBean = DBClient.getInstance().getCurrentUser();
        // When no user is current, only the DAO session is released.
        if (dbUserBean != null) {
            //将登录的用户token置为空
            ContentValues values = new ContentValues();
            values.put("token", "");
            SQLiteDatabaseUserInfoUtils.updata(context, "userinfo", values, dbUserBean.getUserId());
        }
        //释放DaoSession
        DaoMasterdbUtils.releaseDaoSession();
    }

    private void register(String phone, String password, String code) {

        if (TextUtils.isEmpty(code)) {
            DialogUtils.createHintDialog(context, "验证码不能为空");
            return;
        }

        // The dialog stays up until a callback dismisses it. Every failure and success path in
        // both nested callbacks dismisses it.
        dialog.show();

        DBClient.getInstance().register("86", phone, password, code,new NewsNetWorkCallback() {
            @Override
            public void onError(int i, String s) {
                dialog.dismiss();
                DialogUtils.createHintDialog(context, s);
            }

            @Override
            public void onCompleted(String s) {

                // Clears the previous account's stored token and releases the DAO session before
                // logging in as the new account.
                resetPreLoginUser(context);
                // Logs in with the same phone and password that were just registered.
                DBClient.getInstance().login("86", phone, password,new LoginListener() {
                    @Override
                    public void onError(int code, String msg) {
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context, msg);
                    }

                    @Override
                    @SuppressLint("WrongConstant")
                    public void onCompleted(DBUserBean dbUserBean) {

                        //查找当前登录的帐号
                        DBUserBean userBean = DBClient.getInstance().getCurrentUser();
                        //保存登录的用户基础信息
                        SQLiteDatabaseUserInfoUtils.insert(context, "userinfo", SQLiteDatabaseUserInfoUtils.getContentValues(userBean));

                        String mobile = dbUserBean.getMobile();
                        // The push alias is the account's mobile number, and the callback only
                        // logs the result status.
                        JPushInterface.setAlias(context, mobile, new TagAliasCallback() {
                            @Override
                            public void gotResult(int i, String s, Set<String> set) {
                                Log.e("JPush", "Jpush status: "+i);
                            }
                        });

                        // Opens the home screen and removes this screen from the back stack.
                        startActivity(HomeActivity.class);
                        finish();
                        dialog.dismiss();
                    }

                    @Override
                    public void onException(String e) {
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context, "登录失败,重新登录");
                    }
                });
            }

            @Override
            public void onException(String s) {
                dialog.dismiss();
                DialogUtils.createHintDialog(context, "登录失败,重新登录");
            }
        });
    }
}
