/*
 * Finishes the activity with RESULT_OK and returns the page's JSON unchanged as the "data" extra.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Hands the chapter the page chose back to the screen that opened it, as "data", and closes.
 */
@JsClientName(name = "CLIENT_CHAPTER_TRANSFOR")
public class ChapterTransformExecutor extends BaseJsClient {
    public ChapterTransformExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        Intent data = new Intent();
        data.putExtra("data", json);
        activity.setResult(Activity.RESULT_OK, data);
        // setResult must come before finish for the result to be delivered; the caller receives it
        // only if it started this screen for a result.
        activity.finish();
    }
}
