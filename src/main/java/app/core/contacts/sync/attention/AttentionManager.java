/*
 * Holds persons by uid, each unit's uids in arrival order, and aliases by puid, all in one shared
 * instance. The instance is loaded from StoredState under "persons" and written back whole after
 * every change. Saving a person with a unit puts them in both the person map and that unit's list,
 * and getUnitPersons reads the list back through the map. clearByUnit drops a unit's list and
 * forgets only the persons no other unit lists, while removeFromFid only unlinks one person.
 */
package app.core.contacts.sync.attention;

import android.content.Context;

import com.elnoren.study.contacts.ContactPersonInfo;

import app.contacts.sync.dao.StoredState;

import java.util.HashMap;
import java.util.Map;
import java.util.ArrayList;
import java.util.List;

/**
 * The people the user chats with, as known on this device: their uid, name and picture. They are
 * kept on the device, so a new process knows them.
 */
public class AttentionManager {
    private static AttentionManager instance;
    /**
     * One record per uid across all units; a later save for the same uid replaces the earlier one.
     */
    private final Map<String, ContactPersonInfo> persons = new HashMap<>();
    /**
     * Not part of the stored state; getInstance sets it after loading, because store needs it.
     */
    private transient Context context;

    public static synchronized AttentionManager getInstance(Context context) {
        if (instance == null) {
            instance = StoredState.read(context, "persons", new AttentionManager());
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /** The person of the uid, or null. */
    public synchronized ContactPersonInfo getContactPerson(String uid) {
        return persons.get(uid);
    }

    /** Every person kept here. */
    public synchronized List<ContactPersonInfo> getPersons() {
        return new ArrayList<>(persons.values());
    }

    /** Keeps a person's name and picture. */
    public synchronized void save(String name, String uid, String pic) {
        // A fresh record with only these three fields, so anything else kept for this uid before
        // is lost.
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid(uid);
        person.setName(name);
        person.setPic(pic);
        persons.put(uid, person);
        store();
    }

    /** Keeps the person whole, as the server describes them. */
    public synchronized void save(ContactPersonInfo person) {
        persons.put(person.getUid(), person);
        store();
    }

    /**
     * Unit id to uids, in the order first added and without repeats within a unit; one uid may sit
     * under several units.
     */
    private final Map<String, List<String>> unitUids = new HashMap<>();

    /** Keeps the person as one of the unit's. */
    public synchronized void savePerson(ContactPersonInfo person, String unitId) {
        addPerson(person, unitId);
        store();
    }

    private void addPerson(ContactPersonInfo person, String unitId) {
        persons.put(person.getUid(), person);
        // The list is made on first use. The contains check keeps each uid once per unit, while
        // the person record is replaced on every call.
        if (!unitUids.containsKey(unitId)) {
            unitUids.put(unitId, new ArrayList<String>());
        }
        if (!unitUids.get(unitId).contains(person.getUid())) {
            unitUids.get(unitId).add(person.getUid());
        }
    }

    public synchronized void saveUnitPersons(List<ContactPersonInfo> list, String unitId) {
        // All persons are added first and the whole state is written once at the end.
        for (ContactPersonInfo person : list) {
            addPerson(person, unitId);
        }
        store();
    }

    /** The unit's persons, in the order they came. */
    public synchronized List<ContactPersonInfo> getUnitPersons(String unitId) {
        List<ContactPersonInfo> found = new ArrayList<>();
        if (unitUids.containsKey(unitId)) {
            for (String uid : unitUids.get(unitId)) {
                found.add(persons.get(uid));
            }
        }
        return found;
    }

    /** Forgets the unit's persons. */
    public synchronized void clearByUnit(String unitId) {
        List<String> uids = unitUids.remove(unitId);
        if (uids != null) {
            for (String uid : uids) {
                boolean shared = false;
                // A uid stays in persons while any remaining unit still lists it. Example: with a
                // in units 1 and 2 and b only in 1, clearing 1 keeps a and forgets b. A person
                // saved only through save is in no list and stays.
                for (List<String> other : unitUids.values()) {
                    if (other.contains(uid)) {
                        shared = true;
                        break;
                    }
                }
                if (!shared) {
                    persons.remove(uid);
                }
            }
        }
        store();
    }

    /** The person is no longer one of the unit's. */
    public synchronized void removeFromFid(String uid, int fid) {
        // The unit key is fid in decimal text, so savePerson must have used the same text for a
        // match. The person stays in persons, so getContactPerson still finds them.
        List<String> uids = unitUids.get(String.valueOf(fid));
        if (uids != null) {
            uids.remove(uid);
        }
        // Writes even when nothing changed.
        store();
    }

    /**
     * The name the user gave each person, keyed by puid rather than uid, and stored with the rest.
     */
    private final Map<String, String> aliases = new HashMap<>();

    /** Keeps the name the user gave the person of the puid. */
    public synchronized void updateAlias(String puid, String alias) {
        aliases.put(puid, alias);
        store();
    }

    private void store() {
        // Writes persons, unit lists and aliases together, under the same key that getInstance
        // reads.
        StoredState.write(context, "persons", this);
    }

    public ContactPersonInfo findContact(String uid) {
        // Same as getContactPerson, which takes the lock.
        return getContactPerson(uid);
    }
}
