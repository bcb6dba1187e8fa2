/*
 * Sends a GET to the stop address on a background task and returns at once; the reply is not
 * looked at. The address gets the puid filled in and then passes through ApiUrls.forServer.
 */
package app.mobile.screencast.core.socket;

import app.common.util.HttpUtils;
import app.core.base.util.TaskRunner;
import app.net.ApiUrls;

/**
 * Tells the classroom screen that a user's screen cast ends.
 */
public class ScreenCastSender {
    private static final String STOP_URL = "https://screencast.example/cast/stop?puid=%s";
    private static final ScreenCastSender INSTANCE = new ScreenCastSender();

    public static ScreenCastSender getInstance() {
        return INSTANCE;
    }

    public void stop(final String puid) {
        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The %s in STOP_URL takes the puid, so puid 7 ends the address with puid=7.
                HttpUtils.get(ApiUrls.forServer(String.format(STOP_URL, puid)));
            }
        });
    }
}
