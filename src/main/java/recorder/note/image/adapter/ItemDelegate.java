/*
 * Defines the delegate contract. The list checks isForViewType for each position and matches the
 * type given by getItemViewType. It then creates a holder from the parent and binds it with the
 * whole list, the position and the list's current status.
 */
package recorder.note.image.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.selnevio.recordereditor.adapter.VoiceNoteItemAdapter;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.util.List;

/**
 * Makes and fills the rows of one item type of a note's item list.
 */
public interface ItemDelegate {

    int getItemViewType();

    boolean isForViewType(List<VoiceNoteItem> items, int position);

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    void onBindViewHolder(List<VoiceNoteItem> items, int position, RecyclerView.ViewHolder holder,
                          VoiceNoteItemAdapter.Status status);
}
