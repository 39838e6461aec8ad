/*
 * A BaseDialog that shows one body of text set by the caller.
 */
package com.norlario.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norlario.R;

/**
 提示对话框
 */
public class HintDialog extends BaseDialog {
	private View localView;
	private TextView tv_body;
	
	public HintDialog(Context context) {
		super(context);
	}

	@Override
	public View createView(Bundle saveInstanceState) {
		localView = View.inflate(getContext(), R.layout.dialog_hint, null);
		return localView;
	}

	@Override
	public void initView(Bundle saveInstanceState) {
		tv_body = (TextView) findViewById(R.id.tv_body);
	}

	public void selfSetContent(CharSequence content){
		// Null or empty content is ignored and the current text kept; tv_body exists only after
		// onCreate, so call this after show().
		if(!TextUtils.isEmpty(content)){
			tv_body.setText(content);
		}
	}

}
