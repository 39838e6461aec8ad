/*
 * Records a short video from the back camera with a live preview and returns the file path to the
 * caller. The camera's life follows the preview surface: surfaceCreated opens it and starts the
 * preview, and surfaceDestroyed stops any recording and releases it. One on-screen button toggles
 * between startRecording and stopRecording using isRecording, and the recorder also stops itself
 * when MAX_DURATION is reached. On a usable file the activity ends with RESULT_OK and the path
 * under the extra "path"; otherwise it stays open with a toast so the user can try again.
 */
package com.norlario.activity;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norlario.ConvenientApplication;
import com.norlario.utils.PLog;
import com.db.utils.GetFilePathUtil;

import java.io.File;

/**
 * 录制视频：预览后置摄像头，点击开始录制，再点击结束并返回视频路径("path")；最长录制MAX_DURATION毫秒
 */
public class RecorderVideoActivity extends ActivityGlobalFrame implements SurfaceHolder.Callback {
    /**
     * Ten seconds in milliseconds, passed to setMaxDuration.
     */
    private static final int MAX_DURATION = 10 * 1000;

    private SurfaceView surfaceView;
    private TextView tv_record;
    /**
     * Null until surfaceCreated succeeds and again after releaseCamera; startRecording refuses to
     * run while it is null.
     */
    private Camera mCamera;
    /**
     * Exists only between a startRecording call and the next releaseRecorder.
     */
    private MediaRecorder mediaRecorder;
    /**
     * True only after start succeeded; stopRecording clears it first, so a later tap starts a new
     * recording rather than stopping again.
     */
    private boolean isRecording = false;
    /**
     * Path of the current recording, checked for existence before it is returned.
     */
    private String videoPath;

    @Override
    public View initView(Bundle savedInstanceState) {
        // The title bar is hidden so the preview fills the screen.
        getTitleMain().goneTitleView();

        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        // The callback is registered before the surface exists, so the camera opens only once the
        // surface is ready.
        surfaceView.getHolder().addCallback(this);
        view.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        tv_record = new TextView(context);
        tv_record.setText("点击录制");
        tv_record.setTextColor(Color.WHITE);
        tv_record.setTextSize(16);
        tv_record.setGravity(Gravity.CENTER);
        int size = ConvenientApplication.dpToPx(80);
        // An 80dp square button at the bottom centre, raised 40dp from the edge.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = ConvenientApplication.dpToPx(40);
        view.addView(tv_record, lp);
        tv_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });
        return view;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera = Camera.open();
            // Rotates the preview 90 degrees for portrait; setOrientationHint(90) in
            // startRecording matches it for the saved file.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            PLog.e(tag, "打开相机失败：" + e.getMessage());
            // Releasing here leaves mCamera null after a partial open, so a later tap shows the
            // camera-unavailable toast instead of using a broken camera.
            releaseCamera();
            showToast("打开相机失败");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The recording is stopped while the camera still exists; stopRecording may also finish
        // the activity with the result.
        if (isRecording) {
            stopRecording();
        }
        releaseCamera();
    }

    private void startRecording() {
        if (mCamera == null) {
            showToast("相机不可用");
            return;
        }
        // A millisecond timestamp names each file, so each new recording gets a new name.
        videoPath = GetFilePathUtil.getMessageFilePath(System.currentTimeMillis() + ".mp4", GetFilePathUtil.MESSAGE_FILE_VIDEO);
        if (TextUtils.isEmpty(videoPath)) {
            // 没有存储卡时存到缓存目录
            videoPath = GetFilePathUtil.getCacheDirPath(context, System.currentTimeMillis() + ".mp4");
        }
        try {
            // The camera must be unlocked before MediaRecorder.setCamera so the recorder can use
            // it; releaseRecorder locks it again for the app.
            mCamera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(mCamera);
            // Sources must be set before setProfile, which sets the output format and encoders,
            // and the output file after it; MediaRecorder rejects other orders with
            // IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Uses the 480p profile when the device has one, otherwise the lowest quality profile.
            mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)
                    ? CamcorderProfile.QUALITY_480P : CamcorderProfile.QUALITY_LOW));
            mediaRecorder.setOrientationHint(90);
            mediaRecorder.setMaxDuration(MAX_DURATION);
            mediaRecorder.setOutputFile(videoPath);
            mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            // Reaching MAX_DURATION ends the recording through the same stopRecording path as a
            // tap.
            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    // 到达最长时间自动结束
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopRecording();
                    }
                }
            });
            // prepare must succeed before start; a failure in any step above lands in the catch
            // with isRecording still false.
            mediaRecorder.prepare();
            mediaRecorder.start();
            isRecording = true;
            tv_record.setText("点击结束");
        } catch (Exception e) {
            PLog.e(tag, "录制失败：" + e.getMessage());
            // Releasing the recorder also relocks the camera, so the preview stays usable for
            // another try.
            releaseRecorder();
            showToast("录制失败,请重试");
        }
    }

    /**
     * The flag and label are reset before stop, so they are correct even when stop throws.
     */
    private void stopRecording() {
        isRecording = false;
        tv_record.setText("点击录制");
        boolean success = true;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, as
            // when it is stopped right after start; the catch turns that into a failed result.
            mediaRecorder.stop();
        } catch (Exception e) {
            // 录制时间过短时stop会失败，文件不可用
            success = false;
        }
        releaseRecorder();
        // The result is returned only when stop succeeded and the file was written.
        if (success && new File(videoPath).exists()) {
            setResult(RESULT_OK, new Intent().putExtra("path", videoPath));
            finish();
        } else {
            showToast("录制时间太短");
        }
    }

    /**
     * reset then release frees the recorder; locking the camera hands it back to the app so its
     * preview and later release work.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (mCamera != null) {
            mCamera.lock();
        }
    }

    /**
     * The preview is stopped before the camera is released, and the field is nulled so a repeated
     * call does nothing.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
