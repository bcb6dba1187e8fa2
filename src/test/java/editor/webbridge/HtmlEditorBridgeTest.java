/*
 * Checks three outputs of the bridge on a WebView built in a Robolectric activity. Creating the
 * bridge must register its JsInterface under JS_INTERFACE_NAME. The scripts it evaluates for note
 * content and for a title must match exactly. The shadow WebView keeps only the last evaluated
 * script, so each assertion compares one whole string.
 */
package editor.webbridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The note editor's WebView bridge: it registers its JS interface on the editor page and hands
 * the note's content to the page in the editor's mode.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlEditorBridgeTest {

    @Test
    public void theNoteContentReachesTheEditorPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        HtmlEditorBridge bridge = new HtmlEditorBridge(webView, null);
        assertEquals(HtmlEditorBridge.JsInterface.class,
                shadowOf(webView).getJavascriptInterface(HtmlEditorBridge.JS_INTERFACE_NAME).getClass());

        bridge.setNoteContent("{\"title\":\"n1\"}", null);
        // With null as the second argument, the script ends in a mode of 0 after the unchanged
        // JSON content.
        assertEquals("setNoteContent({\"title\":\"n1\"}, 0)", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void aTitleWithAQuoteReachesTheEditorPageAsWritten() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        HtmlEditorBridge bridge = new HtmlEditorBridge(webView, null);

        bridge.setTitle("Ann's notes");
        // The apostrophe stays unescaped inside double quotes, and this script carries a
        // javascript: prefix while the content script has none.
        assertEquals("javascript:zss_editor.setTitle(\"Ann's notes\")", shadowOf(webView).getLastEvaluatedJavascript());
    }
}
