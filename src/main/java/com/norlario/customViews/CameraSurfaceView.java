/*
 * Ties the camera's lifetime to the surface's lifetime. The camera is opened and bound to the
 * holder when the surface is created, configured and started when its size is known, and released
 * when the surface is destroyed. Capture and flash calls act only while a camera is held. The
 * registered callback receives either the JPEG bytes or a failure message. Set the callback before
 * the surface is created, because a failure to open is reported only at that moment.
 */
package com.norlario.customViews;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norlario.utils.PLog;

import java.util.List;

/**
 * 相机预览：Surface创建时打开后置摄像头并预览(竖屏，旋转90度)，takePicture()把JPEG数据回调给PictureCallback
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraSurfaceView";
    /**
     * Null whenever no camera is open; each method that uses it checks for null first.
     */
    private Camera mCamera;
    private SurfaceHolder holder;
    private PictureCallback pictureCallback;

    public CameraSurfaceView(Context context) {
        super(context);
        initView();
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        holder = getHolder();
        holder.addCallback(this);
        // Older platform versions require the push-buffer type for a camera preview surface; newer
        // ones set it automatically and ignore this call.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void setPictureCallback(PictureCallback pictureCallback) {
        this.pictureCallback = pictureCallback;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // if there is none. In that case setPreviewDisplay throws, and the catch block
            // releases and reports the failure.
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(holder);
        } catch (Exception e) {
            PLog.e(TAG, "打开相机失败：" + e.getMessage());
            releaseCamera();
            if (pictureCallback != null) pictureCallback.fail("打开相机失败");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Skips configuration entirely when opening failed in surfaceCreated.
        if (mCamera == null) return;
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous-picture focus is chosen only when the device lists it; otherwise the
            // default focus mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            // 竖屏预览
            mCamera.setDisplayOrientation(90);
            // Parameters are applied before startPreview so that format and focus are in place for
            // the preview session.
            mCamera.setParameters(parameters);
            mCamera.startPreview();
        } catch (Exception e) {
            PLog.e(TAG, "相机预览失败：" + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here frees the camera, and the next surfaceCreated opens it again.
        releaseCamera();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Preview is stopped before release, and the field is cleared so later calls see that
            // no camera is held.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 拍照，JPEG数据通过PictureCallback.Success返回，之后继续预览
     */
    public void takePicture() {
        if (mCamera == null) {
            if (pictureCallback != null) pictureCallback.fail("相机不可用");
            return;
        }
        try {
            // The shutter and raw callbacks are null; only the JPEG callback is supplied.
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    if (pictureCallback != null) {
                        if (data != null) {
                            pictureCallback.Success(data);
                        } else {
                            pictureCallback.fail("拍照失败");
                        }
                    }
                    // The camera stops its preview after a capture, so restarting it here lets the
                    // user take another shot.
                    camera.startPreview();
                }
            });
        } catch (Exception e) {
            PLog.e(TAG, "拍照失败：" + e.getMessage());
            if (pictureCallback != null) pictureCallback.fail("拍照失败");
        }
    }

    /**
     * 打开闪光灯(常亮)
     */
    public void openLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * 关闭闪光灯
     */
    public void closeLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (mCamera == null) return;
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        // An unsupported mode is ignored without notice. For example, torch on a device without a
        // flash leaves the settings unchanged.
        if (flashModes != null && flashModes.contains(mode)) {
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }

    public interface PictureCallback {
        /**
         * Receives the encoded JPEG bytes exactly as the camera returned them, with no cropping
         * applied.
         */
        void Success(byte[] jpeg);

        void fail(String msg);
    }
}
