/*
 * Binds the attachment row for a multi-type list adapter. The AttachmentList item fills an
 * AttachmentViewLayout, which is tagged with the note's cid once noteInfo is set, and the row is
 * hidden while shown is false.
 */
package app.note.detail;

import android.os.Parcelable;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.AttachmentList;

import app.attachment.forward.DynamicActionListener;
import app.list.adapter.BaseAdapter2;
import viewholder.ItemViewHolder;

/**
 * Draws the note's attachments (NoteDetailAdapter.TYPE_ATTACHMENT) as cards that belong to the note.
 */
public class NoteInfoProvider extends BaseAdapter2<Parcelable, ItemViewHolder> {
    public boolean shown = true;
    public NoteInfo noteInfo;
    public DynamicActionListener listener;

    @Override
    public int getViewType() {
        return NoteDetailAdapter.TYPE_ATTACHMENT;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_note_detail_attachment;
    }

    @Override
    public void onBind(ItemViewHolder holder, Parcelable item, int position) {
        AttachmentViewLayout layout = holder.getView(R.id.attachmentLayout);
        // setNoteInfo must be called before binding for the cid to reach the layout.
        if (noteInfo != null) {
            layout.setCurrentId(noteInfo.getCid());
        }
        layout.setAttachmentList(((AttachmentList) item).getAttachmentList());
        // GONE lets a hidden attachment row take no space; visibility is set on every bind because
        // holders are reused.
        holder.itemView.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public void setListener(DynamicActionListener listener) {
        this.listener = listener;
    }
}
