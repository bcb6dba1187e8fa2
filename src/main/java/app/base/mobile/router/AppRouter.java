/*
 * Singleton front door to navigation: it builds attachments for topics and folders and hands out
 * shared static helpers. The helpers open the web viewer or red-packet screen for a result, open
 * or play attachments, open a course activity page and hold the note editor's mode. They are
 * created once when the class loads and live for the process. State such as the voice list
 * provider or the note mode is therefore shared by every screen that reaches it.
 */
package app.base.mobile.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import java.util.List;

import app.core.mobile.chat.helper.VoicePlayer;
import app.core.mobile.study.browser.WebLauncher;
import app.mobile.main.attachment.AttachmentOpener;
import app.net.ApiUrls;
import app.study.main.attach.redpaper.RedPaperActivity;
import app.study.mobile.attachment.AttachmentListProvider;

/**
 * Routes to the app's screens.
 */
public class AppRouter {

    private static final AppRouter INSTANCE = new AppRouter();

    public static AppRouter getInstance() {
        return INSTANCE;
    }

    /** The attachment that sends the topic. */
    public Attachment createTopicAttachment(Topic topic) {
        Attachment attachment = new Attachment();
        attachment.setAtt_topic(topic);
        return attachment;
    }

    /** The attachment that sends the group's topic folder. */
    public Attachment createFolderAttachment(TopicFolder folder, Group group) {
        Attachment attachment = new Attachment();
        attachment.setAtt_topic_folder(folder);
        return attachment;
    }

    private static final AttachmentHandler ATTACHMENT_HANDLER = new AttachmentHandler();
    private static final CourseActivityHandler COURSE_ACTIVITY_HANDLER = new CourseActivityHandler();
    private static final NoteService NOTE_SERVICE = new NoteService();
    /**
     * Each ScreenRouter is bound to one activity class; the keys of the bundle are up to the
     * caller.
     */
    private static final ScreenRouter WEB_ROUTER = new ScreenRouter(WebAppViewerActivity.class);
    private static final ScreenRouter RED_PAPER_ROUTER = new ScreenRouter(RedPaperActivity.class);

    /** The web viewer; the bundle holds its "webViewerParams". */
    public static ScreenRouter getWebRouter() {
        return WEB_ROUTER;
    }

    /** The screen that sends a red packet; the bundle holds its "attachs". */
    public static ScreenRouter getRedPaperRouter() {
        return RED_PAPER_ROUTER;
    }

    /** Opens one screen with a bundle of extras, its result going to the fragment. */
    public static class ScreenRouter {
        private final Class<? extends Activity> screen;

        ScreenRouter(Class<? extends Activity> screen) {
            this.screen = screen;
        }

        public void startForResult(Activity activity, Fragment fragment, Bundle extras, int requestCode) {
            // The result goes to the fragment's onActivityResult, not the activity's; the activity
            // is only the context that builds the Intent.
            fragment.startActivityForResult(new Intent(activity, screen).putExtras(extras), requestCode);
        }

        public void openForResult(Activity activity, Fragment fragment, Bundle extras, int requestCode) {
            // The same call as startForResult under a second name.
            startForResult(activity, fragment, extras, requestCode);
        }
    }

    /** Opens and plays the attachments of notes and chats. */
    public static AttachmentHandler getAttachmentHandler() {
        return ATTACHMENT_HANDLER;
    }

    /** Opens a course's activities. */
    public static CourseActivityHandler getCourseActivityHandler() {
        return COURSE_ACTIVITY_HANDLER;
    }

    /** The player of voice attachments. */
    public static VoicePlayer getVoicePlayer() {
        // Not held here: the player's own singleton is returned on each call.
        return VoicePlayer.getInstance();
    }

    /** The note editor's state. */
    public static NoteService getNoteService() {
        return NOTE_SERVICE;
    }

    public static class AttachmentHandler {
        /**
         * Shared by every caller through the one static handler, so the list set last wins.
         */
        private AttachmentListProvider voiceListProvider;

        /** A voice (type 26) plays in the voice player; the others open as AttachmentOpener says. */
        public void openAttachment(Context context, Attachment attachment) {
            if (attachment.getAttachmentType() == 26) {
                // Plays from 0 ms.
                VoicePlayer.getInstance().play(attachment, 0);
            } else {
                AttachmentOpener.open(context, attachment);
            }
        }

        /**
         * Plays voices[index]; ranges[0][1] is where it starts, in milliseconds.
         */
        public void playVoices(Context context, List<Attachment> voices, int index, int[][] ranges) {
            // An index outside the list is ignored instead of throwing.
            if (index < 0 || index >= voices.size()) {
                return;
            }
            // Only ranges[0][1] is read, whatever the index. Example: ranges {{0, 3000}} with
            // index 2 starts voices[2] at 3000 ms. A null or empty ranges, or a first row with
            // fewer than two entries, starts at 0.
            int start = ranges != null && ranges.length > 0 && ranges[0].length > 1 ? ranges[0][1] : 0;
            VoicePlayer.getInstance().play(voices.get(index), start);
        }

        /** The list whose voices play one after another; null for none. */
        public void setVoiceListProvider(AttachmentListProvider voiceListProvider) {
            this.voiceListProvider = voiceListProvider;
        }

        public AttachmentListProvider getVoiceListProvider() {
            return voiceListProvider;
        }
    }

    public static class CourseActivityHandler {
        /**
         * The three %s slots are filled in order with courseId, classId and activeId.
         */
        private static final String ACTIVE_URL = ApiUrls.COURSE + "widget/active?courseId=%s&classId=%s&activeId=%s";

        /** Opens the course activity ("aid") of the course ("courseId") and class ("classId"). */
        public void openCourseActivity(Context context, Bundle args) {
            // A missing key gives null, which String.format writes into the url as "null". The
            // title passed to WebLauncher is empty.
            WebLauncher.open(context, "", String.format(ACTIVE_URL, args.getString("courseId"),
                    args.getString("classId"), args.getString("aid")));
        }
    }

    public static class NoteService {
        /**
         * 0 until setMode is called, and shared by all callers through the static NOTE_SERVICE.
         */
        private int mode;

        /** 1 while the note in the editor is sent to a group, else 0. */
        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            // Any int is accepted; nothing limits it to 0 or 1.
            this.mode = mode;
        }
    }
}
