/*
 * Stand-in for the OptionMenu of kareluo's popup-menu library (me.kareluo.ui, published on JitPack
 * only): one item of a popup menu, made from a menu resource's item.
 */
package me.kareluo.ui;

import android.view.MenuItem;

public class OptionMenu {

    private final int id;
    private CharSequence title;

    public OptionMenu(MenuItem item) {
        id = item.getItemId();
        title = item.getTitle();
    }

    public int getId() {
        return id;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }
}
