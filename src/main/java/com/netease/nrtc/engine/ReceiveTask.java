/*
 * Handles one control payload from a remote uid on the channel's executor. An ACK shrinks the
 * target list of the pending message with that serial. Any other message with a non-negative
 * serial is answered with an ACK first and then applied. Sync commands update the sender's
 * SyncStatus only when their serial is newer than the last accepted one for that field. They call
 * the listener only when the value is new or differs, so resends, duplicates and out-of-order
 * updates cause no repeated callbacks.
 */
package com.netease.nrtc.engine;

import com.netease.nrtc.engine.ControlChannel.CommandType;
import com.netease.nrtc.engine.ControlChannel.ControlMessage;
import com.netease.nrtc.engine.ControlChannel.RetryTask;
import com.netease.nrtc.engine.ControlChannel.SyncStatus;
import com.netease.nrtc.trace.OrcTrace;

import java.util.ArrayList;
import java.util.List;

final class ReceiveTask implements Runnable {

    private long uid;
    private String payload;
    private ControlChannel owner;

    ReceiveTask(ControlChannel channel, String payload, long receivedUid) {
        owner = channel;
        this.payload = payload;
        uid = receivedUid;
    }

    @Override
    public final void run() {
        SyncStatus syncstatus;
        boolean changed;
        ControlMessage message = ControlChannel.parseMessage(payload);
        if (message.command == CommandType.ACK.mTag) {
            // The sender no longer needs a resend of this serial
            ControlChannel channel = owner;
            long serial = message.serial, userId = uid;
            // A missing entry means the message was already fully acknowledged or has run out of
            // retries, so a late or duplicate ACK does nothing.
            RetryTask retrytask = (RetryTask) channel.pendingMessages.get(serial);
            if (retrytask != null) {
                ControlMessage controlmessage = retrytask.message;
                // Removing by Long object rather than int index takes out the uid itself. Once
                // every target has acknowledged, dropping the entry makes the next TimeoutTask
                // find nothing and resend nothing.
                controlmessage.targets.remove(Long.valueOf(userId));
                if (controlmessage.targets.size() == 0)
                    channel.pendingMessages.remove(Long.valueOf(serial));
            }
            return;
        }

        ControlChannel channel;
        channel = owner;
        final long userId = uid;

        // The ACK goes out before the serial check below, so even a stale or duplicate update is
        // acknowledged and the sender stops resending. It targets only the sender and has timeout
        // 0, so it is never tracked or retried.
        if (message.serial >= 0L) {
            ControlMessage ack = new ControlMessage();
            ack.command = CommandType.ACK.mTag;
            ack.serial = message.serial;
            ack.broadcast = false;
            ack.timeout = 0;
            ack.retries = 0;
            List list = new ArrayList();
            list.add(Long.valueOf(userId));
            ack.targets = list;
            channel.transmit(ack);
        }

        if (message.command == CommandType.REQ_VIDEO_KEY_FRAME.mTag) {
            if (channel.listener != null)
                channel.listener.onKeyFrameRequested(userId);
        } else if (message.command == CommandType.SYNC_AUDIO_MUTE.mTag) {
            // A user with no entry starts with serials of -1, so the first update, even one with
            // serial 0, is accepted and reported.
            syncstatus = (SyncStatus) channel.syncStates.get(userId);
            if (syncstatus == null) {
                syncstatus = new SyncStatus();
            }
            // Only a serial above the last accepted one is applied. Example: with muteSerial 3 and
            // mute false stored, serial 5 with mute true is applied and reported; serial 4
            // arriving later fails 4 > 5 and is dropped.
            if (message.serial * 1L > syncstatus.muteSerial) {
                // Counts as changed when no value was stored yet or the value differs; a resend of
                // the same value only advances the serial.
                if (syncstatus.muteSerial < 0L || syncstatus.muteSerial >= 0L && syncstatus.mute.booleanValue() != message.status.mute.booleanValue())
                    changed = true;
                else
                    changed = false;
                syncstatus.muteSerial = message.serial;
                syncstatus.mute = message.status.mute;
                channel.syncStates.put(Long.valueOf(userId), syncstatus);
                if (changed && channel.listener != null)
                    channel.listener.onAudioMuteChanged(userId, syncstatus.mute.booleanValue());
            }
        } else if (message.command == CommandType.SYNC_VIDEO_CAMERA.mTag) {
            syncstatus = (SyncStatus) channel.syncStates.get(userId);
            if (syncstatus == null) {
                syncstatus = new SyncStatus();
            }
            // Same serial and change rules as for mute, applied to the camera field.
            if (message.serial * 1L > syncstatus.cameraSerial) {
                if (syncstatus.cameraSerial < 0L || (syncstatus.cameraSerial >= 0L) && syncstatus.camera.booleanValue() != message.status.camera.booleanValue())
                    changed = true;
                else
                    changed = false;
                syncstatus.cameraSerial = message.serial;
                syncstatus.camera = message.status.camera;
                channel.syncStates.put(Long.valueOf(userId), syncstatus);
                if (changed && channel.listener != null)
                    channel.listener.onCameraChanged(userId, syncstatus.camera.booleanValue());
            }
        } else if (message.command == CommandType.SYNC_MODE.mTag) {
            syncstatus = (SyncStatus) channel.syncStates.get(userId);
            if (syncstatus == null) {
                syncstatus = new SyncStatus();
            }
            // Same rules again for mode, compared as int values.
            if (message.serial * 1L > syncstatus.modeSerial) {
                if (syncstatus.modeSerial < 0L || (syncstatus.modeSerial >= 0L) && syncstatus.mode.intValue() != message.status.mode.intValue())
                    changed = true;
                else
                    changed = false;
                syncstatus.modeSerial = message.serial;
                syncstatus.mode = message.status.mode;
                channel.syncStates.put(Long.valueOf(userId), syncstatus);
                if (changed && channel.listener != null)
                    channel.listener.onModeChanged(userId, syncstatus.mode.intValue());
            }
        } else if (message.command == CommandType.SYNC_RECORD.mTag) {
            syncstatus = (SyncStatus) channel.syncStates.get(userId);
            if (syncstatus == null) {
                syncstatus = new SyncStatus();
            }
            // Same rules again for record.
            if (message.serial * 1L > syncstatus.recordSerial) {
                if (syncstatus.recordSerial < 0L || (syncstatus.recordSerial >= 0L) && syncstatus.record.booleanValue() != message.status.record.booleanValue())
                    changed = true;
                else
                    changed = false;
                syncstatus.recordSerial = message.serial;
                syncstatus.record = message.status.record;
                channel.syncStates.put(Long.valueOf(userId), syncstatus);
                if (changed && channel.listener != null)
                    channel.listener.onRecordChanged(userId, syncstatus.record.booleanValue());
            }
        } else if (message.command == CommandType.SYNC_ALL_STATUS.mTag) {
            // Each field present in the combined status is checked against its own serial, so one
            // message can update some fields and skip others whose stored serial is already newer.
            // Callbacks fire in the order mode, camera, mute, record.
            syncstatus = (SyncStatus) channel.syncStates.get(userId);
            boolean isNew = false;
            if (syncstatus == null) {
                syncstatus = new SyncStatus();
                isNew = true;
            }
            if (message.status.mode != null) {
                changed = false;
                if (message.serial * 1L > syncstatus.modeSerial) {
                    // This reduces to: unchanged only when a value is already stored and equals
                    // the new one; a first value or a different one counts as changed.
                    if (syncstatus.modeSerial >= 0L && (syncstatus.modeSerial < 0L || syncstatus.mode.equals(message.status.mode)))
                        changed = false;
                    else
                        changed = true;
                    syncstatus.modeSerial = message.serial;
                    syncstatus.mode = message.status.mode;
                }
                if (changed && channel.listener != null)
                    channel.listener.onModeChanged(userId, syncstatus.mode.intValue());
            }
            if (message.status.camera != null) {
                changed = false;
                if (message.serial * 1L > syncstatus.cameraSerial) {
                    if (syncstatus.cameraSerial >= 0L && (syncstatus.cameraSerial < 0L || syncstatus.camera.equals(message.status.camera)))
                        changed = false;
                    else
                        changed = true;
                    syncstatus.cameraSerial = message.serial;
                    syncstatus.camera = message.status.camera;
                }
                if (changed && channel.listener != null)
                    channel.listener.onCameraChanged(userId, syncstatus.camera.booleanValue());
            }
            if (message.status.mute != null) {
                changed = false;
                if (message.serial * 1L > syncstatus.muteSerial) {
                    if (syncstatus.muteSerial >= 0L && (syncstatus.muteSerial < 0L || syncstatus.mute.equals(message.status.mute)))
                        changed = false;
                    else
                        changed = true;
                    syncstatus.muteSerial = message.serial;
                    syncstatus.mute = message.status.mute;
                }
                if (changed && channel.listener != null)
                    channel.listener.onAudioMuteChanged(userId, syncstatus.mute.booleanValue());
            }
            if (message.status.record != null) {
                changed = false;
                if (message.serial * 1L > syncstatus.recordSerial) {
                    // Unlike the other fields, a first record value counts as changed only when it
                    // is true. A first false is stored without a callback, and later values are
                    // reported when they differ.
                    if (syncstatus.recordSerial < 0L && message.status.record.booleanValue() || syncstatus.recordSerial >= 0L && !syncstatus.record.equals(message.status.record))
                        changed = true;
                    else
                        changed = false;
                    syncstatus.recordSerial = message.serial;
                    syncstatus.record = message.status.record;
                }
                if (changed && channel.listener != null)
                    channel.listener.onRecordChanged(userId, syncstatus.record.booleanValue());
            }
            // An existing status was mutated in place, so only a new one is put into the map; it
            // is stored even if every field was skipped, keeping serials of -1.
            if (isNew)
                channel.syncStates.put(Long.valueOf(userId), syncstatus);
        } else {
            // Unknown commands are only logged; if their serial is non-negative they were still
            // acknowledged above.
            OrcTrace.info("RTC_CONTROL", (new StringBuilder()).append("unsupported command ->").append(message.command).toString());
        }
    }
}
