/*
 * An ArrayAdapter over a list the caller owns. getView reuses a recycled FriendItemView when one
 * is offered, or builds a new one, then binds the person at that position. The action and chat
 * listeners are set through setters and kept in protected fields for subclasses to use.
 */
package app.main.contacts.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.core.contacts.sync.manager.ChatListener;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.widget.FriendItemView;

import java.util.List;

/**
 * A list of people: a row with each one's name.
 */
public class ContactPersonAdapter extends ArrayAdapter<ContactPersonInfo> {
    protected final Context context;
    private final List<ContactPersonInfo> contacts;
    protected OnContactActionListener onContactActionListener;
    protected ChatListener chatListener;

    /** Hears the friend button of a row: add, or, while chatting, manage the friend. */
    public interface OnContactActionListener {
        void onFriendAction(ContactPersonInfo contactPersonInfo, boolean isChatting);
    }

    public ContactPersonAdapter(Context context, List<ContactPersonInfo> list) {
        // Resource id 0 is passed because getView builds its own rows and never inflates one. The
        // same list object backs both the adapter and getContacts.
        super(context, 0, list);
        this.context = context;
        this.contacts = list;
    }

    /**
     * Returns the live list. After changing it, call notifyDataSetChanged so the rows redraw.
     */
    public List<ContactPersonInfo> getContacts() {
        return contacts;
    }

    public void setOnContactActionListener(OnContactActionListener onContactActionListener) {
        this.onContactActionListener = onContactActionListener;
    }

    public void setChatListener(ChatListener chatListener) {
        this.chatListener = chatListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a FriendItemView is recycled. Any other convertView is ignored and a new row is
        // made.
        FriendItemView view = convertView instanceof FriendItemView ? (FriendItemView) convertView : new FriendItemView(getContext());
        view.setPerson(getItem(position));
        return view;
    }
}
