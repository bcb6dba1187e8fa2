/*
 * Keeps the chosen colour style as a static index shared by the whole process;
 * SettingsHelper.saveStyle stores it in preferences.
 */
package base.app.module.style;

/**
 * The app's colour styles: blue, green, yellow, red, purple and pink; styleIndex is the one in use.
 */
public class StyleHelper {
    public static final int STYLE_COUNT = 6;

    public static int styleIndex = 0;

    public static int getStyleCount() {
        return STYLE_COUNT;
    }
}
