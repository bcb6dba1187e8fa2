/*
 * Persists ResourceLog lists as JSON strings in one preference file, with one entry per user and
 * type under the key uid_type. Every method reads the whole list, changes it in memory and writes
 * all of it back. Because the methods are synchronized on the one instance, these
 * read-modify-write steps cannot interleave within the process. Deletes that take counts or a
 * single id turn them into a list of catalog ids first.
 */
package app.resource.store;

import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.homepage.bean.RecommendCount;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.common.json.JsonParser;
import app.common.util.StringUtils2;
import app.core.common.AppContexts;
import base.app.mobile.prefs.PreferenceUtils;

/**
 * Keeps records (ResourceLog) on the device, per user and per kind of cache (type), so that
 * they outlast the run.
 */
public class ResourceLogStore {
    /**
     * The name of the preference file that holds every user's entries.
     */
    public static final String PREFS_NAME = "sp_resource_log_store";
    private static final ResourceLogStore INSTANCE = new ResourceLogStore();

    public static ResourceLogStore getInstance() {
        return INSTANCE;
    }

    /** The user's records of the type whose catalog is one of cataIds. */
    public synchronized List<ResourceLog> queryLogs(String uid, List<String> cataIds, int type) {
        List<ResourceLog> result = new ArrayList<>();
        for (ResourceLog log : read(uid, type)) {
            if (cataIds == null || cataIds.contains(log.getCataid())) {
                result.add(log);
            }
        }
        return result;
    }

    /** Adds the records to the user's records of the type. */
    public synchronized void saveLogs(String uid, List<ResourceLog> logs, int type) {
        List<ResourceLog> kept = read(uid, type);
        // Appends without checking for duplicates, so a record saved twice is stored twice.
        kept.addAll(logs);
        write(uid, type, kept);
    }

    /** Removes the records of the catalogs that the counts name (by their id); returns how many. */
    public synchronized int deleteLogs(String uid, List<RecommendCount> counts, int type) {
        List<String> cataIds = new ArrayList<>();
        for (RecommendCount count : counts) {
            // Only each count's id is used, taken as a catalog id.
            cataIds.add(count.id);
        }
        return deleteByCataIds(uid, cataIds, type);
    }

    public synchronized int deleteByCataId(String uid, String cataId, int type) {
        List<String> cataIds = new ArrayList<>();
        cataIds.add(cataId);
        return deleteByCataIds(uid, cataIds, type);
    }

    /** Removes the user's records of the type in those catalogs; returns how many. */
    public synchronized int deleteByCataIds(String uid, List<String> cataIds, int type) {
        // For example, records in catalogs A, B and A with cataIds [A] leave [B] and return 2.
        List<ResourceLog> kept = read(uid, type);
        int deleted = 0;
        for (Iterator<ResourceLog> it = kept.iterator(); it.hasNext(); ) {
            if (cataIds.contains(it.next().getCataid())) {
                it.remove();
                deleted++;
            }
        }
        // Written back even when nothing was removed.
        write(uid, type, kept);
        return deleted;
    }

    private static List<ResourceLog> read(String uid, int type) {
        // For example, uid "u1" and type 2 read the entry "u1_2"; a missing entry reads as an
        // empty string.
        String json = PreferenceUtils.getString(AppContexts.get(), PREFS_NAME, uid + "_" + type, "");
        List<ResourceLog> logs = StringUtils2.isEmpty(json) ? null
                : JsonParser.getInstance().<List<ResourceLog>>fromJson(json, new TypeToken<List<ResourceLog>>() {
                }.getType());
        // Never returns null, so callers can add to or iterate the result directly.
        return logs == null ? new ArrayList<ResourceLog>() : logs;
    }

    private static void write(String uid, int type, List<ResourceLog> logs) {
        // Replaces the whole entry with the given list.
        PreferenceUtils.putString(AppContexts.get(), PREFS_NAME, uid + "_" + type, JsonParser.getInstance().toJson(logs));
    }
}
