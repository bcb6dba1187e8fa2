/*
 * Checks ViewAttachmentNewVoice with a voice attachment whose local file does not exist. The view
 * is hosted in a bare AppCompatActivity and given the attachment with progress shown, and it must
 * first show the not-uploaded status. Clicking the progress area starts an upload that cannot read
 * the missing file. The test then polls until the failed status appears.
 */
package com.elnoren.mobile.note.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.bean.AttVoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A voice that was never uploaded shows so; tapping the status retries the upload, and a file
 * that is gone ends in the failed state that offers another retry.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewAttachmentNewVoiceTest {

    @Test
    public void retryingAVoiceWhoseFileIsGoneShowsTheFailure() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewAttachmentNewVoice view = new ViewAttachmentNewVoice(activity);
        activity.setContentView(view);
        // The view hears of uploads while its window shows; the test window reports itself hidden.
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        AttVoice voice = new AttVoice();
        // The path points into the cache directory at a file that is never created.
        voice.setLocal_Path(activity.getCacheDir() + "/gone.amr");
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(26);
        attachment.setAtt_voice(voice);
        view.setShowProgress(true);
        view.setCurrentId("note-1");
        view.setAttachment(attachment);
        // Draining the looper runs whatever setAttachment posted before the status text is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView status = view.findViewById(R.id.tvStatus);
        assertEquals(activity.getString(R.string.voiceattachment_unupload), status.getText().toString());

        view.findViewById(R.id.ll_progess).performClick();

        // Polls up to 100 × 50 ms until the status equals the failed string; if it never does, the
        // assertion below reports the last text shown.
        for (int i = 0; i < 100 && !status.getText().toString().equals(activity.getString(R.string.voiceattachment_upload_failed)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.voiceattachment_upload_failed), status.getText().toString());
    }
}
