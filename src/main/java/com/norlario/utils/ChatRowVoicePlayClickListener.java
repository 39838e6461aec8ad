/*
 * Plays a chat voice message when its row is clicked and animates the row's speaker icon while it
 * plays. Playback state lives in static fields (isPlaying, playMsgId, currentPlayListener), so all
 * instances share it. A click on any row therefore first stops whatever another instance is
 * playing. onClick decides whether to stop or start, playVoice prepares a MediaPlayer and calls
 * showAnimation, and stopPlayVoice ends the animation, releases the player and clears the shared
 * state. stopPlayVoice is reached from a second click, from completion or from a playback failure.
 */
package com.norlario.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norlario.R;
import com.db.DBClient;
import com.db.messageEntity.DBMessage;
import com.db.messageEntity.message.DBAudioMessageBoby;

import java.io.File;

public class ChatRowVoicePlayClickListener implements View.OnClickListener {
	/**
	 * Shared by every instance; true from a successful start until stopPlayVoice runs.
	 */
	public static boolean isPlaying = false;
	private static final String TAG = "VoicePlayClickListener";
	private DBMessage dbMessage;
	private DBAudioMessageBoby dbAudioMessageBoby;
	ImageView voiceIconView;
	private ValueAnimator voiceAnimation = null;
	MediaPlayer mediaPlayer = null;
	Activity activity;
	private String messageId;

	/**
	 * Message id of the clip now playing, compared in onClick to tell a second click on the same
	 * row from a click on another row.
	 */
	public static String playMsgId;
	/**
	 * The instance that owns the playing clip; onClick stops playback through it, not through the
	 * clicked instance.
	 */
	public static ChatRowVoicePlayClickListener currentPlayListener = null;

	private BaseAdapter adapter;
	private int[] imgReceived;
	private int[] imgSent;
	/**
	 * Frame set picked in showAnimation: sent frames for own messages, received frames otherwise.
	 */
	private int[] imgCur;

	/**
	 * Form without an adapter or message: the id is passed in directly, no list refresh happens on
	 * stop, and the icon always uses the received frames.
	 */
	public ChatRowVoicePlayClickListener(ImageView voiceIconView,
										 Activity activity, String messageId,
										 DBAudioMessageBoby dbAudioMessageBoby) {
		this.imgSent = new int[]{R.mipmap.sent_voice_1, R.mipmap.sent_voice_2,
				R.mipmap.sent_voice_3};
		this.imgReceived = new int[]{R.mipmap.received_voice_1,
				R.mipmap.received_voice_2, R.mipmap.received_voice_3};
		this.voiceIconView = voiceIconView;
		this.activity = activity;
		this.messageId = messageId;
		this.dbAudioMessageBoby = dbAudioMessageBoby;
	}

	/**
	 * Form for list rows: the id, the sent or received look and read marking all come from the
	 * message, and the adapter is refreshed when playback stops.
	 */
	public ChatRowVoicePlayClickListener(ImageView voiceIconView,
										 BaseAdapter adapter, Activity activity, DBMessage dbMessage,
										 DBAudioMessageBoby dbAudioMessageBoby) {
		this.imgSent = new int[]{R.mipmap.sent_voice_1, R.mipmap.sent_voice_2,
				R.mipmap.sent_voice_3};
		this.imgReceived = new int[]{R.mipmap.received_voice_1,
				R.mipmap.received_voice_2, R.mipmap.received_voice_3};
		this.adapter = adapter;
		this.voiceIconView = voiceIconView;
		this.activity = activity;
		this.dbAudioMessageBoby = dbAudioMessageBoby;
		this.dbMessage = dbMessage;
	}

	/**
	 * Ending the animator runs its end listener, which resets the icon to the last frame.
	 * currentPlayListener is cleared only if this instance owns it, so stopping an old listener
	 * does not drop the current owner.
	 */
	public  void stopPlayVoice() {
		if (voiceAnimation != null) {
			// 停止动画
			voiceAnimation.end();
		}
		// 播放完停止
		if (mediaPlayer!=null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		isPlaying = false;
		playMsgId = null;
		if (currentPlayListener == this) {
			currentPlayListener = null;
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns without touching shared state when the file is missing. playMsgId is set before
	 * prepare, so if prepare fails the catch still goes through stopPlayVoice, which clears it
	 * again.
	 */
	public void playVoice(String filePath) {
		if (!(new File(filePath).exists())) {
			return;
		}
		if (dbMessage!=null){
			playMsgId = dbMessage.getDbObjectMessage().getMessageId();
		}else{
			playMsgId = messageId;
		}

		AudioManager audioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		mediaPlayer = new MediaPlayer();
		// Routes output to the loudspeaker in normal mode on the music stream.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			// On completion the player is released and nulled here first, so the stopPlayVoice
			// that follows skips its own stop and release.
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mediaPlayer.release();
							mediaPlayer = null;
							stopPlayVoice(); // stop animation
						}

					});
			// Shared state is claimed only after setDataSource and prepare succeeded.
			isPlaying = true;
			currentPlayListener = this;
			mediaPlayer.start();
			showAnimation();

		}
		catch (Exception e) {
			Log.e(TAG, "play voice failed", e);
			mediaPlayer.release();
			mediaPlayer = null;
			stopPlayVoice();
		}
	}

	// show the voice playing animation
	private void showAnimation() {
		if (dbMessage != null) {
			if (dbMessage.isOwnSend()) {
				imgCur = imgSent;
			} else {
				imgCur = imgReceived;
			}
		}else{
			imgCur = imgReceived;
		}
		// Runs values 0 to 3 over 1500 ms and restarts forever. The update listener maps 0, 1 and
		// 2 to the three frames and skips 3, which is past the end of the arrays.
		voiceAnimation = ValueAnimator.ofInt(0,3);
		voiceAnimation.setDuration(1500);
		voiceAnimation.setRepeatCount(ValueAnimator.INFINITE);
		voiceAnimation.setRepeatMode(ValueAnimator.RESTART);
		voiceAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int currentValue = (Integer) animation.getAnimatedValue();
				PLog.d("TAG","cuurent value is "+currentValue);
				if (currentValue<imgCur.length) {
					voiceIconView
							.setImageResource(imgCur[currentValue]);
				}
			}
		});

		voiceAnimation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Fires when stopPlayVoice ends the animator, leaving the icon on the third frame
				// as its resting image.
				if (dbMessage != null) {
					voiceIconView
							.setImageResource(dbMessage.isOwnSend() ? R.mipmap.sent_voice_3 : R.mipmap.received_voice_3);
				} else {
					voiceIconView
							.setImageResource(R.mipmap.received_voice_3);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		voiceAnimation.start();
	}

	@Override
	public void onClick(View v) {
		// 播放动画
		if (isPlaying) {
			// Same message as the one playing: the click acts as a stop and does not restart it.
			if (playMsgId != null && playMsgId.equals(dbMessage!=null?dbMessage.getDbObjectMessage().getMessageId():messageId)) {
				currentPlayListener.stopPlayVoice();
				return;
			}
			// Another message is playing: stop it, then fall through to start this one.
			currentPlayListener.stopPlayVoice();
		}
		String originalFilePath = this.dbAudioMessageBoby.getOriginalFilePath();

		// An empty path plays nothing, but a received message is still marked read below.
		if (!TextUtils.isEmpty(originalFilePath)){
			playVoice(originalFilePath);
		}

		if (dbMessage != null && !dbMessage.isOwnSend() ) {
			DBClient.getInstance().setChatMessageRead(dbMessage.getDbObjectMessage().getMessageId(), true);
		}
	}
}
