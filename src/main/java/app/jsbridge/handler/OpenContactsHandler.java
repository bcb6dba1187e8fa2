/*
 * Lets a web page open a contact picker chosen by the showType field of its JSON message; only the
 * system-contacts picker returns people to the page. showType 1 and 2 open the selection screen
 * and 3 opens the department list. Any other value, including a missing field or an unparsable
 * message, opens the system contacts picker through startForResult. That picker's result arrives
 * in onActivityResult under REQUEST_PICK_CONTACTS, is turned into a contacts array and goes back
 * to the page with triggerEvent.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.SystemContactsActivity;
import com.fanzhou.ui.WebClient;

import app.core.contacts.sync.picker.ContactDeptActivity;
import app.core.contacts.sync.picker.ContactSelectActivity;
import app.mobile.main.common.AppConstants;
import app.jsbridge.JsClientName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsClientName(name = "CLIENT_OPEN_CONTACTS")
public class OpenContactsHandler extends BaseJsClient {

    /**
     * Computed by getRequestCode from the picker's class name; onActivityResult compares incoming
     * codes against it to recognise that picker's result.
     */
    public final int REQUEST_PICK_CONTACTS = getRequestCode(SystemContactsActivity.class.getName());

    public OpenContactsHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * @param message from JS
     */
    private void openContacts(String message) {

        // These defaults hold when the message is not valid JSON: showType 0 falls through to the
        // system contacts picker, and refresh stays false.
        int showType = 0;

        boolean refreshTask = false;

        try {
            JSONObject recieveObject = new JSONObject(message);
            showType = recieveObject.optInt("showType", 0);
            // optBoolean yields false when refresh is absent or cannot be read as a boolean.
            refreshTask = recieveObject.optBoolean("refresh");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (showType == 1 || showType == 2) {
            Intent intent = new Intent(activity, ContactSelectActivity.class);
            intent.putExtra(AppConstants.KEY_FROM, AppConstants.FROM_SELECT_CONTACTS);
            intent.putExtra("refresh", refreshTask);
            startActivity2(intent);
        } else if (showType == 3) {//通讯录
            Bundle paramBundle = new Bundle();
            paramBundle.putBoolean("showDeptList", true);
            paramBundle.putBoolean("showSearchHeader", true);
            Intent intent = new Intent(activity, ContactDeptActivity.class);
            intent.putExtras(paramBundle);
            startActivity2(intent);
        } else {
            Intent intent = new Intent(getActivity(), SystemContactsActivity.class);
            // The fragment starts the picker so its result comes back with this request code;
            // getViewerFragment() must be non-null.
            startForResult(intent, REQUEST_PICK_CONTACTS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.REQUEST_PICK_CONTACTS) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // This is null when the picker put no list under selectedItems;
                // returnSelectedContacts ignores both null and empty lists.
                ArrayList<ContactPersonInfo> selectPerson = data.getParcelableArrayListExtra("selectedItems");

                returnSelectedContacts(selectPerson);
            }
        }
    }

    @Override
    public void handle(String message) {
        openContacts(message);
    }

    /**
     * Builds {contacts:[{name,phone,email,photo}]} with one object per picked person, taking photo
     * from getPic, and sends it as the event payload. An empty selection sends nothing.
     */
    private void returnSelectedContacts(ArrayList<ContactPersonInfo> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();

            JSONArray jsonArray = new JSONArray();
            for (ContactPersonInfo contact : contacts) {
                JSONObject obj = new JSONObject();
                obj.put("name", contact.getName());
                obj.put("phone", contact.getPhone());
                obj.put("email", contact.getEmail());
                obj.put("photo", contact.getPic());

                jsonArray.put(obj);
            }
            jsonObject.put("contacts", jsonArray);
            triggerEvent(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
