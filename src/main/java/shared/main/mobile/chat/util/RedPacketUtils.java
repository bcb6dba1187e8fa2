/*
 * Builds an intent for ChatRedPaperActivity that carries the packet id and the source under the
 * keys packetId and source, then starts it from the given context.
 */
package shared.main.mobile.chat.util;

import android.content.Context;
import android.content.Intent;

import app.mobile.main.chat.ui.ChatRedPaperActivity;

/**
 * Opens red packets.
 */
public class RedPacketUtils {

    /** Opens the red packet screen on the packet; source tells a group chat from a private one. */
    public static void openPacket(Context context, String packetId, int source) {
        Intent intent = new Intent(context, ChatRedPaperActivity.class);
        intent.putExtra("packetId", packetId);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }
}
