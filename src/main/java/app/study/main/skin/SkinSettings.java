/*
 * Picks day or night resources by the skin mode kept in AppConfig.skinMode: in any mode but 1, a
 * resource id is swapped for the id of the resource of the same type in the app's package whose
 * name adds "_night". Skin-change listeners are kept in one static list.
 */
package app.study.main.skin;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import app.base.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's skin: mode 1 is the day skin, other modes the night skin, whose resources carry the
 * same name with "_night" at the end.
 */
public class SkinSettings {

    /**
     * Told when the skin changes.
     */
    public interface SkinChangeListener {
        void onSkinChanged();
    }

    /**
     * Held strongly and shared app-wide: a listener stays until unregister is called, and one
     * added twice is kept twice.
     */
    private static final List<SkinChangeListener> LISTENERS = new ArrayList<>();

    public static void register(SkinChangeListener listener) {
        LISTENERS.add(listener);
    }

    public static void unregister(SkinChangeListener listener) {
        LISTENERS.remove(listener);
    }

    public static int getSkinMode() {
        return AppConfig.skinMode;
    }

    public static int getSkinResource(Context context, int resId) {
        return getSkinResourceForMode(context, resId, getSkinMode());
    }

    /**
     * The resource's night form in a night mode when the app has one, else the resource itself.
     */
    public static int getSkinResourceForMode(Context context, int resId, int mode) {
        if (mode == 1) {
            return resId;
        }
        String name = context.getResources().getResourceEntryName(resId) + "_night";
        // For example, color "text" in a night mode looks up color "text_night"; getIdentifier
        // gives 0 when no such resource exists.
        int night = context.getResources().getIdentifier(name,
                context.getResources().getResourceTypeName(resId), context.getPackageName());
        // 0 means there is no night form, so the day resource is used.
        return night == 0 ? resId : night;
    }

    public static int getSkinColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, getSkinResource(context, colorRes));
    }
}
