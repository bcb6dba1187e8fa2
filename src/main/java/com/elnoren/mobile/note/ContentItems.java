/*
 * Turns a note's HTML content into ordered text and image rows: each img tag becomes an image row
 * and the HTML between tags becomes a plain-text row, with empty pieces dropped. Images the note
 * carries but the content does not name are appended at the end. Every setContentText call
 * rebuilds the list from scratch.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A note's content as rows for its detail list: blocks of text ({@link NoteText}) and the images
 * that stand between them ({@link NoteImage}), in the order of the content.
 */
public class ContentItems extends ArrayList<Parcelable> {

    /**
     * Group 1 is the address between the quotes of src; the match is case-insensitive, so IMG tags
     * count too.
     */
    private static final Pattern IMAGE = Pattern.compile("<img[^>]*?src=\"([^\"]*)\"[^>]*>", Pattern.CASE_INSENSITIVE);

    public ContentItems(Context context) {
    }

    /** Splits the note's content, then adds the note's images that the content does not name. */
    public void setContentText(Note note) {
        setContentText(note.getContent());
        if (note.getImgs() != null) {
            for (NoteImage image : note.getImgs()) {
                // Images already placed from the content are skipped so none appears twice, as far
                // as NoteImage equality tells them apart.
                if (!getNoteImages().contains(image)) {
                    add(image);
                }
            }
        }
    }

    /** Splits the content at its images: each text between them becomes a text row. */
    public void setContentText(String content) {
        clear();
        if (content == null) {
            return;
        }
        Matcher matcher = IMAGE.matcher(content);
        int start = 0;
        while (matcher.find()) {
            // Example: a<img src="x">b gives text a, image x, text b; text before a leading image
            // is empty and is dropped by addText.
            addText(content.substring(start, matcher.start()));
            NoteImage image = new NoteImage();
            image.setImgUrl(matcher.group(1));
            add(image);
            start = matcher.end();
        }
        // The tail after the last image, or the whole content when it has none.
        addText(content.substring(start));
    }

    private void addText(String html) {
        // Line breaks and block ends become newlines before the other tags are stripped, then
        // entities are decoded with &amp; last, so &amp;lt; ends as the text &lt; and not as <.
        String text = html.replaceAll("(?i)<br\\s*/?>|</p>|</div>", "\n").replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        if (!text.isEmpty()) {
            NoteText noteText = new NoteText();
            noteText.setText(text);
            add(noteText);
        }
    }

    /** The text of the content without its images. */
    public String getTxtContentText() {
        StringBuilder text = new StringBuilder();
        for (Parcelable item : this) {
            if (item instanceof NoteText) {
                text.append(((NoteText) item).getText());
            }
        }
        return text.toString();
    }

    public List<NoteImage> getNoteImages() {
        List<NoteImage> images = new ArrayList<>();
        for (Parcelable item : this) {
            if (item instanceof NoteImage) {
                images.add((NoteImage) item);
            }
        }
        return images;
    }
}
