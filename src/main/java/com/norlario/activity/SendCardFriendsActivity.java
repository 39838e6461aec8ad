/*
 * Lets the user pick a friend from PhoneAddressListView and send that friend's card as a chat
 * message to the recipient named in the intent. initView(Bundle) reads the intent extras before
 * the list is built. Tapping a row asks for confirmation, then builds a card message from the
 * chosen contact's nickname, avatar and user id, tags it with the passed chat type and sends it
 * through DBClient. Success notifies every message listener, shows a toast and closes the screen;
 * failure only shows a toast.
 */
package com.norlario.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norlario.R;
import com.norlario.customViews.PhoneAddressListView;
import com.norlario.utils.DialogUtils;
import com.db.DBClient;
import com.db.bean.DBContacts;
import com.db.listener.SendXMPPMessageListener;
import com.db.messageEntity.DBMessage;
import com.db.utils.DBChatType;

public class SendCardFriendsActivity extends ActivityGlobalFrame{

    public static final int INTENT_RETURN_ACTIVITY = 1;
    public static final int INTENT_START_ACTIVITY = 2;

    private View view;
    private PhoneAddressListView phoneAddressListView;

    private String to;
    private String toNickName;
    private int cardIntentType;
    private DBChatType dbChatType;

    @Override
    public View initView(Bundle savedInstanceState) {

        view = View.inflate(context, R.layout.activity_friends, null);
        getTitleMain().titleSetTitleText("好友");
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before closing.
                hideImm();
                finish();
            }
        });

        // The extras are read before initView() so the send path later sees to and dbChatType.
        to = getIntent().getStringExtra("to");
        toNickName = getIntent().getStringExtra("toNickName");
        // Defaults to -1 when absent, which is neither INTENT_RETURN_ACTIVITY nor
        // INTENT_START_ACTIVITY.
        cardIntentType = getIntent().getIntExtra("cardIntentType",-1);
        // A missing extra leaves dbChatType null, and that null is then set on the message.
        dbChatType = (DBChatType) getIntent().getSerializableExtra("dbChatType");

        initView();
        return view;
    }

    private void initView() {
        phoneAddressListView = (PhoneAddressListView) view.findViewById(R.id.phoneAddressListView);
        // setData fills the list before the click listener reads items from its adapter.
        phoneAddressListView.setData();

        phoneAddressListView.getListview().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Declared final so the dialog callback can still read the chosen contact after
                // this method returns.
                final DBContacts dbContacts = (DBContacts) phoneAddressListView.getAdapter().getItem(position);
                DialogUtils.createNormalDialog(context, "", "确定发送"
                                + dbContacts.getNickname() + "的名片吗?", "取消", "确定",
                        new DialogUtils.DialogClickListener() {

                            @Override
                            public void onClickLeft() {

                            }

                            @Override
                            public void onClickRight() {
                                        // The card carries the chosen contact's details but is
                                        // addressed to the to extra, not to that contact.
                                        DBMessage dbMessage = DBMessage.createCardSendMessage(dbContacts.getNickname(), dbContacts.getAvatar(), dbContacts.getUserid(), to);
                                        dbMessage.setDbChatType(dbChatType);
                                        DBClient.getInstance().sendMessage(dbMessage, new SendXMPPMessageListener() {
                                            @Override
                                            public void onBeingSend(DBMessage dbMessage) {

                                            }

                                            @Override
                                            public void onCompleted(DBMessage dbMessage) {
                                                // Passes the sent message on to all registered
                                                // message listeners.
                                                DBClient.getInstance().sendAllMessageListener(dbMessage);
                                                // Posting through view runs the toast and finish on
                                                // the UI thread, whichever thread delivers the
                                                // callback.
                                                view.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showToast("已发送");
                                                        finish();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onException(String s, DBMessage dbMessage) {
                                                // The screen stays open on failure, so the same
                                                // contact can be tapped again.
                                                view.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showToast("发送失败，请重试");
                                                    }
                                                });
                                            }
                                        });
                            }
                        });

            }
        });
    }
}
