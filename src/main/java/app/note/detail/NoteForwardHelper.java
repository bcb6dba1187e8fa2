package app.note.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardParams;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.Collections;

import app.core.mobile.forward.ForwardHelper;
import app.share.select.GroupSelector;
import app.topic.editor.MessageForwarder;

/**
 * Where the note being written goes besides its notebook: a group chosen now or one of the
 * latest targets; it keeps the latest targets and the latest notebook.
 */
public class NoteForwardHelper {
    private static final String PREFS = "note_forward";

    /** Told where the note goes; isStartNoteList is true when the choice is final. */
    public interface ForwardCallback {
        void onNotebookSelected(NoteBook noteBook, boolean isStartNoteList);

        void onGroupSelected(Group group, boolean isStartNoteList);
    }

    /** Lets the user choose the group the editor's note goes to. */
    public static void openForward(Activity activity, NoteEditorFragment fragment, String title) {
        GroupSelector.getInstance().setCallback(fragment.groupSelectCallback);
        GroupSelector.open(activity, title);
    }

    /**
     * Sends the editor's note to the group, as a new topic there with the note attached, and keeps
     * the group as the latest target.
     */
    public static void forwardToGroup(Activity activity, NoteEditorFragment fragment, Group group) {
        ForwardParams forwardParams = new ForwardParams();
        forwardParams.setAttachmentList(new ArrayList<Attachment>(Collections.singletonList(
                ForwardHelper.toAttachment(activity, fragment.note, AccountManager.getInstance().getAccount()))));
        Bundle args = new Bundle();
        args.putParcelable("forwardParams", forwardParams);
        args.putParcelableArrayList("selectedGroups", new ArrayList<Group>(Collections.singletonList(group)));
        activity.startActivity(new Intent(activity, CreateTopicActivityNew.class).putExtra("args", args));
        new MessageForwarder().record(activity, group);
    }

    /** Sends the note to one of the latest targets: a group (type 0) or a notebook. */
    public static void forwardToHistory(Activity activity, NoteEditorFragment fragment, ForwardHistory history,
                                        ForwardCallback callback, boolean isStartNoteList) {
        if (history.getTargetType() == 0) {
            Group group = new Group();
            group.setId(history.getId());
            group.setName(history.getName());
            forwardToGroup(activity, fragment, group);
            callback.onGroupSelected(group, isStartNoteList);
        } else {
            NoteBook noteBook = new NoteBook();
            noteBook.setCid(history.getId());
            noteBook.setName(history.getName());
            callback.onNotebookSelected(noteBook, isStartNoteList);
        }
    }

    /** Keeps cid ("-1" the root) as the notebook notes were last saved in. */
    public static void saveRecentNotebook(Context context, String cid) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("recentNotebook", cid).apply();
    }
}
