/*
 * Shows a chat room's announcement with its push time and the creator's name and avatar, and lets
 * only the creator edit it. The text box starts disabled. The creator's right title button first
 * switches to editing and shows the keyboard; later presses submit. Empty text asks before
 * clearing, unchanged text only shows a toast, and anything else is sent through DBClient. Leaving
 * while editing asks for confirmation, and the room must arrive as the "dbChatRoom" extra because
 * initView reads it at once.
 */
package com.norlario.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.customViews.HeadImgView;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.FormatTimeUtils;
import com.db.DBClient;
import com.db.bean.DBChatRoom;
import com.db.bean.DBContacts;
import com.db.bean.DBUserBean;
import com.db.listener.ChangeChatRoomAnnouncementListener;
import com.db.listener.GetServiceUserIdDBContactsListener;

import java.util.List;

/**
 * 编辑群公告界面
 */
public class EditGroupChatNotificationActivity extends ActivityGlobalFrame {
    private View view;
    private TextView tv_time;
    private EditText editText;
    /**
     * Only ever set to true, in the title button's first press; after that the button only
     * submits.
     */
    private boolean editTextEnabled = false;
    private DBUserBean dbUserBean;
    private DBChatRoom dbChatRoom;
    private TextView tv_name;
    private HeadImgView head_img;
    private LodingDialog dialog;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_edit_group_chat_notification, null);

        dbUserBean = DBClient.getInstance().getCurrentUser();
        dbChatRoom = (DBChatRoom) getIntent().getSerializableExtra("dbChatRoom");

        initView();
        return view;
    }

    private void initView() {
        dialog = DialogUtils.createLodingDialog(context);
        editText = (EditText) view.findViewById(R.id.editText);
        // Starts read-only; only the creator's edit button enables it.
        editText.setEnabled(editTextEnabled);
        editText.setText(dbChatRoom.getNotification());

        tv_time = (TextView) view.findViewById(R.id.tv_time);
        // pushtime is in seconds and already a long, so multiplying by 1000 avoids int overflow:
        // 1,700,000,000 × 1000 = 1.7×10¹², far above 2,147,483,647.
        tv_time.setText(FormatTimeUtils.formatTime(dbChatRoom.getPushtime() * 1000,
                "yyyy年MM月dd日 HH:mm"));

        tv_name = (TextView) view.findViewById(R.id.tv_name);
        head_img = (HeadImgView) view.findViewById(R.id.head_img);

        // The local contact cache is tried first; if the creator is not there, the server is asked
        // and the first contact returned is shown.
        DBContacts dbContacts = DBClient.getInstance().getLocalUserIdDBContacts(dbChatRoom.getCreator());
        if (dbContacts != null) {
            tv_name.setText(dbContacts.getNickname());
            head_img.setContent(dbContacts.getAvatar(), dbContacts.getNickname());

        } else {
            DBClient.getInstance().getServiceUserIdDBContacts(dbChatRoom.getCreator(),
                    new GetServiceUserIdDBContactsListener() {
                        @Override
                        public void onException(String exception) {
                        }

                        @Override
                        public void onError(String error) {
                        }


                        @Override
                        public void onCompleted(List<DBContacts> contactses) {
                            tv_name.setText(contactses.get(0).getNickname());
                            head_img.setContent(contactses.get(0).getAvatar(), contactses.get(0).getNickname());
                        }
                    });
        }

		getTitleMain().titleSetTitleText("群公告");
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unsaved edits are possible only once editing started, so only then is a
                // confirmation shown before closing.
                if (editTextEnabled) {
                    DialogUtils.createNormalDialog(context,
                            "", "退出本次编辑?", "取消", "确定",
                            new DialogUtils.DialogClickListener() {
                                @Override
                                public void onClickLeft() {
                                }

                                @Override
                                public void onClickRight() {
                                    finish();
                                }
                            });
                } else {
                    finish();
                }
            }
        });

        // Only the creator gets the right title button and its listener; other users just read the
        // announcement.
        if (dbUserBean.getUserId().equals(dbChatRoom.getCreator())) {// 只有群主可以编辑公告
            getTitleMain().showTextTitleRightOnePartView(editTextEnabled ? "完成" : "编辑");

            getTitleMain().setTitleRightTwoPartViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String notification = dbChatRoom.getNotification();
                    if (editTextEnabled) {
                        final String roomId = dbChatRoom.getRoomid();
                        // Trimmed, so text made only of spaces counts as empty and leads to the
                        // clearing prompt.
                        final String currentNotification = editText.getText().toString().trim();
                        if (TextUtils.isEmpty(currentNotification)) {
                            DialogUtils.createNormalDialog(context,
                                    "", "确定清空群公告?", "取消", "确定",
                                    new DialogUtils.DialogClickListener() {
                                        @Override
                                        public void onClickLeft() {
                                        }

                                        @Override
                                        public void onClickRight() {
                                            requestRoomChangeNotification(roomId, currentNotification);

                                        }
                                    });

                        } else if (notification.equals(currentNotification)) {
                            showToast("未更改");
                        } else {
                            requestRoomChangeNotification(roomId, currentNotification);
                        }

                    } else {
                        editTextEnabled = !editTextEnabled;
                        getTitleMain().showTextTitleRightOnePartView(editTextEnabled ? "完成" : "编辑");
                        editText.setEnabled(editTextEnabled);
                        // Puts the cursor at the end of the current announcement when editing
                        // begins.
                        editText.setSelection(notification.length());


                        // Asks the inherited imm to show the keyboard for the field 300 ms later.
                        EditGroupChatNotificationActivity.this.view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imm.showSoftInput(editText, 0);
                            }
                        }, 300);
                    }
                }
            });
        }
    }

    /**
     * 聊天室修改公告
     */
    private void requestRoomChangeNotification(String roomId, String currentNotification) {
        // On success the screen closes; on failure it stays open with the typed text kept, so the
        // creator can submit again.
        DBClient.getInstance().changeChatRoomAnnouncement(roomId, currentNotification,
                new ChangeChatRoomAnnouncementListener() {

                    @Override
                    public void onException(String exception) {
                        showToast("网络异常,请重试");
                        dialog.dismiss();
                    }

                    @Override
                    public void onCompleted() {
                        showToast("修改成功");
                        finish();
                        dialog.dismiss();
                    }
                });
    }
}
