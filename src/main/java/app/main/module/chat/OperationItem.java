/*
 * Immutable pair of int values, fixed in the constructor and handed back unchanged by the getters;
 * nothing here checks them.
 */
package app.main.module.chat;

/**
 * One entry of an attach panel: its name string and its icon.
 */
public class OperationItem {
    private final int nameRes;
    private final int iconRes;

    public OperationItem(int nameRes, int iconRes) {
        this.nameRes = nameRes;
        this.iconRes = iconRes;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
