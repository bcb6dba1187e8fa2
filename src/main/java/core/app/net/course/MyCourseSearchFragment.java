/*
 * Builds a search box above a results area. Every change to the text runs search on the trimmed
 * text, which clears the results and adds a row for each stored course of the signed-in user whose
 * content contains that text. The optional "key" argument is written into the box after the
 * watcher is attached, so it runs the first search straight away.
 */
package core.app.net.course;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import app.mobile.main.resource.store.CourseStore;
import app.resource.ResourceCache;

/**
 * Searches the user's courses kept on the device: each course whose content holds the keyword
 * ("key" of the arguments, then what is typed) is listed.
 */
public class MyCourseSearchFragment extends Fragment {
    /**
     * Set in onCreateView; search relies on it, and it is only called by the watcher, which exists
     * only once the view does.
     */
    private LinearLayout resultLayout;

    public static MyCourseSearchFragment newInstance(Bundle args) {
        MyCourseSearchFragment fragment = new MyCourseSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText searchEdit = new EditText(getContext());
        resultLayout = new LinearLayout(getContext());
        resultLayout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(searchEdit);
        layout.addView(resultLayout);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means a box holding only spaces counts as empty and shows no results.
                search(s.toString().trim());
            }
        });
        String keyword = getArguments() == null ? null : getArguments().getString("key");
        if (keyword != null) {
            // Must stay after addTextChangedListener: setText fires afterTextChanged, which runs
            // the first search. Placed before it, the preset keyword would show no results until
            // the user typed.
            searchEdit.setText(keyword);
        }
        return layout;
    }

    private void search(String keyword) {
        // Results are rebuilt from scratch on each change, so rows from the previous keyword never
        // remain.
        resultLayout.removeAllViews();
        if (keyword.isEmpty()) {
            return;
        }
        String uid = AccountManager.getInstance().getAccount().getUid();
        // The store is read again on every keystroke rather than being cached in the fragment.
        for (Resource course : CourseStore.getInstance(getContext()).list(uid, ResourceCache.CATALOG_COURSE)) {
            String content = course.getContent();
            // Matching is a plain case-sensitive substring test; for example "Math" matches "Math
            // 101" but not "math 101". Courses with null content are skipped.
            if (content != null && content.contains(keyword)) {
                TextView row = new TextView(getContext());
                row.setText(content);
                row.setPadding(32, 24, 32, 24);
                resultLayout.addView(row);
            }
        }
    }
}
