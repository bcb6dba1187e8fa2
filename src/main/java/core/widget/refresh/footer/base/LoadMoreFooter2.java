/*
 * Contract for a load-more footer: its text, its loading height and the View to place in the
 * layout.
 */
package core.widget.refresh.footer.base;

import android.view.View;

/**
 * The footer a list shows while it loads its next page.
 */
public interface LoadMoreFooter2 {

    void setLoadingText(String text);

    void setLoadingHeight(int height);

    View getView();
}
