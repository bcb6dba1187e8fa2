/*
 * Loads a user's subscriptions once the activity exists and lists their titles. The request runs
 * on a background task. Each JSON item of the response's "data" array gives a title for the
 * adapter and also a parsed Resource, both added in the same order, so a tapped row's position
 * picks the matching resource. The titles are shown only if the fragment is still attached when
 * the task ends.
 */
package app.subscription.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.resource.Resource;

import app.common.json.JsonParser;
import app.common.util.HttpUtils;
import app.net.resource.ResourceOpener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The titles of what a user (argument "uid", or else "puid") has subscribed to, under the user's
 * name (argument "name"); a tap opens the subscribed resource.
 */
public class SubsFragment extends ListFragment {
    public static final String SUBSCRIPTIONS_URL = "https://apps.campus-app.example/subscriptions";
    private final List<Resource> resources = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        getActivity().setTitle(args.getString("name"));
        // "uid" wins whenever its key is present, even if its value is null; the query falls back
        // to "puid" only when that key is absent.
        String url = args.containsKey("uid") ? SUBSCRIPTIONS_URL + "?uid=" + args.getString("uid")
                : SUBSCRIPTIONS_URL + "?puid=" + args.getString("puid");
        new AsyncTask<String, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(String... urls) {
                List<String> titles = new ArrayList<>();
                try {
                    // A missing or non-array "data" makes items null, and the loop condition then
                    // adds nothing, so the result is an empty list.
                    JSONArray items = new JSONObject(HttpUtils.get(urls[0])).optJSONArray("data");
                    for (int i = 0; items != null && i < items.length(); i++) {
                        titles.add(items.getJSONObject(i).optString("title"));
                        resources.add(JsonParser.getInstance().fromJson(items.getJSONObject(i).toString(), Resource.class));
                    }
                } catch (Exception e) {
                    // Any failure keeps the titles gathered before it, and those titles are still
                    // shown.
                    e.printStackTrace();
                }
                return titles;
            }

            @Override
            protected void onPostExecute(List<String> titles) {
                // Skips the adapter when the fragment was detached in the meantime, since
                // getActivity() would then return null.
                if (isAdded()) {
                    setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
                }
            }
        }.execute(url);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes resources directly, which relies on titles and resources having
        // been filled in the same order.
        ResourceOpener.open(getActivity(), resources.get(position));
    }
}
