/*
 * Callback interface that receives a live broadcast's status, or null when fetching it failed.
 */
package app.client.mobile.live;

import com.elnoren.mobile.live.LiveStatus;

/**
 * Told the state of a live broadcast; null when it could not be had.
 */
public interface LiveStatusListener {
    void updateLiveStatus(LiveStatus liveStatus);
}
