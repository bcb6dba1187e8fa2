/*
 * Keeps one window position in static fields that every caller in the process shares; nothing here
 * resets it.
 */
package lib.base.module.exam.floating;

/**
 * Where the exam's floating camera windows stand on the screen, kept for the process so that each
 * new window opens where the last one was left.
 */
public class FloatWindowPosition {

    /**
     * Becomes true once either coordinate is saved, so a caller that saved only x still reads y as
     * 0.
     */
    private static boolean saved;
    private static int x;
    private static int y;

    public static boolean isSaved() {
        return saved;
    }

    public static int getX() {
        return x;
    }

    public static int getY() {
        return y;
    }

    public static void saveX(int value) {
        x = value;
        saved = true;
    }

    public static void saveY(int value) {
        y = value;
        saved = true;
    }
}
