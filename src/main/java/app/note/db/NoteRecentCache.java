/*
 * Keeps a most-recent-first list of notebooks as JSON in the "note_recent" preferences. Each
 * record reads the list, removes earlier entries with the same cid, puts the notebook at the
 * front, trims the list to MAX, and writes it back.
 */
package app.note.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.note.NoteBook;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.common.json.JsonParser;

/**
 * The notebooks the user saved notes in lately, newest first, at most 10.
 */
public class NoteRecentCache {
    private static final int MAX = 10;

    /** Keeps the notebook as the latest one, in place of an older entry for it. */
    public void record(Context context, NoteBook noteBook) {
        SharedPreferences preferences = context.getSharedPreferences("note_recent", Context.MODE_PRIVATE);
        String json = preferences.getString("notebooks", null);
        List<NoteBook> list = json == null ? null : JsonParser.get().<List<NoteBook>>fromJson(json,
                new TypeToken<List<NoteBook>>() {
                }.getType());
        // With nothing stored yet, or nothing parsed, the list starts empty.
        if (list == null) {
            list = new ArrayList<>();
        }
        Iterator<NoteBook> iterator = list.iterator();
        while (iterator.hasNext()) {
            // Every entry with the notebook's cid is removed, so re-recording one moves it to the
            // front instead of adding a copy.
            if (String.valueOf(iterator.next().getCid()).equals(noteBook.getCid())) {
                iterator.remove();
            }
        }
        list.add(0, noteBook);
        // For example, 10 stored plus a new one makes 11, and the oldest, last entry is dropped.
        while (list.size() > MAX) {
            list.remove(list.size() - 1);
        }
        // apply() writes in the background, so record does not wait for the disk.
        preferences.edit().putString("notebooks", JsonParser.get().toJson(list)).apply();
    }
}
