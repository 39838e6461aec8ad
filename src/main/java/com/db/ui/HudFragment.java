/*
 * Debug statistics overlay for a call. The encoder text and a toggle button are visible only when
 * the DISPLAY_HUD argument is true, and the four stat views are hidden again on every onStart. The
 * toggle shows or hides those four together, using bweStatText's visibility as their shared state.
 * started is true only between onStart and onStop, and setStatsProvider keeps a StatsProvider in a
 * field.
 */
package com.db.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.db.R;
import com.db.webrtc.StatsProvider;

public class HudFragment extends Fragment {
    private View rootView;
    private TextView encoderStatText;
    private TextView bweStatText;
    private TextView connectionStatText;
    private TextView videoSendStatText;
    private TextView videoRecvStatText;
    private ImageButton debugToggleButton;
    /**
     * volatile so a reader on another thread sees onStart and onStop flips without locking.
     */
    private volatile boolean started;
    private boolean videoCall;
    private boolean displayHud;
    private StatsProvider statsProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_hud, container, false);

        encoderStatText = (TextView) rootView.findViewById(R.id.encoder_stat_call);
        bweStatText = (TextView) rootView.findViewById(R.id.hud_stat_bwe);
        connectionStatText = (TextView) rootView.findViewById(R.id.hud_stat_connection);
        videoSendStatText = (TextView) rootView.findViewById(R.id.hud_stat_video_send);
        videoRecvStatText = (TextView) rootView.findViewById(R.id.hud_stat_video_recv);
        debugToggleButton = (ImageButton) rootView.findViewById(R.id.button_toggle_debug);
        debugToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless displayHud, which onStart reads from the arguments.
                if (displayHud) {
                    // bweStatText stands for all four views, because setStatsVisibility always
                    // sets them together: VISIBLE becomes INVISIBLE, anything else becomes
                    // VISIBLE.
                    int visibility = (bweStatText.getVisibility() == View.VISIBLE) ? View.INVISIBLE : View.VISIBLE;
                    setStatsVisibility(visibility);
                }
            }
        });

        return rootView;
    }

    private void setStatsVisibility(int value) {
        bweStatText.setVisibility(value);
        connectionStatText.setVisibility(value);
        videoSendStatText.setVisibility(value);
        videoRecvStatText.setVisibility(value);

        // Text size is reapplied at 5 pt on every call, so each show or hide also resets the size.
        bweStatText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 5);
        connectionStatText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 5);
        videoSendStatText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 5);
        videoRecvStatText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 5);
    }

    public void setStatsProvider(StatsProvider statsProvider) {
        this.statsProvider = statsProvider;
    }

    @Override
    public void onStart() {
        int encoderStatVisibility = View.VISIBLE;
        super.onStart();

        // Arguments are read on every start. With none, videoCall and displayHud keep their
        // earlier values, so displayHud stays false at first.
        Bundle args = getArguments();
        if (args != null) {
            videoCall = args.getBoolean("org.appspot.apprtc.VIDEO_CALL", true);
            displayHud = args.getBoolean("org.appspot.apprtc.DISPLAY_HUD", false);
        }
        if (!displayHud) {
            encoderStatVisibility = View.INVISIBLE;
        }

        encoderStatText.setVisibility(encoderStatVisibility);
        debugToggleButton.setVisibility(encoderStatVisibility);
        // Stats start hidden on every onStart, even if the user had shown them before the fragment
        // stopped.
        setStatsVisibility(View.INVISIBLE);

        started = true;
    }

    @Override
    public void onStop() {
        // Cleared before super.onStop, so readers see false as soon as stopping begins.
        started = false;
        super.onStop();
    }
}
