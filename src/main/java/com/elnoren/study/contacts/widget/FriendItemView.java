/*
 * Inflates item_friend into itself and keeps its check box, name and time views in public fields,
 * so a list adapter can fill or toggle them directly. setPerson fills only the name, leaving the
 * time view to the caller.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;

/**
 * A row of a list of people: a check box when people can be chosen, the name, and a time.
 */
public class FriendItemView extends LinearLayout {
    public final CheckBox checkBox;
    public final TextView nameView;
    public final TextView readTimeView;

    public FriendItemView(Context context) {
        super(context);
        // Attaching to this view puts the inflated children inside the row itself, which is where
        // findViewById then finds them.
        LayoutInflater.from(context).inflate(R.layout.item_friend, this, true);
        checkBox = findViewById(R.id.cb_friend);
        nameView = findViewById(R.id.tv_friend_name);
        readTimeView = findViewById(R.id.tv_friend_time);
    }

    public void setPerson(ContactPersonInfo person) {
        nameView.setText(person.getName());
    }

    /** Whether the row offers its check box. */
    public void setCheckable(boolean checkable) {
        checkBox.setVisibility(checkable ? VISIBLE : GONE);
    }
}
