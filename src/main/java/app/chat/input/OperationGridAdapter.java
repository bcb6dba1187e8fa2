/*
 * Backs a grid with the given list of OperationItem. It inflates item_operation for each cell and
 * fills the cell's icon and name from the item's resource ids.
 */
package app.chat.input;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.main.module.chat.OperationItem;

import java.util.List;

/**
 * Shows one page of an attach panel: each item's icon above its name.
 */
public class OperationGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<OperationItem> items;

    /** type is the kind of panel; the chat's is 1. */
    public OperationGridAdapter(Context context, int type, List<OperationItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the OperationItem at the position, typed as Object.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells keep their inflated layout and only get the new item's icon and name, so
        // both fields must be set here on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_operation, parent, false);
        }
        OperationItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_operation_icon)).setImageResource(item.getIconRes());
        ((TextView) convertView.findViewById(R.id.tv_operation_name)).setText(item.getNameRes());
        return convertView;
    }
}
