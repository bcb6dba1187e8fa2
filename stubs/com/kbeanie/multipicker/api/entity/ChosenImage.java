/*
 * Stand-in for the image picker library's chosen image (com.kbeanie.multipicker), which is not served.
 */
package com.kbeanie.multipicker.api.entity;

public class ChosenImage {
    private final String originalPath;

    public ChosenImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
