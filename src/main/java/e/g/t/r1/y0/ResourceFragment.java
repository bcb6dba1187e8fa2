/*
 * List fragment that fetches the JSON at the "url" argument on a background thread and shows one
 * row per entry of its "list" array. Each entry is parsed into a Resource; its title comes from
 * its content parsed as JSON, or is its key when the content is null. The adapter is set on the
 * main thread, and only if the fragment is still attached.
 */
package e.g.t.r1.y0;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.elnoren.mobile.resource.Resource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.common.util.HttpUtils;
import app.net.resource.ResourceParser;

/**
 * The resources of one folder, loaded from the argument "url" (its answer's "list"), by their
 * titles.
 */
public class ResourceFragment extends ListFragment {

    public static ResourceFragment newInstance(Bundle args) {
        ResourceFragment fragment = new ResourceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must hold "url"; without arguments, getArguments() is null and this line
        // throws.
        final String url = getArguments().getString("url");
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... voids) {
                // The request runs off the main thread, and parsing happens there too.
                return parseTitles(HttpUtils.get(url));
            }

            @Override
            protected void onPostExecute(List<String> titles) {
                // If the fragment was removed while the request ran, there is no context for the
                // adapter, so the result is dropped.
                if (isAdded()) {
                    setListAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static List<String> parseTitles(String body) {
        List<String> titles = new ArrayList<>();
        try {
            // A null body, or an answer without a "list" array, leaves the list null, and the
            // method returns an empty list.
            JSONArray list = body == null ? null : new JSONObject(body).optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                Resource resource = ResourceParser.parse(list.getJSONObject(i));
                String content = resource.getContent();
                // Content must itself be a JSON object; content with no "title" gives an empty
                // row.
                titles.add(content == null ? resource.getKey() : new JSONObject(content).optString("title"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return titles;
    }
}
