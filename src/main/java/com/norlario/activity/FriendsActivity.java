/*
 * Shows the user's contacts in a list whose header row opens friend invitations and carries an
 * unread badge. Contacts come from the server, with a fallback to the local database on error or
 * exception. The first load sets the list data and later reloads update it. The activity registers
 * itself as an invitation listener when its view is built, unregisters in onDestroy, and refreshes
 * the badge each time an invitation callback completes.
 */
package com.norlario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.customViews.PhoneAddressListView;
import com.db.DBClient;
import com.db.bean.DBContacts;
import com.db.listener.FriendsAddInvitationsListener;
import com.db.listener.GetAllContactsListListener;

import java.util.List;

/**
 * 好友页面
 *
 */
public class FriendsActivity extends ActivityGlobalFrame implements FriendsAddInvitationsListener {
    private View view;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_friends, null);

        getTitleMain().titleSetTitleText("好友");
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Registered here and removed in onDestroy, so invitation callbacks reach only a live
        // activity.
        DBClient.getInstance().addFriendsAddInvitationsListener(this);
        initView();
        requestFriends(false);
        return view;
    }

    private PhoneAddressListView phoneAddressListView;
    private TextView tv_unread;

    public void initView() {
        phoneAddressListView = view.findViewById(R.id.phoneAddressListView);
        // The header is added before any data, so list position 0 is always the header row.
        phoneAddressListView.getListview().addHeaderView(getHeadView());
        phoneAddressListView.getListview().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the header and contact rows are shifted by one, so tapping
                // position 3 opens adapter item 2.
                if (i != 0) {
                    DBContacts dbContacts = (DBContacts) phoneAddressListView.getAdapter().getItem(i - 1);
                    startActivityForResult(new Intent(FriendsActivity.this, PersonalDetailsActivity.class).putExtra("id", dbContacts.getUserid()), PERSONAL_DETAILS_FRIENDS_REQUEST_CODE);
                }

            }
        });
    }

    private View getHeadView() {
        View view = View.inflate(context, R.layout.listview_head_activity_friends, null);
        tv_unread = view.findViewById(R.id.tv_unread);
        view.findViewById(R.id.ll_new_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the badge when the user opens the invitations screen.
                if (tv_unread.getVisibility() == View.VISIBLE) {
                    tv_unread.setVisibility(View.INVISIBLE);
                }
                startActivityForResult(new Intent(FriendsActivity.this, NewsFriendsActivity.class), NEW_FRIENDS_REQUEST_CODE);
            }
        });
        //设置未读数
        if (DBClient.getInstance().getAddFriendUnread() > 0) {
            tv_unread.setText(String.valueOf(DBClient.getInstance().getAddFriendUnread()));
            tv_unread.setVisibility(View.VISIBLE);
        }


        return view;
    }


    /**
     * isUpdataData picks updataData over setData for whichever source answers, so the first load
     * (false) sets the data and later reloads (true) update it.
     */
    private void requestFriends(final boolean isUpdataData) {
        DBClient.getInstance().getServiceAllContactsList(new GetAllContactsListListener() {
            @Override
            public void onError(int i, String s) {
                showLocatData(isUpdataData);
            }

            @Override
            public void onCompleted(List<DBContacts> list) {
                showNetWorkData(isUpdataData, list);
            }

            @Override
            public void onException(String s) {
                showLocatData(isUpdataData);
            }
        });
    }

    public void showNetWorkData(boolean isUpdataData, List<DBContacts> list) {
        //网络通讯录获取成功
        if (isUpdataData) {
            phoneAddressListView.updataData(list);
        } else {
            phoneAddressListView.setData(list);
        }

    }

    public void showLocatData(boolean isUpdataData) {
        //网络连接失败   从本地数据库查询便捷好友通讯录
        List<DBContacts> list = DBClient.getInstance().getLocalAllContactsList();
        // A null local list leaves the current list unchanged.
        if (list != null) {
            //更新通讯录列表
            if (isUpdataData) {
                phoneAddressListView.updataData(list);
            } else {
                phoneAddressListView.setData(list);
            }
        }
    }

    public static final int NEW_FRIENDS_REQUEST_CODE = 1;
    public static final int PERSONAL_DETAILS_FRIENDS_REQUEST_CODE = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK leave the list as is. A new-friends result refetches from
        // the server, while a detail result only refreshes the list already shown.
        if (requestCode == NEW_FRIENDS_REQUEST_CODE && resultCode == RESULT_OK) {
            requestFriends(true);
        } else if (requestCode == PERSONAL_DETAILS_FRIENDS_REQUEST_CODE && resultCode == RESULT_OK) {
            phoneAddressListView.updataData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DBClient.getInstance().removeFriendsAddInvitationsListener(this);
    }

    @Override
    public void onCompleted(String s) {
        setUnread();
    }

    private void setUnread() {
        final int unread = DBClient.getInstance().getAddFriendUnread();
        // A count of zero leaves the badge as it is; View.post runs the change on the main thread,
        // whichever thread delivered the callback.
        if (unread > 0) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    tv_unread.setText(String.valueOf(unread));
                    tv_unread.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
