/*
 * Brings the main tab activity forward with the "switchToHomeTab" extra set to true, starting it
 * through the viewer fragment. FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
 * main tab instance in the task instead of stacking a new copy. The parameter is not read.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

@JsClientName(name = "CLIENT_GOTO_HOME_TAB")
public class GotoHomeTabExecutor extends BaseJsClient {
    public GotoHomeTabExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String param) {
        Intent intent = new Intent(getViewerFragment().getContext(), MainTabActivity.class);
        intent.putExtra("switchToHomeTab", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getViewerFragment().startActivity(intent);
    }
}
