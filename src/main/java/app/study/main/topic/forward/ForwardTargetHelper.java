/*
 * Helps move a post: openNoteBookPicker opens the notebook chooser for REQUEST_NOTEBOOK,
 * openNoteBook shows one notebook's notes, and forwardTo fetches a latest target's group.
 * forwardTo makes its network request on a new thread and always reports on the main thread. It
 * calls onGroupSelected with the group, or, when no group could be read, onNoteBookSelected with
 * null and false.
 */
package app.study.main.topic.forward;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import app.common.app.ActivityLauncher;
import app.common.json.JsonParser;
import app.common.util.HttpUtils;
import app.net.ApiUrls;
import app.note.detail.NoteListFragment;
import app.study.mobile.note.select.NoteSelectActivity;

/**
 * Moves a post to another target: a notebook or one of the user's latest groups.
 */
public class ForwardTargetHelper {
    /** The request code of the notebook chooser; its result holds "selectedNotebooks". */
    public static final int REQUEST_NOTEBOOK = 888;

    public interface Callback {
        void onNoteBookSelected(NoteBook noteBook, boolean isMyBook);

        void onGroupSelected(Group group, boolean attEnable);
    }

    /** Opens the notebook chooser for result, from the fragment where there is one. */
    public static void openNoteBookPicker(Activity activity, Fragment fragment) {
        Intent intent = new Intent(activity, NoteSelectActivity.class);
        intent.putExtra("chooseNotebook", true);
        if (fragment != null) {
            // Started from the fragment, the result goes to that fragment's onActivityResult.
            fragment.startActivityForResult(intent, REQUEST_NOTEBOOK);
        } else {
            activity.startActivityForResult(intent, REQUEST_NOTEBOOK);
        }
    }

    /** Opens the notes of the notebook. */
    public static void openNoteBook(Activity activity, Fragment fragment, NoteBook noteBook) {
        Bundle args = new Bundle();
        args.putParcelable("noteBook", noteBook);
        ActivityLauncher.launch(activity, NoteListFragment.class, args);
    }

    /** Loads the group of a latest target and hands it to the callback on the main thread. */
    public static void forwardTo(final Activity activity, final ForwardHistory history, final Callback callback, boolean silent) {
        // Bound to the main looper, so the result is delivered on the UI thread whatever thread
        // forwardTo is called from.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking request on the worker thread; the url is built from the target's id
                // and the signed-in user's puid.
                String answer = HttpUtils.get(ApiUrls.getGroupInfoUrl(history.getId(), null,
                        AccountManager.getInstance().getAccount().getPuid(), 0));
                TData<Group> data = null;
                // A parse failure is caught and logged, leaving data null, so the failure branch
                // below runs and the thread does not die.
                try {
                    data = JsonParser.get().fromJson(answer, new TypeToken<TData<Group>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // Null both when parsing failed and when the response held no data.
                final Group group = data == null ? null : data.getData();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (group != null) {
                            // attEnable is always passed as true.
                            callback.onGroupSelected(group, true);
                        } else {
                            // A missing group is reported as a null notebook, so callers of
                            // onNoteBookSelected must accept null.
                            callback.onNoteBookSelected(null, false);
                        }
                    }
                });
            }
        }).start();
    }
}
