/*
 * A RecyclerView holder that only wraps the footer view passed in and adds no fields.
 */
package app.mobile.main.footer;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The row of a list's footer view (loading more, no more ...).
 */
public class ListFooterHolder extends RecyclerView.ViewHolder {

    public ListFooterHolder(View footer) {
        super(footer);
    }
}
