/*
 * Replaces the web toolbar title with a row of tabs described by the page. handle parses the
 * segment list and default index into fields. It then builds or reuses a WebTitleTabView whose
 * adapter reads those fields live. Choosing a tab runs that segment's option string as JavaScript
 * in the web view.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.ocr.ui.R;
import com.elnoren.mobile.webapp.jsprotocal.Segment;
import com.elnoren.mobile.webapp.ui.toolbar.WebTitleTabView;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@JsClientName(name = "CLIENT_SEGMENT_CONTROL")
public class SegmentControlHandler extends BaseJsClient {
    /**
     * Rebuilt on each request; the adapter reads this list directly instead of a copy.
     */
    public List<Segment> segments = new ArrayList<>();
    /**
     * optInt gives 0 when the key is missing, so the first tab is selected by default.
     */
    public int defaultIndex;
    public WebToolbar toolbar;
    public WebTitleTabView tabView;

    public SegmentControlHandler(Activity host, WebClient webClient) {
        super(host, webClient);
    }

    @Override
    public void handle(String jsonParams) {
        parseSegments(jsonParams);
        showSegmentTabs();
    }

    private void parseSegments(String jsonParams) {
        if (jsonParams != null) {
            try {
                // Cleared before parsing, so JSON that fails to parse or lacks "segments" leaves
                // an empty list and no tabs; a failure partway through keeps the segments read so
                // far.
                segments.clear();
                JSONObject jsonObject = new JSONObject(jsonParams);
                defaultIndex = jsonObject.optInt("defaultIndex");
                JSONArray array = jsonObject.optJSONArray("segments");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = (JSONObject) array.get(i);
                    Segment entity = new Segment();
                    entity.setTitle(item.optString("title"));
                    entity.setOption(item.optString("option"));
                    // Each segment's index is its position in the array; for example, the third
                    // entry gets 2.
                    entity.setIndex(i);
                    segments.add(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showSegmentTabs() {
        // Tabs appear only after setRootView has located the toolbar; before that, parsed segments
        // are stored but not shown.
        if (toolbar != null) {
            if (tabView == null) {
                // The tab view is created once and reused; each call re-attaches it and sets a
                // fresh adapter.
                tabView = new WebTitleTabView(activity);
            }
            // -1 for both sizes is MATCH_PARENT, so the tabs fill the title area.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
            toolbar.setCustomTitleView(tabView, lp);
            tabView.setAdapter(new WebTitleTabView.TabAdapter() {
                @Override
                public int getCount() {
                    return segments == null ? 0 : segments.size();
                }

                @Override
                public int getSelectedIndex() {
                    // Selection shows defaultIndex from the last parse; tapping a tab does not
                    // change this field.
                    return defaultIndex;
                }

                @Override
                public String getTitle(int i) {
                    Segment segment = segments.get(i);
                    return segment.getTitle();
                }

                @Override
                public void setSelectedIndex(int index) {
                    Segment segment = segments.get(index);
                    // The option string goes straight to loadJs, so the page decides what each tab
                    // does.
                    webClient.loadJs(segment.getOption());
                }
            });
            tabView.updateTabs();
        }
    }

    @Override
    public void setRootView(View toolbar) {
        super.setRootView(toolbar);
        // The view with id R.id.title inside the bound root view is cast to WebToolbar.
        this.toolbar = (WebToolbar) toolbar.findViewById(R.id.title);
    }
}
