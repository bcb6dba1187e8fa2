/*
 * Checks that tapping a voice card's progress area restarts its upload with the layout's group and
 * current id. The layout is given its origin and id before the attachment list, the test listens
 * on the shared upload helper, and it reads the first upload that helper starts.
 */
package com.elnoren.mobile.attachment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.bean.AttVoice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.chat.group.NoteUploadHelper;
import app.listener.NoteEventListener;
import app.mobile.main.common.AppConstants;

/** A voice card in a topic's attachments retries its upload for that group's topic. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentViewLayoutVoiceTest {

    @Test
    public void theVoiceCardRetriesItsUploadForTheLayoutsGroup() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AttachmentViewLayout layout = new AttachmentViewLayout(activity);
        layout.setFrom(AppConstants.FROM_GROUP);
        // Both values are set before setAttachmentList builds the cards.
        layout.setCurrentId("g-1");
        AttVoice voice = new AttVoice();
        // The local path names a file that is never written in the cache folder.
        voice.setLocal_Path(activity.getCacheDir() + "/gone.amr");
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(26);
        attachment.setAtt_voice(voice);
        layout.setAttachmentList(Collections.singletonList(attachment));
        final List<UploadAttachment> started = new ArrayList<>();
        // The helper is obtained with getInstance, so the listener sees uploads started by the
        // card's code as well.
        NoteUploadHelper.getInstance(activity).addListener(new NoteEventListener() {
            @Override
            public void onStart(UploadAttachment upload) {
                started.add(upload);
            }
        });

        layout.getChildAt(0).findViewById(R.id.ll_progess).performClick();
        // Runs the work the click posted so that onStart has fired before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // get(0) throws when no upload was started.
        assertEquals("g-1", started.get(0).getId());
        assertEquals(AppConstants.FROM_GROUP, started.get(0).getFrom());
    }
}
