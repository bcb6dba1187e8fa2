package app.core.contacts.sync.attention;

import android.content.Context;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.ArrayList;
import java.util.List;

/**
 * The people the user chats with, as known on this device: their uid, name and picture.
 */
public class AttentionManager {
    private static AttentionManager instance;
    private final Map<String, ContactPersonInfo> persons = new HashMap<>();

    public static synchronized AttentionManager getInstance(Context context) {
        if (instance == null) {
            instance = new AttentionManager();
        }
        return instance;
    }

    /** The person of the uid, or null. */
    public synchronized ContactPersonInfo getContactPerson(String uid) {
        return persons.get(uid);
    }

    /** Keeps a person's name and picture. */
    public synchronized void save(String name, String uid, String pic) {
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid(uid);
        person.setName(name);
        person.setPic(pic);
        persons.put(uid, person);
    }

    private final Map<String, List<String>> unitUids = new HashMap<>();

    /** Keeps the person as one of the unit's. */
    public synchronized void savePerson(ContactPersonInfo person, String unitId) {
        persons.put(person.getUid(), person);
        if (!unitUids.containsKey(unitId)) {
            unitUids.put(unitId, new ArrayList<String>());
        }
        if (!unitUids.get(unitId).contains(person.getUid())) {
            unitUids.get(unitId).add(person.getUid());
        }
    }

    public synchronized void saveUnitPersons(List<ContactPersonInfo> list, String unitId) {
        for (ContactPersonInfo person : list) {
            savePerson(person, unitId);
        }
    }

    /** Every person kept here. */
    public synchronized List<ContactPersonInfo> getPersons() {
        return new ArrayList<>(persons.values());
    }

    /** Forgets the unit's persons. */
    public synchronized void clearByUnit(String unitId) {
        List<String> uids = unitUids.remove(unitId);
        if (uids != null) {
            for (String uid : uids) {
                persons.remove(uid);
            }
        }
    }

    /** The person is no longer one of the unit's. */
    public synchronized void removeFromFid(String uid, int fid) {
        List<String> uids = unitUids.get(String.valueOf(fid));
        if (uids != null) {
            uids.remove(uid);
        }
    }

    private final Map<String, String> aliases = new HashMap<>();

    /** Keeps the name the user gave the person of the puid. */
    public synchronized void updateAlias(String puid, String alias) {
        aliases.put(puid, alias);
    }

    public ContactPersonInfo findContact(String uid) {
        return getContactPerson(uid);
    }
}
