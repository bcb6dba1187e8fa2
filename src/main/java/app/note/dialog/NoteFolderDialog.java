/*
 * Builds a chooser dialog with fixed forward and group entries, plus one text row for each stored
 * forward target of the signed-in account, and reports each tap to a FolderDialogCallback. The
 * rows and the selected mark are built once in onCreate, so selectedCid must be set before the
 * dialog is first shown. No tap dismisses the dialog; the callback decides what follows.
 */
package app.note.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.study.account.AccountManager;

import app.topic.editor.MessageForwarder;

/**
 * Where to put the note being written: forward it, publish it to a group, or one of the user's
 * latest targets, the selected one marked.
 */
public class NoteFolderDialog extends Dialog {
    /**
     * Read at tap time, so it may be set before or after showing; while it is null, taps do
     * nothing.
     */
    private FolderDialogCallback callback;
    private String selectedCid;

    /** Told what the user chose. */
    public interface FolderDialogCallback {
        void onForwardClick();

        void onGroupClick();

        void onHistoryClick(ForwardHistory history);
    }

    public NoteFolderDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setCallback(FolderDialogCallback callback) {
        this.callback = callback;
    }

    public void setSelectedCid(String selectedCid) {
        this.selectedCid = selectedCid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_note_folder);
        findViewById(R.id.tv_folder_forward).setOnClickListener(v -> {
            if (callback != null) {
                callback.onForwardClick();
            }
        });
        findViewById(R.id.tv_folder_group).setOnClickListener(v -> {
            if (callback != null) {
                callback.onGroupClick();
            }
        });
        ViewGroup historyLayout = findViewById(R.id.ll_folder_history);
        // The history is loaded here, on the thread that shows the dialog, for the account signed
        // in at that moment.
        for (final ForwardHistory history : new MessageForwarder().load(getContext(), AccountManager.getInstance().getAccount())) {
            TextView item = new TextView(getContext());
            item.setText(history.getName());
            // A row is marked only when its id is non-null and equals selectedCid; a null
            // selectedCid marks none.
            item.setSelected(history.getId() != null && history.getId().equals(selectedCid));
            item.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onHistoryClick(history);
                }
            });
            historyLayout.addView(item);
        }
    }
}
