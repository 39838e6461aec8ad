/*
 * Records microphone audio to a new AMR-NB file and reports loudness while recording.
 * startRecording discards any earlier recording, prepares and starts a MediaRecorder, then starts
 * a thread that calls postLevel every 100 ms until it returns false. stopRecoding or
 * discardRecording ends that loop by releasing the recorder, which clears isRecording and
 * recorder. Every path that touches recorder runs under the instance lock, so the polling thread
 * never reads a released recorder.
 */
package com.norlario.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import com.db.utils.GetFilePathUtil;

import java.io.File;
import java.io.IOException;

/**
 * 录音 (AMR); 录音中每 100 毫秒向 handler 发送音量等级 0-4 (Message.what)
 */
public class VoiceRecorder {
    private static final String TAG = "VoiceRecorder";
    // 录音文件没有写入 (存储不足)
    private static final int FILE_INVALID = 401;
    private static final int MAX_AMPLITUDE = 32768;
    private static final int LEVEL_COUNT = 5;

    private final Handler handler;
    private MediaRecorder recorder;
    private boolean isRecording = false;
    private long startTime;
    private String voiceFilePath;
    private String voiceFileName;

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    /**
     * 开始录音, 返回录音文件路径
     */
    public synchronized String startRecording(Context context) {
        // A recording still in progress is stopped and its file deleted before a new one starts.
        discardRecording();
        voiceFileName = System.currentTimeMillis() + ".amr";
        voiceFilePath = GetFilePathUtil.getInstance().getFilesDirMessageVoiceNamePath(context, voiceFileName);
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioChannels(1);
        recorder.setAudioSamplingRate(8000);
        recorder.setOutputFile(voiceFilePath);
        try {
            recorder.prepare();
        } catch (IOException e) {
            PLog.e(TAG, "prepare() failed: " + e.getMessage());
            recorder.release();
            recorder = null;
            // On a prepare failure the recorder is released and nulled before throwing, so a later
            // stop or discard finds no active recording.
            throw new IllegalStateException(e);
        }
        recorder.start();
        isRecording = true;
        startTime = SystemClock.elapsedRealtime();
        // The level thread exits when postLevel returns false or when the thread is interrupted.
        new Thread() {
            @Override
            public void run() {
                while (postLevel()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }.start();
        return voiceFilePath;
    }

    private synchronized boolean postLevel() {
        if (!isRecording || recorder == null) {
            return false;
        }
        // getMaxAmplitude gives the peak since its previous call, 0 to 32767, so peak * 5 / 32768
        // is a level from 0 to 4, e.g. 20000 * 5 / 32768 = 3.
        handler.sendEmptyMessage(recorder.getMaxAmplitude() * LEVEL_COUNT / MAX_AMPLITUDE);
        return true;
    }

    /**
     * 取消录音并删除文件
     */
    public synchronized void discardRecording() {
        if (recorder != null) {
            releaseRecorder();
            // Deletes only while a recorder is active; after stopRecoding, recorder is null and
            // the file is kept.
            if (voiceFilePath != null) {
                new File(voiceFilePath).delete();
            }
        }
    }

    /**
     * 结束录音, 返回时长 (秒); 不足 1 秒返回 0, 文件没有写入返回 401
     */
    public synchronized int stopRecoding() {
        if (recorder == null) {
            return 0;
        }
        boolean stopped = releaseRecorder();
        File file = new File(voiceFilePath);
        // Whole seconds, truncated: 2.9 s gives 2 and 0.8 s gives 0.
        int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        // A missing or empty file after a clean stop is reported as 401 before the duration is
        // checked, and that file is not deleted.
        if (stopped && (!file.exists() || file.length() == 0)) {
            return FILE_INVALID;
        }
        // A failed stop or a recording shorter than one second is deleted and reported as 0.
        if (!stopped || seconds <= 0) {
            file.delete();
            return 0;
        }
        return seconds;
    }

    // stop() 在没有录到数据时抛出 RuntimeException
    private boolean releaseRecorder() {
        // Cleared first so that postLevel ends the level thread; this is called only from
        // synchronized methods, so the caller already holds the lock.
        isRecording = false;
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
        }
        recorder.release();
        recorder = null;
        return stopped;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public String getVoiceFilePath() {
        return voiceFilePath;
    }

    public String getVoiceFileName() {
        return voiceFileName;
    }
}
