package app.mobile.main.note;

import android.content.Context;
import android.os.Bundle;

import com.elnoren.mobile.note.NoteInfo;
import com.fanzhou.loader.DepDataLoader;

/**
 * Loads a note's information from the address under "url" in its arguments.
 */
public class NoteInfoLoader extends DepDataLoader<NoteInfo> {

    public NoteInfoLoader(Context context, Bundle args, Class<NoteInfo> dataClass) {
        super(context, args, dataClass);
    }
}
