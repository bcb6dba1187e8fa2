/*
 * A callback with one method, which receives the position of the page switched to.
 */
package app.core.module.page.common;

/**
 * Told when a paged screen shows another page.
 */
public interface PageSwitchListener {
    void onPageSwitch(int position);
}
