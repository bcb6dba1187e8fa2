/*
 * Process-wide singleton that registers itself for activity lifecycle callbacks. It keeps a list
 * of weak references to activities, ordered so that the most recently resumed activity is last,
 * and a started-activity counter. When the counter goes from 0 to 1, every AppStateListener is
 * told of the foreground, and when it drops back to 0, of the background. Only activities created
 * or resumed after the first getInstance call are tracked, because the callbacks are registered in
 * the constructor.
 */
package app.client.common.context;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.core.lib.base.AppStateListener;

/**
 * The running app: its context, its activities (which one is on top, whether any is shown) and
 * listeners for the app coming to the foreground or going to the background.
 */
public class AppRuntime implements Application.ActivityLifecycleCallbacks {
    private static final String MENU_REFRESH_KEY = "web_menu_refresh";
    private static AppRuntime instance;

    private final Application application;
    /**
     * Weak references, so that a finished activity can be collected even if its destroy callback
     * never pruned it. Cleared entries are skipped when reading and removed in
     * onActivityDestroyed.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();
    private final List<AppStateListener> stateListeners = new ArrayList<>();
    private final Set<Class<? extends Service>> services = new HashSet<>();
    /**
     * Counts activities between onStart and onStop. It is the basis for the foreground and
     * background events.
     */
    private int startedCount;
    /**
     * Holds 0 unless assigned. hasThemeColor treats 0 as "no colour".
     */
    private int themeColor;

    private AppRuntime(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Synchronized, so that two threads cannot each build an instance and register the lifecycle
     * callbacks twice.
     */
    public static synchronized AppRuntime getInstance() {
        if (instance == null) {
            instance = new AppRuntime(currentApplication());
        }
        return instance;
    }

    private static Application currentApplication() {
        try {
            // Gets the running Application through reflection on
            // android.app.ActivityThread.currentApplication, so no context has to be passed in.
            // Any reflective failure becomes an IllegalStateException.
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running application", e);
        }
    }

    /** The application context. */
    public Context getContext() {
        return application;
    }

    /** The activity on top, or null when none is alive. */
    public Activity getCurrentActivity() {
        // Scans from the end, because the last element is the activity resumed most recently.
        // Cleared references are skipped, so the result is the newest activity still alive.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    /** Finishes every live activity of the given class. */
    public void finishActivity(Class<? extends Activity> activityClass) {
        // Iterates over a copy, so that changes made to the list during the loop do not disturb
        // the iteration.
        for (WeakReference<Activity> reference : new ArrayList<>(activities)) {
            Activity activity = reference.get();
            // Compares exact classes. A subclass of activityClass is not finished.
            if (activity != null && activity.getClass() == activityClass) {
                activity.finish();
            }
        }
    }

    /** Notes a service as running; it stays noted until the app ends. */
    public void registerService(Class<? extends Service> serviceClass) {
        services.add(serviceClass);
    }

    /** Whether the unit's theme gives the status bar its own colour. */
    public boolean hasThemeColor() {
        return themeColor != 0;
    }

    public int getThemeColor() {
        return themeColor;
    }

    /** The live-event key on which web viewers hear that their menu must be refreshed. */
    public String getMenuRefreshKey() {
        return MENU_REFRESH_KEY;
    }

    public void addAppStateListener(AppStateListener listener) {
        // The contains check, which uses equals, keeps a listener from being added twice, so it is
        // never told of one transition twice.
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeAppStateListener(AppStateListener listener) {
        stateListeners.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(new WeakReference<>(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Fires only on the 0 to 1 change. For example, if A starts (count 1, onForeground), then
        // B starts (2), then A stops (1), no further events fire until the count reaches 0.
        if (startedCount == 1) {
            // Loops over a copy, so that a listener can remove itself while being notified.
            for (AppStateListener listener : new ArrayList<>(stateListeners)) {
                listener.onForeground(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The resumed activity becomes the top one.
        onActivityDestroyed(activity);
        // The call to onActivityDestroyed above first removes any earlier entry for this activity,
        // along with cleared ones, so each activity is listed once. For example, [A, B] with A
        // resumed becomes [B, A].
        activities.add(new WeakReference<>(activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // Fires when the last started activity stops, passing that activity to onBackground.
        if (startedCount == 0) {
            for (AppStateListener listener : new ArrayList<>(stateListeners)) {
                listener.onBackground(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Walks backwards, so that removing index i does not shift the indexes still to be
        // visited.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity item = activities.get(i).get();
            if (item == null || item == activity) {
                activities.remove(i);
            }
        }
    }
}
