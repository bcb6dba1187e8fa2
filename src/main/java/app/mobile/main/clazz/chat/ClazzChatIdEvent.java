/*
 * Carries one Clazz, set at construction and read back unchanged through getClazz.
 */
package app.mobile.main.clazz.chat;

import com.elnoren.fanya.common.model.Clazz;

/**
 * Posted when a class got its chat: the class with its chat id.
 */
public class ClazzChatIdEvent {
    private final Clazz clazz;

    public ClazzChatIdEvent(Clazz clazz) {
        this.clazz = clazz;
    }

    public Clazz getClazz() {
        return clazz;
    }
}
