/*
 * Mutable holder for one boolean flag, set at construction.
 */
package app.home.recommend.flag;

public class ToggleState {

    public boolean enabled;

    public ToggleState(boolean enabled) {
        this.enabled = enabled;
    }
}
