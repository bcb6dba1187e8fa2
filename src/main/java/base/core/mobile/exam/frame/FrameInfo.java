/*
 * A plain holder filled by the camera side. When size is set, FrameProcessor.save uses it instead
 * of width and height.
 */
package base.core.mobile.exam.frame;

import android.hardware.Camera;

/**
 * One camera preview frame handed to the exam's frame processor: the NV21 data, which camera it
 * came from, and its size.
 */
public class FrameInfo {

    public boolean front;
    public byte[] data;
    public Camera.Size size;
    public int width;
    public int height;
}
