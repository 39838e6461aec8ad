/*
 * Call screen for voice and video calls inside CallActivity. It shows the peer's avatar and name,
 * a row of member heads in group calls, and the call buttons, and it sends every button press to
 * the host through CallActionListener. Three layout methods switch between voice, waiting and
 * live-video arrangements by setting visibility on one shared set of views. onAttach binds the
 * listener, onCreateView finds views and wires clicks, and onStart fills in peer and invitation
 * state from the arguments once per instance. Speakerphone switching saves and restores the
 * voice-call volume.
 */
package com.db.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.db.DBClient;
import com.db.DBEntity.MyFriendsEntity;
import com.db.DBEntity.MyFriendsEntityDao;
import com.db.R;
import com.db.bean.DBUserBean;
import com.db.bean.im.MessageExtensionVideoChatBean;
import com.db.ui.view.ImgView;
import com.db.utils.DaoMasterdbUtil;
import com.db.utils.LogUtil;
import com.db.utils.ProfileRequest;
import com.db.webrtc.OnCaptureQualityChangeListener;

import java.util.List;

import net.qiujuer.genius.blur.StackBlur;

import org.webrtc.RendererCommon;

public class CallFragment extends Fragment {
    /**
     * Cast from the host activity in onAttach, before onCreateView wires the buttons. A host that
     * does not implement CallActionListener fails there with ClassCastException.
     */
    private CallActionListener listener;
    private RendererCommon.ScalingType scalingType;

    private ImageView ivFloating;

    private LinearLayout videoUserLayout;
    private ImgView avatarView;
    private TextView nicknameText;
    private TextView videoStateText;
    private ImageView backgroundHead;
    private View background;
    private LinearLayout buttonsContainer;
    private LinearLayout groupHeadLayout;
    private DBUserBean currentUser;
    private int mainColor;
    private int whiteColor;

    private RelativeLayout videoInfoLayout;
    private TextView videoNicknameText;
    private Chronometer videoChronometer;
    private Chronometer voiceChronometer;
    private LinearLayout videoFunctionLayout;
    private ImageView videoOrVoiceIcon;
    private TextView videoOrVoiceText;
    private ImageView videoMuteIcon;
    private TextView videoMuteText;
    private ImageView handsFreeIcon;
    private TextView handsFreeText;
    private View rootView;
    /**
     * Voice-call stream volume that enableSpeakerphone records and disableSpeakerphone writes
     * back. It is 0 until enableSpeakerphone first runs.
     */
    int savedVolume;
    /**
     * Read from the VIDEO_CALL argument in onStart, default true; false hides the camera switch
     * and keeps the capture slider off.
     */
    private boolean videoCall = true;
    /**
     * Starts true. The video/voice button flips it and passes it to listener.setVideoEnabled, and
     * refreshLayout reads it.
     */
    private boolean videoEnabled = true;
    /**
     * Only chooses the camera-switch icon; the host switches the actual camera.
     */
    private boolean frontCamera = true;
    /**
     * Tracks the hands-free button: each tap flips it, true turns the speakerphone on and false
     * turns it off. It starts true, so the first tap turns the speaker off.
     */
    private boolean micOn = true;
    /**
     * Set by the first onStart and never cleared, so later onStart calls return early.
     */
    private boolean started;
    private TextView contactNameText;

    private ImageView disconnectIcon;
    private ImageView connectIcon;
    private TextView captureFormatText;
    private SeekBar captureFormatSlider;
    private ImageView cameraSwitchIcon;

    /**
     * Voice arrangement: the peer avatar and name over the blurred head background. The floating
     * view, video info bar, camera switch, voice timer and video function row are hidden.
     * connectIcon is left alone here; onStart sets it right after choosing this layout.
     */
    public void showVoiceLayout() {
        this.ivFloating.setVisibility(View.INVISIBLE);
        this.videoInfoLayout.setVisibility(View.INVISIBLE);
        this.cameraSwitchIcon.setVisibility(View.INVISIBLE);
        this.videoUserLayout.setVisibility(View.VISIBLE);
        this.backgroundHead.setVisibility(View.VISIBLE);
        this.background.setVisibility(View.VISIBLE);
        this.voiceChronometer.setVisibility(View.INVISIBLE);
        this.videoFunctionLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Waiting arrangement: peer info and the voice timer over the background, with the floating
     * view shown. The answer and camera buttons are GONE so they take no space. The video function
     * row keeps whatever visibility it had.
     */
    public void showVideoWaitingLayout() {
        this.ivFloating.setVisibility(View.VISIBLE);
        this.videoInfoLayout.setVisibility(View.INVISIBLE);
        this.videoUserLayout.setVisibility(View.VISIBLE);
        this.connectIcon.setVisibility(View.GONE);
        this.cameraSwitchIcon.setVisibility(View.GONE);
        this.backgroundHead.setVisibility(View.VISIBLE);
        this.background.setVisibility(View.VISIBLE);
        this.voiceChronometer.setVisibility(View.VISIBLE);
        this.videoChronometer.setVisibility(View.INVISIBLE);
        this.videoStateText.setVisibility(View.INVISIBLE);
    }

    /**
     * Live-video arrangement: hides the avatar block and both backgrounds, and shows the video
     * info bar, camera switch and video function row. Of the two chronometers, only
     * videoChronometer ends visible.
     */
    public void showVideoLayout() {
        this.ivFloating.setVisibility(View.VISIBLE);
        this.videoInfoLayout.setVisibility(View.VISIBLE);
        this.videoUserLayout.setVisibility(View.INVISIBLE);
        this.connectIcon.setVisibility(View.GONE);
        this.cameraSwitchIcon.setVisibility(View.VISIBLE);
        this.backgroundHead.setVisibility(View.INVISIBLE);
        this.background.setVisibility(View.INVISIBLE);
        this.voiceChronometer.setVisibility(View.VISIBLE);
        this.videoFunctionLayout.setVisibility(View.VISIBLE);
        this.voiceChronometer.setVisibility(View.INVISIBLE);
        this.videoChronometer.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses live video or waiting from videoEnabled, matching what the one-to-one toggle handler
     * does; it never shows the voice layout.
     */
    public void refreshLayout() {
        if (this.videoEnabled) {
            showVideoLayout();
        } else {
            showVideoWaitingLayout();
        }
    }

    public boolean isVideoEnabled() {
        return this.videoEnabled;
    }

    /**
     * Both timers get the same base, so the voice and video views show the same elapsed time
     * whichever is visible; a second call restarts both from zero.
     */
    public void startTimers() {
        this.voiceChronometer.setBase(SystemClock.elapsedRealtime());
        this.voiceChronometer.start();
        this.videoChronometer.setBase(SystemClock.elapsedRealtime());
        this.videoChronometer.start();
    }

    /**
     * Puts audio in in-call mode, records the voice-call volume, then turns the speaker on at
     * maximum volume. If the speaker is already on, only the mode and savedVolume change. Any
     * exception, including one from a null getActivity() while detached, is printed and dropped.
     */
    public void enableSpeakerphone() {
        try {
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            this.savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
                // Flags 0 means the volume change shows no volume panel and plays no sound.
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes enableSpeakerphone only while the speaker is on: it turns the speaker off and writes
     * savedVolume back to the voice-call stream. The audio mode is left as enableSpeakerphone set
     * it. Exceptions are printed and dropped.
     */
    public void disableSpeakerphone() {
        try {
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null && audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, this.savedVolume, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.listener = (CallActionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_call, container, false);

        LogUtil.logDebug("CallFragment", "onCreate_start");
        // Kept for onStart, which adds this user's token to the request for the peer's avatar.
        currentUser = DBClient.getInstance().getCurrentUser();
        mainColor = getResources().getColor(R.color.db_app_main_color);
        whiteColor = getResources().getColor(R.color.db_white);
        contactNameText = (TextView) rootView.findViewById(R.id.contact_name_call);
        disconnectIcon = (ImageView) rootView.findViewById(R.id.iv_disconnect);
        videoFunctionLayout = (LinearLayout) rootView.findViewById(R.id.ll_video_function);
        connectIcon = (ImageView) rootView.findViewById(R.id.iv_connect);
        cameraSwitchIcon = (ImageView) rootView.findViewById(R.id.iv_cameraSwitch);
        videoMuteIcon = (ImageView) rootView.findViewById(R.id.iv_videoMute);
        handsFreeIcon = (ImageView) rootView.findViewById(R.id.iv_hf);
        captureFormatText = (TextView) rootView.findViewById(R.id.capture_format_text_call);
        captureFormatSlider = (SeekBar) rootView.findViewById(R.id.capture_format_slider_call);

        videoUserLayout = (LinearLayout) rootView.findViewById(R.id.ll_video_user);
        nicknameText = (TextView) rootView.findViewById(R.id.tv_nickName);
        videoStateText = (TextView) rootView.findViewById(R.id.tv_videoState);
        avatarView = (ImgView) rootView.findViewById(R.id.db_img_view);
        backgroundHead = (ImageView) rootView.findViewById(R.id.iv_background_head);
        background = rootView.findViewById(R.id.background);

        videoOrVoiceIcon = (ImageView) rootView.findViewById(R.id.iv_witch_videoOrVoice);
        videoOrVoiceText = (TextView) rootView.findViewById(R.id.tv_witch_videoOrVoice);
        videoMuteText = (TextView) rootView.findViewById(R.id.tv_videoMute);
        handsFreeText = (TextView) rootView.findViewById(R.id.tv_hf);
        voiceChronometer = (Chronometer) rootView.findViewById(R.id.voice_chronometer);
        ivFloating = (ImageView) rootView.findViewById(R.id.iv_floating);
        videoInfoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_video_information);
        videoNicknameText = (TextView) rootView.findViewById(R.id.tv_video_nickname);
        videoChronometer = (Chronometer) rootView.findViewById(R.id.video_chronometer);
        buttonsContainer = (LinearLayout) rootView.findViewById(R.id.buttons_call_container);
        groupHeadLayout = (LinearLayout) rootView.findViewById(R.id.ll_group_head);

        // Every getActivity() cast here and in onStart assumes the host is CallActivity; any other
        // host throws ClassCastException.
        boolean isGroupCall = ((CallActivity) getActivity()).isGroupCall();
        if (isGroupCall) {
            videoOrVoiceIcon.setImageResource(videoEnabled ? R.drawable.selector_call_video : R.drawable.selector_call_video);
            videoOrVoiceText.setText(videoEnabled ? "" : "");
            List<String> list = ((CallActivity) getActivity()).getGroupMemberIds();
            if (list != null && list.size() > 0) {
                // Each member except the peer gets a head view added at once. Its avatar and name
                // come from the local friends table, or from a profile request that fills them in
                // later. Example: members A, B, C with peer B add two heads, A then C; a null or
                // empty list adds none.
                for (String s : list) {
                    // Add a head view for every member except the peer
                    if (!s.equals(((CallActivity) getActivity()).getPeerUserId())) {
                        // unique() gives null when no friend row has this user id, which sends the
                        // head to the network request below.
                        MyFriendsEntity item = DaoMasterdbUtil.getInstanceXMPP().getMyFriendsEntityDao().queryBuilder().where(MyFriendsEntityDao.Properties.Userid.eq(s)).unique();
                        View view = View.inflate(getActivity(), R.layout.call_group_head, null);
                        final ImgView view1 = (ImgView) view.findViewById(R.id.img_view);
                        final TextView tv_nickName = (TextView) view.findViewById(R.id.tv_nickName);

                        if (item != null) {
                            view1.loadAvatar(item.getAvatar(), item.getNickname());
                            tv_nickName.setText(item.getNickname());
                        } else {
                            // The callbacks capture this head's own final views, so each response
                            // fills the right head even if responses arrive out of order.
                            ProfileRequest.loadFriendProfile(getActivity(), s, new ProfileRequest.FriendsCallback() {
                                @Override
                                public void onError(String error) {
                                    // On error or exception the head is cleared to an empty avatar
                                    // and name rather than left unset.
                                    view1.loadAvatar("", "");
                                    tv_nickName.setText("");
                                }

                                @Override
                                public void onFriendsLoaded(List<MyFriendsEntity> myFriendsEntities) {
                                    // Only the first returned entity is used; an empty or null
                                    // list leaves the head as inflated.
                                    if (myFriendsEntities != null && myFriendsEntities.size() > 0) {
                                        view1.loadAvatar(myFriendsEntities.get(0).getAvatar(), myFriendsEntities.get(0).getNickname());
                                        tv_nickName.setText(myFriendsEntities.get(0).getNickname());
                                    }
                                }

                                @Override
                                public void onException(String exception) {
                                    view1.loadAvatar("", "");
                                    tv_nickName.setText("");
                                }
                            });
                        }

                        groupHeadLayout.addView(view);
                    }
                }
            }
        } else {
            videoOrVoiceIcon.setImageResource(R.drawable.selector_call_voice);
            videoOrVoiceText.setText("");
        }

        // End and answer only forward to the host; the fragment keeps no call state for them.
        disconnectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.endCall();
            }
        });
        connectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.answerCall();
            }
        });
        cameraSwitchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag flips before the host is told, so the icon follows this flag rather
                // than the camera the host ends up using.
                frontCamera = !frontCamera;
                cameraSwitchIcon.setImageResource(frontCamera ? R.drawable.switch_camera : R.mipmap.camera);
                listener.switchCamera();
            }
        });
        videoMuteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment stores no mute flag: the icon is drawn from whatever the host
                // returns on each tap, true giving selector_call_mute.
                boolean enabled = listener.isVideoMuted();
                videoMuteIcon.setImageResource(enabled ? R.drawable.selector_call_mute : R.drawable.selector_call_mute_selected);
            }
        });

        scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
        handsFreeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipped first, so the branch below acts on the new state.
                micOn = !micOn;
                if (micOn) {
                    enableSpeakerphone();
                } else {
                    disableSpeakerphone();
                }
                handsFreeIcon.setImageResource(micOn ? R.drawable.selector_call_toggle_mic_selected : R.drawable.selector_call_toggle_mic);
            }
        });

        videoOrVoiceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipped, then reported, so the host gets the new value. In group calls only the
                // icon changes, and it shows the current mode. In one-to-one calls the icon shows
                // the other mode, and the layout switches between live video and waiting.
                videoEnabled = !videoEnabled;
                listener.setVideoEnabled(videoEnabled);
                boolean isGroupCall = ((CallActivity) getActivity()).isGroupCall();
                if (isGroupCall) {
                    videoOrVoiceIcon.setImageResource(videoEnabled ? R.drawable.selector_call_video : R.drawable.selector_call_voice);
                    videoOrVoiceText.setText(videoEnabled ? "" : "");
                } else {
                    videoOrVoiceIcon.setImageResource(videoEnabled ? R.drawable.selector_call_voice : R.drawable.selector_call_video);
                    videoOrVoiceText.setText(videoEnabled ? "" : "");

                    if (videoEnabled) {
                        showVideoLayout();
                    } else {
                        showVideoWaitingLayout();
                    }
                }
            }
        });
        LogUtil.logDebug("CallFragment", "onCreate_end");
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The views keep what this sets while the call screen is away, so a call in progress is not
        // set back to its invitation when the user returns.
        if (started) {
            return;
        }
        // Set before any other work, so even a partly failed first start is never repeated.
        started = true;
        boolean captureSliderEnabled = false;
        Bundle args = getArguments();
        MessageExtensionVideoChatBean messageExtensionBean = null;
        if (args != null) {
            // The room id is shown as the contact name.
            String roomId = args.getString("org.appspot.apprtc.ROOMID");
            contactNameText.setText(roomId);
            videoCall = args.getBoolean("org.appspot.apprtc.VIDEO_CALL", true);
            // The slider is enabled only when the call is video and the slider argument is true.
            // Without arguments, videoCall stays true and the slider stays off.
            captureSliderEnabled = videoCall && args.getBoolean("org.appspot.apprtc.VIDEO_CAPTUREQUALITYSLIDER", false);
            // A non-null "message" extension marks an incoming invitation. It decides the starting
            // layout and whether the answer button shows.
            messageExtensionBean = (MessageExtensionVideoChatBean) args.getSerializable("message");
        }

        if (!videoCall) {
            cameraSwitchIcon.setVisibility(View.INVISIBLE);
        }
        if (captureSliderEnabled) {
            // The slider reports through OnCaptureQualityChangeListener, which gets the label to
            // update and the host listener, whose onCaptureFormatChanged receives the chosen
            // format.
            OnCaptureQualityChangeListener captureListener = new OnCaptureQualityChangeListener(captureFormatText, listener);
            captureFormatSlider.setOnSeekBarChangeListener(captureListener);
        } else {
            captureFormatText.setVisibility(View.GONE);
            captureFormatSlider.setVisibility(View.GONE);
        }

        // Peer looked up by user id in the local friends table. When there is no row, the avatar,
        // names and background stay as inflated.
        MyFriendsEntity item = DaoMasterdbUtil.getInstanceXMPP().getMyFriendsEntityDao().queryBuilder().where(MyFriendsEntityDao.Properties.Userid.eq(((CallActivity) getActivity()).getPeerUserId())).unique();

        if (item != null) {
            videoStateText.setText("");

            avatarView.loadAvatar(item.getAvatar(), item.getNickname());
            nicknameText.setText(item.getNickname());
            videoNicknameText.setText(item.getNickname());

            // Blurred avatar as the call background
            Glide.with(getActivity())
                    .load("http://203.0.113.10" + item.getAvatar() + "&token=" + currentUser.getToken())
                    .asBitmap()
                    .error(R.mipmap.icon_default_avatar)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            if (resource != null) {
                                // Radius 10 blur into a new bitmap; a null resource leaves the
                                // background as it was.
                                Bitmap newBitmap = StackBlur.blur(resource, 10, false);
                                backgroundHead.setImageBitmap(newBitmap);
                            }
                        }
                    });
        }

        // A group call with no invitation (the caller's side) opens straight into live video.
        // Invitations and one-to-one calls start on the voice layout.
        if (((CallActivity) getActivity()).isGroupCall() && messageExtensionBean == null) {
            showVideoLayout();
        } else {
            showVoiceLayout();
        }

        // An invitation shows the answer button and the invitation text. Otherwise the answer
        // button is GONE and the state text is cleared, replacing the empty text set after the
        // peer lookup.
        if (messageExtensionBean != null) {
            connectIcon.setVisibility(View.VISIBLE);
            videoStateText.setText("邀请你视频聊天");
        } else {
            connectIcon.setVisibility(View.GONE);
            videoStateText.setText("");
        }
    }

    /**
     * Callbacks the host activity implements. Every button in this fragment reaches the call only
     * through them.
     */
    public interface CallActionListener {
        void answerCall();

        void endCall();

        /**
         * Not called in this fragment; the listener is handed, with the capture slider, to
         * OnCaptureQualityChangeListener.
         */
        void onCaptureFormatChanged(int width, int height, int framerate);

        void setVideoEnabled(boolean videoEnabled);

        void switchCamera();

        /**
         * Called on every mute tap, and its boolean alone picks the mute icon.
         */
        boolean isVideoMuted();
    }
}
