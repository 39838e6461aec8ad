/*
 * A press-and-hold voice recording control for the chat screen. A touch on the inner button starts
 * recording on press. Dragging above the button switches to a cancel hint, and release either
 * sends the clip to the hosting ChatActivity or discards it. A one-second countdown posted on the
 * same Handler that receives microphone level messages stops and sends the clip automatically when
 * the limit runs out. The wake lock is acquired when recording starts and released by the stop and
 * discard paths.
 */
package com.norlario.customViews;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.activity.BaseActivity;
import com.norlario.activity.ChatActivity;
import com.norlario.utils.ChatRowVoicePlayClickListener;
import com.norlario.utils.FormatTimeUtils;
import com.norlario.utils.PLog;
import com.norlario.utils.VoiceRecorder;
import com.db.utils.GetFilePathUtil;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;

/**
 * 语音控制view
 */
public class VoiceRecorderView extends RelativeLayout {
    private static final String TAG = "VoiceRecorderView";
    protected VoiceRecorder voiceRecorder;
    protected PowerManager.WakeLock wakeLock;
    protected Drawable[] micImages;
    protected Context mContext;

    protected ImageView micImage;
    protected TextView recordingHint;
    protected TextView tv_time;
    protected LayoutInflater inflater;
    private VoiceRecorderCallback mRecorderCallback;
    /**
     * Set while the finger is above the button, so that level updates do not overwrite the cancel
     * icon.
     */
    private boolean isCancelSendImag = false;
    private RelativeLayout rl_voice_btn;

    public VoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public VoiceRecorderView(Context context) {
        super(context);
        this.init(context);
    }

    public VoiceRecorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setMicImage(ImageView micImage) {
        this.micImage = micImage;
    }

    /**
     * Receives messages from the VoiceRecorder, with msg.what used as an index into micImages; a
     * value outside 0–4 would throw. The same handler also runs the countdown Runnable.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (micImage != null&&!isCancelSendImag) {
                micImage.setImageDrawable(micImages[msg.what]);
            }
            PLog.d(TAG, "当前时间——" + msg.what);
        }
    };

    /**
     * The layout must be inflated before the findViewById calls. The host context is cast to
     * ChatActivity and BaseActivity elsewhere, so the view only works inside such an activity.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.voice_recorder, this);
        recordingHint = (TextView) findViewById(R.id.recording_hint);
        tv_time = (TextView) findViewById(R.id.tv_time);
        rl_voice_btn = (RelativeLayout) findViewById(R.id.rl_voice_btn);
        PermissionsUtil.requestPermission(mContext, new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permission) {

            }

            @Override
            public void permissionDenied(@NonNull String[] permission) {

            }
        }, Manifest.permission.RECORD_AUDIO
        );

        rl_voice_btn.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so nothing is recorded until the
                // peer is a friend or the user is in the room.
                if (!((ChatActivity) mContext).isFriendOrInRoom()) {
                    return false;
                }
                return onPressToSpeakBtnTouch(v, event, new VoiceRecorderCallback() {
                    @Override
                    public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                        ((ChatActivity) mContext).sendVoice(voiceFilePath, (voiceTimeLength + 1));
                    }
                });
            }
        });
        voiceRecorder = new VoiceRecorder(mHandler);
        // Five level images; their count bounds the msg.what values that handleMessage can accept.
        micImages = new Drawable[]{
                getResources().getDrawable(R.mipmap.icon_microphone_default1),
                getResources().getDrawable(R.mipmap.icon_microphone_default2),
                getResources().getDrawable(R.mipmap.icon_microphone_default3),
                getResources().getDrawable(R.mipmap.icon_microphone_default4),
                getResources().getDrawable(R.mipmap.icon_microphone_default5)
        };
        // Keeps the screen on (dimmed) while recording. Every path that ends a recording releases
        // it only if it is held.
        wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
    }


    /**
     * Routes one touch event through the record gesture and stores the callback so that the
     * countdown can send the clip when time runs out. Every handled action returns true; any other
     * action (such as cancel) discards the clip, resets the UI and returns false.
     */
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, VoiceRecorderCallback recorderCallback) {
        mRecorderCallback = recorderCallback;
        String str = String.format("%d", event.getAction());
        PLog.d(TAG, str);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared on each new press so that the auto-stop flag from a previous clip does
                // not block this one.
                maxVoice = false;
                try {
                    // Stops any voice message that is playing so that playback does not run during
                    // recording.
                    if (ChatRowVoicePlayClickListener.isPlaying) {
                        ChatRowVoicePlayClickListener.currentPlayListener.stopPlayVoice();
                    }
                    v.setPressed(true);
                    startRecording();
                } catch (Exception e) {
                    // If starting fails, the button is shown unpressed, but the gesture is still
                    // consumed.
                    v.setPressed(false);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                // After the countdown has auto-stopped and sent the clip, drag hints are no longer
                // shown.
                if (maxVoice) {
                    return true;
                }
                // A negative y means the finger is above the top edge of the button.
                if (event.getY() < 0) {
                    showReleaseToCancelHint();
                } else {
                    showMoveUpToCancelHint();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                if (event.getY() < 0) {
                    // discard the recorded audio.
                    discardRecording();
                } else {
                    // When maxVoice is set, the countdown has already sent the clip, so release
                    // must not stop or send it a second time.
                    if (!maxVoice) {
                        // stop recording and send voice file
                        try {
                            int length = stopRecoding();
                            // Only a positive length other than the out-of-memory code is sent; any
                            // other result ends in a toast.
                            if (length == 401) {
                                ((BaseActivity) mContext).showToast("手机内存不足");
                            } else if (length > 0) {
                                if (recorderCallback != null) {
                                    recorderCallback.onVoiceRecordComplete(getVoiceFilePath(), length);
                                }
                            } else {
                                ((BaseActivity) mContext).showToast("录制时间太短");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            PLog.e(TAG, e.toString());
                        }
                    }
                }
                // Stops the countdown and restores the full 120 seconds for the next press,
                // whether the clip was sent or discarded.
                mHandler.removeCallbacks(mTimestampRunnable);
                timer = MaxVoiceTime;
                tv_time.setText("按住说话");
                if (micImage != null) {
                    micImage.setVisibility(View.GONE);
                }
                return true;
            default:
                v.setPressed(false);
                discardRecording();
                mHandler.removeCallbacks(mTimestampRunnable);
                timer = MaxVoiceTime;
                tv_time.setText("按住说话");
                if (micImage != null) {
                    micImage.setVisibility(View.GONE);
                }
                return false;
        }
    }


    /**
     * The limit in seconds for one recording.
     */
    private static final int MaxVoiceTime = 120;
    /**
     * Seconds left. It is decremented only by the countdown Runnable and reset on release or
     * cancel.
     */
    private int timer = MaxVoiceTime;
    /**
     * True once the countdown has hit zero and stopped the recording itself.
     */
    private boolean maxVoice = false;

    /** Counts the remaining seconds down and stops recording when the limit is reached. */
    private Runnable mTimestampRunnable = new Runnable() {
        @Override
        public void run() {
            PLog.d(TAG, "mTimestampRunnable");
            // The first run happens immediately after start, so the display shows 119 at once.
            // Zero is reached about 119 seconds later, after 119 further one-second posts.
            timer = timer - 1;
            tv_time.setText(FormatTimeUtils.formatTimeMMSS(timer * 1000));
            // At zero the clip is stopped and delivered through the stored callback with the same
            // result checks as a release. The Runnable is not reposted, so the countdown ends.
            if (timer == 0) {
                maxVoice = true;
                try {
                    int length = stopRecoding();
                    if (length == 401) {
                        ((BaseActivity) mContext).showToast("手机内存不足");
                    } else if (length > 0) {
                        if (mRecorderCallback != null) {
                            mRecorderCallback.onVoiceRecordComplete(getVoiceFilePath(), length);
                        }
                    } else {
                        ((BaseActivity) mContext).showToast("录制时间太短");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PLog.e(TAG, e.toString());
                }
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public void startRecording() {
        // Without external storage, nothing starts and no countdown is posted. The touch handler
        // still returns true.
        if (!GetFilePathUtil.sdCardExist()) {
            ((BaseActivity) mContext).showToast("内存不足,请检查手机sdCard");
            return;
        }
        try {
            if (micImage != null) {
                micImage.setImageResource(R.mipmap.icon_microphone_default1);
                micImage.setVisibility(View.VISIBLE);
            }
            setVoiceBtnAnimator(rl_voice_btn);
            wakeLock.acquire();
            recordingHint.setText("松开发送，上划取消");
            isCancelSendImag = false;
            tv_time.setText("");
            voiceRecorder.startRecording(mContext);
            // The countdown is posted only after the recorder starts without throwing, so a failed
            // start leaves no timer running.
            mHandler.post(mTimestampRunnable);
        } catch (Exception e) {
            e.printStackTrace();
            // If an exception is thrown, the wake lock and any partly started recording are
            // undone.
            if (wakeLock.isHeld())
                wakeLock.release();
            if (voiceRecorder != null)
                voiceRecorder.discardRecording();
            PLog.d(TAG, e.toString());
        }
    }

    public void showReleaseToCancelHint() {
        recordingHint.setText("松开手指，取消发送");
        isCancelSendImag = true;
        if (micImage != null) {
            micImage.setImageResource(R.mipmap.icon_microphone_cancel);
        }
    }

    public void showMoveUpToCancelHint() {
        if (micImage != null) {
            micImage.setImageResource(R.mipmap.icon_microphone_default1);
        }
        isCancelSendImag = false;
        recordingHint.setText("松开发送，上划取消");
    }

    /**
     * Releases the wake lock and drops the clip. Exceptions from the recorder are swallowed so
     * that cleanup on cancel cannot throw.
     */
    public void discardRecording() {
        if (wakeLock.isHeld())
            wakeLock.release();
        try {
            // stop recording
            if (voiceRecorder.isRecording()) {
                voiceRecorder.discardRecording();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resets the time label, hides the microphone image and releases the wake lock before asking
     * the recorder for its result code. Callers read a positive code as the clip length and 401 as
     * a storage error.
     */
    public int stopRecoding() {
        tv_time.setText("按住说话");
        if (micImage != null) {
            micImage.setVisibility(View.GONE);
        }
        if (wakeLock.isHeld())
            wakeLock.release();
        return voiceRecorder.stopRecoding();
    }

    public String getVoiceFilePath() {
        return voiceRecorder.getVoiceFilePath();
    }

    public String getVoiceFileName() {
        return voiceRecorder.getVoiceFileName();
    }

    public boolean isRecording() {
        return voiceRecorder.isRecording();
    }

    public View getVoiceBtn() {
        return rl_voice_btn;
    }

    /**
     * One pulse: the button grows to 1.2 times its size and back over 600 ms. It runs once per
     * recording start.
     */
    private void setVoiceBtnAnimator(View view) {
        PropertyValuesHolder pvh_scalex = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 1f);
        PropertyValuesHolder pvh_scaley = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 1f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pvh_scalex, pvh_scaley).setDuration(600);
        objectAnimator.start();
    }

    /**
     * Invoked with the file path and the length code once a clip is ready to send.
     */
    public interface VoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }
}
