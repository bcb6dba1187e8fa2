/*
 * Keeps one int state in a single eager instance. It starts at 0, and the class offers no getter.
 */
package screencast.stats;

/**
 * Which screen-cast option the note screen shows: 0 none, 1 the close option, 2 the open option.
 */
public class ScreenCastReporter {
    private static final ScreenCastReporter INSTANCE = new ScreenCastReporter();
    private int state;

    public static ScreenCastReporter getInstance() {
        return INSTANCE;
    }

    public void setState(int state) {
        this.state = state;
    }
}
