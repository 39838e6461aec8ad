/*
 * Captures a document photo through a camera preview, crops it to an on-screen guide rectangle and
 * hands the result back to the calling screen. The integer extra "type" chooses which overlay
 * frame is positioned and which Base64 field a shot fills. A shutter tap asks CameraSurfaceView
 * for a picture, and its callback rotates, scales and crops the bytes in getCutBitmap, shows a
 * preview and keeps a PNG Base64 string. Confirming saves that string through SPutils and
 * finishes, while picking from the gallery runs ImageCropActivity and returns only a file path to
 * the caller.
 */
package com.norlario.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norlario.ConvenientApplication;
import com.norlario.R;
import com.norlario.customViews.CameraSurfaceView;
import com.norlario.customViews.CameraTopRectView;
import com.norlario.photocrop.ImageCropActivity;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.PLog;
import com.norlario.utils.SPutils;
import com.db.DBClient;
import com.db.bean.DBUserBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CameraActivity extends ActivityGlobalFrame{
    /**
     * Request code for the gallery crop screen; onActivityResult acts only on results that carry
     * this code.
     */
    public final  int REQUEST_CODE_SELECT_PIC = 1001;//相册
    private CameraTopRectView rectOnCamera;
    /**
     * Read from the launching intent. When it is -1 or any value other than 1001, 1002 or 1003, no
     * overlay is placed, no Base64 field is filled, and confirming finishes without setting a
     * result.
     */
    private int type = -1;
    private CameraSurfaceView mCameraSurfaceView;//用于截图的控件
    private ImageView iv_pic, iv_takePic;
    private RelativeLayout rl_show_pic;
    private byte[] bitmapByte;
    private DBUserBean dbUserBean;
    /**
     * Only the field that matches type is written, and each successful shot overwrites the
     * previous value.
     */
    private String drivingLicenseCameraPicBase64, idFaceCameraPicBase64, idBackCameraPicBase64;
    /**
     * Flashlight state is tracked here rather than queried from the camera, and it starts off.
     */
    private boolean isLight = false;
    private View view;
    private ImageView iv_faceframe, iv_sealframe;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_camera, null);
        getTitleMain().goneTitleView();
        getTitleMain().setTitleFatherColor(getResources().getColor(R.color.black_202020));
        // Must be read before initView(), which branches on it to place overlays and later to
        // choose the Base64 field.
        type = getIntent().getIntExtra("type", -1);
        initView();
        return view;
    }

    private void initView() {
        // The current user's token is passed to SPutils when the image is saved.
        dbUserBean = DBClient.getInstance().getCurrentUser();
        rectOnCamera = (CameraTopRectView) view.findViewById(R.id.rectOnCamera);
        rl_show_pic = (RelativeLayout) view.findViewById(R.id.rl_show_pic);
        iv_pic = (ImageView) view.findViewById(R.id.iv_pic);

        // 1001: 身份证正面, 1003: 驾驶证
        if (type == 1001) {
            iv_faceframe = (ImageView) view.findViewById(R.id.iv_faceframe);
            iv_faceframe.setImageResource(R.mipmap.picture_faceframe);

            FrameLayout.LayoutParams lp_faceframe = new FrameLayout.LayoutParams(iv_faceframe.getLayoutParams());
            // The left margin is rectRight minus 140dp plus 10dp, so rectRight minus 130dp, and
            // the top margin is rectTop plus 40dp. This places the face frame inside the guide's
            // upper-right area.
            lp_faceframe.setMargins(rectOnCamera.getRectRight() - ConvenientApplication.dpToPx(140)+ConvenientApplication.dpToPx(10), rectOnCamera.getRectTop()+ConvenientApplication.dpToPx(40), 0, 0);
            iv_faceframe.setLayoutParams(lp_faceframe);
        } else if (type == 1003) {
            iv_sealframe = (ImageView) view.findViewById(R.id.iv_sealframe);
            iv_sealframe.setImageResource(R.mipmap.picture_sealframe);
            FrameLayout.LayoutParams lp_sealframe = new FrameLayout.LayoutParams(iv_sealframe.getLayoutParams());
            // The left margin is rectLeft plus 10dp and the top margin is rectBottom minus 100dp.
            // This places the seal frame near the lower-left corner of the guide rectangle.
            lp_sealframe.setMargins( rectOnCamera.getRectLeft()+ ConvenientApplication.dpToPx(10), rectOnCamera.getRectBottom()- ConvenientApplication.dpToPx(100), 0, 0);
            iv_sealframe.setLayoutParams(lp_sealframe);
        }

        mCameraSurfaceView = (CameraSurfaceView) view.findViewById(R.id.cameraSurfaceView);
        mCameraSurfaceView.setPictureCallback(new CameraSurfaceView.PictureCallback() {

            @Override
            public void fail(String msg) {
                // Re-enables the shutter that the tap handler disabled, so the user can try again.
                iv_takePic.setEnabled(true);
            }

            /**
             * 拍照成功
             *
             * @param bytes 拍照的 byte 数组
             */
            @Override
            public void Success(byte[] bytes) {
                //将切割后的bitmap转为Base64字符串
                Bitmap bitmap = getCutBitmap(bytes);
                // A null bitmap means decoding, rotating, scaling or cropping threw inside
                // getCutBitmap.
                if (bitmap != null) {
                    rl_show_pic.setVisibility(View.VISIBLE);
                    iv_pic.setImageBitmap(bitmap);
                    ByteArrayOutputStream baos = null;
                    try {
                        baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument of 100 has no effect.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] bitmapbyte = baos.toByteArray();
                        // Base64.DEFAULT wraps output every 76 characters, so the stored string
                        // contains line breaks.
                        byte[] encode = Base64.encode(bitmapbyte, Base64.DEFAULT);
                        String encodeString = new String(encode);

                        // Type 1002 fills idBackCameraPicBase64. For any other type the encoded
                        // string is discarded, although the preview is still shown.
                        if (type == 1003) drivingLicenseCameraPicBase64 = encodeString;
                        else if (type == 1001) idFaceCameraPicBase64 = encodeString;
                        else if (type == 1002) idBackCameraPicBase64 = encodeString;

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (baos != null) {
                            try {
                                baos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    iv_takePic.setEnabled(true);
                    DialogUtils.createHintDialog(context, "拍照失败!");
                }
            }
        });
        view.findViewById(R.id.iv_pic_no).setOnClickListener(new View.OnClickListener() {//取消裁剪后的图片，然后重新照相
            @Override
            public void onClick(View v) {
                // The shutter is disabled on tap, and a successful crop never re-enables it, so this
                // is the only way back to shooting after a good shot.
                iv_takePic.setEnabled(true);
                // Hides the preview only. The Base64 field from this shot stays set until a later
                // successful shot overwrites it.
                rl_show_pic.setVisibility(View.GONE);
            }
        });
        view.findViewById(R.id.iv_pic_ok).setOnClickListener(new View.OnClickListener() {//保存图片的Base64并返回
            @Override
            public void onClick(View v) {

                // Only a non-empty string for the current type is saved and reported as RESULT_OK.
                // Otherwise the activity still finishes, and the caller receives the default
                // RESULT_CANCELED.
                if(type == 1003 && !TextUtils.isEmpty(drivingLicenseCameraPicBase64)){
                    SPutils.saveDrivingLicenseFaceBase64(context, dbUserBean.getToken(), drivingLicenseCameraPicBase64);
                    setResult(RESULT_OK);
                }else if(type == 1001 && !TextUtils.isEmpty(idFaceCameraPicBase64)){
                    SPutils.saveIdFaceBase64(context, dbUserBean.getToken(), idFaceCameraPicBase64);
                    setResult(RESULT_OK);
                }else if(type == 1002 && !TextUtils.isEmpty(idBackCameraPicBase64)){
                    SPutils.saveIdBackBase64(context, dbUserBean.getToken(), idBackCameraPicBase64);
                    setResult(RESULT_OK);
                }

                finish();
            }
        });
        view.findViewById(R.id.iv_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the camera entirely. The crop screen's result comes back through
                // onActivityResult as a file path rather than a Base64 string.
                Intent intent = new Intent(context, ImageCropActivity.class);
                intent.putExtra("ACTION", "action-gallery");
                intent.putExtra("drawType", 1);
                intent.putExtra("type", type);
                startActivityForResult(intent, REQUEST_CODE_SELECT_PIC);
            }
        });
        // The callbacks registered above only read iv_takePic when they run, and they run after
        // this assignment.
        iv_takePic = (ImageView) view.findViewById(R.id.iv_takePic);
        iv_takePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a second takePicture until the shot fails or the user chooses to retake.
                iv_takePic.setEnabled(false);
                mCameraSurfaceView.takePicture();//拍照并将byte[]回调
            }
        });
        view.findViewById(R.id.iv_light).setOnClickListener(new View.OnClickListener() {//手电筒
            @Override
            public void onClick(View v) {
                if (isLight) {
                    mCameraSurfaceView.closeLight();
                } else {
                    mCameraSurfaceView.openLight();
                }
                // The flag is flipped after the call, so each tap alternates between openLight and
                // closeLight, starting with openLight.
                isLight = !isLight;
            }
        });
    }

    //裁剪bitmap
    private Bitmap getCutBitmap(byte[] bitmapByte) {
        // Any exception in the steps below is caught, and the method returns null, which Success
        // treats as a failed shot.
        try {
            Bitmap myBitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
            Matrix m = new Matrix();
            int i = myBitmap.getHeight();
            int j = myBitmap.getWidth();
            // Example: a 1920x1080 frame becomes 1080x1920 after a 90-degree rotation. It is then
            // stretched to the intercept view's size, say 1080x1800, so that the guide rectangle's
            // screen coordinates map directly onto pixels.
            m.setRotate(90);
            // The width j and height i are the unrotated dimensions, and the matrix applies the
            // rotation, with filtering on.
            myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, j, i, m, true);
            myBitmap = Bitmap.createScaledBitmap(myBitmap, rectOnCamera.getInterceptViewWidth(), rectOnCamera.getInterceptViewHeight(), true);
            // Cuts out the guide rectangle. Its width is rectRight minus rectLeft and its height
            // is rectBottom minus rectTop, starting at rectLeft and rectTop.
            myBitmap = Bitmap.createBitmap(myBitmap, rectOnCamera.getRectLeft(), rectOnCamera.getRectTop(), rectOnCamera.getRectRight() - rectOnCamera.getRectLeft(), rectOnCamera.getRectBottom() - rectOnCamera.getRectTop());
            return myBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled crops and other request codes are ignored, so the camera screen stays open.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SELECT_PIC) {
            String localPicPath = data.getStringExtra("image-path");
            PLog.d(tag, "图片地址——" + localPicPath);
            // The caller receives the picked image's path under "localPicPath". Nothing is written
            // to SPutils on this path.
            setResult(RESULT_OK, new Intent().putExtra("localPicPath", localPicPath));
            finish();
        }
    }
}
