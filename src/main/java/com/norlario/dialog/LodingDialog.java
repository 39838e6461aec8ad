/*
 * Shows a full-screen, title-less dialog with a transparent background and translucent system
 * bars, filled by the dialog_loding layout; dismiss closes it only while the owning Activity is
 * not finishing.
 */
package com.norlario.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.norlario.R;

public class LodingDialog extends Dialog {

    private Context context;

    public LodingDialog(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); // 透明导航栏
        }

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setContentView(R.layout.dialog_loding);

        //view with width and height fill parent
        getWindow().setLayout(-1, -1);

        initView();

    }

    /**
     * Empty hook that runs at the end of onCreate, for subclasses to bind views.
     */
    protected void initView() {
    }

    @Override
    public void dismiss() {
        // context must be an Activity or this cast throws ClassCastException. While the Activity
        // is finishing, the dismiss is skipped and the dialog stays up.
        if (!((Activity) context).isFinishing()){
            super.dismiss();
        }
    }
}
