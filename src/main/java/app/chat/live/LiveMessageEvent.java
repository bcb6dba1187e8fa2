/*
 * Immutable value object that carries a Context, a chat id string, an AttChatCourse and an int
 * live status from the poster to its receiver. All four fields are final and set once in the
 * constructor. The getters return them unchanged, so the receiver sees exactly what the poster
 * passed.
 */
package app.chat.live;

import android.content.Context;

import com.elnoren.mobile.chat.AttChatCourse;

/**
 * Posted by a live card to have the chat screen that shows it open the live stream.
 */
public class LiveMessageEvent {
    private final Context target;
    private final String chatId;
    private final AttChatCourse liveInfo;
    private final int liveStatus;

    /**
     * chatId: the live stream's JSON as the card holds it.
     */
    public LiveMessageEvent(Context target, String chatId, AttChatCourse liveInfo, int liveStatus) {
        this.target = target;
        this.chatId = chatId;
        this.liveInfo = liveInfo;
        this.liveStatus = liveStatus;
    }

    public Context getTarget() {
        return target;
    }

    public String getChatId() {
        return chatId;
    }

    public AttChatCourse getLiveInfo() {
        return liveInfo;
    }

    public int getLiveStatus() {
        return liveStatus;
    }
}
