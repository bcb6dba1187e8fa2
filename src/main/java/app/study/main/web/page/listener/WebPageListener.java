package app.study.main.web.page.listener;

/**
 * A screen that holds a web screen and listens to its page.
 */
public interface WebPageListener {
    /** The page now shows under the title. */
    void onTitleChanged(String title);
}
