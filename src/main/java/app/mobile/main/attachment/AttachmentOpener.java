/*
 * Routes an attachment by its numeric type: 26 goes to the audio player, 25 and 31 open in
 * WebLauncher when web data exists, and any other type shows a toast.
 */
package app.mobile.main.attachment;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.audioplayer.AudioPlayerFloatWindow;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.subject.audioplayer.AudioList;

import java.util.Collections;

import app.common.util.ToastUtils;
import app.core.mobile.study.browser.WebLauncher;

/**
 * Opens an attachment the way its type asks: a web page or link in the web viewer, a voice in the
 * audio player.
 */
public class AttachmentOpener {

    public static void open(Context context, Attachment attachment) {
        int type = attachment.getAttachmentType();
        if (type == 26) {
            openWithTheme(attachment, AudioPlayerFloatWindow.Theme.NORMAL);
        } else if ((type == 25 || type == 31) && attachment.getAtt_web() != null) {
            AttWebPage web = attachment.getAtt_web();
            WebLauncher.open(context, web.getTitle(), web.getUrl());
        } else {
            ToastUtils.show(context, "暂不支持打开此类附件");
        }
    }

    /**
     * Plays the attachment's voice in the audio player.
     */
    public static void openWithTheme(Attachment attachment, AudioPlayerFloatWindow.Theme theme) {
        // Without voice data nothing plays and no toast is shown.
        AttVoice voice = attachment.getAtt_voice();
        if (voice == null) {
            return;
        }
        AudioList.Audio audio = new AudioList.Audio();
        audio.id = voice.getObjectId();
        audio.url = voice.getUrl();
        AudioList list = new AudioList();
        // The player receives a list holding only this voice, built from the voice's object id and
        // url.
        list.setList(Collections.singletonList(audio));
        AudioPlayerController.getInstance().play(null, list);
    }
}
