/*
 * Forwards the raw JSON string from the page to the activity that came before the host. The string
 * is wrapped in a Bundle under "value" and sent with REQUEST_EXTRA_INFO. Delivery needs both the
 * host and its previous activity to implement ActivityCallback; otherwise the data is dropped
 * without notice.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.os.Bundle;

import com.fanzhou.ui.WebClient;

import app.client.base.ui.ActivityCallback;
import app.jsbridge.JsClientName;
import app.common.util.StringUtils2;

@JsClientName(name = "CLIENT_WEB_EXTRAINFO")
public class ExtraInfoHandler extends BaseJsClient {
    /**
     * Message code the receiving activity gets with the bundle, to tell this data apart.
     */
    public static final int REQUEST_EXTRA_INFO = 14720;
    /**
     * These key constants are public for other code; none of them is read inside this handler.
     */
    public static final String SELECT_CLOUD_RES = "CX_SELECT_CLOUDRES";
    public static final String SELECT_RESLIB = "CX_SELECT_RESLIB";
    public static final String DATA_CLASS_PERSON = "CXWEB_DATA_CLASS_PERSON";
    public static final String BIND_UNIT = "CX_BINDUNIT";
    public static final String DATA_TYPE_RESLIB_PPT = "CXWEB_DATA_TYPE_RESLIB_PPT";
    public static final String DATA_TYPE_RESLIB_RESOURCE = "CXWEB_DATA_TYPE_RESLIB_RESOURCE";
    public static final String DATA_TYPE_RESLIB_CHAPTER = "CXWEB_DATA_TYPE_RESLIB_CHAPTER";
    public static final String DATA_TYPE_ATTACHMENT = "CXWEB_DATA_TYPE_ATTACHMENT";
    public static final String DATA_CLASS_CHANGE = "CXWEB_DATA_CLASS_CHANGE";
    public static final String DATA_SEARCH_RESOURCE = "CXWEB_DATA_SEARCH_RESOURCE";
    public static final String DATA_CHAPTER_CONTENT = "CXWEB_DATA_CHAPTER_CONTENT";
    public static final String CLIENT_CLAZZ = "CX_CLIENT_CLAZZ";

    public ExtraInfoHandler(Activity host, WebClient webClient) {
        super(host, webClient);
    }

    @Override
    public void handle(String jsonParams) {
        // Empty input sends nothing.
        if (StringUtils2.isEmpty(jsonParams)) return;
        Bundle bundle = new Bundle();
        bundle.putString("value", jsonParams);
        Activity activity = this.activity;
        if (activity instanceof ActivityCallback) {
            // The local variable is rebound from the host to its previous activity, so the next
            // instanceof check tests that previous one.
            activity = ((ActivityCallback) activity).previousActivity();
            if (activity instanceof ActivityCallback) {
                ((ActivityCallback) activity).sendMessage(REQUEST_EXTRA_INFO, bundle);
            }
        }
    }
}
