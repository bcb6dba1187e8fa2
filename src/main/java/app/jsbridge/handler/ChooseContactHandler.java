/*
 * Bridges a page's contact-choosing request to native picker screens and sends the picks back to
 * the page. handle parses the JSON and opens either the leave-member picker or the group-member
 * picker, whose extras openContactPicker builds from the page's options. Each screen is started
 * from the viewer fragment with its own request code. onActivityResult uses that code to decide
 * which returned lists to read. Chosen people and departments go back to the page as JSON under
 * the event CLIENT_CHOOSE_CONTACT_RESULT.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.group.ui.AddLeaveGroupMemberActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ui.AddGroupMemberActivity;
import com.fanzhou.ui.WebClient;

import app.contacts.sync.ContactsRepository;
import app.jsbridge.JsClientName;
import app.mobile.main.common.AppConstants;
import app.common.json.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsClientName(name = "CLIENT_CHOOSE_CONTACT")
public class ChooseContactHandler extends BaseJsClient {

    /**
     * Request codes that tell the two pickers apart in onActivityResult; the two values must stay
     * different from each other.
     */
    public final static int REQUEST_ADD_MEMBER = 0xff32;
    public final static int REQUEST_LEAVE_MEMBER = 0xff33;

    public ChooseContactHandler(Activity activity, WebClient client) {
        super(activity, client);
    }

    /**
     * Launches the group-member picker, configured from the page's options, with no person or
     * department preselected.
     */
    private void openContactPicker(JSONObject map) {
        Bundle mBundle = new Bundle();
        Intent intent = new Intent(activity, AddGroupMemberActivity.class);
        // Clears the shared selection store before launch. onActivityResult falls back to this
        // store when the result has no selectedItems extra, so without the reset an earlier
        // session's picks could be returned.
        ContactsRepository.setSelectedItems(new ArrayList<ContactPersonInfo>());
        mBundle.putParcelableArrayList("selectedDeptItems", new ArrayList<ContactsDepartmentInfo>());
        mBundle.putInt("NEWJSP", 1);

        boolean multiple = map.optBoolean("multiple", true);
        boolean chooseDept = map.optBoolean("chooseDept", false);
        int contactType = map.optInt("deptType");
        String fid = map.optString("fid", "");
        String title = map.optString("unitName", "");

        mBundle.putString("fid_mu", fid);
        mBundle.putString("topTitle", title);
        // deptType 1 or 2 limits the picker to people and sets the choose type. Any other value,
        // including a missing key (optInt gives 0), allows departments too.
        if (contactType == 2 || contactType == 1) {
            mBundle.putBoolean("onlyChoicePerson", true);
            mBundle.putInt(AppConstants.KEY_CHOOSE_TYPE, AppConstants.CHOOSE_TYPE_PERSON);
        } else {
            mBundle.putBoolean("onlyChoicePerson", false);
        }
        int mode = AppConstants.CHOOSE_MODE_MULTIPLE; //默认多个人+部门选择
        // The checks run in order, so single choice wins. multiple=false with chooseDept=true
        // still gives CHOOSE_MODE_SINGLE. Only multiple=true (the default) together with
        // chooseDept=true gives CHOOSE_MODE_DEPT.
        if (!multiple) { //只单个人选择
            mode = AppConstants.CHOOSE_MODE_SINGLE;
        } else if (chooseDept == true) {
            mode = AppConstants.CHOOSE_MODE_DEPT;
        }
        mBundle.putInt(AppConstants.KEY_MODE, mode);

        intent.putExtras(mBundle);
        getViewerFragment().startActivityForResult(intent, REQUEST_ADD_MEMBER);
    }

    @Override
    public void handle(String json) {
        // Null or empty input is ignored, and malformed JSON is caught below and only printed, so
        // the page gets no reply in either case.
        if (TextUtils.isEmpty(json)) return;
        try {
            JSONObject map = new JSONObject(json);
            registerForResult();
            // contains tests the raw text, so the word must appear somewhere in it to reach the
            // leave-member screen. If choosePerson is not true there, that screen opens; true, or
            // no such word at all, opens the contact picker.
            if (json.contains("choosePerson")) {
                if (map.optBoolean("choosePerson", false) == false) {
                    Intent intent = new Intent(activity, AddLeaveGroupMemberActivity.class);
                    ArrayList<ContactsDepartmentInfo> mSelectData = new ArrayList<>();
                    intent.putParcelableArrayListExtra("DeptItemsData", mSelectData);
                    getViewerFragment().startActivityForResult(intent, REQUEST_LEAVE_MEMBER);
                } else {
                    openContactPicker(map);
                }
            } else {
                openContactPicker(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result that carries data is handled; a cancelled picker sends nothing to the
        // page.
        if (requestCode == REQUEST_ADD_MEMBER && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<ContactPersonInfo> selectedItems = data.getParcelableArrayListExtra("selectedItems");
            // When the selectedItems extra is missing, the repository's stored selection is used
            // instead; openContactPicker resets that store before each launch.
            if (selectedItems == null) {
                selectedItems = ContactsRepository.loadSelectedItems(true);
            }
            ArrayList<ContactsDepartmentInfo> selectedDeptItems = data.getParcelableArrayListExtra("selectedDeptItems");
            try {
                JSONObject root = new JSONObject();

                JsonParser serializer = JsonParser.getInstance();
                if (selectedItems != null && !selectedItems.isEmpty()) {
                    JSONArray personList = new JSONArray();
                    for (ContactPersonInfo person : selectedItems) {
                        // Each item is serialized to a JSON string and parsed again, so it nests
                        // in the array as an object rather than as a quoted string.
                        personList.put(new JSONObject(serializer.toJson(person)));
                    }
                    root.put("personList", personList);
                }
                if (selectedDeptItems != null && !selectedDeptItems.isEmpty()) {
                    JSONArray deptList = new JSONArray();
                    for (ContactsDepartmentInfo dept : selectedDeptItems) {
                        deptList.put(new JSONObject(serializer.toJson(dept)));
                    }
                    root.put("deptList", deptList);
                }
                // The event fires only when at least one list is non-empty. For example, two
                // people and no departments give {"personList":[...]} with no deptList key.
                if (root.length() > 0) {
                    triggerJs("CLIENT_CHOOSE_CONTACT_RESULT", root.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_LEAVE_MEMBER && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<ContactsDepartmentInfo> selectedDeptItems = data.getParcelableArrayListExtra("selectedDeptItems");
            try {
                JSONObject root = new JSONObject();
                JsonParser serializer = JsonParser.getInstance();
                if (selectedDeptItems != null && !selectedDeptItems.isEmpty()) {
                    JSONArray deptList = new JSONArray();
                    for (ContactsDepartmentInfo dept : selectedDeptItems) {
                        deptList.put(new JSONObject(serializer.toJson(dept)));
                    }
                    root.put("deptList", deptList);
                }
                if (root.length() > 0) {
                    triggerJs("CLIENT_CHOOSE_CONTACT_RESULT", root.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
