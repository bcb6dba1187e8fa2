/*
 * Shows the keyword in one TextView built in code. setKeyword may be called before or after the
 * view exists, because the value is kept in a field and copied into the view both there and in
 * onCreateView. A tap passes the keyword on only when a listener is set and the keyword is neither
 * null nor empty.
 */
package app.home.recommend.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.home.recommend.MessageCallback;

/**
 * Offers the keyword being typed as a search; tapping it hands the keyword to the listener.
 */
public class SearchSuggestionFragment extends Fragment {
    private MessageCallback listener;
    private TextView suggestionView;
    private String keyword;

    public void setListener(MessageCallback listener) {
        this.listener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if (suggestionView != null) {
            suggestionView.setText(keyword);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        suggestionView = new TextView(getContext());
        // Padding values are raw pixels, not dp.
        suggestionView.setPadding(32, 32, 32, 32);
        suggestionView.setText(keyword);
        suggestionView.setOnClickListener(v -> {
            if (listener != null && keyword != null && !keyword.isEmpty()) {
                listener.onMessage(keyword);
            }
        });
        return suggestionView;
    }
}
