package app.main.contacts.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.widget.FriendItemView;

import java.util.List;

/**
 * A list of people: a row with each one's name.
 */
public class ContactPersonAdapter extends ArrayAdapter<ContactPersonInfo> {
    protected final Context context;

    public ContactPersonAdapter(Context context, List<ContactPersonInfo> list) {
        super(context, 0, list);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendItemView view = convertView instanceof FriendItemView ? (FriendItemView) convertView : new FriendItemView(getContext());
        view.setPerson(getItem(position));
        return view;
    }
}
