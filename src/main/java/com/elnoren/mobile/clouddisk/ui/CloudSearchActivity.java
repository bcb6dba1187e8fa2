/*
 * Reuses the parent's fragment setup, then rebuilds the layout around the same container: a search
 * field on top, a done button, and the list filling the rest. The fragment is looked up by
 * container id on each search, so the one currently on top receives the keyword. When the intent
 * carries a DataSelector, its changes refresh the button's count, and the button submits the
 * choice.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.library.data.DataSelector;
import com.elnoren.mobile.R;

/**
 * Searches the cloud disk: the keyword typed above goes to the CloudFragment below (comeFrom
 * FROM_SEARCH). While choosing, the button shows how many items are chosen and hands them over.
 */
public class CloudSearchActivity extends CloudFileListActivity {
    private Button doneButton;
    private DataSelector<Object> selector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already set the layout and added the fragment. The container is
        // detached from its parent and re-added below, so the fragment stays on the same view id.
        View list = findViewById(R.id.fl_container);
        ((android.view.ViewGroup) list.getParent()).removeView(list);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText keyword = new EditText(this);
        keyword.setSingleLine();
        keyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // findFragmentById returns the fragment most recently added to the container, so a
                // search goes to the folder open on top.
                CloudFragment fragment = (CloudFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
                // Whitespace is trimmed; an empty keyword is still passed on.
                fragment.search(v.getText().toString().trim());
                return true;
            }
        });
        layout.addView(keyword);
        selector = DataSelector.fromIntent(getIntent(), Object.class);
        doneButton = new Button(this);
        // Without a selector the button is hidden, so the user cannot reach its click handler,
        // which reads selector.
        doneButton.setVisibility(selector == null ? View.GONE : View.VISIBLE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is submitted while the choice is empty.
                if (!selector.getSelected().isEmpty()) {
                    DataSelector.submit(selector);
                }
            }
        });
        layout.addView(doneButton);
        if (selector != null) {
            DataSelector.observe(selector, this, new Observer<DataSelector<Object>>() {
                @Override
                public void onChanged(@Nullable DataSelector<Object> changed) {
                    refreshToolbar();
                }
            });
        }
        // Height 0 with weight 1 lets the list take the space left under the field and the button.
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        // Sets the count once at start, before any selector change arrives.
        refreshToolbar();
    }

    /** Shows how many items are chosen. */
    public void refreshToolbar() {
        // Does nothing without a selector or before the button exists.
        if (selector != null && doneButton != null) {
            // If comment_ok reads "OK" and 3 items are chosen, the button shows "OK(3)".
            doneButton.setText(getString(R.string.comment_ok) + "(" + selector.size() + ")");
        }
    }
}
