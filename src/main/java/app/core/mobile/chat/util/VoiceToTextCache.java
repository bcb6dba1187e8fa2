/*
 * Synchronized singleton map from message id to its converted-text bean. get returns null for an
 * id that was never stored or has been removed, and put overwrites an earlier bean.
 */
package app.core.mobile.chat.util;

import com.elnoren.mobile.chat.bean.VoiceToTextCacheBean;

import java.util.HashMap;
import java.util.Map;

/**
 * The voice messages converted to text, by message id.
 */
public class VoiceToTextCache {
    private static final VoiceToTextCache INSTANCE = new VoiceToTextCache();
    private final Map<String, VoiceToTextCacheBean> beans = new HashMap<>();

    public static VoiceToTextCache getInstance() {
        return INSTANCE;
    }

    public synchronized VoiceToTextCacheBean get(String messageId) {
        return beans.get(messageId);
    }

    public synchronized void put(String messageId, VoiceToTextCacheBean bean) {
        beans.put(messageId, bean);
    }

    public synchronized void remove(String messageId) {
        beans.remove(messageId);
    }
}
