/*
 * A single shared controller posts one self-rescheduling Runnable on the main looper. Starting
 * again cancels the previous Runnable, so only one action repeats at a time.
 */
package app.core.main.rocker;

import android.os.Handler;
import android.os.Looper;

/**
 * Repeats a joystick's action while it is held: the callback runs at once and then every 300 ms
 * until the controller is cancelled or reset.
 */
public class RockerController {
    private static final long INTERVAL = 300;
    private static final RockerController INSTANCE = new RockerController();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable repeat;

    public interface Callback {
        void onResult(int what);
    }

    public static RockerController getInstance() {
        return INSTANCE;
    }

    public void start(final Callback callback) {
        cancel();
        repeat = new Runnable() {
            @Override
            public void run() {
                // The callback always receives 0.
                callback.onResult(0);
                handler.postDelayed(this, INTERVAL);
            }
        };
        // The first call runs at once on the caller's thread; later ones run on the main thread.
        repeat.run();
    }

    /** Stops repeating. */
    public void cancel() {
        if (repeat != null) {
            // removeCallbacks drops only the pending post; repeat itself is kept until reset.
            handler.removeCallbacks(repeat);
        }
    }

    /** Stops repeating and forgets the action. */
    public void reset() {
        cancel();
        repeat = null;
    }
}
