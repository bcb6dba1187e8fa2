package app.main.mobile.task;

import android.content.Context;

/**
 * Looks up the app's resources by name.
 */
public class ResourceUtils {

    /**
     * The id of the resource of that type ("id", "layout" ...) and name, 0 when there is none.
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
