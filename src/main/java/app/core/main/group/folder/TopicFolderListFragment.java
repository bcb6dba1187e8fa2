/*
 * Shows a group's topic folders and returns the tapped one to the host activity. onCreateView
 * inflates the list, wires the click handler and starts load when the arguments hold a "group"
 * Parcelable. load fetches and parses on a plain thread, then posts to the main thread. There it
 * replaces folders and sets an adapter of folder names in the same order. The click handler relies
 * on that shared order, so folders must only change together with the adapter.
 */
package app.core.main.group.folder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.common.json.JsonParser;
import app.common.util.HttpUtils;
import app.study.main.UrlFactory;

/**
 * The topic folders of the group in the arguments ("group"); choosing one returns it to the
 * screen's opener as "folder".
 */
public class TopicFolderListFragment extends Fragment {
    /**
     * Bound to the main looper, so posted work may touch the list view.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read by the click handler on the main thread and written only in the posted runnable, so
     * both happen on one thread.
     */
    private final List<TopicFolder> folders = new ArrayList<>();
    private ListView listView;

    public static TopicFolderListFragment newInstance(Bundle args) {
        TopicFolderListFragment fragment = new TopicFolderListFragment();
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
                // The position indexes folders directly, which holds because the names adapter is
                // built from folders in the same order.
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("folder", folders.get(position)));
                getActivity().finish();
            }
        });
        // Without arguments or a group nothing is requested and the list stays empty.
        Group group = getArguments() == null ? null : (Group) getArguments().getParcelable("group");
        if (group != null) {
            load(UrlFactory.topicFoldersUrl(group.getId(), group.getBbsid()));
        }
        return listView;
    }

    private void load(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread, because the request is blocking and must stay off the
                // main thread.
                String answer = HttpUtils.get(url);
                TData<List<TopicFolder>> data = null;
                try {
                    // Gson parse errors are RuntimeExceptions, so a malformed answer is caught and
                    // leaves data null.
                    data = JsonParser.get().fromJson(answer, new TypeToken<TData<List<TopicFolder>>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // A missing answer, a failed parse or a null data field all show as an empty list
                // instead of failing.
                final List<TopicFolder> loaded = data == null || data.getData() == null ? new ArrayList<TopicFolder>() : data.getData();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached while the request ran; without a
                        // context the adapter cannot be built, so the result is dropped.
                        if (getContext() == null) {
                            return;
                        }
                        folders.clear();
                        folders.addAll(loaded);
                        List<String> names = new ArrayList<>();
                        for (TopicFolder folder : folders) {
                            names.add(folder.name);
                        }
                        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
                    }
                });
            }
        }).start();
    }

    /** The list has no inner level to go back to, so the back press is not used up here. */
    public boolean onBackPressed() {
        return false;
    }
}
