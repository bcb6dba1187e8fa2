package app.common.core.http;

import android.os.Handler;
import android.os.Looper;

import com.selnevio.core.xutils.common.Callback;

import java.io.IOException;

import app.common.core.http.request.UploadRequest;
import app.common.util.HttpUtils;

/**
 * Sends requests on a background thread and tells the callback on the main thread.
 */
public class HttpClientHelper {
    private static final HttpClientHelper INSTANCE = new HttpClientHelper();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static HttpClientHelper getInstance() {
        return INSTANCE;
    }

    /** POSTs the request's fields as a form; the callback gets the answer text. */
    public Callback.Cancelable send(final UploadRequest request, final Callback.CommonCallback<String> callback) {
        final Call call = new Call();
        new Thread(() -> {
            final String answer = HttpUtils.post(request.getUrl(), request.getParameters());
            main.post(() -> {
                if (call.cancelled) {
                    callback.onCancelled(new Callback.CancelledException("cancelled"));
                } else if (answer == null) {
                    callback.onError(new IOException("request failed: " + request.getUrl()), false);
                } else {
                    callback.onSuccess(answer);
                }
                callback.onFinished();
            });
        }).start();
        return call;
    }

    private static class Call implements Callback.Cancelable {
        private volatile boolean cancelled;

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
