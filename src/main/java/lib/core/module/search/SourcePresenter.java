/*
 * Holds the current keyword and forwards each new one to a single listener only while enabled; the
 * keyword is stored either way.
 */
package lib.core.module.search;

/**
 * The keyword of a search screen's resource list: a keyword put here is handed to the screen while
 * the list is enabled.
 */
public class SourcePresenter {

    /** Told of the keyword the resource list now searches for. */
    public interface OnKeywordListener {
        void onKeyword(String keyword);
    }

    public String keyword;
    private boolean sourceEnabled;
    private OnKeywordListener onKeywordListener;

    public void setSourceEnabled(boolean sourceEnabled) {
        this.sourceEnabled = sourceEnabled;
    }

    public void setOnKeywordListener(OnKeywordListener listener) {
        onKeywordListener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        // Enabling later does not replay the stored keyword. A keyword set while disabled reaches
        // the listener only if setKeyword is called again.
        if (sourceEnabled && onKeywordListener != null) {
            onKeywordListener.onKeyword(keyword);
        }
    }
}
