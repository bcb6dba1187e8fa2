/*
 * Replaces the host page's toolbar title with a native search box and shows suggestions in a child
 * fragment. bindViews must run first to find the toolbar and container; handle then hides the page
 * title, installs the reused HomeSearchView with the payload's placeholder and adds
 * SearchFragment2 once. Typing shows the fragment and passes it the keyword; submitting a search
 * or picking a suggestion hides it and sends the word back to the page through callback.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.fanzhou.ui.HomeSearchView;
import com.fanzhou.ui.WebClient;

import app.common.util.DensityUtils;
import app.common.util.StringUtils2;
import app.home.recommend.text.TextCallback;
import app.home.recommend.ui.SearchFragment2;
import app.jsbridge.JsClientName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开搜索框
 */
@JsClientName(name = "CLIENT_OPEN_SEARCH_UNIVERSAL")
public class OpenSearchClient extends BaseJsClient {
    /**
     * Container for the suggestion fragment; found in bindViews and made visible with a 48dp top
     * margin when the fragment is first added.
     */
    public FrameLayout chatRoomLayout;
    public HomeSearchView searchView;
    public WebToolbar toolbar;
    public SearchFragment2 searchFragment;

    public OpenSearchClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            jsonObject.optString("searchUrl");
            jsonObject.optString("searchTitle");
            String searchPlaceholderWord = jsonObject.optString("searchPlaceholderWord");
            // The JSON is parsed before this check, so a malformed payload is printed even when
            // the activity is finishing; a gone or finishing activity leaves the toolbar
            // untouched.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            fragment.setTitleVisible(false);
            fragment.setCustomTitleMode(true);
            if (searchView == null) {
                searchView = new HomeSearchView(activity);
            }
            searchView.setHint(searchPlaceholderWord);
            searchView.setHomeSearchCallback(searchCallback);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = DensityUtils.dp2px(activity, 12);
            // toolbar is set only in bindViews, so handle relies on bindViews having run on the
            // page view.
            toolbar.setLayoutLinear(true);
            toolbar.setCustomTitleView(searchView, lp);
            ensureSearchFragment();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        chatRoomLayout = view.findViewById(R.id.fl_chat_room);
        chatRoomLayout.setClickable(false);
        toolbar = view.findViewById(com.baidu.ocr.ui.R.id.title);
    }

    /**
     * Both paths keep the fragment's keyword in step with the box: onTextChanged passes whether
     * the text is non-empty and shows the suggestions, while onSearch passes false, hides them and
     * reports the word.
     */
    public HomeSearchView.SearchCallback searchCallback = new HomeSearchView.SearchCallback() {
        @Override
        public void onTextChanged(String key) {
            if (toolbar != null) {
                toolbar.getRightWebAction().setVisibility(View.GONE);
                toolbar.getRightWebAction2().setVisibility(View.GONE);
            }
            if (searchFragment != null) {
                searchFragment.updateKeyword(!StringUtils2.isEmpty(key), key);
            }
            showSearchFragment();
        }

        @Override
        public void onSearch(String key) {
            if (searchFragment != null) {
                searchFragment.updateKeyword(false, key);
            }
            hideSearchFragment();
            sendSearchWord(key);
        }
    };

    /**
     * Reports only non-empty words and only when a callback is set; for key "math" the page
     * receives {"searchWord":"math"} under the CLIENT_OPEN_SEARCH_UNIVERSAL name.
     */
    private void sendSearchWord(String key) {
        if (!StringUtils2.isEmpty(key)) {
            if (callback != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("searchWord", key);
                    callback.onResult("CLIENT_OPEN_SEARCH_UNIVERSAL", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 确保搜索fragment创建且添加
     */
    private void ensureSearchFragment() {
        if (searchFragment == null) {
            searchFragment = SearchFragment2.newInstance();
            // Picking a suggestion behaves like submitting it: the box shows the word, the
            // suggestions hide and the word is sent.
            searchFragment.setTextCallback(new TextCallback() {
                @Override
                public void onText(String word) {
                    searchView.setSearchKey(word);
                    hideSearchFragment();
                    sendSearchWord(word);
                }
            });
        }
        if (!searchFragment.isAdded()) {
            // The cast requires fl_chat_room to sit in a RelativeLayout; the margin and visibility
            // are set only on the first add.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatRoomLayout.getLayoutParams();
            layoutParams.topMargin = DensityUtils.dp2px(activity, 48);
            chatRoomLayout.setLayoutParams(layoutParams);
            chatRoomLayout.setVisibility(View.VISIBLE);
            fragment.getChildFragmentManager().beginTransaction().add(R.id.fl_chat_room, searchFragment).commitAllowingStateLoss();
        }
    }

    /**
     * 隐藏搜索fragment
     */
    private void hideSearchFragment() {
        // Hide and show are no-ops until ensureSearchFragment has added the fragment.
        if (searchFragment != null && searchFragment.isAdded()) {
            fragment.getChildFragmentManager().beginTransaction().hide(searchFragment).commitAllowingStateLoss();
        }
    }

    private void showSearchFragment() {
        if (searchFragment != null && searchFragment.isAdded()) {
            fragment.getChildFragmentManager().beginTransaction().show(searchFragment).commitAllowingStateLoss();
        }
    }
}
