/*
 * Registers the parent's add-to-group behaviour under a second protocol name; it adds only the
 * annotation and a constructor that passes the activity and web client up.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Joins the IM group that the page names by its code and opens its chat, as
 * CLIENT_IM_ADD_PERSON_TO_GROUP does; the page hears the server's result under this protocol.
 */
@JsClientName(name = "CLIENT_ADDTO_GROUP")
public class AddToGroupExecutor extends AddPersonToGroupHandler {
    public AddToGroupExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
