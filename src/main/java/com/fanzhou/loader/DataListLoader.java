package com.fanzhou.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.fanzhou.to.TDataList;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Loads the address under "url" in its arguments and reads the answer as a {@link TDataList} of
 * the given item type.
 */
public class DataListLoader<T> extends AsyncTaskLoader<TDataList<T>> {

    private final DepDataLoader<Object> loader;

    public DataListLoader(Context context, Bundle args, Class<T> itemClass, boolean post) {
        super(context);
        if (post && args.getSerializable("fieldsMap") == null) {
            // The inner loader posts only when a form is given, so an empty one makes it post.
            args = new Bundle(args);
            args.putSerializable("fieldsMap", new HashMap<String, String>());
        }
        loader = new DepDataLoader<>(context, args, TypeToken.getParameterized(TDataList.class, itemClass).getType());
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    @SuppressWarnings("unchecked")
    public TDataList<T> loadInBackground() {
        Object data = loader.loadInBackground();
        if (data instanceof TDataList) {
            return (TDataList<T>) data;
        }
        TDataList<T> list = new TDataList<>();
        list.setResult(0);
        return list;
    }
}
