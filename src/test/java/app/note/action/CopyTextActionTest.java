/*
 * Loads the "copyText" note action by class name, the way it is looked up at run time, and runs it
 * twice on the real application clipboard. A non-empty data string must become the primary clip.
 * An empty one must leave the earlier clip in place.
 */
package app.note.action;

import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The editor page's "copyText" command is found by its action class name, as the note editor's
 * presenter looks it up, and puts the sent text on the clipboard; an empty text keeps the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyTextActionTest {

    @Test
    public void copyTextCommandPutsTextOnClipboardAndEmptyTextKeepsIt() throws Exception {
        Context context = RuntimeEnvironment.application;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Loading by name needs a public no-argument constructor and fails if the class is
        // renamed.
        NoteActionHandler action = (NoteActionHandler) Class.forName("app.note.action.CopyTextAction").newInstance();

        JSONObject command = new JSONObject();
        command.put("cmd", "copyText");
        command.put("data", "first line");
        action.execute(context, command, null, null);
        assertEquals("first line", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The same command object is reused with only data changed, so the empty case differs in
        // nothing else.
        command.put("data", "");
        action.execute(context, command, null, null);
        ClipData clip = clipboard.getPrimaryClip();
        // The clip still holds the first text, so the empty copy changed nothing.
        assertEquals("first line", clip.getItemAt(0).getText().toString());
    }
}
