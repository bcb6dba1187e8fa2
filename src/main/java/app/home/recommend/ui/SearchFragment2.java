package app.home.recommend.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.common.util.StringUtils2;
import app.home.recommend.text.TextCallback;

/**
 * Suggestions while a word is typed: the words searched before that hold it, latest first. A
 * picked word goes to the text callback.
 */
public class SearchFragment2 extends Fragment {
    private static final List<String> searchedWords = new ArrayList<>();

    public ListView listView;
    public ArrayAdapter<String> adapter;
    public TextCallback textCallback;

    public static SearchFragment2 newInstance() {
        return new SearchFragment2();
    }

    public void setTextCallback(TextCallback callback) {
        textCallback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        listView.setBackgroundColor(0xFFFFFFFF);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (textCallback != null) {
                textCallback.onText(adapter.getItem(position));
            }
        });
        return listView;
    }

    /**
     * While typing (typing true) shows the earlier words that hold the key; a searched word
     * (typing false) is kept for later suggestions.
     */
    public void updateKeyword(boolean typing, String key) {
        if (!typing) {
            if (!StringUtils2.isEmpty(key)) {
                searchedWords.remove(key);
                searchedWords.add(0, key);
            }
            return;
        }
        if (adapter == null) {
            return;
        }
        adapter.clear();
        for (String word : searchedWords) {
            if (word.contains(key)) {
                adapter.add(word);
            }
        }
    }
}
