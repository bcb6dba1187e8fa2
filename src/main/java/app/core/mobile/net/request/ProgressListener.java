/*
 * Called once per written chunk; done turns true when current reaches total.
 */
package app.core.mobile.net.request;

/** Told how many bytes of a request body have been written. */
public interface ProgressListener {
    void onProgress(long current, long total, boolean done);
}
