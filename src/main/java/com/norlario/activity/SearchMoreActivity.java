/*
 * Shows the full result list for one category of local search: contacts, group chats, grouped chat
 * records, phone contacts, or the matching messages of a single conversation. The category comes
 * from the "type" intent extra. initView reads the extras, builds a SearchAllBean through
 * readySearchResultData and hands it to MyAdapter, and each edit in the title's search box runs
 * that query again. The adapter and the click listener both switch on the same type field and
 * index by position into the one list of the bean that matches it, so a row and its click always
 * refer to the same entry. A click opens a profile, a chat screen through intentChatActivity, or a
 * new instance of this activity scoped to one conversation; matched text is tinted by
 * createColorfulText using the current searchContent.
 */
package com.norlario.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norlario.ConvenientApplication;
import com.norlario.R;
import com.norlario.bean.PhoneAddressListBean;
import com.norlario.bean.SearchAllBean;
import com.norlario.customViews.HeadImgView;
import com.norlario.customViews.title.MessageSearchTitleView;
import com.norlario.utils.ChatDateUtils;
import com.db.DBClient;
import com.db.bean.DBChatRoom;
import com.db.bean.DBContacts;
import com.db.bean.DBConversation;
import com.db.bean.DBSearchMessage;
import com.db.messageEntity.DBMessage;
import com.db.utils.DBChatType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses the context field and the title-bar helpers inherited from ActivityGlobalFrame; the
 * screen's content is the view returned by initView(Bundle).
 */
public class SearchMoreActivity extends ActivityGlobalFrame {
    private View view;
    //需要显示item数量的最大值
    private int showItemMax = 3;
    private ListView listView;
    /**
     * These five constants are the only values the "type" extra is handled for; any other value,
     * including the default -1, produces an empty bean and therefore zero rows.
     */
    public static final int TYPE_CONTACTS = 1;//详细联系人
    public static final int TYPE_GROUP_CHAT = 2;//详细群聊

    public static final int TYPE_MESSAGE = 3;//详细聊天记录
    public static final int TYPE_PHONE_ADDRESS = 4;//详细手机通讯录
    public static final int TYPE_MESSAGE_LIST = 5;//某个会话的详细聊天记录

    /**
     * Set once in initView and then read by the query, the adapter and the click listener;
     * switching mode means starting a new instance, as the TYPE_MESSAGE click does.
     */
    private int type;//是详细哪一级 1详细联系人 2详细群聊 3详细聊天记录 4详细手机通讯录 5某个会话的详细聊天记录
    private int itemMoreHeight;//item更多高度
    private int itemTitleHeight;//头部title高度
    private int itemTitlePaddingLeft;//头部title左边距
    private int colorGray;
    private int colorGray_9;
    private int colorMain;
    private int colorWhite;

    /**
     * Also read by createColorfulText, so the highlight always follows the latest trimmed search
     * text rather than the text the list was first built with.
     */
    private String searchContent = "";//搜索内容
    private MyAdapter adapter = new MyAdapter();
    private MessageSearchTitleView messageSearchTitleView;
    /**
     * Only filled in TYPE_MESSAGE_LIST mode, where it scopes the message query to one
     * conversation.
     */
    private String otherId;
    /**
     * At most one of this and dbChatRoom is set, and only in TYPE_MESSAGE_LIST mode; they supply
     * the shared name and avatar for every row, and both stay null if the lookup finds nothing.
     */
    private DBContacts dbContacts = null;
    private DBChatRoom dbChatRoom = null;


    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_search_more, null);
        isAddTitle(false);
        messageSearchTitleView = new MessageSearchTitleView(context);
        messageSearchTitleView.addBlackView(getBlackView());
        addTitleBarView(messageSearchTitleView);
        messageSearchTitleView.getSearchBackView().setOnClickListener(new View.OnClickListener() {//返回键
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        messageSearchTitleView.getSearchCancelView().setOnClickListener(new View.OnClickListener() {//取消
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A missing extra yields -1, which matches no case anywhere below.
        type = getIntent().getIntExtra("type", -1);
        if (type == TYPE_MESSAGE_LIST) {//聊天记录
            otherId = getIntent().getStringExtra("otherid");
            if (!TextUtils.isEmpty(otherId)) {
                // Ids containing "@muc" are resolved as chat rooms and any other id as a contact,
                // both keyed by the id that getChatUrseId derives from otherId.
                if (otherId.contains("@muc")) {
                    dbChatRoom = DBClient.getInstance().getLocalDBChatRoom(DBClient.getInstance().getChatUrseId(otherId));
                } else {
                    dbContacts = DBClient.getInstance().getLocalUserIdDBContacts(DBClient.getInstance().getChatUrseId(otherId));
                }
            }
        }
        // This extra is expected to be present, because its length is read when the search box is
        // filled and createColorfulText lowercases it.
        searchContent = getIntent().getStringExtra("searchContent");
        initView();
        return view;
    }

    private void initView() {
        itemMoreHeight = ConvenientApplication.dpToPx(39);
        itemTitleHeight = ConvenientApplication.dpToPx(30);
        itemTitlePaddingLeft = ConvenientApplication.dpToPx(15);
        colorGray = getResources().getColor(R.color.gray_f2f2f2);
        colorGray_9 = getResources().getColor(R.color.gray_999999);
        colorMain = getResources().getColor(R.color.app_main_color);
        colorWhite = getResources().getColor(R.color.white);

        listView = (ListView) view.findViewById(R.id.listView);
        // The first search runs here, before the adapter is attached, so the list opens already
        // filled with the results for the text passed in.
        adapter.setData(readySearchResultData(searchContent));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the whole bean no matter the position; position then indexes
                // into the list that matches type, which is the same index getView used to draw
                // this row.
                SearchAllBean searchAllBean = (SearchAllBean) parent.getAdapter().getItem(position);
                switch (type) {
                    case TYPE_CONTACTS://跳转到个人资料
                        // These locals shadow the activity's fields of the same names, which is
                        // why the TYPE_MESSAGE_LIST branch reaches them through
                        // SearchMoreActivity.this.
                        DBContacts dbContacts = searchAllBean.getDbContactsList().get(position);
                        startActivity(new Intent(context, PersonalDetailsActivity.class).putExtra("id", dbContacts.getUserid()));
                        break;
                    case TYPE_GROUP_CHAT://跳转到聊天界面
                        DBChatRoom dbChatRoom = searchAllBean.getDbChatRoomList().get(position);
                        Intent intent = new Intent(context, ChatActivity.class);
                        // Group chats are opened with the conversation looked up by room id and no
                        // chatTime, unlike the message branches that go through
                        // intentChatActivity.
                        DBConversation dbConversation = DBClient.getInstance().getConversation(dbChatRoom.getRoomid(), DBChatType.GROUP_CHAT);
                        intent.putExtra("dbConversation", dbConversation);
                        intent.putExtra("to", dbChatRoom.getRoomid());
                        intent.putExtra("chatName", dbChatRoom.getName());
                        startActivity(intent);
                        break;
                    case TYPE_MESSAGE://跳转到聊天界面
                        DBSearchMessage dbSearchMessage = searchAllBean.getDbSearchMessageList().get(position);
                        int messageCount = dbSearchMessage.getMessageCount();
                        // Example: a conversation with exactly one matching message opens the chat
                        // at that message's time; one with 3 matches opens this activity again in
                        // TYPE_MESSAGE_LIST mode for that conversation, carrying the current
                        // search text.
                        if (messageCount == 1) {
                            intentChatActivity(dbSearchMessage.getName()
                                    , dbSearchMessage.getTo()
                                    , dbSearchMessage.getChatTime()
                                    , 1
                                    , dbSearchMessage.getDbChatType());
                        } else {//跳转到详情页面
                            Intent intentSearch = new Intent(context, SearchMoreActivity.class);
                            intentSearch.putExtra("type", TYPE_MESSAGE_LIST);
                            intentSearch.putExtra("searchContent", searchContent);
                            intentSearch.putExtra("otherid", dbSearchMessage.getTo());
                            startActivity(intentSearch);
                        }
                        break;
                    case TYPE_PHONE_ADDRESS://跳转到个人资料页面
                        PhoneAddressListBean phoneAddressListBean = searchAllBean.getPhoneAddressList().get(position);
                        // Phone-book entries have no user id, so the profile screen is given the
                        // number and display name instead.
                        startActivity(new Intent(context, PersonalDetailsActivity.class)
                                .putExtra("mobile", phoneAddressListBean.getNumber())
                                .putExtra("nickName", phoneAddressListBean.getName())
                        );
                        break;
                    case TYPE_MESSAGE_LIST://详情点击 跳转到聊天界面
                        DBMessage dbMessage = searchAllBean.getDbMessageList().get(position);
                        // Stays empty if neither a room nor a contact was resolved from otherId in
                        // initView.
                        String chatName = "";
                        if (SearchMoreActivity.this.dbChatRoom != null) {
                            chatName = SearchMoreActivity.this.dbChatRoom.getName();
                        } else if (SearchMoreActivity.this.dbContacts != null) {
                            chatName = SearchMoreActivity.this.dbContacts.getNickname();
                        }
                        intentChatActivity(chatName,
                                dbMessage.getOtherId(),
                                dbMessage.getChatTime(),
                                1,
                                dbMessage.getDbChatType());
                        break;
                }
            }
        });

        //绑定搜索编辑框
        messageSearchTitleView.getSearchEditTextView().setText(searchContent);
        // Puts the cursor after the prefilled text so typing continues at the end.
        messageSearchTitleView.getSearchEditTextView().setSelection(searchContent.length());
        messageSearchTitleView.getSearchEditTextView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text is trimmed, so " ab " searches for "ab"; whitespace-only input counts as
                // empty and clears the list through setData(null), which makes getCount return 0.
                searchContent = s.toString().trim();
                if (!TextUtils.isEmpty(searchContent)) {
                    adapter.setData(readySearchResultData(searchContent));
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setData(null);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /*
         * 准备好查询的数据
         */
    private SearchAllBean readySearchResultData(String str) {
        SearchAllBean searchAllBean = new SearchAllBean();
        switch (type) {
            case TYPE_CONTACTS://详细联系人
                List<DBContacts> dbContacts = DBClient.getInstance().fuzzyQueryNickNameLocalDBContacts(str, 0);
                searchAllBean.setDbContactsList(dbContacts);
                break;
            case TYPE_GROUP_CHAT://详细群聊
                List<DBChatRoom> dbChatRoomList = DBClient.getInstance().fuzzyQueryRoomNameLocalDBChatRoom(str);
                searchAllBean.setDbChatRoomList(dbChatRoomList);
                break;
            case TYPE_MESSAGE://详细聊天记录
                List<DBSearchMessage> dbSearchMessageList = DBClient.getInstance().fuzzyQueryTextLocalDBSearchMessage(str, 0);
                searchAllBean.setDbSearchMessageList(dbSearchMessageList);
                break;
            case TYPE_PHONE_ADDRESS://详细通讯录(搜索通讯录)
                List<PhoneAddressListBean> phoneAddressList = new ArrayList<PhoneAddressListBean>();
                Map<String, String> contactMap = new HashMap<String, String>();
                // data1 and display_name are the number and name columns of Phone rows; both use a
                // substring LIKE, so "12" matches any number or name containing 12.
                String selection = "data1 like ? or display_name like ?";
                String[] selectionArgs = new String[]{"%" + str + "%", "%" + str + "%"};
                Cursor cursor = context.getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null, selection, selectionArgs, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // 取得联系人名字
                        String name = cursor.getString(cursor.getColumnIndex("display_name"));
                        // 取得电话号码
                        String number = cursor.getString(cursor.getColumnIndex("data1"));
                        // The key is name and number joined, so a person with two numbers gives
                        // two entries while repeated identical rows collapse into one, e.g. "Ann"
                        // with "5551" becomes key "Ann5551".
                        if (!contactMap.containsKey(name + number)) {
                            PhoneAddressListBean phoneAddressListBean = new PhoneAddressListBean();
                            contactMap.put(name + number, number);
                            phoneAddressListBean.setName(name);
                            phoneAddressListBean.setNumber(number);
                            phoneAddressList.add(phoneAddressListBean);
                        }
                    }
                    // If nothing matched, the list is not stored, so getPhoneAddressList stays
                    // null and getCount falls through to 0.
                    cursor.close();
                    if (phoneAddressList.size() > 0) {
                        searchAllBean.setPhoneAddressList(phoneAddressList);
                    }
                }
                break;
            case TYPE_MESSAGE_LIST://搜索详细聊天记录
                List<DBMessage> dbMessageList = DBClient.getInstance().fuzzyQueryTextLocalDBSearchMessage(str, otherId);
                // A null result leaves the message list unset, which getCount treats as zero rows.
                if (dbMessageList != null) {
                    searchAllBean.setDbMessageList(dbMessageList);
                }
                break;
        }

        return searchAllBean;
    }

    /**
     * Holds the current bean; the row count and each row's content come from the one list in it
     * that matches the activity's type.
     */
    class MyAdapter extends BaseAdapter {

        private SearchAllBean searchAllBean;

        public MyAdapter() {

        }

        public void setData(SearchAllBean searchAllBean) {
            this.searchAllBean = searchAllBean;
        }

        @Override
        public int getCount() {
            // Stays 0 when the bean is null (empty search box) or when the list for the current
            // type was never set.
            int i = 0;
            if (searchAllBean != null) {
                if (type == TYPE_CONTACTS && searchAllBean.getDbContactsList() != null) {//详细联系人
                    i = searchAllBean.getDbContactsList().size();
                } else if (type == TYPE_GROUP_CHAT && searchAllBean.getDbChatRoomList() != null) {//详细群聊
                    i = searchAllBean.getDbChatRoomList().size();
                } else if (type == TYPE_PHONE_ADDRESS && searchAllBean.getPhoneAddressList() != null) {//详细手机通讯录
                    i = searchAllBean.getPhoneAddressList().size();
                } else if (type == TYPE_MESSAGE && searchAllBean.getDbSearchMessageList() != null) {//详细聊天记录
                    i = searchAllBean.getDbSearchMessageList().size();
                } else if (type == TYPE_MESSAGE_LIST && searchAllBean.getDbMessageList() != null) {//详情搜索
                    i = searchAllBean.getDbMessageList().size();
                }
            }
            return i;
        }

        @Override
        public Object getItem(int position) {
            // Every position returns the same bean, so callers must index its list themselves.
            return searchAllBean;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_search_listview, null);
                holder = new ViewHolder();
                holder.head_img = (HeadImgView) convertView.findViewById(R.id.head_img);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.tv_nickName = (TextView) convertView.findViewById(R.id.tv_nickName);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Hidden on each bind and shown again only in TYPE_MESSAGE_LIST mode, the one mode
            // that displays a time.
            holder.tv_time.setVisibility(View.GONE);

            switch (type) {
                case TYPE_CONTACTS:
                    //详细联系人
                    DBContacts dbContacts = searchAllBean.getDbContactsList().get(position);
                    holder.tv_nickName.setText(dbContacts.getNickname());
                    //设置头像
                    holder.head_img.setContent(dbContacts.getAvatar(), dbContacts.getNickname());
                    break;
                case TYPE_GROUP_CHAT:
                    //详细群聊
                    DBChatRoom dbChatRoom = searchAllBean.getDbChatRoomList().get(position);
                    String roomName = dbChatRoom.getName();
                    holder.tv_nickName.setText(TextUtils.isEmpty(roomName) ? "" : createColorfulText(roomName));
                    // Shows the member count, taken from the length of the room's user id array,
                    // followed by "人".
                    holder.tv_content.setText(dbChatRoom.getUserids().length + "人");
                    //设置头像
                    holder.head_img.setContent(dbChatRoom.getAvatar(), dbChatRoom.getName());
                    break;
                case TYPE_MESSAGE:
                    //详细聊天记录
                    DBSearchMessage dbSearchMessage = searchAllBean.getDbSearchMessageList().get(position);
                    int messageCount = dbSearchMessage.getMessageCount();
                    // Mirrors the click logic: a single match shows that message highlighted,
                    // while several matches show only the count followed by "相关聊天记录".
                    if (messageCount == 1) {
                        String firstMessageContent = dbSearchMessage.getFirstMessageContent();
                        holder.tv_content.setText(TextUtils.isEmpty(firstMessageContent) ? "" : createColorfulText(firstMessageContent));
                    } else {
                        holder.tv_content.setText(messageCount + "相关聊天记录");
                    }
                    holder.tv_nickName.setText(dbSearchMessage.getName());
                    //设置头像
                    holder.head_img.setContent(dbSearchMessage.getAvatar(), dbSearchMessage.getName());
                    break;
                case TYPE_PHONE_ADDRESS:
                    //详细手机通讯录
                    PhoneAddressListBean phoneAddressListBean = searchAllBean.getPhoneAddressList().get(position);

                    String phoneName = phoneAddressListBean.getName();
                    String number = phoneAddressListBean.getNumber();

                    holder.tv_nickName.setText(TextUtils.isEmpty(phoneName) ? "" : createColorfulText(phoneName));
                    holder.tv_content.setText(TextUtils.isEmpty(number) ? "" : createColorfulText(number));
                    //设置头像
                    holder.head_img.setContent("", phoneName);
                    break;
                case TYPE_MESSAGE_LIST://详情搜索
                    holder.tv_time.setVisibility(View.VISIBLE);

                    DBMessage dbMessage = searchAllBean.getDbMessageList().get(position);
                    String name = "";
                    String url = "";
                    String messageContent = dbMessage.getChatMessageBoby();

                    // Every row in this mode shares the conversation's name and avatar resolved in
                    // initView; only the message text and time differ from row to row.
                    if (SearchMoreActivity.this.dbChatRoom != null) {
                        name = SearchMoreActivity.this.dbChatRoom.getName();
                        url = SearchMoreActivity.this.dbChatRoom.getAvatar();
                    } else if (SearchMoreActivity.this.dbContacts != null) {
                        name = SearchMoreActivity.this.dbContacts.getNickname();
                        url = SearchMoreActivity.this.dbContacts.getAvatar();
                    }
                    holder.tv_nickName.setText(name);
                    holder.tv_content.setText(TextUtils.isEmpty(messageContent) ? "" : createColorfulText(messageContent));
                    //设置头像
                    holder.head_img.setContent(url, name);
                    // chatTime is read by Date as epoch milliseconds before being formatted for
                    // display.
                    holder.tv_time.setText(ChatDateUtils.getTimestampString(new Date(dbMessage.getChatTime())));
                    break;
            }

            return convertView;
        }

    }

    /**
     * Caches the four row views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView tv_content;
        HeadImgView head_img;
        TextView tv_nickName;
        TextView tv_time;
    }

    /**
     * The type parameter shadows the activity's field; both callers pass 1, which becomes
     * ChatActivity's "type" extra, and chatTime is passed alongside the conversation fetched by id
     * and chat type.
     */
    private void intentChatActivity(String chatName, String to, long chatTime, int type, DBChatType dbChatType) {
        Intent intent = new Intent(context, ChatActivity.class);
        DBConversation dbConversation = DBClient.getInstance().getConversation(to, dbChatType);
        intent.putExtra("dbConversation", dbConversation);
        intent.putExtra("to", to);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatTime", chatTime);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    //将查找出来的字符串改成主题色
    private CharSequence createColorfulText(String name) {
        SpannableString spanText = new SpannableString(name);
        String tempName = name.toLowerCase();
        String tempKey = searchContent.toLowerCase();
        int startIndex = 0;
        int lengthName = name.length();
        // Lengths come from the original strings, while the lowercase copies are used only for
        // finding match positions.
        int lengthSearchKey = searchContent.length();
        while (startIndex < lengthName) {
            int index = tempName.indexOf(tempKey, startIndex);
            // With no further match, startIndex jumps to the end so the loop exits.
            if (index == -1) {
                startIndex = lengthName;
            } else {
                // Searching resumes just past the match, so matches never overlap: "aaa" with
                // search "aa" tints only [0,2).
                startIndex = index + lengthSearchKey;
                spanText.setSpan(new ForegroundColorSpan(colorMain), index, startIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spanText;
    }

}
