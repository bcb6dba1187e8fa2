/*
 * Keeps the user's units in one list through one shared instance. The list is loaded from
 * StoredState under "units" on first use and written back whole after every change, with each
 * method locked on the instance.
 */
package app.contacts.sync.dao;

import android.content.Context;

import com.elnoren.study.contacts.MultipleUnitsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The units of the user, kept on the device.
 */
public class ContactUnitDao {
    private static ContactUnitDao instance;
    private final List<MultipleUnitsInfo> units = new ArrayList<>();
    private transient Context context;

    public static synchronized ContactUnitDao getInstance(Context context) {
        if (instance == null) {
            // A fresh empty store stands in when nothing was kept yet; the context is set
            // afterwards because it is not stored.
            instance = StoredState.read(context, "units", new ContactUnitDao());
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public synchronized void clear() {
        units.clear();
        StoredState.write(context, "units", this);
    }

    public synchronized void save(List<MultipleUnitsInfo> list) {
        // Appends as given and rewrites the whole list; a unit saved twice is kept twice.
        units.addAll(list);
        StoredState.write(context, "units", this);
    }

    public synchronized List<MultipleUnitsInfo> getAll() {
        // A copy, so callers can iterate while the store changes.
        return new ArrayList<>(units);
    }
}
