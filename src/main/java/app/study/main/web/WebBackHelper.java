/*
 * Wraps webClient for back navigation; canGoBack and isAtFirstPage give opposite answers to the
 * same history check.
 */
package app.study.main.web;

import com.fanzhou.ui.WebClient;

/**
 * Back navigation in the web screen's page history.
 */
public class WebBackHelper {
    public final WebClient webClient;

    public WebBackHelper(WebClient webClient) {
        this.webClient = webClient;
    }

    public boolean canGoBack() {
        return webClient.canGoBack();
    }

    /**
     * One page back; the listener is told, so the screen's own page stack follows.
     */
    public void goBack() {
        webClient.getWebView().goBack();
        if (webClient.listener != null) {
            // -1 is one step back in the history.
            webClient.listener.onGoBackOrForward(-1);
        }
    }

    public boolean isAtFirstPage() {
        return !webClient.canGoBack();
    }
}
