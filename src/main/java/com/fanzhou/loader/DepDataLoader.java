/*
 * Runs one HTTP request on the loader's background thread and turns the answer into a TData of a
 * Type fixed at construction, keeping the raw text in json.
 */
package com.fanzhou.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.fanzhou.to.TData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import app.common.util.HttpUtils;

/**
 * Loads the address under "url" in its arguments (posting the form of "fieldsMap" and "filesMap"
 * where they are given) and reads the answer as a {@link TData} of the given type; a failed
 * request or an unreadable answer gives result 0.
 */
public class DepDataLoader<T> extends AsyncTaskLoader<TData<T>> {

    private final Bundle args;
    /**
     * The full type Gson parses into, such as TData of the data class from the public constructor,
     * or TDataList of the item class from DataListLoader.
     */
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
    @SuppressWarnings("unchecked")
    public TData<T> loadInBackground() {
        Map<String, String> fields = (Map<String, String>) args.getSerializable("fieldsMap");
        Map<String, File> files = (Map<String, File>) args.getSerializable("filesMap");
        String url = args.getString("url");
        // A GET when neither map is given; otherwise an upload, with an empty map standing in for
        // whichever map is missing.
        String text = fields == null && files == null ? HttpUtils.get(url)
                : HttpUtils.upload(url, fields != null ? fields : new HashMap<String, String>(),
                files != null ? files : new HashMap<String, File>());
        TData<T> data = null;
        try {
            // A null answer and a parse failure both leave data null, which becomes result 0
            // below; the raw text is kept either way, even when it is null.
            data = text == null ? null : gson().<TData<T>>fromJson(text, type);
        } catch (RuntimeException e) {
            data = null;
        }
        if (data == null) {
            data = new TData<>();
            data.setResult(0);
        }
        data.setJson(text);
        return data;
    }

    /** The Gson the answer is read with. */
    protected Gson gson() {
        return new Gson();
    }
}
