/*
 * Binds the note's head row for a multi-type list adapter. It unwraps the Note from the
 * NoteDetailHeader item, hides the row when the provider is switched off or there is no note, and
 * fills in the title, reply count and tap handlers. The reply count, shown flag and action
 * listener are fields, so the host sets them and they take effect at the next bind. Author name,
 * time and reward appear only for a NoteInfo note.
 */
package app.note.detail;

import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.widget.ViewNoteBody;
import com.elnoren.mobile.redpaper.ViewReward;

import viewholder.ItemViewHolder;
import app.list.adapter.BaseAdapter2;

/**
 * Draws the head of the note (NoteDetailAdapter.TYPE_DETAIL_HEADER): its title, author, time and
 * number of replies, and the reward button. A tap on the author, the title or the reward button goes to
 * the body listener.
 */
public class NoteDetailHeaderProvider extends BaseAdapter2<Parcelable, ItemViewHolder> {
    public boolean shown = true;
    public int number;
    public ViewNoteBody.ActionListener bodyData;

    @Override
    public int getViewType() {
        return NoteDetailAdapter.TYPE_DETAIL_HEADER;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_note_detail_header;
    }

    @Override
    public void onBind(ItemViewHolder holder, Parcelable item, int position) {
        Note note = ((NoteDetailHeader) item).getmNote();
        // GONE rather than INVISIBLE, so a hidden head takes no space in the list.
        holder.itemView.setVisibility(shown && note != null ? View.VISIBLE : View.GONE);
        if (note == null) {
            return;
        }
        holder.setText(R.id.tv_note_title, note.getNoteTitle(context));
        TextView tvAuthor = holder.getView(R.id.tv_note_author);
        if (note instanceof NoteInfo) {
            NoteInfo info = (NoteInfo) note;
            tvAuthor.setText(info.getCreaterName() + "  " + info.getUpdateTimeStr());
            ViewReward reward = holder.getView(R.id.view_reward);
            // Holders are reused, so children left from an earlier bind are cleared before the
            // reward is set up again.
            reward.removeAllViews();
            reward.setRewardData(info.getCreaterId(), info.getCreaterPuid(), 9, null);
            reward.setOnRewardListener(() -> {
                // bodyData is read at tap time, not at bind time, so a listener set later still
                // gets the tap, and with none set the tap does nothing.
                if (bodyData != null) {
                    bodyData.onReward();
                }
            });
        }
        holder.setText(R.id.tv_note_reply_count, context.getString(R.string.note_reply_count, number));
        tvAuthor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bodyData != null) {
                    bodyData.onAuthorClick();
                }
            }
        });
        holder.getView(R.id.tv_note_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bodyData != null) {
                    bodyData.onBodyClick();
                }
            }
        });
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setBodyData(ViewNoteBody.ActionListener bodyData) {
        this.bodyData = bodyData;
    }
}
