/*
 * Static helpers that request transient audio focus on the music stream and later abandon it
 * through the system AudioManager, passing no focus-change listener either time.
 */
package util.base;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusMananger {
	public static void requestAudioFocus(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}

	public static void abandonAudioFocus(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.abandonAudioFocus(null);
	}
}
