/*
 * Holds one process-wide instance that fetches live broadcast states and a group chat's live list
 * over HTTP in AsyncTasks and hands them back on the main thread. Listeners registered with
 * addListener are kept with their params, so resume can ask again for every state. pause stops
 * only live-list results from reaching their callback, and release clears that flag. The listener
 * map has its own lock because callers change it while resume copies it.
 */
package app.chat.group;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;

import app.client.mobile.live.LiveStatusListener;
import app.common.json.JsonParser;
import app.common.util.HttpUtils;
import com.elnoren.mobile.chat.ChatLiveList;
import app.common.task.TaskCallback;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads what attachments show that changes over time, such as a live broadcast's state.
 */
public class AttachmentCache {
    public static final String LIVE_STATUS_URL = "https://live.example/getLiveStatus";

    private static AttachmentCache instance;

    /**
     * The context is unused; the first call creates the single instance and later calls return it.
     */
    public static synchronized AttachmentCache getInstance(Context context) {
        if (instance == null) {
            instance = new AttachmentCache();
        }
        return instance;
    }

    /** Tells the listener the live's state, on the main thread. */
    public void loadLiveStatus(final LiveParams params, final LiveStatusListener listener) {
        // The thread pool executor lets several status requests run at once instead of queueing
        // behind other AsyncTasks.
        new AsyncTask<Void, Void, LiveStatus>() {
            @Override
            protected LiveStatus doInBackground(Void... voids) {
                String answer = HttpUtils.get(LIVE_STATUS_URL + "?streamName=" + params.getStreamName()
                        + "&vdoid=" + params.getVdoid());
                // A failed request, a null answer, reaches the listener as a null state.
                return answer == null ? null : JsonParser.getInstance().fromJson(answer, LiveStatus.class);
            }

            @Override
            protected void onPostExecute(LiveStatus status) {
                listener.updateLiveStatus(status);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static final String LIVE_LIST_URL = "https://live.example/chat/liveList";
    private boolean paused;

    /**
     * Hands the callback the live streams running in the group chat (a ChatLiveList), or null
     * when the server could not be reached; nothing while paused.
     */
    public void loadLiveList(final String chatId, final TaskCallback callback) {
        // Started with execute, so list requests run one after another on AsyncTask's default
        // serial executor.
        new AsyncTask<Void, Void, ChatLiveList>() {
            @Override
            protected ChatLiveList doInBackground(Void... voids) {
                String answer = HttpUtils.get(LIVE_LIST_URL + "?chatId=" + chatId);
                return answer == null ? null : JsonParser.getInstance().fromJson(answer, ChatLiveList.class);
            }

            @Override
            protected void onPostExecute(ChatLiveList list) {
                // paused is checked when the result arrives, not when the request starts, so a
                // list requested before pause is dropped.
                if (!paused) {
                    callback.onPostExecute(list);
                }
            }
        }.execute();
    }

    /** The chat screen went to the background: loaded states are not handed on. */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        // The map is copied under the lock and the requests start outside it, so a listener added
        // or removed meanwhile cannot disturb the loop.
        Map<LiveStatusListener, LiveParams> copy;
        synchronized (listeners) {
            copy = new HashMap<>(listeners);
        }
        for (Map.Entry<LiveStatusListener, LiveParams> entry : copy.entrySet()) {
            loadLiveStatus(entry.getValue(), entry.getKey());
        }
    }

    /** The chat screen closed. */
    public void release() {
        paused = false;
    }

    private final Map<LiveStatusListener, LiveParams> listeners = new HashMap<>();

    /** Tells the listener the live's state now and keeps it to be told again after resume. */
    public void addListener(LiveParams params, LiveStatusListener listener) {
        synchronized (listeners) {
            listeners.put(listener, params);
        }
        loadLiveStatus(params, listener);
    }

    public void removeListener(LiveStatusListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
