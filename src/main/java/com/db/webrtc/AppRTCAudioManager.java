/*
 * Chooses where call audio plays (speakerphone, wired headset or earpiece) and puts the system
 * AudioManager into call mode for the length of a call. start() saves the current mode,
 * speakerphone and mute state, requests transient voice-call focus, builds the device list from
 * the headset state and registers a headset-plug receiver; stop() restores the saved values and
 * releases these. Device list rebuilds, headset broadcasts and proximity readings all lead to
 * setAudioDevice, which switches the speakerphone and then calls notifyStateChanged to start or
 * stop the proximity sensor and run the caller's callback. Both start() and stop() are guarded by
 * the initialized flag, so only alternating calls take effect.
 */
package com.db.webrtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.db.R;
import com.db.webrtc.util.DebugUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Manages the selection of the audio device (speaker phone, earpiece or wired headset).
 * Uses the proximity sensor to switch between speaker phone and earpiece when the
 * speakerphone setting is "auto".
 */
public class AppRTCAudioManager {
    private final Context context;
    private AudioManager audioManager;

    private final Runnable stateChangedCallback;
    /**
     * Last device passed to setAudioDevice; it stays null until start() runs
     * updateAudioDeviceList.
     */
    private AudioDevice selectedAudioDevice;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private BroadcastReceiver headsetReceiver;
    /**
     * Created in the constructor, set to null by stop() and recreated by start() when null, so a
     * stopped manager can be started again.
     */
    private ProximitySensor proximitySensor = null;
    /**
     * Guards start() and stop(), so a repeated call is ignored until the opposite call has run.
     */
    private boolean initialized = false;
    /**
     * Mode, speakerphone and mute values captured by start() and written back by stop().
     */
    private int savedAudioMode = AudioManager.MODE_INVALID;
    private boolean savedSpeakerphoneOn = false;
    private boolean savedMicrophoneMute = false;
    /**
     * Currently usable devices: either WIRED_HEADSET alone, or SPEAKER_PHONE plus EARPIECE when
     * the device reports telephony. The set is cleared and rebuilt on each update.
     */
    private final Set<AudioDevice> audioDevices = new HashSet<>();

    public enum AudioDevice {
        SPEAKER_PHONE,
        WIRED_HEADSET,
        EARPIECE
    }

    private final AudioDevice defaultAudioDevice;
    /**
     * Raw preference value; it is compared against "false" here and against "auto" in
     * onProximityChange.
     */
    private final String speakerphoneSetting;

    private AppRTCAudioManager(Context context, Runnable deviceStateCallback) {
        this.context = context;
        this.stateChangedCallback = deviceStateCallback;
        this.audioManager = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE));

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.speakerphoneSetting = sharedPreferences.getString(
                context.getString(R.string.pref_speakerphone_key),
                context.getString(R.string.pref_speakerphone_default));

        // Only the exact value "false" makes the earpiece the default. "auto", "true" or any other
        // value defaults to the speakerphone, so auto mode begins on speaker until the sensor
        // reports near.
        if (this.speakerphoneSetting.equals("false")) {
            this.defaultAudioDevice = AudioDevice.EARPIECE;
        } else {
            this.defaultAudioDevice = AudioDevice.SPEAKER_PHONE;
        }

        // Readings go to onProximityChange. The sensor is not started here; notifyStateChanged
        // starts it once both speaker and earpiece are listed.
        this.proximitySensor = ProximitySensor.create(context, new Runnable() {
            @Override
            public void run() {
                onProximityChange();
            }
        });
        DebugUtils.init("AppRTCAudioManager");
    }

    public static AppRTCAudioManager create(Context context, Runnable stateChangedCallback) {
        return new AppRTCAudioManager(context, stateChangedCallback);
    }

    /**
     * Calls into AudioManager only when the requested state differs from the current one.
     */
    private void setSpeakerphoneOn(boolean on) {
        boolean wasOn = audioManager.isSpeakerphoneOn();
        if (wasOn != on) {
            audioManager.setSpeakerphoneOn(on);
        }
    }

    /**
     * Same compare-then-set pattern as setSpeakerphoneOn, applied to the microphone mute flag.
     */
    private void setMicrophoneMute(boolean on) {
        boolean wasMuted = audioManager.isMicrophoneMute();
        if (wasMuted != on) {
            audioManager.setMicrophoneMute(on);
        }
    }

    /**
     * Acts only in "auto" mode and only when the list is exactly speaker plus earpiece. With a
     * headset listed, or in any other mode, readings are ignored. Example: auto mode, no headset,
     * phone held to the ear gives isNear true, which selects EARPIECE.
     */
    private void onProximityChange() {
        if (this.speakerphoneSetting.equals("auto") && this.audioDevices.size() == 2
                && this.audioDevices.contains(AudioDevice.EARPIECE)
                && this.audioDevices.contains(AudioDevice.SPEAKER_PHONE)) {
            if (this.proximitySensor.isNear()) {
                this.setAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
            } else {
                this.setAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
            }
        }
    }

    /**
     * A plugged headset becomes the only entry and is selected. Otherwise the speaker is always
     * listed, the earpiece only if hasEarpiece, and the preference default is selected. Selecting
     * ends in notifyStateChanged, so the proximity sensor follows the new list.
     */
    private void updateAudioDeviceList(boolean hasWiredHeadset) {
        this.audioDevices.clear();

        if (hasWiredHeadset) {
            this.audioDevices.add(AudioDevice.WIRED_HEADSET);
        } else {
            this.audioDevices.add(AudioDevice.SPEAKER_PHONE);
            if (this.hasEarpiece()) {
                this.audioDevices.add(AudioDevice.EARPIECE);
            }
        }
        Log.d("AppRTCAudioManager", "audioDevices: " + this.audioDevices);
        if (hasWiredHeadset) {
            this.setAudioDevice(AudioDevice.WIRED_HEADSET);
        } else {
            this.setAudioDevice(this.defaultAudioDevice);
        }
    }

    private void registerHeadsetReceiver() {
        // HEADSET_PLUG is a sticky broadcast, so registering delivers the last known plug state at
        // once, in addition to later changes.
        IntentFilter intentFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        this.headsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra("state", 0);
                int microphone = intent.getIntExtra("microphone", 0);
                String name = intent.getStringExtra("name");
                Log.d("AppRTCAudioManager", "BroadcastReceiver.onReceive" + DebugUtils.getMethodName() +
                        ": a=" + intent.getAction() +
                        ", s=" + (state == 0 ? "unplugged" : "plugged") +
                        ", m=" + (microphone == 1 ? "mic" : "no mic") +
                        ", n=" + name +
                        ", sb=" + this.isInitialStickyBroadcast());
                // State 0 means unplugged and 1 means plugged. Any other value reaches the default
                // branch and changes nothing.
                boolean hasWiredHeadset = (state == 1);

                switch (state) {
                    case 0:
                        updateAudioDeviceList(hasWiredHeadset);
                        break;
                    case 1:
                        // Skips the rebuild when the headset is already selected. For example,
                        // start() may have found it through isWiredHeadsetOn and the initial
                        // sticky broadcast then reports plugged again. An unplug always rebuilds,
                        // which restores the speaker and earpiece list.
                        if (selectedAudioDevice != AudioDevice.WIRED_HEADSET) {
                            updateAudioDeviceList(hasWiredHeadset);
                        }
                        break;
                    default:
                        Log.e("AppRTCAudioManager", "Invalid state");
                }

            }
        };
        // unregisterHeadsetReceiver later relies on this field holding the same receiver.
        context.registerReceiver(this.headsetReceiver, intentFilter);
    }

    private void unregisterHeadsetReceiver() {
        // Only valid after registerHeadsetReceiver; stop() reaches it only while initialized is
        // true.
        context.unregisterReceiver(headsetReceiver);
        headsetReceiver = null;
    }

    /**
     * Treats telephony support as the sign that an earpiece exists, so devices without it only
     * list the speakerphone.
     */
    private boolean hasEarpiece() {
        return this.context.getPackageManager().hasSystemFeature("android.hardware.telephony");
    }

    @Deprecated
    private boolean isWiredHeadsetOn() {
        return this.audioManager.isWiredHeadsetOn();
    }

    /**
     * With two devices listed, the proximity sensor is started so onProximityChange can switch
     * between them. With one device (a headset, or the speaker alone) it is stopped. The callback
     * runs last, after selectedAudioDevice is already updated.
     */
    private void notifyStateChanged() {
        Log.d("AppRTCAudioManager", "onAudioManagerChangedState: devices="
                + this.audioDevices + ", selected=" + this.selectedAudioDevice);

        if (this.audioDevices.size() == 2) {
            DebugUtils.setAvailable(this.audioDevices.contains(AudioDevice.EARPIECE)
                    && this.audioDevices.contains(AudioDevice.SPEAKER_PHONE));

            this.proximitySensor.start();
        } else if (this.audioDevices.size() == 1) {
            this.proximitySensor.stop();
        } else {
            Log.e("AppRTCAudioManager", "Invalid device list");
        }

        if (this.stateChangedCallback != null) {
            this.stateChangedCallback.run();
        }
    }

    /**
     * Only the first call after construction or after stop() does any work; further calls only
     * log.
     */
    public void start() {
        Log.d("AppRTCAudioManager", "init");
        if (!this.initialized) {
            // Captured before any change below so stop() can restore the pre-call values.
            this.savedAudioMode = this.audioManager.getMode();
            this.savedSpeakerphoneOn = this.audioManager.isSpeakerphoneOn();
            this.savedMicrophoneMute = this.audioManager.isMicrophoneMute();

            // Only logs focus changes; losing focus does not alter routing or end the call.
            this.audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    String typeOfChange;
                    switch (focusChange) {
                        case -3:
                            typeOfChange = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
                            break;
                        case -2:
                            typeOfChange = "AUDIOFOCUS_LOSS_TRANSIENT";
                            break;
                        case -1:
                            typeOfChange = "AUDIOFOCUS_LOSS";
                            break;
                        case 1:
                            typeOfChange = "AUDIOFOCUS_GAIN";
                            break;
                        case 2:
                            typeOfChange = "AUDIOFOCUS_GAIN_TRANSIENT";
                            break;
                        case 3:
                            typeOfChange = "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK";
                            break;
                        case 4:
                            typeOfChange = "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE";
                            break;
                        default:
                            typeOfChange = "AUDIOFOCUS_INVALID";
                    }

                    Log.d("AppRTCAudioManager", "onAudioFocusChange: " + typeOfChange);
                }
            };


            // Requests transient focus on the voice-call stream; a result of 1 is
            // AUDIOFOCUS_REQUEST_GRANTED. A failure is only logged and setup continues.
            int result = this.audioManager.requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == 1) {
                Log.d("AppRTCAudioManager", "Audio focus request granted for VOICE_CALL streams");
            } else {
                Log.e("AppRTCAudioManager", "Audio focus request failed");
            }

            // Mode 3 is AudioManager.MODE_IN_COMMUNICATION, and it is set before any device is
            // selected.
            this.audioManager.setMode(3);
            this.setMicrophoneMute(false);
            // stop() nulls the sensor, so a restart after stop() needs a new one wired to
            // onProximityChange.
            if (this.proximitySensor == null) {
                this.proximitySensor = ProximitySensor.create(context, new Runnable() {
                    @Override
                    public void run() {
                        onProximityChange();
                    }
                });
            }
            // The initial list comes from the isWiredHeadsetOn query; the receiver registered next
            // keeps the list current afterwards.
            this.updateAudioDeviceList(this.isWiredHeadsetOn());
            this.registerHeadsetReceiver();
            this.initialized = true;
        }
    }

    /**
     * Changes selection of the currently active audio device.
     */
    public void setAudioDevice(AudioDevice device) {
        Log.d("AppRTCAudioManager", "setAudioDevice(device=" + device + ")");
        // Reports to DebugUtils whether the requested device is in the current list; the switch
        // below runs either way.
        DebugUtils.setAvailable(this.audioDevices.contains(device));

        // Only the speakerphone flag is driven here. Earpiece and wired headset both just turn the
        // speaker off, and which of them then carries audio is left to the platform.
        switch (device) {
            case SPEAKER_PHONE:
                this.setSpeakerphoneOn(true);
                this.selectedAudioDevice = AudioDevice.SPEAKER_PHONE;
                break;
            case EARPIECE:
                this.setSpeakerphoneOn(false);
                this.selectedAudioDevice = AudioDevice.EARPIECE;
                break;
            case WIRED_HEADSET:
                this.setSpeakerphoneOn(false);
                this.selectedAudioDevice = AudioDevice.WIRED_HEADSET;
                break;
            default:
                Log.e("AppRTCAudioManager", "Invalid audio device selection");
        }

        // Runs after every branch, so the proximity sensor and the callback are updated on every
        // call.
        this.notifyStateChanged();
    }

    public void stop() {
        Log.d("AppRTCAudioManager", "close");
        if (this.initialized) {
            // The receiver is removed first so no plug event can select a device while the saved
            // state is being restored.
            this.unregisterHeadsetReceiver();
            this.setSpeakerphoneOn(this.savedSpeakerphoneOn);
            this.setMicrophoneMute(this.savedMicrophoneMute);
            this.audioManager.setMode(this.savedAudioMode);
            // Passes the same listener instance used in start(), which is how the focus request is
            // identified.
            this.audioManager.abandonAudioFocus(this.audioFocusListener);
            this.audioFocusListener = null;
            Log.d("AppRTCAudioManager", "Abandoned audio focus for VOICE_CALL streams");

            if (proximitySensor != null) {
                this.proximitySensor.stop();
                this.proximitySensor = null;
            }

            this.initialized = false;
        }
    }
}
