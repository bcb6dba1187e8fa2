/*
 * Shows search results with two child fragments stacked in one container: a suggestion fragment
 * and a web page fragment. initFragments reuses the children found by tag, otherwise adds them,
 * and wires the suggestion fragment to internalListener. A message from the suggestion fragment
 * goes to the external listener first. The view then switches to the web fragment, which loads
 * searchUrl with the message URL-encoded and appended.
 */
package app.home.recommend.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.utils.LogUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.fanzhou.R;

import app.core.lib.base.BaseFragment;
import app.home.recommend.MessageCallback;

import java.net.URLEncoder;
import app.common.util.StringUtils2;

public class SearchFragment extends BaseFragment {

    /**
     * A non-empty "search_url" argument replaces this, and the encoded keyword is appended
     * directly to its end.
     */
    public String searchUrl = "https://m.search.example/search?topsearch=1&sw=";

    public WebViewerParams webParams;
    public WebAppViewerFragment webFragment;
    public SearchSuggestionFragment suggestionFragment;

    public MessageCallback externalListener;

    /**
     * Forwards before switching, so the external callback sees the raw keyword before it is
     * encoded.
     */
    public MessageCallback internalListener = new MessageCallback() {
        @Override 
        public void onMessage(String msg) {
            if (externalListener != null)
                externalListener.onMessage(msg);
            switchContent(false, msg);
        }
    };

    private void initFragments() {
        webParams = new WebViewerParams();
        // Looking up by tag first reuses children the fragment manager already holds, so they are
        // not added a second time.
        webFragment = (WebAppViewerFragment) getChildFragmentManager().findFragmentByTag("search_web");
        if (webFragment == null) {
            webFragment = WebAppViewerFragment.newInstance(webParams);
            getChildFragmentManager().beginTransaction().add(R.id.flContainer, webFragment, "search_web").commit();
        }

        suggestionFragment = (SearchSuggestionFragment) getChildFragmentManager().findFragmentByTag("search_suggestion");
        if (suggestionFragment == null) {
            suggestionFragment = new SearchSuggestionFragment();
            getChildFragmentManager().beginTransaction().add(R.id.flContainer, suggestionFragment, "search_suggestion").commit();
        }
        suggestionFragment.setListener(internalListener);
    }

    private void readSearchUrlArg() {
        if (getArguments() != null) {
            String url = getArguments().getString("search_url");
            if (!StringUtils2.isEmpty(url)) {
                searchUrl = url;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before onViewCreated, so searchUrl is settled before any switch builds a URL.
        readSearchUrlArg();
        return inflater.inflate(R.layout.activity_common_fragment, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFragments();
    }

    /**
     * Uses the child fragments and webParams set in onViewCreated. Example: the keyword "a b"
     * becomes "a+b" and is appended to searchUrl. If encoding or loading throws, the error is
     * logged and the visible child stays as it was.
     */
    public void switchContent(boolean isSuggestion, String msg) {
        if (isSuggestion) {
            suggestionFragment.setKeyword(msg);
            getChildFragmentManager().beginTransaction().hide(webFragment).commit();
            getChildFragmentManager().beginTransaction().show(suggestionFragment).commit();
        } else {
            try {
                msg = URLEncoder.encode(msg, "UTF-8");
                String url = searchUrl + msg;
                webParams.setUrl(url);
                webFragment.load(webParams);
                getChildFragmentManager().beginTransaction().hide(suggestionFragment).commit();
                getChildFragmentManager().beginTransaction().show(webFragment).commit();
            } catch (Exception e) {
                LogUtils.e(e.toString(), e);
            }
        }
    }

    public void setExternalListener(MessageCallback callback) {
        externalListener = callback;
    }
}
