/*
 * Single callback without arguments, so the listener must fetch the changed data itself.
 */
package app.mobile.core.data.observer;

/**
 * Told when the observed data changed.
 */
public interface UpdateListener {
    void onUpdate();
}
