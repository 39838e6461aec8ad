package com.db.webrtc;

import android.widget.SeekBar;
import android.widget.TextView;

import com.db.ui.CallFragment;

import java.util.Locale;

/**
 * The capture quality slider: the position picks a resolution (low to high) and a frame rate
 * (15 to 30 fps), shows them, and hands them to the call when the user lets go.
 */
public class OnCaptureQualityChangeListener implements SeekBar.OnSeekBarChangeListener {
    private static final int[][] FORMATS = {{320, 240}, {640, 480}, {1280, 720}, {1920, 1080}};
    private final TextView captureFormatText;
    private final CallFragment.CallActionListener events;
    private int width = FORMATS[1][0];
    private int height = FORMATS[1][1];
    private int framerate = 30;

    public OnCaptureQualityChangeListener(TextView captureFormatText, CallFragment.CallActionListener events) {
        this.captureFormatText = captureFormatText;
        this.events = events;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        double position = seekBar.getMax() > 0 ? (double) progress / seekBar.getMax() : 0;
        int index = Math.min(FORMATS.length - 1, (int) (position * FORMATS.length));
        width = FORMATS[index][0];
        height = FORMATS[index][1];
        framerate = 15 + (int) Math.round(position * 15);
        captureFormatText.setText(String.format(Locale.US, "%dx%d @ %d fps", width, height, framerate));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        events.onCaptureFormatChanged(width, height, framerate);
    }
}
