/*
 * Registers the parent's contact picking under another protocol name, adding only the annotation
 * and a constructor that passes the activity and web client up.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * The newer name of the contact picker; it picks contacts as CLIENT_CHOOSE_CONTACT does.
 */
@JsClientName(name = "CLIENT_CHOOSE_NEWCONTACT")
public class ChooseNewContactExecutor extends ChooseContactHandler {
    public ChooseNewContactExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
