/*
 * Drives screen casting from JS commands. handleScreenCast reads resType, opt, openModel and url
 * from the JSON argument. opt 0 stops casting, and any other value except -1 starts casting the
 * URL through the ClassCastScreenManager singleton. The resType field keeps the last type outside
 * 3 and 4, and destory stops casting for that type when the page is torn down.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.study.screencast.ClassCastScreenManager;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONObject;
import app.common.util.StringUtils2;

/**
 * 投屏事件
 */
@JsClientName(name = "CLIENT_SCREEN_CAST_EVENT")
public class ScreenCastEventClient extends BaseJsClient {

    /**
     * Stays -1 until a command carries a type other than 3 or 4. For example, commands with types
     * 2 then 3 leave it at 2.
     */
    public int resType = -1;

    public ScreenCastEventClient(Activity context, WebClient webView) {
        super(context, webView);
    }

    private void handleScreenCast(String arg) {
        try {
            JSONObject json = new JSONObject(arg);
            int resType1 = json.optInt("resType", -1);
            if (resType1 != 3 && resType1 != 4) {
                this.resType = resType1;
            }
            int opt = json.optInt("opt", -1);
            int openModel = json.optInt("openModel", 0);
            String url = json.optString("url");
            ClassCastScreenManager screenCastManager = ClassCastScreenManager.getInstance();
            // A missing opt defaults to -1, so the command does nothing beyond updating resType.
            if(opt != -1){
                if(opt == 0){
                    // Stops casting for the type in this command, which may differ from the stored
                    // resType.
                    screenCastManager.stopCast(resType1);
                }else{
                    int screenCastEnable = viewerParams.getScreenCastEnable();
                    // A viewer screen-cast setting of 1 returns before any cast starts.
                    if (screenCastEnable == 1){
                        return;
                    }

                    if (openModel == 1) {
                        //收起模式
                        screenCastManager.startCast(url, resType1);
                    } else {
                        screenCastManager.startCast(url, resType1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handle(String arg) {
        handleNonEmpty(arg);
    }


    private void handleNonEmpty(String arg) {
        // An empty argument is dropped before JSON parsing.
        if (StringUtils2.isEmpty(arg)) return;
        handleScreenCast(arg);
    }

    @Override
    public void destory() {
        try {
            // A failure while stopping is caught, so super.destory still runs.
            ClassCastScreenManager.getInstance().stopCast(resType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.destory();
    }
}
