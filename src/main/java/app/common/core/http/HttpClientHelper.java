/*
 * Runs each HTTP call on a new thread and reports the outcome on the main looper. The public
 * methods only choose which HttpUtils call to make from an UploadRequest. run does the threading
 * and maps the outcome to onSuccess, onError or onCancelled, always followed by onFinished. The
 * returned handle only marks the call as cancelled, and the request itself still runs to its end.
 */
package app.common.core.http;

import android.os.Handler;
import android.os.Looper;

import com.selnevio.core.xutils.common.Callback;

import com.selnevio.core.xutils.http.HttpMethod;

import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import app.common.core.http.request.UploadRequest;
import app.common.util.HttpUtils;

/**
 * Sends requests on a background thread and tells the callback on the main thread.
 */
public class HttpClientHelper {
    private static final HttpClientHelper INSTANCE = new HttpClientHelper();
    /**
     * Bound to the main looper, so every callback method except onStarted runs on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public static HttpClientHelper getInstance() {
        return INSTANCE;
    }

    /** POSTs the request's fields as a form; the callback gets the answer text. */
    public Callback.Cancelable send(final UploadRequest request, final Callback.CommonCallback<String> callback) {
        return run(() -> HttpUtils.post(request.getUrl(), request.getParameters()), request, callback);
    }

    /** POSTs the request: its files and fields as a multipart body, else its fields as a form. */
    public Callback.Cancelable post(final UploadRequest request, final Callback.CommonCallback<String> callback) {
        // A multipart flag or at least one file takes the multipart path; otherwise the fields go
        // out as a plain form through send.
        if (!request.isMultipart() && request.getFiles().isEmpty()) {
            return send(request, callback);
        }
        // The fields move into a map, so when several fields share a name only the last one
        // survives: a=1 then a=2 sends a=2.
        final Map<String, String> fields = new HashMap<>();
        for (NameValuePair pair : request.getParameters()) {
            fields.put(pair.getName(), pair.getValue());
        }
        return run(() -> HttpUtils.upload(request.getUrl(), fields, request.getFiles()), request, callback);
    }

    /** GETs the request's address. */
    public Callback.Cancelable get(final UploadRequest request, final Callback.CommonCallback<String> callback) {
        return run(() -> HttpUtils.get(request.getUrl()), request, callback);
    }

    /** Sends the request's body (JSON) with the method given, POST or PUT. */
    public Callback.Cancelable request(HttpMethod method, final UploadRequest request,
                                       final Callback.CommonCallback<String> callback) {
        // A missing body is sent as an empty JSON entity.
        final StringEntity entity = new StringEntity(request.getBody() == null ? "" : request.getBody(),
                ContentType.APPLICATION_JSON);
        if (method == HttpMethod.PUT) {
            return run(() -> HttpUtils.put(request.getUrl(), entity), request, callback);
        }
        // Any method other than PUT, GET included, is sent as POST.
        return run(() -> HttpUtils.post(request.getUrl(), entity), request, callback);
    }

    private Callback.Cancelable run(final Callable<String> send, final UploadRequest request,
                                    final Callback.CommonCallback<String> callback) {
        final Call call = new Call();
        // onStarted runs on the calling thread, before the background thread starts.
        if (callback instanceof Callback.ProgressCallback) {
            ((Callback.ProgressCallback<String>) callback).onStarted();
        }
        new Thread(() -> {
            String text;
            try {
                // Any exception is treated like a null answer and becomes an error. The exception
                // itself is not passed on; the callback gets only an IOException naming the
                // address.
                text = send.call();
            } catch (Exception e) {
                text = null;
            }
            final String answer = text;
            main.post(() -> {
                // Cancellation is checked only here, when the answer reaches the main thread, so a
                // call cancelled after the request finished but before this runs still reports
                // onCancelled instead of onSuccess.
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
        /**
         * Volatile so the main-thread check sees a flag that cancel set from any thread.
         */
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
