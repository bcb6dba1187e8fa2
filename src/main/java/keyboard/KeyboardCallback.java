/*
 * Two callbacks from a custom keyboard: the typed text, and the heights to adjust for.
 */
package keyboard;

/**
 * Hears a custom keyboard: the value typed, and the keyboard's height once it shows.
 */
public interface KeyboardCallback {

    void callback(String data);

    void adjustForKeyboard(String keyboardHeight, int keyboardUtilityHeight);
}
