/*
 * Lets JS bridge handlers drive the screen that shows the page without depending on its class:
 * back handling, readiness, toolbar title and style, full-screen mode and orientation. The int
 * arguments are codes that the implementing screen reads.
 */
package app.study.main.web;

/**
 * What JS bridge handlers may change on the screen that shows the page.
 */
public interface WebFragmentHost {
    void setBackDisabled(boolean disabled);

    void setReady(boolean ready);

    boolean isFinishing();

    boolean isToolbarHidden();

    boolean canGoBack();

    void setTitleVisible(boolean visible);

    void setFullScreenMode(int mode);

    void setToolbarTitle(String title);

    void setScreenOrientation(int orientation);

    void setSuppressBack(boolean suppress);

    void setTitleAlign(int align);

    void setBarStyle(int style);

    boolean isFullScreenEnabled();
}
