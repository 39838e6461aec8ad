package com.db.webrtc;

/**
 * The source of a call's statistics, handed to HudFragment. DBRTCManager is the one.
 */
public interface StatsProvider {
}
