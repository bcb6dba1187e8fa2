package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.resource.ui.CreateSubjectActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.common.util.StringUtils2;

/**
 * Opens the create-subject screen.
 */
@JsClientName(name = "CLIENT_CREATE_SPECIAL")
public class CreateSpecialHandler extends BaseJsClient {
    public CreateSpecialHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private void openCreateSubject() {
        // Nothing is launched once the host is finishing.
        if (hostActivity.isFinishing()) return;

        Intent intent = new Intent(hostActivity, CreateSubjectActivity.class);
        intent.putExtra("type", 30720);
        hostActivity.startActivity(intent);
    }

    @Override
    public void handle(String message) {
        // An empty message is ignored even though its content is never read.
        if (StringUtils2.isEmpty(message)) {
            return;
        }

        openCreateSubject();
    }
}
