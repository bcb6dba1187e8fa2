package app.core.ui.base;

/**
 * A fragment that may handle its screen's back press.
 */
public interface BackPressAware {

    /** Whether the fragment lets the back press go on. */
    boolean canGoBack();

    /** Handles the back press; true when it was used up here. */
    boolean onBackPressed();
}
