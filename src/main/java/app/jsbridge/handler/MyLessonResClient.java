/*
 * Ignores the JS argument and opens course resources through CourseLauncher with the current
 * activity and a fixed value of 1.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.resource.CourseLauncher;

/**
 * 打开我的课程资源
 */
@JsClientName(name = "CLIENT_OPEN_MYLESSONRES")
public class MyLessonResClient extends BaseJsClient {

    public MyLessonResClient(Activity context, WebClient webView) {
        super(context, webView);
    }

    @Override
    public void handle(String arg) {
        CourseLauncher.open(getActivity(), 1);
    }
}
