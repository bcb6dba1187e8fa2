/*
 * Callbacks for the start of a page load, its progress as a total count, and its end.
 */
package app.briralin.ui;

public interface PageLoadListener {
    void onLoadStart();

    void onLoadProgress(int total);

    void onLoadFinish();
}
