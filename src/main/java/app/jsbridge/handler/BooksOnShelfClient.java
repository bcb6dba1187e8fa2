/*
 * Answers the page with the ids of the books on the local shelf: handle builds a JSON object from
 * the shelf manager's book list and passes its text to triggerEvent.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.document.Book;
import com.fanzhou.ui.WebClient;

import app.mobile.document.shelf.ShelfBookManager;
import app.mobile.bookshelf.BookShelf2;
import app.jsbridge.JsClientName;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsClientName(name = "CLIENT_BOOKS_ON_SHELF")
public class BooksOnShelfClient extends BaseJsClient {
    public BookShelf2 bookShelf;

    public BooksOnShelfClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
        bookShelf = new ShelfBookManager(getActivity());
    }

    @Override
    public void handle(String params) {
        triggerEvent(getShelfBookIds().toString());
    }

    /**
     * A null book list still yields {"ids":[]}. Each ssid is stored as a string, so two books give
     * for example {"ids":["12","34"]}.
     */
    public JSONObject getShelfBookIds() {
        List<Book> allshelfbooks = bookShelf.getAllshelfbooks();
        JSONArray jsonArray = new JSONArray();
        if (allshelfbooks != null) {
            for (Book book : allshelfbooks) {
                jsonArray.put(String.valueOf(book.getSsid()));
            }
        }

        JSONObject object = new JSONObject();
        try {
            object.put("ids", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

}
