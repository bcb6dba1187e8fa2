/*
 * Opens the video note screen after a notebook task finishes, passing along the video attachment
 * and, when the task returned one, a notebook.
 */
package app.note.detail;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateVideoNoteActivity;

import app.note.task.NoteBookTask;
import app.common.task.TaskCallback;
import app.common.util.ImageLoader2;

public class VideoNoteLauncher {
    public static void launch(final Context context, final Attachment attachment) {
        NoteBookTask.execute(11,
                context, new TaskCallback() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onUpdateProgress(Object progress) {

                    }

                    @Override
                    public void onPostExecute(Object result) {
                        // The callback may arrive after the screen is gone, and a destroyed
                        // context starts no new activity.
                        if (ImageLoader2.isDestroyed(context)) {
                            return;
                        }
                        NoteBook noteBook = null;
                        // A null result still opens the screen, only without the noteBook extra.
                        if (result != null) {
                            noteBook = (NoteBook) result;
                        }
                        Intent intent = new Intent(context, CreateVideoNoteActivity.class);
                        // This is the same "videoAttachment" key that VideoNoteFragment reads its
                        // video from.
                        intent.putExtra("videoAttachment", attachment);
                        if (noteBook != null) {
                            intent.putExtra("noteBook", noteBook);
                        }
                        context.startActivity(intent);
                    }
                });
    }
}
