/*
 * Keeps one overlay button over other apps that reopens a remembered web page. Every window change
 * runs as a runnable on the main looper, so show and dismiss can be called from any thread and
 * take effect in the order they were posted. show always removes any existing ball first, so there
 * is at most one. The ball and url are shared state: a click reads url at that moment, opens the
 * web viewer in a new task and then dismisses the ball.
 */
package floatball;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * The float ball: a small button over the other apps that opens a web page again.
 */
public class FloatBallManager {
    /**
     * The single shared instance; ball and url live on it.
     */
    private static final FloatBallManager INSTANCE = new FloatBallManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public View ball;
    public String url;

    public static FloatBallManager getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the ball for the page at url when showBall is 1, in place of one already shown.
     */
    public void show(Activity activity, final String url, int showBall, int ballType) {
        // Any value other than 1 leaves the current ball as it is.
        if (showBall != 1) {
            return;
        }
        // The application context lets the overlay outlive the activity without holding on to it.
        final Context context = activity.getApplicationContext();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                removeBall();
                FloatBallManager.this.url = url;
                ball = new View(context);
                ball.setBackgroundResource(com.elnoren.mobile.R.drawable.float_ball);
                ball.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewerParams params = new WebViewerParams();
                        params.setUrl(FloatBallManager.this.url);
                        Intent intent = new Intent(context, WebAppViewerActivity.class);
                        intent.putExtra("webViewerParams", params);
                        // Needed to start an activity from a context that is not an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        dismiss();
                    }
                });
                // 48 dp in pixels, e.g. density 3.0 gives a 144 px square.
                int size = (int) (48 * context.getResources().getDisplayMetrics().density);
                // Not focusable, so key input stays with the app underneath.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(size, size,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                // Pinned to the end edge, halfway down.
                lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                windowManager(context).addView(ball, lp);
            }
        });
    }

    /**
     * Takes the ball away, if it shows.
     */
    public void dismiss() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                removeBall();
            }
        });
    }

    /**
     * Called only from posted runnables on the main thread; it finds the window manager through
     * the ball's own context.
     */
    private void removeBall() {
        if (ball != null) {
            windowManager(ball.getContext()).removeView(ball);
            ball = null;
        }
    }

    private static WindowManager windowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
