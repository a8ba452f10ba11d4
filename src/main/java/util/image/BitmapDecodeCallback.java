/*
 * Callback receiving a decode request and its resulting bitmap, which may be null.
 */
package util.image;

import android.graphics.Bitmap;

public interface BitmapDecodeCallback {
    void onBitmapDecodeComplete(BitmapDecodeEntity bitmapDecodeEntity, Bitmap bm);
}
