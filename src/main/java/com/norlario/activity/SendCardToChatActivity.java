/*
 * Lets the user pick a contact or group chat as the target for either a contact card or a
 * forwarded message, chosen by the intent's type extra. initView reads the card or message, then
 * starts a background thread. That thread builds the target list from local contacts, chat rooms
 * and conversations, and hands it to the UI thread to create the adapter. Typing in the search box
 * filters that list. Clicking a row asks for confirmation, then sends or forwards through
 * DBClient, and the send listener closes the screen on success or shows an error.
 */
package com.norlario.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.customViews.ClearEditText;
import com.norlario.customViews.HeadImgView;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.CharacterParserUtils;
import com.norlario.utils.DialogUtils;
import com.db.DBClient;
import com.db.bean.DBChatRoom;
import com.db.bean.DBContacts;
import com.db.bean.DBConversation;
import com.db.bean.DBUserBean;
import com.db.bean.im.CardToChatBean;
import com.db.listener.SendXMPPMessageListener;
import com.db.messageEntity.DBMessage;
import com.db.utils.DBChatType;

import java.util.ArrayList;
import java.util.List;

public class SendCardToChatActivity extends ActivityGlobalFrame {

    private ListView listview;
    private View view;
    private ClearEditText mClearEditText;
    private MyAdapter adapter;
    private CharacterParserUtils characterParser;
    /**
     * Master list of targets built by the loader thread; an empty filter shows this very list, not
     * a copy.
     */
    private List<CardToChatBean> cardToChatBeanList;
    /**
     * Contact whose card is being sent; set only for MESSAGE_TYPE_DETAILS_CARD.
     */
    private DBContacts dbContacts;
    private DBUserBean dbUserBean;

    /**
     * Message being forwarded, looked up by the messageId extra; set only for
     * MESSAGE_TYPE_FORWARD.
     */
    private DBMessage dbMessage;
    /**
     * Mode from the type extra, 0 when absent; then neither source is loaded and row clicks do
     * nothing.
     */
    private int type;
    public static final int MESSAGE_TYPE_DETAILS_CARD = 1001;//详情名片
    public static final int MESSAGE_TYPE_FORWARD = 1002;//转发消息
    /**
     * Loading dialog shown while a send is in flight and dismissed by the send listener.
     */
    private LodingDialog dialog;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_send_card_to_chat, null);
        getTitleMain().titleSetTitleText("好友");
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideImm();
                finish();
            }
        });
        type = getIntent().getIntExtra("type", 0);

        if (type == MESSAGE_TYPE_FORWARD) {
            String messageId = getIntent().getStringExtra("messageId");
            dbMessage = DBClient.getInstance().getDBMessage(messageId);
        } else if (type == MESSAGE_TYPE_DETAILS_CARD) {
            dbContacts = (DBContacts) getIntent().getSerializableExtra("dbContacts");
        }

        // Must run after the sources are read, because the click listener picks card or forward by
        // checking which one is non-null.
        initView();

        return view;
    }

    /**
     * Background loader, kept so onDestroy can interrupt and join it.
     */
    private Thread getDataThread;

    private void initView() {
        dialog = DialogUtils.createLodingDialog(context);
        // The current user must be set before the loader starts, since it is read there to skip
        // self and in getView for the secretary check.
        dbUserBean = DBClient.getInstance().getCurrentUser();
        cardToChatBeanList = new ArrayList<>();
        characterParser = CharacterParserUtils.getInstance();

        listview = (ListView) view.findViewById(R.id.listview);
        // The adapter stays null until the loader posts back, so filterData ignores typing until
        // then.
        getCardToChatList();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (dbContacts != null || dbMessage != null) {
                    // Reads through the ListView's adapter, which holds the filtered list, so the
                    // position maps to the row the user sees.
                    final CardToChatBean cardToChatBean = (CardToChatBean) listview.getAdapter().getItem(position);

                    String dialogContent;
                    if (dbContacts != null) {
                        dialogContent = "确定发送" + dbContacts.getNickname() + "的名片给";
                    } else {
                        dialogContent = "确定转发该消息给";
                    }

                    // The prompt appends the target name and, for a GROUP_CHAT target, a group
                    // suffix before the question mark.
                    DialogUtils.createNormalDialog(context, "", dialogContent + cardToChatBean.getName() + (cardToChatBean.getDbChatType() == DBChatType.GROUP_CHAT ? "群组" : "") + "吗?", "取消", "确定", new DialogUtils.DialogClickListener() {

                        @Override
                        public void onClickLeft() {

                        }

                        @Override
                        public void onClickRight() {
                            dialog.show();
                            // For a group target this is the room id, because ConvertToChatBean
                            // stores room ids in the userId slot.
                            String to = cardToChatBean.getUserId();
                            if (dbContacts != null) {
                                // Builds a new card message from the contact's nickname, avatar
                                // and id; this local shadows the dbMessage field. The chat type is
                                // set next so a group target is addressed as a group chat.
                                DBMessage dbMessage = DBMessage.createCardSendMessage(dbContacts.getNickname(), dbContacts.getAvatar(), dbContacts.getUserid(), to);
                                dbMessage.setDbChatType(cardToChatBean.getDbChatType());
                                DBClient.getInstance().sendMessage(dbMessage, getSendXMPPMessageListener());
                            } else {
                                // Forwards the stored message with the target's chat type, so
                                // groups and single chats are routed differently.
                                DBClient.getInstance().forwardMessage(dbMessage, to, cardToChatBean.getDbChatType(), getSendXMPPMessageListener());
                            }
                        }
                    });
                }

            }
        });
        mClearEditText = (ClearEditText) view.findViewById(R.id.filter_edit);

        // 根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        if (adapter == null) {
            return;
        }
        List<CardToChatBean> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = cardToChatBeanList;
        } else {
            filterDateList.clear();
            for (CardToChatBean cardToChatBean : cardToChatBeanList) {
                String name = cardToChatBean.getName();
                // A row matches when the filter is a substring of its name or a prefix of
                // getPinYinFirstLetter of that name; e.g. filter "ab" keeps any name containing
                // "ab".
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getPinYinFirstLetter(name).startsWith(filterStr.toString())) {
                    filterDateList.add(cardToChatBean);
                }
            }
        }

        adapter.updateListView(filterDateList);
    }


    /**
     * 为ListView填充数据
     */
    private void getCardToChatList() {
        // Loads on a worker thread; only the last step touches views, and it runs through
        // runOnUiThread.
        getDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<CardToChatBean> sortList = new ArrayList<>();
                List<CardToChatBean> toList = new ArrayList<>();
                List<DBContacts> dbContactsList = DBClient.getInstance().getLocalAllContactsList();
                List<DBChatRoom> dbChatRoomList = DBClient.getInstance().getLocalAllChatRoom();
                List<DBConversation> dbConversationList = DBClient.getInstance().getAllConversations();

                if (dbContactsList != null) {
                    for (DBContacts dbContacts : dbContactsList) {
                        // Drops the current user's own contact entry so it never appears as a
                        // target.
                        if (!dbUserBean.getUserId().equals(dbContacts.getUserid())) {
                            CardToChatBean data = ConvertToChatBean(dbContacts);
                            toList.add(data);
                        }
                    }
                }
                if (dbChatRoomList != null) {
                    for (DBChatRoom dbChatRoom : dbChatRoomList) {
                        CardToChatBean data = ConvertToChatBean(dbChatRoom);
                        toList.add(data);
                    }
                }
                // Order before sorting is all contacts, then all chat rooms.
                cardToChatBeanList.addAll(toList);
                if (dbConversationList != null && cardToChatBeanList != null) {
                    // Walks conversations in their returned order and moves each matching target
                    // into sortList. For example, targets [A, B, R] with conversations [R, A] give
                    // sortList [R, A] and leave [B].
                    for (DBConversation dbConversation : dbConversationList) {
                        for (CardToChatBean cardToChatBean : cardToChatBeanList) {
                            if (dbConversation.getUserId().equals(cardToChatBean.getUserId())) {
                                sortList.add(cardToChatBean);
                                // The break right after remove ends the for-each before its
                                // iterator advances again, which would otherwise throw
                                // ConcurrentModificationException. It also limits each
                                // conversation to one matching target.
                                cardToChatBeanList.remove(cardToChatBean);
                                break;
                            }
                        }
                    }
                }
                if (sortList.size() > 0) {
                    // Prepending gives the final order, [R, A, B] in the example above, so targets
                    // that have a conversation come first.
                    cardToChatBeanList.addAll(0, sortList);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is built here on the UI thread, and it receives the master
                        // list itself.
                        adapter = new MyAdapter(cardToChatBeanList);
                        listview.setAdapter(adapter);
                        // Reapplies any text typed while loading, since filterData returned early
                        // while the adapter was null.
                        filterData(mClearEditText.getText().toString());
                    }
                });

            }
        });
        getDataThread.start();
    }

    /**
     * Maps a chat room to a target, putting the room id where userId goes and marking it
     * GROUP_CHAT.
     */
    CardToChatBean ConvertToChatBean(DBChatRoom dbChatRoom) {
        CardToChatBean cardToChatBean = new CardToChatBean();
        cardToChatBean.setUserId(dbChatRoom.getRoomid());
        cardToChatBean.setName(dbChatRoom.getName());
        cardToChatBean.setAvatar(dbChatRoom.getAvatar());
        cardToChatBean.setDbChatType(DBChatType.GROUP_CHAT);
        return cardToChatBean;
    }

    /**
     * Maps a contact to a target marked SINGLE_CHAT, using its nickname as the shown and searched
     * name.
     */
    CardToChatBean ConvertToChatBean(DBContacts dbContacts) {
        CardToChatBean cardToChatBean = new CardToChatBean();
        cardToChatBean.setUserId(dbContacts.getUserid());
        cardToChatBean.setName(dbContacts.getNickname());
        cardToChatBean.setAvatar(dbContacts.getAvatar());
        cardToChatBean.setDbChatType(DBChatType.SINGLE_CHAT);
        return cardToChatBean;
    }


    /**
     * 发送消息回调
     */
    private SendXMPPMessageListener getSendXMPPMessageListener() {
        // Each send gets a new listener, and both outcomes dismiss the loading dialog.
        return new SendXMPPMessageListener() {
            @Override
            public void onBeingSend(DBMessage dbMessage) {

            }

            @Override
            public void onCompleted(final DBMessage dbMessage) {
                // Passes the sent message to the client's shared listeners before the screen
                // closes.
                DBClient.getInstance().sendAllMessageListener(dbMessage);
                // Posted through the view so the toast, dialog and finish run on the UI thread.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast("已发送");
                        dialog.dismiss();
                        finish();
                    }
                });
            }

            @Override
            public void onException(String msg, DBMessage dbMessage) {
                // On failure the dialog closes but the screen stays open, so the user can pick a
                // target again.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast("发送失败，请重试");
                        dialog.dismiss();
                    }
                });
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Interrupts and then waits for the loader so it has ended before onDestroy returns; an
        // InterruptedException while waiting is only printed.
        if (getDataThread != null) {
            getDataThread.interrupt();
            try {
                getDataThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Adapter over whatever list it was last given; filterData swaps that list in place of
     * rebuilding the adapter.
     */
    class MyAdapter extends BaseAdapter {

        private List<CardToChatBean> list;

        public MyAdapter(List<CardToChatBean> list) {
            this.list = list;
        }

        /**
         * 当ListView数据发生变化时,调用此方法来更新ListView
         */
        public void updateListView(List<CardToChatBean> list) {
            // Swaps the list reference without copying, then redraws; with an empty filter this is
            // the master list.
            this.list = list;
            notifyDataSetChanged();
        }

        public int getCount() {
            return this.list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            // Rows have no stable id, so the position serves as the id.
            return position;
        }

        public View getView(int position, View view, ViewGroup arg2) {
            ViewHolder viewHolder;
            // Inflates and caches the child views only when no recycled row is passed in;
            // otherwise the holder comes from the tag.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_friends_listview, null);
                viewHolder.tv_nickName = (TextView) view.findViewById(R.id.tv_nickName);
                viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
                viewHolder.headImg = (HeadImgView) view.findViewById(R.id.headImg);
                viewHolder.catalog_divider_2 = view.findViewById(R.id.catalog_divider_2);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            String avatar = list.get(position).getAvatar();
            String name = list.get(position).getName();
            String userId = list.get(position).getUserId();

            //不分类 那么不管什么时候，就隐藏了
            viewHolder.tvLetter.setVisibility(View.GONE);
            // The divider is hidden with the letter header, since this list has no letter groups.
            viewHolder.catalog_divider_2.setVisibility(View.GONE);

            viewHolder.tv_nickName.setText(name);

            // Shows the fixed secretary icon only when the row's chat user id equals the current
            // user's secretary id and the row has no avatar. Any other case draws from the avatar
            // and name.
            if (dbUserBean.getSecretaryUserId().equals(DBClient.getInstance().getChatUrseId(userId)) && TextUtils.isEmpty(avatar)) {
                viewHolder.headImg.setImageView(R.mipmap.icon_secretary);
            } else {
                viewHolder.headImg.setContent(avatar, name);
            }

            return view;
        }

        class ViewHolder {
            HeadImgView headImg;
            TextView tv_nickName;
            TextView tvLetter;
            View catalog_divider_1, catalog_divider_2;
        }

    }
}
