/*
 * Keeps the departments of all units in one list through one shared instance. The list is loaded
 * from StoredState under "departments" on first use and written back whole after every change,
 * with each method locked on the instance.
 */
package app.contacts.sync.dao;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.study.contacts.ContactsDepartmentInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The departments of the contact directory, kept on the device.
 */
public class ContactDeptDao {
    private static ContactDeptDao instance;
    private final List<ContactsDepartmentInfo> departments = new ArrayList<>();
    /**
     * Not part of the stored state; getInstance sets it after loading, and every write needs it.
     */
    private transient Context context;

    public static synchronized ContactDeptDao getInstance(Context context) {
        if (instance == null) {
            instance = StoredState.read(context, "departments", new ContactDeptDao());
            // Set after read because the stored state carries no context; the application context
            // outlives any screen.
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public synchronized void clear() {
        departments.clear();
        StoredState.write(context, "departments", this);
    }

    public synchronized void save(List<ContactsDepartmentInfo> list) {
        // Appends as given, with no check for a department already kept, so a repeated save holds
        // it twice.
        departments.addAll(list);
        StoredState.write(context, "departments", this);
    }

    /** Removes the departments of the unit. */
    public synchronized void deleteByUnit(String unitId) {
        Iterator<ContactsDepartmentInfo> iterator = departments.iterator();
        while (iterator.hasNext()) {
            // TextUtils.equals treats two nulls as equal, so a null unitId removes the departments
            // that have no fid.
            if (TextUtils.equals(iterator.next().getFid(), unitId)) {
                iterator.remove();
            }
        }
        StoredState.write(context, "departments", this);
    }

    public synchronized List<ContactsDepartmentInfo> getAll() {
        // A copy, so callers can iterate while the store changes.
        return new ArrayList<>(departments);
    }
}
