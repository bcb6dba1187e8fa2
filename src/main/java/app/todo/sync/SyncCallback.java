/*
 * Outcome hooks that carry no details; a failure gives no reason.
 */
package app.todo.sync;

/**
 * Told on the main thread how a push or pull with the to-do server ended.
 */
public interface SyncCallback {

    void onSuccess();

    void onFailure();
}
