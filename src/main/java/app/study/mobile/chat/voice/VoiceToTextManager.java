/*
 * Reads the voice-to-text result of a message from the shared VoiceToTextCache through one
 * process-wide instance.
 */
package app.study.mobile.chat.voice;

import com.elnoren.mobile.chat.bean.VoiceToTextCacheBean;

import app.core.mobile.chat.util.VoiceToTextCache;

/**
 * The text converted from voice messages.
 */
public class VoiceToTextManager {
    private static final VoiceToTextManager INSTANCE = new VoiceToTextManager();

    public static VoiceToTextManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns whatever the cache holds for the id, which may be null when nothing was converted.
     */
    public VoiceToTextCacheBean getBean(String messageId) {
        return VoiceToTextCache.getInstance().get(messageId);
    }
}
