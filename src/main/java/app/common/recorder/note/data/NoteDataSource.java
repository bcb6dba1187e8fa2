/*
 * Drives the playback of one recorded note for its player screen. playNote must come first: it
 * reads the note's JSON into noteItems and itemMaps and sets mediaPath and the local file path.
 * toggleMediaPlayback then binds MediaPlayerService and prepares that path. startMediaPlayer,
 * setItemSelected, seekMediaPlayer and setMediaLooping act only while playerBinder is set, and
 * stopMediaPlayer releases the player and unbinds. Seeking turns an item's position into its start
 * time through itemMaps.
 */
package app.common.recorder.note.data;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.service.MediaPlayerService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.core.storage.StoragePaths;
import app.data.AudioUploadTask;
import app.net.ApiUrls;
import app.recorder.notedetail.media.MediaPlayerListener;
import voicenote.controller.MediaModel;
import voicenote.controller.ModelCallbacks;
import voicenote.controller.VoiceNotePresenter;

/**
 * The data of a recorded note for its player: the note's items with their times, and its
 * recording, played by the bound MediaPlayerService.
 * <p>
 * The note's content is JSON: "recordFileUrl" (the recording), "localFilePath" (where its
 * segments are merged on this device; by default the note's id in the cache folder) and "items", each a VoiceNoteItem with its "startTime"
 * and optional "endTime" in milliseconds of the recording.
 * The "muted" flag of the player is the list's sync: while it is set the list follows the item
 * that plays.
 */
public class NoteDataSource extends VoiceNotePresenter implements MediaModel {

    public String mediaPath;
    public String mediaTitle;
    public MediaPlayerService.PlayerBinder playerBinder;
    public ServiceConnection playerConnection;

    @Override
    public void playNote(WeakReference<Activity> activity, NoteInfo noteInfo, boolean autoPlay,
                         MediaPlayerListener listener, MediaPlayCallback callback) {
        setNoteInfo(noteInfo);
        JSONObject content = JSON.parseObject(noteInfo.getContent());
        // Both lists and playingIndex are reset so that loading a second note does not append to
        // the first note's items.
        noteItems.clear();
        itemMaps.clear();
        playingIndex = 0;
        JSONArray items = content.getJSONArray("items");
        // A missing "items" array leaves the note with no items rather than failing.
        for (int i = 0; items != null && i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            // SupportNonPublicField lets fastjson fill VoiceNoteItem fields that have no public
            // setter.
            noteItems.add(JSON.parseObject(item.toJSONString(), VoiceNoteItem.class, Feature.SupportNonPublicField));
            Map<String, Object> map = new HashMap<>();
            map.put("index", i);
            map.put("startTime", item.getLongValue("startTime"));
            // "endTime" is stored only when present, so readers of itemMaps must check the key
            // before casting it.
            if (item.containsKey("endTime")) {
                map.put("endTime", item.getLongValue("endTime"));
            }
            itemMaps.add(map);
        }
        mediaPath = content.getString("recordFileUrl");
        mediaTitle = content.getString("localFilePath");
        if (mediaTitle == null) {
            // With no "localFilePath" the path falls back to the note's id in the cache folder:
            // note id 42 gives "<cacheDir>/42.m4a".
            mediaTitle = new File(StoragePaths.getCacheDir(), noteInfo.getNoteId() + ".m4a").getPath();
        }
        localFilePath = mediaTitle;
        // A null or empty "recordFileUrl" reports an error, though the items and paths above are
        // already loaded.
        if (TextUtils.isEmpty(mediaPath)) {
            callback.onError(noteInfo.getContent(), noteInfo.getTitle());
        } else {
            callback.onSuccess(noteInfo.getContent(), noteInfo.getTitle());
        }
    }

    /** Binds the player service and readies the note's recording in it. */
    @Override
    public void toggleMediaPlayback(WeakReference<Activity> activity, boolean play, final MediaPlayerListener listener) {
        Activity host = activity.get();
        if (host == null) {
            return;
        }
        // Once bound, the player is prepared at once; binding again would make a second
        // connection.
        if (playerBinder != null) {
            playerBinder.getPlayer().prepare(ApiUrls.forServer(mediaPath), listener);
            return;
        }
        // The connection is kept in a field so that stopMediaPlayer can unbind the same object
        // later.
        playerConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                playerBinder = (MediaPlayerService.PlayerBinder) service;
                // Binding is asynchronous, so preparing must wait here until the service's binder
                // arrives.
                playerBinder.getPlayer().prepare(ApiUrls.forServer(mediaPath), listener);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the binder makes every other player call here do nothing until the
                // service is bound again.
                playerBinder = null;
            }
        };
        host.bindService(new Intent(host, MediaPlayerService.class), playerConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void startMediaPlayer(WeakReference<Activity> activity) {
        if (playerBinder != null) {
            playerBinder.getPlayer().play();
        }
    }

    @Override
    public void stopMediaPlayer(WeakReference<Activity> activity) {
        if (playerBinder != null) {
            // The player is released before unbinding, and the binder is dropped so later calls
            // become no-ops.
            playerBinder.getPlayer().release();
            playerBinder = null;
        }
        // Unbinding needs the activity; if it is already gone, the connection stays in the field.
        if (playerConnection != null && activity.get() != null) {
            activity.get().unbindService(playerConnection);
            playerConnection = null;
        }
    }

    @Override
    public void setMediaMuted(boolean muted) {
        // The "muted" flag only switches the list's sync with the playing item; the player's sound
        // is not touched.
        autoScroll = muted;
    }

    @Override
    public boolean isMediaPlaying() {
        // Returns the sync flag set through setMediaMuted, not the player's own status.
        return autoScroll;
    }

    @Override
    public boolean isMediaPrepared() {
        // Prepared means bound and out of the IDLE state; before the binding completes this is
        // false.
        return playerBinder != null && playerBinder.getPlayer().getStatus() != com.selnevio.playerUtils.PlayerUtils.Status.IDLE;
    }

    @Override
    public MediaPlayerService.PlayerBinder getMediaPlayerService() {
        return playerBinder;
    }

    @Override
    public String getMediaPath() {
        return mediaPath;
    }

    @Override
    public String getMediaTitle() {
        return mediaTitle;
    }

    @Override
    public void setMediaLooping(boolean looping) {
        if (playerBinder != null) {
            playerBinder.getPlayer().setLooping(looping);
        }
    }

    /** Plays on from the start of the item at position. */
    @Override
    public void setItemSelected(int position, boolean selected, NoteListListener listener) {
        // Deselecting does nothing; selecting seeks and tells the listener the new time so the
        // view can follow it.
        if (selected && playerBinder != null) {
            long start = startTimeOf(position);
            playerBinder.getPlayer().seekTo((int) start);
            listener.onTimeChanged(start);
        }
    }

    /** Stops the player at the start of the item at position. */
    @Override
    public void seekMediaPlayer(WeakReference<Activity> activity, int position, MediaStopCallback callback) {
        if (playerBinder != null) {
            // Pausing before the seek leaves the player stopped at the item's start; the callback
            // runs only when a player is bound.
            playerBinder.getPlayer().pause();
            playerBinder.getPlayer().seekTo((int) startTimeOf(position));
            callback.onFinished();
        }
    }

    /** Forgets what this device keeps of a note whose recording broke off. */
    @Override
    public void deleteExceptionNote(WeakReference<Context> context, String noteId, ModelCallbacks.NoteCallback<String> callback) {
        AudioUploadTask task = new AudioUploadTask(context.get());
        task.deleteLocal(noteId);
        task.deleteItems(noteId);
        task.deleteAudioTasks(noteId);
        // Success is reported with this fixed string once the three deletions have returned.
        callback.onSuccess("deleteExceptionNoteDataSuccess");
    }

    /**
     * Scans itemMaps for the map whose "index" matches; since playNote stores index i at position
     * i, this is the item at that position. For example, position 2 with startTime 15000 seeks to
     * 15000 ms. An unknown position gives 0, the start of the recording.
     */
    private long startTimeOf(int index) {
        for (Map<String, Object> map : itemMaps) {
            if ((int) map.get("index") == index) {
                return (long) map.get("startTime");
            }
        }
        return 0;
    }
}
