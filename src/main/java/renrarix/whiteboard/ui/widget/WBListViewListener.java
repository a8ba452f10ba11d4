/*
 * Callbacks from the whiteboard views: touch-down notices, page changes, and local strokes and
 * clears given as fractions, page-based from WBListView and image-based from WBImageView, with
 * imageId and size.
 */
package renrarix.whiteboard.ui.widget;

public interface WBListViewListener {

    void onTouch();

    void onPageChanged(float scrollProgress, int pageCur, int pageCount, boolean smooth);

    void onTouchEvent(int pathIndex, int action, float x, float y, int color, float strokeWidth, boolean eraser);

    void onClearScreen(float left, float top, float right, float bottom, float strokeWidth);

    void onTouchEvent(int imageId, int pathIndex, int action, float x, float y, int color, float strokeWidth, boolean eraser, int width, int height);

    void onClearScreen(int imageId, float left, float top, float right, float bottom, float strokeWidth, int width, int height);
}
