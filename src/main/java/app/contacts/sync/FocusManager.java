/*
 * Holds in-memory state about people and contact groups. One static group list is filled from the
 * server by loadGroups or added to by insertGroup, and a member list links people to groups by
 * gid. Lookups by uid or puid walk the members and map each gid to a group from a snapshot of the
 * group list, so the answers are complete only after the groups have been loaded. The group list
 * is guarded by its own lock, and the members by the instance's monitor.
 */
package app.contacts.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.common.json.JsonParser;
import app.common.task.TaskCallback2;
import app.common.util.HttpUtils;
import app.common.util.StringUtils2;
import app.net.ApiUrls;

/**
 * The people the user follows, by puid, and the groups the user sorts them into.
 */
public class FocusManager {
    /**
     * Created on the first getInstance call, under the class lock.
     */
    private static FocusManager instance;
    /**
     * A synchronized wrapper, so contains needs no extra lock.
     */
    private final Set<String> focused = Collections.synchronizedSet(new HashSet<String>());

    public static synchronized FocusManager getInstance(Context context) {
        if (instance == null) {
            instance = new FocusManager();
        }
        return instance;
    }

    /**
     * The name to show for the user; no other names are kept for followed people, so it is the
     * name given.
     */
    public String getDisplayName(String puid, String name) {
        return name;
    }

    public boolean isFocused(String puid) {
        return focused.contains(puid);
    }

    /**
     * Static, so every instance sees the same groups. All access locks on the list itself.
     */
    private static final List<PersonGroup> groups = new ArrayList<>();
    /**
     * Belongs to the instance and is guarded by its monitor through the synchronized methods.
     */
    private final List<ContactPersonInfo> members = new ArrayList<>();

    /** The user's groups as last loaded. */
    public static List<PersonGroup> getAllGroups() {
        synchronized (groups) {
            // Returns a copy, so callers can iterate it without holding the lock.
            return new ArrayList<>(groups);
        }
    }

    /** Loads the user's groups from the server, then tells callback on the main thread. */
    public void loadGroups(final TaskCallback2 callback) {
        // The puid is read on the calling thread when the call is made, not inside the new thread.
        final String url = ApiUrls.LEARN + "apis/friend/groups?puid=" + AccountManager.getInstance().getAccount().getPuid();
        // Starts a new thread on every call. Overlapping calls can finish in any order, and the
        // last one to finish decides the group list.
        new Thread(() -> {
            try {
                // A failed request makes HttpUtils.get return null. Parsing that throws, and the
                // catch below handles it.
                JSONObject data = new JSONObject(HttpUtils.get(url)).optJSONObject("data");
                // The groups are replaced only when data.list is present. Otherwise the previous
                // groups stay.
                if (data != null && data.optJSONArray("list") != null) {
                    List<PersonGroup> loaded = JsonParser.getInstance().fromJson(data.optJSONArray("list").toString(),
                            new TypeToken<List<PersonGroup>>() {
                            }.getType());
                    synchronized (groups) {
                        // Clearing and refilling happen under one lock, so getAllGroups never sees
                        // a half-filled list.
                        groups.clear();
                        groups.addAll(loaded);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always posted, even after a failure, so the callback runs on the main thread with
            // whatever groups are currently held.
            new Handler(Looper.getMainLooper()).post(() -> callback.onPostExecute(getAllGroups()));
        }).start();
    }

    public void insertGroup(PersonGroup group) {
        synchronized (groups) {
            for (PersonGroup kept : groups) {
                // A group whose id is already held is left out, so each id appears only once.
                if (kept.getId() == group.getId()) {
                    return;
                }
            }
            groups.add(group);
        }
    }

    /** Keeps the people as members of the groups their gid names. */
    public synchronized void insertContacts(List<ContactPersonInfo> infos) {
        // Duplicates are kept. The lookups below drop repeated groups.
        members.addAll(infos);
    }

    public synchronized void deleteContacts(List<ContactPersonInfo> infos) {
        for (ContactPersonInfo info : infos) {
            // Walks backwards so that removing entry i does not shift the entries still to be
            // visited.
            for (int i = members.size() - 1; i >= 0; i--) {
                ContactPersonInfo member = members.get(i);
                // A member is removed only when gid, puid and uid all agree. A null id matches
                // only null.
                if (member.getGid() == info.getGid() && StringUtils2.isEqual(member.getPuid(), info.getPuid())
                        && StringUtils2.isEqual(member.getUid(), info.getUid())) {
                    members.remove(i);
                }
            }
        }
    }

    /** The groups the person of the uid is in. */
    public synchronized List<PersonGroup> getGroupsByUid(String uid) {
        List<PersonGroup> result = new ArrayList<>();
        for (ContactPersonInfo member : members) {
            if (StringUtils2.isEqual(member.getUid(), uid)) {
                // A person in several groups adds each of their groups once.
                addGroup(result, member.getGid());
            }
        }
        return result;
    }

    /** The groups the person of the puid is in. */
    public synchronized List<PersonGroup> getGroupsByPuid(String puid) {
        List<PersonGroup> result = new ArrayList<>();
        for (ContactPersonInfo member : members) {
            if (StringUtils2.isEqual(member.getPuid(), puid)) {
                addGroup(result, member.getGid());
            }
        }
        return result;
    }

    private static void addGroup(List<PersonGroup> result, int gid) {
        // Each call takes a fresh snapshot of the groups, so a gid with no loaded group adds
        // nothing.
        for (PersonGroup group : getAllGroups()) {
            // The contains test keeps the same group from being added twice when a person appears
            // in it more than once.
            if (group.getId() == gid && !result.contains(group)) {
                result.add(group);
            }
        }
    }
}
