/*
 * Opens the subject resource screen from the page, ignoring the params and launching
 * ResSubjectActivity with the fixed values "protocol" and 1.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.mobile.resource.ResSubjectActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

@JsClientName(name = "CLIENT_USER_SUBJECTS")
public class UserSubjectsClient extends BaseJsClient {
    public UserSubjectsClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String params) {
        ResSubjectActivity.launch(getActivity(), "protocol", 1);
    }
}
