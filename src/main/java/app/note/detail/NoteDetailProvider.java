/*
 * Binds a text row of the note for a multi-type list adapter by putting the NoteText item's text
 * into its TextView.
 */
package app.note.detail;

import android.os.Parcelable;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteText;

import app.list.adapter.BaseAdapter2;
import viewholder.ItemViewHolder;

/**
 * Draws a text block of the note's content (NoteDetailAdapter.TYPE_TEXT).
 */
public class NoteDetailProvider extends BaseAdapter2<Parcelable, ItemViewHolder> {
    public NoteInfo noteInfo;

    @Override
    public int getViewType() {
        return NoteDetailAdapter.TYPE_TEXT;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_note_detail_text;
    }

    @Override
    public void onBind(ItemViewHolder holder, Parcelable item, int position) {
        TextView tvItem = holder.getView(R.id.tv_item);
        // The item must be a NoteText; any other Parcelable bound under this view type fails with
        // a ClassCastException.
        tvItem.setText(((NoteText) item).getText());
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }
}
