/*
 * Carries the packet id and the Context of the chat screen meant to open the packet. Both are set
 * once at construction, and the target tells receivers which of the open chat screens should act.
 */
package shared.main.mobile.chat.event;

import android.content.Context;

/**
 * Posted to open a red packet in the chat screen that shows it.
 */
public class RedPacketEvent {
    private final Context target;
    private final String packetId;

    public RedPacketEvent(Context target, String packetId) {
        this.target = target;
        this.packetId = packetId;
    }

    public Context getTarget() {
        return target;
    }

    public String getPacketId() {
        return packetId;
    }
}
