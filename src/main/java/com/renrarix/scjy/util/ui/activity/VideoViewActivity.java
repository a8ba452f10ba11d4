/*
 * Plays the local video named by extra_urls full screen on a black background with media controls.
 * It closes when playback ends or fails, and closes at once with a toast when the path is
 * rejected. onPause pauses playback and onDestroy stops it.
 */
package com.renrarix.scjy.util.ui.activity;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.io.FileUtil;

/**
 * 类描述：视频播放Activity，播放 extra_urls 指定的本地视频文件，播完关闭 <br>
 */
public class VideoViewActivity extends BaseActivity
{
    public static final String EXTRA_URLS = "extra_urls";

    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FrameLayout fl = new FrameLayout(this);
        fl.setBackgroundColor(Color.BLACK);
        // The view is created before the path check, so onPause and onDestroy can use it even when
        // the activity closes early.
        mVideoView = new VideoView(this);
        fl.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(fl);

        String path = getIntent().getStringExtra(EXTRA_URLS);
        // FileUtil.isEmptyFile decides whether the path is usable; a rejected path ends the
        // activity before any listener or path is set on the view.
        if (FileUtil.isEmptyFile(path))
        {
            NormalUtil.showToast(mBaseActivity, "视频文件不存在");
            finish();
            return;
        }

        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                finish();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                NormalUtil.showToast(mBaseActivity, "视频无法播放");
                finish();
                // Returning true marks the error as handled, so MediaPlayer doesn't also call the
                // completion listener.
                return true;
            }
        });
        mVideoView.setVideoPath(path);
        mVideoView.start();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (mVideoView.isPlaying())
        {
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy()
    {
        // stopPlayback releases the player before the activity is torn down.
        mVideoView.stopPlayback();
        super.onDestroy();
    }
}
