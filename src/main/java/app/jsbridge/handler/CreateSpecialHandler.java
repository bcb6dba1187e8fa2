/*
 * Opens the subject-creation screen when a non-empty JS message arrives; only the message's
 * presence matters, never its content.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.resource.ui.CreateSubjectActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.common.util.StringUtils2;

@JsClientName(name = "CLIENT_CREATE_SPECIAL")
public class CreateSpecialHandler extends BaseJsClient {
    public CreateSpecialHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private void openCreateSubject() {
        // Skips the launch when the host activity is already finishing, so no screen is started
        // from a closing activity.
        if (activity.isFinishing()) return;

        Intent intent = new Intent(activity, CreateSubjectActivity.class);
        intent.putExtra("type", 30720);
        activity.startActivity(intent);
    }

    @Override
    public void handle(String message) {
        if (StringUtils2.isEmpty(message)) {
            return;
        }

        openCreateSubject();
    }
}
