/*
 * Builds a dialog around a plain EditText. On OK, it merges the typed text into the page's own
 * JSON before answering.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens an input for a comment on the resource; the page gets its JSON back with the comment as "content".
 */
@JsClientName(name = "CLIENT_RESCOMMENT_EDIT")
public class ResCommentEditExecutor extends BaseJsClient {

    public ResCommentEditExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        final EditText input = new EditText(activity);
        new AlertDialog.Builder(activity)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        // The page's JSON is parsed only on OK. A cancel, or JSON that fails to
                        // parse, sends nothing back.
                        JSONObject result = new JSONObject(json);
                        // Overwrites any "content" the page sent. An empty input is still sent, as
                        // an empty string.
                        result.put("content", input.getText().toString());
                        triggerEvent(result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
