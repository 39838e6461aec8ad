/*
 * Shows the signed-in user's profile and lets each row change one field. Nickname, email and
 * signature are edited on a separate screen started for a result. When that screen returns
 * RESULT_OK, the current user is read again from DBClient and redrawn. Gender and birthdate are
 * sent directly through changeUserInfoRequest, using a fresh DBUserInfoBean that carries only that
 * field. A new avatar comes back from the crop screen and is uploaded with changeAvatar. The
 * shared loading dialog is shown before each of these requests, and each of their callbacks
 * dismisses it; setUserInfo is where the views get their values.
 */
package com.norlario.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norlario.R;
import com.norlario.customViews.datePicker.CustomDatePicker;
import com.norlario.dialog.ChoosePicDialog;
import com.norlario.dialog.GenderDialog;
import com.norlario.dialog.LodingDialog;
import com.norlario.photocrop.ImageCropActivity;
import com.norlario.utils.CallBackUtil;
import com.norlario.utils.DialogUtils;
import com.db.DBClient;
import com.db.bean.DBUserBean;
import com.db.bean.DBUserInfoBean;
import com.db.listener.ChangeUserInfoListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyownInformationActivity extends ActivityGlobalFrame implements
		OnClickListener {
	/** 开启Activity的类型:昵称*/
	static public final int TYPE_START_ACTIVITY_NICKNAME = 1;
	/** 开启Activity的类型:邮箱*/
	static public final int TYPE_START_ACTIVITY_EMAIL = 2;
	/** 开启Activity的类型:个性签名*/
	static public final int TYPE_START_ACTIVITY_SIGNATURE = 3;

	/** 头像返回码 */
	static public final int REQUEST_CODE_UPDATE_PIC = 0;
	/** 昵称返回码 */
	static public final int REQUEST_CODE_UPDATE_NICKNAME = 1;
	/** 邮箱返回码 */
	static public final int REQUEST_CODE_UPDATE_EMAIL = 2;
	/** 个性签名返回码 */
	static public final int REQUEST_CODE_UPDATE_SIGNATURE = 3;
	/** 地区 */
	static public final int REQUEST_CODE_UPDATE_LOCATION = 4;

	private View view;
	private CircleImageView iv_avatar;
	private TextView tv_nickname;
	private TextView tv_email;
	private TextView tv_gender;
	private String localPicPath = "";
	private TextView tv_birthdate;
	private TextView tv_location;
	private TextView tv_signature;
	/**
	 * Turns a picked birthdate into a string like "1990-05-20" before it is sent. It uses the
	 * device's default locale, unlike the picker's own formatter.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");
	private DBUserBean dbUserBean;
	private CustomDatePicker birthdateDatePicker;
	/**
	 * Replaced by each gender or birthdate change just before changeUserInfoRequest reads it, so
	 * it must be set before that call.
	 */
	private DBUserInfoBean dbUserInfoBean;
	private LodingDialog dialog;

	/**
	 * Builds the title bar and then lets the private initView fill in the layout. The returned
	 * view is the inflated layout.
	 */
	@Override
	public View initView(Bundle savedInstanceState) {
		view = View.inflate(context, R.layout.activity_myown_information, null);
		getTitleMain().titleLeftShowBack();
		getTitleMain().titleLeftShowBackOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTitleMain().titleSetTitleText("我的资料");
		initView();
		return view;
	}

	/**
	 * The loading dialog is created first because later callbacks show and dismiss it. The views
	 * are looked up before setUserInfo writes to them, and the date picker is built last. With no
	 * current user, the rows keep their layout defaults.
	 */
	private void initView() {
		dialog = DialogUtils.createLodingDialog(context);
		dbUserBean = DBClient.getInstance().getCurrentUser();
		iv_avatar = (CircleImageView) view.findViewById(R.id.iv_avatar);
		tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
		tv_email = (TextView) view.findViewById(R.id.tv_email);
		tv_gender = (TextView) view.findViewById(R.id.tv_gender);
		tv_birthdate = (TextView) view.findViewById(R.id.tv_birthdate);
		tv_location = (TextView) view.findViewById(R.id.tv_location);
		tv_signature = (TextView) view.findViewById(R.id.tv_signature);
		view.findViewById(R.id.ll_avatar).setOnClickListener(this);
		view.findViewById(R.id.ll_nickname).setOnClickListener(this);
		view.findViewById(R.id.ll_qr_code).setOnClickListener(this);
		view.findViewById(R.id.ll_email).setOnClickListener(this);
		view.findViewById(R.id.ll_gender).setOnClickListener(this);
		view.findViewById(R.id.ll_birthdate).setOnClickListener(this);
		view.findViewById(R.id.ll_location).setOnClickListener(this);
		view.findViewById(R.id.ll_signature).setOnClickListener(this);

		if (dbUserBean != null) {
			setUserInfo(dbUserBean);
		}

		initDatePicker();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_avatar: {
				// The result is set to OK as soon as the row is tapped, whether or not the user
				// finishes choosing a picture.
				setResult(RESULT_OK);
				// The two choices differ only in the ACTION string passed on to the crop screen,
				// and each closes the dialog after starting it.
				final ChoosePicDialog picDialog = DialogUtils
						.createChoosePicDialog(context);
				picDialog.mySetCameraOnClick(new OnClickListener() {
					@Override
					public void onClick(View view) {
						actionProfilePic("action-camera");
						picDialog.dismiss();
					}
				});
				picDialog.mySetAlbumOnClick(new OnClickListener() {
					@Override
					public void onClick(View view) {
						actionProfilePic("action-gallery");
						picDialog.dismiss();
					}
				});
				break;
			}
			case R.id.ll_nickname: {
				setResult(RESULT_OK);
				// The current user is read again rather than using the field, so the editor starts
				// from the latest value. With no user, no editor is opened.
				DBUserBean nickUser = DBClient.getInstance().getCurrentUser();
				if (nickUser == null) {
					break;
				}
				String nickName = nickUser.getNickName();
				actionEditUserInfo(REQUEST_CODE_UPDATE_NICKNAME,
						TYPE_START_ACTIVITY_NICKNAME, nickName);
				break;
			}
			case R.id.ll_qr_code: {
				// 我的二维码
				startActivity(new Intent(context,
						MyownQRCodeActivity.class).putExtra(
						"qrCodeType", 1));
				break;
			}
			case R.id.ll_email: {
				DBUserBean emailUser = DBClient.getInstance().getCurrentUser();
				if (emailUser == null) {
					break;
				}
				String email = emailUser.getEmail();
				actionEditUserInfo(REQUEST_CODE_UPDATE_EMAIL,
						TYPE_START_ACTIVITY_EMAIL, email);
				break;
			}
			case R.id.ll_gender: {
				DialogUtils.createGenderDialog(context,
						new GenderDialog.OnClickListener() {

							@Override
							public void onConfirmClick(int gender) {
								dialog.show();
								// Only gender is set on the new bean, so the request carries just
								// that field.
								dbUserInfoBean = new DBUserInfoBean();
								dbUserInfoBean.setGender(gender);
								changeUserInfoRequest();
							}
						});
				break;
			}
			case R.id.ll_birthdate: {
				birthdateDatePicker.show();
				break;
			}
			case R.id.ll_location: {
				// The location screen's result is not checked; see the
				// REQUEST_CODE_UPDATE_LOCATION case.
				startActivityForResult(
						new Intent(this, RegionsActivity.class)
								.putExtra("series", 1),
						REQUEST_CODE_UPDATE_LOCATION);
				break;
			}
			case R.id.ll_signature: {
				DBUserBean signatureUser = DBClient.getInstance().getCurrentUser();
				if (signatureUser == null) {
					break;
				}
				String signature = signatureUser.getSignature();
				actionEditUserInfo(REQUEST_CODE_UPDATE_SIGNATURE,
						TYPE_START_ACTIVITY_SIGNATURE, signature);
				break;
			}

			default:
				break;
		}
	}

	/**
	 * 设置日期选择器
	 */
	private void initDatePicker() {
		// "now" uses the same "yyyy-MM-dd HH:mm" shape as the start bound "1870-01-01 00:00", so
		// the picker's range ends at the current minute.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		String now = sdf.format(new Date());
		birthdateDatePicker = new CustomDatePicker(this,
				new CustomDatePicker.ResultHandler() {
					@Override
					public void handle(Date date) {
						if (date != null) {
							// A date later than the current time is rejected with a toast, and no
							// request is sent.
							if (date.getTime() > System.currentTimeMillis()) {
								showToast("生日只能设置过去的日期");
							} else {
								dialog.show();
								String birthdate = mFormatter.format(date); 
								dbUserInfoBean = new DBUserInfoBean();
								dbUserInfoBean.setBirthdate(birthdate);
								changeUserInfoRequest();
							}
						} else {
							DialogUtils.createHintDialog(context, "选择时间失败");
						}
					}
				}, "1870-01-01 00:00", now);
		// 不显示时和分
		birthdateDatePicker.showSpecificTime(false);
		// 不允许循环滚动
		birthdateDatePicker.setIsLoop(false);
	}

	/**
	 * 调用系统相机、相册截取头像
	 * 
	 * @param action
	 *            (action-camera 相机 action-gallery 相册)
	 */
	private void actionProfilePic(String action) {
		// ImageCropActivity receives "action-camera" or "action-gallery" under ACTION. Its reply
		// comes back to onActivityResult under REQUEST_CODE_UPDATE_PIC.
		Intent intent = new Intent(MyownInformationActivity.this,
				ImageCropActivity.class);
		intent.putExtra("ACTION", action);
		startActivityForResult(intent, REQUEST_CODE_UPDATE_PIC);
	}

	/**
	 * 开启编辑用户信息界面
	 * 
	 * @param type
	 */
	private void actionEditUserInfo(int requestCode, int type, String content) {
		// The editor receives which field to edit as "type" and the current text as "content". Its
		// requestCode tells onActivityResult which row to refresh.
		startActivityForResult(new Intent(context,
				EditUserInfoActivity.class)
						.putExtra("type", type).putExtra(
								"content", content),
				requestCode);
	}

	/**
	 * 修改头像
	 */
	private void changeAvatar(File file) {
		// On success the returned user is redrawn and the personal-information listeners are
		// notified. Both error paths show the same network toast, and each path closes the loading
		// dialog.
		DBClient.getInstance().changeAvatar(file, new ChangeUserInfoListener() {
			@Override
			public void onError(int i, String s) {
				showToast("网络异常,请重试");
				dialog.dismiss();
			}

			@Override
			public void onCompleted(DBUserBean dbUserBean, String msg) {
				setUserInfo(dbUserBean);
				CallBackUtil.sendChangePersonalInformationListenerList();
				dialog.dismiss();
			}

			@Override
			public void onException(String s) {
				showToast("网络异常,请重试");
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_UPDATE_PIC: { // 头像
				// The loading dialog is shown here, before the upload starts in changeAvatar.
				if (resultCode == RESULT_OK) {
					dialog.show();
					// The cropped file's path is read from "image-path" in the returned intent.
					localPicPath = data.getStringExtra("image-path");
					changeAvatar(new File(localPicPath));
				} else if (resultCode != RESULT_CANCELED) {
					String errorMsg = data.getStringExtra("error_msg");
					Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
				}
				break;
			}
			case REQUEST_CODE_UPDATE_NICKNAME: { // 昵称
				if (resultCode == RESULT_OK) {
					// The edit screen has already saved the change, so this only redraws from the
					// current user.
					setUserInfo(DBClient.getInstance().getCurrentUser());
				}
				break;
			}
			case REQUEST_CODE_UPDATE_EMAIL: { // 邮箱
				if (resultCode == RESULT_OK) {
					setUserInfo(DBClient.getInstance().getCurrentUser());
				}
				break;
			}
			case REQUEST_CODE_UPDATE_SIGNATURE: { // 个性签名
				if (resultCode == RESULT_OK) {
					setUserInfo(DBClient.getInstance().getCurrentUser());
				}
				break;
			}
			case REQUEST_CODE_UPDATE_LOCATION: { // 位置
				// The location row is redrawn whatever resultCode is, including when the user
				// backs out.
				setUserInfo(DBClient.getInstance().getCurrentUser());
				break;
			}
			default:
				break;
		}
	}

	/**
	 * The avatar is loaded asynchronously; if loading fails, the error drawable picture_head is
	 * shown. An empty nickname, email, location, birthdate or signature is shown as "未设置".
	 */
	private void setUserInfo(DBUserBean dbUserBean) {
		// 头像
		Glide.with(context)
				.load(dbUserBean.getAvatar())
				.asBitmap()
				.error(R.mipmap.picture_head)
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
						if (resource != null) {
							iv_avatar.setImageBitmap(resource);
						}
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						iv_avatar.setImageDrawable(errorDrawable);
					}
				});
		// 昵称
		String nickname = dbUserBean.getNickName();
		tv_nickname.setText(TextUtils.isEmpty(nickname) ? "未设置" : nickname);
		// 邮箱
		String email = dbUserBean.getEmail();
		tv_email.setText(TextUtils.isEmpty(email) ? "未设置" : email);
		// 性别
		int gender = dbUserBean.getGender();
		// A gender of -1 leaves the previous text. 0, 1 and 2 map to "女", "男" and "其它", so a
		// gender of 1 shows "男". Any other value clears the text.
		if (gender != -1) {
			String ss = "";
			switch (gender) {
				case 0:
					ss = "女";
					break;
				case 1:
					ss = "男";
					break;
				case 2:
					ss = "其它";
					break;
			}
			tv_gender.setText(ss);
		}
		// 位置
		String location = dbUserBean.getLocation();
		tv_location.setText(TextUtils.isEmpty(location) ? "未设置" : location);
		// 生日
		String birthdate = dbUserBean.getBirthdate();
		tv_birthdate.setText(TextUtils.isEmpty(birthdate) ? "未设置" : birthdate);
		// 个性签名
		String signature = dbUserBean.getSignature();
		tv_signature.setText(TextUtils.isEmpty(signature) ? "未设置" : signature);
	}

	/**
	 * Sends whatever single field dbUserInfoBean holds. On success the screen is redrawn from the
	 * returned user and "修改成功" is shown.
	 */
	public void changeUserInfoRequest() {
		DBClient.getInstance().changeUserInfo(dbUserInfoBean,
				new ChangeUserInfoListener() {
					@Override
					public void onError(int i, String s) {
						showToast("网络异常,请重试");
						dialog.dismiss();
					}

					@Override
					public void onCompleted(DBUserBean dbUserBean, String s) {
						setUserInfo(dbUserBean);
						showToast("修改成功");
						dialog.dismiss();
					}

					@Override
					public void onException(String s) {
						showToast("网络异常,请重试");
						dialog.dismiss();
					}
				});
	}
}
