/*
 * Runs one conversation screen, single or group, for the DBConversation passed in the launching
 * intent. onCreate reads the conversation, target, title and display type from the intent, then
 * registers the activity as a message listener, a room-member listener and a receiver of the
 * send-state broadcast; onDestroy removes all three. Outgoing messages go through
 * DBClient.sendMessage with listeners that post to the main-thread handler, where
 * ChatMessageList's data is edited and its adapter notified. dbMessageMap links each message id to
 * the object placed in the list, so later callbacks, broadcasts and activity results can swap in a
 * newer copy at the same position.
 */
package com.norlario.activity;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlario.ConvenientApplication;
import com.norlario.R;
import com.norlario.bean.FileChatMessgaeBean;
import com.norlario.customViews.ChatInputMenuView;
import com.norlario.customViews.ChatMessageList;
import com.norlario.customViews.chat.ChatRow;
import com.norlario.dialog.ListViewDialog;
import com.norlario.fragment.ChatInputMenuMoreFragment;
import com.norlario.fragment.ChatInputMenuPictureFragment;
import com.norlario.utils.CallBackUtil;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.PLog;
import com.db.DBClient;
import com.db.DBEntity.ChatMessgaeEntity;
import com.db.api.BroadcastActions;
import com.db.bean.DBChatRoom;
import com.db.bean.DBContacts;
import com.db.bean.DBConversation;
import com.db.bean.DBUserBean;
import com.db.listener.ChangeChatRoomMemberListener;
import com.db.listener.DBMessageListener;
import com.db.listener.NewsNetWorkCallback;
import com.db.listener.SendXMPPMessageListener;
import com.db.messageEntity.DBMessage;
import com.db.messageEntity.message.DBAtUser;
import com.db.utils.DBChatMessageType;
import com.db.utils.DBChatType;
import com.db.utils.DBSendMessageState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @TODO 聊天
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, DBMessageListener, ChangeChatRoomMemberListener{
    /**
     * Static, so it is shared by every instance. It is set to the conversation's user id in
     * onCreate and reset to "" only when a screen finishes. It therefore holds the id from the
     * most recently created chat screen until some chat screen finishes.
     */
    public static String chatId = "";
    private ChatInputMenuView input_menu;
    private RelativeLayout rl_title_right;
    private ImageView img_back, img_title_right,iv_micImage;
    private View view;
    private TextView title;
    private ListView listView;
    public ChatMessageList chatMessageList;
    private DBUserBean dbUserBean;
    /**
     * False until the first onResume. This lets onResume skip a refresh on the initial show,
     * because initView has just loaded the list, and refresh on every later return to the screen.
     */
    private boolean isRefresh;

    public String to = "";
    public String from = "";
    public boolean isGroupChat;
    private DBConversation dbConversation;
    public String chatName = "";
    public int type;
    public static final int INTENT_SEARCH = 1;
    private boolean bInTheRoom = false;
    /**
     * Wall-clock milliseconds taken at the start of onCreate, exposed through getStart.
     */
    private long start;

    private List<DBAtUser> vagueAtUsersList;
    public static final int REQUEST_CODE_AT = 1004;
    /**
     * Created in a field initializer, which runs while the activity is constructed on the main
     * thread. Everything posted to it therefore runs on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * One list reused for every long-press menu. getBubbleLongClickDialogData clears and refills
     * it, then returns this same object.
     */
    private List<String> bubbleLongClickDialogData = new ArrayList<String>();
    private long searchMessageChatTime;

    public static final int REQUEST_CODE_CHAT_DETAILS = 1001;
    public static final int REQUEST_CODE_GROUP_CHAT_DETAILS = 1002;


    public static final int REQUEST_CODE_GIVEN = 1003;
    public static final int REQUEST_CODE_FILE = 1005;
    public static final int REQUEST_CODE_FILE_DOWNLOAD_SUCCESSON = 1006;
    /**
     * Maps message id to the DBMessage object held in the list. onBeingSend and addDBMessageMap
     * add entries, and the shown code never removes them. Lookups here decide whether an update
     * replaces an existing row or is dropped (or appended, for received messages).
     */
    private Map<String, DBMessage> dbMessageMap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        start = System.currentTimeMillis();
        super.addChatActivityList(this);
        // The listeners are registered before any view exists. Their callbacks reach the views
        // only through handler.post, and those posts run after onCreate has returned on the main
        // thread.
        DBClient.getInstance().addChangeChatRoomMember(this);
        DBClient.getInstance().addMessageListener(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(sendStateReceiver, new IntentFilter(BroadcastActions.changeSendMessageState));
        // Resize mode shrinks the message list above the keyboard instead of covering it. The
        // keyboard starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dbUserBean = DBClient.getInstance().getCurrentUser();
        // The extra is required: the next line dereferences it, so a launch without
        // "dbConversation" fails here.
        dbConversation = (DBConversation) getIntent().getSerializableExtra("dbConversation");

        chatId = dbConversation.getUserId();
        to = getIntent().getStringExtra("to");
        // The own address is built as "userId@serverName" and handed to the message list with
        // the chat target.
        from = dbUserBean.getUserId() + "@" + DBClient.getInstance().getServerName();
        chatName = getIntent().getStringExtra("chatName");
        isGroupChat = DBChatType.GROUP_CHAT == dbConversation.getChatType() ? true : false;
        view = View.inflate(context, R.layout.activity_chat, null);
        // -1 when the intent has no "type"; the value is passed unchanged to
        // ChatMessageList.showViewData.
        type = getIntent().getIntExtra("type", -1);
        searchMessageChatTime= getIntent().getLongExtra("chatTime", 0l);
        setContentView(view);
        // Created before initView and before any posted callback can run, so lookups in those
        // callbacks see a non-null map.
        dbMessageMap=new HashMap<>();
        // Read marks are set when the screen opens, on each received message for this chat, and
        // again when the screen finishes.
        dbConversation.markAllMessageAsRead();
        initView();
        PLog.d(tag, "聊天页面to_" + to);
    }

    public long getStart() {
        return start;
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every gain of window focus, including returns from dialogs and other activities,
        // not just the first display.
        if (hasFocus == true) {
            chatMessageList.atUserView();
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isRefresh) {
            isRefresh = true;
        } else {
            chatMessageList.refreshListView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // isFinishing is true only when the screen is leaving for good. Another activity merely
        // covering this one leaves chatId set and skips the read marking.
        if (isFinishing()) {
            chatId = "";
            if (dbConversation!=null){
                dbConversation.markAllMessageAsRead();
            }
        }
    }

    private void initView() {
        vagueAtUsersList = new ArrayList<DBAtUser>();
        iv_micImage= (ImageView) findViewById(R.id.iv_micImage);
        title = (TextView) findViewById(R.id.title);
        // Equal 48dp padding on both sides keeps the title text centered and clear of the back
        // button and the right-hand button.
        int padding = ConvenientApplication.dpToPx(48);
        title.setPadding(padding,0,padding,0);
        img_back = (ImageView) findViewById(R.id.iv_left_one);
        img_title_right = (ImageView) findViewById(R.id.iv_right_two);
        findViewById(R.id.rl_title_left_one).setOnClickListener(this);

        rl_title_right = (RelativeLayout) view.findViewById(R.id.rl_title_right_two);
        rl_title_right.setOnClickListener(this);

        chatMessageList = (ChatMessageList) findViewById(R.id.chatMessageList);
        listView = chatMessageList.getListView();
        // Any touch on the list hides the keyboard and resets the input menu. Returning false
        // leaves the event unconsumed, so the list still scrolls and its rows still get clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                resetChatInputMenuView();
                return false;
            }
        });
        // The addresses are set before showViewData so the list has them when it builds its rows.
        chatMessageList.setFromTo(from, to);
        chatMessageList.showViewData(type);
        input_menu = (ChatInputMenuView) findViewById(R.id.input_menu);
        setActivityTitle();

        chatMessageList.setItemClickListener(new ChatMessageList.MessageListItemClickListener() {
            @Override
            public void onUserAvatarClick(DBMessage dbMessage) {
            }

            @Override
            public void onBubbleClick(DBMessage dbMessage) {

            }

            @Override
            public void onBubbleLongClick(DBMessage dbMessage) {
                bubbleLongClick(dbMessage);
            }

            @Override
            public void onSendMessageFailure(DBMessage dbMessage) {
            }

            // Long-pressing an avatar inserts an @-mention of that person. In a single chat the
            // secretary contact is used when the message carries a secretary id or the other party
            // is the current user's secretary; otherwise the other party is used. In a group the
            // sending member is used. If no local contact is found, nothing happens.
            @Override
            public void onUserAvatarLongClick(DBMessage dbMessage) {
                DBContacts dbContacts = null;
                if (!isGroupChat) {
                    String userId = DBClient.getInstance().getCurrentUser().getSecretaryUserId();
                    if (!TextUtils.isEmpty(dbMessage.getSecretaryUserId())||(DBClient.getInstance().getChatUrseId(dbMessage.getOtherId()).equals(userId))){
                        dbContacts = DBClient.getInstance().getLocalUserIdDBContacts(DBClient.getInstance().getChatUrseId(userId));
                   }else {
                        dbContacts = DBClient.getInstance().getLocalUserIdDBContacts(DBClient.getInstance().getChatUrseId(dbMessage.getOtherId()));
                    }
                } else {
                    if (!TextUtils.isEmpty(dbMessage.getGroupChatMemberUserId())) {
                        dbContacts = DBClient.getInstance().getLocalUserIdDBContacts(DBClient.getInstance().getChatUrseId(dbMessage.getGroupChatMemberUserId()));
                    }
                }
                if (dbContacts != null) {
                    DBAtUser dbAtUser = new DBAtUser();
                    dbAtUser.setNickName(dbContacts.getNickname());
                    dbAtUser.setUserId(dbContacts.getUserid());
                    vagueAtUsersList.add(dbAtUser);
                    String editText = input_menu.getEditText().getText().toString();
                    // A space separates the mention from existing text, but none is added to an
                    // empty input. For example, an empty input appends "@Ann", while "hi" appends
                    // " @Ann".
                    input_menu.addContenEditText((TextUtils.isEmpty(editText) ? "" : " ") + "@" + dbContacts.getNickname());
                    // Puts the caret after the inserted mention so typing continues from there.
                    input_menu.getEditText().setSelection(input_menu.getEditText().getText().length());
                }
            }

        });

    }


    private List<String> getBubbleLongClickDialogData(DBMessage dbMessage) {
        // Clearing first matters because the list is shared across calls; without it, labels from
        // earlier long presses would pile up.
        bubbleLongClickDialogData.clear();
        // Secretary messages get copy, forward and delete, text also favourite. Video-chat records
        // get delete only. Every other type gets forward, favourite and delete.
        if (!TextUtils.isEmpty(dbMessage.getSecretaryUserId())) {
            bubbleLongClickDialogData.add("复制");
            bubbleLongClickDialogData.add("发送给朋友");
            bubbleLongClickDialogData.add("删除");
        } else {
            if (DBChatMessageType.TYPE_TEXT == dbMessage.getChatMessageType()) {
                bubbleLongClickDialogData.add("复制");
                bubbleLongClickDialogData.add("发送给朋友");
                bubbleLongClickDialogData.add("收藏");
                bubbleLongClickDialogData.add("删除");
            } else if (DBChatMessageType.TYPE_VIDEO_CHAT == dbMessage.getChatMessageType()) {
                bubbleLongClickDialogData.add("删除");
            } else {
                if (DBChatMessageType.TYPE_STRATEGY == dbMessage.getChatMessageType()
                        || DBChatMessageType.TYPE_STOCK == dbMessage.getChatMessageType()) {
                    bubbleLongClickDialogData.add("发送给朋友");
                    bubbleLongClickDialogData.add("收藏");
                    bubbleLongClickDialogData.add("删除");
                } else {
                    bubbleLongClickDialogData.add("发送给朋友");
                    bubbleLongClickDialogData.add("收藏");
                    bubbleLongClickDialogData.add("删除");
                }
            }
        }

        return bubbleLongClickDialogData;
    }

    /**
     * Opens the action menu for a message bubble. Messages still sending or already failed get no
     * menu. The chosen action is identified by comparing the tapped label with the same strings
     * that getBubbleLongClickDialogData adds.
     */
    public void bubbleLongClick(final DBMessage dbMessage) {
        List<String> strings = getBubbleLongClickDialogData(dbMessage);
        if (null == strings) {
            return;
        }
        // The menu is built first and then discarded for messages in the loading or fail state.
        if (DBSendMessageState.SEND_STATE_LOADING == dbMessage.getDbSendMessageState()
                || DBSendMessageState.SEND_STATE_FAIL == dbMessage.getDbSendMessageState()) {
            return;
        }
        final ListViewDialog dialog = DialogUtils.createListViewDialog(context, strings);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String content = (String) parent.getAdapter().getItem(position);
                if ("复制".equals(content)) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the message body text, not the rendered row.
                    cm.setText(dbMessage.getChatMessageBoby());
                    showToast("复制成功");
                } else if ("发送给朋友".equals(content)) {
                    // Forwarding hands SendCardToChatActivity only the message id and the forward
                    // type.
                    startActivity(new Intent(ChatActivity.this, SendCardToChatActivity.class).putExtra("type", SendCardToChatActivity.MESSAGE_TYPE_FORWARD).putExtra("messageId",dbMessage.getDbObjectMessage().getMessageId()));
                } else if ("收藏".equals(content)) {
                    dbConversation.favoritMessage(dbMessage.getDbObjectMessage().getMessageId(), new NewsNetWorkCallback() {
                        @Override
                        public void onError(int errorCode, String messageText) {
                            showToast("收藏失败,请重试");
                        }

                        @Override
                        public void onCompleted(String result) {
                            showToast("收藏成功");
                        }

                        @Override
                        public void onException(String s) {
                            showToast("收藏失败,请重试");
                        }
                    });
                } else if ("删除".equals(content)) {
                    // The message is deleted from the conversation by id, then removed from the
                    // list's own data, and only then is the list redrawn.
                    dbConversation.deleteDBMessage(dbMessage.getDbObjectMessage().getMessageId());
                    chatMessageList.removeData(dbMessage);
                    chatMessageList.refreshListView();
                }
                // Runs after every choice, so the dialog closes whichever action was taken.
                dialog.dismiss();

            }
        });
    }




    /**
     * Called from initView and again whenever this room's membership changes. In a group chat, the
     * right-hand details button is shown only if the current user's id appears in the locally
     * stored room. In a single chat it is always shown, and bInTheRoom is set true for a friend
     * but never set back to false here.
     */
    private void setActivityTitle() {
        img_back.setVisibility(View.VISIBLE);
        img_title_right.setVisibility(View.VISIBLE);
        img_back.setImageResource(R.mipmap.button_back);
        if (isGroupChat) {
            img_title_right.setImageResource(R.mipmap.button_other);
            // The room id is derived from the chat target with getChatUrseId before the local room
            // lookup.
            String roomId = DBClient.getInstance().getChatUrseId(to);
            DBChatRoom dbChatRoom = DBClient.getInstance().getLocalDBChatRoom(roomId);
            // A missing room or a null member array skips the loop, so the visibility below then
            // depends on the previous value of bInTheRoom.
            if (dbChatRoom != null && dbChatRoom.getUserids() != null) {
                String[] userids = dbChatRoom.getUserids();
                for (String userId : userids) {
                    // Membership is an exact match against the user id. The loop stops at the
                    // first match. If the room or its user list is missing or empty, bInTheRoom
                    // keeps its previous value, which starts as false.
                    if (dbUserBean.getUserId().equals(userId)) {
                        bInTheRoom = true;
                        break;
                    } else {
                        bInTheRoom = false;
                    }
                }
            }
            if (bInTheRoom) {
                rl_title_right.setVisibility(View.VISIBLE);
            } else {
                rl_title_right.setVisibility(View.GONE);
            }
        } else {
            // The contact is looked up by the conversation's user id after passing it through
            // getChatUrseId; a missing contact leaves bInTheRoom unchanged.
            DBContacts dbContacts= DBClient.getInstance().getLocalUserIdDBContacts(DBClient.getInstance().getChatUrseId(dbConversation.getUserId()));
            if (dbContacts!=null&&dbContacts.isFriend()){
                bInTheRoom=true;
            }
            img_title_right.setVisibility(View.VISIBLE);
            img_title_right.setImageResource(R.mipmap.button_other);
        }
        title.setText(chatName);

    }

    /**
     * Returns a fresh listener for each send. onBeingSend records the message in dbMessageMap and
     * appends it to the list. onCompleted and onException then find that recorded object and
     * replace it, at the same index, with the object the client delivers. Every callback does its
     * work inside handler.post.
     */
    private SendXMPPMessageListener getSendXMPPMessageListener() {
        return new SendXMPPMessageListener() {
            @Override
            public void onBeingSend(final DBMessage dbMessage) {  //支撑多线程
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PLog.d("SendXMPPMessageListener", "onBeingSend" );
                        PLog.d("SendXMPPMessageListener", "getDbMessageList_" + dbConversation.getDbMessageList().size());
                        // This map entry is what lets onCompleted and onException find the row,
                        // even when they deliver a different DBMessage instance.
                        dbMessageMap.put(dbMessage.getDbObjectMessage().getMessageId(),dbMessage);
                        chatMessageList.getData().add(dbMessage);
                        PLog.d("SendXMPPMessageListener", "getDbMessageList_add" + dbConversation.getDbMessageList().size());
                        chatMessageList.getAdapter().notifyDataSetChanged();
                        CallBackUtil.sendOwnSendMessageListenerList();
                    }
                });
            }

            @Override
            public void onCompleted(final DBMessage dbMessage) {
                PLog.d("SendXMPPMessageListener", "onCompleted" );
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DBMessage mapDBMessage= dbMessageMap.get(dbMessage.getDbObjectMessage().getMessageId());
                        if(mapDBMessage!=null) {
                            // indexOf finds the recorded object by DBMessage.equals. If it is
                            // gone, for example after the list was cleared on return from a
                            // details screen, nothing is replaced, but the adapter is still
                            // notified.
                            int position=chatMessageList.getData().indexOf(mapDBMessage);
                            if(position>=0){
                                chatMessageList.getData().remove(position);
                                chatMessageList.getData().add(position,dbMessage);
                            }
                        }
                        chatMessageList.getAdapter().notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onException(final String s, final DBMessage dbMessage) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PLog.d("SendXMPPMessageListener", "onException_" + s);
                        // A null message means there is no row to update, so the only feedback is
                        // the toast.
                        if (dbMessage != null) {
                            DBMessage mapDBMessage= dbMessageMap.get(dbMessage.getDbObjectMessage().getMessageId());
                            if(mapDBMessage!=null) {
                                int position = chatMessageList.getData().indexOf(mapDBMessage);
                                if (position >= 0) {
                                    chatMessageList.getData().remove(position);
                                    chatMessageList.getData().add(position,dbMessage);
                                }
                            }
                            chatMessageList.getAdapter().notifyDataSetChanged();
                        } else {
                            showToast("发送失败,请重试");
                        }
                    }
                });
            }
        };
    }

    public void sendText(String content) {
        List<DBAtUser> atusersList = getAtusersList(content);
        DBMessage dbMessage;
        if (atusersList != null) {
            dbMessage = DBMessage.createTextSendMessage(content, dbConversation.getUserId(),atusersList,dbConversation.getChatType());
        } else {
            dbMessage = DBMessage.createTextSendMessage(content, dbConversation.getUserId());
        }
        // The conversation's chat type is set on each message after creation, for every message
        // kind.
        dbMessage.setDbChatType(dbConversation.getChatType());
        DBClient.getInstance().sendMessage(dbMessage, getSendXMPPMessageListener());
        input_menu.getEditText().setText("");
        clearVagueAtUsersList();
    }

    public void sendVoice(String localVoicePath, int voiceTime) {
        DBMessage dbMessage = DBMessage.createAudioSendMessage(localVoicePath, voiceTime, dbConversation.getUserId());
        dbMessage.setDbChatType(dbConversation.getChatType());
        DBClient.getInstance().sendMessage(dbMessage, getSendXMPPMessageListener());
    }

    /**
     * Synchronized on the activity, so concurrent calls create and hand off their messages one at
     * a time; the album result calls this once per photo.
     */
    public synchronized void sendImage(String originalFilePath) {
        DBMessage dbMessage = DBMessage.createImageSendMessage(originalFilePath,  dbConversation.getUserId());
        dbMessage.setDbChatType(dbConversation.getChatType());
        DBClient.getInstance().sendMessage(dbMessage, getSendXMPPMessageListener());
    }

    /**
     * 发送文件
     */
    public void sendFile(FileChatMessgaeBean fileChatMessgaeBean) {
        // The message is built from the file's path; getFile must return a non-null File.
        File file = fileChatMessgaeBean.getFile();
        DBMessage dbMessage = DBMessage.createFileSendMessage(file.getPath(), dbConversation.getUserId());
        dbMessage.setDbChatType(dbConversation.getChatType());
        DBClient.getInstance().sendMessage(dbMessage, getSendXMPPMessageListener());
    }

    public void sendVideo(String videoPath) {
        DBMessage dbMessage = DBMessage.createVideoSendMessage(videoPath, dbConversation.getUserId());
        dbMessage.setDbChatType(dbConversation.getChatType());
        DBClient.getInstance().sendMessage(dbMessage, getSendXMPPMessageListener());
    }

    /**
     * Inserts at the selection start, so a selected range is not replaced; the text goes in front
     * of it.
     */
    public void setEditTextContent(String atContent) {
        int index = input_menu.getEditText().getSelectionStart();
        Editable editable = input_menu.getEditText().getText();
        editable.insert(index, atContent);

    }

    public void deleteEditTextContent() {
        if (!TextUtils.isEmpty(input_menu.getEditText().getText())) {
            // Sends a DEL key event through the edit text, so the deletion follows the view's
            // normal key handling, the same as a keyboard backspace. Nothing is sent when the
            // input is empty.
            KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
            input_menu.getEditText().dispatchKeyEvent(event);
        }
    }

    public void resetChatInputMenuView() {
        hideImm();
        input_menu.resetState();
    }

    @Override
    protected void onDestroy() {
        // Removes exactly what onCreate registered. Without this, the client and
        // LocalBroadcastManager would keep calling into a destroyed activity.
        DBClient.getInstance().removeMessageListener(this);
        DBClient.getInstance().removeChangeChatRoomMember(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sendStateReceiver);
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_left_one:
                finish();
                break;

            case R.id.rl_title_right_two:
                if (isGroupChat) {
                    // Both details screens get the conversation and are started for result;
                    // onActivityResult handles what they return.
                    startActivityForResult(new Intent(this, GroupChatDetailsActivity.class).putExtra("dbConversation", dbConversation), REQUEST_CODE_GROUP_CHAT_DETAILS
                    );
                } else {
                    startActivityForResult(new Intent(this, SingleChatDetailsActivity.class).putExtra("dbConversation", dbConversation), REQUEST_CODE_CHAT_DETAILS
                    );
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessageReceived(final DBMessage dbMessage) {
        PLog.d("SendXMPPMessageListener", "onMessageReceived");
        // Only messages whose other id equals this conversation's user id are shown. A message
        // whose id is already in dbMessageMap replaces the recorded row in place; any other
        // message is appended to the end.
        if (null != dbMessage && dbMessage.getOtherId().equals(dbConversation.getUserId())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DBMessage mapDBMessage= dbMessageMap.get(dbMessage.getDbObjectMessage().getMessageId());
                    if(mapDBMessage!=null) {
                        int position=chatMessageList.getData().indexOf(mapDBMessage);
                        if(position>=0){
                            chatMessageList.getData().remove(position);
                            chatMessageList.getData().add(position,dbMessage);
                        }
                    }else {
                        chatMessageList.getData().add(dbMessage);
                    }
                    // Marks read on every accepted message, so an open conversation does not build
                    // up unread counts.
                    if(dbConversation!=null) {
                        dbConversation.markAllMessageAsRead();
                    }
                    chatMessageList.getAdapter().notifyDataSetChanged();
                }
            });

        }
    }

    /**
     * 发送失败(非好友、不在群里等): 把列表中的这条消息换成数据库中已标为失败的那条
     */
    private BroadcastReceiver sendStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries a ChatMessgaeEntity. A missing entity, or an id not in
            // dbMessageMap, is ignored. Otherwise the row is swapped for the copy that DBClient
            // returns for that id.
            ChatMessgaeEntity entity = (ChatMessgaeEntity) intent.getSerializableExtra("chatMessgaeEntity");
            DBMessage mapDBMessage = entity == null ? null : dbMessageMap.get(entity.getMessageId());
            if (mapDBMessage != null) {
                changeDBMessagerefreshListView(mapDBMessage, DBClient.getInstance().getDBMessage(entity.getMessageId()));
            }
        }
    };

    @Override
    public void onChangeChatRoomMember(String roomId) {
        // Reacts only when the changed room is this conversation. The null check covers a callback
        // that arrives before onCreate has set dbConversation.
        if (dbConversation != null && dbConversation.getUserId().equals(roomId)) {
            // Reported on the XMPP thread; the title's views change on the UI thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setActivityTitle();
                }
            });
        }

    }


    /**
     * filePath is read when the camera request returns and is sent as an image, so it must already
     * hold the capture path by then.
     */
    public Uri mPhotoUri;
    public String filePath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every photo in the list is sent as its own message. The video is only
        // used when there are no photos.
        if (ChatInputMenuPictureFragment.REQUEST_CODE_ALBUM == requestCode && resultCode == RESULT_OK) { //Chat
            // The album picker returns a "PHOTOS" list and a "VIDEOS" string. data must be
            // non-null here, because it is dereferenced without a check.
            List<String> images = (List<String>) data.getSerializableExtra("PHOTOS");
            String vide = (String) data.getSerializableExtra("VIDEOS");
            if (images != null && images.size() > 0) {
                for (int i = 0; i < images.size(); i++) {
                    PLog.d(tag, "图片地址_" + images.get(i));
                    String originalFilePath = images.get(i);
                    sendImage( originalFilePath);
                }
            } else if (!TextUtils.isEmpty(vide)) {
                sendVideo(vide);
            } else {
                showToast("文件错误");
            }

        } else if (ChatInputMenuPictureFragment.REQUEST_CODE_PHOTOGRAPH == requestCode && resultCode == RESULT_OK) { //CAMERA
            sendImage(filePath);
        } else if (ChatInputMenuMoreFragment.REQUEST_CODE_RECORDING == requestCode && resultCode == RESULT_OK) {              //相机视频
            // The recorded video is sent using the path part of the returned URI, turned into an
            // absolute file path.
            Uri Video = data.getData();
            File file = new File(Video.getPath());
            sendVideo(file.getAbsolutePath());
        } else if (REQUEST_CODE_CHAT_DETAILS == requestCode && resultCode == RESULT_OK) {
            chatMessageList.getData().clear();
            chatMessageList.refreshListView();
        } else if (REQUEST_CODE_GROUP_CHAT_DETAILS == requestCode && resultCode == REQUEST_CODE_CHAT_DETAILS) {
            chatMessageList.getData().clear();
            chatMessageList.refreshListView();
        } else if (REQUEST_CODE_GROUP_CHAT_DETAILS == requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent().putExtra("roomId", getIntent().getStringExtra("roomId")).putExtra("roomType", getIntent().getStringExtra("roomType")));
            finish();
        } else if (REQUEST_CODE_GIVEN == requestCode && resultCode == RESULT_OK) {
            // Appends a picked contact's mention. If the input already ends in "@", that "@" is
            // dropped before appending " @nickname". For example, "hi @" with Ann becomes "hi
            // @Ann", "hi" becomes "hi @Ann", and an empty input becomes "@Ann".
            DBContacts dbContacts = (DBContacts) data.getSerializableExtra("dbContacts");
            if (dbContacts != null) {
                DBAtUser dbAtUser = new DBAtUser();
                dbAtUser.setUserId(dbContacts.getUserid());
                dbAtUser.setNickName(dbContacts.getNickname());
                vagueAtUsersList.add(dbAtUser);

                String at ="@"+ dbContacts.getNickname() ;
                String editText = input_menu.getEditText().getText().toString();
                if (TextUtils.isEmpty(editText)) {
                    input_menu.setEditText(at);
                } else {
                    if (editText.subSequence(editText.length() - 1, editText.length()).equals("@")) {
                        input_menu.setEditText(editText.substring(0, editText.length() - 1) + " " + at);
                    } else {
                        input_menu.setEditText(editText + " " + at);
                    }
                }
                input_menu.getEditText().setSelection(input_menu.getEditText().getText().length());
            }
        } else if (REQUEST_CODE_AT == requestCode && resultCode == RESULT_OK) {
            // Same as the avatar long press: adds the contact to the picked list and appends
            // "@nickname", with a leading space only when the input is not empty.
            DBContacts dbContacts = (DBContacts) data.getSerializableExtra("dbContacts");
            if (dbContacts != null) {
                DBAtUser dbAtUser = new DBAtUser();
                dbAtUser.setUserId(dbContacts.getUserid());
                dbAtUser.setNickName(dbContacts.getNickname());
                vagueAtUsersList.add(dbAtUser);
                String editText = input_menu.getEditText().getText().toString();
                input_menu.addContenEditText((TextUtils.isEmpty(editText) ? "" : " ") + "@" + dbContacts.getNickname());
                input_menu.getEditText().setSelection(input_menu.getEditText().getText().length());
            }
        } else if (ChatActivity.REQUEST_CODE_FILE_DOWNLOAD_SUCCESSON == requestCode && resultCode == RESULT_OK&&data!=null&&!TextUtils.isEmpty(data.getStringExtra("messageId"))) {
            String messageId=data.getStringExtra("messageId");
            DBMessage newsDBMessage= DBClient.getInstance().getDBMessage(messageId);
            DBMessage mapDBMessage= dbMessageMap.get(messageId);
            if(newsDBMessage!=null&&mapDBMessage!=null) {
                changeDBMessagerefreshListView(mapDBMessage,newsDBMessage);
            }
        }else if (requestCode == 100 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("path");
            sendVideo(path);
        }else if (REQUEST_CODE_FILE == requestCode && resultCode == RESULT_OK) {
                // Each selected file is sent as its own message, in list order.
                List<FileChatMessgaeBean>  fileChatMessgaeBeanList = (List<FileChatMessgaeBean>) data.getSerializableExtra("messageFileList");
                if (fileChatMessgaeBeanList != null && fileChatMessgaeBeanList.size() > 0) {
                    for (FileChatMessgaeBean fileChatMessgaeBean: fileChatMessgaeBeanList) {
                        sendFile(fileChatMessgaeBean);
                    }
            }

        }


    }

    public boolean isFriendOrInRoom() {
        return  true;
    }

    public boolean isGroupChat() {
        return this.isGroupChat;
    }



    public List<DBAtUser> getAtusersList(String content) {
        if (vagueAtUsersList != null && vagueAtUsersList.size() > 0) {
            List<DBAtUser> dbAtUserList = new ArrayList<DBAtUser>();
            for (DBAtUser dbAtUser : vagueAtUsersList) {
                if (content.contains("@"+dbAtUser.getNickName())) {
                    dbAtUserList.add(dbAtUser);
                }
            }
            return dbAtUserList;
        } else {
            return null;
        }
    }

    public void clearVagueAtUsersList() {
        vagueAtUsersList.clear();
    }

    public long getSearchMessageChatTime() {
        return searchMessageChatTime;
    }
    public void setSearchMessageChatTime(long searchMessageChatTime) {
        this.searchMessageChatTime = searchMessageChatTime;
    }
    /**
     * Reads ChatMessageList's public flag directly.
     */
    public boolean getFirstSearchAnimation(){
          return  chatMessageList.firstSearchAnimation;
    }


    public boolean isEdittextSecretary(String content){
        boolean booleanen=false;
        if(vagueAtUsersList!=null||vagueAtUsersList.size()!=0){
            for (DBAtUser dbAtUser : vagueAtUsersList) {
                if(DBClient.getInstance().getCurrentUser().getSecretaryUserId().equals(dbAtUser.getUserId())&&content.contains("@"+dbAtUser.getNickName())){
                    return  true;
                }
            }
        }
        return booleanen;
    }

    public ImageView getMicImageView(){
        return iv_micImage;
    }

    public DBConversation getDBConversation() {
        return dbConversation;
    }

    public interface ChangeSendMessageStateCallback {
        void onMessageState(ChatRow chatRow, DBMessage defeatDBMessage, boolean isFail);
    }

    /**
     * Puts newsDBMessage at the old object's index when found; if it is not found, the list is
     * left as is. Own messages then use refreshSelectLast and received ones use refreshListView,
     * and either refresh runs even when nothing was replaced.
     */
    private void changeDBMessagerefreshListView(DBMessage oldDBMessage,DBMessage newsDBMessage){
        int pot = chatMessageList.getData().indexOf(oldDBMessage);
        if(pot>=0) {
            chatMessageList.getData().remove(pot);
            chatMessageList.getData().add(pot, newsDBMessage);
        }
        if(oldDBMessage.isOwnSend()) {
            chatMessageList.refreshSelectLast();
        }else {
            chatMessageList.refreshListView();
        }

    }

    /**
     * Resends a message that already has a row, without appending it or recording it in
     * dbMessageMap. On completion the original object is swapped for the completed one. On failure
     * the original is marked failed in place and redrawn.
     */
    public void retryChatMessage(final DBMessage dbMessage){
        DBClient.getInstance().sendMessage(dbMessage, new SendXMPPMessageListener() {
            @Override
            public void onBeingSend(final DBMessage beingDBMessage) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PLog.d("retryChatMessage", "onBeingSend" );
                        // The row already exists, so starting the send only needs a redraw.
                        chatMessageList.getAdapter().notifyDataSetChanged();
                        CallBackUtil.sendOwnSendMessageListenerList();
                    }
                });
            }

            @Override
            public void onCompleted(final DBMessage completedDBMessage) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        changeDBMessagerefreshListView(dbMessage,completedDBMessage);
                    }
                });

            }

            @Override
            public void onException(final String s, final DBMessage xceptiondDBMessage) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PLog.d("retryChatMessage", "onException_"+s);
                        dbMessage.setDbSendMessageState(DBSendMessageState.SEND_STATE_FAIL);
                        chatMessageList.getAdapter().notifyDataSetChanged();
                        showToast("发送失败,请重试");
                    }
                });
            }
        });

    }



    /**
     * Lets other code record a message so that later updates can find its row. The null check
     * covers calls made before onCreate has created the map.
     */
    public void addDBMessageMap(String key,DBMessage dbMessage){
        if(dbMessageMap!=null){
         dbMessageMap.put(key,dbMessage);
        }

    }
}
