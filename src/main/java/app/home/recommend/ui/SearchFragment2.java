/*
 * Builds a white ListView in code with a string ArrayAdapter and observes the suggestions of a
 * SearchSourceTipViewModel scoped to this fragment. Each answer replaces the whole list, and
 * tapping a row hands its text to textCallback when one is set. updateKeyword reaches the view
 * model only after onCreateView has run, because tipViewModel stays null until then.
 */
package app.home.recommend.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.study.home.homepage.viewmodel.SearchSourceTipViewModel;

import java.util.ArrayList;

import app.home.recommend.text.TextCallback;

/**
 * Suggestions while a word is typed: the search tips that the server gives for it. A picked word
 * goes to the text callback.
 */
public class SearchFragment2 extends Fragment {
    public ListView listView;
    public ArrayAdapter<String> adapter;
    public TextCallback textCallback;
    public SearchSourceTipViewModel tipViewModel;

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
        // ViewModelProviders.of(this) returns the same view model for this fragment across
        // configuration changes.
        tipViewModel = ViewModelProviders.of(this).get(SearchSourceTipViewModel.class);
        tipViewModel.getSuggestions().observe(this, response -> {
            // Clearing first makes each answer replace the shown list instead of adding to it.
            adapter.clear();
            adapter.addAll(response.data);
        });
        return listView;
    }

    /**
     * While typing (typing true) asks the server for the tips of the key; a searched word (typing
     * false) needs none.
     */
    public void updateKeyword(boolean typing, String key) {
        // Calls made before onCreateView, and calls with typing false, are dropped without notice.
        if (typing && tipViewModel != null) {
            tipViewModel.loadSuggestions(this, key);
        }
    }
}
