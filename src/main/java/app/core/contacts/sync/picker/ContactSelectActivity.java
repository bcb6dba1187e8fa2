/*
 * Builds the contact screen. onCreate reads the unit and options from the intent and starts
 * ContactSyncManager loading the unit's contacts. When loading ends, showRows fills rows from the
 * sync's department, person and link stores. showsDepartments, showsPersons and checkable are the
 * hooks subclasses change. The click listener and the adapter both index the same rows list, which
 * showRows rebuilds before setting a new adapter.
 */
package app.core.contacts.sync.picker;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.widget.FriendItemView;

import java.util.ArrayList;
import java.util.List;

import app.common.task.TaskCallback2;
import app.contacts.sync.ContactSyncManager;
import app.core.ui.base.BaseActivity;

/**
 * The address book: the people of the unit ("fid_mu", else the user's own), or of its department
 * "deptId", as the contact sync keeps them ("refresh" syncs the unit afresh); with "showDeptList"
 * the unit's departments come first and a department opens its people. A tap on a person opens
 * their info. With "showSearchHeader" a search field above the list shows instead the unit's people
 * whose name holds the typed word.
 */
public class ContactSelectActivity extends BaseActivity {
    /**
     * What the list shows, by position: departments first, then persons.
     */
    protected final List<Object> rows = new ArrayList<>();
    /** The rows ticked, where the screen picks. */
    protected final List<Object> checked = new ArrayList<>();
    /**
     * The unit every lookup uses, taken from "fid_mu" or else from the account's fid.
     */
    protected String unitId;
    protected ListView listView;
    protected Button okButton;
    protected EditText searchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_select);
        unitId = getIntent().getStringExtra("fid_mu");
        // An empty extra counts as missing, so the user's own unit is used.
        if (TextUtils.isEmpty(unitId)) {
            unitId = AccountManager.getInstance().getAccount().getFid();
        }
        if (getIntent().hasExtra("topTitle")) {
            setTitle(getIntent().getStringExtra("topTitle"));
        }
        listView = findViewById(R.id.lv_contacts);
        okButton = findViewById(R.id.btn_contacts_ok);
        searchEdit = findViewById(R.id.et_contacts_search);
        if (getIntent().getBooleanExtra("showSearchHeader", false)) {
            searchEdit.setVisibility(View.VISIBLE);
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit rebuilds the rows and the adapter from the kept stores, without
                    // waiting for a new load.
                    showRows();
                }
            });
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes rows directly, because the adapter is built on the same list.
                onRowClick(rows.get(position));
            }
        });
        // "refresh" asks for a new sync of the unit. Until the callback, the list has no adapter
        // unless a search edit came first.
        ContactSyncManager.getInstance(this).loadUnitContactsAsync(new TaskCallback2() {
            @Override
            public void onPostExecute(Object result) {
                showRows();
            }
        }, unitId, getIntent().getBooleanExtra("refresh", false));
    }

    protected boolean showsDepartments() {
        // Departments are listed only at unit level; a screen for one department ("deptId") never
        // lists them, whatever "showDeptList" says.
        return getIntent().getBooleanExtra("showDeptList", false) && !getIntent().hasExtra("deptId");
    }

    protected boolean showsPersons() {
        return true;
    }

    /** Whether a row shows its check box. */
    protected boolean checkable() {
        return false;
    }

    private void showRows() {
        // Example: with showDeptList set and no deptId, unit 5's departments come first, then all
        // of its persons.
        ContactSyncManager sync = ContactSyncManager.getInstance(this);
        rows.clear();
        if (showsDepartments()) {
            for (ContactsDepartmentInfo dept : sync.deptDao.getAll()) {
                // A department belongs to the unit when its fid text equals unitId.
                if (TextUtils.equals(dept.getFid(), unitId)) {
                    rows.add(dept);
                }
            }
        }
        // Without "deptId", all of the unit's persons are shown; with it, only those linked to
        // that department.
        if (showsPersons() && !getIntent().hasExtra("deptId")) {
            rows.addAll(sync.personDao.getUnitPersons(unitId));
        } else if (showsPersons()) {
            for (String uid : sync.personsDeptsDao.findUidsByDept(unitId, getIntent().getStringExtra("deptId"))) {
                // A link whose person is not kept is skipped, so no blank row appears.
                if (sync.personDao.getContactPerson(uid) != null) {
                    rows.add(sync.personDao.getContactPerson(uid));
                }
            }
        }
        String word = searchEdit.getText().toString();
        // A search word replaces everything shown so far, departments and the department filter
        // included, with the unit's persons whose name contains the word. The match is
        // case-sensitive.
        if (!TextUtils.isEmpty(word)) {
            rows.clear();
            for (ContactPersonInfo person : sync.personDao.getUnitPersons(unitId)) {
                if (person.getName() != null && person.getName().contains(word)) {
                    rows.add(person);
                }
            }
        }
        // A new adapter over rows each time; layout id 0 is never inflated, because getView builds
        // its own views.
        listView.setAdapter(new ArrayAdapter<Object>(this, 0, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row view when it is a FriendItemView.
                FriendItemView view = convertView instanceof FriendItemView ? (FriendItemView) convertView : new FriendItemView(getContext());
                Object row = rows.get(position);
                // Every row is a person or a department; any other type in rows would fail this
                // cast.
                view.nameView.setText(row instanceof ContactPersonInfo ? ((ContactPersonInfo) row).getName()
                        : ((ContactsDepartmentInfo) row).getName());
                view.setCheckable(checkable());
                // The tick uses equals against checked, so the same object or an equal one shows
                // as checked.
                view.checkBox.setChecked(checked.contains(row));
                return view;
            }
        });
    }

    protected void onRowClick(Object row) {
        if (row instanceof ContactsDepartmentInfo) {
            ContactsDepartmentInfo dept = (ContactsDepartmentInfo) row;
            // Opens this class, not a subclass, and without "showDeptList", so the new screen
            // lists the department's persons under the department's name as title.
            startActivity(new Intent(this, ContactSelectActivity.class).putExtra("fid_mu", unitId)
                    .putExtra("deptId", dept.getId()).putExtra("topTitle", dept.getName()));
        } else {
            ContactPersonInfo person = (ContactPersonInfo) row;
            // A person opens their info screen by both uid and puid.
            LoginInfoActivity.start(this, person.getUid(), person.getPuid());
        }
    }
}
