/*
 * Fills two parallel lists, items and titles, from the notebook store and the note database. A
 * list position therefore indexes both lists, notebooks first and notes after them. The launch
 * extras pick which lists are filled and whether the ListView ticks rows. A tap in single mode
 * answers at once. In multi mode taps only tick rows, and the confirm button gathers the ticked
 * items and answers through either the result intent or the two caches.
 */
package app.study.mobile.note.select;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.common.util.ToastUtils;
import app.core.main.cache.MemoryCache;
import app.core.mobile.forward.ForwardHelper;
import app.core.study.note.data.NoteBookStore;
import app.core.ui.base.BaseActivity;
import app.main.mobile.cache.NoteCache;
import app.note.db.NoteDbHelper;

/**
 * Chooses among the signed-in user's notes saved on this device and, where a notebook may be chosen, the
 * notebooks, answering as it was opened: with "chooseNotebook" a tapped notebook as "selectedNotebooks"; with
 * "chooseBook" (one note) a tapped note as "note"; with "choiceModel" the ticked notes as "attachmentList";
 * otherwise the ticked notes and notebooks, at most "maxCount", under "listSelected" in MemoryCache and NoteCache.
 */
public class NoteSelectActivity extends BaseActivity {
    /**
     * Kept in the same order as the adapter's titles, so items.get(position) is the tapped row.
     */
    private final List<Parcelable> items = new ArrayList<>();
    public ListView listView;
    public Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean chooseNotebook = getIntent().getBooleanExtra("chooseNotebook", false);
        // Only the presence of "chooseBook" counts, so even a false value selects single-note
        // mode.
        final boolean single = getIntent().hasExtra("chooseBook");
        final boolean choiceModel = getIntent().getBooleanExtra("choiceModel", false);
        // choiceModel does not leave multi mode; it only changes which items are listed and how
        // the answer is sent.
        final boolean multi = !single && !chooseNotebook;
        // 0 means no limit.
        final int maxCount = getIntent().getIntExtra("maxCount", 0);
        List<String> titles = new ArrayList<>();
        // Notebooks are skipped in single and choiceModel modes, so there every item is a Note,
        // which the confirm handler's cast relies on.
        if (!single && !choiceModel) {
            for (NoteBook book : NoteBookStore.getInstance(this).getNotebooks()) {
                items.add(book);
                titles.add(book.getName());
            }
        }
        // With "chooseNotebook" only notebooks are listed.
        if (!chooseNotebook) {
            for (Note note : NoteDbHelper.getInstance(this).getNotes(AccountManager.getInstance().getAccount().getUid(), null)) {
                items.add(note);
                titles.add(note.getTitle());
            }
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        // Only multi mode ticks rows; the other modes react to a tap directly.
        listView.setChoiceMode(multi ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_NONE);
        listView.setAdapter(new ArrayAdapter<>(this, multi ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, titles));
        // Height 0 with weight 1 lets the list fill the space above the empty text and the button.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        TextView view = new TextView(this);
        view.setText("没有可选的笔记");
        root.addView(view);
        // The text shows in place of the list when no item was loaded.
        listView.setEmptyView(view);
        confirmButton = new Button(this);
        confirmButton.setText("确定");
        // The confirm button exists in all modes but is only added in multi mode, so only there
        // can it be pressed.
        if (multi) {
            root.addView(confirmButton);
        }
        setContentView(root);

        listView.setOnItemClickListener((parent, item, position, id) -> {
            if (multi) {
                // The ListView has already ticked the row when this runs. For example, with
                // maxCount 3 a fourth tick makes the count 4, so it is taken back and the toast
                // shows. Unticking never exceeds the limit.
                if (maxCount > 0 && listView.getCheckedItemCount() > maxCount) {
                    listView.setItemChecked(position, false);
                    ToastUtils.show(this, "最多选择" + maxCount + "个");
                }
                // In multi mode the answer is sent only by the confirm button.
                return;
            }
            Intent data = new Intent();
            if (chooseNotebook) {
                ArrayList<Parcelable> books = new ArrayList<>();
                // Even one notebook is sent as a list under "selectedNotebooks".
                books.add(items.get(position));
                data.putParcelableArrayListExtra("selectedNotebooks", books);
            } else {
                // Single mode lists only notes, so the tapped item is a Note.
                data.putExtra("note", items.get(position));
            }
            setResult(RESULT_OK, data);
            finish();
        });
        confirmButton.setOnClickListener(v -> {
            ArrayList<Parcelable> selected = new ArrayList<>();
            // Gathers in list order, notebooks before notes, not in the order ticked.
            for (int i = 0; i < items.size(); i++) {
                if (listView.isItemChecked(i)) {
                    selected.add(items.get(i));
                }
            }
            Intent data = new Intent();
            if (choiceModel) {
                ArrayList<Attachment> attachments = new ArrayList<>();
                for (Parcelable note : selected) {
                    // Each ticked note becomes an attachment built with the signed-in account.
                    attachments.add(ForwardHelper.toAttachment(this, (Note) note, AccountManager.getInstance().getAccount()));
                }
                data.putParcelableArrayListExtra("attachmentList", attachments);
            } else {
                // The result intent carries no extras here; the caller reads "listSelected" from
                // either cache.
                MemoryCache.getInstance().put("listSelected", selected);
                NoteCache.getInstance().put("listSelected", selected);
            }
            // RESULT_OK is sent even when nothing is ticked, with an empty list.
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
