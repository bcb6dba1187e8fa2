/*
 * Binds the reply-head row of a multi-type list from fields the host sets beforehand. Counts,
 * visibilities, order and expanded state are read at bind time, so changes show after a rebind.
 * The item must be a NoteDetailHeader, and likes come from its note only when that note is a
 * NoteInfo. The show-all link is visible only while the list is not expanded, and its taps go to
 * the body listener.
 */
package app.note.detail;

import android.os.Parcelable;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.widget.ViewNoteBody;

import viewholder.ItemViewHolder;
import app.list.adapter.BaseAdapter2;

/**
 * Draws the head of the replies (NoteDetailAdapter.TYPE_REPLY_HEADER): the number of replies, the
 * reply and view counts, the note's likes and the order. The screen hides the count or the like
 * row by visibility. While the list is not expanded, "show all" asks the body listener to load the
 * replies.
 */
public class NoteReplyProvider extends BaseAdapter2<Parcelable, ItemViewHolder> {
    public boolean shown = true;
    public boolean expanded;
    public int number;
    /**
     * These hold View.VISIBLE, View.INVISIBLE or View.GONE and are passed straight to
     * setVisibility.
     */
    public int replyCountVisibility = View.VISIBLE;
    public int likeVisibility = View.VISIBLE;
    public int viewCount;
    /** The order of the replies: 0 earliest first, else latest first. */
    public int state;
    public ViewNoteBody.ActionListener bodyData;
    /** The note whose replies are listed, and the list position of their head. */
    public String cid;
    public int position;

    @Override
    public int getViewType() {
        return NoteDetailAdapter.TYPE_REPLY_HEADER;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_note_reply_header;
    }

    @Override
    public void onBind(ItemViewHolder holder, Parcelable item, int position) {
        holder.itemView.setVisibility(shown ? View.VISIBLE : View.GONE);
        // Both strings take number, and the counts line also takes viewCount; 3 replies and 40
        // views fill its two slots in that order.
        holder.setText(R.id.tv_reply_title, context.getString(R.string.note_reply_count, number));
        holder.setText(R.id.tv_reply_counts, context.getString(R.string.note_reply_counts, number, viewCount));
        holder.getView(R.id.tv_reply_counts).setVisibility(replyCountVisibility);
        Note note = ((NoteDetailHeader) item).getmNote();
        // A head without a note, or with a plain Note, shows 0 likes.
        int likes = note instanceof NoteInfo ? ((NoteInfo) note).getPraise_count() : 0;
        holder.setText(R.id.tv_reply_likes, context.getString(R.string.note_reply_likes, likes));
        holder.getView(R.id.tv_reply_likes).setVisibility(likeVisibility);
        holder.setText(R.id.tv_reply_order,
                context.getString(state == 0 ? R.string.note_reply_earliest : R.string.note_reply_latest));
        holder.setVisibleOrGone(R.id.tv_reply_more, !expanded);
        holder.getView(R.id.tv_reply_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so a listener set after binding still gets the tap; with none
                // set the tap does nothing.
                if (bodyData != null) {
                    bodyData.onLoadReplies();
                }
            }
        });
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setReplyCountVisibility(int replyCountVisibility) {
        this.replyCountVisibility = replyCountVisibility;
    }

    public void setLikeVisibility(int likeVisibility) {
        this.likeVisibility = likeVisibility;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setBodyData(ViewNoteBody.ActionListener bodyData) {
        this.bodyData = bodyData;
    }

    public void setPosition(String cid, int position) {
        this.cid = cid;
        this.position = position;
    }
}
