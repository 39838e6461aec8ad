/*
 * Runs a user verification screen for a rental or a purchase flow, with five stacked panels:
 * driving licence, ID card, under review, rejected and approved. The panel shown first comes from
 * the step states in UserAuthenticationUtils. Each photo returns from CameraActivity to
 * onActivityResult, where Glide scales it, it is Base64-encoded and cached in SPutils under the
 * user's token, and it is sent to an OCR request whose callback fills the form through view.post.
 * The Next buttons post the form on a worker thread. On success, showSwitchViwePartAnimator slides
 * to the next panel or starts FaceLivenessExpActivity, and the index that activity returns feeds
 * that same method again.
 */
package com.norlario.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.cloudapi.sdk.SdkConstant;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norlario.ConvenientApplication;
import com.norlario.R;
import com.norlario.activity.CameraActivity;
import com.norlario.activity.FaceLivenessExpActivity;
import com.norlario.activity.UserAuthenticationActivity;
import com.norlario.bean.OCRDrivingLicenseBean;
import com.norlario.bean.OCRIDBean;
import com.norlario.bean.UserBean;
import com.norlario.dialog.LodingDialog;
import com.norlario.pictureRecognition.DrivingLicenseRequest;
import com.norlario.pictureRecognition.IDRequest;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.FileUtils;
import com.norlario.utils.IDCardUtils;
import com.norlario.utils.JsonPaserUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.norlario.utils.PLog;
import com.norlario.utils.SPutils;
import com.norlario.utils.UserAuthenticationUtils;
import com.db.bean.DBUserBean;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the context and tag fields and a startActivityForResult overload that takes an Activity
 * class, all inherited from BaseFragment, since none of them is declared here.
 */
public class UserAuthenticationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreate. Chooses which success, queue and failure checks
     * showAuthenticationPart runs and which route the retry link takes. A value other than the two
     * constants below shows no panel from showAuthenticationPart and makes the retry link do
     * nothing.
     */
    private int authenticationType;
    /* 认证类型 */
    public static final int AUTHENTICATION_TYPE_CAR_RENTAL = 1001;
    /**
     * For this type, showAuthenticationPart and the retry route (index 4) check only the ID and
     * face states and never the driving licence state.
     */
    public static final int AUTHENTICATION_TYPE_CAR_BUYING = 1002;

    /* 人脸识别界面请求码 */
    public static final int FACE_RECOGNITION_INTERFACE = 9988;

    /**
     * Log tag for the OCR callbacks. selfieRequest logs under the inherited tag field instead.
     */
    private static final String TAG = "UserAuthenticationFragm";

    /**
     * The panels share one layout and move only through visibility and translationX. Switching
     * between them is done by hideAnimator and showAnimator, never by replacing views.
     */
    private View view,
            user_authentication_no_part, /* 已拒绝 部分 */
            user_authentication_audit_part, /* 实名认证排队中 部分 */
            user_authentication_driving_license_part, /* 驾照认证 部分 */
            user_authentication_id_part, /* 身份证认证 部分 */
            user_authentication_ok_part;/* 审核通过 部分 */

    /**
     * Values 0, 1 and 2 double as the index branches of showSwitchViwePartAnimator;
     * drivingLicenseRequest, idRequest and selfieRequest pass them there after a successful
     * upload.
     */
    private final int CURRENT_DRIVING_LICENSE = 0; /* 驾照认证 */
    private final int CURRENT_ID = 1; /* 身份证认证 */
    private final int CURRENT_SELFIE = 2;/* 自拍认证 */

    /**
     * Last value given to switchViwePartAnimator, and read only by finish(Activity). It stays 0
     * until the first switch, so finish closes the activity in that state.
     */
    private int currentPart;
    /**
     * Previews of the captured photos, set both from a fresh Glide bitmap and from a cached Base64
     * image decoded back.
     */
    private ImageView iv_id_face_pic, /* 人脸拍摄照片控件图片 */
            iv_driving_license_pic/* 驾照拍摄照片控件图片 */,
            iv_id_back_pic;/* 证件背面拍摄照片控件图片 */

    /* 人脸拍摄按钮相应常量 */
    public static final int REQUEST_CODE_CAMERA_ID_FACE = 1001;
    /* 证件背面拍摄按钮相应常量 */
    public static final int REQUEST_CODE_CAMERA_ID_BACK = 1002;
    /* 驾照拍摄按钮相应常量 */
    public static final int REQUEST_CODE_CAMERA_DRIVING_LICENSE_FACE = 1003;
    /* 自拍拍摄按钮相应常量 */
    public static final int REQUEST_CODE_CAMERA_SELFIE = 1004;

    /**
     * Base64 of the licence photo, from a new capture or from the SPutils cache. Its being
     * non-empty is one of the three conditions that enable the licence Next button.
     */
    private String drivingLicenseCameraPicBase64;
    /**
     * Both ID sides must be non-empty before setIsIDNextView enables Next, and idRequest uploads
     * them as picz and picf.
     */
    private String idFaceCameraPicBase64, /* 人脸拍摄照片base64 byte */
            idBackCameraPicBase64; /* 证件背面拍摄照片base64 byte */
    /**
     * Its token keys the SPutils photo cache, and its ext JSON yields the vipId sent with every
     * upload.
     */
    private DBUserBean dbUserBean;
    /**
     * Shown before each camera result is handled and before each upload. Each network callback and
     * each caught exception dismisses it.
     */
    private LodingDialog dialog;
    private TextView tv_return_home, /* 返回首页按钮 */
            tv_driving_license_next, /* 驾照认证下一步按钮 */
            tv_id_next, /* 身份识别下一步按钮 */
            tv_id_upper, tv_authentication_failure;
    /**
     * Avatar on the approved panel; only the selfie upload's success callback sets it.
     */
    private ImageView iv;//审核通过头像
    /**
     * OCR results overwrite these fields through the updata methods. Every setText fires the
     * watchers, so the Next buttons are re-evaluated after a prefill as after typing.
     */
    private EditText et_driving_license_name, et_driving_license_num, et_id_name, et_id_num, et_id_issue, et_id_date;

    /**
     * Stores the type in the arguments bundle, so it survives the fragment being re-created, and
     * onCreate reads it back.
     */
    public static UserAuthenticationFragment newInstance(int authenticationType) {
        UserAuthenticationFragment fragment = new UserAuthenticationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("authenticationType", authenticationType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Requires arguments set through newInstance. A fragment built any other way has null
        // arguments, and this call then throws.
        authenticationType = getArguments().getInt("authenticationType");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the root is not attached and its layout parameters are not resolved
        // against container.
        view = inflater.inflate(R.layout.fragment_user_authentication, null);
        // initView may already show a panel, start the face activity or finish the host, before
        // the extras below are read.
        initView();
        Intent intent = getActivity().getIntent();
        // The host activity can ask for an immediate step advance through the "index" and "flag"
        // extras. The index takes the same routes as after a successful upload.
        int index = intent.getIntExtra("index", 0);
        boolean flag = intent.getBooleanExtra("flag", false);
        if (flag) {
            // The view is not yet laid out, so every getWidth is 0. The translations run from 0 to
            // 0, and in effect only the visibility changes happen.
            showSwitchViwePartAnimator(index);
        }
        return view;
    }

    private void initView() {
        // Cached user from the application. The panels, uploads and photo cache all read it later,
        // so it is loaded before any panel is set up.
        dbUserBean = ConvenientApplication.getUserBean();
        // Created before any panel is set up, because showAuthenticationPart can trigger requests
        // whose callbacks dismiss it.
        dialog = DialogUtils.createLodingDialog(context);
        initViewDrivingLicensePart();
        initViewIdPart();
        initViewAuditPart();
        initViewNoPart();
        initViewOkPart();
        // Runs last, because it changes the visibility of the panels and of tv_id_upper found by
        // the init methods above.
        showAuthenticationPart();
    }

    private void initViewDrivingLicensePart() {
        user_authentication_driving_license_part = view.findViewById(R.id.user_authentication_driving_license_part);
        user_authentication_driving_license_part.setVisibility(View.VISIBLE);
        // One watcher is shared by both licence fields. Each change, typed or set by OCR,
        // recomputes whether Next is enabled.
        TextWatcher textWatchernew = new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before,
                                      int count) {
                setIsDrivingLicenseNextView();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };

        et_driving_license_name = (EditText) view.findViewById(R.id.et_driving_license_name);
        et_driving_license_name.addTextChangedListener(textWatchernew);
        et_driving_license_num = (EditText) view.findViewById(R.id.et_driving_license_num);
        et_driving_license_num.addTextChangedListener(textWatchernew);
        iv_driving_license_pic = (ImageView) view.findViewById(R.id.iv_driving_license_pic);
        // Asks for the CAMERA permission through PermissionsUtil and opens CameraActivity only
        // when it is granted. The request code also goes in the "type" extra so CameraActivity can
        // tell which shot it is. A denial does nothing.
        view.findViewById(R.id.rl_driving_license_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*
                 控制摄像权限，如果原先没有权限，会弹出权限申请,否则直接打开相机
                  */
                PermissionsUtil.requestPermission(context, new PermissionListener() {
                            @Override
                            public void permissionGranted(@NonNull String[] permissions) {
                                startActivityForResult(new Intent(context, CameraActivity.class)
                                                .putExtra("type", REQUEST_CODE_CAMERA_DRIVING_LICENSE_FACE),
                                        REQUEST_CODE_CAMERA_DRIVING_LICENSE_FACE);
                            }

                            @Override
                            public void permissionDenied(@NonNull String[] permissions) {

                            }
                        },
                        Manifest.permission.CAMERA);
            }
        });
        tv_driving_license_next = (TextView) view.findViewById(R.id.tv_driving_license_next);
        // Starts disabled; only setIsDrivingLicenseNextView enables it, once name, number and
        // photo are all present.
        tv_driving_license_next.setEnabled(false);
        tv_driving_license_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Repeats the three presence checks and does nothing when any is empty.
                final String name = et_driving_license_name.getText().toString();
                final String num = et_driving_license_num.getText().toString();
                if (!TextUtils.isEmpty(drivingLicenseCameraPicBase64)
                        && !TextUtils.isEmpty(name)
                        && !TextUtils.isEmpty(num)) {

                    // The licence number goes through IDCardUtils.IDCardValidate. A failure shows
                    // a hint dialog, and no request or dialog follows.
                    if (!IDCardUtils.IDCardValidate(num)) {
                        DialogUtils.createHintDialog(context, "驾照编号格式不正确");
                        return;
                    }
                    // Shown on the UI thread before the upload starts. drivingLicenseRequest's
                    // callbacks dismiss it.
                    dialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // drivingLicenseRequest builds and sends the upload on this worker
                            // thread, off the main thread.
                            drivingLicenseRequest(num, name, drivingLicenseCameraPicBase64);
                        }
                    }).start();

                }
            }
        });

        /* 跳过驾照部分 */
        view.findViewById(R.id.tv_car_buying).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 is the same route a successful licence upload takes, so this link moves
                // on to the ID step, the face check or the review panel without sending any
                // licence data.
                showSwitchViwePartAnimator(0);
            }
        });
    }

    /**
     * Called from the watcher and after each licence photo arrives. It sets the enabled state and
     * the matching background together, so the look always follows the state.
     */
    private void setIsDrivingLicenseNextView() {

        String name = et_driving_license_name.getText().toString();
        String num = et_driving_license_num.getText().toString();

        if (!TextUtils.isEmpty(name)
                && !TextUtils.isEmpty(num)
                && !TextUtils.isEmpty(drivingLicenseCameraPicBase64)) {
            tv_driving_license_next.setEnabled(true);
            tv_driving_license_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_rounded_cornor_4dp_bg_app));
        } else {
            tv_driving_license_next.setEnabled(false);
            tv_driving_license_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_cornor_4dp_blue_98e8ed));
        }
    }

    private void initViewIdPart() {
        user_authentication_id_part = view.findViewById(R.id.user_authentication_id_part);

        // One watcher is shared by all four ID fields and re-runs setIsIDNextView on every change.
        TextWatcher textWatchernew = new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before,
                                      int count) {
                setIsIDNextView();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };

        et_id_name = (EditText) view.findViewById(R.id.et_id_name);
        et_id_name.addTextChangedListener(textWatchernew);
        et_id_num = (EditText) view.findViewById(R.id.et_id_num);
        et_id_num.addTextChangedListener(textWatchernew);
        et_id_issue = (EditText) view.findViewById(R.id.et_id_issue);
        et_id_issue.addTextChangedListener(textWatchernew);
        et_id_date = (EditText) view.findViewById(R.id.et_id_date);
        et_id_date.addTextChangedListener(textWatchernew);

        iv_id_face_pic = (ImageView) view.findViewById(R.id.iv_id_face_pic);
        iv_id_back_pic = (ImageView) view.findViewById(R.id.iv_id_back_pic);

        // Opens CameraActivity for the front of the ID; onActivityResult handles the result under
        // REQUEST_CODE_CAMERA_ID_FACE.
        view.findViewById(R.id.rl_id_face_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivityForResult(new Intent(context, CameraActivity.class)
                                .putExtra("type", REQUEST_CODE_CAMERA_ID_FACE),
                        REQUEST_CODE_CAMERA_ID_FACE);
            }
        });
        // Same flow for the back of the ID under REQUEST_CODE_CAMERA_ID_BACK; its OCR fills the
        // validity date and issuing authority.
        view.findViewById(R.id.rl_id_back_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context, CameraActivity.class)
                                .putExtra("type", REQUEST_CODE_CAMERA_ID_BACK),
                        REQUEST_CODE_CAMERA_ID_BACK);
            }
        });
        // Back link to the licence panel. The paths that enter the ID panel without a licence step
        // before it hide this link.
        tv_id_upper = (TextView) view.findViewById(R.id.tv_id_upper);
        tv_id_upper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                float startHideViewX = 0;
                // The ID panel slides right by its own width while the licence panel comes in from
                // the left. With a width of 1080, ID moves 0 to 1080 and the licence panel moves
                // -1080 to 0.
                float endHideViewX = user_authentication_id_part.getWidth();
                float startShowViewX = -user_authentication_driving_license_part.getWidth();
                float endShowViewX = 0;

                switchViwePartAnimator(user_authentication_id_part, startHideViewX, endHideViewX
                        , user_authentication_driving_license_part, startShowViewX, endShowViewX, CURRENT_DRIVING_LICENSE);
            }
        });
        tv_id_next = (TextView) view.findViewById(R.id.tv_id_next);
        tv_id_next.setEnabled(false);
        tv_id_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String name = et_id_name.getText().toString();
                final String num = et_id_num.getText().toString();
                final String date = et_id_date.getText().toString();
                final String issue = et_id_issue.getText().toString();
                // Front photo, name and number are checked first so the number can be validated. A
                // missing value here returns without any message.
                if (!TextUtils.isEmpty(idFaceCameraPicBase64)
                        && !TextUtils.isEmpty(name)
                        && !TextUtils.isEmpty(num)) {

                    // An invalid ID number shows a hint and stops before the dialog or any thread
                    // is started.
                    if (!IDCardUtils.IDCardValidate(num)) {
                        DialogUtils.createHintDialog(context, "证件编号格式不正确");
                        return;
                    }

                    // The back photo, date and issuer must also be present; if any is empty, it
                    // returns with no message.
                    if (TextUtils.isEmpty(idBackCameraPicBase64) || TextUtils.isEmpty(date) || TextUtils.isEmpty(issue)) {
                        return;
                    }
                    dialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // idRequest uploads on this worker thread; its callbacks dismiss the
                            // dialog shown just above.
                            idRequest(name, num, issue, date, idFaceCameraPicBase64, idBackCameraPicBase64);
                        }
                    }).start();
                }

            }
        });
    }

    /**
     * Next needs all six inputs: four text fields and both photo strings. Any one that is empty
     * disables it and restores the inactive background.
     */
    private void setIsIDNextView() {

        String name = et_id_name.getText().toString();
        String num = et_id_num.getText().toString();
        String issue = et_id_issue.getText().toString();
        String date = et_id_date.getText().toString();

        if (!TextUtils.isEmpty(name)
                && !TextUtils.isEmpty(num)
                && !TextUtils.isEmpty(idFaceCameraPicBase64)
                && !TextUtils.isEmpty(issue)
                && !TextUtils.isEmpty(date)
                && !TextUtils.isEmpty(idBackCameraPicBase64)) {
            tv_id_next.setEnabled(true);
            tv_id_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_rounded_cornor_4dp_bg_app));
        } else {
            tv_id_next.setEnabled(false);
            tv_id_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_cornor_4dp_blue_98e8ed));
        }
    }

    private void initViewAuditPart() {
        user_authentication_audit_part = view.findViewById(R.id.user_authentication_audit_part);
        // A click listener makes the panel clickable, so touches on it are consumed and do not
        // reach the panels beneath it.
        user_authentication_audit_part.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        view.findViewById(R.id.tv_return_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserAuthenticationActivity) context).finish();
            }
        });
    }

    private void initViewNoPart() {
        user_authentication_no_part = view.findViewById(R.id.user_authentication_no_part);
        tv_authentication_failure = (TextView) view.findViewById(R.id.tv_authentication_failure);
        // Consumes touches for the same reason as the review panel.
        user_authentication_no_part.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        view.findViewById(R.id.tv_back_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserAuthenticationActivity) context).finish();
            }
        });

        view.findViewById(R.id.tv_retry_authentication).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /* 根据认证类型进行重新认证操作 */
                if (authenticationType == AUTHENTICATION_TYPE_CAR_RENTAL) {
                    // Rental retries take index 3, which first checks the licence state. Buying
                    // takes index 4, which starts at the ID state. Any other type does nothing.
                    showSwitchViwePartAnimator(3);
                } else if (authenticationType == AUTHENTICATION_TYPE_CAR_BUYING) {
                    showSwitchViwePartAnimator(4);
                }

            }
        });
    }

    private void initViewOkPart() {
        user_authentication_ok_part = view.findViewById(R.id.user_authentication_ok_part);
        iv = (ImageView) view.findViewById(R.id.iv);
    }

    /**
     * Slides a view along translationX and sets it GONE when the animation ends. A cancelled
     * animation leaves it visible. ObjectAnimator's default duration applies because none is set.
     */
    private void hideAnimator(final View view, float startHideViewX, float endHideViewX) {
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(view, "translationX",
                startHideViewX, endHideViewX);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        hideAnimator.start();
    }

    /**
     * Makes the view VISIBLE when the animation starts, so it is seen sliding in from its offset
     * and not popping in at the end.
     */
    private void showAnimator(final View view, float startShowViewX, float endShowViewX) {
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(view, "translationX",
                startShowViewX, endShowViewX);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                /* 将要被显示的view */
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        showAnimator.start();
    }

    /**
     * 切换视图
     *
     * @param hideView        隐藏视图
     * @param startHideViewX  隐藏视图移动的起始X坐标
     * @param endHideViewX    隐藏视图移动的结束X坐标，
     * @param showView        显示视图
     * @param startShowViewX  显示视图移动的起始X坐标，
     * @param endShowViewX    显示视图移动的结束X坐标
     * @param currentLocation 当前视图位置
     */
    private void switchViwePartAnimator(final View hideView,
                                        final float startHideViewX,
                                        final float endHideViewX,
                                        final View showView,
                                        final float startShowViewX,
                                        final float endShowViewX,
                                        int currentLocation) {

        // Recorded before the animations start and regardless of whether they complete. The hide
        // and show animators run at the same time, with no link between them.
        this.currentPart = currentLocation;
        hideAnimator(hideView, startHideViewX, endHideViewX);
        showAnimator(showView, startShowViewX, endShowViewX);

    }

    /**
     * Required by View.OnClickListener. Every button in this fragment sets its own anonymous
     * listener, so no click reaches here.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored. The branches below then match the
        // CameraActivity codes set by the camera buttons and FACE_RECOGNITION_INTERFACE.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA_ID_FACE) {
                /* 身份证正面照 */
                dialog.show();
                // A fresh capture arrives as a file path. Without one, the else branch reuses the
                // image cached under the user's token.
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("localPicPath"))) {
                    final String localPicPath = data.getStringExtra("localPicPath");
                    // Glide loads the file scaled to fit within 300 by 300 and hands the bitmap to
                    // onResourceReady asynchronously, so compression and encoding run in that
                    // callback.
                    Glide.with(context).load(localPicPath)
                            .asBitmap()
                            .override(300, 300)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    if (resource != null) {
                                        iv_id_face_pic.setImageBitmap(resource);
                                        ByteArrayOutputStream bos = null;
                                        try {
                                            bos = new ByteArrayOutputStream();
                                            // PNG is lossless, so Bitmap.compress ignores the
                                            // quality argument here and in the other branches.
                                            resource.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                            // Base64.DEFAULT breaks the output into lines, so the
                                            // stored and uploaded string contains newline
                                            // characters.
                                            byte[] bitmapBytes = Base64.encode(bos.toByteArray(), Base64.DEFAULT);
                                            String encodeString = new String(bitmapBytes);
                                            // Cached so a later result that has no file path can
                                            // restore the same photo.
                                            SPutils.saveIdFaceBase64(context, dbUserBean.getToken(), encodeString);
                                            idFaceCameraPicBase64 = encodeString;
                                            // The field is set before setIsIDNextView runs, so the
                                            // Next state already counts the new front photo.
                                            setIsIDNextView();
                                            // OCR is sent with side "face". Its callback prefills
                                            // name and number and dismisses the dialog shown
                                            // above.
                                            RecognizePictureInformation(encodeString, "face", REQUEST_CODE_CAMERA_ID_FACE);
                                            /* 删除本地照片文件 */
                                            FileUtils.deleteFile(localPicPath);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // A failure while encoding dismisses the dialog here,
                                            // because no OCR callback will do it.
                                            dialog.dismiss();
                                        } finally {
                                            if (bos != null) {
                                                try {
                                                    bos.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                } else {
                    /* 本地不存在图片 */
                    String saveIdFaceBase64 = SPutils.queryIdFaceBase64(context, dbUserBean.getToken());
                    // OCR is requested for the cached image before it is decoded for the preview.
                    RecognizePictureInformation(saveIdFaceBase64, "face", REQUEST_CODE_CAMERA_ID_FACE);
                    byte[] decode = Base64.decode(saveIdFaceBase64, Base64.DEFAULT);
                    // decodeByteArray returns null for bytes that are not an image, and the
                    // preview is then cleared.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                    iv_id_face_pic.setImageBitmap(bitmap);
                    idFaceCameraPicBase64 = saveIdFaceBase64;
                    // Re-evaluates Next with the restored front photo.
                    setIsIDNextView();
                }

            } else if (requestCode == REQUEST_CODE_CAMERA_ID_BACK) {
                /* 身份证背面照 */
                dialog.show();
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("localPicPath"))) {
                    final String localPicPath = data.getStringExtra("localPicPath");
                    Glide.with(context).load(localPicPath)
                            .asBitmap()
                            .override(300, 300)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    if (resource != null) {
                                        iv_id_back_pic.setImageBitmap(resource);
                                        ByteArrayOutputStream bos = null;
                                        try {
                                            bos = new ByteArrayOutputStream();
                                            // Same flow as the front, with side "back". Its OCR
                                            // callback fills the date range and issuer.
                                            resource.compress(Bitmap.CompressFormat.PNG, 10, bos);
                                            byte[] bitmapBytes = Base64.encode(bos.toByteArray(), Base64.DEFAULT);
                                            String encodeString = new String(bitmapBytes);
                                            SPutils.saveIdBackBase64(context, dbUserBean.getToken(), encodeString);
                                            // Set before setIsIDNextView so the back photo counts
                                            // toward enabling Next.
                                            idBackCameraPicBase64 = encodeString;
                                            setIsIDNextView();
                                            RecognizePictureInformation(encodeString, "back", REQUEST_CODE_CAMERA_ID_BACK);
                                            /* 删除本地照片文件 */
                                            FileUtils.deleteFile(localPicPath);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            dialog.dismiss();
                                        } finally {
                                            if (bos != null) {
                                                try {
                                                    bos.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                } else {
                    /* 本地不存在图片 */
                    String saveIdBackBase64 = SPutils.queryIdBackBase64(context, dbUserBean.getToken());
                    // Restores and re-sends the cached back photo when the result carries no file
                    // path.
                    RecognizePictureInformation(saveIdBackBase64, "back", REQUEST_CODE_CAMERA_ID_BACK);
                    byte[] decode = Base64.decode(saveIdBackBase64, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                    iv_id_back_pic.setImageBitmap(bitmap);
                    idBackCameraPicBase64 = saveIdBackBase64;
                    setIsIDNextView();
                }
            } else if (requestCode == REQUEST_CODE_CAMERA_DRIVING_LICENSE_FACE) {
                /* 驾照正面照 */
                dialog.show();
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("localPicPath"))) {
                    final String localPicPath = data.getStringExtra("localPicPath");
                    Glide.with(context).load(localPicPath)
                            .asBitmap()
                            .override(300, 300)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    if (resource != null) {
                                        iv_driving_license_pic.setImageBitmap(resource);
                                        ByteArrayOutputStream bos = null;
                                        try {
                                            bos = new ByteArrayOutputStream();
                                            // The licence photo also goes as side "face", but
                                            // RecognizePictureInformation sends it to
                                            // DrivingLicenseRequest because of its request code.
                                            resource.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                            byte[] bitmapBytes = Base64.encode(bos.toByteArray(), Base64.DEFAULT);
                                            String encodeString = new String(bitmapBytes);
                                            SPutils.saveDrivingLicenseFaceBase64(context, dbUserBean.getToken(), encodeString);
                                            drivingLicenseCameraPicBase64 = encodeString;
                                            // The licence panel has its own gate, so
                                            // setIsDrivingLicenseNextView is refreshed here, not
                                            // setIsIDNextView.
                                            setIsDrivingLicenseNextView();
                                            RecognizePictureInformation(encodeString, "face", REQUEST_CODE_CAMERA_DRIVING_LICENSE_FACE);
                                            /* 删除本地照片文件 */
                                            FileUtils.deleteFile(localPicPath);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            dialog.dismiss();
                                        } finally {
                                            if (bos != null) {
                                                try {
                                                    bos.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                } else {
                    /* 本地不存在图片 */
                    String saveDrivingLicenseFaceBase64 = SPutils.queryDrivingLicenseFaceBase64(context, dbUserBean.getToken());
                    // Restores the cached licence image and re-runs its OCR when no file path
                    // comes back.
                    RecognizePictureInformation(saveDrivingLicenseFaceBase64, "face", REQUEST_CODE_CAMERA_DRIVING_LICENSE_FACE);
                    byte[] decode = Base64.decode(saveDrivingLicenseFaceBase64, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                    iv_driving_license_pic.setImageBitmap(bitmap);
                    drivingLicenseCameraPicBase64 = saveDrivingLicenseFaceBase64;
                    setIsDrivingLicenseNextView();
                }

            } else if (requestCode == FACE_RECOGNITION_INTERFACE) {
                // FaceLivenessExpActivity returns an "index" extra, default 0, which re-enters the
                // panel routing as if that step had just finished.
                int index = data.getIntExtra("index", 0);
                showSwitchViwePartAnimator(index);
            }
        }
    }


    /**
     * {
     * "inputs": [
     * {
     * "image": {
     * "dataType": 50,
     * "dataValue": "Base64 encoded image"
     * },
     * "configure": {
     * "dataType": 50,
     * "dataValue": "{"side":"back"}"
     * }
     * }
     * ]
     * }
     *
     * @param base64
     * @param side   face 或 back
     */
    private void RecognizePictureInformation(String base64, String side, int requestCode) {

        // Builds the OCR request body: one input holding the image and a configure entry whose
        // value is the side, sent as a JSON string. The request code picks the ID or licence
        // endpoint. For a JSONException, the dialog shown by the caller is dismissed.
        try {
            JSONObject postJsonObject = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONObject image = new JSONObject();
            JSONObject configure = new JSONObject();

            image.put("dataType", 50);
            image.put("dataValue", base64);

            JSONObject side2 = new JSONObject().put("side", side);
            configure.put("dataType", 50);
            // side2.toString() embeds the side as text, so the body holds escaped JSON such as
            // "dataValue":"{\"side\":\"face\"}", not a nested object.
            configure.put("dataValue", side2.toString());

            inputs.put("image", image);
            inputs.put("configure", configure);

            jsonArray.put(inputs);
            postJsonObject.put("inputs", jsonArray);

            // Only the three camera codes send a request. Any other code builds the body and sends
            // nothing.
            switch (requestCode) {
                case REQUEST_CODE_CAMERA_ID_FACE:
                    IDRequest.Async(postJsonObject.toString(), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A transport failure only logs and dismisses the dialog, and the form
                            // fields keep their current values.
                            String error = e.getMessage();
                            PLog.d(TAG, error);
                            dialog.dismiss();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Only a 200 response is parsed. Other codes, an empty body or a
                            // missing output skip the prefill but still reach the dismiss below.
                            if (response.code() == 200) {
                                // The body is decoded with SdkConstant.CLOUDAPI_ENCODING.
                                String result = new String(response.body().bytes(), SdkConstant.CLOUDAPI_ENCODING);
                                if (!TextUtils.isEmpty(result)) {
                                    PLog.d(TAG, result);
                                    OCRIDBean ocridBean = JsonPaserUtils.stringToObj(result, OCRIDBean.class);
                                    if (ocridBean != null
                                            && ocridBean.getOutputs() != null
                                            && ocridBean.getOutputs().size() > 0) {
                                        OCRIDBean.Outputs outputs = ocridBean.getOutputs().get(0);
                                        if (outputs != null
                                                && outputs.getOutputValue() != null
                                                && !TextUtils.isEmpty(outputs.getOutputValue().getDataValue())) {
                                            // The result is parsed in two passes: the outer JSON
                                            // gives outputs[0].outputValue.dataValue, which is
                                            // itself a JSON string parsed again into
                                            // DataValueFace.
                                            OCRIDBean.DataValueFace dataValues = JsonPaserUtils.stringToObj(outputs.getOutputValue().getDataValue(), OCRIDBean.DataValueFace.class);
                                            if (dataValues != null) {
                                                String name = "", num = "";
                                                // "NoResult" and "InvalidInput" count as no value.
                                                // For example, a name of "NoResult" becomes "", and
                                                // the field is then cleared.
                                                if (!TextUtils.isEmpty(dataValues.getName())
                                                        && !dataValues.getName().equals("NoResult")
                                                        && !dataValues.getName().equals("InvalidInput")) {
                                                    name = dataValues.getName();
                                                }
                                                if (!TextUtils.isEmpty(dataValues.getNum())
                                                        && !dataValues.getNum().equals("NoResult")
                                                        && !dataValues.getNum().equals("InvalidInput")) {
                                                    num = dataValues.getNum();
                                                }
                                                // Always called once the inner JSON parses, even
                                                // with both values empty, so a failed recognition
                                                // overwrites whatever the user typed.
                                                updataORCIDFaceView(name, num);
                                            }
                                        }
                                    }
                                }
                            }
                            // Reached on every normal return of onResponse, whatever the status
                            // code or parse result.
                            dialog.dismiss();
                        }
                    });

                    break;
                case REQUEST_CODE_CAMERA_ID_BACK:
                    IDRequest.Async(postJsonObject.toString(), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            String error = e.getMessage();
                            PLog.d(TAG, error);
                            dialog.dismiss();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response.code() == 200) {
                                String result = new String(response.body().bytes(), SdkConstant.CLOUDAPI_ENCODING);
                                if (!TextUtils.isEmpty(result)) {
                                    PLog.d(TAG, result);
                                    OCRIDBean ocridBean = JsonPaserUtils.stringToObj(result, OCRIDBean.class);
                                    if (ocridBean != null
                                            && ocridBean.getOutputs() != null
                                            && ocridBean.getOutputs().size() > 0) {
                                        OCRIDBean.Outputs outputs = ocridBean.getOutputs().get(0);
                                        if (outputs != null
                                                && outputs.getOutputValue() != null
                                                && !TextUtils.isEmpty(outputs.getOutputValue().getDataValue())) {
                                            // The back side parses into DataValueBack with start
                                            // date, end date and issuer, each filtered against the
                                            // same two placeholder strings.
                                            OCRIDBean.DataValueBack dataValueInfo = JsonPaserUtils.stringToObj(outputs.getOutputValue().getDataValue(), OCRIDBean.DataValueBack.class);
                                            if (dataValueInfo != null) {
                                                String start_date = "", end_date = "", issue = "";
                                                if (!TextUtils.isEmpty(dataValueInfo.getStart_date())
                                                        && !dataValueInfo.getStart_date().equals("NoResult")
                                                        && !dataValueInfo.getStart_date().equals("InvalidInput")) {
                                                    start_date = dataValueInfo.getStart_date();
                                                }
                                                if (!TextUtils.isEmpty(dataValueInfo.getEnd_date())
                                                        && !dataValueInfo.getEnd_date().equals("NoResult")
                                                        && !dataValueInfo.getEnd_date().equals("InvalidInput")) {
                                                    end_date = dataValueInfo.getEnd_date();
                                                }
                                                if (!TextUtils.isEmpty(dataValueInfo.getIssue())
                                                        && !dataValueInfo.getIssue().equals("NoResult")
                                                        && !dataValueInfo.getIssue().equals("InvalidInput")) {
                                                    issue = dataValueInfo.getIssue();
                                                }
                                                // The dates stay raw here; updataORCIDBackView
                                                // formats them and may reject them.
                                                updataORCIDBackView(start_date, end_date, issue);
                                            }
                                        }
                                    }
                                }
                            }
                            dialog.dismiss();
                        }
                    });


                    break;
                case REQUEST_CODE_CAMERA_DRIVING_LICENSE_FACE:

                    // The licence uses its own endpoint, but its body has the same layout, and its
                    // result parses into OCRDrivingLicenseBean.
                    DrivingLicenseRequest.Async(postJsonObject.toString(), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            String error = e.getMessage();
                            PLog.d(TAG, error);
                            dialog.dismiss();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response.code() == 200) {
                                String result = new String(response.body().bytes(), SdkConstant.CLOUDAPI_ENCODING);
                                if (!TextUtils.isEmpty(result)) {
                                    PLog.d(TAG, result);
                                    OCRDrivingLicenseBean ocridBean = JsonPaserUtils.stringToObj(result, OCRDrivingLicenseBean.class);
                                    if (ocridBean != null
                                            && ocridBean.getOutputs() != null
                                            && ocridBean.getOutputs().size() > 0) {
                                        OCRDrivingLicenseBean.Outputs outputs = ocridBean.getOutputs().get(0);
                                        if (outputs != null
                                                && outputs.getOutputValue() != null
                                                && !TextUtils.isEmpty(outputs.getOutputValue().getDataValue())) {
                                            OCRDrivingLicenseBean.DataValue dataValues = JsonPaserUtils.stringToObj(outputs.getOutputValue().getDataValue(), OCRDrivingLicenseBean.DataValue.class);
                                            if (dataValues != null) {
                                                String name = "", num = "";
                                                // Same placeholder filtering as for the ID front,
                                                // giving the licence holder's name and number.
                                                if (!TextUtils.isEmpty(dataValues.getName())
                                                        && !dataValues.getName().equals("NoResult")
                                                        && !dataValues.getName().equals("InvalidInput")) {
                                                    name = dataValues.getName();
                                                }
                                                if (!TextUtils.isEmpty(dataValues.getNum())
                                                        && !dataValues.getNum().equals("NoResult")
                                                        && !dataValues.getNum().equals("InvalidInput")) {
                                                    num = dataValues.getNum();
                                                }
                                                // Fills the licence fields even when both values are
                                                // empty, clearing earlier input.
                                                updataORCDrivingLicenseFaceView(name, num);
                                            }
                                        }
                                    }
                                }
                            }
                            dialog.dismiss();
                        }
                    });
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            dialog.dismiss();
        }
    }


    /**
     * Posts to the view's queue so the EditText changes run on the UI thread whatever thread the
     * OCR callback uses. Each setText then triggers the Next watcher.
     */
    private void updataORCDrivingLicenseFaceView(final String name, final String num) {
        view.post(new Runnable() {
            @Override
            public void run() {
                et_driving_license_name.setText(name);
                et_driving_license_num.setText(num);
            }
        });
    }

    /**
     * Same pattern for the ID front: name and number are written on the UI thread, and the
     * watchers re-check Next.
     */
    private void updataORCIDFaceView(final String name, final String num) {
        view.post(new Runnable() {
            @Override
            public void run() {
                et_id_name.setText(name);
                et_id_num.setText(num);
            }
        });
    }

    /**
     * Expects each date as an eight-digit yyyymmdd number and shows the range as
     * yyyy.mm.dd-yyyy.mm.dd.
     */
    private void updataORCIDBackView(final String start_date, final String end_date, final String issue) {
        view.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty or non-numeric date makes parseInt throw. The empty catch then
                    // leaves both the date field and the issuer field unchanged, because the
                    // issuer is set only after the parse succeeds.
                    int sd = Integer.parseInt(start_date);
                    int ed = Integer.parseInt(end_date);
                    // For 20160115: 20160115 / 10000 = 2016, (20160115 % 10000) / 100 = 115 / 100
                    // = 1 and 20160115 % 100 = 15.
                    int start_map_year = sd / 10000;
                    int start_map_month = (sd % 10000) / 100;
                    int start_map_day = sd % 100;
                    int end_map_year = ed / 10000;
                    int end_map_month = (ed % 10000) / 100;
                    int end_map_day = ed % 100;
                    // %02d pads month and day. With an end date of 20360115, the text becomes
                    // "2016.01.15-2036.01.15", and idRequest later sends it as vipIdCardDeadline.
                    et_id_date.setText(start_map_year + "."
                            + String.format("%02d", start_map_month) + "."
                            + String.format("%02d", start_map_day) + "-"
                            + end_map_year + "."
                            + String.format("%02d", end_map_month) + "."
                            + String.format("%02d", end_map_day));
                    et_id_issue.setText(issue);
                } catch (Exception e) {

                }
            }
        });
    }


    /**
     * Acts on the Activity passed in. With currentPart at CURRENT_ID, it slides back from the ID
     * panel to the licence panel and keeps the activity open. At CURRENT_SELFIE it does nothing.
     * Any other value, including the starting 0, finishes the activity.
     */
    public void finish(Activity activity) {
        float startHideViewX;
        float endHideViewX;
        float startShowViewX;
        float endShowViewX;
        switch (currentPart) {
            case CURRENT_ID:
                startHideViewX = 0;
                endHideViewX = user_authentication_id_part.getWidth();
                startShowViewX = -user_authentication_driving_license_part.getWidth();
                endShowViewX = 0;

                // Moves currentPart to CURRENT_DRIVING_LICENSE, so a second call finishes the
                // activity.
                switchViwePartAnimator(user_authentication_id_part, startHideViewX, endHideViewX
                        , user_authentication_driving_license_part, startShowViewX, endShowViewX, CURRENT_DRIVING_LICENSE);
                break;
            case CURRENT_SELFIE:
                break;
            default:
                activity.finish();
        }

    }

    private void selfieRequest(String lastPath) {

        // Loads the selfie scaled to fit within 300 by 300. Compression and upload then run on a
        // new thread after Glide delivers the bitmap.
        Glide.with(context).load(lastPath).asBitmap().override(300, 300).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (resource != null) {
                    PLog.d(UserAuthenticationFragment.this.tag, "bitmapW_" + resource.getWidth());
                    PLog.d(UserAuthenticationFragment.this.tag, "bitmapH_" + resource.getHeight());

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            ByteArrayOutputStream bos = null;
                            try {
                                bos = new ByteArrayOutputStream();
                                // Compressed as PNG, so the quality value 50 has no effect.
                                resource.compress(Bitmap.CompressFormat.PNG, 50, bos);
                                byte[] bitmapBytes = Base64.encode(bos.toByteArray(), Base64.DEFAULT);
                                Map<String, String> maps = new HashMap<>();
                                // The vipId chain runs inside the try, so a missing user info is
                                // caught below and shows the network hint, not a crash.
                                maps.put("vipId", String.valueOf(dbUserBean.getExtJsonToObj(UserBean.Third.class).getUserInfo().getId()));
                                maps.put("pic", new String(bitmapBytes));
                                // Posts vipId and the Base64 picture to /saveVipImgAuth on the
                                // shared base URL.
                                NetWorkConvenientUtils.sentPostRequestConvenient(context, "https://app.example/api/v1", maps
                                        , "/saveVipImgAuth", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
                                            @Override
                                            public void onError(String errCode, String errMsg) {
                                                dialog.dismiss();
                                                DialogUtils.createHintDialog(context, errMsg);
                                            }

                                            @Override
                                            public void onCompleted(String value) {
                                                // CURRENT_SELFIE is index 2, which slides from the
                                                // ID panel to the review panel. The uploaded bitmap
                                                // then becomes the approved panel's avatar.
                                                showSwitchViwePartAnimator(CURRENT_SELFIE);
                                                UserAuthenticationFragment.this.iv.setImageBitmap(resource);
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void onException(String error) {
                                                dialog.dismiss();
                                                DialogUtils.createHintDialog(context, "网络异常,请重试");
                                            }
                                        }
                                );
                            } catch (Exception e) {
                                // Any exception during encoding or building the request dismisses
                                // the dialog and shows the network hint.
                                e.printStackTrace();
                                dialog.dismiss();
                                DialogUtils.createHintDialog(context, "网络异常,请重试");
                            } finally {
                                if (bos != null) {
                                    try {
                                        bos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }).start();
                }
            }
        });
    }


    /**
     * Runs on the worker thread started by the licence Next button. The parameter with the same
     * name as the field carries the photo string read when the button was tapped.
     */
    private void drivingLicenseRequest(final String num, final String name, String drivingLicenseCameraPicBase64) {

        Map<String, String> maps = new HashMap<>();
        // Unlike selfieRequest, this vipId lookup is not inside a try block.
        maps.put("vipId", String.valueOf(dbUserBean.getExtJsonToObj(UserBean.Third.class).getUserInfo().getId()));
        maps.put("driverNo", num);
        maps.put("driverName", name);
        maps.put("pic", drivingLicenseCameraPicBase64);
        // Posts vipId, driverNo, driverName and the Base64 picture to /saveVipDriverAuth.
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "https://app.example/api/v1", maps, "/saveVipDriverAuth", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
            @Override
            public void onError(String errCode, String errMsg) {
                dialog.dismiss();
                DialogUtils.createHintDialog(context, errMsg);
            }

            @Override
            public void onCompleted(String value) {
                // Success takes the index 0 route: on to the ID panel, the face check or the
                // review panel, depending on the states read at that moment.
                showSwitchViwePartAnimator(CURRENT_DRIVING_LICENSE);
                dialog.dismiss();
            }

            @Override
            public void onException(String error) {
                dialog.dismiss();
                DialogUtils.createHintDialog(context, "网络异常,请重试");
            }
        });
    }

    /**
     * Runs on the worker thread started by the ID Next button, sending the form values and both
     * photos captured when the button was tapped.
     */
    private void idRequest(final String name, final String num, final String issue, final String date,
                           final String idFaceCameraPicBase64, final String idBackCameraPicBase64) {

        Map<String, String> maps = new HashMap<>();
        maps.put("vipIdCardName", name);
        maps.put("vipIdCardNo", num);
        maps.put("vipIdCardDept", issue);
        // The date string is the formatted range shown in et_id_date, for example
        // "2016.01.15-2036.01.15".
        maps.put("vipIdCardDeadline", date);
        maps.put("picz", idFaceCameraPicBase64);
        maps.put("picf", idBackCameraPicBase64);
        maps.put("vipId", String.valueOf(dbUserBean.getExtJsonToObj(UserBean.Third.class).getUserInfo().getId()));
        // Posts to /saveVipIdAuth. onError shows the server message, and onException shows a
        // generic network hint.
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "https://app.example/api/v1", maps, "/saveVipIdAuth", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
            @Override
            public void onError(String errCode, String errMsg) {
                dialog.dismiss();
                DialogUtils.createHintDialog(context, errMsg);
            }

            @Override
            public void onCompleted(String value) {
                // Success takes the index 1 route: the review panel if the face step is in state 1
                // or 2, otherwise the face activity.
                showSwitchViwePartAnimator(CURRENT_ID);
                dialog.dismiss();
            }

            @Override
            public void onException(String error) {
                dialog.dismiss();
                DialogUtils.createHintDialog(context, "网络异常,请重试");
            }
        });
    }

    /**
     * Chooses the next panel after step currentLocationView. Here a state of 1 or 2 counts as a
     * finished step. The outgoing panel slides left by its width and the incoming one enters from
     * the right; with width 1080, hide runs 0 to -1080 and show runs 1080 to 0. Indexes outside 0
     * to 4 do nothing. Every switch here records CURRENT_ID, so finish(Activity) afterwards takes
     * its ID branch whichever panel is showing.
     */
    private void showSwitchViwePartAnimator(int currentLocationView) {
        float startHideViewX;
        float endHideViewX;
        float startShowViewX;
        float endShowViewX;

        // The states are read fresh on each call, so a route follows whatever
        // UserAuthenticationUtils reports at that moment.
        int driverAuthState = UserAuthenticationUtils.getDriverAuthState();
        int idAuthState = UserAuthenticationUtils.getIdAuthState();
        int imgAuthState = UserAuthenticationUtils.getImgAuthState();

        // Index 0 comes after the licence step. If the ID step is finished, it goes to review when
        // the face step is also finished, otherwise to the face activity. If the ID step is not
        // finished, it goes to the ID panel.
        if (currentLocationView == 0) {
            /* 当前在驾照页面 */
            if (idAuthState == 1 || idAuthState == 2) {
                if (imgAuthState == 1 || imgAuthState == 2) {
                    startHideViewX = 0;
                    endHideViewX = -user_authentication_driving_license_part.getWidth();
                    startShowViewX = user_authentication_audit_part.getWidth();
                    endShowViewX = 0;

                    switchViwePartAnimator(user_authentication_driving_license_part, startHideViewX, endHideViewX
                            , user_authentication_audit_part, startShowViewX, endShowViewX, CURRENT_ID);
                } else {
                    // Uses the inherited class-based overload; index 1 below builds the Intent
                    // itself instead. Either way, the result returns under
                    // FACE_RECOGNITION_INTERFACE.
                    startActivityForResult(FaceLivenessExpActivity.class, FACE_RECOGNITION_INTERFACE);
                }
            } else {
                startHideViewX = 0;
                endHideViewX = -user_authentication_driving_license_part.getWidth();
                startShowViewX = user_authentication_id_part.getWidth();
                endShowViewX = 0;

                switchViwePartAnimator(user_authentication_driving_license_part, startHideViewX, endHideViewX
                        , user_authentication_id_part, startShowViewX, endShowViewX, CURRENT_ID);
            }

        } else if (currentLocationView == 1) {
            /* 当前在身份认证页面 */
            if (imgAuthState == 1 || imgAuthState == 2) {
                // Index 1 comes after the ID step, so only the face state decides between the
                // review panel and the face activity.
                startHideViewX = 0;
                endHideViewX = -user_authentication_id_part.getWidth();
                startShowViewX = user_authentication_audit_part.getWidth();
                endShowViewX = 0;
                switchViwePartAnimator(user_authentication_id_part, startHideViewX, endHideViewX
                        , user_authentication_audit_part, startShowViewX, endShowViewX, CURRENT_ID);
            } else {
                startActivityForResult(new Intent(getActivity(), FaceLivenessExpActivity.class), FACE_RECOGNITION_INTERFACE);
            }
        } else if (currentLocationView == 2) {
            /* 当前在自拍页面 */
            startHideViewX = 0;
            // Index 2 always slides from the ID panel to review, without checking any state.
            endHideViewX = -user_authentication_id_part.getWidth();
            startShowViewX = user_authentication_audit_part.getWidth();
            endShowViewX = 0;
            switchViwePartAnimator(user_authentication_id_part, startHideViewX, endHideViewX
                    , user_authentication_audit_part, startShowViewX, endShowViewX, CURRENT_ID);
        } else if (currentLocationView == 3) {
            // Index 3 is the rental retry from the rejected panel. It checks licence, then ID,
            // then face, and opens the first step not in state 1 or 2, or the review panel when
            // all three are.
            if (driverAuthState == 1 || driverAuthState == 2) {
                if (idAuthState == 1 || idAuthState == 2) {
                    if (imgAuthState == 1 || imgAuthState == 2) {
                        startHideViewX = 0;
                        endHideViewX = -user_authentication_no_part.getWidth();
                        startShowViewX = user_authentication_audit_part.getWidth();
                        endShowViewX = 0;
                        switchViwePartAnimator(user_authentication_no_part, startHideViewX, endHideViewX
                                , user_authentication_audit_part, startShowViewX, endShowViewX, CURRENT_ID);
                    } else {
                        startActivityForResult(FaceLivenessExpActivity.class, FACE_RECOGNITION_INTERFACE);
                    }
                } else {
                    startHideViewX = 0;
                    endHideViewX = -user_authentication_no_part.getWidth();
                    startShowViewX = user_authentication_id_part.getWidth();
                    endShowViewX = 0;
                    // The ID panel is reached from the rejected panel here, so the back link to
                    // the licence panel is hidden.
                    tv_id_upper.setVisibility(View.GONE);
                    switchViwePartAnimator(user_authentication_no_part, startHideViewX, endHideViewX
                            , user_authentication_id_part, startShowViewX, endShowViewX, CURRENT_ID);
                }
            } else {
                startHideViewX = 0;
                endHideViewX = -user_authentication_no_part.getWidth();
                startShowViewX = user_authentication_driving_license_part.getWidth();
                endShowViewX = 0;
                // A licence state outside 1 and 2 returns the user to the licence panel first.
                switchViwePartAnimator(user_authentication_no_part, startHideViewX, endHideViewX
                        , user_authentication_driving_license_part, startShowViewX, endShowViewX, CURRENT_ID);

            }
        } else if (currentLocationView == 4) {
            // Index 4 is the buying retry. It has the same shape as index 3 without the licence
            // check, starting from the ID state.
            if (idAuthState == 1 || idAuthState == 2) {
                if (imgAuthState == 1 || imgAuthState == 2) {
                    startHideViewX = 0;
                    endHideViewX = -user_authentication_no_part.getWidth();
                    startShowViewX = user_authentication_audit_part.getWidth();
                    endShowViewX = 0;
                    switchViwePartAnimator(user_authentication_no_part, startHideViewX, endHideViewX
                            , user_authentication_audit_part, startShowViewX, endShowViewX, CURRENT_ID);
                } else {
                    startActivityForResult(FaceLivenessExpActivity.class, FACE_RECOGNITION_INTERFACE);
                }
            } else {
                startHideViewX = 0;
                endHideViewX = -user_authentication_no_part.getWidth();
                startShowViewX = user_authentication_id_part.getWidth();
                endShowViewX = 0;
                // Hidden for the same reason as in index 3: no licence panel precedes the ID panel
                // in this route.
                tv_id_upper.setVisibility(View.GONE);
                switchViwePartAnimator(user_authentication_no_part, startHideViewX, endHideViewX
                        , user_authentication_id_part, startShowViewX, endShowViewX, CURRENT_ID);
            }
        }
    }

    /**
     * Picks the first panel when the view is created. If userState is not 1, it finishes the host
     * activity. For each type, overall success, queued and failed results come first, then the
     * first unfinished step. Here only states 0 and 3 mean a step is unfinished, while
     * showSwitchViwePartAnimator counts only 1 and 2 as finished; for example, a state of 4 is
     * skipped here but reopened there.
     */
    private void showAuthenticationPart() {
        int driverAuthState = UserAuthenticationUtils.getDriverAuthState();
        int idAuthState = UserAuthenticationUtils.getIdAuthState();
        int imgAuthState = UserAuthenticationUtils.getImgAuthState();
        int userState = UserAuthenticationUtils.getUserState();

        if (userState == 1) {
            if (authenticationType == AUTHENTICATION_TYPE_CAR_RENTAL) {
                if (UserAuthenticationUtils.isAuthenticationCarRentalSuccess()) {
                    /* 租车已经认证成功 */
                    user_authentication_ok_part.setVisibility(View.VISIBLE);
                } else if (UserAuthenticationUtils.isAuthenticationCarRentalLoding()) {
                    /* 租车认证正在排队 */
                    user_authentication_audit_part.setVisibility(View.VISIBLE);
                } else if (UserAuthenticationUtils.isAuthenticationCarRentalFail()) {
                    /* 租车认证失败，显示拒绝页面 */
                    userCheckVipResultRequest("2");
                } else {
                    // The rental flow begins with the licence step. States 0 and 3 show its panel;
                    // any other value moves on to the ID check.
                    if (driverAuthState == 0 || driverAuthState == 3) {
                        user_authentication_driving_license_part.setVisibility(View.VISIBLE);
                    } else {
                        if (idAuthState == 0 || idAuthState == 3) {
                            user_authentication_id_part.setVisibility(View.VISIBLE);
                            // Entering the ID panel directly leaves nothing to go back to, so the
                            // back link is hidden.
                            tv_id_upper.setVisibility(View.GONE);
                        } else {
                            // With the licence and ID steps past, only the face state decides
                            // between the face activity and the review panel.
                            if (imgAuthState == 0 || imgAuthState == 3) {
                                /* 没有人脸识别 */
                                startActivityForResult(FaceLivenessExpActivity.class, FACE_RECOGNITION_INTERFACE);
                            } else {
                            /* 租车认证正在排队 */
                                user_authentication_audit_part.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                }

            } else if (authenticationType == AUTHENTICATION_TYPE_CAR_BUYING) {
                // The buying flow has no licence step, so after the overall result checks it
                // starts at the ID state.
                if (UserAuthenticationUtils.isAuthenticationCarBuyingSuccess()) {
                    /* 买车认证成功 */
                    user_authentication_ok_part.setVisibility(View.VISIBLE);
                } else if (UserAuthenticationUtils.isAuthenticationCarBuyingLoding()) {
                    /* 买车认证正在排队 */
                    user_authentication_audit_part.setVisibility(View.VISIBLE);
                } else if (UserAuthenticationUtils.isAuthenticationCarBuyingFail()) {
                    // Buying failures ask for the rejection reason with type "1"; rental failures
                    // use "2".
                    userCheckVipResultRequest("1");
                } else {
                    if (idAuthState == 0 || idAuthState == 3) {
                        user_authentication_id_part.setVisibility(View.VISIBLE);
                        tv_id_upper.setVisibility(View.GONE);
                    } else {
                        // Face check or review, as in the rental branch, once the ID state is
                        // neither 0 nor 3.
                        if (imgAuthState == 0 || imgAuthState == 3) {
                            /* 没有人脸识别 */
                            startActivityForResult(FaceLivenessExpActivity.class, FACE_RECOGNITION_INTERFACE);
                        } else {
                            /* 买车认证正在排队 */
                            user_authentication_audit_part.setVisibility(View.VISIBLE);
                        }
                    }

                }

            }
        } else {
            ((UserAuthenticationActivity) context).finish();
        }
    }


    /**
     * Fetches the rejection reason for the given flow type from /user/checkVipResult. All three
     * outcomes show the rejected panel. Only a successful response sets the reason text, so after
     * an error the text view keeps its layout default.
     */
    private void userCheckVipResultRequest(String type) {
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(dbUserBean.getExtJsonToObj(UserBean.Third.class).getUserInfo().getId()));
        maps.put("type", type);
        NetWorkConvenientUtils.sentPostRequestConvenient(context
                , "https://app.example/api/v1", maps, "/user/checkVipResult"
                , NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
                    @Override
                    public void onError(String errCode, String errMsg) {
                        // An error still shows the rejected panel, so the retry and home buttons
                        // stay reachable.
                        user_authentication_no_part.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCompleted(String result) {
                        // The server's result string is shown as is after the fixed prefix, with
                        // no parsing.
                        tv_authentication_failure.setText("未通过原因:" + result);
                        user_authentication_no_part.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onException(String error) {
                        user_authentication_no_part.setVisibility(View.VISIBLE);
                    }
                });
    }

}
