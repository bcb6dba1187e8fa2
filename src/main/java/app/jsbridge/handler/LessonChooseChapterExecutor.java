/*
 * Reuses the inherited OpenUrlExecutor behavior under its own protocol name. Any call with a
 * non-empty URL starts a new viewer activity.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Opens the page that chooses a chapter of a lesson in a new web screen; the page sends its params ({"url": ..., "title": ...}).
 */
@JsClientName(name = "CLIENT_LESSON_CHOOSECHPATER")
public class LessonChooseChapterExecutor extends OpenUrlExecutor {
    public LessonChooseChapterExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
