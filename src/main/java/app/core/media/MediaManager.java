/*
 * Drives one MediaRecorder at a time. startRecord creates the output file and starts capture; then
 * either stopRecording ends it and returns the length, or cancelRecord ends it and deletes the
 * file. The recorder, file and start time are shared fields, so only one recording is live per
 * instance, and each startRecord replaces the previous fields. The file stays set after stopping,
 * so getRecordFile can still hand it on.
 */
package app.core.media;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;

/**
 * Records voice messages to files and reports the voice level to its handler.
 */
public class MediaManager {
    private final Handler levelHandler;
    private MediaRecorder recorder;
    private File recordFile;
    private long startTime;

    public MediaManager(Handler levelHandler) {
        this.levelHandler = levelHandler;
    }

    /**
     * Starts recording to a new file in the app's cache, named by the chat and time.
     */
    public void startRecord(String path, String chatId, Context context, int audioSource, int channels,
                            int sampleRate, int bitRate) throws Exception {
        // A given path wins. Otherwise the name joins the chat id and the current time in
        // milliseconds, so successive recordings get distinct files in the cache directory.
        recordFile = path != null ? new File(path)
                : new File(context.getCacheDir(), "voice_" + chatId + "_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        // MediaRecorder needs source, then output format, then encoder and its settings, then
        // output file, before prepare and start; another order makes it throw
        // IllegalStateException. Capture here is always from the microphone in AMR narrowband.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioChannels(channels);
        recorder.setAudioSamplingRate(sampleRate);
        recorder.setAudioEncodingBitRate(bitRate);
        recorder.setOutputFile(recordFile.getAbsolutePath());
        recorder.prepare();
        recorder.start();
        // elapsedRealtime is monotonic, so wall-clock changes during recording don't distort the
        // length.
        startTime = SystemClock.elapsedRealtime();
        // Message 0 goes to the level handler only once recording has actually started.
        levelHandler.sendEmptyMessage(0);
    }

    /** Stops recording; the length in seconds, 0 when it was too short. */
    public int stopRecording() {
        // With nothing recording there is no length to report.
        if (recorder == null) {
            return 0;
        }
        try {
            // stop throws a RuntimeException when no valid audio was captured, for example when it
            // follows start too closely. That case is reported as 0 after releasing the recorder.
            recorder.stop();
        } catch (RuntimeException e) {
            recorder.release();
            recorder = null;
            return 0;
        }
        recorder.release();
        recorder = null;
        // Whole seconds, truncated; for example, 2999 ms gives 2.
        return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
    }

    public void cancelRecord() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // A failed stop is only logged; the recorder is still released and the file
                // deleted.
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
        if (recordFile != null) {
            // recordFile is kept after stopRecording, so cancelling after a stop deletes the
            // finished recording too.
            recordFile.delete();
        }
    }

    public File getRecordFile(Context context) {
        return recordFile;
    }
}
