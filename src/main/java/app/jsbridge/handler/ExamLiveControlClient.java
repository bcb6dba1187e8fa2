/*
 * Turns a page request into control of the exam live. If funConfig.closeLive is 1, the live is
 * closed, destroyed and its listener cleared. Otherwise, an enable-1 request posts an EventBus
 * event carrying LiveParams when no live is active or one is preparing: ExamLiveEvent while
 * preparing, OpenExamLiveEvent otherwise. Every other request goes to
 * ExamLiveManager.applyControl. The same JSON is parsed into three bean types, so one payload must
 * carry the fields of all three.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.exam.bean.LiveControlConfig;
import com.elnoren.mobile.exam.bean.LiveControlParams;
import com.elnoren.mobile.exam.bean.LiveFunConfig;
import com.elnoren.mobile.live.LiveParams;
import com.fanzhou.ui.WebClient;

import app.core.base.json.GsonFactory;
import app.jsbridge.JsClientName;
import app.exam.live.ExamLiveManager;
import lib.app.module.exam.live.event.ExamLiveEvent;
import lib.app.module.exam.live.event.OpenExamLiveEvent;

import org.greenrobot.eventbus.EventBus;

/*
*   对直播进行控制
 */
@JsClientName(name = "CLIENT_EXAM_LIVE_CONTROL")
public class ExamLiveControlClient extends BaseJsClient {

    public ExamLiveControlClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Empty input or JSON that GsonFactory turns into null does nothing.
     */
    @Override
    public void handle(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }

        LiveControlParams controlParams = GsonFactory.fromJson(json, LiveControlParams.class);
        if (controlParams == null) {
            return;
        }

        // closeLive == 1 ends the live; otherwise the request controls the live itself.
        LiveFunConfig liveFunConfig = controlParams.getFunConfig();
        if (liveFunConfig != null) {
            if (liveFunConfig.getCloseLive() == 1) {
                ExamLiveManager.getInstance().closeLive();
                ExamLiveManager.getInstance().destroy();
                ExamLiveManager.getInstance().setListener(null);
                return;
            }
        }
        // enable 1 starts the live that the request describes (again, after a break) on the exam
        // page; a running live takes the camera switch and enable 0.
        ExamLiveManager manager = ExamLiveManager.getInstance();
        LiveControlConfig config = GsonFactory.fromJson(json, LiveControlConfig.class);
        // For example, enable 1 while a live is active and not preparing goes to applyControl, not
        // to an event.
        if (config.getEnable() == 1 && (!manager.isLiveActive() || manager.isPreparing())) {
            LiveParams liveParams = GsonFactory.fromJson(json, LiveParams.class);
            EventBus.getDefault().post(manager.isPreparing() ? new ExamLiveEvent(liveParams) : new OpenExamLiveEvent(liveParams));
        } else {
            manager.applyControl(activity, config);
        }
    }

    /**
     * Only the base cleanup runs; ExamLiveManager is not closed or released here.
     */
    @Override
    public void destory() {
        super.destory();
    }


}
