/*
 * Draws the latest preview frame and, if a snapshot was requested, saves that same frame. The
 * render step and the snapshot step share the sender's render lock, so setRenderView cannot swap
 * or release the renderer while the frame is being drawn. After that, previewPending is set back
 * to true so the sender may prepare and queue the next preview.
 */
package com.netease.nrtc.video2.sender;

import android.text.TextUtils;

import com.netease.nrtc.video2.SnapshotEncoder;

import java.nio.ByteBuffer;

final class PreviewTask implements Runnable {

    private VideoSender owner;

    PreviewTask(VideoSender owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        synchronized (owner.renderLock) {
            if (owner.renderer != null) {
                ByteBuffer buffer = owner.renderer.prepareBuffer(owner.previewFrame.width, owner.previewFrame.height);
                buffer.put(owner.previewFrame.data, 0, owner.previewFrame.dataLen);
                owner.renderer.render();
            }
            // compareAndSet consumes the request, so one request produces one encode and one
            // onSnapshot callback, reporting success with the path or failure with null.
            if (owner.snapshotPending.compareAndSet(true, false)) {
                String path = SnapshotEncoder.encode(owner.context, owner.previewFrame);
                if (!TextUtils.isEmpty(path)) {
                    owner.listener.onSnapshot(owner.channelId, true, path);
                } else {
                    owner.listener.onSnapshot(owner.channelId, false, null);
                }
            }
        }
        owner.previewPending.set(true);
    }

}
