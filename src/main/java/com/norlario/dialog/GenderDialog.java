/*
 * Lets the user pick a gender in a BaseDialog, starting from the current user's stored value read
 * through DBClient. Tapping an option sets currGender (1 for ll_men, 0 for ll_woman) and redraws
 * the two check images. Confirm reports currGender to the listener only when a choice was made and
 * it differs from the stored value, then closes the dialog.
 */
package com.norlario.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norlario.R;
import com.db.DBClient;

/**
 * 性别的对话框
 *
 */
public class GenderDialog extends BaseDialog implements View.OnClickListener {

	private Context context;
	private View localView;
	private ImageView iv_men, iv_woman;// 选择
	/**
	 * -1 means nothing was tapped yet, which keeps confirm from reporting anything.
	 */
	private int currGender = -1;
	private int gender;
	private GenderDialog.OnClickListener onClickListener;

	public interface OnClickListener {
		void onConfirmClick(int gender);
	}

	public GenderDialog(Context context,
			GenderDialog.OnClickListener onClickListener) {
		super(context);
		this.context = context;
		this.onClickListener = onClickListener;
	}

	@Override
	public View createView(Bundle saveInstanceState) {
		localView = View.inflate(context, R.layout.dialog_gender, null);
		return localView;
	}

	@Override
	public void initView(Bundle saveInstanceState) {

		localView.findViewById(R.id.ll_men).setOnClickListener(this);
		localView.findViewById(R.id.ll_woman)
				.setOnClickListener(this);
		localView.findViewById(R.id.tv_confirm)
				.setOnClickListener(this);

		iv_men = (ImageView) findViewById(R.id.iv_men);
		iv_woman = (ImageView) findViewById(R.id.iv_woman);

		gender = DBClient.getInstance().getCurrentUser()
				.getGender();

		setGenderBtnbackground(gender);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_men:
			currGender = 1;
			setGenderBtnbackground(currGender);
			break;
		case R.id.ll_woman:
			currGender = 0;
			setGenderBtnbackground(currGender);
			break;

		case R.id.tv_confirm:

			// Example: stored 1, user taps ll_woman, so currGender is 0 and onConfirmClick(0)
			// fires; tapping ll_men instead, or nothing at all, only closes the dialog.
			if (gender != currGender) {
				if (currGender != -1) {
					if (onClickListener != null) {
						onClickListener.onConfirmClick(currGender);
					}

				}
			}
			dismiss();

			break;

		default:
			break;
		}

	}

	/**
	 * 设置选择的状态
	 * 
	 * @param type
	 */
	private void setGenderBtnbackground(int type) {
		// -1 clears both, 0 checks iv_woman, 1 checks iv_men; any other value leaves the images as
		// they were.
		switch (type) {
		case -1:
			iv_men.setImageResource(R.mipmap.choose_fasle);
			iv_woman.setImageResource(R.mipmap.choose_fasle);
			break;
		case 0:
			iv_men.setImageResource(R.mipmap.choose_fasle);
			iv_woman.setImageResource(R.mipmap.choose_true);
			break;
		case 1:
			iv_men.setImageResource(R.mipmap.choose_true);
			iv_woman.setImageResource(R.mipmap.choose_fasle);
			break;
		default:
			break;
		}
	}
}
