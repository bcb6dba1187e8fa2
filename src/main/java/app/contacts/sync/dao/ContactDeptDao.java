package app.contacts.sync.dao;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.study.contacts.ContactsDepartmentInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The departments of the contact directory, kept for the process.
 */
public class ContactDeptDao {
    private static ContactDeptDao instance;
    private final List<ContactsDepartmentInfo> departments = new ArrayList<>();

    public static synchronized ContactDeptDao getInstance(Context context) {
        if (instance == null) {
            instance = new ContactDeptDao();
        }
        return instance;
    }

    public synchronized void clear() {
        departments.clear();
    }

    public synchronized void save(List<ContactsDepartmentInfo> list) {
        departments.addAll(list);
    }

    /** Removes the departments of the unit. */
    public synchronized void deleteByUnit(String unitId) {
        Iterator<ContactsDepartmentInfo> iterator = departments.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(iterator.next().getFid(), unitId)) {
                iterator.remove();
            }
        }
    }

    public synchronized List<ContactsDepartmentInfo> getAll() {
        return new ArrayList<>(departments);
    }
}
