/*
 * Checks that a page's JavaScript confirm is handled by the chrome client of
 * WebAppViewerActivity's fragment. onJsConfirm must claim the call and show a dialog holding the
 * message, and clicking its OK button must confirm the JsResult and dismiss the dialog. The dialog
 * comes from Robolectric's latest-dialog record, and its views are found by their text through
 * find.
 */
package app.webview.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A page's JS confirm is asked in the app's dialog, and the page gets the answer the user gave.
 */
@RunWith(RobolectricTestRunner.class)
public class FileChooserChromeClientTest {

    /**
     * Searches the view tree depth-first for the first TextView whose text equals text exactly,
     * and returns null if there is none. Buttons are TextViews, so this finds the OK button as
     * well.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aConfirmOfThePageIsAnsweredWithTheUsersChoice() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://portal.example/notes");
        WebAppViewerActivity activity = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        ChromeClientDelegate chrome = activity.fragment.getWebClient().chromeClient;
        final Boolean[] answer = new Boolean[1];
        // The receiver copies getResult() once the dialog confirms or cancels, so answer stays
        // null until then.
        JsResult result = new JsResult(r -> answer[0] = r.getResult());

        // True means the client handles the confirm itself instead of leaving it to the WebView's
        // default.
        assertTrue(chrome.onJsConfirm(webView, "https://portal.example/notes", "Delete the note?", result));

        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        assertTrue(find(content, "Delete the note?").isShown());
        ((Button) find(content, "OK")).performClick();
        assertEquals(Boolean.TRUE, answer[0]);
        assertFalse(dialog.isShowing());
    }
}
