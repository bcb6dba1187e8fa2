/*
 * Filters the ClazzItem list passed in by the caller as the user types. Each class whose title
 * contains the trimmed text becomes a tappable row. Every change to the text rebuilds the rows
 * from scratch in showResults. A tap returns that item with RESULT_OK and closes the screen, while
 * leaving with Back sets no result.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.fanya.view.ClazzItem;

import java.util.ArrayList;

import app.core.ui.base.BaseActivity;

/**
 * Searches the classes handed in "classInfos" by name; the class tapped goes back as "selectClass".
 */
public class CourseClassWindowSearchActivity extends BaseActivity {
    private ArrayList<ClazzItem> classes;
    private LinearLayout resultLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classes = getIntent().getParcelableArrayListExtra("classInfos");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText searchEdit = new EditText(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showResults(s.toString().trim());
            }
        });
        resultLayout = new LinearLayout(this);
        resultLayout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(searchEdit);
        layout.addView(resultLayout);
        setContentView(layout);
    }

    private void showResults(String keyword) {
        // Old rows are cleared first, so an empty keyword or a missing list shows nothing rather
        // than the previous matches.
        resultLayout.removeAllViews();
        if (classes == null || keyword.isEmpty()) {
            return;
        }
        for (final ClazzItem item : classes) {
            // Matching is a case-sensitive substring test: the keyword "Class 2" matches "Class
            // 2A" but not "class 2A". Items without a title are skipped.
            if (item.getTitle() != null && item.getTitle().contains(keyword)) {
                TextView row = new TextView(this);
                row.setText(item.getTitle());
                row.setPadding(32, 24, 32, 24);
                row.setOnClickListener(v -> {
                    setResult(RESULT_OK, new Intent().putExtra("selectClass", item));
                    finish();
                });
                resultLayout.addView(row);
            }
        }
    }
}
