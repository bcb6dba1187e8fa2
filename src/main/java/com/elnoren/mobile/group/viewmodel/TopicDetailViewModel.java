/*
 * Builds the topic body URL for the current account and any extra parameters, then fetches and
 * parses it through load, which the recycle bin view model also uses. Each call starts a new
 * thread and returns a new LiveData that receives exactly one value.
 */
package com.elnoren.mobile.group.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.elnoren.mobile.group.TopicBody;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import app.common.json.JsonParser;
import app.common.util.HttpUtils;
import app.study.main.UrlFactory;

/**
 * Loads the body of a topic for the topic screen.
 */
public class TopicDetailViewModel extends ViewModel {

    /** The body of topicId, with images sized for pageSize pixels; params add to the request. */
    public LiveData<TData<TopicBody>> loadTopicBody(String topicId, String uuid, int pageSize, HashMap<String, Object> params) {
        StringBuilder url = new StringBuilder(UrlFactory.topicBodyUrl(topicId, uuid,
                AccountManager.getInstance().getAccount().getPuid(), pageSize));
        // Each pair is appended unencoded as &key=value using the value's string form, in HashMap
        // order; for example, {"page":2} adds "&page=2".
        for (String key : params.keySet()) {
            url.append('&').append(key).append('=').append(params.get(key));
        }
        return load(url.toString(), new TypeToken<TData<TopicBody>>() {
        }.getType());
    }

    /**
     * GETs url off the main thread and posts the answer parsed as type; a failed request posts a
     * TData with result 0 and an error message.
     */
    static <T> LiveData<TData<T>> load(final String url, final Type type) {
        final MutableLiveData<TData<T>> data = new MutableLiveData<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = HttpUtils.get(url);
                TData<T> result = null;
                try {
                    // A parse failure that throws a runtime exception is caught here and turned
                    // into the error result below.
                    result = JsonParser.get().fromJson(answer, type);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                if (result == null) {
                    result = new TData<>();
                    result.setErrorMsg("加载失败");
                }
                // postValue is used because this runs off the main thread; observers still receive
                // the value on the main thread.
                data.postValue(result);
            }
        }).start();
        return data;
    }
}
