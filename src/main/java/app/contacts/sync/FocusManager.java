package app.contacts.sync;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The people the user follows, by puid.
 */
public class FocusManager {
    private static FocusManager instance;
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
}
