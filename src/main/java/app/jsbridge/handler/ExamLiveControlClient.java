package app.jsbridge.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.exam.bean.LiveControlParams;
import com.elnoren.mobile.exam.bean.LiveFunConfig;
import com.fanzhou.ui.WebClient;

import app.core.base.json.GsonFactory;
import app.jsbridge.JsClientName;
import app.exam.live.ExamLiveManager;

/*
*   对直播进行控制
 */
@JsClientName(name = "CLIENT_EXAM_LIVE_CONTROL")
public class ExamLiveControlClient extends BaseJsClient {

    public ExamLiveControlClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }

        LiveControlParams controlParams = GsonFactory.fromJson(json, LiveControlParams.class);
        if (controlParams == null) {
            return;
        }

        // Only closeLive == 1 acts; any other config, or none at all, is ignored.
        LiveFunConfig liveFunConfig = controlParams.getFunConfig();
        if (liveFunConfig != null) {
            if (liveFunConfig.getCloseLive() == 1) {
                // Order is close, destroy, then drop the listener, so no callback reaches a stale
                // listener afterwards.
                ExamLiveManager.getInstance().closeLive();
                ExamLiveManager.getInstance().destroy();
                ExamLiveManager.getInstance().setListener(null);
            }
        }
    }

    @Override
    public void destory() {
        super.destory();
    }


}
