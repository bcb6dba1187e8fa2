/*
 * Holds a pixel width and height that the constructor sets once; afterwards they are only read.
 */
package lib.base.media.camera;

/**
 * A camera preview or picture size in pixels.
 */
public class Size {

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
