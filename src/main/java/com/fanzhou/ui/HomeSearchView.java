/*
 * Wraps one single-line EditText in a LinearLayout and passes its events to one SearchCallback:
 * each finished edit goes to onTextChanged, and the keyboard's search action goes to onSearch with
 * the whole text. The callback field is read at each event, so it can be set or swapped at any
 * time after construction. While it is null, edits pass silently and the search action is left to
 * the EditText's own handling. setSearchKey clears the field for a moment so that filling the box
 * from code stays silent.
 */
package com.fanzhou.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A search box: tells its callback each change of the text and the word searched.
 */
public class HomeSearchView extends LinearLayout {

    /**
     * Hears the search box.
     */
    public interface SearchCallback {
        /**
         * Gets the full text after every edit, deletions included, down to an empty string.
         */
        void onTextChanged(String key);

        void onSearch(String key);
    }

    public EditText searchEdit;
    public SearchCallback searchCallback;

    public HomeSearchView(Context context) {
        super(context);
        searchEdit = new EditText(context);
        searchEdit.setSingleLine(true);
        // Makes the keyboard show a search key, whose action id the editor listener below checks
        // for.
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged is used so the callback sees the text once the edit is applied;
                // the two earlier hooks stay empty.
                if (searchCallback != null) {
                    searchCallback.onTextChanged(s.toString());
                }
            }
        });
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            // Returning false for other actions, or when no callback is set, leaves the event to
            // the EditText's default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && searchCallback != null) {
                searchCallback.onSearch(searchEdit.getText().toString());
                return true;
            }
            return false;
        });
        addView(searchEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHint(String hint) {
        searchEdit.setHint(hint);
    }

    public void setHomeSearchCallback(SearchCallback callback) {
        searchCallback = callback;
    }

    /**
     * Puts the word in the box without telling the callback.
     */
    public void setSearchKey(String key) {
        // setText fires afterTextChanged at once, while the field is null, so no onTextChanged is
        // sent; the saved callback is then put back.
        SearchCallback callback = searchCallback;
        searchCallback = null;
        searchEdit.setText(key);
        // Puts the cursor after the new text; for example, after "book" it sits at 4.
        searchEdit.setSelection(searchEdit.length());
        searchCallback = callback;
    }
}
