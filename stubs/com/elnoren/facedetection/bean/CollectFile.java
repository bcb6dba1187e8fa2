/*
 * Stand-in for the face-detection library's collected file (com.elnoren.facedetection.bean), which
 * can't be had here: the path of a collected face picture and the collection's state (1 when a
 * face was collected).
 */
package com.elnoren.facedetection.bean;

public class CollectFile {

    private String path;
    private int collectState;

    public CollectFile(String path, int collectState) {
        this.path = path;
        this.collectState = collectState;
    }

    public String getPath() {
        return path;
    }

    public int getCollectState() {
        return collectState;
    }
}
