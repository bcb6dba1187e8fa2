/*
 * Lists slide items in the shared noteitem_default row, with the check box always visible and its
 * state taken from each item's isSelected. A tap only reports the row's position. The box changes
 * only after the owner updates the item and the row is bound again.
 */
package recorder.note.core.ui.sync.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.syncClass.entity.PptItem;

import java.util.List;

/**
 * The slides of a synced class, each with a box that shows whether it is ticked.
 */
public class PptListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * The owner's list is held directly, so changes the owner makes to it appear once it notifies
     * the adapter.
     */
    private final List<PptItem> items;
    private final ItemSelectListener listener;

    /** Told the position of a tapped slide. */
    public interface ItemSelectListener {
        void onItemSelect(int position);
    }

    public PptListAdapter(Context context, List<PptItem> items, ItemSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.noteitem_default, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        PptItem item = items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.file_name_tv)).setText(item.getTitle());
        CheckBox checkBox = holder.itemView.findViewById(R.id.checkbox);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(item.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time, not the position the row was bound with,
                // so a row moved since binding still reports its current place. It can be
                // NO_POSITION (-1) while a layout is pending.
                listener.onItemSelect(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
