/*
 * Opens the group task screen without reading the parameter. The Intent is built from the
 * activity, but the start goes through the viewer fragment's startActivity.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.course.grouptask.GroupTaskActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

@JsClientName(name = "CLIENT_OPEN_GROUP_TASK")
public class OpenGroupTaskExecutor extends BaseJsClient {
    public OpenGroupTaskExecutor(final Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String param) {
        Intent intent = new Intent(activity, GroupTaskActivity.class);
        getViewerFragment().startActivity(intent);
    }
}
