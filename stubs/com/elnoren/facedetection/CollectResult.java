/*
 * Stand-in for the face-detection library's collection result (com.elnoren.facedetection), which
 * can't be had here: the upload of the collected face and the liveness check (1 passed, -1 failed).
 */
package com.elnoren.facedetection;

public class CollectResult {

    private final UploadResult uploadResult;
    private final int liveDetectionStatus;

    public CollectResult(UploadResult uploadResult, int liveDetectionStatus) {
        this.uploadResult = uploadResult;
        this.liveDetectionStatus = liveDetectionStatus;
    }

    public UploadResult getUploadResult() {
        return uploadResult;
    }

    public int getLiveDetectionStatus() {
        return liveDetectionStatus;
    }
}
