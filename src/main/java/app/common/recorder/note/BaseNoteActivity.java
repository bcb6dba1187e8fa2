package app.common.recorder.note;

import android.app.Activity;

/**
 * The base of the recorder's note screens (the player, the whiteboard).
 */
public abstract class BaseNoteActivity extends Activity {
}
