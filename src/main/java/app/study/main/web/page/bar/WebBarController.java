/*
 * Each setter maps one page value onto one view of toolbar: the title text, the title view's
 * visibility and gravity, the bottom line, and the whole bar.
 */
package app.study.main.web.page.bar;

import android.view.Gravity;
import android.view.View;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;

/**
 * Sets the web screen's toolbar as the page asks: its title, where the title stands and whether
 * the bar shows.
 */
public class WebBarController {
    public final WebToolbar toolbar;
    public final WebViewerParams params;

    public WebBarController(WebToolbar toolbar, WebViewerParams params) {
        this.toolbar = toolbar;
        this.params = params;
    }

    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    public void setTitleVisible(boolean visible) {
        // INVISIBLE keeps the title's space, so the bar's layout does not shift when the title
        // hides.
        toolbar.getTitleView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 0 centres the title, 1 puts it at the start.
     */
    public void setTitleAlign(int align) {
        // Any value but 1 centres the title, not only 0.
        toolbar.getTitleView().setGravity(align == 1 ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER);
    }

    /**
     * 1 draws the line under the bar, other styles leave it out.
     */
    public void setBarStyle(int style) {
        toolbar.getBottomLine().setVisibility(style == 1 ? View.VISIBLE : View.GONE);
    }

    public void setVisible(boolean visible) {
        // GONE, unlike the title's INVISIBLE, frees the bar's space.
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
