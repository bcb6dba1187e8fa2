/*
 * Opens a scanner screen for the page and reports the outcome back through triggerEvent. handle
 * passes the page's JSON to openScanner, which reads the config flags and starts the scan under
 * REQUEST_SCAN. When that result reaches onActivityResult, a success is sent as a quoted message
 * and a cancel as a cancelFlag.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.scan.ScanOptions;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import scanner.ScanLauncher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码
 */
@JsClientName(name = "CLIENT_BARCODE_SCANNER")
public class BarcodeScannerClient extends BaseJsClient {
    /**
     * onActivityResult acts only on results carrying this code and ignores all others.
     */
    public static final int REQUEST_SCAN = 1;

    public BarcodeScannerClient(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult( requestCode, resultCode, intent);
        if (requestCode == REQUEST_SCAN) {
            // A RESULT_OK with a null intent sends nothing, and neither does any result code other
            // than OK or CANCELED.
            if (resultCode == Activity.RESULT_OK && intent != null) {
                String code = intent.getStringExtra("SCAN_RESULT");
                // 扫码结果转义后写入 JSON
                triggerEvent(String.format("{\"message\" : %s}", JSONObject.quote(code)));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancel is reported as cancelFlag "1" rather than as a message.
                triggerEvent(String.format("{\"cancelFlag\" : \"%s\"}", 1));
            }
        }
    }

    @Override
    public void handle(String message) {
        openScanner(message);
    }

    public void openScanner(String json) {
        // Both the input and album flags start as disabled. With no JSON, invalid JSON or no
        // config object, the scanner opens with manual input and album both off.
        boolean albumUnable = true;
        boolean inputUnable = true;
        boolean lightUnable = true;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);

                String manualInputTitle = jsonObject.optString("manualInputTitle"); // 手动录入标题
                //设置界面上哪些元素显示
                JSONObject cfgobj = jsonObject.optJSONObject("config");
                if (cfgobj != null) {
                    // A flag stays disabled only when its config value is exactly 1, and a missing
                    // key reads as 0. Example: {"config":{"albumUnable":1}} keeps the album off
                    // but turns manual input on.
                    inputUnable = cfgobj.optInt("inputUnable") == 1;
                    lightUnable = cfgobj.optInt("lightUnable") == 1;
                    albumUnable = cfgobj.optInt("albumUnable") == 1;
                    cfgobj.optInt("cancleUnable");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ScanOptions.Builder builder = new ScanOptions.Builder();
        ScanOptions scanOptions = builder.setInputEnabled(!inputUnable).setAlbumEnabled(!albumUnable).build();
        // The scan is started through getHost with REQUEST_SCAN, so the result can be matched in
        // onActivityResult above.
        ScanLauncher.start(getHost(), REQUEST_SCAN, scanOptions);
    }
}
