/*
 * Fetches the user's joined groups from the server on a background task, keeps each parsed Group
 * and shows only the names in a plain list. Groups and names are appended in the same order, so a
 * tapped row's position picks its Group from relatedGroups.
 */
package app.client.mobile.group.related;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.model.Account;

import app.common.json.JsonParser;
import app.common.util.HttpUtils;
import app.main.mobile.topic.folder.FolderNavigator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The names of the groups that a user (argument "userInfo") has joined, under the argument
 * "title"; a tap opens the group's topics.
 */
public class RelatedGroupsFragment extends ListFragment {
    public static final String RELATED_GROUPS_URL = "https://group.campus-app.example/groups/related?puid=";
    /**
     * Filled on the background task; index i matches row i of the list.
     */
    private final List<Group> relatedGroups = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(getArguments().getString("title"));
        Account user = getArguments().getParcelable("userInfo");
        // The request URL is RELATED_GROUPS_URL with the user's puid appended, passed in as
        // urls[0].
        new AsyncTask<String, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(String... urls) {
                List<String> names = new ArrayList<>();
                try {
                    JSONArray groups = new JSONObject(HttpUtils.get(urls[0])).optJSONArray("data");
                    // A missing or non-array "data" gives a null array, which the loop guard turns
                    // into an empty list.
                    for (int i = 0; groups != null && i < groups.length(); i++) {
                        relatedGroups.add(JsonParser.getInstance().fromJson(groups.getJSONObject(i).toString(), Group.class));
                        names.add(groups.getJSONObject(i).optString("name"));
                    }
                } catch (Exception e) {
                    // On any failure the names gathered so far are still shown.
                    e.printStackTrace();
                }
                return names;
            }

            @Override
            protected void onPostExecute(List<String> names) {
                // The fragment may have been detached while the request ran, and then there is no
                // activity to build the adapter with.
                if (isAdded()) {
                    setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
                }
            }
        }.execute(RELATED_GROUPS_URL + user.getPuid());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        FolderNavigator.open(getActivity(), relatedGroups.get(position));
    }
}
