/*
 * Base of the search screens: a search box above a content fragment that subclasses supply through
 * createContentFragment and swap with showFragment. Every text change updates the clear button and
 * calls onSearchTextChanged with the trimmed text. The keyboard's search key first records
 * non-blank words in SearchHistoryFragment under searchType, then calls onSearch. Subclasses
 * override the empty hooks; searchType and setSearchMode must be set before onCreate runs.
 */
package app.common.search.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.core.ui.base.BaseActivity;
import lib.core.module.search.SourcePresenter;

/**
 * A search screen: a search box above the content fragment that the screen makes. Typing tells
 * onSearchTextChanged, the keyboard's search key tells onSearch.
 */
public class BaseSearchActivity extends BaseActivity implements TextWatcher {
    /** What is searched; the screens set it before onCreate. */
    public int searchType;
    public EditText searchEdit;
    /** The fragment shown under the search box. */
    public Fragment currentFragment;
    /** Empties the search box; shown while it holds text. */
    public View clearButton;
    public View voiceButton;
    /** The keyword as the screen's resource list holds it. */
    public SourcePresenter sourcePresenter = new SourcePresenter();
    /** The text an input method is still composing in the search box, or null. */
    public String composingText;
    /** In search mode the search box takes the focus when the screen opens. */
    public boolean focusSearch = true;
    /** The words searched before on screens of this searchType. */
    public SearchHistoryFragment historyFragment = new SearchHistoryFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_search);
        searchEdit = findViewById(R.id.et_search);
        searchEdit.setHint(getHint());
        searchEdit.addTextChangedListener(this);
        clearButton = findViewById(R.id.iv_clear);
        // Emptying the box goes through afterTextChanged, which hides this button and calls
        // onSearchTextChanged with "".
        clearButton.setOnClickListener(v -> searchEdit.setText(""));
        voiceButton = findViewById(R.id.iv_voice);
        // focusSearch is read only here, so setSearchMode has effect only before onCreate.
        if (focusSearch) {
            searchEdit.requestFocus();
        }
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Only non-blank words go to the history, but onSearch still runs for a blank
                    // box, receiving "".
                    if (v.getText().toString().trim().length() > 0) {
                        SearchHistoryFragment.add(BaseSearchActivity.this, searchType, v.getText().toString().trim());
                    }
                    onSearch(v.getText().toString().trim());
                    // Returning true consumes the search action so the keyboard does not handle it
                    // as well.
                    return true;
                }
                return false;
            }
        });
        Fragment content = createContentFragment();
        if (content != null) {
            // The first content fragment is not stored in currentFragment; that field is set only
            // by showFragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_search, content).commit();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Non-null only while the input method still has a composing span open, such as an
        // unfinished word in a candidate bar.
        composingText = s instanceof Spannable && BaseInputConnection.getComposingSpanStart((Spannable) s) >= 0
                ? s.toString() : null;
    }

    @Override
    public void afterTextChanged(Editable s) {
        clearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
        // Runs for typed text and for setText alike, so setSearchText and the clear button reach
        // this hook too.
        onSearchTextChanged(s.toString().trim());
    }

    public void setSearchMode(boolean searchMode) {
        focusSearch = searchMode;
    }

    /** Puts text in the search box, which searches for it as typing would. */
    public void setSearchText(String text) {
        searchEdit.setText(text);
        // Puts the cursor after the inserted text so that typing continues at its end.
        searchEdit.setSelection(searchEdit.length());
    }

    /** Keeps keyword as the resource list's keyword without searching again. */
    public void updateSearchKeyword(String keyword) {
        sourcePresenter.keyword = keyword;
    }

    /** The fragment that shows the results, or null. */
    public Fragment getSearchFragment() {
        return null;
    }

    /** The resource list changed the keyword. */
    public void onKeywordChanged(String keyword) {
    }

    /** The hint of the search box. */
    public String getHint() {
        return getString(R.string.search_hint);
    }

    /** The fragment under the search box, or null. */
    public Fragment createContentFragment() {
        return null;
    }

    /** The text of the search box changed. */
    public void onSearchTextChanged(String key) {
    }

    /** The user asked to search for keyword. */
    public void onSearch(String keyword) {
        // By default a submitted search is handled like a change of the text.
        onSearchTextChanged(keyword);
    }

    /** Shows fragment under the search box in place of the one shown. */
    public void showFragment(Fragment fragment) {
        currentFragment = fragment;
        // commit only schedules the transaction, so the new fragment is not attached when this
        // returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_search, fragment).commit();
    }
}
