/*
 * Keeps one list of titles that the adapter shows directly. A caller sets the keyword and calls
 * startSearch; the fetch and parsing run through TaskRunner off the main thread, and the posted
 * result clears and refills the list on the main thread before the adapter is told. clearData
 * empties the list the same way.
 */
package core.app.main.resource.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

import app.common.util.HttpUtils;
import app.core.base.util.TaskRunner;
import app.net.ApiUrls;
import app.net.resource.ResourceParser;

/**
 * The subscriptions of a user (arguments "uid" and "puid") whose names hold the keyword, as the
 * server finds them, each by its name.
 */
public class SubscriptionSearchFragment extends Fragment {
    /**
     * Shared with the adapter by reference, so it is changed only on the main thread and followed
     * by notifyDataSetChanged.
     */
    private final List<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String keyword;

    public static SubscriptionSearchFragment newInstance(Bundle args) {
        SubscriptionSearchFragment fragment = new SubscriptionSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles);
        ListView list = new ListView(getContext());
        list.setAdapter(adapter);
        return list;
    }

    /**
     * Read only when startSearch builds the url, so a keyword set afterwards waits for the next
     * search.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void clearData() {
        titles.clear();
        // The adapter exists only once the view has been created; before that, the titles still
        // change and show once it is.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Asks the server for the subscriptions holding the keyword and lists them. */
    public void startSearch() {
        // The url is built on the calling thread from the arguments, so the fragment must have
        // been created with newInstance, carrying uid and puid.
        final String url = ApiUrls.getSubscriptionSearchUrl(getArguments().getString("uid"),
                getArguments().getString("puid"), keyword);
        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<Resource> found = ResourceParser.parseList(HttpUtils.get(url));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Each result replaces the whole list, so when searches overlap, the one
                        // that finishes last is shown.
                        titles.clear();
                        for (Resource resource : found) {
                            titles.add(ResourceParser.getTitle(resource));
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /** Whether the user's subscriptions changed here: nothing on this list changes them. */
    public Boolean getDataChange() {
        return false;
    }
}
