package app.base.data;

/**
 * Names of the extras that screens hand each other.
 */
public class IntentKeys {
    /** How a picker screen picks: 1 for several items. */
    public static final String PICK_MODE = "pickMode";
}
