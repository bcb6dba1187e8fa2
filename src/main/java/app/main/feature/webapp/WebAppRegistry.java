/*
 * A process-wide singleton that maps string ids to weak references to web fragments. register
 * overwrites any earlier page under the same id.
 */
package app.main.feature.webapp;

import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Web pages that native code reports to, each under an id (the exam page under
 * "id_exam_webview"). A page is held weakly, so a closed page drops out by itself.
 */
public class WebAppRegistry {

    private static final WebAppRegistry INSTANCE = new WebAppRegistry();

    /**
     * ConcurrentHashMap lets register and lookups run on different threads. It throws on a null
     * id.
     */
    private final Map<String, WeakReference<WebAppViewerFragment>> fragments = new ConcurrentHashMap<>();

    public static WebAppRegistry getInstance() {
        return INSTANCE;
    }

    public void register(String id, WebAppViewerFragment fragment) {
        fragments.put(id, new WeakReference<>(fragment));
    }

    /** The page registered under id, or null. */
    public WebAppViewerFragment getFragment(String id) {
        WeakReference<WebAppViewerFragment> fragment = fragments.get(id);
        // Null both for an unknown id and for a page that has already been collected. The stale
        // entry stays in the map.
        return fragment == null ? null : fragment.get();
    }
}
