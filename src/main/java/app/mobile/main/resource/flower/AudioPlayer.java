/*
 * Keeps UserFlower records in a map keyed by uid for a list to look up, along with a single
 * LoadCompleteListener. Setting a new listener replaces the old one.
 */
package app.mobile.main.resource.flower;

import android.content.Context;
import android.support.v4.app.LoaderManager;

import com.elnoren.mobile.resource.flower.UserFlower;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the flowers of the users of a list, by uid, and tells its listener when they are loaded.
 */
public class AudioPlayer {

    public interface LoadCompleteListener {
        void onLoadComplete();
    }

    private final Map<String, UserFlower> flowers = new HashMap<>();
    private LoadCompleteListener listener;

    public AudioPlayer(Context context, LoaderManager loaderManager) {
    }

    public void setLoadCompleteListener(LoadCompleteListener listener) {
        this.listener = listener;
    }

    /** The flowers of the user, or null when none are loaded. */
    public UserFlower getUserFlower(String uid) {
        // A uid with no entry, or a null uid, gives null.
        return flowers.get(uid);
    }
}
