/*
 * Holds the ShareView and ShareModel given at construction. getShareUrl reads the model on every
 * call and caches nothing.
 */
package app.recorder.notedetail.present;

import android.app.Activity;

import voicenote.controller.ShareModel;
import app.recorder.notedetail.mvp.view.ShareView;

import java.lang.ref.WeakReference;

public class ShareDispatcherImpl implements ShareDispatcher {
    /**
     * Public and not final, so other code may replace it; getShareUrl reads whichever model is set
     * at call time.
     */
    public ShareModel model;
    public ShareView view;

    public ShareDispatcherImpl(ShareView shareView, ShareModel shareModel) {
        this.view = shareView;
        this.model = shareModel;
    }

    @Override // app.recorder.notedetail.present.ShareDispatcher
    public String getShareUrl() {
        return this.model.getShareUrl();
    }

    @Override // app.recorder.notedetail.present.ShareDispatcher
    public void shareToPlatform(WeakReference<Activity> weakReference, String str, boolean z, boolean z2, boolean z3, String str2, String str3) {
    }
}
