/*
 * Shows a group's topics as plain titles. refresh builds the list URL from the fragment arguments,
 * fetches and parses it on a new thread, and posts the result to the main thread. There, it
 * replaces the topics list and the adapter together. A tap opens TopicBodyActivity with the tapped
 * topic's id and uuid plus the group from the arguments.
 */
package com.elnoren.mobile.group.branch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.common.json.JsonParser;
import app.common.util.HttpUtils;
import app.core.lib.base.BaseFragment;
import app.core.ui.base.BackPressAware;
import app.study.main.UrlFactory;

/**
 * The topics of the group in the arguments ("group", or "groupId" and "bbsId"), or of its folder
 * ("folder"), newest first; a tap opens the topic.
 */
public class ResourceTopicListFragment extends BaseFragment implements BackPressAware {
    /**
     * Bound to the main looper so the background thread's results touch views only on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Parallel to the adapter's titles, so the tapped position indexes this list.
     */
    private final List<Topic> topics = new ArrayList<>();
    private ListView listView;

    public static ResourceTopicListFragment newInstance(Bundle args) {
        ResourceTopicListFragment fragment = new ResourceTopicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        listView = (ListView) inflater.inflate(R.layout.fragment_topic_list, container, false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openTopic(topics.get(position));
            }
        });
        // Every view creation starts a fresh load, so coming back to the fragment reloads the
        // list.
        refresh();
        return listView;
    }

    /** Loads the topics again. */
    public void refresh() {
        // Missing arguments become an empty bundle. The group and folder are then null, and null
        // groupId and bbsId go to UrlFactory.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        Group group = args.getParcelable("group");
        TopicFolder folder = args.getParcelable("folder");
        // A parcelled group wins over the groupId and bbsId strings. A folder only appends a
        // filter: a folder uuid of abc adds &folder_uuid=abc to the base URL.
        final String url = (group != null ? UrlFactory.topicListUrl(group.getId(), group.getBbsid())
                : UrlFactory.topicListUrl(args.getString("groupId"), args.getString("bbsId")))
                + (folder == null ? "" : "&folder_uuid=" + folder.getFolder_uuid());
        // A plain thread, not tied to the fragment's lifecycle, so the result can arrive after the
        // view is gone. The check in the posted runnable covers that case.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = HttpUtils.get(url);
                TData<List<Topic>> data = null;
                // A parse that throws is printed and treated as no data, instead of crashing the
                // worker thread.
                try {
                    data = JsonParser.get().fromJson(answer, new TypeToken<TData<List<Topic>>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // Any failure, whether no answer, a bad parse or null data, becomes an empty list,
                // so the screen clears rather than keeping stale topics.
                final List<Topic> loaded = data == null || data.getData() == null ? new ArrayList<Topic>() : data.getData();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update when there is no view yet or the fragment has no
                        // context left, because the adapter needs a Context.
                        if (listView == null || getContext() == null) {
                            return;
                        }
                        topics.clear();
                        topics.addAll(loaded);
                        List<String> titles = new ArrayList<>();
                        for (Topic topic : topics) {
                            titles.add(topic.getTitle());
                        }
                        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
                    }
                });
            }
        }).start();
    }

    private void openTopic(Topic topic) {
        Bundle args = new Bundle();
        args.putLong("topicId", topic.getId());
        args.putString("uuid", topic.getUuid());
        // When the list was opened by groupId and bbsId instead of a group, groupInfo is null.
        args.putParcelable("groupInfo", getArguments() == null ? null : getArguments().<Group>getParcelable("group"));
        startActivity(new Intent(getContext(), TopicBodyActivity.class).putExtra("args", args));
    }

    @Override
    public boolean canGoBack() {
        // Returning false from onBackPressed leaves the back press to the host.
        return true;
    }

    /** The list keeps no state of its own to go back through. */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
