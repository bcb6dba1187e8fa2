/*
 * Carries the voice message that just ended, set once at construction and read with getVoice.
 */
package shared.main.mobile.chat.event;

import com.hyphenate.chat.EMMessage;

/**
 * Posted when a voice message ended, to play the next one.
 */
public class PlayNextVoiceEvent {
    private final EMMessage voice;

    public PlayNextVoiceEvent(EMMessage voice) {
        this.voice = voice;
    }

    public EMMessage getVoice() {
        return voice;
    }
}
