/*
 * Forwards meeting-record actions from JS by parsing the message as JSON and passing it, with the
 * host activity, to the shared MeetingRecordManager instance.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.core.base.util.RunnableWithThrowable;
import app.core.base.util.TaskRunner;
import app.jsbridge.JsClientName;
import app.meeting.record.action.MeetingRecordManager;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_MEETING_RECORD_ACTIONS")
public class MeetingRecordHandler extends BaseJsClient {
    public MeetingRecordHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String message) {
        TaskRunner.runSafely(new RunnableWithThrowable() {
            @Override
            public void run() throws Throwable {
                // A null or malformed message makes this constructor throw inside run(), so the
                // error goes to TaskRunner.runSafely instead of out of handle.
                JSONObject jsonObject = new JSONObject(message);
                MeetingRecordManager.getInstance().handleActions(activity, jsonObject);
            }
        });
    }
}
