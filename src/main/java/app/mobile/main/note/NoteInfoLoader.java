/*
 * A DepDataLoader for NoteInfo that changes only how the JSON is parsed, by supplying a Gson with
 * its own NoteInfo deserializer.
 */
package app.mobile.main.note;

import android.content.Context;
import android.os.Bundle;

import com.elnoren.mobile.note.NoteInfo;
import com.fanzhou.loader.DepDataLoader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.attachment.forward.NoteInfoDeserializer;

/**
 * Loads a note's information from the address under "url" in its arguments.
 */
public class NoteInfoLoader extends DepDataLoader<NoteInfo> {

    public NoteInfoLoader(Context context, Bundle args, Class<NoteInfo> dataClass) {
        super(context, args, dataClass);
    }

    /** Reads the note through NoteInfoDeserializer, so a rich-text note gets its EditorData. */
    @Override
    protected Gson gson() {
        // A new Gson is built on each call, with the adapter registered for NoteInfo only.
        return new GsonBuilder().registerTypeAdapter(NoteInfo.class, new NoteInfoDeserializer()).create();
    }
}
