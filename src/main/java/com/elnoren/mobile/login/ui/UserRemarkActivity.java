/*
 * Lets the user edit the remark for a followed contact and pick the contact groups it belongs to,
 * including new groups typed by name. originalGroups holds the membership read from local storage
 * at start, selectedGroups the working selection shown in the upper label view, and fetchedGroups
 * all groups for the lower label view once FocusManager has loaded them. Each edit ends in
 * updateSaveButton, which enables Save only when something differs from the start. Saving builds a
 * multipart form on a worker thread, posts it through UserViewModel, then on success writes the
 * changes locally and returns the new remark as the result.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.viewmodel.UserViewModel;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.fanzhou.loader.ListData;

import app.common.task.TaskCallback2;
import app.common.util.StringUtils2;
import app.contacts.sync.FocusManager;
import app.core.contacts.sync.attention.AttentionManager;
import app.core.library.error.ErrorMessages;
import app.core.lib.net.ApiResponse;
import app.common.util.ToastUtils;
import app.core.ui.base.BaseActivity;
import shared.app.mobile.util.KeyboardUtils;
import app.common.json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

public class UserRemarkActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Enforced through an InputFilter on the remark field, so typed or pasted text is cut at 50
     * characters.
     */
    public static final int MAX_REMARK_LENGTH = 50;
    public Button leftButton;
    public TextView titleView;
    public Button rightButton;
    public EditText remarkEdit;
    public ImageView deleteView;
    public View waitView;
    public LabelView selectedLabelView;
    public LabelView totalLabelView;
    public View remarkLabelView;
    public View setRemarkView;

    /**
     * Remark passed in by the caller; the edited text is compared against it to decide whether the
     * alias changed, both for enabling Save and for sending "alias".
     */
    public String friendMark = "";
    public UserProfile userProfile;
    /**
     * Read from the "isMyAttent" extra; when false the remark section is hidden and only groups
     * can be edited.
     */
    public boolean isMyAttention;

    public FocusManager groupApi;
    public Activity activity;
    public UserViewModel viewModel;
    public LoaderManager loaderManager;

    /**
     * Stays null until loadGroupsFromApi's callback runs, and both total-label callbacks return
     * early until then.
     */
    public List<PersonGroup> fetchedGroups;
    /**
     * Snapshot of the contact's membership at start; it is not edited afterwards, so diffs against
     * selectedGroups give the added and removed ids.
     */
    public List<PersonGroup> originalGroups = null;
    public ArrayList<PersonGroup> selectedGroups = null;

    public Handler handler = new Handler();
    /**
     * Groups typed during this session, each with placeholder id -50 until the server assigns one;
     * kept in step with the -50 entries of selectedGroups.
     */
    public List<PersonGroup> createdGroups;

    /**
     * Callbacks for the upper label view, whose positions index selectedGroups.
     */
    public LabelView.OperateListener selectedLabelListener = new LabelView.OperateListener() {
        @Override
        public boolean onItemCheck(int position) {
            return true;
        }

        @Override
        public void onItemAction(int position) {
            // A -50 entry is also dropped from createdGroups so its name is not sent in "gnames";
            // the lower view is refreshed so an existing group loses its check mark.
            PersonGroup personGroup = selectedGroups.remove(position);
            if (StringUtils2.isEqual("" + personGroup.getId(), "-50")) {
                createdGroups.remove(personGroup);
            }
            refreshSelectedLabels();
            refreshTotalLabels();
            updateSaveButton();
        }

        @Override
        public void onItemAdd(String name) {
            // Typed names become placeholder groups with id -50 in both createdGroups and
            // selectedGroups; only the upper view is refreshed here.
            PersonGroup personGroup = new PersonGroup();
            personGroup.setId(-50);
            personGroup.setName(name);
            createdGroups.add(personGroup);
            selectedGroups.add(personGroup);
            refreshSelectedLabels();
            updateSaveButton();
        }

        @Override
        public void onItemUndo() {
            // Undo removes the last selected label; nothing happens on an empty selection.
            if (null == selectedGroups || selectedGroups.isEmpty()) {
                return;
            }
            PersonGroup labelItem = selectedGroups.remove(selectedGroups.size() - 1);
            // An existing group needs the lower view redrawn to clear its check, while a
            // placeholder only needs removing from createdGroups.
            if (!StringUtils2.isEqual("" + labelItem.getId(), "-50")) {
                refreshTotalLabels();
            } else {
                createdGroups.remove(labelItem);
            }
            refreshSelectedLabels();
            updateSaveButton();
        }

        @Override
        public void onTextChanged(String name) {
            updateSaveButton();
        }
    };

    /**
     * Callbacks for the lower label view, whose positions index fetchedGroups; add, undo and text
     * edits do nothing here.
     */
    public LabelView.OperateListener totalLabelListener = new LabelView.OperateListener() {
        @Override
        public boolean onItemCheck(int position) {
            if (null == fetchedGroups || fetchedGroups.isEmpty()) {
                return false;
            }

            // The label is drawn as checked when any selected group has the same id.
            PersonGroup check = fetchedGroups.get(position);
            for (PersonGroup item : selectedGroups) {
                if (item.getId() == check.getId()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onItemAction(int position) {
            if (null == fetchedGroups || fetchedGroups.isEmpty()) {
                return;
            }

            // Clicking toggles: an already selected group is removed, otherwise the group is
            // appended to the selection.
            PersonGroup clickItem = fetchedGroups.get(position);
            boolean selected = false;
            for (PersonGroup sItem : selectedGroups) {
                // Placeholders are skipped so a -50 id is never matched against a real group.
                if (StringUtils2.isEqual("" + sItem.getId(), "-50")) {
                    continue;
                }
                if (StringUtils2.isEqual("" + clickItem.getId(), "" + sItem.getId())) {
                    selected = true;
                    selectedGroups.remove(sItem);
                    // Leaving the loop right after the removal avoids a
                    // ConcurrentModificationException from continuing the for-each over the
                    // changed list.
                    break;
                }
            }
            if (!selected) {
                selectedGroups.add(clickItem);
            }

            refreshSelectedLabels();
            refreshTotalLabels();
            updateSaveButton();
        }

        @Override
        public void onItemAdd(String name) {

        }

        @Override
        public void onItemUndo() {

        }

        @Override
        public void onTextChanged(String name) {

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark_group_edit);
        activity = this;
        loaderManager = activity.getLoaderManager();
        // groupApi serves both the local group queries and the full group load, so it must be set
        // before initViews runs initGroups.
        groupApi = FocusManager.getInstance(activity);
        viewModel = ViewModelProviders.of(this).get(UserViewModel.class);

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        // The caller must pass an "args" bundle carrying a "userInfo" UserProfile, because
        // initGroups dereferences userProfile.
        Bundle bundle = getIntent().getBundleExtra("args");
        if (null != bundle) {
            userProfile = (UserProfile) bundle.getSerializable("userInfo");
            friendMark = bundle.getString("friendMark", "");
            isMyAttention = bundle.getBoolean("isMyAttent");
        }

        leftButton = findViewById(R.id.btnLeft);
        titleView = findViewById(R.id.tvTitle);
        rightButton = findViewById(R.id.btnRight);
        remarkEdit = findViewById(R.id.editRemark);
        remarkEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(MAX_REMARK_LENGTH)});
        deleteView = findViewById(R.id.iv_delete);

        waitView = findViewById(R.id.pbWait);
        selectedLabelView = findViewById(R.id.lvSelectedLabel);
        totalLabelView = findViewById(R.id.lvTotalLabel);
        remarkLabelView = findViewById(R.id.tvRemakeLabel);
        setRemarkView = findViewById(R.id.rlSetRemark);

        // Outside the own-attention mode the remark label and input row are hidden and a different
        // title is shown.
        if (isMyAttention) {
            titleView.setText(R.string.make_group_default);
        } else {
            remarkLabelView.setVisibility(View.GONE);
            setRemarkView.setVisibility(View.GONE);
            titleView.setText(R.string.make_group_title);
        }

        rightButton.setText(R.string.commen_Save);
        rightButton.setVisibility(View.VISIBLE);
        remarkEdit.setHint("");
        remarkEdit.setText(friendMark);
        // Puts the cursor after the preset remark.
        remarkEdit.setSelection(remarkEdit.getText().length());

        // Groups are set up before the final updateSaveButton, which needs selectedGroups and
        // originalGroups to exist.
        initGroups();

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        // Attached after setText(friendMark), so the preset remark does not fire it; each later
        // change re-evaluates Save and shows the clear icon only for non-empty text.
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButton();
                if (s.toString().length() > 0) {
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    deleteView.setVisibility(View.GONE);
                }
            }
        });

        remarkEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String editStr = remarkEdit.getText().toString();
                int length = editStr.length();
                // The clear icon shows only while the field has focus and holds text.
                if (hasFocus && length > 0) {
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    deleteView.setVisibility(View.GONE);
                }
            }
        });

        // Sets the initial Save state before any user input.
        updateSaveButton();
    }

    public static final int PRIME_MODULUS = 65521;

    private void initGroups() {
        createdGroups = new ArrayList<>();
        originalGroups = new ArrayList<PersonGroup>();
        selectedGroups = new ArrayList<PersonGroup>();

        selectedLabelView.setItemOperateListener(selectedLabelListener);
        totalLabelView.setItemOperateListener(totalLabelListener);

        // Reads the contact's current groups from local storage by uid, or by puid when uid is
        // empty; no match, or neither id, leaves originalGroups empty.
        List<PersonGroup> temp = null;
        if (!StringUtils2.isEmpty(userProfile.getUid())) {
            temp = groupApi.getGroupsByUid(userProfile.getUid());
        } else if (!StringUtils2.isEmpty(userProfile.getPuid())) {
            temp = groupApi.getGroupsByPuid(userProfile.getPuid());
        }
        if (temp != null && !temp.isEmpty()) {
            originalGroups.addAll(temp);
        }
        // selectedGroups is a separate list, so edits to the selection leave originalGroups
        // unchanged.
        selectedGroups.addAll(originalGroups);
        refreshSelectedLabels();
        // The full group list loads asynchronously; until it arrives the lower view is not filled.
        loadGroupsFromApi();
    }

    private void loadGroupsFromApi() {
        groupApi.loadGroups(new TaskCallback2() {
            @Override
            public void onPostExecute(Object data) {
                // The callback ignores its data and reads the static all-groups list from
                // FocusManager.
                fetchedGroups = FocusManager.getAllGroups();
                refreshTotalLabels();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            KeyboardUtils.hideSoftInput(getWindow().getDecorView());
            activity.finish();
        } else if (v == rightButton) {
            KeyboardUtils.hideSoftInput(getWindow().getDecorView());
            submitRemark();
        } else if (v == deleteView) {
            // Clearing the text fires afterTextChanged, which hides this icon and re-evaluates
            // Save.
            remarkEdit.setText("");
        }
    }

    private void submitRemark() {
        // The form is built off the main thread, then the upload starts back on the main thread,
        // where LiveData observation must be registered; it is skipped if the activity is already
        // finishing.
        new Thread() {
            @Override
            public void run() {
                MultipartBody body = buildSubmitBody();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing()) {
                            return;
                        }
                        uploadGroupChanges(body);
                    }
                });
            }
        }.start();
    }

    private MultipartBody buildSubmitBody() {
        String alias = remarkEdit.getText().toString();
        // Form fields: the signed-in account as "uid" or, when that is empty, "puid"; the target
        // as "tofollowTid" or "tofollowPuid"; and "alias" only if the remark changed.
        boolean aliasChanged = !StringUtils2.isEqual(alias, friendMark);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (StringUtils2.isEmpty(AccountManager.getInstance().getAccount().getUid())) {
            builder.addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());
        } else {
            builder.addFormDataPart("uid", AccountManager.getInstance().getAccount().getUid());
        }

        if (StringUtils2.isEmpty(userProfile.getUid())) {
            builder.addFormDataPart("tofollowPuid", userProfile.getPuid());
        } else {
            builder.addFormDataPart("tofollowTid", userProfile.getUid());
        }

        if (aliasChanged) {
            builder.addFormDataPart("alias", alias);
        }

        // "gnames" lists the names of groups created this session plus any text still pending in
        // the label editor, so a name typed but not confirmed is saved too.
        List<PersonGroup> newGroups = new ArrayList<>(createdGroups);
        String newGroupName = selectedLabelView.getEditTextVal();
        if (!StringUtils2.isEmpty(newGroupName)) {
            PersonGroup personGroup = new PersonGroup();
            personGroup.setId(-50);
            personGroup.setName(newGroupName);
            newGroups.add(personGroup);
        }

        if (!newGroups.isEmpty()) {
            String[] newGroupNames = new String[newGroups.size()];
            for (int i = 0; i < newGroupNames.length; i++) {
                newGroupNames[i] = newGroups.get(i).getName();
            }
            String data = joinNames(newGroupNames);
            builder.addFormDataPart("gnames", data);
        }

        // Also fills addedGroupIds and deletedGroupIds, which saveGroups later reads, so this
        // method must run before saveGroups. Example: original ids {3, 7} and selection {3, 9, -50
        // "Work"} give cgids from 9, dgids from 7 and gnames from Work.
        addedGroupIds.clear();
        for (PersonGroup selectedItem : selectedGroups) {
            boolean existed = false;
            for (PersonGroup exItem : originalGroups) {
                if (StringUtils2.isEqual("" + selectedItem.getId(), "-50")) {
                    continue;
                }
                if (StringUtils2.isEqual("" + selectedItem.getId(), "" + exItem.getId())) {
                    existed = true;
                    // there is non-change part, ignore it
                    break;
                }
            }
            // Placeholders are excluded because they have no server id; their names travel in
            // "gnames".
            if (!existed && !StringUtils2.isEqual("" + selectedItem.getId(), "-50")) {
                // new selected item added
                addedGroupIds.add(selectedItem.getId() + "");
            }
        }
        if (!addedGroupIds.isEmpty()) {
            String[] addedArr = addedGroupIds.toArray(new String[addedGroupIds.size()]);
            String newGroupIds = joinNames(addedArr);
            builder.addFormDataPart("cgids", newGroupIds);
        }

        deletedGroupIds.clear();
        for (PersonGroup exItem : originalGroups) {
            boolean nonChanged = false;
            for (PersonGroup selectedItem : selectedGroups) {
                if (StringUtils2.isEqual("" + selectedItem.getId(), "-50")) {
                    continue;
                }
                if (StringUtils2.isEqual("" + selectedItem.getId(), "" + exItem.getId())) {
                    nonChanged = true;
                    break;
                }
            }
            // Any original group no longer selected is reported for removal.
            if (!nonChanged) {
                deletedGroupIds.add(exItem.getId() + "");
            }
        }
        if (!deletedGroupIds.isEmpty()) {
            String[] deletedArr = deletedGroupIds.toArray(new String[deletedGroupIds.size()]);
            String newGroupIds = joinNames(deletedArr);
            builder.addFormDataPart("dgids", newGroupIds);
        }
        return builder.build();
    }

    /**
     * Unlike buildSubmitBody, the added check does not skip -50 entries, so a new placeholder
     * counts as a change and enables Save.
     */
    private boolean hasGroupChanges() {
        if (null == selectedGroups) {
            return false;
        }
        boolean checkAdded = false;
        for (PersonGroup selectedItem : selectedGroups) {
            boolean existed = false;
            for (PersonGroup exItem : originalGroups) {
                if (StringUtils2.isEqual("" + selectedItem.getId(), "" + exItem.getId())) {
                    existed = true;
                    // there is non-change part
                    break;
                }
            }
            if (!existed) {
                // new selected item added
                checkAdded = true;
                break;
            }
        }
        boolean checkReduced = false;
        for (PersonGroup exItem : originalGroups) {
            boolean nonChanged = false;
            for (PersonGroup selectedItem : selectedGroups) {
                if (StringUtils2.isEqual("" + selectedItem.getId(), "-50")) {
                    continue;
                }
                if (StringUtils2.isEqual("" + selectedItem.getId(), "" + exItem.getId())) {
                    nonChanged = true;
                    break;
                }
            }
            if (!nonChanged) {
                checkReduced = true;
                break;
            }
        }
        return checkAdded || checkReduced;
    }

    private void updateSaveButton() {
        String editStr = remarkEdit.getText().toString();

        // Save is grey and unclickable only when the remark equals friendMark, the selection
        // matches the original and no new-group text is pending; any difference makes it blue and
        // clickable.
        if (StringUtils2.isEqual(editStr, friendMark) && !hasGroupChanges()
                && StringUtils2.isEmpty(selectedLabelView.getEditTextVal())) {
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setClickable(false);
        } else {
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setClickable(true);
        }
    }

    private void refreshSelectedLabels() {
        selectedLabelView.setLabels(selectedGroups, true, true);
    }

    private void refreshTotalLabels() {
        // Skipped until fetchedGroups is loaded and non-empty, so an empty result leaves the view
        // as it was.
        if (null != fetchedGroups && !fetchedGroups.isEmpty()) {
            totalLabelView.setLabels(fetchedGroups, false, false);
        }
    }

    /**
     * Builds one contact record per group id, each copying the profile fields and stamped with the
     * current time; returns null for an empty list. Ids go through Integer.parseInt, so each must
     * be a decimal integer string like those made by the "" + getId() conversions.
     */
    private List<ContactPersonInfo> buildContactInfos(List<String> addedGroups) {
        if (addedGroups.isEmpty()) {
            return null;
        }
        List<ContactPersonInfo> infos = new ArrayList<>();
        for (int i = 0; i < addedGroups.size(); i++) {
            int id = Integer.parseInt(addedGroups.get(i));
            ContactPersonInfo info = new ContactPersonInfo();
            info.setGid(id);
            info.setUid(userProfile.getUid());
            info.setPuid(userProfile.getPuid());
            info.setName(userProfile.getName());
            info.setSex(userProfile.getSex());
            info.setPic(userProfile.getPic());
            info.setFid(userProfile.getFid());
            info.setDept(userProfile.getDept());
            info.setPhone(userProfile.getPhone());
            info.setEmail(userProfile.getEmail());
            info.setSchoolname(userProfile.getSchoolname());
            info.setAttentionTime(System.currentTimeMillis());
            infos.add(info);
        }
        return infos;
    }

    /**
     * groups is the list from the save response; each is stored locally and the contact is added
     * to it.
     */
    private void saveGroups(List<PersonGroup> groups) {
        // The alias is read on the main thread before the worker starts.
        String alias = remarkEdit.getText().toString();
        new Thread() {
            @Override
            public void run() {
                if (null != groups && !groups.isEmpty()) {
                    List<String> addGroups = new ArrayList<>();
                    // there are new person-groups added
                    for (PersonGroup group : groups) {
                        groupApi.insertGroup(group);
                        addGroups.add("" + group.getId());
                    }
                    List<ContactPersonInfo> infos = buildContactInfos(addGroups);
                    if (null != infos && !infos.isEmpty()) {
                        groupApi.insertContacts(infos);
                    }
                }
                // Then the contact is added to newly chosen existing groups and removed from
                // deselected ones, using the id lists filled by buildSubmitBody.
                List<ContactPersonInfo> addedInfos = buildContactInfos(addedGroupIds);
                if (null != addedInfos && !addedInfos.isEmpty()) {
                    groupApi.insertContacts(addedInfos);
                }

                List<ContactPersonInfo> reducedInfos = buildContactInfos(deletedGroupIds);
                if (null != reducedInfos && !reducedInfos.isEmpty()) {
                    groupApi.deleteContacts(reducedInfos);
                }

                if (!StringUtils2.isEqual(alias, friendMark)) {
                    AttentionManager.getInstance(activity).updateAlias(userProfile.getPuid(), alias);
                }

                // handler was created on the main thread with the activity, so this runs there;
                // after 120 ms it hides the spinner and returns the remark under "remark" inside
                // an "args" bundle, unless the activity is finishing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing()) {
                            return;
                        }
                        waitView.setVisibility(View.GONE);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("remark", alias);
                        intent.putExtra("args", bundle);
                        setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                }, 120);
            }
        }.start();
    }

    private void uploadGroupChanges(MultipartBody body) {
        // Loading shows the spinner and blocks Save, an error restores Save and toasts the
        // message, and success goes to applyResult.
        viewModel.loadPersonGroups(body).observe(this,
                new Observer<ApiResponse<ResponseResult<ListData<PersonGroup>>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<ResponseResult<ListData<PersonGroup>>>
                                                  response) {
                        if (response.isLoading()) {
                            waitView.setVisibility(View.VISIBLE);
                            rightButton.setClickable(false);
                        } else if (response.isSuccess()) {
                            applyResult(response.data);
                        } else if (response.isError()) {
                            waitView.setVisibility(View.GONE);
                            rightButton.setClickable(true);
                            String msg = ErrorMessages.messageOf(response.error);
                            ToastUtils.show(getApplicationContext(), msg);
                        }
                    }
                });
    }

    private void applyResult(ResponseResult<ListData<PersonGroup>> result) {
        waitView.setVisibility(View.GONE);
        String msg = "";
        if (result == null) {
            ApiDataEmptyException e = new ApiDataEmptyException();
            ToastUtils.show(this, ErrorMessages.messageOf(e));
        } else if (result.getResult() == 1) {
            msg = result.getMsg();
            if (StringUtils2.isEmpty(msg)) {
                msg = "";
            }
            ListData<PersonGroup> listData = result.getData();
            List<PersonGroup> list = null;
            if (listData != null) {
                list = listData.getList();
            }
            saveGroups(list);
        } else {
            msg = result.getErrorMsg();
            if (StringUtils2.isEmpty(msg)) {
                msg = "";
            }
        }
        // Save is re-enabled and the message toasted in every branch, including success while
        // saveGroups is still running.
        rightButton.setClickable(true);
        ToastUtils.show(activity, msg);
    }

    /**
     * Written by buildSubmitBody and read by saveGroups on its worker thread; ids are held as
     * strings.
     */
    public List<String> addedGroupIds = new ArrayList<>();
    public List<String> deletedGroupIds = new ArrayList<>();

    /**
     * Returns null for null input; otherwise the array is serialized by JsonParser into a single
     * form value.
     */
    private String joinNames(String[] names) {
        if (names == null) {
            return null;
        }
        JsonParser serializer = JsonParser.getInstance();
        String json = serializer.toJson(names);
        return json;
    }

}
