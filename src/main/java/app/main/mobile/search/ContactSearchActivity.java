/*
 * Each change of the search text starts a background thread that asks the subclass's
 * SearchProvider for people and posts the answer to the main thread, where it replaces the list's
 * adapter. A sequence number bumped on every change, ignored ones included, lets only the answer
 * to the latest text be shown, so a slow earlier search can't overwrite newer results. Searching
 * stays off until setSearchEnabled(true) is called.
 */
package app.main.mobile.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.List;

import app.common.search.base.BaseSearchActivity;
import app.main.contacts.core.adapter.ContactPersonAdapter;
import app.main.mobile.provider.SearchProvider;

/**
 * Searches people as the user types, through the screen's SearchProvider, and lists them.
 */
public abstract class ContactSearchActivity extends BaseSearchActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SearchProvider provider;
    private ListView resultList;
    private boolean searchEnabled;
    /**
     * Incremented on every text change and compared only on the main thread; a result is shown
     * only if its number still matches.
     */
    private int searchSeq;

    public abstract SearchProvider createSearchProvider();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        provider = createSearchProvider();
        resultList = new ListView(this);
        ((ViewGroup) findViewById(R.id.fragment_search)).addView(resultList);
    }

    /** Whether typing searches. */
    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    @Override
    public void onSearchTextChanged(final String key) {
        // Bumped before the early return, so clearing the text also makes searches still running
        // stale.
        final int seq = ++searchSeq;
        if (!searchEnabled || key.isEmpty()) {
            return;
        }
        final Bundle extras = getIntent().getExtras();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ContactPersonInfo> people = provider.search(extras, key);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops answers for a closing screen or outdated text: typing "a" then
                        // "ab" gives numbers 1 and 2, and a late answer for 1 is thrown away.
                        if (!isFinishing() && seq == searchSeq) {
                            resultList.setAdapter(new ContactPersonAdapter(ContactSearchActivity.this, people));
                        }
                    }
                });
            }
        }).start();
    }
}
