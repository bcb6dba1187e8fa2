package app.core.ui.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The base of the app's screens: colours the status bar once the screen is built.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setStatusBarColor();
    }

    /** Colours the status bar; screens override it for their own colouring. */
    public void setStatusBarColor() {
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
        return (T) findViewById(id);
    }
}
