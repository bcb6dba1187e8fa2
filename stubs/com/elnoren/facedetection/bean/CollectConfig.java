/*
 * Stand-in for the face-detection library's collection settings (com.elnoren.facedetection.bean),
 * which can't be had here: the kind of collection (1 compare, 2 liveness, 3 collect and compare) and
 * whether the collected face is uploaded (1).
 */
package com.elnoren.facedetection.bean;

public class CollectConfig {

    private int collectType;
    private int openUpload;

    public int getCollectType() {
        return collectType;
    }

    public void setCollectType(int collectType) {
        this.collectType = collectType;
    }

    public int getOpenUpload() {
        return openUpload;
    }

    public void setOpenUpload(int openUpload) {
        this.openUpload = openUpload;
    }
}
