/*
 * Offers three actions for a conversation in a BaseDialog: group settings, top and delete, each
 * reported through ConversationMessageDialog.OnClickListener before the dialog closes.
 * isShowGroupSet hides or shows the group-settings entry and its divider together, and isTop picks
 * which of two labels tv_top shows.
 */
package com.norlario.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norlario.R;

/**
 * 消息的对话框
 */
public class ConversationMessageDialog extends BaseDialog implements
        View.OnClickListener {
    private Context context;
    private ConversationMessageDialog.OnClickListener onClickListener;

    private boolean isShowGroupSet;

    private View divider;

    private boolean isTop;

    private View localView;

    private TextView tv_group_set;

    private TextView tv_top;

    public interface OnClickListener {
        void onGroupSetClick();

        void onTopClick();

        void onDeleteClick();
    }


    /**
     * Fields are assigned after super(context), which works because createView and initView run
     * only from onCreate when the dialog is first shown.
     */
    public ConversationMessageDialog(Context context, ConversationMessageDialog.OnClickListener onClickListener, boolean isShowGroupSet,boolean isTop) {
        super(context);
        this.context = context;
        this.onClickListener = onClickListener;
        this.isShowGroupSet = isShowGroupSet;
        this.isTop=isTop;
    }

    @Override
    public View createView(Bundle saveInstanceState) {
        localView = View.inflate(context, R.layout.dialog_conversation_message,
                null);
        return localView;
    }

    @Override
    public void initView(Bundle saveInstanceState) {
        tv_group_set = (TextView) localView.findViewById(R.id.tv_group_set);
        tv_group_set.setOnClickListener(this);

        tv_top = (TextView) localView.findViewById(R.id.tv_top);
        tv_top.setOnClickListener(this);

        localView.findViewById(R.id.tv_delete).setOnClickListener(
                this);

        divider = localView.findViewById(R.id.divider);
        // Divider and entry use the same flag, so the divider is never shown without the entry
        // beside it.
        divider.setVisibility(isShowGroupSet ? View.VISIBLE : View.GONE);
        tv_top.setText(isTop?"取消置顶":"置顶");
        tv_group_set.setVisibility(isShowGroupSet ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Every handled entry closes the dialog even when no listener was passed; a null listener
        // only skips the callback.
        switch (v.getId()) {
            case R.id.tv_group_set:// 群组设置
                if(onClickListener!=null){
                    onClickListener.onGroupSetClick();
                }
                dismiss();
                break;
            case R.id.tv_top:
                if(onClickListener!=null){
                    onClickListener.onTopClick();
                }
                dismiss();
                break;
            case R.id.tv_delete:// 删除
                if(onClickListener!=null){
                    onClickListener.onDeleteClick();
                }
                dismiss();
                break;

            default:
                break;
        }

    }
}
