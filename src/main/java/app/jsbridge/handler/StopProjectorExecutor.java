/*
 * Stops the current projection only when the manager exists and has a session; otherwise nothing
 * happens.
 */
package app.jsbridge.handler;

import android.app.Activity;
import app.client.mobile.projection.screen.ProjectorManager;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Stops projecting, when a projection runs.
 */
@JsClientName(name = "CLIENT_STOP_PROJECTOR")
public class StopProjectorExecutor extends BaseJsClient {

    public StopProjectorExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        ProjectorManager projectorManager = ProjectorManager.getInstance();
        if (projectorManager != null && projectorManager.getSession() != null) {
            // The page's JSON is handed to stopProjection unchanged, and no answer goes back to
            // the page.
            projectorManager.stopProjection(json);
        }
    }
}
