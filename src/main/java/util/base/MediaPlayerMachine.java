/*
 * Plays one audio source at a time through a single, lazily created MediaPlayer that all the
 * static methods share. Each playMedia call stops any current playback, resets the player and sets
 * looping and the completion listener. It then loads a file path or a content Uri, prepares
 * synchronously and starts. The pause flag records a pause made by pauseMedia, so resumeMedia
 * restarts only after such a pause, and stopMedia clears it. The control methods do nothing until
 * getInstance or playMedia has created the instance.
 */
package util.base;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MediaPlayerMachine {
	private MediaPlayer mediaPlayer;

	/**
	 * True only from a pauseMedia that paused a playing player until the next resume, stop or play
	 * call.
	 */
	private boolean pause;

	private MediaPlayerMachine() {
		mediaPlayer = new MediaPlayer();
	}

	private static MediaPlayerMachine instance;

	public static synchronized MediaPlayerMachine getInstance() {
		if (instance == null)
			instance = new MediaPlayerMachine();
		return instance;
	}

	public static void playMedia(String path, boolean isLoop, MediaPlayer.OnCompletionListener onCompletionListener) throws IOException {
		getInstance();

		if (instance.mediaPlayer.isPlaying()) {
			instance.mediaPlayer.stop();
		}
		instance.mediaPlayer.setOnCompletionListener(onCompletionListener);
		// reset returns the player to its idle state, which MediaPlayer requires before
		// setDataSource can be called again after an earlier playback.
		instance.mediaPlayer.reset();
		instance.pause = false;
		File file = new File(path);
		instance.mediaPlayer.setLooping(isLoop);
		instance.mediaPlayer.setDataSource(getFileInputStream(file).getFD());
		// prepare blocks the calling thread until the source is ready, so an unreadable source
		// throws IOException here before start.
		instance.mediaPlayer.prepare();
		instance.mediaPlayer.start();
	}

	public static void playMedia(Context context, Uri path, boolean isLoop, MediaPlayer.OnCompletionListener onCompletionListener) throws IOException {
		getInstance();

		if (instance.mediaPlayer.isPlaying()) {
			instance.mediaPlayer.stop();
		}
		instance.mediaPlayer.setOnCompletionListener(onCompletionListener);
		instance.mediaPlayer.reset();
		instance.pause = false;
		instance.mediaPlayer.setLooping(isLoop);
		instance.mediaPlayer.setDataSource(context, path);
		instance.mediaPlayer.prepare();
		instance.mediaPlayer.start();
	}

	private static FileInputStream getFileInputStream(File file) throws FileNotFoundException {
		return new FileInputStream(file);
	}

	public static void resumeMedia() {
		if (instance != null && instance.pause) {
			instance.mediaPlayer.start();
			instance.pause = false;
		}

	}

	public static void pauseMedia() {
		if (instance != null && instance.mediaPlayer.isPlaying()) {
			instance.mediaPlayer.pause();
			instance.pause = true;
		}
	}

	public static void stopMedia() {
		if (instance != null) {
			instance.mediaPlayer.stop();
			instance.pause = false;
		}
	}
}
