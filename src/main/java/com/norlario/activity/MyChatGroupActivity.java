/*
 * Lists the chat groups the current user created and the ones they joined, in two lists switched
 * by two tabs. initView wires the tabs and list clicks, then getAllChatRoom fetches every room,
 * splits the rooms by creator on a worker thread and hands both lists to the views on the UI
 * thread. A list click caches the room in listBeanMap under its room id and opens ChatActivity for
 * a result, tagged with which list it came from. When that screen returns OK with a room id and
 * type, onActivityResult looks the room up in the cache and removes it from the matching list. The
 * title's add button opens CreateGroupContactsActivity.
 */
package com.norlario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.customViews.MyGroupListView;
import com.db.DBClient;
import com.db.bean.DBChatRoom;
import com.db.bean.DBConversation;
import com.db.bean.DBUserBean;
import com.db.listener.AllChatRoomListener;
import com.db.utils.DBChatType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的群聊
 */

public class MyChatGroupActivity extends ActivityGlobalFrame implements View.OnClickListener {
    private View view;
    private View my_create_group_divider;
    private View my_add_group_divider;
    private TextView tv_my_create_group;
    private TextView tv_my_add_group;
    private MyGroupListView lv_my_create_group;
    private MyGroupListView lv_my_add_group;
    //缓存推出聊天界面的对象
    private Map<String, DBChatRoom> listBeanMap;
    //我创建的群聊
    private List<DBChatRoom> create_group_list;
    //我加入的群聊
    private List<DBChatRoom> add_group_list;
    /**
     * Its user id is compared with each room's creator to decide which list the room joins.
     */
    private DBUserBean dbUserBean;
    private int colorMain;
    private int gray_999999;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_my_chat_group, null);
        getTitleMain().titleSetTitleText("我的群聊");
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getTitleMain().showImageTitleRightOnePartView(R.mipmap.button_add);
        getTitleMain().setTitleRightTwoPartViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extra createGroup set to 1 is passed to the contacts screen.
                startActivity(new Intent(context, CreateGroupContactsActivity.class).putExtra("createGroup", 1));
            }
        });
        // initView returns before the rooms arrive; the lists are filled later by the asynchronous
        // fetch.
        initView();
        return view;
    }

    private void initView() {
        dbUserBean = DBClient.getInstance().getCurrentUser();
        // Keyed by room id, so opening the same room twice overwrites one entry rather than adding
        // a second.
        listBeanMap = new HashMap<>();
        create_group_list = new ArrayList<>();
        add_group_list = new ArrayList<>();
        colorMain = getResources().getColor(R.color.app_main_color);
        gray_999999 = getResources().getColor(R.color.gray_999999);
        view.findViewById(R.id.rl_my_create_group).setOnClickListener(this);
        view.findViewById(R.id.rl_my_add_group).setOnClickListener(this);
        my_create_group_divider = view.findViewById(R.id.my_create_group_divider);
        my_add_group_divider = view.findViewById(R.id.my_add_group_divider);
        tv_my_create_group = (TextView) view.findViewById(R.id.tv_my_create_group);
        tv_my_add_group = (TextView) view.findViewById(R.id.tv_my_add_group);
        lv_my_create_group = (MyGroupListView) view.findViewById(R.id.lv_my_create_group);
        lv_my_add_group = (MyGroupListView) view.findViewById(R.id.lv_my_add_group);
        // position indexes add_group_list directly, which works because setData was given this
        // same list instance.
        lv_my_add_group.getListview().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DBChatRoom dbChatRoom = add_group_list.get(position);
                listBeanMap.put(dbChatRoom.getRoomid(), dbChatRoom);
                String to = dbChatRoom.getRoomid();
                Intent intent = new Intent(context, ChatActivity.class);
                // The stored group conversation supplies the unread count passed to the chat
                // screen.
                DBConversation dbConversation = DBClient.getInstance().getConversation(to, DBChatType.GROUP_CHAT);
                intent.putExtra("dbConversation", dbConversation);
                intent.putExtra("to", to);
                intent.putExtra("unreadNumber", dbConversation.getUnreadNumber());
                intent.putExtra("chatName", dbChatRoom.getName());
                // roomType is echoed back in the result and chooses which list the room is removed
                // from.
                intent.putExtra("roomType", ROOM_TYPE_MY_ADD);
                intent.putExtra("roomId", to);
                // Request code 1002 is the one onActivityResult checks.
                startActivityForResult(intent, 1002);
            }
        });
        // Same flow as the joined list, but it reads create_group_list and tags the intent with
        // ROOM_TYPE_MY_CREATE.
        lv_my_create_group.getListview().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DBChatRoom dbChatRoom = create_group_list.get(position);
                listBeanMap.put(dbChatRoom.getRoomid(), dbChatRoom);
                String to = dbChatRoom.getRoomid();
                Intent intent = new Intent(context, ChatActivity.class);
                DBConversation dbConversation = DBClient.getInstance().getConversation(to, DBChatType.GROUP_CHAT);
                intent.putExtra("dbConversation", dbConversation);
                intent.putExtra("to", to);
                intent.putExtra("unreadNumber", dbConversation.getUnreadNumber());
                intent.putExtra("chatName", dbChatRoom.getName());
                intent.putExtra("roomType", ROOM_TYPE_MY_CREATE);
                intent.putExtra("roomId", to);
                startActivityForResult(intent, 1002);
            }
        });
        getAllChatRoom();
    }

    private void getAllChatRoom() {
        DBClient.getInstance().getServiceAllChatRoom(new AllChatRoomListener() {
            @Override
            public void onCompleted(final List<DBChatRoom> list) {
                // Splitting runs on a new thread, and both lists are appended to without clearing,
                // so each fetch adds to what is already there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (DBChatRoom dbChatRoom : list) {
                            // A room whose creator equals the current user's id counts as created;
                            // every other room, including one with a null creator, counts as
                            // joined.
                            if (dbUserBean.getUserId().equals(dbChatRoom.getCreator())) {
                                create_group_list.add(dbChatRoom);
                            } else {
                                add_group_list.add(dbChatRoom);
                            }
                        }
                        // setData updates views, so it is posted back to the UI thread after the
                        // split.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lv_my_create_group.setData(create_group_list);
                                lv_my_add_group.setData(add_group_list);
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onException(String s) {
                // The error toast is posted with runOnUiThread so it shows on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("获取群聊失败");
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each tab row switches the visible list through setDividerView.
        switch (v.getId()) {
            case R.id.rl_my_create_group:
                setDividerView(1);
                break;
            case R.id.rl_my_add_group:
                setDividerView(2);
                break;
        }
    }

    /**
     * Type 1 shows the created list and highlights its tab; type 2 does the same for the joined
     * list; any other value changes nothing.
     */
    private void setDividerView(int type) {
        switch (type) {
            case 1:
                tv_my_create_group.setTextColor(colorMain);
                tv_my_add_group.setTextColor(gray_999999);
                lv_my_create_group.setVisibility(View.VISIBLE);
                lv_my_add_group.setVisibility(View.GONE);
                break;
            case 2:
                tv_my_create_group.setTextColor(gray_999999);
                tv_my_add_group.setTextColor(colorMain);
                lv_my_create_group.setVisibility(View.GONE);
                lv_my_add_group.setVisibility(View.VISIBLE);
                break;
        }
    }

    //创建的群聊
    private final String ROOM_TYPE_MY_CREATE = "myCreate";
    //我加入的群聊
    private final String ROOM_TYPE_MY_ADD = "myAdd";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 1002 result with RESULT_OK is handled.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            String roomId = data.getStringExtra("roomId");
            String roomType = data.getStringExtra("roomType");
            // Requires both extras to be non-empty and the room to have been cached by a click;
            // the cached bean is the same instance held in the list, so removeUpDateListView gets
            // the object it displays.
            if (!TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(roomType) && listBeanMap.get(roomId) != null) {
                DBChatRoom bean = listBeanMap.get(roomId);
                if (ROOM_TYPE_MY_CREATE.equals(roomType)) {
                    lv_my_create_group.removeUpDateListView(bean);
                } else if (ROOM_TYPE_MY_ADD.equals(roomType)) {
                    lv_my_add_group.removeUpDateListView(bean);
                }
            }
        }
    }
}
