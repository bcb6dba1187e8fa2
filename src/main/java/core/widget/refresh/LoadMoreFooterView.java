/*
 * TextView that acts as a RecyclerView's load-more footer. It spans the parent's width, centres
 * its text and starts out GONE, so whoever owns the footer must make it visible while a page
 * loads. setLoadingHeight sets only a minimum height, so longer text can still make it taller.
 */
package core.widget.refresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import core.widget.refresh.footer.base.LoadMoreFooter2;

/**
 * A line of text under a list, shown while the list loads its next page.
 */
public class LoadMoreFooterView extends TextView implements LoadMoreFooter2 {

    public LoadMoreFooterView(Context context, RecyclerView recyclerView) {
        super(context);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    @Override
    public void setLoadingText(String text) {
        setText(text);
    }

    @Override
    public void setLoadingHeight(int height) {
        setMinHeight(height);
    }

    @Override
    public View getView() {
        // The footer is its own view, so callers add this object to their layout directly.
        return this;
    }
}
