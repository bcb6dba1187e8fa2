/*
 * Holds one process-wide switch, on by default, read with isEnabled and changed with setEnabled.
 */
package shared.main.mobile.chat.manager;

/**
 * Whether the proximity sensor switches voice playback to the earpiece.
 */
public class ProximityUtils {
    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
