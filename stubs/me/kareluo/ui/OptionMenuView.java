/*
 * Stand-in for the OptionMenuView of kareluo's popup-menu library (me.kareluo.ui, published on
 * JitPack only): only its item click listener.
 */
package me.kareluo.ui;

public class OptionMenuView {

    /** Told of a tap on an item; true when the tap was handled. */
    public interface OnOptionMenuClickListener {
        boolean onOptionMenuClick(int position, OptionMenu menu);
    }
}
