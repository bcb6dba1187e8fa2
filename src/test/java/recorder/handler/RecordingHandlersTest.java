/*
 * Exercises the recorder service's handlers inside a Robolectric service, and each test replaces
 * the handler's uploader with a lambda. The first test drives a StopRecordingHandler directly and
 * counts local pause broadcasts. The other two go through RecorderService's own startRecording and
 * finishRecording on the handler the service created. They then read the note's upload queue or
 * the next service the shadow saw started.
 */
package recorder.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.broadcast.RecordBroadCastReceiver;
import com.selnevio.recordereditor.service.CombineDrawNoteAudioService;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.recordereditor.service.UploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.data.AudioUploadTask;

/**
 * A recording paused tells the screens so, and once finished its last segment goes to the
 * uploader, or, for the whiteboard's recorder, into the note's upload queue.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingHandlersTest {

    @Test
    public void pauseIsBroadcastAndFinishUploadsTheLastSegment() {
        RecorderService service = Robolectric.buildService(RecorderService.class).create().get();
        StopRecordingHandler handler = new StopRecordingHandler(service);
        final List<String> pauses = new ArrayList<>();
        LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pauses.add(intent.getAction());
            }
        }, new IntentFilter(RecordBroadCastReceiver.ACTION_RECORD_PAUSE));
        final List<String> uploaded = new ArrayList<>();
        // Recording the path instead of uploading lets the test compare it with the handler's
        // stored segment paths.
        handler.uploader = (path, name) -> uploaded.add(path);

        // Start, pause, start again, finish: the segment the uploader must receive is the one at
        // audioPaths index 1, the second one.
        handler.startRecording("note1");
        handler.pauseRecording("note1");
        // LocalBroadcastManager delivers through the main looper, so it is drained before the
        // pause count is read.
        shadowOf(Looper.getMainLooper()).idle();
        handler.startRecording("note1");
        handler.finishRecording();

        assertEquals(1, pauses.size());
        assertEquals(RecorderService.Status.STATUS_STOP, handler.status);
        assertEquals(1, uploaded.size());
        assertEquals(handler.audioPaths.get(1), uploaded.get(0));
        // Finishing is expected to end the service itself through stopSelf, not be stopped from
        // outside.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void whiteboardRecordingIsQueuedAndItsUploadStarted() {
        RecorderService service = Robolectric.buildService(RecorderService.class).create().get();
        // The cast relies on the handler field holding an AudioRecordingHandler once the service
        // is created.
        AudioRecordingHandler handler = (AudioRecordingHandler) service.handler;
        handler.uploader = (path, name) -> { };

        service.startRecording("note2");
        // Finishing with the name board is expected to queue the segment as board_audioUrl under
        // note2 and to start UploadService with noteId note2.
        service.finishRecording("board");

        List<JSONObject> queued = new AudioUploadTask(service).pendingUploads("note2");
        assertEquals(1, queued.size());
        assertEquals("board_audioUrl", queued.get(0).getString("name"));
        assertEquals(handler.audioPaths.get(0), queued.get(0).getString("path"));
        Intent started = shadowOf(service).getNextStartedService();
        assertEquals(UploadService.class.getName(), started.getComponent().getClassName());
        assertEquals("note2", started.getStringExtra("noteId"));
    }

    @Test
    public void aRecordingWithACombineSourceIsMergedOntoThatSource() {
        RecorderService service = Robolectric.buildService(RecorderService.class).create().get();
        AudioRecordingHandler handler = (AudioRecordingHandler) service.handler;
        handler.uploader = (path, name) -> { };
        service.prepare("note3", "class3", null, 0, false);
        // Naming an earlier recording as the combine source makes finishing start
        // CombineDrawNoteAudioService, with that file in its source extra.
        handler.setCombineSource("/sdcard/earlier.aac", "Lecture");

        service.startRecording("note3");
        service.finishRecording("board");

        Intent started = shadowOf(service).getNextStartedService();
        assertEquals(CombineDrawNoteAudioService.class.getName(), started.getComponent().getClassName());
        assertEquals("/sdcard/earlier.aac", started.getStringExtra("source"));
    }
}
