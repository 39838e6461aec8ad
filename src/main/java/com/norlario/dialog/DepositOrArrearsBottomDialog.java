/*
 * Presents a full-screen bottom sheet asking for payment, in one of two layouts chosen from the
 * unpaid fees passed in. It uses rentCarButtomDepositView for exactly one fee of type 3, and
 * otherwise rentCarButtomDepositAndArrearsView listing each fee. Either layout's WX and ZFB views
 * report to OnPaymentClickListener. The panel ll_animPart slides up delayTime after show() and
 * slides down on dismiss(), with the real Dialog.dismiss called only when the hide animation ends.
 */
package com.norlario.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.bean.RentUnpaidFeesBean;
import com.norlario.customViews.rentCarDialogView.RentCarButtomDepositAndArrearsView;
import com.norlario.customViews.rentCarDialogView.RentCarButtomDepositView;
import com.norlario.utils.NoDoubleClickUtils;
import com.norlario.utils.StringUtils;

import java.util.List;

/**
 显示支付押金或者补欠费的底部Dialog
 */
public class DepositOrArrearsBottomDialog extends Dialog implements View.OnClickListener {

	private String tag = getClass().getSimpleName();

	private Context context;

	private View root_view;

	private View ll_animPart;
	/** 弹出动画 */
	private TranslateAnimation showAnim;
	/** 隐藏动画 */
	private TranslateAnimation hideAnim;
	private View localView;

	private RentCarButtomDepositView rentCarButtomDepositView;

	private RentCarButtomDepositAndArrearsView rentCarButtomDepositAndArrearsView;

	/**
	 * 回掉接口
	 */
	private OnPaymentClickListener onPaymentClickListener;

	/**
	 * 需要传进来的待支付费用数据
	 */
	private RentUnpaidFeesBean rentUnpaidFeesBean;

	/**
	 * Milliseconds before the close listeners are attached and before the slide-in starts.
	 */
	private final int delayTime = 200;


	/**
	 * rentUnpaidFeesBean must be non-null, since initView reads its fees without checking the bean
	 * itself.
	 */
	public DepositOrArrearsBottomDialog(Context context,RentUnpaidFeesBean rentUnpaidFeesBean,OnPaymentClickListener onPaymentClickListener) {
		super(context);
		this.context = context;
		this.onPaymentClickListener=onPaymentClickListener;
		this.rentUnpaidFeesBean=rentUnpaidFeesBean;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		super.onCreate(savedInstanceState);
		// 此处可以边长窗口大小或设置窗口属性

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Slides from one panel height below its place (Y fraction 1) up to 0 in 200 ms; hideAnim
		// runs the reverse.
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
				// The dismiss override only starts hideAnim, so the window is actually removed
				// here, once the panel has left view.
				DepositOrArrearsBottomDialog.super.dismiss();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		localView = View.inflate(context, R.layout.dialog_deposit_or_arrears_bottom, null);

		ll_animPart = localView.findViewById(R.id.ll_animPart);
		ll_animPart.setVisibility(View.INVISIBLE);
		setContentView(localView);
		// Applied after setContentView so the transparent root fills the screen and outside taps
		// land on root_view.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);


		// initView must come first because initListener's runnable uses root_view.
		initView();

		initListener();
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		root_view.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Bound after delayTime, so a touch still in progress when the dialog appears is
				// not taken as a tap outside.
				root_view.setOnClickListener(DepositOrArrearsBottomDialog.this);
				// ll_animPart's id is not handled in onClick, so taps on the panel background are
				// swallowed instead of reaching root_view.
				ll_animPart.setOnClickListener(DepositOrArrearsBottomDialog.this);
			}
		}, delayTime);

	}

	/**
	 * 初始化控件操作
	 */
	private void initView() {

		root_view = findViewById(R.id.root_view);// 根布局

		// Example: fees [type 3] take this branch; [type 2] or [type 3, type 1] take the list
		// branch; with null or empty fees neither view is made visible.
		if(rentUnpaidFeesBean.getFees()!=null&&rentUnpaidFeesBean.getFees().size()==1&&rentUnpaidFeesBean.getFees().get(0).getType()==3){
			/** 押金*/

			rentCarButtomDepositView= (RentCarButtomDepositView) findViewById(R.id.rentCarButtomDepositView);
			rentCarButtomDepositView.setVisibility(View.VISIBLE);
			// The total is divided by 100.0 first, so a total of 12345 gives 123.45 to
			// StringUtils.getInterceptTwo.
			rentCarButtomDepositView.setPaymentAmountText("支付押金："+ StringUtils.getInterceptTwo(rentUnpaidFeesBean.getTotalAmount()/100.0)+"元");

			rentCarButtomDepositView.getWXPaymentView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The callback fires only if a listener was given and
					// NoDoubleClickUtils.isDoubleClick() returns false for this tap.
					if(onPaymentClickListener!=null && !NoDoubleClickUtils.isDoubleClick()){
						onPaymentClickListener.onWXClickListener();
					}
				}
			});
			rentCarButtomDepositView.getZFBPaymentView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(onPaymentClickListener!=null && !NoDoubleClickUtils.isDoubleClick()){
						onPaymentClickListener.onZFBClickListener();
					}
				}
			});

		}else if(rentUnpaidFeesBean.getFees()!=null&&rentUnpaidFeesBean.getFees().size()>0) {
			/** 补欠费*/

			rentCarButtomDepositAndArrearsView= (RentCarButtomDepositAndArrearsView) findViewById(R.id.rentCarButtomDepositAndArrearsView);
			rentCarButtomDepositAndArrearsView.setVisibility(View.VISIBLE);
			// The header with the total is added before setAdapter, the order older ListView
			// versions require for header views.
			rentCarButtomDepositAndArrearsView.getListVie().addHeaderView(
					rentCarButtomDepositAndArrearsView.getListViewHeaderView("应付金额："+ StringUtils.getInterceptTwo(rentUnpaidFeesBean.getTotalAmount()/100.0)+"元"));
			// The adapter reads the bean's fee list directly, so each fee gives one row below the
			// header.
			rentCarButtomDepositAndArrearsView.getListVie().setAdapter(new MyAdapter(rentUnpaidFeesBean.getFees()));

			rentCarButtomDepositAndArrearsView.getWXPaymentView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(onPaymentClickListener!=null && !NoDoubleClickUtils.isDoubleClick()){
						onPaymentClickListener.onWXClickListener();
					}
				}
			});

			rentCarButtomDepositAndArrearsView.getZFBPaymentView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(onPaymentClickListener!=null && !NoDoubleClickUtils.isDoubleClick()){
						onPaymentClickListener.onZFBClickListener();
					}
				}
			});

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.root_view:// 根布局
				dismiss();
				break;
			default:
				break;
		}
	}


	@Override
	public void dismiss() {
		ll_animPart.startAnimation(hideAnim);
	}

	@Override
	public void show() {
		super.show();
		// Hidden until the posted runnable starts showAnim, so the panel is not seen at rest
		// during the first delayTime milliseconds.
		ll_animPart.setVisibility(View.INVISIBLE);
		localView.postDelayed(new Runnable() {
			@Override
			public void run() {
				ll_animPart.startAnimation(showAnim);
				ll_animPart.setVisibility(View.VISIBLE);
			}
		}, delayTime);
	}

	public interface OnPaymentClickListener{
		 void onWXClickListener();

		 void onZFBClickListener();
	}


	private class ViewHolder{
		TextView tv_order_type_name,tv_order_amount,tv_order_detail;
	}

	/**
	 * Backs the fee list: one row per FeesContent in the given list, using the position as the id.
	 */
	private class MyAdapter extends BaseAdapter {
		private List<RentUnpaidFeesBean.FeesContent> data;
		public MyAdapter(List<RentUnpaidFeesBean.FeesContent> data){
			this.data=data;
		}
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means a new row: inflate it and keep its three text views in a
			// ViewHolder tag, which recycled rows reuse.
			if (convertView == null) {
				convertView = View.inflate(context,R.layout.item_activity_rent_car_fess,null);
				holder = new ViewHolder();
				holder.tv_order_type_name= (TextView) convertView.findViewById(R.id.tv_order_type_name);
				holder.tv_order_amount= (TextView) convertView.findViewById(R.id.tv_order_amount);
				holder.tv_order_detail= (TextView) convertView.findViewById(R.id.tv_order_detail);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

			RentUnpaidFeesBean.FeesContent bean=data.get(position);

			holder.tv_order_type_name.setText(bean.getTypeName());
			// Divided by 100.0 like the total, so an amount of 250 becomes 2.5 before being passed
			// to StringUtils.getInterceptTwo.
			holder.tv_order_amount.setText(StringUtils.getInterceptTwo(bean.getAmount()/100.0));
			holder.tv_order_detail.setText(bean.getDetail());

			return convertView;

		}
	}


}
