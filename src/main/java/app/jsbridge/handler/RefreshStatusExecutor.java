/*
 * Forwards a page's refresh status to the web viewer utility singleton, but only when the JSON
 * "status" equals 1. Any other value, or a missing key (read as 0), does nothing. Unparsable input
 * only logs an exception.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_REFRESH_STATUS")
public class RefreshStatusExecutor extends BaseJsClient{
    public RefreshStatusExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
    @Override
    public void handle(String param) {
        try {
            JSONObject jsonObject=new JSONObject(param);
            int status=jsonObject.optInt("status");
            if(status==1){
                WebViewerUtil.getInstance().notifyRefreshStatus(status);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
