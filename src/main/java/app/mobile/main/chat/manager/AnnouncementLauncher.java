/*
 * Stops whatever the shared voice player is playing; nothing else happens on open.
 */
package app.mobile.main.chat.manager;

import android.app.Activity;

import app.core.mobile.chat.helper.VoicePlayer;

/**
 * Gets the chat screen ready for an announcement or a recording: the voice that plays stops.
 */
public class AnnouncementLauncher {

    public static void open(Activity activity) {
        VoicePlayer.getInstance().stop();
    }
}
