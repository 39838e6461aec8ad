/*
 * Lets a user reset a forgotten password by phone, reusing the registration layout. The send-code
 * link checks the phone number and the new password before it asks the server for an SMS code,
 * then runs a 60-second countdown that blocks re-sending. The finish button is enabled only while
 * the phone, password and code fields all hold text. Pressing it submits the reset, blanks the
 * stored token of the current local user and logs in again with the new password. On success it
 * closes every tracked activity and opens the home screen.
 */
package com.norlario.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Paint;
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

import com.norlario.ConvenientApplication;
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
 * 忘记密码界面
 *
 */
public class ForgotPasswordActivity extends ActivityGlobalFrame {

    /**
     * Root of the inflated layout; every widget lookup in initView() reads from it, so it must be
     * set before that method runs.
     */
    private View view;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_register, null);

        getTitleMain().titleSetTitleText("忘记密码");
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Must run after the layout is inflated, since each findViewById call in it searches view.
        initView();

        return view;
    }

    private LodingDialog dialog;
    private EditText et_phone;
    private EditText et_password;
    private EditText et_code;
    private TextView tv_sent_code;
    private TextView tv_agreement;
    private TextView tv_register;

    private void initView() {
        // Created once here and reused as the loading indicator for the reset request and the
        // login that follows it.
        dialog = DialogUtils.createLodingDialog(context);

        //隐藏(我已阅读并同意《Convenient用户服务协议》和《Convenier隐私协议》)
        view.findViewById(R.id.ll_agreement_hint).setVisibility(View.GONE);

        //手机号
        et_phone = view.findViewById(R.id.et_phone);
        // Each of the three fields re-checks the finish button on every edit; the before and after
        // callbacks are left empty.
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // 密码
        et_password = view.findViewById(R.id.et_password);
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // 验证码
        et_code = view.findViewById(R.id.et_code);
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // 获取验证码
        tv_sent_code = view.findViewById(R.id.tv_sent_code);
        tv_sent_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure, so one tap shows at most
                // one hint dialog; the password is validated here even though it is only sent
                // later with the reset.
                String phone = et_phone.getText().toString();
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
                    // The link is disabled before the request so repeated taps cannot send several
                    // codes; it comes back on after an error or when the countdown ends.
                    tv_sent_code.setTextColor(getResources().getColor(R.color.black_333333));
                    tv_sent_code.setText("发送中...");
                    tv_sent_code.setEnabled(false);
                    forgetCodeRequest(phone);
                }
            }
        });

        // 用户协议
        tv_agreement = view.findViewById(R.id.tv_agreement);
        // Sets the underline flag on the agreement text's paint.
        tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // 完成
        tv_register = view.findViewById(R.id.tv_register);
        tv_register.setText("完成");
        // Starts disabled; setRegisterButton() enables it once all three fields contain text.
        tv_register.setEnabled(false);
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = et_phone.getText().toString();
                String password = et_password.getText().toString();
                String code = et_code.getText().toString();
                resetPassword(phone, password, code);
            }
        });
    }

    /**
     * 忘记密码验证码请求
     */
    private void forgetCodeRequest(String phone) {
        // The country code is fixed to 86, both here and in the reset and login requests below.
        DBClient.getInstance().sendForgetSMSCode("86", phone, new NewsNetWorkCallback() {
            @Override
            public void onError(int i, String s) {
                // The server's message is shown as is, and the link is restored so the user can
                // ask for a code again.
                DialogUtils.createHintDialog(context, s);
                // 获取验证码
                tv_sent_code.setText("获取验证码");
                tv_sent_code.setTextColor(getResources().getColor(R.color.app_main_color));
                tv_sent_code.setEnabled(true);
            }

            @Override
            public void onCompleted(String s) {
                // 验证码发送成功
                startCountdown();
            }

            @Override
            public void onException(String s) {
                // An exception shows a fixed retry message instead of a server message, then
                // restores the link as in onError.
                DialogUtils.createHintDialog(context, "发送失败,请重试");
                // 获取验证码
                tv_sent_code.setText("获取验证码");
                tv_sent_code.setTextColor(getResources().getColor(R.color.app_main_color));
                tv_sent_code.setEnabled(true);
            }
        });
    }

    /**
     * 重置注册按钮
     */
    private void setRegisterButton() {
        String phone = et_phone.getText().toString();
        String password = et_password.getText().toString();
        String code = et_code.getText().toString();

        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password) || TextUtils.isEmpty(code)) {
            tv_register.setEnabled(false);
            tv_register.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_cornor_4dp_blue_98e8ed));
        } else {
            tv_register.setEnabled(true);
            tv_register.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_rounded_cornor_4dp_bg_app));
        }

    }

    /**
     * 开启定时
     */
    private int timer = 60;
    /**
     * Created anew for each successful code send and stopped either by the countdown itself or by
     * onDestroy.
     */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * The first tick runs with no delay and decrements 60 to 59, so the label shows 59 at once.
     * Ticks then come every second, and at the 59-second mark timer reaches 0, the executor stops
     * and the link is restored. The ticks run on the executor's thread, so label changes are
     * posted to the view.
     */
    private void startCountdown() {
        timer = 60;
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                timer--;
                if (timer <= 0) {
                    scheduledExecutorService.shutdownNow();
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
        // Null when no code was ever sent; stopping the executor keeps it from posting to a
        // destroyed view.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
        super.onDestroy();
    }

    /**
     * 重置数据库用户数据
     */
    public void resetPreLoginUser(Context context) {
        DBUserBean dbUserBean = DBClient.getInstance().getCurrentUser();
        if (dbUserBean != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("token", "");
            SQLiteDatabaseUserInfoUtils.updata(context, "userinfo", contentValues, dbUserBean.getUserId());
        }
        //重置数据库
        DaoMasterdbUtils.releaseDaoSession();
    }

    /**
     * 获取新密码
     */
    private void resetPassword(String phone, String password, String code) {
        // An empty code shows a hint and sends nothing.
        if (TextUtils.isEmpty(code)) {
            DialogUtils.createHintDialog(context, "验证码不能为空");
        } else {
            dialog.show();
            // Phone and password are the raw field texts read at tap time, and they are reused
            // below for the login.
            DBClient.getInstance().sendForgetPassword("86", phone, password, code, new NewsNetWorkCallback() {
                @Override
                public void onError(int i, String s) {
                    dialog.dismiss();
                    DialogUtils.createHintDialog(context, s);
                }

                @Override
                public void onCompleted(String s) {
                    // After a successful reset, the user is logged in with the new password, so no
                    // second entry is needed.
                    //重置数据库用户数据
                    resetPreLoginUser(context);
                    // Runs only after the reset succeeds and the local token is cleared.
                    DBClient.getInstance().login("86", phone, password, new LoginListener() {
                        @Override
                        public void onError(int i, String s) {
                            dialog.dismiss();
                            DialogUtils.createHintDialog(context, s);
                        }

                        @Override
                        public void onCompleted(DBUserBean dbUserBean) {

                            //保存用户至数据库
                            DBUserBean userBean = DBClient.getInstance().getCurrentUser();
                            // Saves the user the client now reports as current, not the callback's
                            // argument, as a new userinfo row.
                            SQLiteDatabaseUserInfoUtils.insert(context, "userinfo", SQLiteDatabaseUserInfoUtils.getContentValues(userBean));
                            //登录成功后,关闭所有的activity
                            for (int i = 0; i < ConvenientApplication.getActivityList().size(); i++) {
                                ConvenientApplication.getActivityList().get(i).finish();
                            }

                            // The mobile number from the login result becomes the JPush alias for
                            // this device.
                            String user = dbUserBean.getMobile();
                            //进行设置jpush别名
                            JPushInterface.setAlias(context, user, new TagAliasCallback() {
                                @Override
                                public void gotResult(int i, String s, Set<String> set) {
                                    // The result code is only logged; the alias outcome does not
                                    // change the flow.
                                    Log.e("JPush", "Jpush status: " + i);
                                }
                            });
                            // Home is started before this activity finishes, and the loading
                            // dialog is dismissed last.
                            startActivity(HomeActivity.class);
                            finish();
                            dialog.dismiss();
                        }

                        @Override
                        public void onException(String s) {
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

}
