/*
 * Shares one process-wide option through a single eager instance. It starts at 0, and setOption
 * accepts any int without checking it.
 */
package screencast.control.state;

/**
 * Which option of the cast control bar is chosen: 0 none, 1 the close (back) one, 2 the open
 * (forward) one.
 */
public class ScreenCastState {
    private static final ScreenCastState INSTANCE = new ScreenCastState();

    private int option;

    public static ScreenCastState getInstance() {
        return INSTANCE;
    }

    public int getOption() {
        return option;
    }

    public void setOption(int option) {
        this.option = option;
    }
}
