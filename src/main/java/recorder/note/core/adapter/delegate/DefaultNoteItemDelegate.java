/*
 * Serves as the delegate for one note item type. The list asks isForViewType to match an item's
 * file type, and rows are created from the shared noteitem_default layout. Each row is bound with
 * the item's name, falling back to its content. In the CHOOSE status the row's check box shows and
 * a tap goes to togglePlaying; in any other status the box is hidden and a tap goes to onItemClick
 * with the item and its position.
 */
package recorder.note.core.adapter.delegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.adapter.VoiceNoteItemAdapter;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.util.List;

import recorder.note.core.listener.NoteActionListener;
import recorder.note.image.adapter.ItemDelegate;

/**
 * A row of a note item of its type showing the item's name, or its text; the rows of the other
 * types extend it. While choosing, a tap marks the item and its box shows the mark.
 */
public class DefaultNoteItemDelegate implements ItemDelegate {
    public Context context;
    public VoiceNoteItem.Type itemType;
    public NoteActionListener listener;

    public DefaultNoteItemDelegate(Context context, VoiceNoteItem.Type itemType, NoteActionListener listener) {
        this.context = context;
        this.itemType = itemType;
        this.listener = listener;
    }

    @Override
    public int getItemViewType() {
        // The view type is the enum's value, so two delegates built with the same itemType claim
        // the same view type.
        return itemType.getValue();
    }

    @Override
    public boolean isForViewType(List<VoiceNoteItem> items, int position) {
        return items.get(position).getFileType() == itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.noteitem_default, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(List<VoiceNoteItem> items, final int position, RecyclerView.ViewHolder holder,
                                 final VoiceNoteItemAdapter.Status status) {
        final VoiceNoteItem item = items.get(position);
        TextView nameText = holder.itemView.findViewById(R.id.file_name_tv);
        nameText.setText(item.getFileName() != null ? item.getFileName() : item.getFileContent());
        CheckBox checkBox = holder.itemView.findViewById(R.id.checkbox);
        checkBox.setVisibility(status == VoiceNoteItemAdapter.Status.CHOOSE ? View.VISIBLE : View.GONE);
        // The box mirrors isPlaying, so a toggle shows only after the list rebinds the row.
        checkBox.setChecked(item.isPlaying());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // status and position are captured at bind time, so a row keeps that behaviour
                // until it is bound again.
                if (status == VoiceNoteItemAdapter.Status.CHOOSE) {
                    listener.togglePlaying(position);
                } else {
                    listener.onItemClick(item, position);
                }
            }
        });
    }
}
