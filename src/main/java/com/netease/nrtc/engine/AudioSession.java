/*
 * Manages the device's audio routing for a call session. The constructor snapshots the current
 * audio mode, Bluetooth flag and speakerphone state, and shutdown puts them back. startup picks
 * speaker or earpiece from the audio mode, a wired headset and the caller's default, then
 * registers a headset-plug receiver, the network monitor and, for video, the proximity monitor.
 * shutdown undoes these registrations, and the started flag makes repeated startup and shutdown
 * calls harmless. initResolutions separately fills a shared table of capture sizes.
 */
package com.netease.nrtc.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

import com.netease.nrtc.sdk.toolbox.ScreenLocker;
import com.netease.nrtc.trace.OrcTrace;
import com.netease.nrtc.util.HeadsetDetector;
import com.netease.nrtc.util.ProximityMonitor;
import com.netease.nrtc.util.monitor.NetworkMonitor;
import com.netease.nrtc.video2.CaptureProfile;

import java.util.HashMap;

public class AudioSession implements ProximityMonitor.Callback {

    /**
     * Stays null until initResolutions runs; it then maps keys 1 to 11 to capture sizes from
     * smallest to largest, all at 15 fps.
     */
    public static HashMap resolutionProfiles;
	public interface AudioStateListener {
        void onSpeakerStateChanged(boolean speakerOn);
    }
	
    /**
     * Synchronized so concurrent first callers build one table; once the map exists, later calls
     * do nothing.
     */
    public static synchronized void initResolutions() {
        if (resolutionProfiles == null) {
            resolutionProfiles = new HashMap();
            resolutionProfiles.put(1, new CaptureProfile(176, 144, 15));
            resolutionProfiles.put(2, new CaptureProfile(240, 160, 15));
            resolutionProfiles.put(3, new CaptureProfile(320, 240, 15));
            resolutionProfiles.put(4, new CaptureProfile(352, 288, 15));
            resolutionProfiles.put(5, new CaptureProfile(480, 320, 15));
            resolutionProfiles.put(6, new CaptureProfile(640, 480, 15));
            resolutionProfiles.put(7, new CaptureProfile(720, 480, 15));
            resolutionProfiles.put(8, new CaptureProfile(800, 480, 15));
            resolutionProfiles.put(9, new CaptureProfile(960, 720, 15));
            resolutionProfiles.put(10, new CaptureProfile(1280, 720, 15));
            resolutionProfiles.put(11, new CaptureProfile(1920, 1080, 15));
        }
    }
	
	private BroadcastReceiver headsetReceiver;
    private ProximityMonitor audioDeviceManager;
    private AudioStateListener listener;
    private boolean speakerOn;
    /**
     * Snapshot taken in the constructor, before startup changes the mode, so shutdown can restore
     * what the device had.
     */
    private EngineUtil savedState;
    Context context;
    Boolean defaultSpeakerOn = null;
    /**
     * Value 1 makes isAudioMode return true; value 2 makes startup force the speaker unless a
     * wired headset is plugged in.
     */
    int audioMode = 1;
    boolean started = false;
    boolean videoEnabled = false;
    ScreenLocker screenLocker = null;
    boolean wiredHeadsetOn;
    boolean bluetoothConnected;
	
    /**
     * Only snapshots state and builds helpers; nothing is registered until startup.
     */
    public AudioSession(Context context, AudioStateListener listener) {
        super();
        new Handler();
        this.context = context;
        this.listener = listener;
        savedState = new EngineUtil();
        HeadsetDetector headsetDetector = HeadsetDetector.getInstance(this.context);
        // Mode 0 is recorded when the detector has no audio manager.
        savedState.mode = (headsetDetector.audioManager != null ? headsetDetector.audioManager.getMode() : 0);
        savedState.bluetoothOn = NetworkMonitor.getInstance(this.context).isEnabled();
        savedState.speakerphoneOn = HeadsetDetector.getInstance(this.context).isSpeakerphoneOn();
        OrcTrace.info("RtcAudioSession", "save media state[Mode:" + savedState.mode + "#BluetooghtOn:" + savedState.bluetoothOn + "#SpeakerphoneOn:" + savedState.speakerphoneOn + "]");
        this.wiredHeadsetOn = HeadsetDetector.getInstance(context).isWiredHeadsetOn();
        this.bluetoothConnected = NetworkMonitor.getInstance(context).isMobileConnected();
        this.audioDeviceManager = new ProximityMonitor(context, this, null);
        this.headsetReceiver = new HeadsetPlugReceiver(this);
        speakerOn = false;
    }

    /**
     * Example: audioMode 2 with no wired headset turns the speaker on whatever the argument is. In
     * any other mode, a wired headset or a null argument leaves it off. Otherwise the argument
     * decides.
     */
    public final synchronized void startup(Boolean defaultSpeakerOn) {
        boolean useSpeaker = false;
        if (!started) {
            OrcTrace.info("RtcAudioSession", "startup");
            started = true;
            // Read again because headset and connection state may have changed since construction.
            wiredHeadsetOn = HeadsetDetector.getInstance(context).isWiredHeadsetOn();
            bluetoothConnected = NetworkMonitor.getInstance(context).isMobileConnected();
            HeadsetDetector headsetDetector = HeadsetDetector.getInstance(context);
            if (headsetDetector.audioManager != null) {
                headsetDetector.audioManager.requestAudioFocus(null, 0, 2);
            }
            HeadsetDetector.getInstance(context).setMode(2);
            if (audioMode == 2) {
                if (!wiredHeadsetOn) {
                    useSpeaker = true;
                }
            } else if (!wiredHeadsetOn && defaultSpeakerOn != null) {
                useSpeaker = defaultSpeakerOn;
            }
            setSpeakerOn(useSpeaker);
            this.defaultSpeakerOn = defaultSpeakerOn;

            // This overrides the setMode(2) made above whenever the connection check passes.
            if (bluetoothConnected) {
                HeadsetDetector.getInstance(context).setMode(0);
                NetworkMonitor.getInstance(context).setEnabled(true);
            }
            // Registered only here so that the unregister in shutdown, which runs only when
            // started is true, always pairs with it.
            context.registerReceiver(headsetReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
            // The screen locker is handed to the proximity monitor before it starts, and only when
            // video is enabled.
            if (videoEnabled) {
                audioDeviceManager.screenLocker = screenLocker;
                audioDeviceManager.start();
            }
            NetworkMonitor.getInstance(context).start();
            NetworkMonitor.getInstance(context).setStateListener(new SpeakerCallback(this));
        }
    }

    /**
     * Teardown runs only after a startup, but the saved state is restored either way. An exception
     * during teardown is printed and the restore still runs.
     */
    public final synchronized void shutdown() {
        OrcTrace.info("RtcAudioSession", "shutdown start");
        if (started) {
            HeadsetDetector headsetDetector = HeadsetDetector.getInstance(context);
            if (headsetDetector.audioManager != null) {
                headsetDetector.audioManager.abandonAudioFocus(null);
            }
            try {
                context.unregisterReceiver(headsetReceiver);
                if (videoEnabled) {
                    audioDeviceManager.stop();
                }
                // Called even without video, because the monitor is created in the constructor.
                audioDeviceManager.release(0);
                NetworkMonitor.getInstance(context).setStateListener(null);
                NetworkMonitor.getInstance(context).stop();
                OrcTrace.info("RtcAudioSession", "shutdown done");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            OrcTrace.info("RtcAudioSession", "shutdown no start");
        }
        if (savedState != null) {
            OrcTrace.info("RtcAudioSession", "restore media state");
            HeadsetDetector.getInstance(context).setSpeakerphoneOn(savedState.speakerphoneOn);
            NetworkMonitor.getInstance(context).setEnabled(savedState.bluetoothOn);
            HeadsetDetector.getInstance(context).setMode(savedState.mode);
        }
        // Clearing the flag lets a later startup run again.
        started = false;
    }

    /**
     * speakerOn caches the state read back from the detector, not the requested value, and the
     * listener receives that same read-back value.
     */
    void setSpeakerOn(boolean on) {
        HeadsetDetector.getInstance(context).setSpeakerphoneOn(on);
        speakerOn = isSpeakerOn();
        if (listener != null) {
            listener.onSpeakerStateChanged(isSpeakerOn());
        }
    }

    public final boolean isSpeakerOn() {
        return HeadsetDetector.getInstance(context).isSpeakerphoneOn();
    }

    @Override
    public final boolean isAudioMode() {
        return audioMode == 1;
    }

    /**
     * Only while no wired headset is in and the cached speakerOn is true: a near reading switches
     * the speakerphone off and a far reading switches it back on. speakerOn itself stays
     * unchanged, so the speaker can be restored.
     */
    @Override
    public final void onProximityChanged(boolean headset) {
        if (!wiredHeadsetOn) {
            if (headset) {
                if (speakerOn) {
                    HeadsetDetector.getInstance(context).setSpeakerphoneOn(false);
                }
            } else {
                if (speakerOn) {
                    HeadsetDetector.getInstance(context).setSpeakerphoneOn(true);
                }
            }
        }
    }
}
