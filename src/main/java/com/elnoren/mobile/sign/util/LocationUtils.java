/*
 * Process-wide locator. Callers register callbacks, each tied to a lifecycle owner or set as the
 * one ownerless listener. startLocation then posts a lookup to the main thread, which reads the
 * last known GPS fix, else the network one. Without a fix every callback gets a failure at once.
 * With a fix the address is geocoded on a new thread and the result is told back on the main
 * thread, unless stopLocation ran meanwhile. Single-shot callbacks are dropped after one answer.
 */
package com.elnoren.mobile.sign.util;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds where the device is and tells the callbacks added, each as long as its owner lives.
 */
public class LocationUtils {

    /**
     * Hears the location found, or why none was found.
     */
    public interface LocationCallback {
        void onLocationReceived(BDLocation location);

        void onLocationFailed(BDLocation error);

        /**
         * True when the callback wants one answer only and is then dropped.
         */
        boolean isSingleShot();
    }

    /**
     * Created on first use under the class lock, and it holds the application context, so the
     * singleton keeps no screen alive.
     */
    private static LocationUtils instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<LocationCallback> callbacks = new ArrayList<>();
    /**
     * The ownerless listener also sits in callbacks; it is remembered here so setListener can
     * remove the previous one.
     */
    private LocationCallback listener;
    /**
     * Counts stopLocation calls. A geocoded answer is told only if the count is unchanged since
     * its lookup began. It is volatile because stopLocation may be called from any thread.
     */
    private volatile int stops;

    private LocationUtils(Context context) {
        this.context = context;
    }

    public static synchronized LocationUtils getInstance(Context context) {
        if (instance == null) {
            instance = new LocationUtils(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The callback is dropped when its owner is destroyed.
     */
    public void addCallback(LifecycleOwner owner, final LocationCallback callback) {
        // Every use of the list is under its own lock, because tell copies it while callbacks may
        // be added or removed on other threads.
        synchronized (callbacks) {
            callbacks.add(callback);
        }
        // Adding the same callback twice gives two entries. Each owner's destroy event then
        // removes one entry, since List.remove drops only the first match.
        owner.getLifecycle().addObserver((GenericLifecycleObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                removeCallback(callback);
            }
        });
    }

    /**
     * The one callback that has no owner (the automatic clock-in's), in place of the last one; null
     * drops it.
     */
    public void setListener(LocationCallback listener) {
        synchronized (callbacks) {
            // On the first call this.listener is null, and removing null from a list with no null
            // entry changes nothing.
            callbacks.remove(this.listener);
            this.listener = listener;
            if (listener != null) {
                callbacks.add(listener);
            }
        }
    }

    public void removeCallback(LocationCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /**
     * Takes the latest position of the satellite or network provider and tells every callback,
     * on the main thread once the caller's turn is done.
     */
    public void startLocation() {
        // Posted rather than run directly, so the lookup always happens on the main thread.
        // stopLocation can still cancel it before it runs.
        mainHandler.post(this::locate);
    }

    private void locate() {
        Location found = null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            if (manager != null) {
                // Only cached fixes are read and no new fix is requested, so the answer can be
                // old. GPS is preferred, then network.
                found = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (found == null) {
                    found = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // A failure carries the TypeCriteriaException type and a description; a success carries
        // the GPS type and the coordinates.
        BDLocation location = new BDLocation();
        if (found == null) {
            location.setLocType(BDLocation.TypeCriteriaException);
            location.setLocTypeDescription("无法获取有效定位依据");
        } else {
            location.setLocType(BDLocation.TypeGpsLocation);
            location.setLatitude(found.getLatitude());
            location.setLongitude(found.getLongitude());
            final Location position = found;
            // Snapshot of the stop count, compared on the main thread once the address is known.
            final int round = stops;
            // Geocoding runs on a new thread because Geocoder can block on the network. Without an
            // address, addrStr is set to null and the answer is still told.
            new Thread(() -> {
                location.setAddrStr(addressOf(position));
                mainHandler.post(() -> {
                    // For example, with a snapshot of 3, a stopLocation during geocoding raises
                    // stops to 4 and this answer is dropped.
                    if (round == stops) {
                        tell(location, true);
                    }
                });
            }).start();
            // The success path tells the callbacks later from the posted task, so it must not fall
            // through to the failure tell below.
            return;
        }
        tell(location, false);
    }

    private void tell(BDLocation location, boolean received) {
        List<LocationCallback> told;
        synchronized (callbacks) {
            // The loop runs over a copy, so single-shot removals and changes from other threads
            // cannot disturb it.
            told = new ArrayList<>(callbacks);
        }
        for (LocationCallback callback : told) {
            if (!received) {
                callback.onLocationFailed(location);
            } else {
                callback.onLocationReceived(location);
            }
            // A single-shot callback is removed after its first answer, success or failure.
            if (callback.isSingleShot()) {
                removeCallback(callback);
            }
        }
    }

    /**
     * Stops looking: a position not yet told is dropped; callbacks stay until their owners go.
     */
    public void stopLocation() {
        stops++;
        // Also removes any pending locate and tell posts, since both go through this handler;
        // callbacks stay registered.
        mainHandler.removeCallbacksAndMessages(null);
    }

    private String addressOf(Location location) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
