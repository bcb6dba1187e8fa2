/*
 * A process-wide holder: prepare stores the topic about to be opened, getPending reads it back,
 * and refresh broadcasts a change through ResourceUpdateNotifier. Only prepare assigns the pending
 * topic, so it stays until the next prepare.
 */
package app.mobile.main.resource;

import android.content.Context;

import com.elnoren.mobile.group.bean.TopicArgsBean;

import app.resource.ResourceUpdateNotifier;

/**
 * Keeps the topic the user opens from a page, so that the resource lists that show it can be
 * refreshed once the topic screen returns.
 */
public class ResourceRefresher {
    private static final ResourceRefresher INSTANCE = new ResourceRefresher();

    private TopicArgsBean pending;

    public static ResourceRefresher getInstance() {
        return INSTANCE;
    }

    public void prepare(Context context, TopicArgsBean bean) {
        pending = bean;
    }

    /**
     * Tells the resource lists on show that the user's resources changed, so they read them again;
     * fromServer asks for the server's copy too, which the lists fetch on their own.
     */
    public void refresh(Context context, boolean fromServer) {
        // Both values of fromServer lead to the same single notification.
        ResourceUpdateNotifier.getInstance().notifyChanged();
    }

    /** The topic last opened, or null. */
    public TopicArgsBean getPending() {
        return pending;
    }
}
