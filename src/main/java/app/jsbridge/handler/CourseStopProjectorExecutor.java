/*
 * Stops screen projection through the shared projector manager, passing the page's parameter
 * unchanged to stopProjection. When there is no manager or no session, a toast asks the user to
 * start projecting first instead.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.client.mobile.projection.screen.ProjectorManager;
import app.common.util.ToastUtils;

@JsClientName(name = "COURSE_STOP_PROJECTOR")
public class CourseStopProjectorExecutor extends BaseJsClient {
    public CourseStopProjectorExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String param) {
        ProjectorManager projectorManager = ProjectorManager.getInstance();
        if (projectorManager != null && projectorManager.getSession() != null) {
            projectorManager.stopProjection(param);
        } else {
            ToastUtils.show(activity, "亲，请先投屏之后再点击关闭投屏按钮，谢谢！！");
        }
    }
}
