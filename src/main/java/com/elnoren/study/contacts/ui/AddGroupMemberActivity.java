/*
 * Extends the shared contact picker. The launching intent's mode decides whether persons are
 * listed, whether rows can be ticked, and whether a tap or the OK button ends the choice. Chosen
 * rows gather in the base class's checked collection, and answer splits them into persons and
 * departments for the result.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;

import java.util.ArrayList;

import app.core.contacts.sync.picker.ContactSelectActivity;
import app.mobile.main.common.AppConstants;

/**
 * Picks people, and departments unless "onlyChoicePerson", of the unit's contacts ("fid_mu",
 * titled "topTitle"). AppConstants.KEY_MODE says one (a tap answers), several (ticked, then OK) or
 * departments only; the answer holds "selectedItems" and "selectedDeptItems".
 */
public class AddGroupMemberActivity extends ContactSelectActivity {
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so checkable and showsPersons already see the mode if they
        // are called during creation. Without a KEY_MODE extra, several rows can be ticked.
        mode = getIntent().getIntExtra(AppConstants.KEY_MODE, AppConstants.CHOOSE_MODE_MULTIPLE);
        super.onCreate(savedInstanceState);
        // Single mode has nothing to confirm, so the OK button is hidden and a row tap answers
        // instead.
        okButton.setVisibility(checkable() ? View.VISIBLE : View.GONE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer();
            }
        });
    }

    @Override
    protected boolean showsDepartments() {
        return !getIntent().getBooleanExtra("onlyChoicePerson", false);
    }

    @Override
    protected boolean showsPersons() {
        return mode != AppConstants.CHOOSE_MODE_DEPT;
    }

    @Override
    protected boolean checkable() {
        return mode != AppConstants.CHOOSE_MODE_SINGLE;
    }

    @Override
    protected void onRowClick(Object row) {
        // A tap toggles the row's membership in checked. In single mode the tapped row is added
        // and answer returns it straight away.
        if (checked.contains(row)) {
            checked.remove(row);
        } else {
            checked.add(row);
        }
        // In checkable modes the adapter is refreshed so the toggled row's tick is redrawn.
        if (checkable()) {
            ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
        } else {
            answer();
        }
    }

    private void answer() {
        ArrayList<ContactPersonInfo> persons = new ArrayList<>();
        ArrayList<ContactsDepartmentInfo> depts = new ArrayList<>();
        // Every row that is not a ContactPersonInfo is put in the department list.
        for (Object row : checked) {
            if (row instanceof ContactPersonInfo) {
                persons.add((ContactPersonInfo) row);
            } else {
                depts.add((ContactsDepartmentInfo) row);
            }
        }
        // Both extras are always present, as an empty list when nothing of that kind was chosen.
        setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedItems", persons)
                .putParcelableArrayListExtra("selectedDeptItems", depts));
        finish();
    }
}
