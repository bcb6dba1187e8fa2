/*
 * Asks CloudObjectRepository for a resource's stored object and watches the answer with a
 * lifecycle owner. A loaded answer is reported once to the DownloadCallback, which must be set
 * before the answer arrives or it is dropped.
 */
package app.study.mobile.cloud.file;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.app.main.cloud.data.CloudObjectRepository;
import com.elnoren.mobile.clouddisk.CloudObject;

import app.core.lib.net.ApiResponse;

/**
 * Finds where a cloud disk file (an attachment's resource) can be fetched.
 */
public class AttachmentDownloader {

    /** Told the file's stored object, or that it could not be found. */
    public interface DownloadCallback {
        void onSuccess(String downloadId, CloudObject cloudObject);

        void onError();
    }

    /**
     * Read when each answer arrives, not when load is called; a null callback makes answers be
     * ignored.
     */
    private DownloadCallback callback;

    public AttachmentDownloader(Context context) {
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /** Looks up the object of the resource; context must be a LifecycleOwner (an activity). */
    public void load(Context context, String resid, final String objectId) {
        // The cast throws ClassCastException when context is not a LifecycleOwner.
        CloudObjectRepository.getInstance().getCloudObject(resid, objectId).observe((LifecycleOwner) context,
                new Observer<ApiResponse<CloudObject>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudObject> response) {
                        // Null and loading answers are skipped, so the callback hears only the
                        // final outcome.
                        if (response == null || response.isLoading() || callback == null) {
                            return;
                        }
                        // A success without data counts as an error. On success the objectId is
                        // passed back as downloadId.
                        if (response.isSuccess() && response.data != null) {
                            callback.onSuccess(objectId, response.data);
                        } else {
                            callback.onError();
                        }
                    }
                });
    }
}
