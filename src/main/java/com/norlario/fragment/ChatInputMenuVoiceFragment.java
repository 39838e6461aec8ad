/*
 * Inflates the chat menu's voice-input panel and gives its recorder view the microphone image view
 * owned by the hosting ChatActivity. The recorder only gets that image once initView has run,
 * which happens inside onCreateView.
 */
package com.norlario.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norlario.R;
import com.norlario.activity.ChatActivity;
import com.norlario.customViews.VoiceRecorderView;

/**
 * 聊天消息发送 语音
 */

public class ChatInputMenuVoiceFragment extends BaseFragment {
    private View view;
    private VoiceRecorderView voiceRecorderView;
    private RelativeLayout rl_voice_btn;


    public static ChatInputMenuVoiceFragment newInstance() {
        ChatInputMenuVoiceFragment fragment = new ChatInputMenuVoiceFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout's root is inflated without resolving its layout
        // parameters against the container, and the view is not attached here.
        view = inflater.inflate(R.layout.fragment_chat_input_menu_voice, null);
        initView();
        return view;
    }

    private void initView() {
        voiceRecorderView = view.findViewById(R.id.voiceRecorderView);
        // The cast assumes the fragment's context is a ChatActivity; any other host throws
        // ClassCastException while the view is being created.
        voiceRecorderView.setMicImage(((ChatActivity) context).getMicImageView());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void setVoiceBtnAnimator(View view) {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.2f, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.2f, 1.0f);
        ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY)
                .setDuration(500)
                .start();
    }
}
