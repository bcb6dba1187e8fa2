/*
 * An alias of OpenUrlExecutor under its own name. A call with a URL starts a new viewer activity.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Opens the page of a course chapter in a new web screen; the page sends its params ({"url": ..., "title": ...}).
 */
@JsClientName(name = "CLIENT_OPEN_COURSE_CHAPTER")
public class OpenCourseChapterExecutor extends OpenUrlExecutor {
    public OpenCourseChapterExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
