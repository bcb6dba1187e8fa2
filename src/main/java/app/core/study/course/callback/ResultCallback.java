/*
 * Adapter from a raw response body to a parsed value: convert reads the whole body as text and
 * hands it to the subclass's parse.
 */
package app.core.study.course.callback;

import android.content.Context;

import java.io.IOException;

import app.client.common.net.request.RequestConverter;
import app.mobile.main.net.callback.RetryAction;
import okhttp3.ResponseBody;

/**
 * Reads an answer of the course server through parse(text); keeps the action that sends the
 * request again.
 */
public abstract class ResultCallback<T> implements RequestConverter<T> {
    protected final Context context;
    protected final RetryAction retryAction;

    public ResultCallback(Context context, RetryAction retryAction) {
        this.context = context;
        this.retryAction = retryAction;
    }

    public abstract T parse(String reply) throws IOException;

    @Override
    public T convert(ResponseBody body) throws IOException {
        // string() reads and closes the body, so it can be read only once; read or parse errors
        // surface as IOException.
        return parse(body.string());
    }
}
