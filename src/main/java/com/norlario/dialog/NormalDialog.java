/*
 * Two-button confirm dialog built on BaseDialog: createView inflates dialog_normal, and initView
 * looks up the title, body, cancel, confirm and spacer views. The selfSet methods then change
 * text, colours, visibility and click listeners on those fields. Call them only after initView has
 * run, because the fields are assigned only there.
 */
package com.norlario.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norlario.R;

public class NormalDialog extends BaseDialog {

	Context context;
	View localView;
	private TextView tv_title;
	private TextView tv_cancel;
	private TextView tv_confirm;
	private TextView tv_body;
	private View blankView;

	public NormalDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View createView(Bundle savedInstanceState) {
		localView = View.inflate(context, R.layout.dialog_normal, null);
		return localView;
	}

	/**
	 * Turning on one side hides the other button and the spacer, and gives the kept button the
	 * centred background. Passing true for both hides both buttons; false for both changes
	 * nothing.
	 */
	public void selfSetButtonType(boolean isLeftButton,
			boolean isRightButton) {

		if(isLeftButton) {
			blankView.setVisibility(View.GONE);
			tv_confirm.setVisibility(View.GONE);
			tv_cancel.setBackgroundResource(R.drawable.rooms_third_dialog_center_button_selecter);
		}
		if(isRightButton) {
			blankView.setVisibility(View.GONE);
			tv_cancel.setVisibility(View.GONE);
			tv_confirm.setBackgroundResource(R.drawable.rooms_third_dialog_center_button_selecter);
		}
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_body = (TextView) findViewById(R.id.tv_body);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		blankView = findViewById(R.id.blankView);

	}

	/**
	 * A null or empty title hides the title row instead of showing blank text.
	 */
	public void selfSetTitle(String title) {

		if (TextUtils.isEmpty(title)) {
			tv_title.setVisibility(View.GONE);
		} else {
			tv_title.setText(title);
			tv_title.setVisibility(View.VISIBLE);
		}
	}

	public void selfSetContent(CharSequence content) {

		if (!TextUtils.isEmpty(content)) {
			tv_body.setText(content);
			tv_body.setVisibility(View.VISIBLE);
		} else {
			tv_body.setVisibility(View.GONE);
		}
	}

	/**
	 * A color of -1 means keep the current colour, so opaque white (0xFFFFFFFF, which is -1)
	 * cannot be set here; selfSetLeftTextColor sets any value. Empty text keeps the current label.
	 */
	public void selfSetLeftText(String text, int color) {

		if (!TextUtils.isEmpty(text))
			tv_cancel.setText(text);

		if (-1 != color)
			tv_cancel.setTextColor(color);
	}

	/**
	 * Null or empty text changes nothing, and the colour is never touched.
	 */
	public void selfSetLeftText(String text) {

		if (!TextUtils.isEmpty(text))
			selfSetLeftText(text, -1);
	}

	public void selfSetRightText(String text, int color) {

		if (!TextUtils.isEmpty(text))
			tv_confirm.setText(text);

		if (-1 != color)
			tv_confirm.setTextColor(color);

	}

	public void selfSetRightText(String text) {

		if (!TextUtils.isEmpty(text))
			selfSetRightText(text, -1);
	}


	public void selfSetLeftTextColor(int color) {

		tv_cancel.setTextColor(color);
	}

	public void selfSetRightTextColor(int color) {

		tv_confirm.setTextColor(color);
	}

	/**
	 * Replaces any earlier listener on the cancel button.
	 */
	public void selfSetOnLeftBtnClick(View.OnClickListener listener) {
		tv_cancel.setOnClickListener(listener);
	}

	public void selfSetOnRightBtnClick(View.OnClickListener listener) {
		tv_confirm.setOnClickListener(listener);
	}
}
