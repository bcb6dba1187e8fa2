/*
 * One callback, with no arguments, run when the user's stored resources change.
 */
package app.resource.update;

/**
 * Told when the user's stored resources change.
 */
public interface OnUpdateListener {
    void onUpdate();
}
