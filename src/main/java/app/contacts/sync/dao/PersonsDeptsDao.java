/*
 * Keeps person-to-department links, each a unit fid, a department id and a uid, in one list stored
 * whole under "personsDepts" after every change. insert and saveAll skip a link whose three keys
 * are already there. saveMembership instead makes one department the person's only one in the
 * unit. findUidsByDept and getDeptCountMap take the unit and department as strings and compare
 * them with the numbers' decimal text.
 */
package app.contacts.sync.dao;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.study.contacts.PersonsDeptsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Which person is in which department of which unit, kept on the device.
 */
public class PersonsDeptsDao {
    private static PersonsDeptsDao instance;
    private final List<PersonsDeptsInfo> links = new ArrayList<>();
    private transient Context context;

    public static synchronized PersonsDeptsDao getInstance(Context context) {
        if (instance == null) {
            instance = StoredState.read(context, "personsDepts", new PersonsDeptsDao());
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public synchronized void deleteByFid(int fid) {
        // Drops every link of the unit, whatever the person or department.
        Iterator<PersonsDeptsInfo> iterator = links.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getFid() == fid) {
                iterator.remove();
            }
        }
        StoredState.write(context, "personsDepts", this);
    }

    public synchronized void saveAll(List<PersonsDeptsInfo> list) {
        // Each link passes the same duplicate check; the write happens once for the whole batch.
        for (PersonsDeptsInfo info : list) {
            add(info);
        }
        StoredState.write(context, "personsDepts", this);
    }

    /** Adds the link unless the same person, unit and department are linked already. */
    public synchronized void insert(PersonsDeptsInfo info) {
        add(info);
        StoredState.write(context, "personsDepts", this);
    }

    private void add(PersonsDeptsInfo info) {
        // Linear scan of all links. It runs under the caller's lock and does not write, so batches
        // write only once.
        for (PersonsDeptsInfo link : links) {
            if (link.getFid() == info.getFid() && link.getDeptid() == info.getDeptid()
                    && TextUtils.equals(link.getUid(), info.getUid())) {
                return;
            }
        }
        links.add(info);
    }

    /**
     * Records the department as the person's one in the unit, in place of the one he had there;
     * department 0 leaves him in none.
     */
    public synchronized void saveMembership(PersonsDeptsInfo info) {
        // All the person's links in this unit go first, whatever their department. Example: u1 in
        // unit 5 with departments 3 and 7, saved with department 9, ends with only 9; saved with
        // 0, it ends with none.
        Iterator<PersonsDeptsInfo> iterator = links.iterator();
        while (iterator.hasNext()) {
            PersonsDeptsInfo link = iterator.next();
            if (link.getFid() == info.getFid() && TextUtils.equals(link.getUid(), info.getUid())) {
                iterator.remove();
            }
        }
        if (info.getDeptid() != 0) {
            links.add(info);
        }
        StoredState.write(context, "personsDepts", this);
    }

    public synchronized List<PersonsDeptsInfo> findByUidAndFid(String uid, int fid) {
        List<PersonsDeptsInfo> found = new ArrayList<>();
        // One entry per department the person is linked to in the unit; empty when there are none.
        for (PersonsDeptsInfo link : links) {
            if (link.getFid() == fid && TextUtils.equals(link.getUid(), uid)) {
                found.add(link);
            }
        }
        return found;
    }

    /** The uids of the persons in the unit's department. */
    public synchronized List<String> findUidsByDept(String unitId, String deptId) {
        List<String> found = new ArrayList<>();
        for (PersonsDeptsInfo link : links) {
            // Compares decimal text: unit "12" matches fid 12, but "012" or " 12" matches nothing.
            if (String.valueOf(link.getFid()).equals(unitId) && String.valueOf(link.getDeptid()).equals(deptId)) {
                found.add(link.getUid());
            }
        }
        return found;
    }

    /** How many persons each department of the unit holds, by department id. */
    public synchronized Map<String, Integer> getDeptCountMap(String unitId) {
        Map<String, Integer> counts = new HashMap<>();
        for (PersonsDeptsInfo link : links) {
            // Example: links (u1,5,3), (u2,5,3) and (u3,5,7) with unit "5" give {"3":2,"7":1}. A
            // person linked to two departments counts in both.
            if (String.valueOf(link.getFid()).equals(unitId)) {
                String key = String.valueOf(link.getDeptid());
                Integer count = counts.get(key);
                counts.put(key, count == null ? 1 : count + 1);
            }
        }
        return counts;
    }
}
