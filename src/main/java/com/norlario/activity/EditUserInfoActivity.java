/*
 * Lets the user edit one text value picked by the integer "type" extra: 1 nickname, 2 email, 3
 * signature, 4 group chat name. initView reads the extras, fills the box, and sets a title and a
 * length limit per type. It also wires the right title button to check the input and save it.
 * Types 1 to 3 save through changeUserInfoRequest with one shared DBUserInfoBean, while type 4
 * calls changeChatRoomName directly. A loading dialog is shown before each request and dismissed
 * in every callback.
 */
package com.norlario.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.CallBackUtil;
import com.norlario.utils.DialogUtils;
import com.db.DBClient;
import com.db.bean.DBUserBean;
import com.db.bean.DBUserInfoBean;
import com.db.listener.ChangeChatRoomNameListener;
import com.db.listener.ChangeUserInfoListener;

import java.util.regex.Pattern;

public class EditUserInfoActivity extends ActivityGlobalFrame {

    private View view;
    private EditText editText;
    private TextView tv_hint;
    private int type;//修改类型
    private String editTextContent;//输入框原始内容

    /**
     * Created in initView(); the save button shows it before any request, and each request
     * callback dismisses it.
     */
    private LodingDialog dialog;
    private String requestKey;
    /**
     * One instance is reused for every save, and this screen only sets the field that matches the
     * current type on it.
     */
    private DBUserInfoBean dbUserInfoBean;

    /**
     * Stays empty when type matches no case, so the title text is blank.
     */
    private String titleName = "";

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_edit_user_info, null);
        dbUserInfoBean = new DBUserInfoBean();
        // Is -1 when the extra is absent; then no switch case below matches, so there is no length
        // limit, the title is blank, and the save button does nothing.
        type = getIntent().getIntExtra("type", -1);
        editTextContent = getIntent().getStringExtra("content");
        // Must run after editTextContent is read, because it fills the box from it, and before the
        // click handler and switch below, which use editText, tv_hint and dialog.
        initView();

        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getTitleMain().showTextTitleRightOnePartView("保存");
        getTitleMain().setTitleRightTwoPartViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input of only spaces counts as empty for types 1 and 2, and the old
                // value with spaces added counts as unchanged.
                String content = editText.getText().toString().trim();
                switch (type) {
                    case 1:
                        if (TextUtils.isEmpty(content)) {
                            showToast("昵称不能为空");
                        } else if (content.equals(editTextContent)) {
                            showToast("未更改");
                        } else {
                            dialog.show();
                            dbUserInfoBean.setNickName(content);
                            changeUserInfoRequest(dbUserInfoBean);
                        }
                        break;
                    case 2:
                        String regex = "\\w+(\\.\\w)*@\\w+(\\.\\w{2,3}){1,3}";
                        if (TextUtils.isEmpty(content)) {
                            showToast("邮箱不能为空");
                        } else if (content.equals(editTextContent)) {
                            showToast("未更改");
                        } else if (!Pattern.matches(regex, content)) {
                            showToast("邮箱格式不正确");
                        } else {
                            dialog.show();
                            dbUserInfoBean.setEmail(content);
                            changeUserInfoRequest(dbUserInfoBean);
                        }
                        break;
                    case 3:
                        //修改 个性签名
                        if (content.equals(editTextContent)) {
                            showToast("未更改");
                        } else {
                            dialog.show();
                            dbUserInfoBean.setSignature(content);
                            changeUserInfoRequest(dbUserInfoBean);
                        }
                        break;
                    case 4:
                        //修改 群聊名称
                        if (!content.equals(editTextContent)) {
                            dialog.show();
                            DBClient.getInstance().changeChatRoomName(getIntent().getStringExtra("roomId"), content, new ChangeChatRoomNameListener() {
                                @Override
                                public void onCompleted() {
                                    showToast("修改成功");
                                    finish();
                                    dialog.dismiss();

                                }

                                @Override
                                public void onException(String error) {
                                    showToast("网络异常,请重试");
                                    dialog.dismiss();

                                }
                            });
                        } else {
                            showToast("未更改");
                        }
                        break;
                }

            }
        });


        // Sets the per-type title and character limit after the click handler; the handler reads
        // type only when tapped, so this order is harmless.
        switch (type) {
            case 1:
                titleName = "更改昵称";
                // Nicknames are capped at 8 characters, and only this type shows the hint view.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                requestKey = "nickname";
                tv_hint.setVisibility(View.VISIBLE);
                break;
            case 2:
                titleName = "更改电子邮件";
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                requestKey = "email";
                break;
            case 3:
                titleName = "个性签名";
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                requestKey = "signature";
                break;
            case 4:
                titleName = "更改群聊名称";
                 editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
                break;
        }

        getTitleMain().titleSetTitleText(titleName);

        // Delayed 300 ms so the keyboard request runs after the view returned below has been
        // attached.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(editText, 0);
            }
        }, 300);
        return view;
    }


    /**
     * Puts the cursor after any filled-in text; null or empty content leaves the box blank.
     */
    private void initView() {
        dialog = DialogUtils.createLodingDialog(context);
        editText = (EditText) view.findViewById(R.id.editText);
        tv_hint = (TextView) view.findViewById(R.id.tv_hint);
        if (!TextUtils.isEmpty(editTextContent)) {
            editText.setText(editTextContent);
            editText.setSelection(editTextContent.length());
        }
    }

    /**
     * On error or exception it shows a retry toast and only dismisses the dialog, so the screen
     * stays open for another try; on success it returns RESULT_OK to the caller and closes.
     */
    public void changeUserInfoRequest(DBUserInfoBean dbUserInfoBean) {
        DBClient.getInstance().changeUserInfo(dbUserInfoBean, new ChangeUserInfoListener() {
            @Override
            public void onError(int code, String error) {
                showToast("网络异常,请重试");
                dialog.dismiss();
            }

            @Override
            public void onCompleted(DBUserBean dbUserBean, String token) {
                // Only a nickname change notifies the registered personal-information listeners.
                if (type == 1) {
                    CallBackUtil.sendChangePersonalInformationListenerList();
                }
                showToast("修改成功");
                setResult(RESULT_OK);
                finish();
                dialog.dismiss();
            }

            @Override
            public void onException(String error) {
                showToast("网络异常,请重试");
                dialog.dismiss();
            }
        });
    }

}
