/*
 * Holds lists of photo entries by string key for clients in the same process, reached through the
 * one binder returned from onBind. Each key has at most one loaded listener and one release
 * listener, since setting either replaces the last one. putLibs stores a list and at once calls
 * that key's loaded listener, notifyReleased calls that key's release listener, and getLibs
 * returns the stored list.
 */
package com.elnoren.mobile.bestbeautiful.ui;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elnoren.mobile.bestbeautiful.BriraLinInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.service.RoboService;

/**
 * 最美图书馆图片服务
 *
 */
public class BestBeautifulLibImageService extends RoboService {
    /**
     * Created once in onCreate and returned for every bind.
     */
    public LibImageBinder binder;
    public Map<String, List<Map<String, BriraLinInfo>>> libsByKey;
    public Map<String, LoadedListener> loadedCallbacks;
    public Map<String, ReleaseListener> releaseCallbacks;

    public interface LoadedListener {
        public void onLoaded();
    }

    public interface ReleaseListener {
        public void onReleased();
    }

    public class LibImageBinder extends Binder {
        public void putLibs(String key, List<Map<String, BriraLinInfo>> libsMapList) {
            // Replaces any list already under the key. The listener then runs synchronously on the
            // caller's thread.
            libsByKey.put(key, libsMapList);
            if (loadedCallbacks.get(key) != null) {
                loadedCallbacks.get(key).onLoaded();
            }
        }

        public void notifyReleased(String key) {
            if (releaseCallbacks.get(key) != null) {
                releaseCallbacks.get(key).onReleased();
            }
        }

        public List<Map<String, BriraLinInfo>> getLibs(String key) {
            // Returns null for a key that was never put.
            return libsByKey.get(key);
        }

        public void setLoadedCallback(String key, LoadedListener listener) {
            // A second call with the same key replaces the earlier listener.
            loadedCallbacks.put(key, listener);
        }

        public void setReleaseCallback(String key, ReleaseListener listener) {
            releaseCallbacks.put(key, listener);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LibImageBinder();
        libsByKey = new HashMap<String, List<Map<String, BriraLinInfo>>>();
        loadedCallbacks = new HashMap<String, LoadedListener>();
        releaseCallbacks = new HashMap<String, ReleaseListener>();
    }
};
