/*
 * A BaseDialog showing a text body and a single acknowledge button whose action and text the
 * caller sets.
 */
package com.norlario.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norlario.R;

/**
 * 说明对话框
 */
public class ExplainDialog extends BaseDialog {

	private View localView;
	private Context context;
	private TextView tvKnow;
	private TextView tv_dialog_content;

	public ExplainDialog(Context context) {
		super(context);
		this.context=context;

	}

	@Override
	protected View createView(Bundle saveInstanceState) {
		localView = View.inflate(context, R.layout.dialog_explain, null);
		return localView;
	}

	@Override
	protected void initView(Bundle saveInstanceState) {
		tvKnow= (TextView) localView.findViewById(R.id.tv_know);
		tv_dialog_content = (TextView) localView.findViewById(R.id.tv_dialog_content);
	}

	/**
	 * tvKnow and tv_dialog_content are looked up in initView, which runs from onCreate, so call
	 * these setters after the dialog is created, for example after show().
	 */
	public void selfSetOnKnowBtnClick(View.OnClickListener mListener){
		tvKnow.setOnClickListener(mListener);
	}

	public void setDialogContent(String content){
		tv_dialog_content.setText(content);
	}

}
