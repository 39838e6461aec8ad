/*
 * One-button alert built on BaseDialog: createView inflates dialog_single, and initView finds the
 * title, body and confirm views. The selfSet methods change those views afterwards, so call them
 * only once initView has run.
 */
package com.norlario.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norlario.R;

public class SingleDialog extends BaseDialog {
    private Context context;
    private TextView tv_confirm;
    private TextView tv_title;
    private TextView tv_body;
    private View localView;

    public SingleDialog(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    public View createView(Bundle savedInstanceState) {
        localView = View.inflate(context, R.layout.dialog_single, null);
        return localView;
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_body = (TextView) findViewById(R.id.tv_body);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);


    }
    public void selfSetTitle(String title) {

        if (TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setText(title);
            tv_title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the title, empty content leaves the body unchanged rather than hiding it.
     */
    public void selfSetContent(CharSequence content) {

        if (!TextUtils.isEmpty(content)) {
            tv_body.setText(content);
        }
    }


    /**
     * A color of -1 keeps the current colour, so opaque white (-1 as ARGB) needs
     * selfSetConfirmTextColor. Empty text keeps the current label.
     */
    public void selfSetConfirmText(String text, int color) {

        if (!TextUtils.isEmpty(text))
            tv_confirm.setText(text);

        if (-1 != color)
            tv_confirm.setTextColor(color);

    }

    /**
     * Null or empty text changes nothing.
     */
    public void selfSetConfirmText(String text) {

        if (!TextUtils.isEmpty(text))
            selfSetConfirmText(text, -1);
    }


    public void selfSetConfirmTextColor(int color) {

        tv_confirm.setTextColor(color);
    }


    public void selfSetOnConfirmBtnClick(View.OnClickListener listener) {
        tv_confirm.setOnClickListener(listener);
    }
}
