/*
 * An ImageView that animates an audio-playing indicator by cycling three level drawables while
 * playing, and shows the default drawable otherwise. playAudio posts a message to a handler built
 * with this view as its callback. handleMessage shows the current frame, advances imageIndex and
 * reposts itself every 500 ms. stopAudio removes the pending message and restores the default
 * image.
 */
package util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renrarix.scjy.R;

import util.base.HandlerCallback;
import util.base.NormalHandler;

/**
 * 带有声音播放效果的按钮，会自动转换播放状态
 */
public class AudioPlayButton extends ImageView implements HandlerCallback {
	
	private Drawable defaultDrawable;
	
	private Drawable level1Drawable;
	
	private Drawable level2Drawable;
	
	private Drawable level3Drawable;
	
	private int imageIndex;
	
	private boolean playing;
	
	private float rotateDegree;
	
	public AudioPlayButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(attrs);
	}
	
	public AudioPlayButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public AudioPlayButton(Context context) {
		this(context, null);
	}
	
	private void init(AttributeSet attrs) {
		// Drawables are read by styleable index 0 to 3, so their order must match the declared
		// attributes.
		TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.AudioPlayButton);
		
		defaultDrawable = t.getDrawable(0);
		level1Drawable = t.getDrawable(1);
		level2Drawable = t.getDrawable(2);
		level3Drawable = t.getDrawable(3);

		setImageDrawable(defaultDrawable);
	}
	
	public void playAudio() {
		if (!playing) {
			playing = true;
			handler.sendEmptyMessage(MSG_AUDIO_START);
			// The posted message is handled later, so this reset still takes effect before the
			// first frame and playback always starts at level1.
			imageIndex = 0;
		}
	}
	
	public void stopAudio() {
		playing = false;
		// Each frame queues the next one, so removing the pending message ends the loop.
		handler.removeMessages(MSG_AUDIO_START);

		setImageDrawable(defaultDrawable);
	}
	
	public void setRotateDegree(float rotateDegree) {
		this.rotateDegree = rotateDegree;
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		// Rotates about the view's centre, e.g. a 100x40 view pivots at (50, 20).
		canvas.rotate(rotateDegree, getWidth()/2, getHeight()/2);
		super.draw(canvas);
	}
	
	private Drawable getImageDrawable() {
		Drawable drawable = defaultDrawable;
		// Index 0, 1 and 2 map to level1, level2 and level3.
		switch (imageIndex) {
		case 0:
			drawable = level1Drawable;
			break;
		case 1:
			drawable = level2Drawable;
			break;
		case 2:
			drawable = level3Drawable;
			break;
		}
		return drawable;
	}
	
	private static final int MSG_AUDIO_START = 1;

	protected NormalHandler<HandlerCallback> handler = new NormalHandler<HandlerCallback>(this);

	@Override
	public void handleMessage(Message msg) {
        switch (msg.what){
		case MSG_AUDIO_START: {
				setImageDrawable(getImageDrawable());
				
				imageIndex++;
				// After level3 shows, index 3 wraps to 0.
				imageIndex = (imageIndex > 2) ? 0 : imageIndex;
				
				handler.sendEmptyMessageDelayed(MSG_AUDIO_START, 500);
			}
		   break;
	    }
	}
}
