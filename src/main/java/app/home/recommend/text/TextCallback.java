/*
 * Callback that receives one piece of text.
 */
package app.home.recommend.text;

public interface TextCallback {
    void onText(String text);
}
