/*
 * One process-wide list of chosen Parcelables. Each method locks the instance, and items stay
 * until clear is called.
 */
package app.study.select.holder;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The items chosen in a multi-select screen, in the order chosen.
 */
public class MultiSelectHolder {
    private static final MultiSelectHolder INSTANCE = new MultiSelectHolder();
    private final List<Parcelable> items = new ArrayList<>();

    public static MultiSelectHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Each call is atomic on its own; a size-then-get loop is several calls, and another thread
     * may change the list between them.
     */
    public synchronized int size() {
        return items.size();
    }

    public synchronized Parcelable get(int index) {
        return items.get(index);
    }

    public synchronized void add(Parcelable item) {
        items.add(item);
    }

    public synchronized void clear() {
        items.clear();
    }
}
