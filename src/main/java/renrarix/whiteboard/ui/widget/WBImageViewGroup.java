/*
 * Relative layout that hands the sizes from each incoming measure spec to an optional
 * OnMeasureListener before measuring itself as usual.
 */
package renrarix.whiteboard.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class WBImageViewGroup extends RelativeLayout {

    /**
     * Receives only the spec sizes, without their modes; an UNSPECIFIED spec can report 0.
     */
    public interface OnMeasureListener {
        void onMeasure(int widthSize, int heightSize);
    }

    private OnMeasureListener onMeasureListener;

    public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
        this.onMeasureListener = onMeasureListener;
    }

    public WBImageViewGroup(Context context) {
        super(context);
    }

    public WBImageViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WBImageViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WBImageViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The listener runs before super.onMeasure, so anything it changes on the children is used
        // in this same measure pass.
        if (onMeasureListener != null) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            onMeasureListener.onMeasure(widthSize, heightSize);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
