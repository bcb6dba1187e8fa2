/*
 * Builds an AlertDialog from the page's texts and answers with the button that closed it.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.app.AlertDialog;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the page's dialog ("title", "message", "okText", "cancelText") and answers which button was pressed (1 ok, 0 cancel).
 */
@JsClientName(name = "CLIENT_SHOW_CUSTOMER_DIALOG")
public class ShowCustomerDialogExecutor extends BaseJsClient {

    public ShowCustomerDialogExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            JSONObject params = new JSONObject(json);
            // The "OK" and "Cancel" fallbacks apply only when the key is missing. Closing the
            // dialog with back calls neither button listener, so the page then gets no answer.
            new AlertDialog.Builder(activity)
                    .setTitle(params.optString("title"))
                    .setMessage(params.optString("message"))
                    .setPositiveButton(params.optString("okText", "OK"), (dialog, which) -> triggerEvent("{\"status\":1}"))
                    .setNegativeButton(params.optString("cancelText", "Cancel"), (dialog, which) -> triggerEvent("{\"status\":0}"))
                    .show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
