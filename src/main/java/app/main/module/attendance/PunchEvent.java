/*
 * A plain immutable value: both flags are set once in the constructor and read directly as public
 * fields.
 */
package app.main.module.attendance;

/**
 * Posted on the event bus when an automatic clock-in starts (punching) and when it ends, with
 * whether it was recorded (success).
 */
public class PunchEvent {

    public final boolean punching;
    public final boolean success;

    public PunchEvent(boolean punching, boolean success) {
        this.punching = punching;
        this.success = success;
    }
}
