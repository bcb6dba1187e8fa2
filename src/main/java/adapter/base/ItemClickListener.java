/*
 * Holds only the nested callback through which a list reports a row removed at a position, or asks
 * for the next page.
 */
package adapter.base;

/**
 * Clicks on the rows of a list.
 */
public interface ItemClickListener {

    /**
     * What the screen that shows the list is told: a row was removed, or the list asks for more.
     */
    interface ItemClickCallback {
        void onItemRemoved(int position);

        void onLoadMore();
    }
}
