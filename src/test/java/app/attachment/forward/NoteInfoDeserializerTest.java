/*
 * Registers NoteInfoDeserializer with Gson and reads a note whose isRtf is 1 but whose rtf_content
 * is null, checking that the title still reaches getEditorData rather than the read failing.
 */
package app.attachment.forward;

import static org.junit.Assert.assertEquals;

import com.elnoren.mobile.note.NoteInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A note from the server is read with its editor data, also when the rich-text field is null.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteInfoDeserializerTest {

    @Test
    public void aRichTextNoteWithANullRtfContentIsRead() {
        Gson gson = new GsonBuilder().registerTypeAdapter(NoteInfo.class, new NoteInfoDeserializer()).create();
        NoteInfo note = gson.fromJson("{\"cid\":\"n-7\",\"title\":\"Week 3 notes\",\"isRtf\":1,\"rtf_content\":null}",
                NoteInfo.class);
        assertEquals("Week 3 notes", note.getEditorData().getTitle());
    }
}
