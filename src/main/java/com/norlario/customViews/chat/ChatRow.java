/*
 * Base for chat list rows. The constructor has the subclass inflate its layout and look up its
 * views. Each setUpView call then rebinds the row to a message: setUpBaseView fills the shared
 * header (send state, avatar, nickname, timestamp, bubble background), the subclass fills its
 * content in onSetUpView, and the click handlers are wired. The context must be a ChatActivity,
 * which supplies the message list and the retry path. Subclasses also get helpers that download a
 * message's file and then show an image or start voice playback, plus a one-time alpha pulse.
 */
package com.norlario.customViews.chat;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.norlario.ConvenientApplication;
import com.norlario.R;
import com.norlario.activity.ChatActivity;
import com.norlario.activity.PersonalDetailsActivity;
import com.norlario.adapter.MessageAdapter;
import com.norlario.customViews.ChatMessageList;
import com.norlario.customViews.GlideRoundTransform;
import com.norlario.customViews.HeadImgView;
import com.norlario.customViews.SendMessageStateView;
import com.norlario.utils.ChatDateUtils;
import com.norlario.utils.ChatRowVoicePlayClickListener;
import com.norlario.utils.FileUtils;
import com.norlario.utils.NetWorkUtils;
import com.db.DBClient;
import com.db.bean.DBContacts;
import com.db.bean.DBUserBean;
import com.db.listener.HttpDownloaBack;
import com.db.messageEntity.DBMessage;
import com.db.messageEntity.message.DBAudioMessageBoby;
import com.db.utils.DBChatMessageType;
import com.db.utils.DBChatType;
import com.db.utils.DBSendMessageState;

import java.io.File;
import java.util.Date;

public abstract class ChatRow extends LinearLayout {

    private static final String TAG = ChatRow.class.getSimpleName();
    protected Activity activity;
    protected DBUserBean dbUserBean;
    protected Context context;
    protected BaseAdapter adapter;
    protected LayoutInflater inflater;
    public DBMessage dbMessage;
    protected int position;
    protected ChatMessageList.MessageListItemClickListener itemClickListener;
    protected TextView tv_name;
    protected HeadImgView headImg;
    protected View bubble;
    public SendMessageStateView sendMessageStateView;
    private ChatActivity.ChangeSendMessageStateCallback changeSendMessageStateCallback;

    /**
     * The message is stored before initView so onInflatView can choose the sent or received
     * layout; that choice lasts for the row's lifetime, as setUpView never reinflates. Because
     * initView runs inside this constructor, subclass hooks run before the subclass's own field
     * initializers, so fields they assign must not carry initializers.
     */
    public ChatRow(Context context, DBMessage dbMessage, int position, BaseAdapter adpater) {
        super(context);
        this.context = context;
        this.activity = (Activity) context;
        this.adapter = adpater;
        this.inflater = LayoutInflater.from(context);
        this.dbMessage = dbMessage;
        this.position = position;
        initView();
    }

    protected abstract void onSetUpView();

    protected abstract void onUpdateView();

    protected abstract void onInflatView();

    protected abstract void onFindViewById();

    protected abstract void onBubbleClick();
    /**
     * Lets searchAnimation play at most once per row instance; nothing resets it.
     */
    private boolean firstSearchAnimation = true;

    /**
     * The subclass inflates first, so every subclass layout must contain the shared ids looked up
     * next; onFindViewById runs after them.
     */
    private void initView() {
        onInflatView();
        dbUserBean = DBClient.getInstance().getCurrentUser();
        headImg = (HeadImgView) findViewById(R.id.headImg);
        tv_name = (TextView) findViewById(R.id.tv_name);
        bubble = findViewById(R.id.bubble);
        sendMessageStateView = (SendMessageStateView) findViewById(R.id.sendMessageStateView);
        onFindViewById();
    }

    /**
     * 设置数据
     */
    public void setUpView(DBMessage dbMessage, int position, ChatMessageList.MessageListItemClickListener itemClickListener,
                          ChatActivity.ChangeSendMessageStateCallback changeSendMessageStateCallback) {
        // Click handlers read these fields when clicked, so rebinding here redirects them to the
        // new message and listener without re-registering.
        this.itemClickListener = itemClickListener;
        this.dbMessage = dbMessage;
        this.changeSendMessageStateCallback = changeSendMessageStateCallback;
        this.position = position;
        dbUserBean = DBClient.getInstance().getCurrentUser();

        // The shared header is filled before the subclass content, and handlers are attached last.
        setUpBaseView();
        onSetUpView();
        setItemClickListener();
    }

    // 设置原始数据
    public void setUpBaseView() {
        // send_message_state 只有自己发的消息有状态
        DBSendMessageState sendMessageState = dbMessage.getDbSendMessageState();
        // Own messages that are not yet successful show their state, such as loading or failed;
        // received messages and successful sends hide the indicator.
        if (dbMessage.isOwnSend() && sendMessageState != DBSendMessageState.SEND_STATE_SUCCESS) {
            sendMessageStateView.setSendMessageState(sendMessageState);
        } else {
            sendMessageStateView.hideSendMessageState(); // hide resend button
        }

        // Only the last row of the ChatActivity list gets 5 dp bottom padding. For example, with
        // 10 messages only position 9 is padded, and every other row is reset to zero because rows
        // are reused.
        if (((ChatActivity) context).chatMessageList.getData().size() - 1 == position) {
            setPadding(0, 0, 0, ConvenientApplication.dpToPx(5));
        } else {
            setPadding(0, 0, 0, 0);
        }

        // When no contact is found, the nickname keeps this default text and the avatar stays
        // empty.
        String avatar = "", nickname = "无";
        boolean isSecretary = false;
        if (dbMessage.isOwnSend()) {
            // 发给其他人的消息，显示本人头像
            avatar = dbUserBean.getAvatar();
            nickname = dbUserBean.getNickName();
        } else {
            DBContacts dbContacts = null;
            // 判断是否为秘书的消息
            String userJid = dbUserBean.getSecretaryUserId();
            // A received message counts as from the secretary when its other party resolves to the
            // user's secretary id, or when it carries a secretary user id; this check takes
            // precedence over the single and group branches. Group messages look up the sending
            // member, not the group.
            if (DBClient.getInstance().getChatUrseId(dbMessage.getOtherId()).equals(userJid) || !TextUtils.isEmpty(dbMessage.getSecretaryUserId())) {
                isSecretary = true;
                dbContacts = DBClient.getInstance().getLocalUserIdDBContacts(DBClient.getInstance().getChatUrseId(userJid));
            } else if (DBChatType.SINGLE_CHAT == dbMessage.getDbChatType()) {
                dbContacts = DBClient.getInstance().getLocalUserIdDBContacts(DBClient.getInstance().getChatUrseId(dbMessage.getOtherId()));
            } else if (DBChatType.GROUP_CHAT == dbMessage.getDbChatType()) {
                dbContacts = DBClient.getInstance().getLocalUserIdDBContacts(DBClient.getInstance().getChatUrseId(dbMessage.getGroupChatMemberUserId()));
            }
            if (null != dbContacts) {
                avatar = dbContacts.getAvatar();
                nickname = dbContacts.getNickname();
            }
            // For secretary messages the contact avatar is always replaced, either by the
            // secretary avatar on the user record or by an empty string, which selects the
            // built-in secretary icon below.
            if (isSecretary) {
                if (!TextUtils.isEmpty(dbUserBean.getSecretaryAvatar())) {
                    avatar = dbUserBean.getSecretaryAvatar();
                } else {
                    avatar = "";
                }
            }
        }
        // 消息来源区分秘书和其他头像
        if (isSecretary && TextUtils.isEmpty(avatar)) {
            headImg.setImageView(R.mipmap.icon_secretary);
        } else {
            headImg.setContent(avatar, nickname);
        }
        headImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startPersonalDetailsActivity();
            }
        });
        tv_name.setText(nickname);

        // 用于显示发送方发送时间
        TextView timestamp = (TextView) findViewById(R.id.timestamp);
        // The first row always shows its time. A later row shows it only when the previous item is
        // null or not close in time; otherwise it is GONE, so reused rows don't keep stale text.
        if (timestamp != null) {
            if (position == 0) {
                timestamp.setText(ChatDateUtils.getTimestampString(new Date(dbMessage.getChatTime())));
                timestamp.setVisibility(View.VISIBLE);
            } else {
                // show time stamp if the message is not close enough to the previous one
                DBMessage prevDBMessage = (DBMessage) adapter.getItem(position - 1);
                if (prevDBMessage == null || !ChatDateUtils.isCloseEnough(dbMessage.getChatTime(), prevDBMessage.getChatTime())) {
                    timestamp.setText(ChatDateUtils.getTimestampString(new Date(dbMessage.getChatTime())));
                    timestamp.setVisibility(View.VISIBLE);
                } else {
                    timestamp.setVisibility(View.GONE);
                }
            }
        }

        // Custom bubble backgrounds come only from a MessageAdapter; if its drawable is null, the
        // layout's own background stays.
        if (adapter instanceof MessageAdapter) {
            if (dbMessage.isOwnSend()) {
                if (((MessageAdapter) adapter).getMyBubbleBg() != null) {
                    bubble.setBackgroundDrawable(((MessageAdapter) adapter).getMyBubbleBg());
                }
            } else {
                if (((MessageAdapter) adapter).getOtherBuddleBg() != null) {
                    bubble.setBackgroundDrawable(((MessageAdapter) adapter).getOtherBuddleBg());
                }
            }
        }
    }

    /**
     * 头像点击事件，查看用户信息
     */
    protected void startPersonalDetailsActivity() {
        // Received secretary messages open the secretary's profile. Otherwise the id is the user's
        // own, the group member's, or the resolved single-chat peer; for any other chat type the
        // activity starts with no id extra.
        if ((!dbMessage.isOwnSend() && !TextUtils.isEmpty(dbMessage.getSecretaryUserId())) || (!dbMessage.isOwnSend() && dbUserBean.getSecretaryUserId().equals(dbMessage.getOtherId()))) {
            Intent intent = new Intent(context, PersonalDetailsActivity.class);
            intent.putExtra("id", dbUserBean.getSecretaryUserId());
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, PersonalDetailsActivity.class);
            if (dbMessage.isOwnSend()) {
                intent.putExtra("id", dbUserBean.getUserId());
            } else if (DBChatType.GROUP_CHAT == dbMessage.getDbChatType()) {
                intent.putExtra("id", dbMessage.getGroupChatMemberUserId());
            } else if (DBChatType.SINGLE_CHAT == dbMessage.getDbChatType()) {
                intent.putExtra("id", DBClient.getInstance().getChatUrseId(dbMessage.getOtherId()));
            }
            context.startActivity(intent);
        }
    }

    /**
     * Appends the user's token, strips the fixed host prefix, and downloads the rest into
     * mPublicFile. Progress is ignored; success passes the saved path and failure passes the error
     * text to the callback.
     */
    protected void messageDownload(String url, String mPublicFile, final NetWorkCallback netWorkCallback) {
        url = url + dbUserBean.getToken();
        url = url.replace("http://203.0.113.10", "");
        NetWorkUtils.downloadFiles(context, url, new File(mPublicFile), NetWorkUtils.DEFAULT_TIMEOUT, new FileUtils.HttpDownloaBack() {
            @Override
            public void onLoading(long currentLength, long totalLength) {
            }

            @Override
            public void onDownloadSuccesson(File file) {
                netWorkCallback.onCompleted(file.getPath());
            }

            @Override
            public void onDownloadfail(String msg) {
                netWorkCallback.onException(msg);
            }
        });
    }

    public interface NetWorkCallback {//此处定义接口
        void onCompleted(String filePath);

        void onException(String errorMsg);
    }

    // 设置点击监听事件
    private void setItemClickListener() {
        // The long press is consumed only when a listener exists and the message is not TYPE_INFO;
        // returning false lets it fall through.
        bubble.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                boolean result = false;
                if (itemClickListener != null && DBChatMessageType.TYPE_INFO != dbMessage.getDbObjectMessage().getChatMessageType()) {
                    itemClickListener.onBubbleLongClick(dbMessage);
                    result = true;
                }
                return result;
            }
        });
        bubble.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The subclass's own handling runs before the external listener is told.
                onBubbleClick();
                if (itemClickListener != null) {
                    itemClickListener.onBubbleClick(dbMessage);
                }
            }
        });
        headImg.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null && !dbMessage.isOwnSend()) {
                    itemClickListener.onUserAvatarLongClick(dbMessage);
                }
                // Always true, so an avatar long press is consumed and no click follows, even for
                // own messages or with no listener.
                return true;
            }
        });
        sendMessageStateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only failed messages are retried. The state becomes loading before
                // retryChatMessage, so a second tap during the retry finds no failure and does
                // nothing.
                if (dbMessage.getDbSendMessageState() == DBSendMessageState.SEND_STATE_FAIL) {
                    if (null != itemClickListener) {
                        itemClickListener.onSendMessageFailure(dbMessage);
                    }
                    dbMessage.setDbSendMessageState(DBSendMessageState.SEND_STATE_LOADING);
                    ((ChatActivity) context).retryChatMessage(dbMessage);
                }
            }
        });
    }

    /**
     * Pulses alpha from 1 to 0.1 twice over 2000 ms; a null interpolator makes it linear. It plays
     * only on the row's first call.
     */
    protected void searchAnimation(final View view) {
        if (firstSearchAnimation) {
            firstSearchAnimation = false;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f, 0.1f, 1.0f, 0.1f, 1.0f);
            objectAnimator.setDuration(2000);
            objectAnimator.setInterpolator(null);
            objectAnimator.start();
        }
    }

    /**
     * On success it moves to the UI thread, loads the file into iv_pic unless the activity is
     * destroyed, and swaps the placeholder for the picture in either case. A failure leaves the
     * placeholder visible.
     */
    protected void downLoadMessageFile(final ImageView iv_pic, final MessageDefaultImageView messageDefaultImageView) {
        dbMessage.downLoadMessageFile(true, new HttpDownloaBack() {
            @Override
            public void onLoading(long currentLength, long totalLength) {

            }

            @Override
            public void onDownloadSuccesson(final File file) {
                activity.runOnUiThread(new Runnable() {
                    @RequiresApi(api = 17)
                    @Override
                    public void run() {
                        if (Util.isOnMainThread() && !activity.isDestroyed()) {
                            Glide.with(activity).load(file.getPath()).transform(new GlideRoundTransform(activity)).into(iv_pic);
                        }
                        messageDefaultImageView.setVisibility(View.GONE);
                        iv_pic.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onDownloadfail(String msg) {
            }
        });
    }

    protected void downLoadMessageFileVoice(final DBMessage dbMessage, final DBAudioMessageBoby dbAudioMessageBoby, final ImageView iv_voice) {
        dbMessage.downLoadMessageFile(true, new HttpDownloaBack() {
            @Override
            public void onLoading(long total, long current) {
            }

            @Override
            public void onDownloadSuccesson(final File file) {
                // Playback starts by invoking the listener's onClick with the bubble, as if it
                // were tapped. This callback is not posted to the UI thread, and failures are
                // ignored.
                new ChatRowVoicePlayClickListener(iv_voice, adapter, activity, dbMessage, dbAudioMessageBoby).onClick(bubble);
            }

            @Override
            public void onDownloadfail(String msg) {

            }
        });

    }
}
