/*
 * Answers a web page's request for the downloaded chapters of one course: handle reads courseId
 * from the JSON payload, queries the stored chapters of the current account's puid whose
 * download_status is 2, and returns their ids through the callback, tagged with clientName, as a
 * JSON object holding a chapterId array.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.util.Log;

import com.elnoren.mobile.rklive.RkChapterEntity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import common.log.Logger;
import app.jsbridge.JsClientName;
import app.core.mobile.download.RkChapterDao;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@JsClientName(name = "CLIENT_CLASSICAL_COURSE_DOWNLOADED")
public class ClassicalCourseDownloadBridge extends BaseJsClient {

    public Activity activity;

    public ClassicalCourseDownloadBridge(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.activity = activity;
        this.clientName = "CLIENT_CLASSICAL_COURSE_DOWNLOADED";
    }

    @Override
    public void handle(String data) {
        // Without a callback there is nowhere to deliver the result, so no query runs.
        if (callback == null) {
            return;
        }
        try {
            JSONObject jsonData = new JSONObject(data);
            // getInt throws JSONException when courseId is missing or not numeric, so the callback
            // is skipped and the error is only logged.
            int courseId = jsonData.getInt("courseId");

            String selection = "puid=" + AccountManager.getInstance().getAccount().getPuid() + " and course_id=" + courseId + " and download_status=" + 2;

            List<RkChapterEntity> list = RkChapterDao.getInstance(activity).query(selection);

            StringBuilder sb = new StringBuilder();
            // A null or empty list leaves sb empty, which yields {"chapterId":[]}.
            if (list != null && list.size() > 0) {
                for (RkChapterEntity entity : list) {
                    // For chapters with ids 4 and 9, sb becomes "4,9," and the result is
                    // {"chapterId":[4,9]}.
                    sb.append(entity.getId())
                            .append(",");
                }
            }

            String result;
            if (sb.length() > 0) {
                // drop the trailing comma
                result = "{\"chapterId\":[" + sb.substring(0, sb.length() - 1) + "]}";
            } else {
                result = "{\"chapterId\":[" + "]}";
            }

            callback.onResult(clientName, result);
        } catch (JSONException e) {
            Logger.error("", Log.getStackTraceString(e));
        }
    }
}
