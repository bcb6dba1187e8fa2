/*
 * Ends the editor screen when JS reports an edit is done, returning the raw message to the
 * starting activity as RESULT_OK under the extra key Vaule.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

@JsClientName(name = "CLIENT_RICHEIDTOR_EDIT_DONE")
public class RichEditorEditDoneHandler extends BaseJsClient {

    public RichEditorEditDoneHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String message) {
        Intent intent = new Intent();
        intent.putExtra("Vaule", message);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
