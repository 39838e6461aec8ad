/*
 * Contacts tab. Its three rows open the friends list, the group-chat list, and the phone contact
 * list, the last only after READ_CONTACTS is granted. A badge appears when DBClient reports unread
 * friend requests. The fragment registers itself with DBClient for friend-invitation events in
 * onCreateView and unregisters in onDestroy. Each event refreshes the badge on the UI thread.
 */
package com.norlario.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.activity.FriendsActivity;
import com.norlario.activity.MyChatGroupActivity;
import com.norlario.activity.PhoneAddressListActivity;
import com.db.DBClient;
import com.db.listener.FriendsAddInvitationsListener;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;

/**
 * 主界面-->联系人
 */

public class LinkmanFragment extends BaseFragment implements View.OnClickListener, FriendsAddInvitationsListener {

    private View view;
    private TextView tv_news_friend_unread;

    public static LinkmanFragment newInstance() {
        LinkmanFragment fragment = new LinkmanFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_linkman, null);
        // This registration is paired with the removal in onDestroy, and onCompleted below
        // receives the events.
        DBClient.getInstance().addFriendsAddInvitationsListener(this);      //给控制添加了监听，添加了申请数
        getHeadView();
        return view;
    }

    /**
     * Wires the three row listeners and sets the initial badge state from DBClient's unread count.
     */
    private View getHeadView() {

        view.findViewById(R.id.ll_linkman_friend).setOnClickListener(this);
        view.findViewById(R.id.ll_linkman_phone).setOnClickListener(this);
        view.findViewById(R.id.ll_linkman_group).setOnClickListener(this);

        tv_news_friend_unread = (TextView) view.findViewById(R.id.tv_news_friend_unread);
        setAddFriendUnreadView();
        return view;
    }

    //获取未查看的申请数
    public synchronized void setAddFriendUnreadView() {
        // The method only ever shows the badge; the friends row click is what hides it. The null
        // check covers calls made before the badge view has been looked up.
        if (DBClient.getInstance().getAddFriendUnread() > 0 && tv_news_friend_unread != null) {
            tv_news_friend_unread.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_linkman_friend: //好友
                //好友列表界面
                startActivity(new Intent(getActivity(), FriendsActivity.class));
                // INVISIBLE hides the badge but keeps its layout space.
                if (tv_news_friend_unread.getVisibility() == View.VISIBLE) {
                    tv_news_friend_unread.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.ll_linkman_group: //群聊
                //群聊界面
                startActivity(new Intent(getActivity(), MyChatGroupActivity.class));
                break;
            case R.id.ll_linkman_phone:        //通讯录
                //现在需要动态权限处理

                //请求单个权限
                PermissionsUtil.requestPermission(context, new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permissions) {
                        // The contact list opens with type 1 only when the permission is granted;
                        // a denial does nothing.
                        startActivity(new Intent(getActivity(), PhoneAddressListActivity.class).putExtra("type", 1));
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permissions) {
                    }
                }, "android.permission.READ_CONTACTS");

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops DBClient from calling back into a destroyed fragment.
        DBClient.getInstance().removeFriendsAddInvitationsListener(this);
    }

    @Override
    public void onCompleted(String s) {
        // Posting to the view's queue makes the badge update run on the UI thread, whatever thread
        // delivers the callback.
        view.post(new Runnable() {
            @Override
            public void run() {
                setAddFriendUnreadView();
            }
        });
    }
}
