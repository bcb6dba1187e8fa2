/*
 * Three requests on the recycle bin, each built by UrlFactory and sent through
 * TopicDetailViewModel.load, so each call runs its own thread and yields a fresh LiveData holding
 * one parsed value or an error. Nothing is cached, so calling twice sends two requests.
 */
package com.elnoren.mobile.group.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.branch.TopicRecycleList;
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

    /** The topics and folders in the recycle bin of the group. */
    public LiveData<TData<TopicRecycleList>> getRecycleList(String groupId, String bbsid) {
        return TopicDetailViewModel.load(UrlFactory.topicRecycleListUrl(groupId, bbsid), new TypeToken<TData<TopicRecycleList>>() {
        }.getType());
    }

    /** Puts the recycled topic or folder dataId back in its group. */
    public LiveData<TData<String>> restore(long dataId) {
        // The reply's payload is read as a plain String.
        return TopicDetailViewModel.load(UrlFactory.restoreRecycledUrl(dataId), new TypeToken<TData<String>>() {
        }.getType());
    }
}
