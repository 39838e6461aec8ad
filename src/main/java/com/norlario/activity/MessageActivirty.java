/*
 * Hosts MessageFragment on a titled screen and keeps it refreshed as messages arrive or are sent.
 * Received messages (via DBClient's listener) and own sends (via CallBackUtil) only set
 * IsNeedRefresh. A single-thread scheduler polls that flag every second and posts one fragment
 * refresh to the UI thread, so several messages within one poll interval lead to one refresh. A
 * local broadcast toggles the fragment's desktop-login header, and the title bar's second right
 * button opens a popup for scanning, creating a group chat or adding friends. The listeners,
 * receiver and scheduler set up in initView(Bundle) are released in onDestroy.
 */
package com.norlario.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.norlario.R;
import com.norlario.dialog.LodingDialog;
import com.norlario.fragment.MessageFragment;
import com.norlario.listener.OwnSendMessageListener;
import com.norlario.scanner.CaptureActivity;
import com.norlario.utils.CallBackUtil;
import com.norlario.utils.NoDoubleClickUtils;
import com.db.DBClient;
import com.db.api.BroadcastActions;
import com.db.bean.DBUserBean;
import com.db.listener.DBMessageListener;
import com.db.messageEntity.DBMessage;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MessageActivirty extends ActivityGlobalFrame implements DBMessageListener, OwnSendMessageListener {
    private MessageFragment messageFragment;
    /**
     * Written on the UI thread and read and cleared on the scheduler thread, hence volatile.
     */
    private volatile boolean IsNeedRefresh = false;
    private View view;
    private ScheduledExecutorService scheduledExecutorService;
    private DBUserBean dbUserBean;
    // 弹窗
    private PopupWindow popupWindow;
    // 加载框
    private LodingDialog dialog;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_linkman, null);
        dbUserBean = DBClient.getInstance().getCurrentUser();
        DBClient.getInstance().addMessageListener(this);
        CallBackUtil.addOwnSendMessageListener(this);
        LocalBroadcastManager.getInstance(context).registerReceiver(desktopReceiver, new IntentFilter(BroadcastActions.desktopLoginState));
        getTitleMain().titleSetTitleText("消息");
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getTitleMain().showImageTitleRightTwoPartView(R.mipmap.button_search, R.mipmap.button_add);
        getTitleMain().setTitleRightTwoPartViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(getTitleMain().getContainerTitleRightTwo());
            }
        });
        getTitleMain().setTitleRightOnePartViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NoDoubleClickUtils.isDoubleClick()) {
                    startActivity(SearchActivity.class);
                }
            }
        });
        startRefresh();
        initView();
        return view;
    }

    private void initView() {
        // Reuses a fragment the FragmentManager already holds in rl_content and adds a new one
        // only when none is found, so recreation does not stack two fragments.
        messageFragment = (MessageFragment) getSupportFragmentManager().findFragmentById(R.id.rl_content);
        if (messageFragment == null) {
            messageFragment = MessageFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.rl_content, messageFragment).commit();
        }
    }

    /**
     * 弹出展示
     *
     * @param view
     */
    private void showPopupWindow(View view) {
        if (popupWindow == null) {
            View popView = LayoutInflater.from(context).inflate(R.layout.popup_window_home_add, null);
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.mipmap.square_transparent_bg));
            popView.findViewById(R.id.ll_sweep).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NoDoubleClickUtils.isDoubleClick()) {
                        startActivity(new Intent(context, CaptureActivity.class).putExtra("type", 2));
                    }
                    popupWindow.dismiss();
                }
            });
            popView.findViewById(R.id.ll_chat_group).setOnClickListener(new View.OnClickListener() { // 创建群聊
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MessageActivirty.this, CreateGroupContactsActivity.class).putExtra("createGroup", 1));
                    popupWindow.dismiss();
                }
            });
            popView.findViewById(R.id.ll_add_friends).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MessageActivirty.this, AddFriendsActivity.class));
                    popupWindow.dismiss();
                }
            });
        }
        popupWindow.showAsDropDown(view, 0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 启动刷新
     */
    private void startRefresh() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // 刷新间隔这里为1000ms，可根据需要修改
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            public void run() {
                if (IsNeedRefresh) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (messageFragment != null) {
                                messageFragment.refresh();
                            }
                        }
                    });
                    IsNeedRefresh = false;
                }
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * 电脑端登录/退出: 会话列表头部显示或隐藏登录状态
     */
    private BroadcastReceiver desktopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            messageFragment.setDesktopView(intent.getBooleanExtra("desktopLoginState", false));
        }
    };

    @Override
    public void onMessageReceived(DBMessage dbMessage) {
        // 收到消息后标记需要刷新
        view.post(new Runnable() {
            @Override
            public void run() {
                IsNeedRefresh = true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes the message listener, the own-send listener and the broadcast receiver
        // registered in initView(Bundle), then shuts down the scheduler so no further polls run.
        DBClient.getInstance().removeMessageListener(this);
        CallBackUtil.removeOwnSendMessageListener(this);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(desktopReceiver);
        scheduledExecutorService.shutdown();
        super.onDestroy();
    }

    @Override
    public void onOwnSendMessage() {
        view.post(new Runnable() {
            @Override
            public void run() {
                IsNeedRefresh = true;
            }
        });
    }
}
