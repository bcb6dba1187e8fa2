/*
 * Sends the web view back to its home page. When the host activity was opened as a new web page,
 * it instead finishes with a result naming this protocol, so the previous page repeats the step.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

@JsClientName(name = "CLIENT_BACK_HOME")
public class BackHomeHandler extends BaseJsClient {
    public BackHomeHandler(Activity host, WebClient webClient) {
        super(host, webClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String protocalName = data.getStringExtra("protocalName");
            // A result tagged with this protocol name means a child page closed through
            // goBackHome, so this page goes home too; the chain unwinds until a page not opened as
            // new calls webClient.goHome.
            if (matchesName(protocalName)) {
                goBackHome();
            }
        }
    }

    @Override
    public void handle(String jsonParams) {
        goBackHome();
    }

    public void goBackHome() {
        boolean fromOpenWebPage = false;
        Intent i = getActivity().getIntent();
        if (i != null) {
            // The extra defaults to false, so an activity started without it goes home in place.
            fromOpenWebPage = i.getBooleanExtra("isNewWebPage", false);
        }
        if (fromOpenWebPage) {
            Intent data = new Intent();
            data.putExtra("protocalName", getClientName());
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        } else {
            webClient.goHome();
        }
    }
}
