/*
 * Closes the web app screen by finishing the host activity with RESULT_OK and a goBack extra set
 * to true, which the launching screen can read in its own onActivityResult.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

@JsClientName(name = "CLIENT_EXIT_WEBAPP")
public class ExitWebappHandler extends BaseJsClient {
    public ExitWebappHandler(Activity host, WebClient webClient) {
        super(host, webClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the base class; no result is consumed here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handle(String jsonParams) {
        exitWithResult();
    }

    public void exitWithResult() {
        Intent data = new Intent();
        data.putExtra("goBack", true);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
