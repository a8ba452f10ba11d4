/*
 * Runs a small acknowledged command protocol between call participants. Commands are encoded as
 * JSON and handed to ControlListener.onSend. Incoming payloads are decoded and acted on, and
 * per-user mute, camera, mode and record state is tracked with serials so stale updates are
 * dropped. The public methods only queue work: sendCommand, handleCommand, start and stop each
 * post a task to one single-thread executor, so SendTask, ReceiveTask and TimeoutTask run one at a
 * time. Messages whose command has a timeout stay in pendingMessages by serial and are resent
 * until every target acknowledges or retries run out.
 */
package com.netease.nrtc.engine;

import com.netease.nrtc.trace.OrcTrace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class ControlChannel {

    /**
     * Flips at once in start and stop while the real work is queued; it gates sendCommand,
     * handleCommand and clearUserState.
     */
    private boolean started;
    /**
     * Next serial to stamp on an outgoing message; one counter is shared by all command types.
     */
    long serialCounter;
    /**
     * Maps a serial to the RetryTask of a message still awaiting acknowledgements; ReceiveTask
     * drops an entry once all targets ack, and TimeoutTask removes it and transmit re-adds it on
     * each resend.
     */
    ConcurrentHashMap pendingMessages;
    /**
     * Last accepted SyncStatus per remote uid, keyed by Long.
     */
    Map syncStates;
    ControlListener listener;
    /**
     * Fires each RetryTask after its message's timeout; the callback only posts a TimeoutTask to
     * the executor.
     */
    Timer timer;
    /**
     * Single-thread executor that serializes all protocol work; its threads come from
     * ControlThreadFactory.
     */
    final Executor executor;

    public ControlChannel(ControlListener listener) {
        this.started = false;
        serialCounter = 0L;
        pendingMessages = new ConcurrentHashMap();
        syncStates = new HashMap();
        executor = Executors.newSingleThreadExecutor(new ControlThreadFactory(this));
        this.listener = listener;
    }

    /**
     * Decodes a received payload: c gives the command, and the optional v object gives the serial
     * (0 when absent) and the status fields for that command. On a JSONException the message built
     * so far is returned; serial and status are assigned last, so they stay 0 and null if anything
     * inside v fails.
     */
    static ControlMessage parseMessage(String json) {
        ControlMessage controlmessage = new ControlMessage();
        try {
            JSONObject jsonobject = new JSONObject(json);
            int command = jsonobject.getInt("c");
            controlmessage.command = command;
            if (!jsonobject.isNull("v")) {
                SyncStatus syncstatus = new SyncStatus();
                jsonobject = jsonobject.getJSONObject("v");
                long serial = !jsonobject.isNull("serial") ? jsonobject.getLong("serial") : 0L;

                if (command == CommandType.SYNC_AUDIO_MUTE.mTag) {
                    syncstatus.mute = Boolean.valueOf(jsonobject.getBoolean("mute"));
                }
                if (command == CommandType.SYNC_VIDEO_CAMERA.mTag) {
                    syncstatus.camera = Boolean.valueOf(jsonobject.getBoolean("camera"));
                }
                if (command == CommandType.SYNC_MODE.mTag) {
                    syncstatus.mode = Integer.valueOf(jsonobject.getInt("mode"));
                }
                if (command == CommandType.SYNC_RECORD.mTag) {
                    syncstatus.record = Boolean.valueOf(jsonobject.getBoolean("record"));
                }
                // For the combined status each field is read in its own try, so a missing key only
                // leaves that field null and the others are still taken.
                if (command == CommandType.SYNC_ALL_STATUS.mTag) {
                    try {
                        syncstatus.mute = Boolean.valueOf(jsonobject.getBoolean("mute"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        syncstatus.camera = Boolean.valueOf(jsonobject.getBoolean("camera"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        syncstatus.mode = Integer.valueOf(jsonobject.getInt("mode"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        syncstatus.record = Boolean.valueOf(jsonobject.getBoolean("record"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                controlmessage.serial = serial;
                controlmessage.status = syncstatus;
            }
        } catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        return controlmessage;
    }

    /**
     * Encodes c as the command tag and v as an object with the serial plus the field the command
     * carries. For example, SYNC_AUDIO_MUTE with serial 7 and mute true gives c 2 and a v holding
     * serial 7 and mute true. Returns null if encoding fails.
     */
    private static String toJson(ControlMessage msg) {
        String s;
        try {
            JSONObject root = new JSONObject();
            root.put("c", msg.command);
            JSONObject jsonobject1 = new JSONObject();
            jsonobject1.put("serial", msg.serial);
            if (msg.command == CommandType.SYNC_AUDIO_MUTE.mTag) {
                jsonobject1.put("mute", msg.status.mute);
            }
            if (msg.command == CommandType.SYNC_VIDEO_CAMERA.mTag) {
                jsonobject1.put("camera", msg.status.camera);
            }
            if (msg.command == CommandType.SYNC_MODE.mTag) {
                jsonobject1.put("mode", msg.status.mode);
            }
            if (msg.command == CommandType.SYNC_RECORD.mTag) {
                jsonobject1.put("record", msg.status.record);
            }
            // SYNC_ALL_STATUS writes only the fields that are set, which parseMessage accepts
            // because it reads each one separately.
            if (msg.command == CommandType.SYNC_ALL_STATUS.mTag) {

                if (msg.status.mute != null) {
                    jsonobject1.put("mute", msg.status.mute);
                }
                if (msg.status.camera != null) {
                    jsonobject1.put("camera", msg.status.camera);
                }
                if (msg.status.mode != null) {
                    jsonobject1.put("mode", msg.status.mode);
                }

                if (msg.status.record != null) {
                    jsonobject1.put("record", msg.status.record);
                }
            }
            root.put("v", jsonobject1);

            s = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
            s = null;
        }
        return s;
    }

    /**
     * Queues a SendTask and returns 0. It returns -1 without sending when the command is null, the
     * target list is empty or the channel is not started. The list itself goes into the message,
     * and ReceiveTask removes acknowledging uids from it.
     */
    public final synchronized int sendCommand(CommandType commandTag, SyncStatus status, List targets) {
        if (commandTag == null || targets.size() == 0 || !started) {
            return -1;
        } else {
            executor.execute(new SendTask(this, commandTag, targets, status));
            return 0;
        }
    }

    /**
     * Queues decoding and handling of a payload from receivedUid; returns -1 when not started,
     * otherwise 0 before the payload is examined.
     */
    public final synchronized int handleCommand(String payload, long receivedUid) {
        if (!started) {
            return -1;
        } else {
            executor.execute(new ReceiveTask(this, payload, receivedUid));
            return 0;
        }
    }

    /**
     * Queues ControlStartTask only on the first call while stopped; repeated calls just log.
     */
    public final synchronized void start() {
        OrcTrace.info("RTC_CONTROL", "start");
        if (!started) {
            executor.execute(new ControlStartTask(this));
            started = true;
        }
    }

    /**
     * Forgets the state of a user who left, so a later update from that uid starts again from
     * serial -1 and is accepted and reported. This runs on the calling thread, not the executor.
     */
    public final synchronized void clearUserState(long leftUid) {
        if (started) {
            syncStates.remove(Long.valueOf(leftUid));
        }
    }

    /**
     * Hands the encoded message to the listener, addressed to uid 0 for broadcast commands and
     * otherwise to the first target only. If the command has a timeout, it then arms a RetryTask.
     * The shown callers are executor tasks, so the TimeoutTask posted by the timer cannot run
     * before the pending entry is stored.
     */
    void transmit(ControlMessage msg) {
        if (listener != null)
            listener.onSend(toJson(msg), msg.broadcast ? 0L : ((Long) msg.targets.get(0)).longValue());
        // Messages with a timeout stay pending until acknowledged or out of retries
        if (msg.timeout > 0)
            try {
                // Scheduling comes before storing, so a failure to schedule leaves no pending
                // entry and the message gets no retries.
                RetryTask retrytask = new RetryTask(msg);
                timer.schedule(retrytask, retrytask.message.timeout);
                pendingMessages.put(Long.valueOf(msg.serial), retrytask);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
    }

    /**
     * Queues ControlStopTask and clears started immediately, so calls after this are refused while
     * tasks already queued still run.
     */
    public final synchronized void stop() {
        OrcTrace.info("RTC_CONTROL", "shutdown start");
        if (started) {
            executor.execute(new ControlStopTask(this));
            started = false;
            OrcTrace.info("RTC_CONTROL", "shutdown done");
        } else {
            OrcTrace.info("RTC_CONTROL", "shutdown no start");
        }
    }

    public interface ControlListener {

        void onSend(String payload, long uid);

        void onKeyFrameRequested(long uid);

        void onAudioMuteChanged(long uid, boolean mute);

        void onCameraChanged(long uid, boolean camera);

        void onModeChanged(long uid, int mode);

        void onRecordChanged(long uid, boolean record);
    }

    /**
     * Per command: wire tag, resend timeout in milliseconds for Timer.schedule, resend count,
     * broadcast addressing (uid 0) and a stateful flag. Commands with timeout 0, the key-frame
     * request and ACK, are sent once and never kept pending. SYNC_AUDIO_MUTE is transmitted at
     * most 6 times, 300 ms apart, and its timeout is logged at 1800 ms.
     */
    public static enum CommandType {
        REQ_VIDEO_KEY_FRAME(1, 0, 0, false, false),
        SYNC_AUDIO_MUTE(2, 300, 5, true, true),
        SYNC_VIDEO_CAMERA(3, 300, 10, true, true),
        SYNC_MODE(4, 300, 10, true, true),
        SYNC_RECORD(5, 300, 10, true, true),
        SYNC_ALL_STATUS(10, 300, 10, false, true),
        ACK(100, 0, 0, false, false);

        public int mTag;
        public int mTimeout;
        public int mRetry;
        public boolean mBroadcast;
        public boolean mStateful;

        CommandType(int tag, int timeout, int retry, boolean broadcast, boolean stateful) {
            mTag = tag;
            mTimeout = timeout;
            mRetry = retry;
            mBroadcast = broadcast;
            mStateful = stateful;
        }
    }

    /**
     * One outgoing or incoming message; retries counts down on each resend, and targets holds the
     * uids that have not yet acknowledged.
     */
    static final class ControlMessage {
        public long serial;
        public int command;
        public int timeout;
        public int retries;
        public boolean broadcast;
        public List targets;
        public SyncStatus status;
    }

    /**
     * Timer callback for one pending message; it only posts a TimeoutTask, so the resend decision
     * runs on the executor alongside acknowledgement handling.
     */
    final class RetryTask extends TimerTask {
        public ControlMessage message;
        private ControlChannel channel;

        public RetryTask(ControlMessage msg) {
            super();
            channel = ControlChannel.this;
            message = msg;
        }

        @Override
        public final void run() {
            channel.executor.execute(new TimeoutTask(channel, message));
        }
    }

    /**
     * Either the payload of a sync command or the remembered state of one remote user. In stored
     * state each serial is that of the last accepted update, with -1 meaning none yet; a null
     * value means not set.
     */
    public static final class SyncStatus {
        public Boolean mute;
        public long muteSerial;
        public Boolean camera;
        public long cameraSerial;
        public Integer mode;
        public long modeSerial;
        public Boolean record;
        public long recordSerial;

        public SyncStatus() {
            muteSerial = -1L;
            cameraSerial = -1L;
            modeSerial = -1L;
            recordSerial = -1L;
        }

        /**
         * Builds a status with all four values set; for SYNC_ALL_STATUS toJson writes only
         * non-null fields, so this yields a complete message.
         */
        public SyncStatus(boolean _mute, boolean _camera, int _mode,
                          boolean _record) {
            this();
            mode = Integer.valueOf(_mode);
            mute = Boolean.valueOf(_mute);
            camera = Boolean.valueOf(_camera);
            record = Boolean.valueOf(_record);
        }
    }
}
