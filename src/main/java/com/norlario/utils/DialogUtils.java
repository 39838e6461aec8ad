/*
 * Builds and shows the app's dialogs in one call each and returns the dialog so callers can keep
 * or dismiss it. Every factory except createLodingDialog calls show() before returning. The
 * one-button and two-button dialogs also wire their buttons to a listener and dismiss themselves
 * after it runs. The interfaces at the end are the callbacks those buttons use.
 */
package com.norlario.utils;

import android.content.Context;
import android.view.View;

import com.norlario.bean.RentUnpaidFeesBean;
import com.norlario.dialog.ChoosePicDialog;
import com.norlario.dialog.ConversationMessageDialog;
import com.norlario.dialog.DepositOrArrearsBottomDialog;
import com.norlario.dialog.GenderDialog;
import com.norlario.dialog.HintDialog;
import com.norlario.dialog.ListViewBottomDialog;
import com.norlario.dialog.ListViewDialog;
import com.norlario.dialog.LodingDialog;
import com.norlario.dialog.NormalDialog;
import com.norlario.dialog.ShareBottomDialog;
import com.norlario.dialog.SingleDialog;

import java.lang.ref.WeakReference;
import java.util.List;

public class DialogUtils {
    /**
     * Returns an unshown dialog that neither the back button nor outside taps can cancel, so the
     * caller must dismiss it. A null context yields null because the weak reference then holds
     * nothing.
     */
    public static LodingDialog createLodingDialog(Context con) {
        WeakReference<Context> contextWeakReference = new WeakReference<Context>(con);
        LodingDialog dialog = null;
        if (contextWeakReference.get() != null) {
            Context context = contextWeakReference.get();
            dialog = new LodingDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

        }
        return dialog;

    }

    /**
     * Shown at once with the body text; like the loading dialog, it returns null for a null
     * context.
     */
    public static HintDialog createHintDialog(Context con, String boby) {
        WeakReference<Context> contextWeakReference = new WeakReference<Context>(con);
        HintDialog dialog = null;
        if (contextWeakReference.get() != null) {
            Context context = contextWeakReference.get();
            dialog = new HintDialog(context);
            dialog.show();
            dialog.selfSetContent(boby);
        }
        return dialog;

    }
    /**
     * The listener may be null; the confirm button then only dismisses the dialog.
     */
    public static SingleDialog createSingleDialog(Context con, String title, CharSequence content, final SingleClickListener listner) {
        final SingleDialog singleDialog = new SingleDialog(con);
        singleDialog.show();
        singleDialog.selfSetTitle(title);
        singleDialog.selfSetContent(content);
        singleDialog.selfSetOnConfirmBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listner != null)
                    listner.onConfirm();
                singleDialog.dismiss();
            }
        });
        return singleDialog;
    }

    /**
     * The left button maps to onClickLeft and the right to onClickRight, each followed by dismiss;
     * with a null listener both buttons just close the dialog. CheckNewVersionUtils puts cancel on
     * the left and confirm on the right.
     */
    public static NormalDialog createNormalDialog(Context con, String title, CharSequence content, String cancelText, String confirmText, final DialogClickListener listner) {
        final NormalDialog normalDialog = new NormalDialog(con);
        normalDialog.show();
        normalDialog.selfSetTitle(title);
        normalDialog.selfSetContent(content);
        normalDialog.selfSetLeftText(cancelText);
        normalDialog.selfSetRightText(confirmText);
        normalDialog.selfSetOnLeftBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listner != null)
                    listner.onClickLeft();
                normalDialog.dismiss();
            }
        });
        normalDialog.selfSetOnRightBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listner != null)
                    listner.onClickRight();
                normalDialog.dismiss();
            }
        });
        return normalDialog;
    }

    /**
     * This and the remaining factories pass their arguments straight to the dialog constructor and
     * add only the show() call; any click handling is left to the listener given to that
     * constructor.
     */
    public static ListViewBottomDialog createListViewBottomDialog(Context con, List<String> data, final ListViewBottomDialog.OnItemClickListener onItemClickListener) {
        final ListViewBottomDialog dialog = new ListViewBottomDialog(con, data, onItemClickListener);
        dialog.show();
        return dialog;
    }


    public static DepositOrArrearsBottomDialog createDepositOrArrearsBottomDialog(Context con, RentUnpaidFeesBean rentUnpaidFeesBean, final DepositOrArrearsBottomDialog.OnPaymentClickListener onPaymentClickListener) {
        final DepositOrArrearsBottomDialog  dialog =new DepositOrArrearsBottomDialog(con, rentUnpaidFeesBean, onPaymentClickListener);
        dialog.show();
        return dialog;
    }
    public static ShareBottomDialog createShareBottomDialog(Context con, final ShareBottomDialog.OnClickListener onClickListener){
        final ShareBottomDialog dialog = new ShareBottomDialog(con, onClickListener);
        dialog.show();
        return dialog;
    }

    public static ListViewDialog createListViewDialog(Context con,List<String> data){
        final ListViewDialog dialog = new ListViewDialog(con,data);
        dialog.show();
        return dialog;
    }

    /**
     * isShowGroupSet and isTop are handed to the dialog unchanged.
     */
    public static ConversationMessageDialog createConversationMessageDialog(Context con,ConversationMessageDialog.OnClickListener onClickListener, boolean isShowGroupSet, boolean isTop) {
        final ConversationMessageDialog dialog = new ConversationMessageDialog(con, onClickListener,isShowGroupSet,isTop);
        dialog.show();
        return dialog;
    }

    public static GenderDialog createGenderDialog(Context con, GenderDialog.OnClickListener onClickListener) {
        final GenderDialog dialog = new GenderDialog(con, onClickListener);
        dialog.show();
        return dialog;
    }

    /**
     * Takes no listener; callers act on the returned dialog.
     */
    public static ChoosePicDialog createChoosePicDialog(Context con) {
        final ChoosePicDialog dialog = new ChoosePicDialog(con);
        dialog.show();
        return dialog;
    }

    /**
     * Callbacks for createNormalDialog's left and right buttons; each fires before the dialog
     * dismisses.
     */
    public interface DialogClickListener {
        void onClickLeft();

        void onClickRight();
    }

    /**
     * Callback for createSingleDialog's confirm button, fired before the dialog dismisses.
     */
    public interface SingleClickListener {
        void onConfirm();
    }

}
