/*
 * Hands the page's whole JSON to the resource picker as its "data" extra and passes the picked
 * resource back as a string.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import com.elnoren.mobile.resource.ResourceActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Lets the user pick one of their resources and answers the page with it.
 */
@JsClientName(name = "CLIENT_SELECT_RES")
public class SelectResExecutor extends BaseJsClient {

    public SelectResExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        Intent intent = new Intent(activity, ResourceActivity.class);
        intent.putExtra("data", json);
        // The request code comes from this client's name through the base class.
        startForResultNoFragment(intent, getRequestCode(getClientName()));
    }

    /**
     * requestCode is not checked, so any result routed to this client counts as the pick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // What the screen picked comes back as the "data" extra; a cancel answers nothing.
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("data") != null) {
            triggerEvent(data.getStringExtra("data"));
        }
    }
}
