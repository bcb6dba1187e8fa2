/*
 * Takes one-shot snapshots for the collector. The start methods arm a flag per camera, and the add
 * methods take the next frame only while that flag is armed. process saves the frame, uploads it,
 * and reports through the collector once the LiveData answers. The released flag is set by release
 * and cleared by either start; while it is set, upload results that arrive are dropped.
 */
package base.core.mobile.exam.processor;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.support.annotation.Nullable;

import com.elnoren.facedetection.UploadResult;
import com.elnoren.facedetection.bean.CollectFile;
import com.elnoren.mobile.exam.bean.FaceCollectResult;
import com.elnoren.mobile.exam.collect.ExamFaceCollector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.client.common.context.AppRuntime;
import base.core.mobile.exam.frame.FrameInfo;

/**
 * Takes one snapshot per start of each camera: after startFront (startBack) the next front (back)
 * frame is saved as a JPEG and uploaded through the collector's uploader, and the result, with the
 * uploaded object ids, is handed to the collector's callbacks.
 */
public class FrameProcessor {

    private final ExamFaceCollector collector;
    /**
     * Armed by startFront and cleared by the first front frame or by release; later frames are
     * ignored until the next start.
     */
    private boolean frontStarted;
    private boolean backStarted;
    private boolean released;

    public FrameProcessor(ExamFaceCollector collector) {
        this.collector = collector;
    }

    public void startFront() {
        // Clearing released also lets through an upload that was still pending from before an
        // earlier release.
        released = false;
        frontStarted = true;
        collector.notifyCollectStarted();
    }

    public void startBack() {
        released = false;
        backStarted = true;
    }

    public void addFrontFrame(FrameInfo frame) {
        if (frontStarted) {
            // Cleared before processing, so a frame that arrives during the upload isn't taken
            // too.
            frontStarted = false;
            process(frame);
        }
    }

    public void addBackFrame(FrameInfo frame) {
        if (backStarted) {
            backStarted = false;
            process(frame);
        }
    }

    public void release() {
        released = true;
        frontStarted = false;
        backStarted = false;
    }

    /**
     * A front snapshot starts a new result and is reported as an update once uploaded; a back
     * snapshot completes the collector's current result and is reported as the end.
     */
    private void process(final FrameInfo frame) {
        // When no result is stored, a back snapshot gets a fresh one, which then carries only back
        // data.
        FaceCollectResult current = frame.front ? null : collector.getCollectResult();
        final FaceCollectResult result = current != null ? current : new FaceCollectResult();
        if (frame.front) {
            result.setPicCollectTime(System.currentTimeMillis());
        }
        File file = save(frame);
        final LiveData<UploadResult> upload = collector.getUploader()
                .upload(new CollectFile(file == null ? null : file.getPath(), file == null ? 0 : 1));
        // observeForever ignores lifecycles, so the observer removes itself on the first value and
        // handles no later ones.
        upload.observeForever(new Observer<UploadResult>() {
            @Override
            public void onChanged(@Nullable UploadResult uploadResult) {
                upload.removeObserver(this);
                if (released) {
                    return;
                }
                // A null result or any status other than 1 records a null id, which is still
                // reported as an update or as the end.
                String objectId = uploadResult != null && uploadResult.getStatus() == 1 ? uploadResult.getObjectIdStr() : null;
                if (frame.front) {
                    result.setObjectId(objectId);
                    collector.notifyCollectUpdated(result);
                } else {
                    result.setBackObjectId(objectId);
                    // Only a back snapshot stores the result on the collector; front results are
                    // reported but not stored here.
                    result.setCompleteTime(System.currentTimeMillis());
                    collector.setCollectResult(result);
                    collector.notifyCollectFinished(result);
                }
            }
        });
    }

    /** Saves the NV21 frame as a JPEG in the cache folder; null when it can't be written. */
    private File save(FrameInfo frame) {
        File file = new File(AppRuntime.getInstance().getContext().getCacheDir(),
                "face_" + (frame.front ? "front_" : "back_") + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // Width and height come from the camera's Size when it is set, else from the plain
            // fields; they must match the layout of the NV21 data.
            int width = frame.size != null ? frame.size.width : frame.width;
            int height = frame.size != null ? frame.size.height : frame.height;
            YuvImage image = new YuvImage(frame.data, ImageFormat.NV21, width, height, null);
            // Compresses the whole frame at JPEG quality 80.
            image.compressToJpeg(new Rect(0, 0, width, height), 80, out);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
