/*
 * Holds the web menu's state for one activity; the fields are public and set directly or through
 * the setters, with no checks.
 */
package app.study.main.web.page.bar;

import android.app.Activity;

/**
 * The state of the web screen's menu: its mode, whether it is open and whether it is the red
 * packet entry.
 */
public class WebMenuController {
    public final Activity activity;
    /**
     * A mode code chosen by callers; nothing here reads it.
     */
    public int menuMode;
    /**
     * 0 closed, 1 open.
     */
    public int menuState;
    public boolean redPacketMode;

    public WebMenuController(Activity activity) {
        this.activity = activity;
    }

    public int getMenuState() {
        return menuState;
    }

    public void setMenuMode(int mode) {
        menuMode = mode;
    }

    public void setRedPacketMode(boolean redPacketMode) {
        this.redPacketMode = redPacketMode;
    }
}
