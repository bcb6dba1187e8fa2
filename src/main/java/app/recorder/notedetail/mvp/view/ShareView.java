package app.recorder.notedetail.mvp.view;

/**
 * Screen that a note is shared from.
 */
public interface ShareView {
}
