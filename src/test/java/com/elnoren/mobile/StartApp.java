/*
 * Boots the app inside Robolectric with native graphics and prints the visible view tree of one
 * activity. It then draws the screen into a PNG file. Everything is driven from system properties
 * read in start, and print walks the tree recursively.
 */
package com.elnoren.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

/**
 * Starts the app under Robolectric, the Android host here, and prints what the screen shows:
 * the manifest's launcher activity, or the one that -Dstart.activity names. Not a test: it runs
 * only when named, as the README says. With -Dstart.data=FOLDER it first starts the stand-in
 * server on that data folder and points the app's server setting at it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // An empty start.data means no server is started and the elnoren.server property is left
        // as it was.
        String data = System.getProperty("start.data", "");
        if (!data.isEmpty()) {
            StandInServer server = new StandInServer(new File(data)).start(0);
            System.setProperty("elnoren.server", server.url());
            System.out.println("== Stand-in server: " + server.url() + " on " + data);
        }
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            // Resolves the launcher activity from the manifest. found.get(0) throws when the
            // package declares none, and only the first match is used when several are declared.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            name = found.get(0).activityInfo.name;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(packageName, name);
        // Class.forName needs the fully qualified class name, so start.activity must be given in
        // that form. setup() drives the activity through create, start and resume before it is
        // read.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                .setup().get();
        // Runs any work the activity posted during startup so the printed tree and the screenshot
        // reflect it.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("== Screen: " + name + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        print(root, "");
        String file = System.getProperty("start.screenshot", "target/screen.png");
        // The bitmap takes the decor view's laid-out size. A zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + file);
    }

    /**
     * Prints one line per view, indented two spaces per level. GONE and INVISIBLE views are
     * skipped together with their whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // Views whose id has no resource entry make the lookup throw, and they are printed
            // with the numeric id instead.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException unnamed) {
                line.append(" #").append(view.getId());
            }
        }
        // Empty texts are left out, so only text views showing something get a quoted value.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
