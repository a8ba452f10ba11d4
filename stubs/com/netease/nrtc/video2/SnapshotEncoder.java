// Stand-in for the NetEase NRTC SDK's snapshot writer (com.netease.nrtc.video2.SnapshotEncoder):
// saves an RGB565 preview frame as a JPEG in the app's files and returns its path (null on failure).
package com.netease.nrtc.video2;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class SnapshotEncoder {
    public static String encode(Context context, VideoFrame2 frame) {
        if (frame == null || frame.data == null || frame.format != 7 || frame.width <= 0 || frame.height <= 0) {
            return null;
        }
        FileOutputStream out = null;
        try {
            Bitmap bitmap = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.RGB_565);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frame.data, 0, frame.width * frame.height * 2));
            File file = new File(context.getFilesDir(), "snapshot_" + frame.timestamp + ".jpg");
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? file.getAbsolutePath() : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
