/*
 * Declares the single callback through which a face collection hands back its CollectResult.
 */
package lib.study.facecollect;

import com.elnoren.facedetection.CollectResult;

/**
 * Told the outcome of one face collection: the upload and the liveness check.
 */
public interface FaceCollectListener {

    void onCollectResult(CollectResult collectResult);
}
