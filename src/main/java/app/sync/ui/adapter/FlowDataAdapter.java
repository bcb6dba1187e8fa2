/*
 * Binds a fastjson array to check-box rows, one row per item, and takes the item count straight
 * from the array. Each bind reads the item's "data" object for the row's label and checked state.
 * Every later toggle is sent to the listener together with the row's current adapter position. The
 * adapter itself never writes the selection back into the JSON.
 */
package app.sync.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Rows of the synced class's feed: each item's "data" shows its content with a check box that
 * marks it selected ("isSeleced") and tells the listener.
 */
public class FlowDataAdapter extends RecyclerView.Adapter<FlowDataAdapter.ItemHolder> {

    /** Told when a row is checked or unchecked. */
    public interface SelectionListener {
        void onSelectionChanged(boolean isSelected, int position);
    }

    public Context context;
    public JSONArray items;
    public SelectionListener listener;

    public FlowDataAdapter(Context context, JSONArray items, String userId, SelectionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(new CheckBox(context));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        JSONObject data = items.getJSONObject(position).getJSONObject("data");
        CheckBox box = (CheckBox) holder.itemView;
        // The old listener is removed first; otherwise setChecked on a recycled box would report a
        // change for the row it showed before.
        box.setOnCheckedChangeListener(null);
        box.setText(data == null ? null : data.getString("content"));
        box.setChecked(data != null && data.getBooleanValue("isSeleced"));
        // The position is read when the click happens, so it stays correct after rows move; it can
        // be NO_POSITION (-1) for a row that is being removed.
        box.setOnCheckedChangeListener((button, checked) -> listener.onSelectionChanged(checked, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(CheckBox itemView) {
            super(itemView);
        }
    }
}
