/*
 * Declares one callback method that hands over an ImageEntity and its Bitmap together.
 */
package util.image;

import android.graphics.Bitmap;

public interface ImageCallback {
    void onImageComplete(ImageEntity imageEntity, Bitmap bm);
}
