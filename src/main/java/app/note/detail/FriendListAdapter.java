/*
 * Reuses the contact adapter's rows for a read-only friend list: checking is turned off on each
 * row, and a time label shows the formatted insert time or is hidden when that time is zero.
 */
package app.note.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.main.contacts.core.adapter.ContactPersonAdapter;
import app.note.upload.DateFormatUtils;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.widget.FriendItemView;

import java.util.List;

public class FriendListAdapter extends ContactPersonAdapter {
    public FriendListAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if(view instanceof FriendItemView){
            FriendItemView itemView = (FriendItemView)view;
            itemView.setCheckable(false);
            ContactPersonInfo person = getItem(position);
            // A zero insert time hides the label; the VISIBLE call in the other branch is needed
            // because recycled rows may arrive with it hidden.
            if(person.getInsertTime() == 0){
                itemView.readTimeView.setVisibility(View.GONE);
            }else{
                itemView.readTimeView.setVisibility(View.VISIBLE);
                itemView.readTimeView.setText(DateFormatUtils.format(person.getInsertTime()));
            }
        }
        return view;
    }
}
