/*
 * Stand-in for the face-detection library's face record (com.elnoren.facedetection.bean), which
 * can't be had here: the id of the face collected before, whether a new collection is uploaded
 * (1) and the status of updating the stored face.
 */
package com.elnoren.facedetection.bean;

public class FaceInfo {

    private String collectedObjectStr;
    private int openUpload;
    private int updateFaceStatus;

    public String getCollectedObjectStr() {
        return collectedObjectStr;
    }

    public void setCollectedObjectStr(String collectedObjectStr) {
        this.collectedObjectStr = collectedObjectStr;
    }

    public int getOpenUpload() {
        return openUpload;
    }

    public void setOpenUpload(int openUpload) {
        this.openUpload = openUpload;
    }

    public int getUpdateFaceStatus() {
        return updateFaceStatus;
    }

    public void setUpdateFaceStatus(int updateFaceStatus) {
        this.updateFaceStatus = updateFaceStatus;
    }
}
