/*
 * Runs one real-time audio/video call session on Android and routes work between the network,
 * voice, video, recording and control-message components. The constructor loads the native
 * libraries, starts tracing and wake locks, and builds the engines; it throws if the network or
 * voice engine cannot start. joinChannel checks an RtcConfig, derives codec and resolution
 * parameters and connects. Network callbacks then drive the call: onCallEstablished registers the
 * local user, picks codecs and starts sending, while onUserJoin and onUserLeave create and remove
 * per-user voice and video channels. The state counter goes 1→2→3 on a successful join and 3→4→1
 * on leave, and most callbacks act only in state 3. Application events are mostly posted to a
 * main-looper Handler, and leaveChannel must run before dispose.
 */
package com.netease.nrtc.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.netease.nrtc.engine.rawapi.IRtcEngine;
import com.netease.nrtc.engine.rawapi.IRtcEventHandler;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.engine.rawapi.RtcExperimentalConfig;
import com.netease.nrtc.engine.rawapi.RtcStatistic;
import com.netease.nrtc.net.NetEngine;
import com.netease.nrtc.net.Netlib;
import com.netease.nrtc.net.auth_result;
import com.netease.nrtc.net.net_config;
import com.netease.nrtc.net.rtc_parameter;
import com.netease.nrtc.net.user_info;
import com.netease.nrtc.rec.RecEngine;
import com.netease.nrtc.sdk.toolbox.ScreenLocker;
import com.netease.nrtc.trace.OrcTrace;
import com.netease.nrtc.util.DeviceLevel;
import com.netease.nrtc.util.ExtraConfigParser;
import com.netease.nrtc.util.HeadsetDetector;
import com.netease.nrtc.util.ScreenResolution;
import com.netease.nrtc.util.SensorController;
import com.netease.nrtc.util.bitrate.NetworkStateDispatcher;
import com.netease.nrtc.util.connectivity.ConnectionListener2;
import com.netease.nrtc.util.connectivity.ConnectionMonitor;
import com.netease.nrtc.util.connectivity.ConnectionType;
import com.netease.nrtc.video2.CaptureProfile;
import com.netease.nrtc.video2.SenderListener;
import com.netease.nrtc.video2.VideoEngine2;
import com.netease.nrtc.video2.VideoWorker;
import com.netease.nrtc.voice.VoiceEngineWrapper;
import com.netease.nrtc.voice.VoiceEventListener;
import com.netease.nrtc.voice.codec.G711Codec;
import com.netease.nrtc.voice.codec.CodecInst;
import com.netease.nrtc.voice.codec.CodecOpusInst;
import com.netease.nrtc.voice.codec.CodecType5Inst;
import com.netease.nrtc.voice.codec.IsacCodec;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class RtcEngineImpl extends IRtcEngine implements ChannelCallbacks, AudioSession.AudioStateListener, ControlChannel.ControlListener, NetEngine.NetEventListener, RecEngine.EngineListener, NetworkStateDispatcher.Listener, ConnectionListener2, SenderListener, VoiceEventListener {
    /**
     * Last requested local audio mute; startVoiceSend reapplies it, so a mute set before the call
     * is established still holds once sending starts.
     */
    private boolean audioMuted;
    private boolean callEstablished;
    /**
     * Last requested local video mute; startVideoSend reads it to decide between mute() and
     * unmute() when capture begins.
     */
    private boolean videoMuted;
    private AudioSession speaker;
    /**
     * Null until setSpeaker is called; onCallEstablished passes it to speaker.startup, so null
     * leaves the choice to AudioSession.
     */
    private Boolean speakerOn = null;
    /**
     * Per-user render and protocol data keyed by uid; it also holds the local user once
     * onCallEstablished adds it, which is why sendSyncStatus removes the local id. As a
     * ConcurrentHashMap its iterators do not throw if a callback thread adds or removes users
     * during a teardown loop.
     */
    private Map<Long, RemoteUser> remoteUsers;
    private NetEngine netEngine;
    private VoiceEngineWrapper voiceEngine;
    private NetworkStateDispatcher netQuality;
    VideoEngine2 videoEngine;
    private RecEngine recorder;
    private SurfaceView capturePreview;
    private RtcStatistic statistic;
    /**
     * Audio codec family taken from the peer's audio_parameter; startVoiceSend switches on 2, 4, 5
     * and 6 and falls back to CodecType5Inst.createLong for anything else.
     */
    private int audioCodecIndex;
    /**
     * Requested voice packet size; its sign sets packetSizeMode: 0 → mode 0, positive → mode 1,
     * negative → mode -1.
     */
    private int packetSize = 0;
    /**
     * Mode 1 makes startVoiceSend choose frame length from packetSize and is the only mode in
     * which setVoicePacketSize adjusts packets; modes 0 and -1 choose by network loss level.
     */
    private int packetSizeMode = 0;
    /**
     * Audio parameter sent to the network layer in net_config; joinChannel sets it from the device
     * level, and a nonzero voe.codec value or experimental codec replaces it.
     */
    private int audioParameter;
    private int videoParameter;
    /**
     * Resolution index sent to the network layer in net_config; joinChannel sets it, and it is
     * separate from the encode and decode indices below.
     */
    private int videoResolution;
    private int videoCodecIndex;
    /**
     * Resolution index the peer can decode, from the peer's rtc_parameter; it caps
     * videoEncodeResolution.
     */
    private int videoDecodeResolution;
    /**
     * Local capture profile index; startVideoSend uses it to look up width, height and fps, with
     * 1–9 valid and anything else replaced by 4.
     */
    private int videoEncodeResolution;
    /**
     * Crop size looked up from the peer's screen resolution index; null turns cropping off in the
     * capture engine.
     */
    private ScreenResolution videoCrop;
    Handler handler;
    private Context context;
    /**
     * Extra config path saved when setLocalExtraConfigPath runs before any config exists;
     * joinChannel applies it and clears it.
     */
    private String pendingConfigPath = null;
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;
    private ControlChannel eventNotifier = null;
    private ConnectionMonitor connMonitor = null;
    /**
     * Last peer network type code, kept so that refreshNetwork can recompute the combined type
     * without a new peer report.
     */
    private int netType;
    /**
     * Session state: 1 idle, 2 connecting, 3 running, 4 leaving, as set by joinChannel and
     * leaveChannel.
     */
    private AtomicInteger state;
    private String recordPath;
    private String logPath;
    private SensorController sensorController;
    /**
     * Current rotation in degrees (0, 90, 180 or 270), changed only through setRotationInternal.
     */
    int rotation;
    IRtcEventHandler eventHandler;
    RtcConfig config;
    /**
     * Users reported by onUserJoin before the call was established; onCallEstablished replays and
     * then clears them.
     */
    private Map<Long, user_info> pendingUsers;
    /**
     * Guards the key-frame request throttle, so the elapsed-time check and the timestamp update in
     * requestRemoteKeyFrame happen together.
     */
    private final Object callbackLock;
    /**
     * SystemClock.elapsedRealtime() in milliseconds when the last remote key frame was requested;
     * 0 lets the first request through.
     */
    private long lastKeyFrameTime;
    /**
     * Latest quality level from onNetChange; a higher level widens the minimum gap between
     * key-frame requests.
     */
    private int netLevel;

    /**
     * Builds all engines in a fixed order and throws RuntimeException if the network engine fails
     * to init or the voice engine cannot be acquired and initialised. Native libraries are loaded
     * before any other setup, and the application context is kept so the engine does not hold on
     * to a caller's activity.
     */
    public RtcEngineImpl(Context context, IRtcEventHandler eventHandler, String logPath) {
        boolean voeOK = false;
        // Starts idle (1); joinChannel only proceeds from this value.
        this.state = new AtomicInteger(1);
        this.rotation = 0;
        this.pendingUsers = new HashMap<>();
        this.callbackLock = new Object();
        this.lastKeyFrameTime = 0L;
        this.netLevel = 0;
        this.loadNativeLibs();
        this.context = context.getApplicationContext();
        // Events for the application are posted to this main-looper handler, so those handler
        // methods run on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.eventHandler = eventHandler;
        this.logPath = logPath;
        OrcTrace.init();
        OrcTrace.setTraceFilter(OrcTrace.TraceLevel.kTraceInfo.level);
        // With an empty log path no trace file is set, and buildNetConfig sends an empty log_path.
        if (!TextUtils.isEmpty(this.logPath)) {
            File logPathDir = new File(this.logPath);
            if (!logPathDir.exists()) {
                logPathDir.mkdirs();
            }

            File logFile = new File(this.logPath, "nrtc_engine.log");
            String tracePath = logFile.getAbsolutePath();
            OrcTrace.setTraceFile(tracePath, false);
        }

        this.checkPermissions();
        this.updateWakeLocks(true);
        OrcTrace.info("RtcEngine_Java", "SDK:ver:" + versionName() + "." + versionCode() + ",rev:" + buildRevision() + ",branch:" + buildBranch() + ",date:" + buildDate() + ",server:" + serverEnv() + ",host:" + buildHost() + ",type:" + buildType());
        this.logHostInfo();
        this.videoMuted = false;
        this.audioMuted = false;
        this.speaker = new AudioSession(this.context, this);
        this.netEngine = new NetEngine(this);
        this.voiceEngine = new VoiceEngineWrapper(this.context, this, this);
        this.videoEngine = new VideoEngine2(this.context, this, this);
        this.videoCrop = null;
        this.callEstablished = false;
        this.remoteUsers = new ConcurrentHashMap<>();
        boolean netOK = checkResult(this.netEngine.init(), "net engine init ");
        if (!netOK) {
            throw new RuntimeException("net engine init error");
        }

        VoiceEngineWrapper voice = this.voiceEngine;
        // acquireRef(true) takes the engine reference held for the engine's lifetime; dispose
        // later calls releaseRef without a matching acquire.
        boolean acquired = voice.engine.acquireRef(true);
        if (acquired) {
            // The three flags come from the device level (>= 2, >= 4 and > 0), and success is a
            // return of 0; any other value leaves voeOK false.
            if (voice.engine.init(DeviceLevel.getLevel() >= 2, DeviceLevel.getLevel() >= 4, DeviceLevel.getLevel() > 0, voice.deviceConfig.recordDevice, voice.deviceConfig.playoutDevice, voice.deviceConfig.audioMode) == 0) {
                voeOK = true;
            }
        } else {
            // Reached only when the acquire failed, so voeOK stays false and the constructor
            // throws.
            voeOK = acquired;
        }

        if (!checkResult(voeOK, "voe create ")) {
            throw new RuntimeException("voe create error");
        }

        // videoEngine was just assigned, so this branch only logs the creation as successful.
        if (this.videoEngine != null) {
            checkResult(true, "vie2 create ");
        }

        this.eventNotifier = new ControlChannel(this);
        this.recorder = new RecEngine(this, this.videoEngine, this.voiceEngine);
        this.connMonitor = ConnectionMonitor.getInstance(context);
        this.connMonitor.addListener(this);
        // The sensor controller reports through the main handler; joinChannel registers its
        // listener and leaveChannel unregisters it.
        this.sensorController = new CallbackHandler(this, context, this.handler);
    }

    /**
     * Codec 5 is turned into 0 when the negotiated protocol is below 10; other codecs pass
     * through. Example: (5, 9) → 0, (5, 10) → 5, (2, 3) → 2.
     */
    private static int clampProtocolCodec(int codecId, int protocolVersion) {
        return protocolVersion < 10 && codecId == 5 ? 0 : codecId;
    }

    /**
     * Sends a snapshot of local audio mute, video sending, rtc type and recording state to peers.
     * A positive uid targets that one user; 0 or -1 targets every user in remoteUsers except the
     * local one. Nothing is sent before the call is established.
     */
    private void sendSyncStatus(ControlChannel.CommandType syncType, long uid) {
        if (this.eventNotifier != null && this.callEstablished) {
            ControlChannel.SyncStatus ss = new ControlChannel.SyncStatus(this.localAudioStreamMuted(), this.videoEngine.engine.isSending(), this.config.rtc_type, this.recorder.isRecording());
            List<Long> uids;
            if (uid > 0L) {
                uids = new ArrayList<>();
                uids.add(Long.valueOf(uid));
            } else {
                uids = new ArrayList<>(this.remoteUsers.keySet());
                // remoteUsers includes the local user after onCallEstablished, so it is removed to
                // avoid sending status to ourselves.
                uids.remove(Long.valueOf(this.config.user_id));
            }

            this.eventNotifier.sendCommand(syncType, ss, uids);
        }
    }

    // Maps a display rotation index to degrees and applies it to capture and rendering.
    static void setRotationInternal(RtcEngineImpl engine, int displayRotation) {
        // Example: index 1 gives 270, 2 gives 180, 3 gives 90; 0 and any other value give 0.
        int degrees = 0;
        switch (displayRotation) {
            case 1:
                degrees = 270;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 90;
                break;
            default:
                break;
        }

        // The capture engine and renderer are updated only when the degree value actually changes.
        if (degrees != engine.rotation) {
            engine.rotation = degrees;
            if (engine.videoEngine != null) {
                VideoEngine2 video = engine.videoEngine;
                int newRotation = engine.rotation;
                video.engine.setRotation(newRotation);
                video.renderer.setRotation(newRotation);
            }
        }
    }

    /**
     * Tries the plain library name first, then name_<abi> for each supported ABI in order, then
     * name_armeabi. If all fail it throws an UnsatisfiedLinkError listing the supported ABIs and
     * the matching files in the app's private lib directory.
     */
    private void loadLibrary(String libname) {
        try {
            System.loadLibrary(libname);
        } catch (UnsatisfiedLinkError error) {
            String[] abis = null;
            // Build.SUPPORTED_ABIS exists only from API 21, so older devices use the single
            // Build.CPU_ABI.
            if (Build.VERSION.SDK_INT >= 21) {
                abis = Build.SUPPORTED_ABIS;
            }

            if (abis == null) {
                abis = new String[]{Build.CPU_ABI};
            }

            boolean loadSucc = false;
            for (String abi : abis) {
                try {
                    System.loadLibrary(libname + "_" + abi);
                    loadSucc = true;
                } catch (UnsatisfiedLinkError abiError) {
                    abiError.printStackTrace();
                }

                // Stops at the first ABI-specific library that loads, so later ABIs in the list
                // are never tried.
                if (loadSucc) {
                    break;
                }
            }

            if (!loadSucc) {
                try {
                    System.loadLibrary(libname + "_armeabi");
                } catch (UnsatisfiedLinkError fallbackError) {
                    // The message is built only for the final failure and lists what the device
                    // supports next to what was found on disk.
                    StringBuilder abiInfo = new StringBuilder(" Supported ABI[ ");
                    for (String supported : abis) {
                        abiInfo.append(supported).append(" ");
                    }

                    abiInfo.append("]");
                    StringBuilder libraryInfo = new StringBuilder(" Available library[ ");
                    for (String library : this.findAvailableLibs(libname)) {
                        libraryInfo.append(library).append(" ");
                    }

                    libraryInfo.append("]");
                    throw new UnsatisfiedLinkError("Can not load " + libname + " library. \n" + abiInfo.toString() + libraryInfo.toString() + "\n" + "Please use lib" + libname + "_{@link #Build.SUPPORTED_ABIS}.so");
                }
            }
        }
    }

    /**
     * Logs a labelled result and returns it unchanged, so callers can check and log in one
     * expression.
     */
    private static boolean checkResult(boolean result, String item) {
        OrcTrace.info("RTC-CHECK", item + " (" + result + ")");
        return result;
    }

    /**
     * Maps native video device events to public event codes: 1–5 → 1001–1005, 10 → 1110, 11 →
     * 1111, 20–23 → 2020–2023, anything else → 0.
     */
    static int toVideoDeviceEventCode(RtcEngineImpl engine, int event) {
        int code;
        switch (event) {
            case 1:
                code = 1001;
                break;
            case 2:
                code = 1002;
                break;
            case 3:
                code = 1003;
                break;
            case 4:
                code = 1004;
                break;
            case 5:
                code = 1005;
                break;
            case 10:
                code = 1110;
                break;
            case 11:
                code = 1111;
                break;
            case 20:
                code = 2020;
                break;
            case 21:
                code = 2021;
                break;
            case 22:
                code = 2022;
                break;
            case 23:
                code = 2023;
                break;
            default:
                code = 0;
                break;
        }
        return code;
    }

    /**
     * Collects file names in the app's private "lib" directory that start with the library name;
     * any exception is printed and gives the set built so far. Used only to build the load failure
     * message.
     */
    private Set<String> findAvailableLibs(String libname) {
        Set<String> libSet = new HashSet<>();

        try {
            String libPath = this.context.getDir("lib", Context.MODE_PRIVATE).getAbsolutePath();
            if (!TextUtils.isEmpty(libPath)) {
                File libFileDir = new File(libPath);
                if (libFileDir.isDirectory()) {
                    File[] files = libFileDir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            String fileName = file.getName();
                            if (fileName.startsWith(libname)) {
                                libSet.add(fileName);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return libSet;
    }

    /**
     * Does nothing without wake-lock permission. With isUsing true it creates a Wi-Fi lock and a
     * CPU wake lock, both not reference counted so one release frees them; with false it releases
     * whichever are held and clears them.
     */
    private void updateWakeLocks(boolean isUsing) {
        if (EngineUtil.hasWakeLockPermission(this.context)) {
            if (isUsing) {
                WifiManager wm = (WifiManager) this.context.getSystemService("wifi");
                // A new Wi-Fi lock object is created on every call with isUsing true; its mode
                // depends on whether the API level is at least 12.
                this.wifiLock = wm.createWifiLock(EngineUtil.isApiLevelAtLeast(12) ? 3 : 1, "com.netease.nrtc.wifilock");
                this.wifiLock.setReferenceCounted(false);
                if (!this.wifiLock.isHeld()) {
                    WifiInfo wifiInfo = wm.getConnectionInfo();
                    if (wifiInfo != null) {
                        NetworkInfo.DetailedState supplicantState = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
                        // The Wi-Fi lock is taken only while the supplicant is obtaining an
                        // address or connected, so on mobile data no Wi-Fi lock is held.
                        if (supplicantState == NetworkInfo.DetailedState.OBTAINING_IPADDR || supplicantState == NetworkInfo.DetailedState.CONNECTED) {
                            this.wifiLock.acquire();
                        }
                    }
                }
            } else if (this.wifiLock != null && this.wifiLock.isHeld()) {
                this.wifiLock.release();
                this.wifiLock = null;
            }

            if (isUsing) {
                PowerManager pm = (PowerManager) this.context.getSystemService("power");
                // The wake lock object is created once and reused until it is released and
                // cleared.
                if (this.wakeLock == null) {
                    this.wakeLock = pm.newWakeLock(1, "com.netease.nrtc.wakelock");
                    this.wakeLock.setReferenceCounted(false);
                }

                if (!this.wakeLock.isHeld()) {
                    this.wakeLock.acquire();
                }
            } else if (this.wakeLock != null && this.wakeLock.isHeld()) {
                this.wakeLock.release();
                this.wakeLock = null;
            }
        }
    }

    /**
     * Maps native audio device events 1–5 to 3001–3005; anything else gives 0.
     */
    static int toAudioDeviceEventCode(RtcEngineImpl engine, int event) {
        int code;
        switch (event) {
            case 1:
                code = 3001;
                break;
            case 2:
                code = 3002;
                break;
            case 3:
                code = 3003;
                break;
            case 4:
                code = 3004;
                break;
            case 5:
                code = 3005;
                break;
            default:
                code = 0;
                break;
        }
        return code;
    }

    /**
     * Loads the network library and then the engine library; a failure of either aborts the
     * constructor with an UnsatisfiedLinkError.
     */
    private void loadNativeLibs() {
        this.loadLibrary("nrtc_network");
        this.loadLibrary("nrtc_engine");
    }

    /**
     * Only logs each missing permission; construction continues either way.
     */
    private void checkPermissions() {
        List<String> misPermissions = EngineUtil.getMissingPermissions(this.context);
        if (misPermissions.isEmpty()) {
            OrcTrace.info("RtcEngine_Java", "Permission is OK");
        } else {
            for (String permission : misPermissions) {
                if (!TextUtils.isEmpty(permission)) {
                    OrcTrace.error("RtcEngine_Java", "Permission miss : " + permission);
                }
            }
        }
    }

    /**
     * Starts receiving and playing audio from one user, or from every user in remoteUsers when
     * channelId is -1. The local uid is ignored. For -1, channels are created and started per user
     * and global playout starts once after the loop; for a single user, playout starts on that
     * channel only.
     */
    private void startVoicePlayout(long channelId) {
        OrcTrace.info("RtcEngine_Java", "startVoicePlayout ->" + channelId);
        if (this.config.user_id != channelId) {
            if (channelId == -1L) {
                for (Long uid : this.remoteUsers.keySet()) {
                    if (channelId != this.config.user_id) {
                        try {
                            this.voiceEngine.createChannel(uid);
                            this.voiceEngine.startReceive(uid.longValue());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                VoiceEngineWrapper voice = this.voiceEngine;
                // The native call runs only when acquireRef(false) succeeds, and releaseRef()
                // follows either way; this bracket recurs around the direct voice.engine calls in
                // this class.
                if (voice.engine.acquireRef(false)) {
                    voice.engine.startPlayout();
                }
                voice.engine.releaseRef();
            } else {
                this.voiceEngine.createChannel(channelId);
                this.voiceEngine.startReceive(channelId);
                VoiceEngineWrapper voice = this.voiceEngine;
                if (voice.engine.acquireRef(false)) {
                    voice.engine.startPlayoutOnChannel(channelId);
                }
                voice.engine.releaseRef();
            }
        }

        OrcTrace.info("RtcEngine_Java", "startVoicePlayout done");
    }

    /**
     * Logs host app package, version and target SDK plus device model, OS level and ABIs; any
     * exception, such as the package lookup failing, logs "Unknown" instead.
     */
    private void logHostInfo() {
        try {
            PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            String packageName = packageInfo.packageName;
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            int targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
            String[] abis;
            if (Build.VERSION.SDK_INT >= 21) {
                abis = Build.SUPPORTED_ABIS;
            } else {
                abis = new String[]{Build.CPU_ABI};
            }

            StringBuilder builder = new StringBuilder();
            builder.append("SUPPORTED_ABIS:[ ");
            if (abis != null) {
                for (String abi : abis) {
                    builder.append(abi).append(" ");
                }
            }

            builder.append("]");
            OrcTrace.info("RtcEngine_Java", "Host App->{[" + packageName + "]" + "#version:" + versionName + "#build:" + versionCode + "#targetSdkVersion:" + targetSdkVersion + "}");
            OrcTrace.info("RtcEngine_Java", "Host Device->{" + "MANUFACTURER:" + Build.MANUFACTURER + "#MODEL:" + Build.MODEL + "#VERSION.RELEASE:" + Build.VERSION.RELEASE + "#VERSION.SDK_INT:" + Build.VERSION.SDK_INT + "#" + builder.toString() + "}");
        } catch (Exception e) {
            OrcTrace.info("RtcEngine_Java", "Host -> {Unknown}");
        }
    }

    /**
     * Stops receiving audio from one user, or from each user in remoteUsers when channelId is -1;
     * the local uid is ignored and per-user failures are printed.
     */
    private void stopVoiceReceiving(long channelId) {
        OrcTrace.info("RtcEngine_Java", "stopVoiceReceiving ->" + channelId);
        if (this.config.user_id != channelId) {
            if (channelId == -1L) {
                for (Long uid : this.remoteUsers.keySet()) {
                    if (channelId != this.config.user_id) {
                        try {
                            this.voiceEngine.stopReceive(uid.longValue());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                this.voiceEngine.stopReceive(channelId);
            }
        }

        OrcTrace.info("RtcEngine_Java", "stopVoiceReceiving done");
    }

    /**
     * Stores the peer's network code, maps it onto the local type scale (1→4, 2→2, 11→3, 12→5,
     * else 0) and returns the lower of the local and peer types. If either is 0, the local type is
     * used alone. Example: local 5 and peer code 2 → min(5, 2) = 2.
     */
    private int computeNetType(int netWorkType) {
        this.netType = netWorkType;
        int type = EngineUtil.getNetworkType(this.context);
        int peerType;
        switch (netWorkType) {
            case 1:
                peerType = 4;
                break;
            case 2:
                peerType = 2;
                break;
            case 11:
                peerType = 3;
                break;
            case 12:
                peerType = 5;
                break;
            default:
                peerType = 0;
                break;
        }

        return type != 0 && peerType != 0 ? Math.min(type, peerType) : type;
    }

    /**
     * Re-evaluates the network after a connectivity change, only while running. The combined type
     * reuses the last peer code from netType; the local network code reaches Netlib only when the
     * net engine state is 1.
     */
    final void refreshNetwork() {
        if (this.state.get() == 3) {
            this.netEngine.refresh();
            int type = this.computeNetType(this.netType);
            this.netQuality.setNetworkType(type);
            NetEngine engine = this.netEngine;
            int netTypeCode = toNetTypeCode(EngineUtil.getNetworkType(this.context));
            if (engine.state.get() == 1) {
                Netlib.setNetType(netTypeCode);
            }
        }
    }

    /**
     * Deletes one user's voice channel, or each remote user's for -1, after first copying its
     * receive statistics into statistic.voEStatRXMap; leaveChannel later summarises those entries.
     */
    private void deleteVoiceChannel(long channelId) {
        OrcTrace.info("RtcEngine_Java", "deleteVoiceChannel ->" + channelId);
        if (this.config.user_id != channelId) {
            if (channelId == -1L) {
                for (Long uid : this.remoteUsers.keySet()) {
                    if (channelId != this.config.user_id) {
                        try {
                            this.fetchReceiveStats(uid.longValue());
                            this.voiceEngine.deleteChannel(uid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                this.fetchReceiveStats(channelId);
                this.voiceEngine.deleteChannel(channelId);
            }
        }

        OrcTrace.info("RtcEngine_Java", "deleteVoiceChannel done");
    }

    /**
     * Maps local network types back to wire codes, the reverse of the table in computeNetType:
     * 2→2, 4→1, 5→12, anything else → 11.
     */
    private static int toNetTypeCode(int type) {
        int code;
        switch (type) {
            case 2:
                code = 2;
                break;
            case 4:
                code = 1;
                break;
            case 5:
                code = 12;
                break;
            default:
                code = 11;
                break;
        }

        return code;
    }

    /**
     * Builds the connection settings for NetEngine.connect from config, the derived audio and
     * video parameters and netQuality's thresholds, so joinChannel must create netQuality before
     * calling this.
     */
    private net_config buildNetConfig() {
        net_config cfg = new net_config();
        cfg.checkproxy = 0;
        cfg.client_type = this.config.user_type;
        cfg.peer_client_type = this.config.peer_user_type;
        StringBuilder proxyIPs = new StringBuilder();
        // Non-empty proxy addresses are joined with commas; with none, proxyip stays null and
        // checkproxy stays 0.
        if (this.config.proxy != null) {
            for (Object proxyItem : this.config.proxy) {
                String proxyIp = (String) proxyItem;
                if (!TextUtils.isEmpty(proxyIp)) {
                    if (proxyIPs.length() > 0) {
                        proxyIPs.append(",");
                    }

                    proxyIPs.append(proxyIp);
                }
            }
        }

        String proxy = proxyIPs.toString();
        if (TextUtils.isEmpty(proxy)) {
            cfg.proxyip = null;
        } else {
            cfg.proxyip = proxy;
        }

        StringBuilder turnIPs = new StringBuilder();
        // Each turn entry is a list of addresses: addresses inside a list are joined with commas
        // and lists are separated by '#'. Example: [[a, b], [c]] → "a,b#c".
        for (Object turnItem : this.config.turn) {
            List ips = (List) turnItem;
            if (turnIPs.length() > 0) {
                turnIPs.append("#");
            }

            StringBuilder turnIPBuilder = new StringBuilder();
            for (Object ipItem : ips) {
                String ip = (String) ipItem;
                if (!TextUtils.isEmpty(ip)) {
                    if (turnIPBuilder.length() > 0) {
                        turnIPBuilder.append(",");
                    }

                    turnIPBuilder.append(ip);
                }
            }
            turnIPs.append(turnIPBuilder.toString());
        }

        cfg.turnip = turnIPs.toString();
        if (!TextUtils.isEmpty(cfg.proxyip)) {
            cfg.checkproxy = 1;
        }

        // Ids go out as decimal strings. P2P checking and the double tunnel default to on and are
        // changed only when the matching optional parameter is present.
        cfg.id = "" + this.config.user_id;
        cfg.channel = "" + this.config.channel;
        cfg.checkp2p = 1;
        cfg.double_tunnel = true;
        if (this.config.net_optional_param != null) {
            if (this.config.net_optional_param.p2p != null) {
                cfg.checkp2p = this.config.net_optional_param.p2p.enable ? 1 : 0;
            }

            if (this.config.net_optional_param.dTunnel != null) {
                cfg.double_tunnel = this.config.net_optional_param.dTunnel.enable;
            }
        }

        cfg.checkpull = 0;
        if (TextUtils.isEmpty(this.logPath)) {
            cfg.log_path = "";
        } else {
            cfg.log_path = this.logPath;
        }

        cfg.client_name = "nrtc_net";
        // Log level 6 when serverEnv() is "rel", otherwise 7.
        cfg.log_level = "rel".equals(serverEnv()) ? 6 : 7;
        cfg.video_parameter = this.videoParameter;
        cfg.video_resolution = this.videoResolution;
        cfg.audio_parameter = this.audioParameter;
        cfg.voip_mode = this.config.rtc_type;
        cfg.encrypt_token = this.config.encrypt_token;
        cfg.encrypt_type = this.config.encrypt_type;
        cfg.net_type = this.netQuality.network.netType;
        cfg.bandwidth_threshold = this.netQuality.network.bandwidthThreshold;
        cfg.packetloss_threshold = this.netQuality.network.packetLossThreshold;
        cfg.codec_rate_max_threshold = this.netQuality.audio.maxBitrate;
        cfg.codec_rate_min_threshold = this.netQuality.audio.minBitrate;
        cfg.rate_down_weight = this.netQuality.audio.downWeight;
        cfg.rate_up_weight = this.netQuality.audio.upWeight;
        cfg.rtt_max_threshold = this.netQuality.network.rttMax;
        cfg.rtt_min_threshold = this.netQuality.network.rttMin;
        // isp_type stays 255 unless the SIM operator starts with "460" and the rest is all digits,
        // in which case that rest is parsed. Example: "46007" → 7.
        cfg.isp_type = 255;
        TelephonyManager operator = (TelephonyManager) this.context.getSystemService("phone");
        String simOperator;
        if (operator != null) {
            simOperator = operator.getSimOperator();
        } else {
            simOperator = null;
        }

        if (!TextUtils.isEmpty(simOperator) && simOperator.startsWith("460")) {
            String mnc = simOperator.substring(3);
            if (TextUtils.isDigitsOnly(mnc)) {
                cfg.isp_type = Integer.parseInt(mnc);
            }
        }

        cfg.os_type = 1;
        // Screen resolution is reported only when versionCode() is at least 1011; otherwise the
        // field keeps its default.
        if (versionCode() >= 1011) {
            Display display = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay();
            cfg.screen_resolution = EngineUtil.screenResolutionIndex(display.getWidth(), display.getHeight());
        }

        cfg.support_audio_record = false;
        cfg.support_video_record = false;
        if (this.config.server_optional_param != null) {
            cfg.support_audio_record = this.config.server_optional_param.record_audio_server;
            cfg.support_video_record = this.config.server_optional_param.record_video_server;
        }

        cfg.multi_user = this.config.multi_user;
        return cfg;
    }

    /**
     * For -1 only global playout is stopped and channels are left as they are; for one user just
     * that channel's playout stops. The local uid is ignored.
     */
    private void stopVoicePlayout(long channelId) {
        OrcTrace.info("RtcEngine_Java", "stopVoicePlayout ->" + channelId);
        if (this.config.user_id != channelId) {
            if (channelId == -1L) {
                VoiceEngineWrapper voice = this.voiceEngine;
                if (voice.engine.acquireRef(false)) {
                    voice.engine.stopPlayout();
                }
                voice.engine.releaseRef();
            } else {
                this.voiceEngine.stopChannelPlayout(channelId);
            }
        }

        OrcTrace.info("RtcEngine_Java", "stopVoicePlayout done");
    }

    /**
     * Ends local recording: peers get a record sync only if a recording was running, the recorder
     * is stopped, and the files in recordPath are listed. RecordEndNotifier is posted with those
     * paths, or with null if the path is empty or not a readable directory. The code is 0 from
     * stopLocalRecording and 1 from onEngineCreated.
     */
    private void stopRecordingInternal(int code) {
        OrcTrace.info("RtcEngine_Java", "stopRecorderImpl(" + code + ")");
        if (this.recorder != null) {
            if (this.recorder.isRecording()) {
                this.sendSyncStatus(ControlChannel.CommandType.SYNC_RECORD, -1L);
            }

            this.recorder.stop();
        }

        String[] recordFiles = null;
        if (!TextUtils.isEmpty(this.recordPath)) {
            File file = new File(this.recordPath);
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    recordFiles = new String[files.length];

                    for (int i = 0; i < files.length; ++i) {
                        recordFiles[i] = files[i].getAbsolutePath();
                    }

                    OrcTrace.info("RtcEngine_Java", "Record file path->" + file.getAbsolutePath() + "#count->" + files.length);
                }
            }
        }

        this.handler.post(new RecordEndNotifier(this, recordFiles, code));
    }

    /**
     * Reads three receive counters for a user (gap, out, freeze) and stores them in
     * statistic.voEStatRXMap; nothing is stored if the engine ref is unavailable or the read
     * fails.
     */
    private void fetchReceiveStats(long userId) {
        int[] record = null;
        VoiceEngineWrapper voice = this.voiceEngine;
        if (voice.engine.acquireRef(false)) {
            int[] buffer = new int[3];
            if (voice.engine.getReceiveChannelStatistics(userId, buffer)) {
                record = buffer;
            }
        }

        voice.engine.releaseRef();
        if (record != null) {
            RtcStatistic.VoEStatRX rx = new RtcStatistic.VoEStatRX();
            rx.gap = record[0];
            rx.out = record[1];
            rx.freeze = record[2];
            this.statistic.voEStatRXMap.put(userId, rx);
        }
    }

    /**
     * Chooses the send codec, sets its bitrate, applies the mute and starts the voice sender. It
     * reads the local user's entry in remoteUsers, which onCallEstablished adds just before
     * calling this. It returns false if the sender is already running, the engine ref is
     * unavailable or startSend fails.
     */
    final boolean startVoiceSend() {
        boolean code = true;
        CodecInst codec = null;
        OrcTrace.info("RtcEngine_Java", "startVoiceSend");
        int protocolVersion = this.remoteUsers.get(this.config.user_id).netVersion;
        // A negotiated protocol below 3 forces the long-frame codec for each family and later
        // switches the engine to manual mode.
        boolean codecChanged = protocolVersion < 3;
        int codecIndex = this.audioCodecIndex;
        int codecRate = this.netQuality.audio.maxBitrate;
        int lost = this.netQuality.network.lossLevel;
        if (codecChanged) {
            switch (codecIndex) {
                case 2:
                    codec = G711Codec.create60Ms8K();
                    break;
                case 5:
                    codec = CodecType5Inst.createLong();
                    break;
                case 6:
                    codec = IsacCodec.create60Ms16K();
                    break;
                default:
                    codec = null;
                    break;
            }
        } else if (this.packetSizeMode == 1) {
            int size = this.packetSize;
            switch (codecIndex) {
                case 2:
                    if (size <= 40) {
                        codec = new G711Codec(8000, 30);
                    } else {
                        codec = new G711Codec(8000, 60);
                    }
                    break;
                case 4:
                    if (size == 40) {
                        codec = CodecOpusInst.create40Ms();
                    } else if (size == 60) {
                        codec = CodecOpusInst.create60Ms();
                    } else if (size == 80) {
                        OrcTrace.info("CodecOpusInst", "createCodec80Ms16K");
                        codec = new CodecOpusInst(16000, 80);
                    } else if (size == 100) {
                        codec = CodecOpusInst.create100Ms();
                    } else if (size == 120) {
                        OrcTrace.info("CodecOpusInst", "createCodec120Ms16K");
                        codec = new CodecOpusInst(16000, 120);
                    } else if (size < 40) {
                        codec = CodecOpusInst.create40Ms();
                    } else {
                        codec = CodecOpusInst.create60Ms();
                    }
                    break;
                case 5:
                    if (size <= 40) {
                        codec = CodecType5Inst.createShort();
                    } else {
                        codec = CodecType5Inst.createLong();
                    }
                    break;
                case 6:
                    if (size <= 40) {
                        codec = IsacCodec.create30Ms16K();
                    } else {
                        codec = IsacCodec.create60Ms16K();
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Otherwise the frame length follows the network loss level: level 2 picks the short
            // frames, levels 0, 3, 4 and 5 the long ones. Any other level leaves codec null, which
            // the fallback below turns into CodecType5Inst.createLong whatever the family.
            switch (lost) {
                case 0:
                    switch (codecIndex) {
                        case 2:
                            codec = G711Codec.create60Ms8K();
                            break;
                        case 4:
                            codec = CodecOpusInst.create100Ms();
                            break;
                        case 5:
                            codec = CodecType5Inst.createLong();
                            break;
                        case 6:
                            codec = IsacCodec.create60Ms16K();
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (codecIndex) {
                        case 2:
                            OrcTrace.info("CodecG711Inst", "createCodec30Ms8K");
                            codec = new G711Codec(8000, 30);
                            break;
                        case 4:
                            codec = CodecOpusInst.create40Ms();
                            break;
                        case 5:
                            codec = CodecType5Inst.createShort();
                            break;
                        case 6:
                            codec = IsacCodec.create30Ms16K();
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    switch (codecIndex) {
                        case 2:
                            codec = G711Codec.create60Ms8K();
                            break;
                        case 4:
                            codec = CodecOpusInst.create100Ms();
                            break;
                        case 5:
                            codec = CodecType5Inst.createLong();
                            break;
                        case 6:
                            codec = IsacCodec.create60Ms16K();
                            break;
                        default:
                            break;
                    }
                    break;
                case 4:
                    switch (codecIndex) {
                        case 2:
                            codec = G711Codec.create60Ms8K();
                            break;
                        case 4:
                            codec = CodecOpusInst.create60Ms();
                            break;
                        case 5:
                            codec = CodecType5Inst.createLong();
                            break;
                        case 6:
                            codec = IsacCodec.create60Ms16K();
                            break;
                        default:
                            break;
                    }
                    break;
                case 5:
                    switch (codecIndex) {
                        case 2:
                            codec = G711Codec.create60Ms8K();
                            break;
                        case 4:
                            codec = CodecOpusInst.create60Ms();
                            break;
                        case 5:
                            codec = CodecType5Inst.createLong();
                            break;
                        case 6:
                            codec = IsacCodec.create60Ms16K();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    codec = null;
                    break;
            }
        }

        if (codec == null) {
            codec = CodecType5Inst.createLong();
        }

        // The send bitrate is 80% of the audio maximum in integer arithmetic. Example: 40000 →
        // 160000 / 5 = 32000.
        codec.bitRate = codecRate * 4 / 5;
        VoiceEngineWrapper voice = this.voiceEngine;
        if (voice.engine.acquireRef(false)) {
            voice.engine.setSendCodec(codec.codecType, codec.sampleRate, codec.channels, codec.frameSamples, codec.bitRate);
        }
        voice.engine.releaseRef();
        // Manual mode is set only on the old-protocol path chosen above.
        if (codecChanged) {
            VoiceEngineWrapper manualVoice = this.voiceEngine;
            if (manualVoice.engine.acquireRef(false)) {
                manualVoice.engine.setEngineManualMode(codec.codecType, codec.sampleRate);
            }
            manualVoice.engine.releaseRef();
        }

        this.voiceEngine.setMute(this.audioMuted);
        VoiceEngineWrapper sender = this.voiceEngine;
        // The send monitor is created lazily and started only after startSend returns 0, so a
        // failed start leaves no monitor running.
        if (sender.sendMonitor == null) {
            sender.sendMonitor = sender.new SendMonitor();
        }

        if (!sender.sendMonitor.isRunning()) {
            if (sender.engine.acquireRef(false)) {
                if (sender.engine.startSend() != 0) {
                    code = false;
                }
            } else {
                code = false;
            }
            sender.engine.releaseRef();
            if (code) {
                sender.sendMonitor.start();
            }
        } else {
            OrcTrace.info("VoiceEngine-Java", "sender is already running");
            code = false;
        }

        return checkResult(code, "VoE start send ");
    }

    /**
     * Maps a negotiated protocol to the video protocol level: 12 → 1, 13 and above → 2, anything
     * lower → 0. Example: 11 → 0.
     */
    private static int videoProtocolVersion(int version) {
        return 12 == version ? 1 : (13 <= version ? 2 : 0);
    }

    /**
     * Stops and drops the send monitor so the next startVoiceSend creates a fresh one, then stops
     * the native sender; the result is only logged.
     */
    final void stopVoiceSend() {
        VoiceEngineWrapper voice = this.voiceEngine;
        if (voice.sendMonitor != null && voice.sendMonitor.isRunning()) {
            voice.sendMonitor.stop();
            voice.sendMonitor = null;
        }

        boolean code = voice.engine.acquireRef(false) && voice.engine.stopSend() == 0;
        voice.engine.releaseRef();
        checkResult(code, "VoE stop send ");
    }

    /**
     * Configures and starts receiving and rendering video for one user, or for every entry in
     * remoteUsers when channelId is -1. The protocol is the lower of Netlib.version() and the
     * user's netVersion, and codec 5 drops to 0 below protocol 10. Returns true whenever channelId
     * is not the local uid, even if the user is unknown.
     */
    private boolean startVideoReceive(long channelId) {
        OrcTrace.info("RtcEngine_Java", "startVideoReceive ->" + channelId);
        boolean code = false;
        if (this.config.user_id != channelId) {
            if (channelId == -1L) {
                for (RemoteUser rendererInfo : this.remoteUsers.values()) {
                    // Example: with Netlib at 14 and a peer at 9, the min is 9, so the decoder
                    // protocol is 0 and the codec becomes 0; with a peer at 13 they are 2 and 5.
                    this.videoEngine.setDecoderProtocol(rendererInfo.uid, videoProtocolVersion(Math.min(Netlib.version(), rendererInfo.netVersion)));
                    this.videoEngine.setCodec(rendererInfo.uid, clampProtocolCodec(5, Math.min(Netlib.version(), rendererInfo.netVersion)));
                    this.videoEngine.setProtocolVersion(rendererInfo.uid, videoProtocolVersion(Math.min(Netlib.version(), rendererInfo.netVersion)));
                    this.videoEngine.setRenderView(rendererInfo.uid, rendererInfo.renderView);
                    this.videoEngine.startReceive(rendererInfo.uid);
                    this.videoEngine.startRender(rendererInfo.uid);
                }
                code = true;
            } else {
                RemoteUser rendererInfo = this.remoteUsers.get(channelId);
                if (rendererInfo != null) {
                    this.videoEngine.setDecoderProtocol(rendererInfo.uid, videoProtocolVersion(Math.min(Netlib.version(), rendererInfo.netVersion)));
                    this.videoEngine.setCodec(rendererInfo.uid, clampProtocolCodec(5, Math.min(Netlib.version(), rendererInfo.netVersion)));
                    this.videoEngine.setProtocolVersion(rendererInfo.uid, videoProtocolVersion(Math.min(Netlib.version(), rendererInfo.netVersion)));
                    this.videoEngine.setRenderView(rendererInfo.uid, rendererInfo.renderView);
                    this.videoEngine.startReceive(rendererInfo.uid);
                    this.videoEngine.startRender(rendererInfo.uid);
                }
                code = true;
            }
        }

        OrcTrace.info("RtcEngine_Java", "startVideoReceive done");
        return code;
    }

    /**
     * Deletes video channels for one user or, with -1, for every entry in remoteUsers. Unlike the
     * voice helpers there is no local-uid check, so -1 also covers the local user's entry.
     */
    private void deleteVideoChannel(long channelId) {
        OrcTrace.info("RtcEngine_Java", "deleteVideoChannel ->" + channelId);
        if (channelId == -1L) {
            for (RemoteUser user : this.remoteUsers.values()) {
                this.videoEngine.deleteChannel(user.uid);
            }
        } else {
            this.videoEngine.deleteChannel(channelId);
        }

        OrcTrace.info("RtcEngine_Java", "deleteVideoChannel done");
    }

    /**
     * Sets up the local video pipeline and starts the camera. It reads the local remoteUsers entry
     * for the negotiated protocol and records the local uid, which takeSnapshot compares against.
     * It returns false when the device reports no cameras or capture fails to start.
     */
    final boolean startVideoSend() {
        boolean useFrontCamera = true;
        boolean code = false;
        OrcTrace.info("RtcEngine_Java", "startVideoSend");
        RemoteUser renderInfo = this.remoteUsers.get(this.config.user_id);
        int protocolVersion = videoProtocolVersion(renderInfo.netVersion);
        OrcTrace.info("RtcEngine_Java", "local video protocol ver -> " + protocolVersion);
        VideoEngine2 video = this.videoEngine;
        long localUid = video.localUid = this.config.user_id;
        video.engine.setLocalUid(localUid);
        this.videoEngine.setProtocolVersion(this.config.user_id, protocolVersion);
        this.videoEngine.engine.setCrop(this.videoCrop);
        this.videoEngine.setCodec(this.config.user_id, this.videoCodecIndex);
        this.videoEngine.engine.setPreview(this.capturePreview);
        this.videoEngine.setRenderView(this.config.user_id, renderInfo.renderView);
        this.videoEngine.engine.setNetworkState(this.netQuality);
        this.videoEngine.startRender(this.config.user_id);
        if (this.videoMuted) {
            this.videoEngine.mute();
        } else {
            this.videoEngine.unmute();
        }

        // The capture profile comes from the encode resolution index; values outside 1–9 use
        // profile 4. Example: index 6 → profile 6; index 0 → profile 4.
        int resolution = this.videoEncodeResolution;
        AudioSession.initResolutions();
        CaptureProfile captureProfile;
        if (resolution > 0 && resolution <= 9) {
            captureProfile = (CaptureProfile) AudioSession.resolutionProfiles.get(resolution);
        } else {
            captureProfile = (CaptureProfile) AudioSession.resolutionProfiles.get(4);
        }

        if (Camera.getNumberOfCameras() > 0) {
            // The preferred facing is the current camera's if the engine reports an index of 0 or
            // more, otherwise the config default, which is front when no video options were given.
            boolean defaultFront = this.config.video_optional_param != null ? this.config.video_optional_param.defaultFrontCamera : true;
            int index = this.videoEngine.engine.getCameraIndex();
            // Fall back to the other facing when the preferred camera is not present.
            if (index >= 0 ? EngineUtil.isFrontCamera(index) : defaultFront) {
                if (TextUtils.isEmpty(EngineUtil.getCameraName(1))) {
                    useFrontCamera = false;
                }
            } else if (!TextUtils.isEmpty(EngineUtil.getCameraName(0))) {
                useFrontCamera = false;
            }

            code = checkResult(this.videoEngine.engine.startCapture(useFrontCamera, captureProfile.width, captureProfile.height, captureProfile.fps), "ViE start send");
        }

        return code;
    }

    /**
     * Stops rendering for one user or, with -1, for every entry in remoteUsers, the local one
     * included.
     */
    private void stopVideoRendering(long channelId) {
        OrcTrace.info("RtcEngine_Java", "stopVideoRending(" + channelId + ") start");
        if (channelId == -1L) {
            for (RemoteUser user : this.remoteUsers.values()) {
                this.videoEngine.stopRender(user.uid);
            }
        } else {
            this.videoEngine.stopRender(channelId);
        }

        OrcTrace.info("RtcEngine_Java", "stopVideoRending(" + channelId + ") done");
    }

    /**
     * Only stops capture and always returns true; local rendering and channels are left to the
     * other teardown helpers.
     */
    final boolean stopVideoSend() {
        OrcTrace.info("RtcEngine_Java", "stopVideoSend");
        this.videoEngine.engine.stopCapture();
        OrcTrace.info("RtcEngine_Java", "stopVideoSend done");
        return true;
    }

    /**
     * Stops video receiving for one user or, with -1, for every entry in remoteUsers.
     */
    private void stopVideoReceive2(long channelId) {
        OrcTrace.info("RtcEngine_Java", "stopVideoReceive(" + channelId + ") start");
        if (channelId == -1L) {
            for (RemoteUser user : this.remoteUsers.values()) {
                this.videoEngine.stopReceive(user.uid);
            }
        } else {
            this.videoEngine.stopReceive(channelId);
        }

        OrcTrace.info("RtcEngine_Java", "stopVideoReceive(" + channelId + ") done");
    }

    /**
     * Forwarded only while running, and called directly on the calling thread rather than posted
     * to the handler.
     */
    @Override
    public final void onDisconnectServer() {
        OrcTrace.info("RtcEngine_Java", "onDisconnectServer");
        if (this.state.get() != 3) {
            OrcTrace.info("RtcEngine_Java", "status not running");
        } else if (this.eventHandler != null) {
            this.eventHandler.onDisconnectServer();
        }
    }

    /**
     * Only logs; the P2P state has no effect on the session.
     */
    @Override
    public final void onP2PState(int state) {
        OrcTrace.info("RtcEngine_Java", "onP2PState->" + state);
    }

    /**
     * Posted to the main thread; LocalDeviceNotifier carries the raw state, and
     * toAudioDeviceEventCode maps such states to public codes.
     */
    @Override
    public final void onAudioDeviceEvent(int state, String message) {
        OrcTrace.info("RtcEngine_Java", "onAudioDeviceEvent->" + state + "#" + message);
        this.handler.post(new LocalDeviceNotifier(this, state, message));
    }

    /**
     * Any user's request forces an immediate intra frame from the local encoder; the result is
     * only logged.
     */
    @Override
    public final void onKeyFrameRequested(long userId) {
        OrcTrace.info("RtcEngine_Java", "onRequestKeyFrame->" + userId);
        OrcTrace.info("RtcEngine_Java", "forceIntraFrame -> " + this.videoEngine.engine.forceIntraFrame());
    }

    /**
     * Posted to the main thread as an RtcModeChangeTask carrying the user and the new mode.
     */
    @Override
    public final void onModeChanged(long userId, int audioMode) {
        OrcTrace.info("RtcEngine_Java", "onRtcModeChange->" + userId + "#" + audioMode);
        this.handler.post(new RtcModeChangeTask(this, audioMode, userId));
    }

    /**
     * Posted to the main thread; toVideoDeviceEventCode maps such states to public codes.
     */
    @Override
    public final void onVideoDeviceEvent(long userId, int state, String message) {
        OrcTrace.info("RtcEngine_Java", "onVideoDeviceEvent->" + userId + "#" + state + "#" + message);
        this.handler.post(new DeviceEventNotifier(this, userId, state, message));
    }

    /**
     * Handles a user arriving in the channel. Before the call is established the user is parked in
     * pendingUsers; after leave has begun it is ignored. Otherwise channels are set up, the
     * application is told directly on this thread, and a full status sync goes to that user only.
     */
    @Override
    public final void onUserJoin(long userId, user_info info) {
        OrcTrace.info("RtcEngine_Java", "onUserJoin->" + userId + ", " + info.toString());
        if (!this.callEstablished) {
            this.pendingUsers.put(userId, info);
            OrcTrace.info("RtcEngine_Java", "pending user");
        } else if (this.state.get() != 3) {
            OrcTrace.info("RtcEngine_Java", "status not running");
        } else {
            // A repeated join for a known uid tears down its old video and voice channels and
            // control state but keeps the existing RemoteUser, so its render view and netVersion
            // are reused.
            if (this.remoteUsers.containsKey(userId)) {
                this.videoEngine.stopRender(userId);
                this.videoEngine.stopReceive(userId);
                this.videoEngine.deleteChannel(userId);
                this.voiceEngine.stopChannelPlayout(userId);
                this.voiceEngine.stopReceive(userId);
                this.voiceEngine.deleteChannel(userId);
                if (this.eventNotifier != null) {
                    this.eventNotifier.clearUserState(userId);
                }
            } else {
                RemoteUser ri = new RemoteUser();
                ri.uid = userId;
                ri.renderView = EngineUtil.createRenderView(this.context);
                ri.netVersion = info.net_version;
                this.remoteUsers.put(userId, ri);
            }

            // Voice playout always starts; video receiving starts only in video mode (rtc_type 2).
            this.startVoicePlayout(userId);
            if (this.config.rtc_type == 2) {
                this.startVideoReceive(userId);
            }

            if (this.eventHandler != null) {
                this.eventHandler.onUserJoined(userId);
            }

            this.sendSyncStatus(ControlChannel.CommandType.SYNC_ALL_STATUS, userId);
        }
    }

    /**
     * Posted to the main thread as a MuteChangeTask; no local state changes here.
     */
    @Override
    public final void onAudioMuteChanged(long userId, boolean muted) {
        OrcTrace.info("RtcEngine_Java", "onMuteStatusChange->" + userId + "#" + muted);
        this.handler.post(new MuteChangeTask(this, userId, muted));
    }

    /**
     * Posted to the main thread with the file path and success flag.
     */
    @Override
    public final void onSnapshot(long userId, boolean result, String path) {
        OrcTrace.info("RtcEngine_Java", "onSnapshot->" + userId + "#" + result);
        this.handler.post(new SnapshotNotifier(this, userId, result, path));
    }

    /**
     * Reports the join result to the application directly on this thread, only while running. In
     * multi-user mode a 200 result leads to onCallEstablished being called with a locally built
     * rtc_parameter, with both protocol versions set to Netlib.version().
     */
    @Override
    public final void onConnectedServer(auth_result result) {
        OrcTrace.info("RtcEngine_Java", "onConnectedServer->" + result.toString());
        if (this.state.get() != 3) {
            OrcTrace.info("RtcEngine_Java", "status not running");
        } else {
            if (this.eventHandler != null) {
                this.eventHandler.onJoinedChannel(result.code, result.audioFileName, result.videoFileName);
            }

            if (this.config.multi_user && result.code == 200) {
                rtc_parameter param = new rtc_parameter();
                int audioCodec;
                // Audio codec by device level: level 1 → 2, levels 2–3 → 5, anything else → 4.
                switch (DeviceLevel.getLevel()) {
                    case 1:
                        audioCodec = 2;
                        break;
                    case 2:
                    case 3:
                        audioCodec = 5;
                        break;
                    default:
                        audioCodec = 4;
                        break;
                }

                param.audio_parameter = audioCodec;
                param.video_parameter = 5;
                param.video_resolution = EngineUtil.defaultVideoResolution();
                param.my_protocal_version = Netlib.version();
                param.other_protocal_version = Netlib.version();
                param.other_screen_resolution = 0;
                param.other_net_type = toNetTypeCode(EngineUtil.getNetworkType(this.context));
                this.onCallEstablished(param);
            }
        }
    }

    /**
     * Runs the call setup once per join: later calls only log "reConnecting" until leaveChannel
     * clears callEstablished. It registers the local user, settles codecs, resolution and crop,
     * starts the audio session and network dispatcher, starts sending unless the role is audience,
     * and replays users that joined early.
     */
    @Override
    public final void onCallEstablished(rtc_parameter peerParam) {
        OrcTrace.info("RtcEngine_Java", "onCallEstablished");
        OrcTrace.info("RtcEngine_Java", peerParam.toString());
        if (this.state.get() != 3) {
            OrcTrace.info("RtcEngine_Java", "status not running");
        } else if (this.callEstablished) {
            OrcTrace.info("RtcEngine_Java", "reConnecting");
        } else {
            this.callEstablished = true;
            // The working protocol is the lower of the two sides and becomes the local user's
            // netVersion, which startVoiceSend and startVideoSend read.
            int protocolVersion = Math.min(peerParam.my_protocal_version, peerParam.other_protocal_version);
            OrcTrace.info("RtcEngine_Java", "my protocol version -> " + peerParam.my_protocal_version);
            OrcTrace.info("RtcEngine_Java", "other protocol version -> " + peerParam.other_protocal_version);
            RemoteUser ri = new RemoteUser();
            ri.uid = this.config.user_id;
            ri.netVersion = protocolVersion;
            ri.renderView = EngineUtil.createRenderView(this.context);
            this.remoteUsers.put(this.config.user_id, ri);
            this.audioCodecIndex = peerParam.audio_parameter;
            OrcTrace.info("RtcEngine_Java", "audio codec index -> " + this.audioCodecIndex);
            this.videoCodecIndex = clampProtocolCodec(peerParam.video_parameter, protocolVersion);
            OrcTrace.info("RtcEngine_Java", "video codec index -> " + this.videoCodecIndex);
            this.videoDecodeResolution = peerParam.video_resolution;
            OrcTrace.info("RtcEngine_Java", "video other decode resolution index -> " + this.videoDecodeResolution);
            // The encode resolution is lowered to what the peer can decode. Example: local 6 and
            // peer 4 → 4; local 1 and peer 4 stays 1.
            this.videoEncodeResolution = Math.min(this.videoEncodeResolution, this.videoDecodeResolution);
            OrcTrace.info("RtcEngine_Java", "video encode resolution index -> " + this.videoDecodeResolution);
            int crop = peerParam.other_screen_resolution;
            if (EngineUtil.sizeTable == null) {
                EngineUtil.initSizeTable();
            }

            this.videoCrop = (ScreenResolution) EngineUtil.sizeTable.get(crop);
            OrcTrace.info("RtcEngine_Java", "video other resolution -> " + (this.videoCrop == null ? "null" : this.videoCrop.toString()));
            // Cropping is turned off when either the protocol is below 10 or versionCode() is
            // below 1011, whatever the size table returned.
            if (protocolVersion < 10 || versionCode() < 1011) {
                this.videoCrop = null;
                OrcTrace.info("RtcEngine_Java", "disable video crop");
            }

            if (this.eventHandler != null) {
                this.eventHandler.onCallEstablished();
            }

            this.speaker.startup(this.speakerOn);
            int type = this.computeNetType(peerParam.other_net_type);
            this.netQuality.setNetworkType(type);
            NetworkStateDispatcher quality = this.netQuality;
            int codecIndex = this.audioCodecIndex;
            quality.audio.setCodecIndex(codecIndex);
            // The dispatcher is notified twice, with a different flag set each time, after the
            // codec index is set.
            quality.notifyListeners(false, true, false);
            this.netQuality.notifyListeners(false, false, true);
            this.netQuality.setScenario(this.videoEncodeResolution);
            // Role 1 (audience) never starts video or voice sending here.
            if (this.config.user_role == 1) {
                OrcTrace.info("RtcEngine_Java", "role is audience");
            } else {
                // Video sending starts only in video mode; a failure of either sender is reported
                // on the main thread while the session continues.
                if (this.config.rtc_type == 2 && !this.startVideoSend()) {
                    this.handler.post(new VideoSendErrorNotifier(this));
                }

                if (!this.startVoiceSend()) {
                    this.handler.post(new VoiceSendErrorNotifier(this));
                }
            }

            // callEstablished is already true, so the replayed onUserJoin calls set up channels
            // instead of adding to pendingUsers again; the map is cleared afterwards.
            for (Long pendingId : this.pendingUsers.keySet()) {
                long userId = pendingId.longValue();
                this.onUserJoin(userId, this.pendingUsers.get(Long.valueOf(userId)));
            }

            this.pendingUsers.clear();
        }
    }

    /**
     * Always notifies the application. Unless the new type value is 7, a user_type of 2 schedules
     * a ReconnectTask one second later, while other user types refresh the network right away.
     */
    @Override
    public final void onConnectionTypeChanged(ConnectionType newType, ConnectionType oldType) {
        OrcTrace.info("RtcEngine_Java", "onConnectionTypeChanged (" + oldType.toString() + "->" + newType.toString() + ")");
        this.handler.post(new ConnectionTypeNotifier(this, newType, oldType));
        if (newType.type != 7) {
            if (this.config.user_type == 2) {
                this.handler.postDelayed(new ReconnectTask(this), 1000L);
            } else {
                this.refreshNetwork();
            }
        }
    }

    /**
     * Outbound path for ControlChannel commands: the text is sent as UTF-8 through
     * Netlib.sendNotify. It is logged and dropped before the call is established or outside state
     * 3, and silently dropped when the net engine state is not 1.
     */
    @Override
    public final void onSend(String command, long channelId) {
        if (this.callEstablished && this.state.get() == 3 && this.netEngine != null) {
            if (this.netEngine.state.get() == 1) {
                byte[] data = command.getBytes(Charset.forName("UTF-8"));
                Netlib.sendNotify(data, data.length, channelId);
            }
        } else {
            OrcTrace.info("RtcEngine_Java", "can not send command");
        }
    }

    /**
     * Sets the echo-control mode only once the audio session has started: 3 on speaker, otherwise
     * 1 with a detected headset and 2 without.
     */
    @Override
    public final void onSpeakerStateChanged(boolean isSpeaker) {
        if (this.speaker.started) {
            int mode = isSpeaker ? 3 : (HeadsetDetector.getInstance(this.speaker.context).isHeadsetOn() ? 1 : 2);
            VoiceEngineWrapper voice = this.voiceEngine;
            if (voice.engine.acquireRef(false)) {
                voice.engine.setAecmMode(mode);
            }
            voice.engine.releaseRef();
        }
    }

    /**
     * Pushes the dispatcher's current audio bitrate and RTT limits and video rate limits to
     * Netlib, only when the net engine state is 1.
     */
    @Override
    public final void onNetworkChanged(boolean isAvailable, boolean isWiFi) {
        NetEngine networkEngine = this.netEngine;
        int audioMaxRate = this.netQuality.audio.maxBitrate;
        int audioMinRate = this.netQuality.audio.minBitrate;
        int audioMaxRTT = this.netQuality.network.rttMax;
        int audioMinRTT = this.netQuality.network.rttMin;
        int videoMaxBitrate = this.netQuality.video.currentEncoding.height;
        int videoMinBitrate = this.netQuality.video.currentEncoding.width;
        int videoMinRenderBitrate = this.netQuality.video.currentEncoding.adjustedWidth;
        if (networkEngine.state.get() == 1) {
            Netlib.setAudioRateAndRttThreshold(audioMaxRate, audioMinRate, audioMaxRTT, audioMinRTT);
            Netlib.setVideoRateThreshold(videoMinRenderBitrate, videoMaxBitrate, videoMinBitrate);
        }
    }

    /**
     * Encoded audio from the voice engine goes to Netlib only while the net engine state is 1;
     * otherwise the packet is dropped.
     */
    @Override
    public final void sendAudio(byte[] data, int size, int ssrc) {
        if (this.netEngine != null && this.netEngine.state.get() == 1) {
            Netlib.sendAudio(data, size, ssrc);
        }
    }

    /**
     * Control messages are accepted only from users in remoteUsers, which includes the local uid
     * after establishment.
     */
    @Override
    public final void onNotifyReceived(byte[] data, long userId) {
        if (data != null && this.eventNotifier != null && this.remoteUsers.containsKey(userId)) {
            this.eventNotifier.handleCommand(new String(data), userId);
        }
    }

    /**
     * Frames are rendered only after the call is established; leaveChannel clears the flag first,
     * so frames arriving during teardown are dropped.
     */
    @Override
    public final void onVideoFrame(byte[] data, long channelId, int ssrc, int size) {
        if (this.callEstablished) {
            this.videoEngine.renderer.deliverFrame(channelId, ssrc, data, size);
        }
    }

    /**
     * Applies the rate even when not running, where it only logs, and returns 0 in every case.
     */
    @Override
    public final int setVoiceBitrate(int bitrate) {
        OrcTrace.info("RtcEngine_Java", "Voice bitrate->" + bitrate);
        if (this.state.get() != 3) {
            OrcTrace.info("RtcEngine_Java", "status not running");
        }

        if (this.voiceEngine != null) {
            VoiceEngineWrapper voice = this.voiceEngine;
            long rate = bitrate;
            if (voice.engine.acquireRef(false)) {
                voice.engine.setSendCodecRate(rate);
            }
            voice.engine.releaseRef();
        }

        return 0;
    }

    /**
     * Called directly on the calling thread, not posted to the handler.
     */
    @Override
    public final void onSelfLeave() {
        OrcTrace.info("RtcEngine_Java", "onSelfLeave");
        if (this.eventHandler != null) {
            this.eventHandler.onLeaveChannel();
        }
    }

    /**
     * Posted to the main thread so the application sees the first frame on the UI thread.
     */
    @Override
    public final void onFirstVideoFrame(long userId) {
        OrcTrace.info("RtcEngine_Java", "onFirstVideoFrameAvailable->" + userId);
        this.handler.post(new FirstFrameNotifier(this, userId));
    }

    /**
     * Removes a departed user while running: voice playout, receive and channel go first (saving
     * receive stats), then video render, receive and channel, then the map entry and the control
     * state. The application is told directly on this thread.
     */
    @Override
    public final void onUserLeave(long userId, int reason) {
        OrcTrace.info("RtcEngine_Java", "onUserLeave->" + userId + " #" + reason);
        if (this.state.get() != 3) {
            OrcTrace.info("RtcEngine_Java", "status not running");
        } else {
            this.stopVoicePlayout(userId);
            this.stopVoiceReceiving(userId);
            this.deleteVoiceChannel(userId);
            this.stopVideoRendering(userId);
            this.stopVideoReceive2(userId);
            this.deleteVideoChannel(userId);
            this.remoteUsers.remove(Long.valueOf(userId));
            this.eventNotifier.clearUserState(userId);
            OrcTrace.info("RtcEngine_Java", "user remained->" + this.remoteUsers.size());
            if (this.eventHandler != null) {
                this.eventHandler.onUserLeave(userId, reason);
            }
        }
    }

    /**
     * Posted to the main thread as a CameraStatusTask.
     */
    @Override
    public final void onCameraChanged(long userId, boolean enabled) {
        OrcTrace.info("RtcEngine_Java", "onCameraStatusChange->" + userId + "#" + enabled);
        this.handler.post(new CameraStatusTask(this, userId, enabled));
    }

    /**
     * Encoded video goes to Netlib only while the net engine state is 1; otherwise the frame is
     * dropped.
     */
    @Override
    public final void sendVideo(byte[] data, int size, int ssrc) {
        if (this.netEngine != null && this.netEngine.state.get() == 1) {
            Netlib.sendVideo(data, size, ssrc);
        }
    }

    /**
     * Packets reach the voice engine only after establishment, with ssrc widened to long for the
     * native call.
     */
    @Override
    public final void onAudioPacket(byte[] data, long channelId, int ssrc, int size) {
        if (this.callEstablished) {
            VoiceEngineWrapper voice = this.voiceEngine;
            long packetSsrc = ssrc;
            if (voice.engine.acquireRef(false)) {
                voice.engine.receivePacket(channelId, data, 0, size, packetSsrc);
            }
            voice.engine.releaseRef();
        }
    }

    /**
     * Only logs; no teardown happens here.
     */
    @Override
    public final void onPeerDisconnected() {
        OrcTrace.info("RtcEngine_Java", "onPeerDisconnected");
    }

    /**
     * Recomputes the combined network type from the new peer code, only while running.
     */
    @Override
    public final void onPeerNetTypeChange(int netType) {
        OrcTrace.info("RtcEngine_Java", "onPeerNetTypeChange->" + netType);
        if (this.state.get() != 3) {
            OrcTrace.info("RtcEngine_Java", "status not running");
        } else {
            int type = this.computeNetType(netType);
            this.netQuality.setNetworkType(type);
        }
    }

    /**
     * Requests a key frame from a peer in one-to-one mode only, throttled to one request per
     * (netLevel + 1) seconds. Example: netLevel 2 allows one request every 3000 ms; netLevel 0
     * every 1000 ms.
     */
    @Override
    public final void requestRemoteKeyFrame(long userId) {
        synchronized (this.callbackLock) {
            if (!this.config.multi_user && SystemClock.elapsedRealtime() - this.lastKeyFrameTime > (this.netLevel + 1) * 1000) {
                this.sendSyncStatus(ControlChannel.CommandType.REQ_VIDEO_KEY_FRAME, userId);
                OrcTrace.info("RtcEngine_Java", "request remote key frame!");
                this.lastKeyFrameTime = SystemClock.elapsedRealtime();
            }
        }
    }

    /**
     * Stores the level for key-frame throttling and forwards it directly to the application, only
     * while running.
     */
    @Override
    public final void onNetChange(long userId, int level) {
        OrcTrace.info("RtcEngine_Java", "onNetChange->" + level);
        if (this.state.get() != 3) {
            OrcTrace.info("RtcEngine_Java", "status not running");
        } else {
            this.netLevel = level;
            if (this.eventHandler != null) {
                this.eventHandler.onNetworkQuality(userId, level);
            }
        }
    }

    /**
     * Posted to the main thread as a RecordStatusTask.
     */
    @Override
    public final void onRecordChanged(long userId, boolean isRecording) {
        OrcTrace.info("RtcEngine_Java", "onRecordStatusChange->" + userId + "#" + isRecording);
        this.handler.post(new RecordStatusTask(this, userId, isRecording));
    }

    /**
     * Forwarded directly to the application, only while running.
     */
    @Override
    public final void onProtocolIncompatible(int protocalVersion) {
        OrcTrace.info("RtcEngine_Java", "onProtocolIncompatible->" + protocalVersion);
        if (this.state.get() != 3) {
            OrcTrace.info("RtcEngine_Java", "status not running");
        } else if (this.eventHandler != null) {
            this.eventHandler.onProtocolIncompatible(protocalVersion);
        }
    }

    /**
     * Recorder listener callback, logged as a record warning; it ends recording with code 1 so
     * RecordEndNotifier reports the abnormal stop.
     */
    @Override
    public final void onEngineCreated(long userID) {
        OrcTrace.error("RtcEngine_Java", "onRecordWarning ->" + userID);
        this.stopRecordingInternal(1);
    }

    /**
     * Posted to the main thread as an FpsNotifier with the user and the reported value.
     */
    @Override
    public final void onVideoSizeChange(long userId, int size) {
        this.handler.post(new FpsNotifier(this, userId, size));
    }

    /**
     * Tears down every engine and listener and nulls the fields, so the instance cannot be used
     * again afterwards. It notes first whether the net engine is still running and throws
     * IllegalStateException only after the full teardown, so leaveChannel should come first. It
     * also shuts the shared VideoWorker executor and clears its singleton.
     */
    @Override
    public final synchronized void dispose() {
        boolean notStopped = false;
        OrcTrace.info("RtcEngine_Java", "dispose start");
        if (!this.netEngine.isStopped()) {
            notStopped = true;
        }

        VoiceEngineWrapper voice = this.voiceEngine;
        OrcTrace.info("VoiceEngine-Java", "dispose start");
        if (voice.sendMonitor != null) {
            voice.sendMonitor.stop();
        }
        // Drops the voice engine reference; there is no matching acquireRef in this method.
        voice.engine.releaseRef();
        OrcTrace.info("VoiceEngine-Java", "dispose done");
        VideoEngine2 video = this.videoEngine;
        OrcTrace.info("VideoEngine2", "vie2 dispose start");
        video.engine.dispose();
        video.renderer.dispose();
        video.engine = null;
        video.renderer = null;
        VideoWorker.getInstance().executor.shutdown();
        VideoWorker.instance = null;
        OrcTrace.info("VideoEngine2", "vie2 dispose done");
        this.eventNotifier.stop();
        this.speaker.shutdown();
        this.recorder.stop();
        this.connMonitor.removeListener(this);
        this.voiceEngine = null;
        this.videoEngine = null;
        this.eventNotifier = null;
        this.speaker = null;
        this.recorder = null;
        this.connMonitor = null;
        // Wake locks go last among the engine steps, then tracing is released, so nothing after
        // this point is traced.
        this.updateWakeLocks(false);
        OrcTrace.info("RtcEngine_Java", "dispose done");
        OrcTrace.release();
        if (notStopped) {
            throw new IllegalStateException("need leave channel before dispose");
        }
    }

    /**
     * Adjusts the voice packet size only while running and in packet-size mode 1. A negative size
     * asks for smaller packets, zero or positive for larger. Returns the engine's result, 0 if the
     * ref cannot be taken, and -1 when not running or not in mode 1.
     */
    @Override
    public final int setVoicePacketSize(int size) {
        int nRet = 0;
        OrcTrace.info("RtcEngine_Java", "Voice packet size->" + size);
        if (this.state.get() != 3) {
            OrcTrace.info("RtcEngine_Java", "status not running");
            nRet = -1;
        } else if (this.packetSizeMode != -1 && this.packetSizeMode != 0) {
            VoiceEngineWrapper voice = this.voiceEngine;
            boolean decrease = size < 0;
            if (voice.engine.acquireRef(false)) {
                nRet = voice.engine.adjustPacketSize(decrease);
            }
            voice.engine.releaseRef();
        } else {
            nRet = -1;
        }

        return nRet;
    }

    /**
     * Returns -1 when not running; otherwise 0, applying the bitrate only if the capture engine is
     * sending.
     */
    @Override
    public final int setVideoBitrate(int videoBitrate) {
        int nRet;
        OrcTrace.info("RtcEngine_Java", "Video bitrate->" + videoBitrate);
        if (this.state.get() != 3) {
            OrcTrace.info("RtcEngine_Java", "status not running");
            nRet = -1;
        } else {
            if (this.videoEngine.engine.isSending()) {
                this.videoEngine.engine.setBitrate(videoBitrate);
            }

            nRet = 0;
        }

        return nRet;
    }

    @Override
    public final synchronized boolean frontCameraIsUsing() {
        return this.videoEngine.engine.isFrontCamera();
    }

    /**
     * Returns 0 before the first joinChannel, because config is null until then.
     */
    @Override
    public final synchronized int getRole() {
        return this.config != null ? this.config.user_role : 0;
    }

    /**
     * Reads config directly, so it needs a prior joinChannel.
     */
    @Override
    public final synchronized int getRtcMode() {
        return this.config.rtc_type;
    }

    /**
     * The statistics object is returned only in state 1, so callers see the final figures
     * leaveChannel filled in, or null before the first join.
     */
    @Override
    public final synchronized RtcStatistic getStatistic() {
        return this.state.get() == 1 ? this.statistic : null;
    }

    /**
     * Works for the local uid too once onCallEstablished has added it; unknown ids give null.
     */
    @Override
    public final synchronized SurfaceView getSurfaceRender(long userId) {
        RemoteUser rendererInfo = this.remoteUsers.get(userId);
        return rendererInfo != null ? rendererInfo.renderView : null;
    }

    @Override
    public final synchronized boolean hasMultipleCameras() {
        // Counts every camera the system reports, whatever its facing.
        return Camera.getNumberOfCameras() > 1;
    }

    @Override
    public final synchronized boolean isLocalRecording() {
        return this.recorder != null && this.recorder.isRecording();
    }

    /**
     * Validates the config, logs it with the token masked and derives network, codec and
     * resolution settings. It connects only from state 1, moving to 3 on success or back to 1 on
     * failure. It throws IllegalArgumentException for an invalid rtc_type, id, turn list, channel,
     * user_type, token or encrypt_type.
     */
    @Override
    public final synchronized boolean joinChannel(RtcConfig config) {
        boolean result = false;
        int resolution = 1;
        OrcTrace.info("RtcEngine_Java", "joinChannel");
        // rtc_type must be 1 or 2, user_id positive, turn non-empty, channel nonzero, user_type
        // one of 0, 1, 2, 3, 101 or 201, the token non-null and encrypt_type 0, 1 or 2.
        if (config.rtc_type != 2 && config.rtc_type != 1) {
            throw new IllegalArgumentException("RtcConfig invalid [rtc_type]");
        } else if (config.user_id <= 0L) {
            throw new IllegalArgumentException("RtcConfig invalid [id]");
        } else if (config.turn == null || config.turn.size() == 0) {
            throw new IllegalArgumentException("RtcConfig invalid [turn]");
        } else if (config.channel == 0L) {
            throw new IllegalArgumentException("RtcConfig invalid [channel]");
        } else if (config.user_type != 201 && config.user_type != 101 && config.user_type != 1 && config.user_type != 0 && config.user_type != 2 && config.user_type != 3) {
            throw new IllegalArgumentException("RtcConfig invalid [user_type]");
        } else if (config.encrypt_token == null) {
            throw new IllegalArgumentException("RtcConfig invalid [encrypt_token]");
        } else if (config.encrypt_type != 1 && config.encrypt_type != 2 && config.encrypt_type != 0) {
            throw new IllegalArgumentException("RtcConfig invalid [encrypt_type]");
        } else {
            OrcTrace.info("Config", "type:" + config.rtc_type + ", user_id:" + config.user_id + ", user_type:" + (int) config.user_type + ", remote_user_type:" + (int) config.peer_user_type);
            OrcTrace.info("Config", "channel:" + config.channel);
            OrcTrace.info("Config", "multi:" + config.multi_user + ", role:" + config.user_role);
            OrcTrace.info("Config", "encrypt_type:" + config.encrypt_type + ", token:*********************");
            StringBuilder builder = new StringBuilder();
            builder.append("client optional = {");
            if (config.device_optional_param == null) {
                builder.append("null");
            } else {
                builder.append("takeOverProximity:").append(config.device_optional_param.takeOverProximity);
            }

            builder.append("}");
            OrcTrace.info("Config", builder.toString());
            builder = new StringBuilder();
            builder.append("server optional = {");
            if (config.server_optional_param == null) {
                builder.append("null");
            } else {
                builder.append("record_audio:").append(config.server_optional_param.record_audio_server);
                builder.append(", record_video:").append(config.server_optional_param.record_video_server);
            }

            builder.append("}");
            OrcTrace.info("Config", builder.toString());
            builder = new StringBuilder();
            builder.append("net optional = {");
            if (config.net_optional_param == null) {
                builder.append("null");
            } else {
                builder.append("rtt_2g:");
                if (config.net_optional_param.rtt_2g == null) {
                    builder.append("[null]");
                } else {
                    builder.append("[min:").append(config.net_optional_param.rtt_2g.min);
                    builder.append(", max:").append(config.net_optional_param.rtt_2g.max).append("]");
                }

                builder.append(", rtt_3g:");
                if (config.net_optional_param.rtt_3g == null) {
                    builder.append("[null]");
                } else {
                    builder.append("[min:").append(config.net_optional_param.rtt_3g.min);
                    builder.append(", max:").append(config.net_optional_param.rtt_3g.max).append("]");
                }

                builder.append(", rtt_4g:");
                if (config.net_optional_param.rtt_4g == null) {
                    builder.append("[null]");
                } else {
                    builder.append("[min:").append(config.net_optional_param.rtt_4g.min);
                    builder.append(", max:").append(config.net_optional_param.rtt_4g.max).append("]");
                }

                builder.append(", rtt_wifi:");
                if (config.net_optional_param.rtt_wifi == null) {
                    builder.append("[null]");
                } else {
                    builder.append("[min:").append(config.net_optional_param.rtt_wifi.min);
                    builder.append(", max:").append(config.net_optional_param.rtt_wifi.max).append("]");
                }

                builder.append(", p2p:");
                if (config.net_optional_param.p2p == null) {
                    builder.append("[null]");
                } else {
                    builder.append(config.net_optional_param.p2p.enable);
                }

                builder.append(", dTunnel:");
                if (config.net_optional_param.dTunnel == null) {
                    builder.append("[null]");
                } else {
                    builder.append(config.net_optional_param.dTunnel.enable);
                }

                builder.append(", other:");
                if (config.net_optional_param.threshold == null) {
                    builder.append("[null]");
                } else {
                    builder.append("[bandwidth:").append(config.net_optional_param.threshold.bandwidth_threshold);
                    builder.append(", packet loss:").append(config.net_optional_param.threshold.packet_loss_threshold);
                    builder.append("]");
                }
            }

            builder.append("}");
            OrcTrace.info("Config", builder.toString());
            builder = new StringBuilder();
            builder.append("audio_optional = {");
            if (config.audio_optional_param == null) {
                builder.append("null");
            } else {
                builder.append("2g:");
                if (config.audio_optional_param.bitrate_2g == null) {
                    builder.append("[null]");
                } else {
                    builder.append("[v:").append(config.audio_optional_param.bitrate_2g.value);
                    builder.append(", op:").append(config.audio_optional_param.bitrate_2g.operation);
                    builder.append("]");
                }

                builder.append(", 3g:");
                if (config.audio_optional_param.bitrate_3g == null) {
                    builder.append("[null]");
                } else {
                    builder.append("[v:").append(config.audio_optional_param.bitrate_3g.value);
                    builder.append(", op:").append(config.audio_optional_param.bitrate_3g.operation);
                    builder.append("]");
                }

                builder.append(", 4g:");
                if (config.audio_optional_param.bitrate_4g == null) {
                    builder.append("[null]");
                } else {
                    builder.append("[v:").append(config.audio_optional_param.bitrate_4g.value);
                    builder.append(", op:").append(config.audio_optional_param.bitrate_4g.operation);
                    builder.append("]");
                }

                builder.append(", wifi:");
                if (config.audio_optional_param.bitrate_wifi == null) {
                    builder.append("[null]");
                } else {
                    builder.append("[v:").append(config.audio_optional_param.bitrate_wifi.value);
                    builder.append(", op:").append(config.audio_optional_param.bitrate_wifi.operation);
                    builder.append("]");
                }

                builder.append(", weight:");
                if (config.audio_optional_param.weight == null) {
                    builder.append("[null]");
                } else {
                    builder.append("[up:").append(config.audio_optional_param.weight.up);
                    builder.append(", down:").append(config.audio_optional_param.weight.down);
                    builder.append("]");
                }
            }

            builder.append("}");
            OrcTrace.info("Config", builder.toString());
            builder = new StringBuilder();
            builder.append("video_optional = {");
            if (config.video_optional_param == null) {
                builder.append("null");
            } else {
                builder.append("2g:");
                if (config.video_optional_param.bitrate_2g == null) {
                    builder.append("[null]");
                } else {
                    builder.append("[v:").append(config.video_optional_param.bitrate_2g.value);
                    builder.append(", op:").append(config.video_optional_param.bitrate_2g.operation);
                    builder.append("]");
                }

                builder.append(", 3g:");
                if (config.video_optional_param.bitrate_3g == null) {
                    builder.append("[null]");
                } else {
                    builder.append("[v:").append(config.video_optional_param.bitrate_3g.value);
                    builder.append(", op:").append(config.video_optional_param.bitrate_3g.operation);
                    builder.append("]");
                }

                builder.append(", 4g:");
                if (config.video_optional_param.bitrate_4g == null) {
                    builder.append("[null]");
                } else {
                    builder.append("[v:").append(config.video_optional_param.bitrate_4g.value);
                    builder.append(", op:").append(config.video_optional_param.bitrate_4g.operation);
                    builder.append("]");
                }

                builder.append(", wifi:");
                if (config.video_optional_param.bitrate_wifi == null) {
                    builder.append("[null]");
                } else {
                    builder.append("[v:").append(config.video_optional_param.bitrate_wifi.value);
                    builder.append(", op:").append(config.video_optional_param.bitrate_wifi.operation);
                    builder.append("]");
                }

                builder.append(", quality:");
                builder.append(config.video_optional_param.quality);
            }

            builder.append("}");
            OrcTrace.info("Config", builder.toString());
            // config and the derived parameters below are stored before the state compare-and-set,
            // so they are replaced even when the call then fails with a state error.
            this.config = config;
            // Multi-user mode always turns auto crop off, creating the video options if needed;
            // one-to-one mode forces the role to 0.
            if (config.multi_user) {
                if (config.video_optional_param == null) {
                    config.video_optional_param = new RtcConfig.VideoOptionalParam();
                }

                config.video_optional_param.autoCrop = false;
            } else {
                config.user_role = 0;
            }

            // The dispatcher is built from the optional parameters and the current local network
            // type; buildNetConfig and later callbacks read it.
            this.netQuality = new NetworkStateDispatcher(config.net_optional_param, config.audio_optional_param, config.video_optional_param, EngineUtil.getNetworkType(this.context));
            if (config.device_optional_param != null) {
                AudioSession session = this.speaker;
                boolean takeOverProximity = config.device_optional_param.takeOverProximity;
                ScreenLocker screenLocker = config.device_optional_param.screenLocker;
                session.videoEnabled = takeOverProximity;
                session.screenLocker = screenLocker;
            }

            this.speaker.audioMode = config.rtc_type;
            // A path saved before any config existed is applied now, since setLocalExtraConfigPath
            // needs config.
            if (!TextUtils.isEmpty(this.pendingConfigPath)) {
                this.setLocalExtraConfigPath(this.pendingConfigPath);
                this.pendingConfigPath = null;
            }

            // Without video options both auto rotate and auto crop are on.
            if (config.video_optional_param != null) {
                this.videoEngine.setAutoCrop(config.video_optional_param.autoCrop);
                this.videoEngine.setAutoRotate(config.video_optional_param.autoRotate);
            } else {
                this.videoEngine.setAutoRotate(true);
                this.videoEngine.setAutoCrop(true);
            }

            int size;
            switch (DeviceLevel.getLevel()) {
                case 1:
                    size = Integer.parseInt("25");
                    break;
                case 2:
                    size = Integer.parseInt("52");
                    break;
                default:
                    size = Integer.parseInt("4526");
                    break;
            }

            // The audio parameter depends only on the device level here; the video parameter is
            // fixed at 5.
            this.audioParameter = size;
            this.videoParameter = 5;
            // Multi-user: encode index 1 on levels 1–2 and 4 otherwise, with videoResolution from
            // the engine default. One-to-one: encode 1, 4 or 6 and resolution 1, 4 or 6 by level.
            // Example: one-to-one level 3 → encode 4, resolution 4.
            if (this.config.multi_user) {
                switch (DeviceLevel.getLevel()) {
                    case 1:
                    case 2:
                        break;
                    default:
                        resolution = 4;
                        break;
                }

                this.videoEncodeResolution = resolution;
                resolution = EngineUtil.defaultVideoResolution();
            } else {
                int encodeResolution;
                switch (DeviceLevel.getLevel()) {
                    case 1:
                        encodeResolution = 1;
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        encodeResolution = 4;
                        break;
                    default:
                        encodeResolution = 6;
                        break;
                }

                this.videoEncodeResolution = encodeResolution;
                switch (DeviceLevel.getLevel()) {
                    case 1:
                        break;
                    case 2:
                    case 3:
                    case 4:
                        resolution = 4;
                        break;
                    default:
                        resolution = 6;
                        break;
                }
            }

            this.videoResolution = resolution;
            // Quality caps the encode index: 1 → at most 1, 2 → at most 4, 3 → at most 6, anything
            // else no cap. Example: encode 6 with quality 2 → 4.
            if (this.config.video_optional_param != null) {
                switch (this.config.video_optional_param.quality) {
                    case 1:
                        this.videoEncodeResolution = Math.min(this.videoEncodeResolution, 1);
                        break;
                    case 2:
                        this.videoEncodeResolution = Math.min(this.videoEncodeResolution, 4);
                        break;
                    case 3:
                        this.videoEncodeResolution = Math.min(this.videoEncodeResolution, 6);
                        break;
                    default:
                        break;
                }
            }

            if (this.config == null) {
                OrcTrace.error("RtcEngine_Java", "joinChannel error (config is null)");
            } else if (!this.state.compareAndSet(1, 2)) {
                OrcTrace.error("RtcEngine_Java", "joinChannel error (status not stop)");
            } else {
                this.statistic = new RtcStatistic();
                net_config cfg = this.buildNetConfig();
                result = this.netEngine.connect(cfg);
                if (result) {
                    this.state.set(3);
                } else {
                    this.state.set(1);
                }

                // The control channel, dispatcher listener, connection monitor and sensor listener
                // start only after a successful connect; leaveChannel undoes each of them.
                if (result) {
                    this.eventNotifier.start();
                    this.netQuality.updateListener(this, true);
                    this.connMonitor.start();
                    SensorController sensors = this.sensorController;
                    synchronized (sensors.lock) {
                        // The sensor listener is registered only once per join, guarded by the
                        // registered flag under the sensor lock.
                        if (sensors.sensor != null && !sensors.registered) {
                            sensors.listener.reset();
                            sensors.sensorManager.registerListener(sensors.listener, sensors.sensor, sensors.delay, sensors.handler);
                            sensors.registered = true;
                        }
                    }
                }

                OrcTrace.info("RtcEngine_Java", "joinChannel (" + (result ? "OK" : "Failed") + ")");
            }

            return result;
        }
    }

    /**
     * Runs only from state 3 and moves through 4 back to 1. callEstablished is cleared first so
     * frame, packet and command callbacks stop acting during teardown. Senders stop before the
     * remote video and voice channels are removed, and deleting voice channels saves per-user
     * receive stats. It then fills statistic with send counters and traffic totals.
     */
    @Override
    public final synchronized void leaveChannel() {
        int freezeLevel = Integer.MAX_VALUE;
        OrcTrace.info("RtcEngine_Java", "leaveChannel start");
        if (!this.state.compareAndSet(3, 4)) {
            OrcTrace.error("RtcEngine_Java", "leaveChannel error (status not running)");
        } else {
            this.callEstablished = false;
            this.stopVideoSend();
            this.stopVoiceSend();
            this.stopVideoRendering(-1L);
            this.stopVideoReceive2(-1L);
            this.deleteVideoChannel(-1L);
            this.stopVoicePlayout(-1L);
            this.stopVoiceReceiving(-1L);
            this.deleteVoiceChannel(-1L);
            if (this.isLocalRecording()) {
                this.stopLocalRecording();
            }

            this.speaker.shutdown();
            this.eventNotifier.stop();
            this.netQuality.updateListener(this, false);
            this.connMonitor.stop();
            SensorController sensors = this.sensorController;
            synchronized (sensors.lock) {
                if (sensors.sensor != null && sensors.registered) {
                    sensors.sensorManager.unregisterListener(sensors.listener);
                    sensors.registered = false;
                }
            }

            VoiceEngineWrapper voice = this.voiceEngine;
            int[] record;
            // Two send counters (record, receive) are read; when the ref or the read fails they
            // become 0 below.
            if (voice.engine.acquireRef(false)) {
                record = new int[2];
                if (!voice.engine.getSendChannelStatistics(record)) {
                    record = null;
                }
            } else {
                record = null;
            }

            voice.engine.releaseRef();
            int out = Integer.MAX_VALUE;
            int gap = Integer.MAX_VALUE;
            // The receive entry with the lowest freeze value is kept, with its gap and out.
            // Example: freezes 5 and 2 → the second user's values. With no entries all three stay
            // Integer.MAX_VALUE.
            for (Object item : this.statistic.voEStatRXMap.values()) {
                RtcStatistic.VoEStatRX stat = (RtcStatistic.VoEStatRX) item;
                if (stat.freeze < freezeLevel) {
                    gap = stat.gap;
                    out = stat.out;
                    freezeLevel = stat.freeze;
                }
            }

            long[] traffic = this.netEngine.queryTrafficStat(freezeLevel, gap, out);
            // Traffic comes back as [RX, TX]; a null result records 0 for both.
            if (traffic != null) {
                this.statistic.trafficStat.RX = traffic[0];
                this.statistic.trafficStat.TX = traffic[1];
            } else {
                this.statistic.trafficStat.RX = 0L;
                this.statistic.trafficStat.TX = 0L;
            }

            if (record != null) {
                this.statistic.voEStatTX.record = record[0];
                this.statistic.voEStatTX.receive = record[1];
            } else {
                this.statistic.voEStatTX.record = 0;
                this.statistic.voEStatTX.receive = 0;
            }

            this.state.set(1);
            OrcTrace.info("RtcEngine_Java", "leaveChannel done (OK)");
            OrcTrace.info("RtcEngine_Java", this.statistic.toString());
        }
    }

    /**
     * Reports false when the voice engine ref cannot be taken.
     */
    @Override
    public final synchronized boolean localAudioStreamMuted() {
        VoiceEngineWrapper voice = this.voiceEngine;
        boolean muted = voice.engine.acquireRef(false) ? voice.engine.isMute() : false;
        voice.engine.releaseRef();
        return muted;
    }

    /**
     * Muted means the capture engine is not sending, so a camera that failed to start also counts
     * as muted.
     */
    @Override
    public final synchronized boolean localVideoStreamMuted() {
        return !this.videoEngine.engine.isSending();
    }

    /**
     * An audience member (role 1) cannot unmute. The value is stored in audioMuted so
     * startVoiceSend reapplies it, and peers are told only once the call is established.
     */
    @Override
    public final synchronized void muteLocalAudioStream(boolean muted) {
        if (this.config != null && this.config.user_role == 1 && !muted) {
            OrcTrace.info("RtcEngine_Java", "audience unsupported muteAudioStream");
        } else {
            this.voiceEngine.setMute(muted);
            this.audioMuted = muted;
            if (this.callEstablished) {
                this.sendSyncStatus(ControlChannel.CommandType.SYNC_AUDIO_MUTE, -1L);
            }
        }
    }

    /**
     * An audience member cannot unmute and gets false; otherwise the engine changes only after
     * establishment, and before that startVideoSend applies videoMuted.
     */
    @Override
    public final synchronized boolean muteLocalVideoStream(boolean muted) {
        boolean code = true;
        this.videoMuted = muted;
        if (this.config != null && this.config.user_role == 1 && !muted) {
            OrcTrace.info("RtcEngine_Java", "audience, unsupported muteVideoStream");
            code = false;
        } else if (this.callEstablished) {
            if (muted) {
                this.videoEngine.mute();
            } else {
                this.videoEngine.unmute();
            }

            this.sendSyncStatus(ControlChannel.CommandType.SYNC_VIDEO_CAMERA, -1L);
        }

        return code;
    }

    /**
     * Acts only on a real change, judged by whether the user's channel is playing; unmuting goes
     * through startVoicePlayout, which creates the channel and starts receiving again.
     */
    @Override
    public final synchronized void muteRemoteAudioStream(long uid, boolean muted) {
        if (muted) {
            if (!this.remoteAudioStreamMuted(uid)) {
                this.stopVoicePlayout(uid);
            }
        } else if (this.remoteAudioStreamMuted(uid)) {
            this.startVoicePlayout(uid);
        }
    }

    /**
     * Acts only on a real change, judged by whether the renderer is rendering that user, and
     * returns true in every case.
     */
    @Override
    public final synchronized boolean muteRemoteVideoStream(long uid, boolean muted) {
        if (muted) {
            if (!this.remoteVideoStreamMuted(uid)) {
                this.stopVideoReceive2(uid);
            }
        } else if (this.remoteVideoStreamMuted(uid)) {
            this.startVideoReceive(uid);
        }

        return true;
    }

    /**
     * Counts as muted when the voice engine ref cannot be taken or the user is not playing.
     */
    @Override
    public final synchronized boolean remoteAudioStreamMuted(long uid) {
        boolean muted = true;
        VoiceEngineWrapper voice = this.voiceEngine;
        if (voice.engine.acquireRef(false)) {
            muted = !voice.engine.playing(uid);
        }

        voice.engine.releaseRef();
        return muted;
    }

    @Override
    public final synchronized boolean remoteVideoStreamMuted(long uid) {
        return !this.videoEngine.renderer.isRendering(uid);
    }

    /**
     * Only stored; the next startVideoSend passes it to the capture engine.
     */
    @Override
    public final synchronized void setCapturePreview(SurfaceView view) {
        this.capturePreview = view;
    }

    /**
     * Applies each section that is present. A voeCodec of 0 keeps the current audio parameter; a
     * packet size sets packetSize and its mode by sign. Example: 60 → mode 1, 0 → mode 0, -20 →
     * mode -1.
     */
    @Override
    public final synchronized void setExperimentalConfig(RtcExperimentalConfig experimentalConfig) {
        if (experimentalConfig.jitter != null) {
            this.voiceEngine.setJitter(experimentalConfig.jitter.jitter);
        }

        if (experimentalConfig.apm != null) {
            VoiceEngineWrapper voice = this.voiceEngine;
            if (voice.engine.acquireRef(false)) {
                voice.engine.enableApmDump();
            }
            voice.engine.releaseRef();
        }

        if (experimentalConfig.echo != null) {
            VoiceEngineWrapper voice = this.voiceEngine;
            if (voice.engine.acquireRef(false)) {
                voice.engine.enableLocalReceive();
            }
            voice.engine.releaseRef();
        }

        if (experimentalConfig.record != null) {
            VoiceEngineWrapper voice = this.voiceEngine;
            if (voice.engine.acquireRef(false)) {
                voice.engine.enableRecordDump();
            }
            voice.engine.releaseRef();
        }

        if (experimentalConfig.render != null) {
            VoiceEngineWrapper voice = this.voiceEngine;
            if (voice.engine.acquireRef(false)) {
                voice.engine.enableRenderDump();
            }
            voice.engine.releaseRef();
        }

        if (experimentalConfig.voeCodec != null) {
            this.audioParameter = experimentalConfig.voeCodec.codec == 0 ? this.audioParameter : experimentalConfig.voeCodec.codec;
        }

        if (experimentalConfig.packetSize != null) {
            this.packetSize = experimentalConfig.packetSize.size;
            if (this.packetSize == 0) {
                this.packetSizeMode = 0;
            }

            if (this.packetSize > 0) {
                this.packetSizeMode = 1;
            }

            if (this.packetSize < 0) {
                this.packetSizeMode = -1;
            }
        }
    }

    /**
     * Reads net.p2p, voe.jitter, voe.codec and voe.packet_size from the file. Before any config
     * exists the path is only saved for joinChannel. Values that fail to parse are printed and
     * skipped, and other keys still apply.
     */
    @Override
    public final synchronized void setLocalExtraConfigPath(String path) {
        if (this.config != null) {
            ExtraConfigParser configParser = new ExtraConfigParser(path);
            OrcTrace.info("RtcEngine_Java", configParser.toString());
            String p2pValue = (String) configParser.values.get("net.p2p");
            if (!TextUtils.isEmpty(p2pValue)) {
                boolean p2pEnabled = Boolean.parseBoolean(p2pValue);
                // Missing optional objects are created so the p2p flag can be stored;
                // buildNetConfig reads it at the next connect.
                if (this.config.net_optional_param == null) {
                    this.config.net_optional_param = new RtcConfig.NetOptionalParam();
                }

                if (this.config.net_optional_param.p2p == null) {
                    this.config.net_optional_param.p2p = new RtcConfig.NetOptionalParam.P2PStatus();
                }

                this.config.net_optional_param.p2p.enable = p2pEnabled;
            }

            String jitterValue = (String) configParser.values.get("voe.jitter");
            if (!TextUtils.isEmpty(jitterValue)) {
                try {
                    int jitter = Integer.parseInt(jitterValue);
                    this.voiceEngine.setJitter(jitter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String codecValue = (String) configParser.values.get("voe.codec");
            if (!TextUtils.isEmpty(codecValue)) {
                try {
                    int codec = Integer.parseInt(codecValue);
                    this.audioParameter = codec == 0 ? this.audioParameter : codec;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String packetSizeValue = (String) configParser.values.get("voe.packet_size");
            if (!TextUtils.isEmpty(packetSizeValue)) {
                try {
                    this.packetSize = Integer.parseInt(packetSizeValue);
                    if (this.packetSize == 0) {
                        this.packetSizeMode = 0;
                    }

                    if (this.packetSize > 0) {
                        this.packetSizeMode = 1;
                    }

                    if (this.packetSize < 0) {
                        this.packetSizeMode = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            this.pendingConfigPath = path;
        }
    }

    /**
     * Changes the role only in multi-user mode, after a join has set config. The same role returns
     * true without work; a new role is stored and an EngineWrapper task is posted to the main
     * thread.
     */
    @Override
    public final synchronized boolean setRole(int role) {
        boolean code = false;
        if (this.config == null) {
            OrcTrace.info("RtcEngine_Java", "setRole config is null");
        } else if (!this.config.multi_user) {
            OrcTrace.info("RtcEngine_Java", "role only supported multi mode");
        } else if (role == this.config.user_role) {
            code = true;
        } else {
            this.config.user_role = role;
            this.handler.post(new EngineWrapper(this));
            code = true;
        }

        return code;
    }

    /**
     * The choice is kept in speakerOn for when the audio session starts, saved as the session
     * default only if it has started, and applied to the session right away.
     */
    @Override
    public final synchronized void setSpeaker(boolean enabled) {
        this.speakerOn = Boolean.valueOf(enabled);
        AudioSession session = this.speaker;
        if (session.started) {
            session.defaultSpeakerOn = enabled;
        }

        session.setSpeakerOn(enabled);
    }

    @Override
    public final synchronized boolean speakerEnabled() {
        return this.speaker.isSpeakerOn();
    }

    /**
     * Starts local recording into a new directory named by the current local time (yyyyMMddHHmmss)
     * under the app's external "record" files directory. Audience members, a missing recorder,
     * missing storage permission or no external directory all give false. A file already at that
     * path is deleted first, and peers are synced only on success.
     */
    @Override
    public final synchronized boolean startLocalRecording() {
        boolean code = false;
        if (this.config.user_role == 1) {
            OrcTrace.info("RtcEngine_Java", "audience unsupported recorder");
        } else {
            if (this.recorder != null) {
                if (EngineUtil.hasStoragePermission(this.context)) {
                    if (this.context.getExternalFilesDir("record") != null) {
                        File recordDir = this.context.getExternalFilesDir("record");
                        String recordDirPath = null;
                        if (recordDir != null) {
                            recordDirPath = recordDir.getAbsolutePath();
                        }

                        if (!TextUtils.isEmpty(recordDirPath)) {
                            String today = recordDirPath + "/" + (new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())).format(new Date());
                            File record = new File(today);
                            if (record.exists()) {
                                record.delete();
                            }

                            if (record.mkdirs()) {
                                this.recordPath = record.getAbsolutePath();
                                code = this.recorder.start(this.recordPath);
                            }
                        }
                    } else {
                        OrcTrace.error("RtcEngine_Java", "start recorder error -> external files dir ");
                    }
                } else {
                    OrcTrace.error("RtcEngine_Java", "start recorder error -> no permission");
                }
            } else {
                OrcTrace.error("RtcEngine_Java", "start recorder error -> rec is null");
            }

            if (code) {
                this.sendSyncStatus(ControlChannel.CommandType.SYNC_RECORD, -1L);
            }
        }

        return code;
    }

    /**
     * Normal stop; reports code 0 through RecordEndNotifier.
     */
    @Override
    public final synchronized void stopLocalRecording() {
        this.stopRecordingInternal(0);
    }

    /**
     * Delegates to the capture engine; the facing it switches to is what frontCameraIsUsing
     * reports.
     */
    @Override
    public final synchronized void switchCamera() {
        this.videoEngine.engine.switchCamera();
    }

    /**
     * Swaps the render views of two users in video mode. An audience member cannot swap their own
     * view, and unknown ids leave both views as they are. Both views are detached before the swap
     * so neither surface is bound to two users at once, then attached to their new owners.
     */
    @Override
    public final synchronized void switchRender(long leftUserId, long rightUserId) {
        OrcTrace.error("RtcEngine_Java", "switchRender start");
        if (this.config.user_role == 1 && (this.config.user_id == leftUserId || this.config.user_id == rightUserId)) {
            OrcTrace.error("RtcEngine_Java", "switchRender error (AUDIENCE)");
        } else if (this.config.rtc_type == 2) {
            if (this.remoteUsers.containsKey(leftUserId) && this.remoteUsers.containsKey(rightUserId)) {
                this.videoEngine.setRenderView(leftUserId, null);
                this.videoEngine.setRenderView(rightUserId, null);
                RemoteUser leftRender = this.remoteUsers.get(leftUserId);
                RemoteUser rightRender = this.remoteUsers.get(rightUserId);
                SurfaceView tmp = leftRender.renderView;
                leftRender.renderView = rightRender.renderView;
                rightRender.renderView = tmp;
                this.remoteUsers.put(leftUserId, leftRender);
                this.remoteUsers.put(rightUserId, rightRender);
                this.videoEngine.setRenderView(leftUserId, leftRender.renderView);
                this.videoEngine.setRenderView(rightUserId, rightRender.renderView);
                OrcTrace.error("RtcEngine_Java", "switchRender done");
            }
        } else {
            OrcTrace.error("RtcEngine_Java", "switchRender error (voe not running)");
        }
    }

    /**
     * Switches a one-to-one, non-audience call to audio: the mode is updated, the speaker follows
     * the saved default unless a wired headset is on, video send and all receiving stop, and the
     * net engine and peers are told.
     */
    @Override
    public final synchronized boolean switchToAudioMode() {
        boolean code = false;
        if (this.config.multi_user) {
            OrcTrace.info("RtcEngine_Java", "the channel is multi, unsupported switch mode");
        } else if (this.config.user_role == 1) {
            OrcTrace.info("RtcEngine_Java", "audience unsupported switch mode");
        } else {
            this.config.rtc_type = 1;
            this.speaker.audioMode = this.config.rtc_type;
            AudioSession session = this.speaker;
            // Speaker is on only with no wired headset and a saved default of true; a null default
            // means off.
            boolean enabled = !session.wiredHeadsetOn && session.defaultSpeakerOn != null ? session.defaultSpeakerOn.booleanValue() : false;
            session.setSpeakerOn(enabled);
            this.stopVideoSend();
            this.stopVideoReceive2(-1L);
            this.netEngine.setMode(this.config.rtc_type);
            this.sendSyncStatus(ControlChannel.CommandType.SYNC_MODE, -1L);
            code = true;
        }

        return code;
    }

    /**
     * Switches a one-to-one, non-audience call to video. The speaker is on unless a wired headset
     * is in and the speaker is already off. Local sending and receiving from every user start,
     * their results are not checked, and the net engine and peers are told.
     */
    @Override
    public final synchronized boolean switchToVideoMode() {
        boolean code = false;
        if (this.config.multi_user) {
            OrcTrace.info("RtcEngine_Java", "the channel is multi, unsupported switch mode");
        } else if (this.config.user_role == 1) {
            OrcTrace.info("RtcEngine_Java", "audience unsupported switch mode");
        } else {
            this.config.rtc_type = 2;
            this.speaker.audioMode = this.config.rtc_type;
            AudioSession session = this.speaker;
            if (session.wiredHeadsetOn && !session.isSpeakerOn()) {
                session.setSpeakerOn(false);
            } else {
                session.setSpeakerOn(true);
            }

            this.startVideoSend();
            this.startVideoReceive(-1L);
            this.netEngine.setMode(this.config.rtc_type);
            this.sendSyncStatus(ControlChannel.CommandType.SYNC_MODE, -1L);
            code = true;
        }

        return code;
    }

    /**
     * The local uid recorded by startVideoSend selects a snapshot of the capture engine; any other
     * uid asks the renderer for that user's last frame.
     */
    @Override
    public final synchronized boolean takeSnapshot(long userId) {
        VideoEngine2 video = this.videoEngine;
        return userId == video.localUid ? video.engine.takeSnapshot() : video.renderer.takeSnapshot(userId);
    }
}
