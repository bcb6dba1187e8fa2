/*
 * A dialog button listener that builds a failure result and sends it through the location client.
 * The page thus gets an answer even when the user declines.
 */
package app.jsbridge.handler;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user left the location service off: the page is told that no location was found.
 */
public class LocationServiceCancelListener implements DialogInterface.OnClickListener {
    private final LocationClient client;

    public LocationServiceCancelListener(LocationClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            JSONObject obj = new JSONObject();
            // A result of 0 marks the failure, and the errMsg text goes to the page as is. The
            // JSONException can only come from the puts, which do not fail here.
            obj.put("result", 0);
            obj.put("errMsg", "位置信息服务未开启");
            client.triggerEvent(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
