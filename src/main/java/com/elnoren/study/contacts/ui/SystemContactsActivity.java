/*
 * Reads every phone entry of the system contacts into two parallel lists, shows the names in a
 * multiple-choice list, and on OK returns the ticked entries. Position i of the list view always
 * matches contacts.get(i), and that is how the OK handler maps ticks back to people.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks people from the phone's contacts; ends with them under "selectedItems".
 */
public class SystemContactsActivity extends Activity {
    private final List<ContactPersonInfo> contacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> names = new ArrayList<>();
        // The phone data table has one row per number, so a contact with two numbers shows up
        // twice. The projection order fixes column 0 as the name and column 1 as the number.
        try (Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null)) {
            // A null cursor leaves both lists empty and the list blank; try-with-resources skips
            // closing a null resource.
            while (cursor != null && cursor.moveToNext()) {
                ContactPersonInfo contact = new ContactPersonInfo();
                contact.setName(cursor.getString(0));
                contact.setPhone(cursor.getString(1));
                contacts.add(contact);
                names.add(contact.getName());
            }
        }
        final ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> {
            ArrayList<ContactPersonInfo> selected = new ArrayList<>();
            for (int i = 0; i < contacts.size(); i++) {
                if (listView.isItemChecked(i)) {
                    selected.add(contacts.get(i));
                }
            }
            // The result reuses the launching intent, so its extras come back along with
            // selectedItems.
            setResult(RESULT_OK, getIntent().putParcelableArrayListExtra("selectedItems", selected));
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The OK button is added first, so it sits above the list.
        layout.addView(done);
        layout.addView(listView);
        setContentView(layout);
    }
}
