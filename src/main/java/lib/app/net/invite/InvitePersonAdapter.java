/*
 * Adapter backing a list of invited users, one TextView per row. Each row shows the person's name,
 * followed by a formatted flower total when a FlowerCallback is set and returns data for that
 * person. The callback is asked again every time a row is bound.
 */
package lib.app.net.invite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.settings.InvitePersonInfo;

import java.util.List;

/**
 * Lists the invited users by name, with their flowers when the callback knows them.
 */
public class InvitePersonAdapter extends BaseAdapter {

    public interface FlowerCallback {
        UserFlowerData getFlowerData(InvitePersonInfo info);
    }

    private final Context context;
    /**
     * Kept as passed, not copied; the count and items read it live.
     */
    private final List<InvitePersonInfo> persons;
    private FlowerCallback flowerCallback;

    public InvitePersonAdapter(Context context, List<InvitePersonInfo> persons) {
        this.context = context;
        this.persons = persons;
    }

    public void setFlowerCallback(FlowerCallback flowerCallback) {
        this.flowerCallback = flowerCallback;
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public InvitePersonInfo getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with a person if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        InvitePersonInfo info = getItem(position);
        UserFlowerData flowers = flowerCallback == null ? null : flowerCallback.getFlowerData(info);
        String text = info.getName();
        if (flowers != null) {
            // Two spaces, then the user_flower_count string filled with getTotal(), appended after
            // the name.
            text += "  " + context.getString(R.string.user_flower_count, flowers.getTotal());
        }
        view.setText(text);
        return view;
    }
}
