package com.elnoren.mobile.group.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.elnoren.mobile.group.TopicBody;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import app.study.main.UrlFactory;

/**
 * Loads the topics of a group's recycle bin.
 */
public class TopicRecycleViewModel extends ViewModel {

    /** The body of the recycled topic dataId. */
    public LiveData<TData<TopicBody>> getTopicBodyById(String dataId) {
        return TopicDetailViewModel.load(UrlFactory.recycledTopicBodyUrl(dataId), new TypeToken<TData<TopicBody>>() {
        }.getType());
    }
}
