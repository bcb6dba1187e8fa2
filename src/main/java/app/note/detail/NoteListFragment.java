/*
 * A fragment that lists notebooks and notes from local stores. items holds the objects and the
 * ArrayAdapter holds their display names at the same positions, so a tapped position maps straight
 * back to its object. show rebuilds both from NoteBookStore and NoteDbHelper. At the top level it
 * runs once right away and again when NotebookManager finishes its refresh. Tapping a notebook
 * opens this fragment again for that notebook; tapping a note opens it in ShowNoteActivity.
 */
package app.note.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.common.app.ActivityLauncher;
import app.core.study.note.data.NoteBookStore;
import app.note.NotebookManager;
import app.note.db.NoteDbHelper;

/**
 * The user's notes, opened in a container screen with its arguments: the notebooks saved on this device (brought
 * up to date by NotebookManager on open) and the user's saved notes; with "noteBook", that notebook's notes. A note
 * opens in ShowNoteActivity, a notebook in this list for it.
 */
public class NoteListFragment extends Fragment {
    /**
     * Kept in step with the adapter's strings: index i here is row i of the list.
     */
    private final List<Object> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private NoteBook noteBook;
    public ListView listView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A missing argument bundle or a missing noteBook selects the top level.
        noteBook = getArguments() == null ? null : (NoteBook) getArguments().getParcelable("noteBook");
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setText(R.string.mine_title_booknote);
        if (noteBook != null) {
            title.setText(noteBook.getName());
        }
        root.addView(title);
        listView = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> open(items.get(position)));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // Shows local data straight away, so the list is not empty while the refresh runs.
        show();
        if (noteBook == null) {
            // Only the top level, which lists notebooks, asks for a refresh, and show runs again
            // when it completes.
            NotebookManager.getInstance(getContext()).refresh(this::show);
        }
        return root;
    }

    private void show() {
        Context context = listView.getContext();
        // Both lists are cleared together, so a rerun does not duplicate rows and positions stay
        // aligned.
        items.clear();
        adapter.clear();
        if (noteBook == null) {
            for (NoteBook book : NoteBookStore.getInstance(context).getNotebooks()) {
                items.add(book);
                adapter.add(book.getName());
            }
        }
        // Notes are added after the notebooks, so at the top level notebook rows come first.
        for (Note note : NoteDbHelper.getInstance(context).getNotes(AccountManager.getInstance().getAccount().getUid(),
                noteBook == null ? null : noteBook.getCid())) {
            items.add(note);
            adapter.add(note.getTitle());
        }
    }

    private void open(Object item) {
        if (item instanceof NoteBook) {
            Bundle args = new Bundle();
            args.putParcelable("noteBook", (NoteBook) item);
            // A notebook opens this same fragment in a new container screen, with the notebook as
            // its argument.
            ActivityLauncher.launch(getActivity(), NoteListFragment.class, args);
        } else {
            NoteBook book = NoteBookStore.getInstance(getContext()).getNoteBook(((Note) item).getNotebookCid());
            // A note whose notebook is not in the store is shown under the root folder's name.
            openNote(getActivity(), (Note) item, book == null ? getString(R.string.comment_root_folder) : book.getName());
        }
    }

    /** Opens the note in ShowNoteActivity, as the home page opens a note. */
    public static void openNote(Context context, Note note, String notebookName) {
        // The note is passed by its cid plus its notebook's cid and name, not as an object.
        Intent intent = new Intent(context, ShowNoteActivity.class);
        intent.putExtra("noteId", note.getCid());
        intent.putExtra("notebookCid", note.getNotebookCid());
        intent.putExtra("notebookName", notebookName);
        context.startActivity(intent);
    }
}
