package app.recorder.upload;

/**
 * Takes the finished segments of a recording and uploads them.
 */
public interface AudioUploader {

    /** Uploads the audio file at path under name. */
    void upload(String path, String name);
}
