/*
 * Builds up two records of the user's picks: the picked objects in selected and the attachments
 * made from them in attachments. add fills both and clear empties both together.
 */
package app.study.main.topic;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers what the user picks (notes, files, voices ...) as attachments, each through a converter
 * for its kind, until cleared.
 */
public class AttachmentCollector {
    private final Context context;
    private final ArrayList<Object> selected = new ArrayList<>();
    private final List<Attachment> attachments = new ArrayList<>();

    /** Makes the attachments of one picked item of type T. */
    public interface Converter<T> {
        List<Attachment> convert(T source);

        Class<T> getSourceClass();
    }

    public AttachmentCollector(Context context) {
        this.context = context;
    }

    /** Adds source's attachments; a null source or one of another class adds nothing. */
    public <T> void add(Object source, Converter<T> converter) {
        Class<T> type = converter.getSourceClass();
        // isInstance is false for null, so this one check covers a null source and a source of the
        // wrong class, and the cast below cannot fail.
        if (!type.isInstance(source)) {
            return;
        }
        selected.add(source);
        // Every attachment the converter returns is appended; one source may give several
        // attachments or none.
        attachments.addAll(converter.convert(type.cast(source)));
    }

    public List<Attachment> getAttachments() {
        // A copy, so callers cannot change the collector's list; getSelected hands out the live
        // list instead.
        return new ArrayList<>(attachments);
    }

    /** The picked items themselves. */
    public ArrayList<Object> getSelected() {
        return selected;
    }

    public void clear() {
        selected.clear();
        attachments.clear();
    }
}
