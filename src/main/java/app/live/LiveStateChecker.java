/*
 * One process-wide flag: setLiving writes it, and isLiving and isLiveRunning both return it
 * unchanged.
 */
package app.live;

/**
 * Tells whether a live stream of the user's is running; the live managers say when one starts
 * and stops.
 */
public class LiveStateChecker {
    /**
     * Volatile so that a change made on one thread is seen by readers on other threads.
     */
    private static volatile boolean living;

    public static boolean isLiving() {
        return living;
    }

    public static void setLiving(boolean living) {
        LiveStateChecker.living = living;
    }

    /** Whether a live stream runs now. */
    public static boolean isLiveRunning() {
        return isLiving();
    }
}
