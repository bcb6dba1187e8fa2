/*
 * Fetches one JSON page from the url passed to execute and reports through a TaskCallback:
 * onPreExecute first, then one progress update per photo parsed on the worker thread, then the
 * page summary in onPostExecute. The callback is read at every step, so it should be set before
 * execute, and a null callback silences all three. A network or parse failure, or a result other
 * than 1, ends with null.
 */
package app.briralin;

import com.elnoren.mobile.bestbeautiful.BriraLinInfo;
import com.fanzhou.task.MyAsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.common.json.JsonParser;
import app.common.task.TaskCallback;
import app.common.util.HttpUtils;
import app.core.data.result.ListResult;

/**
 * Loads one page of contest photos from url ({"result":1,"page":1,"pageCount":3,"total":40,"data":[...]}): hands
 * each photo to the callback as it is read, as {"briraLinInfo": photo}, then the page; null when
 * the request fails.
 */
public class BriraLinSearchTask extends MyAsyncTask<String, Map<String, BriraLinInfo>, ListResult> {
    private TaskCallback callback;

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected ListResult doInBackground(String... urls) {
        try {
            JSONObject answer = new JSONObject(HttpUtils.get(urls[0]));
            if (answer.optInt("result") != 1) {
                return null;
            }
            JSONArray data = answer.optJSONArray("data");
            // A missing data array counts as zero photos, so an empty page still comes back as a
            // result rather than null.
            int count = data == null ? 0 : data.length();
            for (int i = 0; i < count && !isCancelled(); i++) {
                Map<String, BriraLinInfo> item = new HashMap<>();
                item.put("briraLinInfo", JsonParser.getInstance().fromJson(data.getJSONObject(i).toString(), BriraLinInfo.class));
                publishProgress(item);
            }
            // Page defaults to 1 and total to the photo count; e.g. with no total field and 40
            // photos in data, total is 40.
            ListResult result = new ListResult(answer.optInt("page", 1), count, answer.optInt("total", count));
            result.setPageCount(answer.optInt("pageCount"));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    @SafeVarargs
    @Override
    protected final void onProgressUpdate(Map<String, BriraLinInfo>... values) {
        if (callback != null) {
            callback.onUpdateProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(ListResult result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
