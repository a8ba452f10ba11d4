/*
 * Plays one local audio file at a time through a single shared MediaPlayer held by a lazily
 * created singleton, and keeps a screen-dim wake lock while sound is playing. playMedia creates
 * the instance if needed, resets the player and starts the given file; resumeMedia, pauseMedia and
 * stopMedia act on that same instance and do nothing before it exists. The lock is taken on start
 * or resume and dropped on pause, stop or completion, and completion also sends an
 * audio-play-complete broadcast.
 */
package com.renrarix.scjy.util.manager;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.PowerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class MediaPlayerMachine {

    private static MediaPlayerMachine mInstance;

    private MediaPlayer mMediaPlayer;
    private Context mContext;

    private PowerManager.WakeLock mWakeLock;

    private boolean mPause;

    private MediaPlayerMachine(Context context) {
        mMediaPlayer = new MediaPlayer();
        mContext = context;
    }

    /**
     * Only the context from the first call is kept; later calls return the existing instance and
     * ignore their context argument.
     */
    public static synchronized MediaPlayerMachine getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MediaPlayerMachine(context);
        }
        return mInstance;
    }

    public static void playMedia(Context context, String mediaFilePath) {
        getInstance(context);
        try {
            if (mInstance.mMediaPlayer.isPlaying()) {
                mInstance.mMediaPlayer.stop();
            }
            mInstance.mMediaPlayer.setOnCompletionListener(mInstance.mOnCompletionListener);
            // Reset returns the player to the idle state so a new data source can be set after
            // earlier playback.
            mInstance.mMediaPlayer.reset();

            File file = new File(mediaFilePath);
            // Plays from the opened stream's file descriptor; a missing file throws here and is
            // only logged.
            mInstance.mMediaPlayer.setDataSource(getFileInputStream(file).getFD());
            mInstance.mMediaPlayer.prepare();
            mInstance.mMediaPlayer.start();

            acquireWakeLock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static FileInputStream getFileInputStream(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    public static void resumeMedia() {
        // mPause is set only by pauseMedia, so resuming after stop or completion does nothing.
        if (mInstance != null && mInstance.mPause) {
            mInstance.mMediaPlayer.start();
            mInstance.mPause = false;

            acquireWakeLock();
        }
    }

    public static void pauseMedia() {
        if (mInstance != null && mInstance.mMediaPlayer.isPlaying()) {
            mInstance.mMediaPlayer.pause();
            mInstance.mPause = true;

            releaseWakeLock();
        }
    }

    public static void stopMedia() {
        if (mInstance != null) {
            mInstance.mMediaPlayer.stop();
            mInstance.mPause = false;

            releaseWakeLock();
        }
    }

    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Tells listeners the track ended so they can update their state.
            Intent broadcast = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_AUDIO_PLAY_COMPLETE));
            mContext.sendBroadcast(broadcast);
            releaseWakeLock();
        }
    };

    /**
     * Expects the singleton to exist already.
     */
    public static void acquireWakeLock() {
        // A new lock is created only when none is held; release clears the field, so the next
        // acquire builds a fresh one.
        if (mInstance.mWakeLock == null) {
            PowerManager pm = (PowerManager) mInstance.mContext.getSystemService(Context.POWER_SERVICE);
            mInstance.mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE,
                    "My Lock");
            mInstance.mWakeLock.acquire();
        }
    }

    public static void releaseWakeLock() {
        if (mInstance != null && mInstance.mWakeLock != null && mInstance.mWakeLock.isHeld()) {
            mInstance.mWakeLock.release();
            mInstance.mWakeLock = null;
        }
    }
}
