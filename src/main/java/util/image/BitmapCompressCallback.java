/*
 * Callback fired after each compression entity has been processed.
 */
package util.image;

public interface BitmapCompressCallback {
    void onBitmapCompressComplete(BitmapCompressEntity bitmapCompressEntity);
}
