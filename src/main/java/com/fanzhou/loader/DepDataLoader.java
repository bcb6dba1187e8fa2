package com.fanzhou.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.fanzhou.to.TData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import app.common.util.HttpUtils;

/**
 * Loads the address under "url" in its arguments and reads the answer as a {@link TData} of the
 * given type; a failed request or an unreadable answer gives result 0.
 */
public class DepDataLoader<T> extends AsyncTaskLoader<TData<T>> {

    private final Bundle args;
    private final Type type;

    public DepDataLoader(Context context, Bundle args, Class<T> dataClass) {
        this(context, args, TypeToken.getParameterized(TData.class, dataClass).getType());
    }

    protected DepDataLoader(Context context, Bundle args, Type type) {
        super(context);
        this.args = args;
        this.type = type;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public TData<T> loadInBackground() {
        String text = HttpUtils.get(args.getString("url"));
        TData<T> data = null;
        try {
            data = text == null ? null : new Gson().<TData<T>>fromJson(text, type);
        } catch (RuntimeException e) {
            data = null;
        }
        if (data == null) {
            data = new TData<>();
            data.setResult(0);
        }
        return data;
    }
}
