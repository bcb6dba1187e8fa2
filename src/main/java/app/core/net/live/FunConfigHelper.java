package app.core.net.live;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

import java.util.Collections;

import app.common.util.HttpUtils;
import app.core.base.util.TaskRunner;

/**
 * The live class's functions: records what the user does with them on the server.
 */
public class FunConfigHelper {
    public static final String OPT_LOG_URL = "https://mobilelearn.example/iclass/optlog";
    private static final FunConfigHelper INSTANCE = new FunConfigHelper();

    public static FunConfigHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the page's record of one operation to the server in the background.
     */
    public void logOpt(Context context, final String data) {
        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                HttpUtils.post(OPT_LOG_URL, Collections.singletonList(new BasicNameValuePair("data", data)));
            }
        });
    }
}
