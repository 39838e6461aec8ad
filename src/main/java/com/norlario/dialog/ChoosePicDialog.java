/*
 * Shows a bottom panel of camera, album and cancel entries over a full-screen transparent window,
 * sliding it in and out with view tween animations. show() opens the window and, after delayTime,
 * slides ll_animPart up from one panel height below. dismiss() instead slides it down, and only
 * hideAnim's end listener calls the real Dialog.dismiss; blockAll makes dismiss act once per
 * showing. Close listeners are attached delayTime after onCreate, and callers set the camera and
 * album actions through the two mySet methods.
 */
package com.norlario.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.norlario.R;

public class ChoosePicDialog extends Dialog implements View.OnClickListener {

	private String tag = getClass().getSimpleName();

	Context context;

	private View root_view;
	private TextView tv_camera;// 拍照
	private TextView tv_album;// 相册
	private TextView tv_cancel;// 取消
	private View ll_animPart;
	/** 弹出动画 */
	private TranslateAnimation showAnim;
	/** 隐藏动画 */
	private TranslateAnimation hideAnim;
	View localView;

	/**
	 * Milliseconds to wait both before attaching the close listeners and before starting the
	 * slide-in.
	 */
	private final int delayTime = 200;

	/**
	 * Set once a dismiss starts, so repeated dismiss calls do not restart the animation. show()
	 * clears it, so a re-shown dialog can be dismissed again.
	 */
	boolean blockAll = false;

	public ChoosePicDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		super.onCreate(savedInstanceState);
		// 此处可以边长窗口大小或设置窗口属性

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Y goes from 1 to 0 times the panel's own height, so a 300 px panel starts 300 px lower
		// and rises into place.
		showAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		showAnim.setDuration(200);
		showAnim.setInterpolator(new DecelerateInterpolator());

		hideAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1);
		hideAnim.setDuration(200);
		hideAnim.setInterpolator(new DecelerateInterpolator());

		hideAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Calls Dialog.dismiss directly, bypassing this class's override, so the window
				// closes only once the panel is out of view.
				ChoosePicDialog.super.dismiss();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		localView = View.inflate(context, R.layout.dialog_choose_pic, null);

		ll_animPart = localView.findViewById(R.id.ll_animPart);
		ll_animPart.setVisibility(View.INVISIBLE);
		setContentView(localView);
		// Sets the window to full screen after content is set, so root_view covers the screen and
		// taps outside the panel reach it.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		// initView must run first: the runnable posted by initListener uses root_view and
		// tv_cancel.
		initView();
		initListener();
	}


	/**
	 * tv_camera is assigned in onCreate, so this works only after the dialog has been created, for
	 * example after the first show().
	 */
	public void mySetCameraOnClick(View.OnClickListener mListener){
		tv_camera.setOnClickListener(mListener);
	}

	public void mySetAlbumOnClick(View.OnClickListener mListener){
		tv_album.setOnClickListener(mListener);
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		// 显示界面需要时间，需要延迟200毫秒绑定无或，防止手指移动到屏幕的另一个控件松开，导致无法关闭Dialog
		root_view.postDelayed(new Runnable() {
			@Override
			public void run() {
				root_view.setOnClickListener(ChoosePicDialog.this);
				// ll_animPart gets this listener too; onClick ignores its id, so taps on the
				// panel's background are consumed and do not close the dialog.
				ll_animPart.setOnClickListener(ChoosePicDialog.this);
				tv_cancel.setOnClickListener(ChoosePicDialog.this);
			}
		}, delayTime);

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		root_view = findViewById(R.id.root_view);// 根布局
		tv_camera = (TextView) findViewById(R.id.tv_camera);// 拍照
		tv_album = (TextView) findViewById(R.id.tv_album);// 相册
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);// 取消
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.root_view:// 根布局
				dismiss();
				break;

			case R.id.tv_cancel:// 取消

				dismiss();
				break;

			default:
				break;
		}
	}

	@Override
	public void dismiss() {
		if (!blockAll) {
			blockAll = true;
			ll_animPart.startAnimation(hideAnim);
		}
	}

	@Override
	public void show() {
		blockAll = false;
		super.show();
		// Hidden again so the panel is not seen at rest during the delay; the runnable reveals it
		// as the slide starts.
		ll_animPart.setVisibility(View.INVISIBLE);
		localView.postDelayed(new Runnable() {
			@Override
			public void run() {
				ll_animPart.startAnimation(showAnim);
				ll_animPart.setVisibility(View.VISIBLE);
			}
		}, delayTime);
	}

}
