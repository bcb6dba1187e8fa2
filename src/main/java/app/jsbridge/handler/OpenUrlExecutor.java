/*
 * Parses the page's JSON into WebViewerParams and hands it to execute. That method either starts a
 * new WebAppViewerActivity carrying the params, or loads the URL into this client's WebView by GET
 * or, with post data, by POST. handle always passes true, so a bridge call always opens a new
 * screen. The in-place branch runs only when execute is called directly with false. The many
 * subclasses reuse handle unchanged under other protocol names.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.fanzhou.ui.WebClient;

import app.common.json.JsonParser;
import app.common.util.StringUtils2;
import app.jsbridge.JsClientName;
import app.net.ApiUrls;

import java.nio.charset.StandardCharsets;

/**
 * Opens a page: in this web screen (its post data, if any, sent along) or, for CLIENT_OPEN_URL,
 * in a new one. The page sends the viewer params as JSON ({"url": ..., "title": ...}).
 */
@JsClientName(name = "CLIENT_OPEN_URL")
public class OpenUrlExecutor extends BaseJsClient {
    public int useClientTool = 1;

    public OpenUrlExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * For callers that already have the viewer fragment; it is stored in the inherited fragment
     * field along with the tool flag.
     */
    public OpenUrlExecutor(Activity activity, WebAppViewerFragment fragment, WebClient webClient, int useClientTool) {
        super(activity, webClient);
        this.fragment = fragment;
        this.useClientTool = useClientTool;
    }

    @Override
    public void handle(String json) {
        WebViewerParams params = JsonParser.get().fromJson(json, WebViewerParams.class);
        // Null params or an empty URL do nothing and send no answer to the page.
        if (params != null && !StringUtils2.isEmpty(params.getUrl())) {
            execute(params, true);
        }
    }

    /**
     * Loads the page of params in this screen, or starts a new web screen for it when newPage.
     */
    public void execute(WebViewerParams params, boolean newPage) {
        if (newPage) {
            Intent intent = new Intent(activity, WebAppViewerActivity.class);
            // The whole params object goes along, so the title and other fields reach the new
            // screen with the URL as the page sent it.
            intent.putExtra("webViewerParams", params);
            startActivity2(intent);
            return;
        }
        // Only the in-place branch passes the URL through ApiUrls.forServer before loading it.
        String url = ApiUrls.forServer(params.getUrl());
        if (StringUtils2.isEmpty(params.getPostData())) {
            webClient.openUrl(url);
        } else {
            // postUrl sends the body as a form POST. The post data is encoded as UTF-8, so
            // non-ASCII characters become multi-byte sequences.
            webClient.getWebView().postUrl(url, params.getPostData().getBytes(StandardCharsets.UTF_8));
        }
    }
}
