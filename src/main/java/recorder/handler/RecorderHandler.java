/*
 * Holds the shared state of one note's recording, plus the start step common to every handler;
 * subclasses supply pause, stop, finish and the upload of paused audio. Each startRecording opens
 * a new MediaRecorder that writes an AAC file named after the note and the current segment count.
 * reset must run before a different note is recorded; otherwise its segments continue the old
 * numbering and list.
 */
package recorder.handler;

import android.media.MediaRecorder;

import com.selnevio.recordereditor.service.RecorderService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.recorder.media.AudioFileUtil;
import app.recorder.upload.AudioUploader;

/**
 * Records a note's audio for the recorder service, one file (segment) from each start to the next
 * pause or stop; the handlers say what happens to the segments.
 */
public abstract class RecorderHandler {
    public final RecorderService service;
    public RecorderService.Status status = RecorderService.Status.STATUS_READY;
    public MediaRecorder recorder;
    public long elapsedTime;
    public String noteId;
    public String classId;
    /** The segment files of the recording, oldest first. */
    public List<String> audioPaths = new ArrayList<>();
    public AudioUploader uploader;

    public RecorderHandler(RecorderService service) {
        this.service = service;
    }

    /** Starts recording a new segment of noteId. */
    public void startRecording(String noteId) {
        this.noteId = noteId;
        // With two segments already kept, the new file is named noteId_2. The number comes from
        // audioPaths.size(), which grows only after a successful start.
        String path = AudioFileUtil.getFilePath(noteId + "_" + audioPaths.size(), ".aac");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(path);
        // If prepare fails, the recorder is released and cleared, the path is not kept, and status
        // stays as it was.
        try {
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            return;
        }
        recorder.start();
        audioPaths.add(path);
        status = RecorderService.Status.STATUS_START;
    }

    /** Forgets the segments, ready for a new recording. */
    public void reset() {
        audioPaths.clear();
        elapsedTime = 0L;
    }

    public abstract void pauseRecording(String noteId);

    public abstract void stopRecording(String noteId);

    public abstract void finishRecording();

    public abstract void uploadPausedAudio();
}
