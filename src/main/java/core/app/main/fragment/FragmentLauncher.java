/*
 * Decides by the intent's component class: a Fragment subclass goes into the container screen,
 * while anything else, including an intent with no component, is started unchanged.
 */
package core.app.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.core.FragmentContainerActivity;

/**
 * Opens the screen that an intent names: a fragment in its own screen, with the intent's extras
 * as its arguments, or else the activity itself.
 */
public class FragmentLauncher {

    public static void start(Context context, Intent intent) {
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        try {
            if (name != null && Fragment.class.isAssignableFrom(Class.forName(name))) {
                Intent host = new Intent(context, FragmentContainerActivity.class);
                if (intent.getExtras() != null) {
                    // Extras are copied before the fragment name is added, so the name wins over
                    // an extra with the same key.
                    host.putExtras(intent.getExtras());
                }
                host.putExtra(FragmentContainerActivity.EXTRA_FRAGMENT, name);
                context.startActivity(host);
                return;
            }
        } catch (ClassNotFoundException e) {
            // An unknown class name falls through to starting the original intent.
            e.printStackTrace();
        }
        context.startActivity(intent);
    }
}
