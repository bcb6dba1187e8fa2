/*
 * Common contract for bridge-message handlers: each gets the Android context, the parsed JSON
 * message, the note detail view and the note model, then acts on them directly and returns
 * nothing.
 */
package app.note.action;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.activity.view.INoteDetailView;
import voicenote.controller.NoteModel;

public interface NoteActionHandler {
    void execute(Context context, JSONObject bridgeObject, INoteDetailView iNoteDetailView, NoteModel noteModel);
}
