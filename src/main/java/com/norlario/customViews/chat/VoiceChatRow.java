/*
 * Renders a voice message as a bubble showing its duration and an unread marker. Setup formats the
 * duration and pads the time label by that many dp, so longer clips get wider bubbles; sent
 * messages are padded on the left and received messages on the right. A tap hides the marker, then
 * either plays the local file through a new ChatRowVoicePlayClickListener or downloads it first.
 * Detaching any voice row stops whatever clip that listener class is currently playing.
 */
package com.norlario.customViews.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlario.ConvenientApplication;
import com.norlario.R;
import com.norlario.utils.ChatRowVoicePlayClickListener;
import com.norlario.utils.FileUtils;
import com.norlario.utils.FormatTimeUtils;
import com.db.messageEntity.DBMessage;
import com.db.messageEntity.message.DBAudioMessageBoby;

/**
 * 语音
 */
public class VoiceChatRow extends ChatRow {
    private static final String TAG = "VoiceChatRow";


    private TextView tv_time, tv_unread;
    private ImageView iv_voice;

    private DBAudioMessageBoby dbAudioMessageBoby;

    public VoiceChatRow(Context context, DBMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }


    @Override
    protected void onInflatView() {
        if (dbMessage.isOwnSend()) {
            inflater.inflate(R.layout.row_sent_voice, this);
        } else {
            inflater.inflate(R.layout.row_received_voice, this);
        }

    }

    @Override
    protected void onFindViewById() {
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_unread = (TextView) findViewById(R.id.tv_unread);
        iv_voice = (ImageView) findViewById(R.id.iv_voice);
    }

    @Override
    protected void onSetUpView() {
        dbAudioMessageBoby = (DBAudioMessageBoby) dbMessage.getDbObjectMessage();

        if (dbAudioMessageBoby != null) {
            // Duration is in whole seconds: it gives the padding in dp directly, and, multiplied
            // by 1000, the millisecond value formatted below.
            int duration = dbAudioMessageBoby.getDuration();

            int durationPX = ConvenientApplication.dpToPx(duration);

            String dateFormat = "";
            // Exactly one or two minutes show minutes only. Under a minute shows seconds only, so
            // 45 formats 45000 ms with the pattern s″. Anything else, such as 75, uses minutes and
            // seconds.
            if (duration == 60 || duration == 120) {
                dateFormat = "mm′";
            } else if (duration < 60) {
                dateFormat = "s″";
            } else {
                dateFormat = "mm′ss″";
            }
            String time = FormatTimeUtils.formatTime(duration*1000L, dateFormat);
            // An empty formatted result falls back to the literal 00, and no padding is applied.
            if (TextUtils.isEmpty(time)) {
                tv_time.setText("00");
            } else {
                if (dbMessage.isOwnSend()) {
                    tv_time.setPadding(durationPX, 0, 0, 0);
                    tv_time.setText(time);
                } else {
                    tv_time.setPadding(0, 0, durationPX, 0);
                    tv_time.setText(time);
                }
            }

        }
        // This runs even when the body is null: a read value of 1 shows the marker, and any other
        // value hides it.
        tv_unread.setVisibility(dbMessage.getRead()==1?View.VISIBLE:View.GONE);
    }

    @Override
    protected void onUpdateView() {
    }

    @Override
    protected void onBubbleClick() {
        // INVISIBLE rather than GONE keeps the marker's space, so the layout does not shift on
        // tap.
        tv_unread.setVisibility(View.INVISIBLE);

        //判断本地是否有该文件就播放  没有就下载并播放
        if (dbAudioMessageBoby != null && !TextUtils.isEmpty(dbAudioMessageBoby.getOriginalFilePath()) && FileUtils.fileIsExists(dbAudioMessageBoby.getOriginalFilePath())) {
            // A fresh listener is created for each tap, and its onClick is invoked directly with
            // the bubble.
            new ChatRowVoicePlayClickListener(iv_voice, adapter, activity, dbMessage, dbAudioMessageBoby).onClick(bubble);
        } else if (dbAudioMessageBoby != null) {
            downLoadMessageFileVoice(dbMessage, dbAudioMessageBoby, iv_voice);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This checks the class-wide current listener rather than one belonging to this row, so
        // detaching any voice row stops playback that was started from another row.
        if (ChatRowVoicePlayClickListener.currentPlayListener != null && ChatRowVoicePlayClickListener.isPlaying)
            ChatRowVoicePlayClickListener.currentPlayListener.stopPlayVoice();
    }
}
