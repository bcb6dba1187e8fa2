/*
 * Keeps the user's opened-resource records as one Gson JSON list in shared preferences, under a
 * key built from the current account's puid. Each public method reads the whole list, changes it
 * and writes it back. Records are matched by catalog id and key, and a topSign of 1 marks a pinned
 * record. Results come back as LiveData that already holds the value, while reportResource sends
 * the pin state to the server apart from any local change.
 */
package app.common.mobile.study.resource.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.study.account.AccountManager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.common.json.JsonParser;
import app.common.util.StringUtils2;
import app.core.lib.net.ApiResponse;
import app.main.base.net.ApiClient;
import base.app.mobile.prefs.PreferenceUtils;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The user's records of opened resources, kept per account on the device, pinned ones first; a
 * pin is also reported to the server.
 */
public class ResourceLogRepository {
    public static final String PREFS_NAME = "sp_resource_logs";

    /** The server's side of pinning a record. */
    interface ResourceLogApi {
        @GET("apis/resource/topSign")
        LiveData<ApiResponse<String>> reportTopSign(@Query("puid") String puid, @Query("cataid") String cataid,
                                                    @Query("key") String key, @Query("topSign") int topSign);
    }

    private static final ResourceLogRepository INSTANCE = new ResourceLogRepository();

    public static ResourceLogRepository getInstance() {
        return INSTANCE;
    }

    public LiveData<List<ResourceLog>> loadResourceLogs(Context context) {
        List<ResourceLog> logs = read(context);
        List<ResourceLog> sorted = new ArrayList<>();
        for (ResourceLog log : logs) {
            if (log.getTopSign() == 1) {
                sorted.add(log);
            }
        }
        for (ResourceLog log : logs) {
            if (log.getTopSign() != 1) {
                sorted.add(log);
            }
        }
        return done(sorted);
    }

    /** Keeps the record first among the unpinned ones, once. */
    public void addResourceLog(Context context, ResourceLog resourceLog) {
        // An existing record for the same resource is removed and its pin carried over, so
        // reopening a pinned resource keeps it pinned and never duplicates it.
        List<ResourceLog> logs = read(context);
        ResourceLog kept = find(logs, resourceLog);
        if (kept != null) {
            logs.remove(kept);
            resourceLog.setTopSign(kept.getTopSign());
        }
        // Goes to index 0 of the whole stored list, and loadResourceLogs later moves pinned
        // records ahead: [A pinned, B] plus C is stored as [C, A, B] and shown as [A, C, B].
        logs.add(0, resourceLog);
        write(context, logs);
    }

    /** Whether the record is kept and pinned. */
    public LiveData<Boolean> queryResourceStatus(Context context, ResourceLog resourceLog) {
        ResourceLog kept = find(read(context), resourceLog);
        return done(kept != null && kept.getTopSign() == 1);
    }

    /** Pins (add 1) or unpins (add 0) the record; false when it is not kept. */
    public LiveData<Boolean> toggleResourceState(Context context, ResourceLog resourceLog, int add) {
        List<ResourceLog> logs = read(context);
        ResourceLog kept = find(logs, resourceLog);
        if (kept == null) {
            return done(false);
        }
        // Stores add as given, so any value other than 1 counts as unpinned; the server is not
        // told here.
        kept.setTopSign(add);
        write(context, logs);
        return done(true);
    }

    /** Removes the record; false when it was not kept. */
    public LiveData<Boolean> deleteResourceLog(Context context, ResourceLog resourceLog) {
        List<ResourceLog> logs = read(context);
        ResourceLog kept = find(logs, resourceLog);
        if (kept == null) {
            return done(false);
        }
        logs.remove(kept);
        write(context, logs);
        return done(true);
    }

    public LiveData<ApiResponse<String>> reportResource(ResourceLog resourceLog, int add) {
        // Calls the server's topSign endpoint with the current account's puid; the answer arrives
        // on the returned LiveData.
        return ApiClient.forBaseUrl("https://home.campus-app.example/").create(ResourceLogApi.class)
                .reportTopSign(AccountManager.getInstance().getAccount().getPuid(), resourceLog.getCataid(),
                        resourceLog.getKey(), add);
    }

    /**
     * setValue must run on the main thread, so every method that returns through here must be
     * called there.
     */
    private static <T> LiveData<T> done(T value) {
        MutableLiveData<T> result = new MutableLiveData<>();
        result.setValue(value);
        return result;
    }

    private static ResourceLog find(List<ResourceLog> logs, ResourceLog resourceLog) {
        for (ResourceLog log : logs) {
            // Two records are the same resource when both catalog id and key match; other fields
            // are ignored.
            if (StringUtils2.isEqual(log.getCataid(), resourceLog.getCataid())
                    && StringUtils2.isEqual(log.getKey(), resourceLog.getKey())) {
                return log;
            }
        }
        return null;
    }

    private static String key() {
        // Read on every call, so after an account switch all reads and writes go to the new
        // account's list.
        return "logs_" + AccountManager.getInstance().getAccount().getPuid();
    }

    private static List<ResourceLog> read(Context context) {
        String json = PreferenceUtils.getString(context, PREFS_NAME, key(), "");
        // A missing entry, or JSON that parses to null, gives an empty mutable list that callers
        // can add to and write back.
        List<ResourceLog> logs = StringUtils2.isEmpty(json) ? null
                : JsonParser.getInstance().<List<ResourceLog>>fromJson(json, new TypeToken<List<ResourceLog>>() {
                }.getType());
        return logs == null ? new ArrayList<>() : logs;
    }

    private static void write(Context context, List<ResourceLog> logs) {
        // The whole list is rewritten on every change.
        PreferenceUtils.putString(context, PREFS_NAME, key(), JsonParser.getInstance().toJson(logs));
    }

    /** Keeps the record, as addResourceLog does; the answer tells when it is kept. */
    public LiveData<Boolean> save(Context context, ResourceLog resourceLog) {
        // Always answers true, after the same dedupe and pin carry-over as addResourceLog.
        addResourceLog(context, resourceLog);
        return done(true);
    }

    /** The kept record of the resource (catalog id and key), or null. */
    public ResourceLog findResourceLog(Context context, String cataid, String key) {
        ResourceLog wanted = new ResourceLog();
        wanted.setCataid(cataid);
        wanted.setKey(key);
        return find(read(context), wanted);
    }

    /** Replaces the kept record of the same resource, in its place; nothing when none is kept. */
    public void updateResourceLog(Context context, ResourceLog resourceLog) {
        List<ResourceLog> logs = read(context);
        ResourceLog kept = find(logs, resourceLog);
        if (kept != null) {
            // Keeps the record's position, unlike addResourceLog, which moves it to the front; the
            // pin comes from the new record, not the kept one.
            logs.set(logs.indexOf(kept), resourceLog);
            write(context, logs);
        }
    }
}
