/*
 * Process-wide holder of one int mode. The field starts at 0, and setMode stores any value,
 * including ones outside the three documented.
 */
package app.main.study.cast.helper;

/**
 * What the teacher's screen cast does with the phone: 0 nothing, 1 the camera, 2 the pen.
 */
public class ScreenCastHelper {
    private static final ScreenCastHelper INSTANCE = new ScreenCastHelper();
    private int mode;

    public static ScreenCastHelper getInstance() {
        return INSTANCE;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
