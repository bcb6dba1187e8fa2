/*
 * Vibrates the device for the number of milliseconds the page asks for. The duration defaults to
 * 200 when data is empty or cannot be parsed, and a zero or negative value skips vibration.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONObject;
import app.common.util.StringUtils2;

@JsClientName(name = "CLIENT_SENSOR_VIBRATOR")
public class VibratorClient extends BaseJsClient {

    public VibratorClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        long miniSecond;
        if (!StringUtils2.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // optLong also returns 200 when milliseconds is absent or cannot be read as a
                // number.
                miniSecond = jsonObject.optLong("milliseconds", 200);
            } catch (Exception e) {
                miniSecond = 200;
                e.printStackTrace();
            }
        } else {
            miniSecond = 200;
        }
        // A null viewer fragment, activity or vibrator makes the lookup throw, and the Throwable
        // catch absorbs that too.
        if (miniSecond > 0) {
            try {
                Vibrator vibrator = (Vibrator) getViewerFragment().getActivity()
                        .getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                vibrator.vibrate(miniSecond);
            } catch (Throwable e) {
                // 震动失败时忽略
            }
        }
    }
}
