/*
 * Maps between the note editor page's numeric file types and VoiceNoteItem.Type through one array
 * indexed by the page number.
 */
package com.selnevio.recordereditor.entity;

/**
 * The file types of the note editor's web page (1 image, 2 voice, 3 video, 4 document, 5 folder)
 * against the note item types.
 */
public class PreviewItem {

    private static final VoiceNoteItem.Type[] BRIDGE_TYPES = {VoiceNoteItem.Type.OTHER, VoiceNoteItem.Type.IMAGE,
            VoiceNoteItem.Type.VOICE, VoiceNoteItem.Type.VIDEO, VoiceNoteItem.Type.DOCUMENT, VoiceNoteItem.Type.FOLDER};

    /** The item type of a page file type; OTHER for an unknown or missing one. */
    public static VoiceNoteItem.Type translateTypes(Integer fileType) {
        // Null, negative or too large numbers all map to OTHER; for example 3 gives
        // BRIDGE_TYPES[3], which is VIDEO, and 9 gives OTHER.
        if (fileType == null || fileType < 0 || fileType >= BRIDGE_TYPES.length) {
            return VoiceNoteItem.Type.OTHER;
        }
        return BRIDGE_TYPES[fileType];
    }

    /** The page file type of an item type; 0 for one the page has no number for. */
    public static int translateTypes(VoiceNoteItem.Type type) {
        // The loop starts at 1, so OTHER at index 0 is never matched and falls to the 0 below, as
        // does any type not in the array, such as TEXT; VOICE is found at 2.
        for (int i = 1; i < BRIDGE_TYPES.length; i++) {
            if (BRIDGE_TYPES[i] == type) {
                return i;
            }
        }
        return 0;
    }
}
