package com.norlario.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.activity.ChatActivity;
import com.norlario.activity.GroupChatDetailsActivity;
import com.norlario.customViews.HeadImgView;
import com.norlario.customViews.LoadMoreFooterNormal;
import com.norlario.dialog.ConversationMessageDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.FormatTimeUtils;
import com.norlario.utils.StringUtils;
import com.db.DBClient;
import com.db.bean.DBConversation;
import com.db.bean.DBUserBean;
import com.db.utils.DBChatMessageType;
import com.db.utils.DBChatType;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the local conversations from DBClient. A header row shows the desktop login state, and a
 * placeholder image replaces the list when there are no conversations.
 */
public class MessageFragment extends BaseFragment {

    private ListView listView;

    private MyAdapter adapter;

    private List<DBConversation> dbConversationList;

    private LoadMoreListViewContainer loadMoreListViewContainer;

    private LoadMoreFooterNormal footer;

    private PtrFrameLayout reflushView;

    private ImageView iv_activty_load_data_empty;

    private View view;

    private LinearLayout ll_listview;

    private LinearLayout ll_computer_login_state;

    private DBUserBean dbUserBean;


    public static MessageFragment newInstance() {
        MessageFragment fragment = new MessageFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_conversation, null);

        initView();

        return view;
    }

    private void initView() {

        // Read once here. getView compares each single chat's user id with this user's secretary
        // id, so this must be set before refresh() first binds rows.
        dbUserBean = DBClient.getInstance().getCurrentUser();
        dbConversationList = new ArrayList<>();
        listView = (ListView) view.findViewById(R.id.listView);
        iv_activty_load_data_empty = (ImageView) view.findViewById(R.id.iv_activty_load_data_empty);
        ll_listview = (LinearLayout) view.findViewById(R.id.ll_listview);


        // The adapter holds this same list instance. refresh() clears and refills it in place so
        // the adapter sees the change, so don't assign a new list here after this point.
        adapter = new MyAdapter(dbConversationList);
        // The header is added before setAdapter, as older ListView versions require. Adapter
        // indexes do not count the header, so the click and divider logic use i directly.
        listView.addHeaderView(getHeaderView());

        listView.setAdapter(adapter);
        //下拉刷新
        View headerView = new View(context);
        reflushView = (PtrFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
        reflushView.disableWhenHorizontalMove(true);
        reflushView.setHeaderView(headerView);
        reflushView.setKeepHeaderWhenRefresh(false);
        reflushView.setLoadingMinTime(500);
        reflushView.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down starts only when the list is scrolled to its top, so it does not take
                // over normal upward scrolling.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

            }
        });

        //listview刷新

        refresh();

    }

    /**
     * Keeps ll_computer_login_state in a field for setDesktopView. Until this runs, that field is
     * null and setDesktopView does nothing.
     */
    private View getHeaderView() {

        View view = View.inflate(context, R.layout.head_listview_conversation, null);

        ll_computer_login_state = (LinearLayout) view.findViewById(R.id.ll_computer_login_state);
        ll_computer_login_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return view;
    }

    /**
     * Reloads every conversation into the shared list. It calls notifyDataSetChanged and changes
     * views, so it must run on the UI thread. The delete path posts it back for this reason.
     */
    public void refresh() {


        if (dbConversationList == null) {
            dbConversationList = new ArrayList<>();
        }
        dbConversationList.clear();
        dbConversationList.addAll(DBClient.getInstance().getAllConversations());
        adapter.notifyDataSetChanged();
        // When there are no conversations, the placeholder is shown and the whole list container
        // is hidden.
        if (dbConversationList.size() == 0 || DBClient.getInstance().getAllConversations().size() == 0) {

            iv_activty_load_data_empty.setVisibility(View.VISIBLE);
            ll_listview.setVisibility(View.GONE);
        } else {

            iv_activty_load_data_empty.setVisibility(View.GONE);
            ll_listview.setVisibility(View.VISIBLE);
        }
    }


    class MyAdapter extends BaseAdapter {

        private List<DBConversation> dbConversationList;

        private int drawableMessageTop;

        private int drawableMessage;

        public MyAdapter(List<DBConversation> dbConversationList) {
            this.dbConversationList = dbConversationList;
            // Both row selectors are looked up once. Each bind then picks one from isTop.
            drawableMessageTop = R.drawable.selector_message_top;
            drawableMessage = R.drawable.selector_message;
        }

        @Override
        public int getCount() {
            return dbConversationList.size();
        }

        @Override
        public Object getItem(int i) {
            return dbConversationList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, final ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                view = View.inflate(context, R.layout.item_fragment_message, null);
                holder = new ViewHolder();
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.tv_message = (TextView) view.findViewById(R.id.tv_message);
                holder.tv_unread = (TextView) view.findViewById(R.id.tv_unread);
                holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                holder.tv_at = (TextView) view.findViewById(R.id.tv_at);
                holder.headImg = (HeadImgView) view.findViewById(R.id.headImg);
                holder.divider = view.findViewById(R.id.divider);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            //当前item
            final DBConversation dbConversation = dbConversationList.get(i);
            boolean isTop = dbConversation.isTop();//是否置顶标记
            view.setBackgroundResource(isTop ? drawableMessageTop : drawableMessage);
            String nickName = dbConversation.getNickName();
            String headUrl = dbConversation.getAvatarUrl();
            String groupUserName = "";
            boolean isSecretary = false;//是否小助手标记
            DBChatType dbChatType = dbConversation.getChatType();
            if (DBChatType.SINGLE_CHAT == dbChatType) {//单聊
                // The built-in secretary icon is used only when the secretary has no avatar URL. A
                // URL, when present, still wins.
                if (dbConversation.getUserId().equals(dbUserBean.getSecretaryUserId())) {//小助手

                    if (TextUtils.isEmpty(headUrl)) {
                        isSecretary = true;
                    }
                }
            } else if (DBChatType.GROUP_CHAT == dbChatType) {//群聊

                //获取群聊成员名称
                String groupMemberName = "";
                if (dbConversation.getDbMessage() != null) {
                    groupMemberName = dbConversation.getDbMessage().getGroupChatMemberNickName();
                }
                if (!TextUtils.isEmpty(groupMemberName)) {
                    // Info messages get no sender prefix. Longer names are cut to 8 characters: a
                    // 10-character name becomes its first 8 characters, then "...", then ": ".
                    if ((DBChatMessageType.TYPE_INFO != dbConversation.getMessageType())) {
                        if (groupMemberName.length() > 8) {
                            groupMemberName = groupMemberName.substring(0, 8) + "...";
                        }
                        groupUserName = groupMemberName + ": ";
                    }
                }
            }
            //是否有人@自己
            holder.tv_at.setText(dbConversation.isAt() ? "[有人@我] " : "");

            DBChatMessageType messageType = dbConversation.getMessageType();
            String content = "";
            if (dbConversation.getDbMessage() != null) {

                if (!TextUtils.isEmpty(dbConversation.getDbMessage().getChatMessageBoby())) {
                    content = dbConversation.getDbMessage().getChatMessageBoby();
                }
            }
            // With no body text the row shows nothing, not even the group sender prefix.
            if (TextUtils.isEmpty(content)) {
                holder.tv_message.setText("");
            } else {
                holder.tv_message.setText(groupUserName + content);
            }

            if (isSecretary) {//小助手

                holder.headImg.setImageView(R.mipmap.icon_secretary);
            } else {
                //加载头像
                holder.headImg.setContent(headUrl, "");
            }
            holder.tv_name.setText(nickName);
            int unreadCount = dbConversation.getUnreadNumber();
            holder.tv_unread.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
            holder.tv_unread.setText(StringUtils.maxUnreadMessage99(unreadCount));
            //设置消息内容着色
            if (unreadCount > 0) {

                // Red text is used only for unread media, location and file messages. All other
                // types keep plain text even when unread.
                if ((DBChatMessageType.TYPE_IMAGE == messageType) || (DBChatMessageType.TYPE_VIDEO == messageType)
                        || (DBChatMessageType.TYPE_AUDIO == messageType) || (DBChatMessageType.TYPE_LOCATION == messageType)
                        || (DBChatMessageType.TYPE_FILE == messageType)) {

                    holder.tv_message.setText(colorfulText(groupUserName + content, content));
                }
            }
            try {

                // If formatting the time throws NumberFormatException, the row shows "--" instead
                // of failing the bind.
                long chatTime = dbConversation.getChatTime();
                holder.tv_time.setText(FormatTimeUtils.getMainDateFormat(chatTime));
            } catch (NumberFormatException e) {

                e.printStackTrace();
                holder.tv_time.setText("--");
            }
            //是否显示分割线
            holder.divider.setVisibility(i == dbConversationList.size() - 1 ? View.INVISIBLE : View.VISIBLE);
            final ViewHolder finalHolder = holder;
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Only the badge on screen is hidden. The unread count is passed to
                    // ChatActivity unchanged.
                    finalHolder.tv_unread.setVisibility(View.GONE);
                    String otherid = dbConversation.getUserId();
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("dbConversation", dbConversation);
                    intent.putExtra("to", otherid);
                    intent.putExtra("unreadNumber", dbConversation.getUnreadNumber());
                    intent.putExtra("chatName", dbConversation.getNickName());
                    startActivity(intent);
                }
            });

            //长按事件
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    //打开Dialog
                    DialogUtils.createConversationMessageDialog(context, new ConversationMessageDialog.OnClickListener() {
                        @Override
                        public void onGroupSetClick() {

                            startActivity(new Intent(getActivity(), GroupChatDetailsActivity.class).putExtra("dbConversation", dbConversation));
                        }

                        @Override
                        public void onTopClick() {

                            // Flips the flag on this row's object, then reloads the list. The
                            // background follows isTop on the next bind.
                            dbConversation.setTop(!dbConversation.isTop());
                            refresh();
                        }

                        @Override
                        public void onDeleteClick() {
                            //在后台线程中执行
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    DBClient.getInstance().deleteConversation(dbConversation.getUserId(), dbConversation.getChatType());
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            refresh();
                                        }
                                    });
                                }
                            }).start();
                        }
                    }, dbConversation.isShowGroupSet(), dbConversation.isTop());
                    // Returning true consumes the long press, so the click listener does not also
                    // open the chat.
                    return true;
                }
            });

            return view;
        }
    }

    class ViewHolder {

        TextView tv_time;

        TextView tv_name;

        TextView tv_message;

        TextView tv_unread;

        TextView tv_at;

        HeadImgView headImg;

        View divider;
    }

    //设置自定义文字颜色
    private CharSequence colorfulText(String message, String chatMessageBoby) {

        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(chatMessageBoby) || !message.contains(chatMessageBoby)) {
            return message;
        }
        SpannableString spannableString = new SpannableString(message);
        int start = message.indexOf(chatMessageBoby, 0);
        if (start != -1) {
            int end = start + chatMessageBoby.length();
            // INCLUSIVE_EXCLUSIVE means text inserted at the start of the span takes the color,
            // and text inserted at its end does not.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_f55c5c)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }


    /**
     * Does nothing before the header view exists, so a login state sent earlier is not applied
     * later.
     */
    public void setDesktopView(boolean isLogin) {

        if (ll_computer_login_state != null) {

            if (isLogin == true) {
                ll_computer_login_state.setVisibility(View.VISIBLE);
            } else {
                ll_computer_login_state.setVisibility(View.GONE);
            }
        }
    }
}
