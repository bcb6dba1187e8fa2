/*
 * Handles a JS request to show or hide the float ball. handle parses showBall and ballType from
 * the JSON argument into fields and dismisses any ball already shown. The ball is only shown
 * later, in destory, on a TaskRunner task. That task uses the last parsed values: when showBall is
 * 1, it shows the ball for the viewer URL if overlays are allowed, and otherwise opens the overlay
 * permission settings.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import floatball.FloatBallManager;
import app.core.base.util.RunnableWithThrowable;
import app.mobile.base.util.PermissionUtils;
import app.core.base.util.TaskRunner;
import app.jsbridge.JsClientName;

import org.json.JSONObject;
import app.common.util.StringUtils2;

/**
 * 是否显示悬浮球
 */
@JsClientName(name = "CLIENT_SHOW_FLOAT_BALL")
public class FloatBallClient extends BaseJsClient {
    // 1：显示
    public int showBall;
    /**
     * Passed through unchanged to FloatBallManager.show; 0 when the JSON has no ballType key.
     */
    public int ballType;

    public FloatBallClient(Activity context, WebClient webView) {
        super(context, webView);
    }

    @Override
    public void handle(String arg) {
        handleFloatBall(arg);
    }

    private void handleFloatBall(String arg) {
        try {
            // A blank argument leaves both fields as they were and does not dismiss the ball.
            if (StringUtils2.isBlank(arg)) return;
            JSONObject j = new JSONObject(arg);
            showBall = j.optInt("showBall");
            ballType = j.optInt("ballType");
            // The ball is always dismissed here, even when showBall is 1; showing waits for
            // destory.
            FloatBallManager.getInstance().dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destory() {
        TaskRunner.execute(new RunnableWithThrowable() {
            @Override
            public void run() throws Throwable {
                // Any other value, including the default 0, shows nothing and requests no
                // permission.
                if (showBall == 1) {
                    if (PermissionUtils.canDrawOverlays(activity)) {
                        FloatBallManager.getInstance().show(activity, viewerParams.getUrl(), showBall, ballType);
                    } else {
                        PermissionUtils.openOverlaySettings(activity);   // 跳转到允许显示悬浮窗(悬浮球)权限设置界面
                    }
                }
            }
        });
    }
}
