/*
 * Base screen that remembers which screen opened it, colours the status bar after creation, and
 * fans messages out: first to the receivers its parts registered, then to onReceiveMessage.
 * Subclasses change the colour by overriding getBaseStatusBarColor or setStatusBarColor.
 */
package app.core.ui.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.client.base.ui.ActivityCallback;
import app.client.common.context.AppRuntime;
import app.core.bridge.message.ClassChangeReceiver;

/**
 * The base of the app's screens: colours the status bar once the screen is built, and takes the
 * messages that a page it opened sends back (onReceiveMessage).
 */
public class BaseActivity extends AppCompatActivity implements ActivityCallback {
    private final List<ClassChangeReceiver> messageReceivers = new ArrayList<>();
    /** The screen that was on top when this one was made: the one that opened it. */
    private Activity previousActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which dispatches the application's onActivityCreated
        // callbacks for this screen, so a tracker fed by them still points at the opener.
        previousActivity = AppRuntime.getInstance().getCurrentActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after onCreate, so subclass overrides see fields set there.
        setStatusBarColor();
    }

    /** Colours the status bar; screens override it for their own colouring. */
    public void setStatusBarColor() {
        // Window.setStatusBarColor exists only from Lollipop on; older devices keep the theme's
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getBaseStatusBarColor());
        }
    }

    /** The screen's own status bar colour. */
    public int getBaseStatusBarColor() {
        return getResources().getColor(android.R.color.black);
    }

    /** Runs before the screen closes by the swipe-back gesture. */
    public void onSwipeToCloseBefore() {
    }

    /** A message for this screen, such as one a web page posts back; true when it was handled. */
    public boolean onReceiveMessage(int what, Bundle args) {
        return false;
    }

    /** The view of this screen with that id. */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException
        // where the result is assigned.
        return (T) findViewById(id);
    }

    @Override
    public void addMessageReceiver(ClassChangeReceiver receiver) {
        messageReceivers.add(receiver);
    }

    @Override
    public void removeMessageReceiver(ClassChangeReceiver receiver) {
        messageReceivers.remove(receiver);
    }

    @Override
    public Activity previousActivity() {
        return previousActivity;
    }

    /** Passes the message to the receivers of this screen's parts, then to the screen itself. */
    @Override
    public void sendMessage(int what, Bundle bundle) {
        // Iterates a copy so a receiver can remove itself while handling the message; the boolean
        // from onReceiveMessage is not used here.
        for (ClassChangeReceiver receiver : new ArrayList<>(messageReceivers)) {
            receiver.onReceive(this, what, bundle);
        }
        onReceiveMessage(what, bundle);
    }
}
