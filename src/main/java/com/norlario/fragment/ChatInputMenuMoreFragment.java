/*
 * Handles the taps on the "more" panel of the chat input menu, each of which launches another
 * screen for the current conversation. The host context is cast to ChatActivity throughout, so the
 * fragment must be attached to that activity. Every action asks it whether the chat is with a
 * friend or a joined room, and does nothing otherwise. Video recording and video calls go through
 * runtime permission requests, the call needing camera and then microphone in nested callbacks.
 * File, location and card sending start their activities directly.
 */
package com.norlario.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlario.R;
import com.norlario.activity.ChatActivity;
import com.norlario.activity.InternalStorageListViewActivity;
import com.norlario.activity.LocationActivity;
import com.norlario.activity.RecorderVideoActivity;
import com.norlario.activity.RemoveRoomMemberActivity;
import com.norlario.activity.SendCardFriendsActivity;
import com.norlario.utils.NetWorkUtils;
import com.db.DBClient;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;

public class ChatInputMenuMoreFragment extends BaseFragment implements View.OnClickListener {


    public static ChatInputMenuMoreFragment newInstance() {
        ChatInputMenuMoreFragment fragment = new ChatInputMenuMoreFragment();
        return fragment;
    }

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chat_input_menu_more, null);
        initView();
        return view;
    }

    private void initView() {

        // All five rows share this fragment's onClick, which dispatches on the view id.
        view.findViewById(R.id.rl_send_message_file).setOnClickListener(this);
        view.findViewById(R.id.rl_send_message_video).setOnClickListener(this);
        view.findViewById(R.id.rl_send_message_map).setOnClickListener(this);
        view.findViewById(R.id.rl_send_message_card).setOnClickListener(this);
        view.findViewById(R.id.rl_send_video_chat).setOnClickListener(this);
    }

    public static final int REQUEST_CODE_RECORDING = 9696;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_send_message_file://文件
                if (((ChatActivity) context).isFriendOrInRoom()) {
                    // Launched through the fragment, so the picked-file result comes back to this
                    // fragment's onActivityResult under ChatActivity.REQUEST_CODE_FILE.
                    startActivityForResult(new Intent(context, InternalStorageListViewActivity.class), ChatActivity.REQUEST_CODE_FILE);
                }
                break;
            case R.id.rl_send_message_video://视频
                // The recorder opens only once CAMERA is granted; a denial ends the action with no
                // feedback. The friend/room check runs inside the callback, at grant time, and the
                // result returns to this fragment with request code 100.
                PermissionsUtil.requestPermission(context, new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permission) {
                        if (((ChatActivity) context).isFriendOrInRoom()) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), RecorderVideoActivity.class);
                            startActivityForResult(intent, 100);
                        }
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permission) {

                    }
                }, Manifest.permission.CAMERA);
                break;
            case R.id.rl_send_message_map://地图
                if (((ChatActivity) context).isFriendOrInRoom()) {
                    // The recipient here is the activity's to field, while the card action below
                    // takes the conversation's user id instead.
                    startActivity(new Intent(getActivity(), LocationActivity.class)
                            .putExtra("to", ((ChatActivity) context).to)
                            .putExtra("chatType", ((ChatActivity) context).getDBConversation().getChatType()));
                }
                break;
            case R.id.rl_send_message_card://名片
                if (((ChatActivity) context).isFriendOrInRoom()) {
                    // The extras carry the conversation's user id, its chat type, the activity's
                    // chatName as the nickname, and cardIntentType 1, under the keys the card
                    // screen reads.
                    startActivity(new Intent(context, SendCardFriendsActivity.class)
                            .putExtra("to", ((ChatActivity) context).getDBConversation().getUserId())
                            .putExtra("dbChatType", ((ChatActivity) context).getDBConversation().getChatType())
                            .putExtra("toNickName", ((ChatActivity) context).chatName)
                            .putExtra("cardIntentType", 1));
                }
                break;

            case R.id.rl_send_video_chat:
                // Camera is requested first and the microphone only after camera is granted, so
                // denying either one stops the call without any message.
                PermissionsUtil.requestPermission(context, new PermissionListener() {
                            @Override
                            public void permissionGranted(@NonNull String[] permission) {
                                PermissionsUtil.requestPermission(context, new PermissionListener() {
                                            @Override
                                            public void permissionGranted(@NonNull String[] permission) {
                                                if (((ChatActivity) context).isFriendOrInRoom()) {
                                                    // With no network, a toast is shown and no screen
                                                    // opens.
                                                    if (!NetWorkUtils.isNetworkConnected(context)) {
                                                        showToast("当前网络不可用,请检查你的网络设置");
                                                    } else {
                                                        // Group chats open a member screen with the room jid
                                                        // and type 2. One-to-one chats hand the
                                                        // conversation's user id to DBClient, which starts
                                                        // the call.
                                                        if (((ChatActivity) context).isGroupChat) {
                                                            Intent intentAddCall = new Intent(context, RemoveRoomMemberActivity.class);
                                                            intentAddCall.putExtra("jid", ((ChatActivity) context).to);
                                                            intentAddCall.putExtra("type", 2);
                                                            startActivity(intentAddCall);
                                                        } else {
                                                            DBClient.getInstance().startCallActivitySingleChat(context, ((ChatActivity) context).getDBConversation().getUserId());
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void permissionDenied(@NonNull String[] permission) {

                                            }
                                        }
                                        , Manifest.permission.RECORD_AUDIO);
                            }

                            @Override
                            public void permissionDenied(@NonNull String[] permission) {
                            }
                        }
                        , Manifest.permission.CAMERA);

                break;
        }
    }
}
