/*
 * Keeps the words searched on each kind of search screen and lists them for a second tap. The
 * words are stored as a JSON array in shared preferences under the searchType's number, newest
 * first and at most MAX_WORDS. BaseSearchActivity adds a word when its search key is pressed; this
 * fragment reads the list once when its view is built and, on a tap, fills the search box and
 * searches.
 */
package app.common.search.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The words searched before on the search screens of its screen's kind (searchType), newest
 * first; a tap searches one again.
 */
public class SearchHistoryFragment extends Fragment {
    private static final String PREFS_NAME = "search_history";
    private static final int MAX_WORDS = 20;

    /** Puts keyword at the top of the words searched on screens of searchType. */
    public static void add(Context context, int searchType, String keyword) {
        List<String> words = load(context, searchType);
        // Removing the word first keeps it unique, so searching it again moves it to the top: [a,
        // b, c] plus b gives [b, a, c].
        words.remove(keyword);
        words.add(0, keyword);
        // Only the 20 newest words are kept; the oldest falls off when a 21st is added.
        JSONArray array = new JSONArray(words.subList(0, Math.min(words.size(), MAX_WORDS)));
        // apply writes to disk asynchronously; the in-memory preferences show the new list at
        // once.
        prefs(context).edit().putString(String.valueOf(searchType), array.toString()).apply();
    }

    private static List<String> load(Context context, int searchType) {
        List<String> words = new ArrayList<>();
        try {
            // No saved history reads as "[]", and unreadable JSON leaves whatever was read before
            // the error.
            JSONArray array = new JSONArray(prefs(context).getString(String.valueOf(searchType), "[]"));
            for (int i = 0; i < array.length(); i++) {
                words.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return words;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment must sit in a BaseSearchActivity, otherwise this cast throws.
        final BaseSearchActivity activity = (BaseSearchActivity) getActivity();
        // The list is read once, so words added while the view exists appear only when it is built
        // again.
        final List<String> words = load(activity, activity.searchType);
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, words));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Filling the box fires onSearchTextChanged, then onSearch runs; a tapped word
                // does not pass through the history's add.
                activity.setSearchText(words.get(position));
                activity.onSearch(words.get(position));
            }
        });
        return list;
    }
}
