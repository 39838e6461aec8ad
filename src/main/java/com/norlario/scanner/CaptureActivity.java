/*
 * Scans QR codes from the camera preview one frame at a time and acts on the first code it can
 * read. surfaceCreated opens the camera and asks for a single preview frame; onPreviewFrame
 * decodes it off the UI thread and either asks for the next frame or hands the text to
 * handleDecode. isHandling and requestPreviewFrame form a gate: a frame is handled only after
 * requestPreviewFrame clears the flag, so each path that keeps scanning ends by calling it again.
 * For TYPE_ROOM the code must carry a room id and share value and leads to joining and opening the
 * group chat; any other type looks the text up as a contact.
 */
package com.norlario.scanner;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norlario.ConvenientApplication;
import com.norlario.activity.ActivityGlobalFrame;
import com.norlario.activity.ChatActivity;
import com.norlario.activity.MyownQRCodeActivity;
import com.norlario.activity.PersonalDetailsActivity;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.PLog;
import com.db.DBClient;
import com.db.bean.DBChatRoom;
import com.db.bean.DBContacts;
import com.db.bean.DBConversation;
import com.db.listener.GetQRCodeDBContactsListener;
import com.db.listener.JoinChatRoomListener;
import com.db.utils.DBChatType;

import java.util.List;

/**
 * 扫一扫：相机预览中识别二维码。
 * "type"=1(添加朋友)识别个人二维码并打开其资料；"type"=2识别群二维码并加入该群，然后进入群聊。
 * 二维码的格式见MyownQRCodeActivity。
 */
public class CaptureActivity extends ActivityGlobalFrame implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Values of the "type" intent extra; initView falls back to TYPE_USER, and any value other
     * than TYPE_ROOM takes the contact path.
     */
    public static final int TYPE_USER = 1;
    public static final int TYPE_ROOM = 2;

    private int type;
    /**
     * Null while no camera is open; releaseCamera resets it, which turns requestPreviewFrame into
     * a no-op once the surface is gone.
     */
    private Camera mCamera;
    /**
     * One loading dialog shared by the contact lookup and the room join; each result path
     * dismisses it, and so does onDestroy.
     */
    private LodingDialog dialog;
    // 正在识别一帧或正在处理结果时不再取帧
    private boolean isHandling = false;

    @Override
    public View initView(Bundle savedInstanceState) {
        type = getIntent().getIntExtra("type", TYPE_USER);
        getTitleMain().titleSetTitleText("扫一扫");
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog = DialogUtils.createLodingDialog(context);

        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(Color.BLACK);
        SurfaceView surfaceView = new SurfaceView(context);
        // The camera is opened only in surfaceCreated, once this surface exists, because
        // setPreviewDisplay needs a live holder.
        surfaceView.getHolder().addCallback(this);
        view.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tv_hint = new TextView(context);
        tv_hint.setText(type == TYPE_ROOM ? "扫描群二维码，加入群聊" : "扫描好友的二维码，添加好友");
        tv_hint.setTextColor(Color.WHITE);
        tv_hint.setTextSize(14);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = ConvenientApplication.dpToPx(60);
        view.addView(tv_hint, lp);
        return view;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Any failure from here to startPreview is caught: the camera is released, a toast is
            // shown and no frame is requested.
            mCamera = Camera.open();
            // Rotates only the on-screen preview; the bytes passed to onPreviewFrame keep the
            // sensor orientation.
            mCamera.setDisplayOrientation(90);
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is applied only when the device lists it, since setParameters
            // rejects unsupported values.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            // Starts the scan loop with the first one-shot frame.
            requestPreviewFrame();
        } catch (Exception e) {
            PLog.e(tag, "打开相机失败：" + e.getMessage());
            releaseCamera();
            showToast("打开相机失败");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared before stopping so no frame arrives for a released camera;
            // nulling the field lets this run more than once, e.g. after a failed open and again
            // in surfaceDestroyed.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void requestPreviewFrame() {
        // Clearing the flag here reopens the gate in onPreviewFrame; a one-shot callback delivers
        // a single frame, so scanning pauses until this is called again.
        isHandling = false;
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * 每次取一帧，在后台识别；识别不出再取下一帧
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Drops frames while a decode or a lookup is still in progress.
        if (isHandling || data == null) return;
        isHandling = true;
        // The preview size is read on the UI thread; the background task only needs the byte array
        // and the two numbers.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return decode(data, width, height);
            }

            @Override
            protected void onPostExecute(String text) {
                // No code found: request the next frame; isHandling stays true until then, so
                // frames are handled strictly one at a time.
                if (TextUtils.isEmpty(text)) {
                    requestPreviewFrame();
                } else {
                    handleDecode(text);
                }
            }
        }.execute();
    }

    /**
     * 识别预览帧(NV21)中的二维码，识别不出返回null
     */
    private String decode(byte[] data, int width, int height) {
        try {
            // Uses the first width×height bytes of the NV21 frame, the luminance plane, over the
            // whole frame with no crop; for a 640×480 preview that is 307200 bytes.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 处理识别出的二维码
     */
    private void handleDecode(String text) {
        PLog.d(tag, "二维码：" + text);
        if (type == TYPE_ROOM) {
            // A room code must start with the room prefix from MyownQRCodeActivity; its query
            // parameters "profile" and "share" become the room id and the share value.
            if (!text.startsWith(MyownQRCodeActivity.QR_CODE_ROOM)) {
                showInvalid();
                return;
            }
            Uri uri = Uri.parse(text);
            joinChatRoom(uri.getQueryParameter("profile"), uri.getQueryParameter("share"));
        } else {
            // The raw text goes to the contact lookup unchanged; isHandling stays true until
            // showInvalid resumes scanning or the activity finishes.
            dialog.show();
            DBClient.getInstance().getQRCodeDBContacts(text, new GetQRCodeDBContactsListener() {
                @Override
                public void onCompleted(final DBContacts dbContacts) {
                    // Each listener result is moved to the UI thread before the dialog is touched
                    // or an activity is started.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            startActivity(new Intent(context, PersonalDetailsActivity.class).putExtra("id", dbContacts.getUserid()));
                            finish();
                        }
                    });
                }

                @Override
                public void onError(int code, final String msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            showInvalid();
                        }
                    });
                }

                @Override
                public void onException(String msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            showInvalid();
                        }
                    });
                }
            });
        }
    }

    /**
     * 通过群二维码加入群聊，加入后(或已在群中)进入群聊
     */
    private void joinChatRoom(final String roomId, String share) {
        // A missing profile or share value counts as an invalid code rather than a failed join.
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(share)) {
            showInvalid();
            return;
        }
        dialog.show();
        DBClient.getInstance().joinChatRoom(roomId, share, new JoinChatRoomListener() {
            @Override
            public void onCompleted() {
                openGroupChat(roomId);
            }

            @Override
            public void onException(String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context, "加入群聊失败,请重试");
                        // After a failed join, scanning resumes at once, without the delay that
                        // showInvalid uses.
                        requestPreviewFrame();
                    }
                });
            }

            @Override
            public void onExistentChatRoom() {
                // Already being a member is handled the same as a successful join.
                openGroupChat(roomId);
            }
        });
    }

    private void openGroupChat(final String roomId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                DBChatRoom dbChatRoom = DBClient.getInstance().getLocalDBChatRoom(roomId);
                DBConversation dbConversation = DBClient.getInstance().getConversation(roomId, DBChatType.GROUP_CHAT);
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("dbConversation", dbConversation);
                intent.putExtra("to", roomId);
                // The chat name falls back to an empty string when the room is not in local
                // storage.
                intent.putExtra("chatName", dbChatRoom != null ? dbChatRoom.getName() : "");
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Reached for a wrong prefix, an empty room parameter or a failed contact lookup; the 1500 ms
     * delay keeps the same code from being decoded again immediately.
     */
    private void showInvalid() {
        showToast(type == TYPE_ROOM ? "不是有效的群二维码" : "不是有效的个人二维码");
        // 稍后继续扫描
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestPreviewFrame();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog in case an asynchronous result has not arrived yet, so it
        // is not left attached to a destroyed window.
        dialog.dismiss();
        super.onDestroy();
    }
}
