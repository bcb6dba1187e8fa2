/*
 * Declares reading a share URL and sharing content to a platform for an Activity held by weak
 * reference.
 */
package app.recorder.notedetail.present;

import android.app.Activity;

import java.lang.ref.WeakReference;

public interface ShareDispatcher {

    String getShareUrl();

    void shareToPlatform(WeakReference<Activity> weakReference, String str, boolean z, boolean z2, boolean z3, String str2, String str3);
}
