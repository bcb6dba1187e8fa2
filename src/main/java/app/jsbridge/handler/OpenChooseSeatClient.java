/*
 * Opens the seat-choosing screen from the current activity each time the page calls this client.
 * The message is not read.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.reserveseat.ui.ChooseSeatMainActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

//跳转选座位
@JsClientName(name = "CLIENT_OPEN_CHOOSE_SEAT")
public class OpenChooseSeatClient extends BaseJsClient {

    public OpenChooseSeatClient(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String message) {
        // No extras are added, so the seat screen starts with no data from the page.
        Intent intent = new Intent(activity, ChooseSeatMainActivity.class);
        activity.startActivity(intent);
    }
}
