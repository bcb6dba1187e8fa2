/*
 * A one-method callback that receives the string resource id of the chosen panel item.
 */
package app.study.main.group.operation;

/**
 * Told which item of an operation panel was chosen, by the id of the item's name string.
 */
public abstract class OperationItemListener {

    public abstract void onItemClick(int itemId);
}
