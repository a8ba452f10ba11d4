/*
 * Reacts to wired headset plug broadcasts by setting the AudioSession's wiredHeadsetOn flag and
 * routing audio to or away from the speaker.
 */
package com.netease.nrtc.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

 final class HeadsetPlugReceiver extends BroadcastReceiver {

    private AudioSession conversion;

    HeadsetPlugReceiver(AudioSession session) {
        super();
        conversion = session;

    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean speakerOn = false;
        if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
            // State 1 (plugged in) always turns the speaker off; states other than 0 and 1 are
            // ignored.
            switch (intent.getIntExtra("state", 0)) {
                default:
                    break;

                case 1:
                    conversion.wiredHeadsetOn = true;
                    conversion.setSpeakerOn(false);
                    break;

                case 0:
                    Log.e("RtcAudioSession", "headsetPluginReceiver");
                    conversion.wiredHeadsetOn = false;
                    // On unplug the speaker is forced on when audioMode is 2; otherwise the
                    // session's defaultSpeakerOn is used if set, with off as the fallback.
                    if (conversion.audioMode == 2)
                        speakerOn = true;
                    else if (conversion.defaultSpeakerOn != null)
                        speakerOn = conversion.defaultSpeakerOn.booleanValue();
                    conversion.setSpeakerOn(speakerOn);
                    break;
            }
        }
    }
}
