package app.contacts.sync.dao;

import android.content.Context;

import com.elnoren.study.contacts.MultipleUnitsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The units of the user, kept for the process.
 */
public class ContactUnitDao {
    private static ContactUnitDao instance;
    private final List<MultipleUnitsInfo> units = new ArrayList<>();

    public static synchronized ContactUnitDao getInstance(Context context) {
        if (instance == null) {
            instance = new ContactUnitDao();
        }
        return instance;
    }

    public synchronized void clear() {
        units.clear();
    }

    public synchronized void save(List<MultipleUnitsInfo> list) {
        units.addAll(list);
    }

    public synchronized List<MultipleUnitsInfo> getAll() {
        return new ArrayList<>(units);
    }
}
