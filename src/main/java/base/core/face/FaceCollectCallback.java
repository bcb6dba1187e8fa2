/*
 * A single-method contract for uploading a collected face file asynchronously; callers observe the
 * returned LiveData instead of blocking.
 */
package base.core.face;

import android.arch.lifecycle.LiveData;

import com.elnoren.facedetection.UploadResult;
import com.elnoren.facedetection.bean.CollectFile;

/**
 * Uploads a collected face picture; the LiveData gets the result once the upload ends.
 */
public interface FaceCollectCallback {

    LiveData<UploadResult> upload(CollectFile file);
}
