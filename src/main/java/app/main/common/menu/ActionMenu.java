package app.main.common.menu;

/**
 * A menu of named actions.
 */
public class ActionMenu {

    /** Hears the action picked, by its name. */
    public interface Listener {
        void onItemClick(String name);
    }
}
