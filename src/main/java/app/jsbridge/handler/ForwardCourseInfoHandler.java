/*
 * Turns the page's course JSON into a CourseInfoBean and wraps it in a SourceData tagged with
 * source type 21. ForwardHelper then runs its forward flow from the current activity. The handler
 * keeps no state and has no fast-click guard, so every call starts a new forward.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.opencourse.CourseInfoBean;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.core.mobile.forward.ForwardHelper;
import app.common.json.JsonParser;

@JsClientName(name = "FORWORD_COURSE_INFO")
public class ForwardCourseInfoHandler extends BaseJsClient {

    public ForwardCourseInfoHandler(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        CourseInfoBean bean = JsonParser.getInstance().fromJson(params, CourseInfoBean.class);
        SourceData data = new SourceData();
        data.setSourceType(21); // 公开课单独处理转发逻辑
        data.setCourseInfoBean(bean);
        ForwardHelper.forward(activity, data);
    }
}
