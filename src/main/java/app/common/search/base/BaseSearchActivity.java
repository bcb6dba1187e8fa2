package app.common.search.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.core.ui.base.BaseActivity;

/**
 * A search screen: a search box above the content fragment that the screen makes. Typing tells
 * onSearchTextChanged, the keyboard's search key tells onSearch.
 */
public class BaseSearchActivity extends BaseActivity {
    /** What is searched; the screens set it before onCreate. */
    public int searchType;
    public EditText searchEdit;
    /** The fragment shown under the search box. */
    public Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_search);
        searchEdit = findViewById(R.id.et_search);
        searchEdit.setHint(getHint());
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onSearchTextChanged(s.toString().trim());
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearch(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        Fragment content = createContentFragment();
        if (content != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_search, content).commit();
        }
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
        onSearchTextChanged(keyword);
    }

    /** Shows fragment under the search box in place of the one shown. */
    public void showFragment(Fragment fragment) {
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_search, fragment).commit();
    }
}
