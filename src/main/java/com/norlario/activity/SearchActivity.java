/*
 * Builds a global search screen that turns each edit of the title bar's search field into grouped
 * results for friends, phone contacts, chat records and group chats. The text watcher calls
 * readySearchResultData, which queries the local database through DBClient and the phone's
 * contacts provider and packs the hits into a SearchAllBean. setScrollViewItem then turns that
 * bean into header, row and footer views inside ll_sv. Rows, footers and the network lookup row
 * all read the shared searchContent field, so they act on the latest text. initView(Bundle) must
 * run before any typing, because it inflates the layout and fills the fields the listeners use.
 */
package com.norlario.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norlario.ConvenientApplication;
import com.norlario.R;
import com.norlario.bean.PhoneAddressListBean;
import com.norlario.bean.SearchAllBean;
import com.norlario.customViews.HeadImgView;
import com.norlario.customViews.title.MessageSearchTitleView;
import com.db.DBClient;
import com.db.bean.DBChatRoom;
import com.db.bean.DBContacts;
import com.db.bean.DBConversation;
import com.db.bean.DBSearchMessage;
import com.db.bean.DBUserBean;
import com.db.listener.SingleContactsListener;
import com.db.utils.DBChatType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @描述 搜索全局Activity
 */
public class SearchActivity extends ActivityGlobalFrame {
    private View view;
    private ScrollView scrollView;
    private LinearLayout ll_sv, ll_search_hint;
    /**
     * Pixel sizes and colors are filled once in initView and reused by every header, footer and
     * highlight built later.
     */
    private int itemMoreHeight, itemTitleHeight, itemTitlePaddingLeft, colorGray, colorMain, colorGray_9;
    private Drawable colorWhite;
    /**
     * Current user, loaded once in initView; used to keep only chat rooms that contain this user
     * and to spot the secretary account.
     */
    private DBUserBean dbUserBean;
    private MessageSearchTitleView messageSearchTitleView;
    /**
     * showItemMax caps the rows shown per section. Queries ask for showItemMax + 1 (4) hits, so a
     * fourth hit tells setScrollViewItem to add a "查看更多" footer.
     */
    private int showItemMax = 3,messageCount;
    //Item搜索内容
    private String searchContent = "";

    /**
     * Inflates the screen, swaps the default title for the search title bar, and wires cancel to
     * close the screen. The private initView runs last, because it looks up child views of the
     * freshly inflated view.
     */
    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_search, null);
        isAddTitle(false);
        messageSearchTitleView = new MessageSearchTitleView(context);
        messageSearchTitleView.addBlackView(getBlackView());
        addTitleBarView(messageSearchTitleView);
        //取消
        messageSearchTitleView.getSearchCancelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        return view;
    }

    private void initView() {
        // 39dp is the footer height, 30dp the section header height and 15dp the header's left
        // padding, converted once to pixels.
        itemMoreHeight = ConvenientApplication.dpToPx(39);
        itemTitleHeight = ConvenientApplication.dpToPx(30);
        itemTitlePaddingLeft = ConvenientApplication.dpToPx(15);
        colorGray = getResources().getColor(R.color.gray_f2f2f2);
        colorGray_9 = getResources().getColor(R.color.gray_999999);
        colorMain = getResources().getColor(R.color.app_main_color);
        colorWhite = getResources().getDrawable(R.drawable.selector_white);
        dbUserBean = DBClient.getInstance().getCurrentUser();
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        ll_sv = (LinearLayout) view.findViewById(R.id.ll_sv);
        ll_search_hint = (LinearLayout) view.findViewById(R.id.ll_search_hint);
        // Every text change reruns all queries and rebuilds the whole result list;
        // beforeTextChanged and afterTextChanged are left empty.
        messageSearchTitleView.getSearchEditTextView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming makes whitespace-only input count as empty, so e.g. "  " shows the hint
                // instead of searching.
                searchContent = s.toString().trim();
                if (!TextUtils.isEmpty(searchContent)) {
                    setScrollViewItem(readySearchResultData(searchContent), showItemMax);
                    // INVISIBLE rather than GONE keeps the hint's space in the layout while
                    // results are shown.
                    ll_search_hint.setVisibility(View.INVISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                } else {
                    // Old rows are removed so stale results do not stay behind the hint.
                    ll_sv.removeAllViews();
                    ll_search_hint.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 准备显示的好友，群组，联系人，聊天数据
     */
    private SearchAllBean readySearchResultData(String searchContent) {
        // Any list whose query returns null is left unset on the bean, and setScrollViewItem then
        // skips that section.
        SearchAllBean searchAllBean = new SearchAllBean();
        // Asks for one more friend than is shown, so the extra hit can trigger the footer.
        List<DBContacts> dbContactsList = DBClient.getInstance().fuzzyQueryNickNameLocalDBContacts(searchContent, showItemMax + 1);
        if (dbContactsList != null)
            searchAllBean.setDbContactsList(dbContactsList);

        // The room query has no limit, so the cap and the membership filter are applied in the
        // loop below.
        List<DBChatRoom> dbChatRoomListSearch = DBClient.getInstance().fuzzyQueryRoomNameLocalDBChatRoom(searchContent);
        if (dbChatRoomListSearch != null) {
            List<DBChatRoom> dbChatRoomListSearchMax = new ArrayList<>();
            for (DBChatRoom dbChatRoom : dbChatRoomListSearch) {
                // The check runs before each room is scanned, so scanning stops once more than
                // showItemMax rooms are kept; with a cap of 3 that is after the fourth room,
                // enough for the footer test.
                if(dbChatRoomListSearchMax.size() >showItemMax)
                    break;
                // A room is kept only if the current user's id is among its member ids.
                for (String userId : dbChatRoom.getUserids()) {
                    if (dbUserBean.getUserId().equals(userId))
                        dbChatRoomListSearchMax.add(dbChatRoom);
                }
            }
            searchAllBean.setDbChatRoomList(dbChatRoomListSearchMax);
        }

        List<PhoneAddressListBean> phoneAddressList = new ArrayList<>();
        // Used as a set keyed by name plus number, e.g. "Ann" and "123" give "Ann123", so repeated
        // provider rows for the same name and number appear once.
        Map<String, String> hashMap = new HashMap<>();//用来过滤重复数据
        // data1 is the phone data column. The LIKE pattern wraps the text in %, e.g. "13" becomes
        // "%13%", and matches numbers or display names containing it. The text is bound as an
        // argument, so % or _ typed by the user still act as wildcards.
        String selectProjection = "data1 like ? or " + "display_name like ?";
        String likeArg = "%" + searchContent + "%";
        // A null projection returns all columns and a null sort order leaves row order to the
        // provider.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.
                CONTENT_URI, null, selectProjection, new String[]{likeArg, likeArg}, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex
                        (ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String number = cursor.getString(cursor.getColumnIndex
                        (ContactsContract.CommonDataKinds.Phone.NUMBER));

                // The first row for each name and number pair wins; later duplicates are dropped.
                if (!hashMap.containsKey(name + number)) {
                    PhoneAddressListBean phoneAddressListBean = new PhoneAddressListBean();
                    hashMap.put(name + number, number);
                    phoneAddressListBean.setName(name);
                    phoneAddressListBean.setNumber(number);
                    phoneAddressList.add(phoneAddressListBean);
                }
            }
            // The cursor is closed once every row has been read.
            cursor.close();
            // The phone list is stored only when it holds at least one entry.
            if (phoneAddressList.size() > 0)
                searchAllBean.setPhoneAddressList(phoneAddressList);
        }

        // Message hits are also limited to showItemMax + 1 for the footer test.
        List<DBSearchMessage> dbSearchMessageList =DBClient.getInstance().fuzzyQueryTextLocalDBSearchMessage(searchContent, showItemMax + 1);
       if (dbSearchMessageList!=null)
       searchAllBean.setDbSearchMessageList(dbSearchMessageList);
        return searchAllBean;
    }

    /**
     * 设置ScrollView数据
     */
    private void setScrollViewItem(SearchAllBean searchAllBean, int max) {
        // The list is cleared first, so every call fully replaces the shown results. Sections are
        // appended in the order friends, phone contacts, chat records, group chats.
        ll_sv.removeAllViews();
        if (searchAllBean != null) {
            // Rows are built from the getMax…(max) lists, while each footer test below compares
            // the full stored list's size with max.
            List<DBContacts> dbContactsList=searchAllBean.getMaxDBContactsList(max);
            List<DBChatRoom> dbChatRoomList=searchAllBean.getMaxDBChatRoomList(max);
            List<DBSearchMessage> dbSearchMessageList=searchAllBean.getMaxDBSearchMessageList(max);
            List<PhoneAddressListBean> phoneAddressList=searchAllBean.getMaxPhoneAddressList(max);

            if (dbContactsList != null && dbContactsList.size() > 0) {
                ll_sv.addView(createItemTitle("好友"));
                for (final DBContacts dbContacts : dbContactsList) {
                    View view = LayoutInflater.from(context).inflate(R.layout.item_search_listview, null);
                    HeadImgView head_img = (HeadImgView) view.findViewById(R.id.head_img);
                    TextView tv_nickName = (TextView) view.findViewById(R.id.tv_nickName);
                    tv_nickName.setText(createColorfulText(dbContacts.getNickname()));

                    String avatar=dbContacts.getAvatar();
                    // The secretary account with no avatar gets the built-in secretary icon; any
                    // other contact gets its avatar URL or a name-based image.
                    if(dbUserBean.getSecretaryUserId().equals(dbContacts.getUserid())&&TextUtils.isEmpty(avatar)) {
                        head_img.setImageView(R.mipmap.icon_secretary);
                    } else {
                        head_img.setContent(dbContacts.getAvatar(), dbContacts.getNickname());
                    }

                    tv_nickName.setText(createColorfulText(dbContacts.getNickname()));
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Friends open their details page by user id.
                            startActivity(new Intent(context, PersonalDetailsActivity.class).putExtra("id", dbContacts.getUserid()));
                        }
                    });
                    ll_sv.addView(view);
                }
                // Example: 4 friends found with max 3 gives 4 > 3, so a footer of type 1 is added.
                if (searchAllBean.getDbContactsList().size() > max)
                    ll_sv.addView(createItemMore(1));
            }
            // The phone contacts section is added on both branches, so the network lookup row is
            // always offered for a non-null bean.
            if (phoneAddressList != null && phoneAddressList.size() > 0) {
                ll_sv.addView(createItemTitle("联系人"));
                for (final PhoneAddressListBean phoneAddressListBean : phoneAddressList) {
                    View view = LayoutInflater.from(context).inflate(R.layout.item_search_listview, null);
                    HeadImgView head_img = (HeadImgView) view.findViewById(R.id.head_img);
                    TextView tv_nickName = (TextView) view.findViewById(R.id.tv_nickName);
                    TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                    String name = phoneAddressListBean.getName();
                    String number = phoneAddressListBean.getNumber();
                    // Phone contacts have no avatar URL, so only the name is passed for the head
                    // image.
                    head_img.setContent("", name);
                    tv_nickName.setText(TextUtils.isEmpty(name) ? "" : createColorfulText(name));
                    tv_content.setText(TextUtils.isEmpty(number) ? "" : createColorfulText(number));
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Phone contacts are opened by mobile number and name instead of a
                            // user id.
                            startActivity(new Intent(SearchActivity.this, PersonalDetailsActivity.class)
                                    .putExtra("mobile", phoneAddressListBean.getNumber())
                                    .putExtra("nickName",phoneAddressListBean.getName()));
                        }
                    });
                    ll_sv.addView(view);
                }
                // The network lookup row sits after the contact rows and before the type 4 footer.
                ll_sv.addView(getInternetSearchPhoneNumber());
                if (searchAllBean.getPhoneAddressList().size() > max)
                    ll_sv.addView(createItemMore(4));
            }else{
                // With no local phone matches, the header and network lookup row still appear so
                // the user can search the server by number.
                ll_sv.addView(createItemTitle("联系人"));
                ll_sv.addView(getInternetSearchPhoneNumber());
            }
            // Each chat record row stands for one conversation; messageCount tells how many of its
            // messages matched.
            if (dbSearchMessageList != null && dbSearchMessageList.size() > 0) {
                ll_sv.addView(createItemTitle("聊天记录"));
                for (final DBSearchMessage dbSearchMessage : dbSearchMessageList) {
                    View view = LayoutInflater.from(context).inflate(R.layout.item_search_listview, null);
                    HeadImgView head_img = (HeadImgView) view.findViewById(R.id.head_img);
                    TextView tv_nickName = (TextView) view.findViewById(R.id.tv_nickName);
                    TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                    head_img.setContent(dbSearchMessage.getAvatar(),dbSearchMessage.getName());

                    String avatar=dbSearchMessage.getAvatar();
                    // The secretary check maps the conversation target to a user id through
                    // getChatUrseId before comparing.
                    if(dbUserBean.getSecretaryUserId().equals(DBClient.getInstance().getChatUrseId(dbSearchMessage.getTo()))&&TextUtils.isEmpty(avatar)) {
                        head_img.setImageView(R.mipmap.icon_secretary);
                    } else {
                        head_img.setContent(dbSearchMessage.getAvatar(), dbSearchMessage.getName());
                    }

                    // Unlike the other sections, the conversation name here is shown without
                    // highlighting.
                    tv_nickName.setText(dbSearchMessage.getName());
                    final int messageCount = dbSearchMessage.getMessageCount();
                    String firstMessageContent=dbSearchMessage.getFirstMessageContent();

                    // With exactly one match the message text is shown highlighted; otherwise a
                    // count is shown, e.g. 3 gives "3条相关聊天记录".
                    if(messageCount==1){
                        tv_content.setText(TextUtils.isEmpty(firstMessageContent) ? "" : createColorfulText(firstMessageContent));
                    }else
                    tv_content.setText(messageCount+"条相关聊天记录");

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                              // One match opens the chat directly, passing the conversation, name
                              // and chatTime together with type 1. Several matches open
                              // SearchMoreActivity with type 5 and the conversation target as
                              // otherid, so it can list that conversation's hits.
                              if(messageCount==1){
                                  String to = dbSearchMessage.getTo();
                                  Intent intent = new Intent(context, ChatActivity.class);
                                  DBConversation dbConversation = DBClient.getInstance().getConversation(
                                          to, dbSearchMessage.getDbChatType());
                                  intent.putExtra("dbConversation",dbConversation);
                                  intent.putExtra("to",to);
                                  intent.putExtra("chatName",dbSearchMessage.getName());
                                  intent.putExtra("chatTime",dbSearchMessage.getChatTime());
                                  intent.putExtra("type",1);
                                  startActivity(intent);
                              }else{
                                  Intent intent=new Intent(context, SearchMoreActivity.class);
                                  intent.putExtra("type", 5);
                                  intent.putExtra("searchContent", searchContent);
                                  intent.putExtra("otherid", dbSearchMessage.getTo());
                                  startActivity(intent);
                              }
                        }
                    });
                    ll_sv.addView(view);
                }
                if (searchAllBean.getDbSearchMessageList().size() > max)
                    ll_sv.addView(createItemMore(3));
            }
            // Group chats show their member count, e.g. 5 member ids gives "5人", and use footer
            // type 2.
            if (dbChatRoomList != null && dbChatRoomList.size() > 0) {
                ll_sv.addView(createItemTitle("群聊"));
                for (final DBChatRoom dbChatRoom : dbChatRoomList) {
                    View view = LayoutInflater.from(context).inflate(R.layout.item_search_listview, null);
                    HeadImgView head_img = (HeadImgView) view.findViewById(R.id.head_img);
                    TextView tv_nickName = (TextView) view.findViewById(R.id.tv_nickName);
                    TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                    tv_nickName.setText(createColorfulText(dbChatRoom.getName()));
                    tv_content.setText(dbChatRoom.getUserids().length+"人");
                    head_img.setContent(dbChatRoom.getAvatar(), dbChatRoom.getName());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String to = dbChatRoom.getRoomid();
                            Intent intent = new Intent(context, ChatActivity.class);
                            // The conversation is looked up as a group chat by room id, and its
                            // unread count is passed on to ChatActivity.
                            DBConversation dbConversation = DBClient.getInstance().getConversation(
                                    to, DBChatType.GROUP_CHAT);
                            intent.putExtra("dbConversation", dbConversation);
                            intent.putExtra("to", to);
                            intent.putExtra("chatName", dbChatRoom.getName());
                            intent.putExtra("unreadNumber", dbConversation.getUnreadNumber());
                            startActivity(intent);
                        }
                    });
                    ll_sv.addView(view);
                }
                if (searchAllBean.getDbChatRoomList().size() > max)
                    ll_sv.addView(createItemMore(2));
            }
        }
    }
    /**网络搜索联系人*/
    private View getInternetSearchPhoneNumber() {
        // Builds the row that looks up the search text as a mobile number on the server.
        View phoneNumberView = LayoutInflater.from(context).inflate(R.layout.internet_search_phone_number, null);
        TextView tv_phoneNumber = (TextView) phoneNumberView.findViewById(R.id.tv_phoneNumber);
        // The text is read when the row is built, but the click handler reads searchContent again,
        // so the lookup uses whatever the field holds at click time.
        tv_phoneNumber.setText(TextUtils.isEmpty(searchContent) ? "" : createColorfulText(searchContent));
        phoneNumberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking with empty text does nothing.
                if(!TextUtils.isEmpty(searchContent)){
                    // A found contact opens its details page; onError shows the message from the
                    // callback, and onException shows a fixed network error message.
                    DBClient.getInstance().searchContactsByMobile(searchContent, new SingleContactsListener() {
                        @Override
                        public void onError(int errorCode, String erroeMsg) {
                            showToast(erroeMsg);
                        }

                        @Override
                        public void onCompleted(DBContacts dbContacts) {
                            startActivity(new Intent(context, PersonalDetailsActivity.class).putExtra("id", dbContacts.getUserid()));
                        }

                        @Override
                        public void onException(String msg) {
                            showToast("网络异常,请重试");
                        }
                    });
                }
            }
        });
        return phoneNumberView;
    }

    /**
     * 初始化标题
     */
    private View createItemTitle(String text) {
        // Section header: 12sp gray text on a light gray band, itemTitleHeight tall, with left
        // padding and vertical centering.
        TextView textView = new TextView(context);
        textView.setTextSize(12);
        textView.setText(text);
        textView.setTextColor(colorGray_9);
        textView.setBackgroundColor(colorGray);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemTitleHeight);
        textView.setPadding(itemTitlePaddingLeft, 0, 0, 0);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * 初始化尾部
     */
    private View createItemMore( final int type) {
        // Footer that opens SearchMoreActivity with the section's type and the current search
        // text. The codes used here are 1 friends, 2 group chats, 3 chat records and 4 phone
        // contacts; 5 is sent only by multi-match chat record rows.
        TextView textView = new TextView(context);
        textView.setTextSize(12);
        textView.setText("查看更多");
        textView.setTextColor(colorMain);
        // Loads the white selector drawable fresh for each footer instead of sharing one instance.
        textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_white));
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemMoreHeight);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(layoutParams);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,SearchMoreActivity.class);
                intent.putExtra("type",type);
                intent.putExtra("searchContent",searchContent);
                startActivity(intent);
            }
        });
        return textView;
    }

    /**
     * 高亮文本中与搜索内容匹配的部分（忽略大小写）
     */
    private CharSequence createColorfulText(String text) {
        // Colors every non-overlapping match of searchContent in text, ignoring case, by searching
        // lowercase copies and placing spans on the original. It relies on searchContent being
        // non-empty, which holds because rows are built only after onTextChanged checks it.
        SpannableString spanText = new SpannableString(text);
        String tempText = text.toLowerCase();
        String tempSearchContent = searchContent.toLowerCase();
        int index = 0, indexMax = text.length(),searchKeyLength=searchContent.length();
        while (index < indexMax) {
            // Example: text "AbcabC" and search "bc" give "abcabc". The first search finds 1 and
            // colors [1,3), then the next search from 3 finds 4 and colors [4,6). The index
            // becomes 6, which equals the length and ends the loop.
            int indexOf = tempText.indexOf(tempSearchContent, index);
            if (indexOf == -1) {
                // No further match: jumping to the end stops the loop.
                index = indexMax;
            } else {
                index = indexOf + searchKeyLength;
                // INCLUSIVE_EXCLUSIVE colors from the match start up to, but not including, the
                // index right after it.
                spanText.setSpan(new ForegroundColorSpan(colorMain), indexOf, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spanText;
    }

}
