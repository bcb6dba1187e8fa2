package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import com.elnoren.widget.ReaderEx4Phone;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Opens the book that the page sends in the reader; the page's JSON is handed on as "data".
 */
@JsClientName(name = "CLIENT_READ_BOOK")
public class ReadBookExecutor extends BaseJsClient {

    public ReadBookExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        Intent intent = new Intent(activity, ReaderEx4Phone.class);
        intent.putExtra("data", json);
        activity.startActivity(intent);
    }
}
