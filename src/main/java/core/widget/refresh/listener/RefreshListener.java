/*
 * Callbacks for pull-to-refresh, onRefresh, and for reaching the end of the list, onLoadMore.
 */
package core.widget.refresh.listener;

/**
 * Told when a list is pulled to refresh or scrolled to its end for more.
 */
public interface RefreshListener {

    void onRefresh();

    void onLoadMore();
}
