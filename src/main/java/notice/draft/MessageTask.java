/*
 * Runs one HTTP request in the background and passes the parsed reply to an optional TaskCallback.
 * doInBackground chooses GET or POST from the number of execute arguments. onPostExecute turns the
 * returned text into a TMsg<String> and logs the raw text. The pre-execute and progress hooks
 * forward to the same listener when one is set.
 */
package notice.draft;

import android.os.AsyncTask;

import com.fanzhou.to.TMsg;

import app.common.json.JsonParser;
import app.common.task.TaskCallback;
import app.common.util.HttpUtils;
import app.main.debug.log.DebugLog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import app.common.util.StringUtils2;

public class MessageTask extends AsyncTask<Object, Integer, String> {

    public TaskCallback listener;

    public MessageTask() {
        listener = null;
    }

    public void onCancelled() {
        super.onCancelled();
    }

    public void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    public String doInBackground(Object... params) {
        // The first argument is the URL, read through toString. A single argument means GET; with
        // two or more, the second is cast to a raw List and posted.
        String url = params[0].toString();
        if (params.length == 1) {
            return HttpUtils.get(url);
        } else {
            return HttpUtils.post(url, (List) params[1]);
        }
    }

    public void onPostExecute(String result) {

        TMsg tm = null;
        try {
            // If parsing throws, tm stays null and the listener is still called, so callers must
            // handle a null TMsg.
            Type type = parameterizedType(TMsg.class, String.class);
            tm = (TMsg) JsonParser.getInstance()
                    .fromJson(result, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.onPostExecute(tm);
        }

        if (StringUtils2.isEmpty(result)) {
            DebugLog.log("结果异常");
        } else {
            DebugLog.log(result);
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        if (listener != null) {
            listener.onUpdateProgress(values[0]);
        }
    }

    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }

    /**
     * Builds a generic type such as TMsg<String> (raw type TMsg, one argument String, no owner),
     * so the parser receives the type argument that a Class object alone cannot carry.
     */
    public static ParameterizedType parameterizedType(final Class raw, final Type... args) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return raw;
            }

        };
    }

}
