/*
 * Carries a single int: the label's server id, handed back after adding.
 */
package app.todo.sync;

/**
 * Told the server id of a label once the to-do server has added it.
 */
public interface LabelAddCallback {

    void onLabelAdded(int id);
}
