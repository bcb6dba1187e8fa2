/*
 * Loads on its background thread, then hands the same Result to the loading listener and after
 * that to the complete listener. This order lets the loading listener fill in data before the
 * complete listener parses what came.
 */
package com.fanzhou.loader.support;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.fanzhou.loader.Result;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.common.util.HttpUtils;

/**
 * Loads the address under "apiUrl" in its arguments, GET, or POST with the form fields of the
 * map under "fieldsMap", into a {@link Result} holding the answer as it came (status 1 when one
 * came). In the background it then lets the listeners fill or parse the result.
 */
public class DataLoader extends AsyncTaskLoader<Result> {

    /** Parses the loaded result in the background, for the loader with that id. */
    public interface OnCompleteListener {
        void onCompleteInBackground(Context context, int id, Result result);
    }

    /** Fills the result in the background, where there is no address or after it loaded. */
    public interface OnLoadingListener {
        void onLoadingInBackground(DataLoader dataLoader, Result result);
    }

    private final Bundle args;
    private OnCompleteListener onCompleteListener;
    private OnLoadingListener onLoadingListener;

    public DataLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    public void setOnLoadingListener(OnLoadingListener onLoadingListener) {
        this.onLoadingListener = onLoadingListener;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Result loadInBackground() {
        Result result = new Result();
        // Without arguments or "apiUrl" no request is made and status stays 0, yet both listeners
        // still run, so the loading listener can supply the result itself.
        String url = args == null ? null : args.getString("apiUrl");
        if (url != null) {
            Map<?, ?> fields = (Map<?, ?>) args.getSerializable("fieldsMap");
            String text;
            if (fields == null) {
                text = HttpUtils.get(url);
            } else {
                List<NameValuePair> form = new ArrayList<>();
                for (Map.Entry<?, ?> field : fields.entrySet()) {
                    // Keys and values pass through String.valueOf, so a null value is sent as the
                    // text "null" and the number 3 as "3".
                    form.add(new BasicNameValuePair(String.valueOf(field.getKey()), String.valueOf(field.getValue())));
                }
                text = HttpUtils.post(url, form);
            }
            result.setRawData(text);
            // Status 1 only means an answer arrived; a listener parsing the answer can set its own
            // status.
            result.setStatus(text == null ? 0 : 1);
        }
        if (onLoadingListener != null) {
            onLoadingListener.onLoadingInBackground(this, result);
        }
        if (onCompleteListener != null) {
            onCompleteListener.onCompleteInBackground(getContext(), getId(), result);
        }
        return result;
    }
}
