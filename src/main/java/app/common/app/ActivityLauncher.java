/*
 * Starts screens from a target class. An activity class is started directly, and a fragment class
 * is hosted by FragmentContainerActivity, which receives the fragment's class name as an extra.
 * Every entry point builds its intent through intentFor, then starts it plainly or for a result.
 */
package app.common.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.core.FragmentContainerActivity;

/**
 * Starts the app's screens: an activity class directly, a fragment class inside
 * FragmentContainerActivity, with the arguments as the intent's extras.
 */
public class ActivityLauncher {

    public static void launch(Context context, Class<?> target, Bundle args) {
        Intent intent = intentFor(context, target, args);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity, such as an application or a service.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * As {@link #launch(Context, Class, Bundle)}; the flag that callers pass changes nothing here.
     */
    public static void launch(Context context, Class<?> target, Bundle args, boolean flag) {
        launch(context, target, args);
    }

    /**
     * Starts the screen from the fragment, which gets its result; the flag changes nothing here.
     */
    public static void launch(Fragment host, Class<?> target, Bundle args, int requestCode, boolean flag) {
        // The result comes back to the fragment's onActivityResult with requestCode.
        host.startActivityForResult(intentFor(host.getContext(), target, args), requestCode);
    }

    /**
     * Starts the given intent unchanged, without the fragment handling of intentFor.
     */
    public static void startForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Activity activity, Class<?> target, Bundle args, int requestCode) {
        activity.startActivityForResult(intentFor(activity, target, args), requestCode);
    }

    private static Intent intentFor(Context context, Class<?> target, Bundle args) {
        Intent intent;
        // Only subclasses of the support-library Fragment take this branch; any other class is
        // started as an activity.
        if (Fragment.class.isAssignableFrom(target)) {
            intent = new Intent(context, FragmentContainerActivity.class);
            intent.putExtra(FragmentContainerActivity.EXTRA_FRAGMENT, target.getName());
        } else {
            intent = new Intent(context, target);
        }
        // Null arguments add no extras.
        if (args != null) {
            intent.putExtras(args);
        }
        return intent;
    }
}
