/*
 * Status overlay for a sent message, holding a loading view and a failure icon inflated from one
 * layout. setSendMessageState shows at most one of them for the given state, and
 * hideSendMessageState hides both.
 */
package com.norlario.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norlario.R;
import com.db.utils.DBSendMessageState;

public class SendMessageStateView extends RelativeLayout {
    private static final String TAG = "SendMessageStateView";
    //发送加载图标，发送失败的图标.
    private View loading;
    private ImageView iv_send_message_failure;

    public SendMessageStateView(Context context) {
        super(context);
        initView(context);
    }

    public SendMessageStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SendMessageStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_send_message_state, this);
        this.loading = findViewById(R.id.loading);
        this.iv_send_message_failure = (ImageView) findViewById(R.id.iv_send_message_failure);
    }

    /**
     * 设置左边发送消息状态
     * @param sendMessageState
     */
    public void setSendMessageState(DBSendMessageState sendMessageState) {
        // Hiding both first means a state change never leaves the previous indicator showing. A
        // null state, or any state other than loading or fail, ends with nothing visible.
        hideSendMessageState();
        if(sendMessageState != null){
            switch (sendMessageState) {
                case SEND_STATE_LOADING:
                    loading.setVisibility(VISIBLE);
                    break;
                case SEND_STATE_FAIL:
                    iv_send_message_failure.setVisibility(VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 隐藏发送消息状态
     */
    public void hideSendMessageState(){
        // INVISIBLE rather than GONE keeps both views' space in the layout, so surrounding views
        // do not shift when the state changes.
        loading.setVisibility(INVISIBLE);
        iv_send_message_failure.setVisibility(INVISIBLE);
    }
}
