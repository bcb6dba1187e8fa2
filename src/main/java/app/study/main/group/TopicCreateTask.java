/*
 * Turns the upload parameter into form pairs, posts them to getUrl and parses the answer as a
 * TData of TopicEditResult; the callback is told before and after. Subclasses change only the
 * address, by overriding getUrl.
 */
package app.study.main.group;

import android.content.Context;

import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicUploadParam;
import com.fanzhou.task.MyAsyncTask;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.common.json.JsonParser;
import app.common.task.TaskCallback;
import app.common.util.HttpUtils;
import app.study.main.UrlFactory;

/**
 * Posts a new topic and hands the server's answer, a TData of TopicEditResult, to its callback.
 */
public class TopicCreateTask extends MyAsyncTask<TopicUploadParam, Void, TData<TopicEditResult>> {
    private final Context context;
    private TaskCallback callback;

    public TopicCreateTask(Context context) {
        // Keeps the application context, so the task does not hold the calling screen.
        this.context = context.getApplicationContext();
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    /** Where the topic is sent. */
    protected String getUrl() {
        return UrlFactory.addTopicUrl();
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected TData<TopicEditResult> doInBackground(TopicUploadParam... params) {
        List<NameValuePair> form = new ArrayList<>();
        // Only the first parameter is sent; calling execute with none fails here.
        for (Map.Entry<String, String> field : params[0].toForm().entrySet()) {
            form.add(new BasicNameValuePair(field.getKey(), field.getValue()));
        }
        String answer = HttpUtils.post(getUrl(), form);
        TData<TopicEditResult> data = null;
        try {
            // Gson returns null for a null or empty answer; malformed JSON throws, and the
            // exception is only logged.
            data = JsonParser.get().fromJson(answer, new TypeToken<TData<TopicEditResult>>() {
            }.getType());
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Every failure to parse ends here, so the callback never gets null and finds the failure
        // message instead.
        if (data == null) {
            data = new TData<>();
            data.setErrorMsg("抱歉，发表失败~~(>_<)~~，请稍后再试");
        }
        // The raw answer, which may be null, is kept alongside for callers.
        data.setJson(answer);
        return data;
    }

    @Override
    protected void onPostExecute(TData<TopicEditResult> result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
