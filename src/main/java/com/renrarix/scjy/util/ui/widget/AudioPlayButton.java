/*
 * Animates a play icon by showing three drawables in turn every 500 ms while playing. The loop is
 * driven by messages posted to its own NormalHandler, which calls handleMessage back with them.
 * startAudio begins the loop only if it is not already running, and stopAudio cancels the pending
 * message and restores the default icon. Before drawing, the canvas is turned by a settable angle
 * around the view's centre.
 */
package com.renrarix.scjy.util.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.util.io.HandlerCallback;
import com.renrarix.scjy.util.io.NormalHandler;

/**
 * 播放语音按钮
 * 
 */
public class AudioPlayButton extends ImageView implements HandlerCallback
{
	/**
	 * One message id serves both the first frame and every delayed repeat, so removing it stops
	 * the whole loop.
	 */
	private static final int	MSG_AUDIO_START	= 1;
	
	private int					mDefaultPlayResId;									// 默认播放按钮图标
	private int					mPlayResId1;											// 播放按钮图标1
	private int					mPlayResId2;											// 播放按钮图标2
	private int					mPlayResId3;											// 播放按钮图标3
	
	private boolean				mPlaying;											// 是否正在播放标志
	private float				mRotateDegree;
	/**
	 * Selects which of the three frame ids is shown next, always kept within 0 to 2.
	 */
	private int					mImageIndex;
	
	protected NormalHandler<HandlerCallback> mHandler;
	
	public AudioPlayButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mDefaultPlayResId = R.drawable.ic_audio_play3;
		mPlayResId1 = R.drawable.ic_audio_play1;
		mPlayResId2 = R.drawable.ic_audio_play2;
		mPlayResId3 = R.drawable.ic_audio_play3;
		mHandler = new NormalHandler<HandlerCallback>(this);
	}

	public AudioPlayButton(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public AudioPlayButton(Context context)
	{
		this(context, null);
	}
	
	public void startAudio()
	{
		// Without this guard a second call would start a second message chain and double the frame
		// rate.
		if (!mPlaying)
		{
			mPlaying = true;
			mHandler.sendEmptyMessage(MSG_AUDIO_START);
			mImageIndex = 0;
		}
	}
	
	public void stopAudio()
	{
		mPlaying = false;
		// Removing the pending delayed message ends the self-rescheduling loop, and clearing
		// mPlaying lets startAudio start it again.
		mHandler.removeMessages(MSG_AUDIO_START);
		setImageResource(mDefaultPlayResId);
	}
	
	/**
	 * 设置播放图标转动的角度
	 * @param rotateDegree		角度
	 * @return void
	 */
	public void setRotateDegree(float rotateDegree)
	{
		mRotateDegree = rotateDegree;
	}
	
	/**
	 * 设置默认的播放图标
	 * @param defaultPlayResId    '默认播放图标对应的资源ID'
	 * @return void
	 */
	public void setDefaultPlayResId(int defaultPlayResId)
	{
		mDefaultPlayResId = defaultPlayResId;
	}
	
	public void setPlayResId1(int playResId1)
	{
		mPlayResId1 = playResId1;
	}
	
	public void setPlayResId2(int playResId2)
	{
		mPlayResId2 = playResId2;
	}
	
	public void setPlayResId3(int playResId3)
	{
		mPlayResId3 = playResId3;
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		canvas.save();
		// The pivot is the centre in integer pixels; a 200 by 101 view turns about (100, 50).
		canvas.rotate(mRotateDegree, getWidth() / 2, getHeight() / 2);
		super.draw(canvas);
	}
	
	private int getImageResourceId()
	{
		int resId = mPlayResId1;
		// Any index outside 0 to 2 falls back to the first frame.
		switch (mImageIndex)
		{
			case 0:
				resId = mPlayResId1;
				break;
				
			case 1:
				resId = mPlayResId2;
				break;
				
			case 2:
				resId = mPlayResId3;
				break;
		}
		return resId;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case MSG_AUDIO_START:
				setImageResource(getImageResourceId());
				mImageIndex++;
				// The index runs 0, 1, 2, 0, so the frames cycle 1, 2, 3, 1 and a full cycle takes
				// 1.5 seconds.
				mImageIndex = mImageIndex > 2 ? 0 : mImageIndex;
				// The handler reschedules itself, so the animation continues until stopAudio
				// removes the message.
				mHandler.sendEmptyMessageDelayed(MSG_AUDIO_START, 500);
				break;
		}
	}
}
