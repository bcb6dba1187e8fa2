/*
 * Callbacks for taps on text and image rows, each passing the item and its position. The long-tap
 * and double-tap methods and isEditable return booleans to the caller.
 */
package app.mobile.core.note;

import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteText;

/**
 * Taps on the text and image rows of a note's content.
 */
public interface NoteContentListener {
    void onImageClicked(NoteImage image, int position);

    void onImagePreview(NoteImage image, int position);

    void onTextClicked(NoteText text, int position);

    boolean isEditable();

    boolean onTextLongClicked(NoteText text, int position);

    boolean onImageLongClicked(NoteImage image, int position);

    boolean onImageDoubleClicked(NoteImage image, int position);
}
