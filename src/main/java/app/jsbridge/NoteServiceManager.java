/*
 * One shared registry keyed weakly by fragment, so a screen dropped without unregister still
 * leaves the map once it is collected.
 */
package app.jsbridge;

import android.support.v4.app.Fragment;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The web screens that show the note service's pages (url type 101), each with the note cid it
 * edits ("" for a new note), while they are open.
 */
public class NoteServiceManager {
    private static final NoteServiceManager INSTANCE = new NoteServiceManager();

    private final Map<Fragment, String> fragments = new WeakHashMap<>();

    public static NoteServiceManager getInstance() {
        return INSTANCE;
    }

    public void register(Fragment fragment, String noteCid) {
        if (fragment != null) {
            // A null fragment is ignored; registering the same fragment again replaces its cid.
            fragments.put(fragment, noteCid);
        }
    }

    public void unregister(Fragment fragment) {
        fragments.remove(fragment);
    }

    public boolean isRegistered(Fragment fragment) {
        return fragments.containsKey(fragment);
    }
}
