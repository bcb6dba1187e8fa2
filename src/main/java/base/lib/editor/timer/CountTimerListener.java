/*
 * The single callback of ViewUtils' count down. Each listener is called once, then removed.
 */
package base.lib.editor.timer;

/**
 * Told when the count down before a recording has run out.
 */
public interface CountTimerListener {

    void onFinish();
}
