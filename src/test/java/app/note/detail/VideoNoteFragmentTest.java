package app.note.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.ui.CreateVideoNoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Writing beside a video: marking the time puts the second the video stands at into the note,
 * once per second.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoNoteFragmentTest {

    @Test
    public void markingTheTimeKeepsTheSecondOnce() {
        AttVideo file = new AttVideo();
        file.setUrl("https://cloud.example/video/lecture.mp4");
        Attachment video = new Attachment();
        video.setAttachmentType(29);
        video.setAtt_video(file);
        Intent intent = new Intent().putExtra("videoAttachment", video);
        CreateVideoNoteActivity activity = Robolectric.buildActivity(CreateVideoNoteActivity.class, intent).setup().get();
        VideoNoteFragment fragment = (VideoNoteFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        shadowOf(Looper.getMainLooper()).idle();

        fragment.getView().findViewById(R.id.tv_tick).performClick();
        fragment.getView().findViewById(R.id.tv_tick).performClick();

        assertEquals(Collections.singletonList(0L), fragment.selectedTimes);
        assertNotNull(fragment.cid);
        assertNotNull(fragment.recorder);
    }
}
