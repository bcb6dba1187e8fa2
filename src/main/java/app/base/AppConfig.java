/*
 * Process-wide mutable switches, read as static fields. The values here are only the starting
 * values for the run, and any code may change them. skinMode counts as day only when it equals 1.
 * showGroup, showNote and showQrCode are three independent flags under one comment.
 */
package app.base;

/**
 * Switches of the app that stand for the whole run.
 */
public class AppConfig {
    /**
     * Lets web pages open any host, not only the allowed ones; off.
     */
    public static boolean skipHostCheck = false;

    /**
     * The skin: 1 the day skin, other values the night skin.
     */
    public static int skinMode = 1;

    /**
     * Whether pages may take payments in the app; off, there is no billing here.
     */
    public static boolean paymentEnabled = false;

    /** Whether the me tab lists the user's groups, notes and QR card; on unless the config says otherwise. */
    public static boolean showGroup = true;
    public static boolean showNote = true;
    public static boolean showQrCode = true;

    /** Whether the chat's attach panel offers notes; on. */
    public static boolean ENABLE_NOTE = true;

    /** Whether the note screen loads its note again each time it comes to the front; off. */
    public static boolean autoRefresh = false;

    /** Whether a note's replies load again with each load of its body; off, they load once with the first. */
    public static boolean autoLoadReplies = false;
}
