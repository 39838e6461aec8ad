/*
 * Shows a phone-and-password login screen, checks both fields locally, and only then hands them to
 * DBClient for the remote login. On creation it passes context to
 * ActivityManagerMySetUtils.removeActivity, requests four runtime permissions and binds the views,
 * and the login button passes the two field values to login. Before the remote call,
 * resetPreLoginUser blanks the previous user's stored token and releases the DAO session. On
 * success the current user is written to the local "userinfo" table, the mobile number becomes the
 * JPush alias, and the screen is replaced by HomeActivity. The loading dialog is shared by the
 * three login callbacks and cleared in onDestroy.
 */
package com.norlario.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.norlario.R;
import com.norlario.customViews.SoftInputJustLayout;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.ActivityManagerMySetUtils;
import com.norlario.utils.DaoMasterdbUtils;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.SQLiteDatabaseUserInfoUtils;
import com.db.DBClient;
import com.db.bean.DBUserBean;
import com.db.listener.LoginListener;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;

import java.util.Set;
import java.util.regex.Pattern;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements SoftInputJustLayout.OnSizeChangedListener {
    private TextView tv_register, tv_forgot_password, tv_login;
    private EditText et_phone, et_password;
    private SoftInputJustLayout login_softInputJust;
    /**
     * Loading dialog shown while the remote login runs; created in initView and set to null in
     * onDestroy, which is why every callback null-checks it before dismissing.
     */
    private LodingDialog dialog;

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManagerMySetUtils.getAppManager().removeActivity(context);
        // Resize mode lets the keyboard shrink the layout so SoftInputJustLayout can report the
        // change to onSizeChange, and the keyboard starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_login);
        // Permissions are requested before the views are built; the grant and deny callbacks are
        // all empty, so nothing in this activity depends on the outcome.
        ApplicationPermissions();
        initView();
    }

    /**
     * 权限申请
     */
    public void ApplicationPermissions() {
        PermissionsUtil.requestPermission(context, new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permissions) {
                //权限申请成功
            }

            @Override
            public void permissionDenied(@NonNull String[] permissions) {
                // 权限申请失败
            }
        }, Manifest.permission.READ_PHONE_STATE);

        PermissionsUtil.requestPermission(context, new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permissions) {
                //权限申请成功
            }

            @Override
            public void permissionDenied(@NonNull String[] permissions) {
                // 权限申请失败
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION);

        PermissionsUtil.requestPermission(context, new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permissions) {
                //权限申请成功
            }

            @Override
            public void permissionDenied(@NonNull String[] permissions) {
                // 权限申请失败
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);

        PermissionsUtil.requestPermission(context, new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permissions) {
                //权限申请成功
            }

            @Override
            public void permissionDenied(@NonNull String[] permissions) {
                // 权限申请失败
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The login link passes the raw field text without trimming, so leading or trailing spaces
     * reach login and fail its space check.
     */
    private void initView() {
        dialog = DialogUtils.createLodingDialog(context);
        et_phone = findViewById(R.id.et_phone);
        et_password = findViewById(R.id.et_password);
        login_softInputJust = findViewById(R.id.login_softInputJust);
        // Registering this activity as the size listener is what makes keyboard show and hide call
        // onSizeChange.
        login_softInputJust.setOnSizeChangedListener(this);
        tv_register = findViewById(R.id.tv_register);
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 注册
                startActivity(RegisterActivity.class);
            }
        });
        tv_forgot_password = findViewById(R.id.tv_forgot_password);
        tv_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 忘记密码
                startActivity(ForgotPasswordActivity.class);
            }
        });
        tv_login = findViewById(R.id.tv_login);
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = et_phone.getText().toString();
                String password = et_password.getText().toString();
                // 登录
                login(phone, password);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 登录
     */
    private void login(String phone, String password) {
        if (TextUtils.isEmpty(phone)) {
            DialogUtils.createHintDialog(context, "手机号不能为空");
        } else {
            // Requires 11 digits: a 1, then 3 to 9, then nine more digits. "13812345678" passes,
            // "12812345678" fails on the second digit and "1381234567" on length.
            String regex = "^1[3-9]\\d{9}$";   //手机号规则
            if (!Pattern.matches(regex, phone)) {
                DialogUtils.createHintDialog(context, "手机格式不正确");
            } else if (TextUtils.isEmpty(password)) {
                DialogUtils.createHintDialog(context, "密码不能为空");
            } else if (password.contains(" ")) {
                DialogUtils.createHintDialog(context, "不能包括空格");
            } else if (password.length() < 8 || password.length() > 16) {
                DialogUtils.createHintDialog(context, "长度为8-16位字符");
            } else {
                // The lookaheads reject a password made only of digits or only of letters.
                // "abcd1234" passes, while "12345678" and "abcdefgh" fail; the 8 to 16 range
                // repeats the earlier length check.
                String passwordRegex = "(?!^[0-9]+$)(?!^[A-Za-z]+$)(?!^[^A-z0-9]+$)^.{8,16}$";   //密码规则
                if (!Pattern.matches(passwordRegex, password)) { // 不符合
                    DialogUtils.createHintDialog(context, "必须包含字母、数字、符号中至少2种");
                } else { // 符合
                    // Shown before the request; each of onError, onCompleted and onException
                    // dismisses it.
                    dialog.show();
                    // Runs before the request, so the previous account's stored token is already
                    // blank even if this login then fails.
                    resetPreLoginUser(context);// 重置上一登录用户信息
                    DBClient.getInstance().login("86", phone, password, new LoginListener() {
                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            // 登录失败
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            DialogUtils.createHintDialog(context, errorMessage);
                        }

                        @Override
                        public void onCompleted(DBUserBean dbUserBean) {
                            // 登录成功 处理用户信息
                            DBUserBean userBean = DBClient.getInstance().getCurrentUser();
                            // The stored row comes from getCurrentUser(), while the alias below
                            // uses the mobile number from the callback's dbUserBean.
                            SQLiteDatabaseUserInfoUtils.insert(context, "userinfo", SQLiteDatabaseUserInfoUtils.getContentValues(userBean));
                            String mMobile1 = dbUserBean.getMobile();
                            // The alias result is only logged, so a failed alias does not stop the
                            // switch to HomeActivity.
                            JPushInterface.setAlias(context, mMobile1, new TagAliasCallback() { // 设置JPush别名
                                @Override
                                public void gotResult(int i, String s, Set<String> set) {
                                    Log.e("JPush", "Jpush status: " + i);
                                }
                            });
                            // 切换页面
                            startActivity(HomeActivity.class);
                            // Finishing removes the login screen from the back stack, so pressing
                            // back on HomeActivity does not return here.
                            finish();
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onException(String message) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // Shows a fixed retry message, unlike onError, which shows the
                            // server's errorMessage.
                            DialogUtils.createHintDialog(context, "登录失败,重新登录");
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onSizeChange(boolean isChanged) {
        if (isChanged) {
            login_softInputJust.setPadding(0, -tv_login.getMeasuredHeight() * 2, 0, 0);
        } else {
            login_softInputJust.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * 重置上一登录用户信息
     *
     * @param context
     */
    public void resetPreLoginUser(Context context) {
        DBUserBean DBUserBean = DBClient.getInstance().getCurrentUser();
        if (DBUserBean != null) { // 将上一登录用户信息置空
            ContentValues contentValues = new ContentValues();
            contentValues.put("token", "");
            SQLiteDatabaseUserInfoUtils.updata(context, "userinfo", contentValues, DBUserBean.getUserId());
        }
        DaoMasterdbUtils.releaseDaoSession();//取消数据库的绑定
    }

    @Override
    protected void onDestroy() {
        // Dismissing and nulling the dialog here means a login callback that arrives later finds
        // null and skips its dismiss.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }
}
