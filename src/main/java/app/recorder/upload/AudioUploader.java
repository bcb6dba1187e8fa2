package app.recorder.upload;

/**
 * Takes the finished segments of a recording and uploads them.
 */
public interface AudioUploader {

    /** Uploads the audio file at path under name. */
    void upload(String path, String name);

    /** Takes raw audio as it is recorded, in the recorder's sample format and from its source. */
    default void onAudioData(byte[] data, int sampleFormat, int audioSource) {
    }
}
