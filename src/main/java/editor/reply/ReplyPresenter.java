/*
 * Web page fragment that keeps a note's attachments' live states and holds the ReplyCallback that
 * the screen showing the note is told through. setAttachments rebuilds the cid-to-LiveStatus map
 * that getLiveStatus reads. cancel drops the callback, so later results are not passed on.
 */
package editor.reply;

import android.content.Context;
import android.os.Bundle;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.live.LiveStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.mobile.core.web.page.WebPageFragment;

/**
 * The reply side of a note: keeps the note's attachments with their live states and tells its
 * callback what happened to a reply or to the page it shows.
 */
public class ReplyPresenter extends WebPageFragment {

    /** What the screen that shows the note is told. */
    public interface ReplyCallback {
        void onReplyResult(Bundle result);

        void onReplyPosted();

        void onReplyFailed();

        void onReplyDeleted(TopicReply reply);

        void setPraised(boolean isPraised);

        void onShareReady(String filename, String content, String imgUrl);

        void onAttachmentSaved(Attachment attachment, String localUrl);

        void onAttachmentClick(Attachment attachment);

        void onAttachmentClick(Attachment attachment, int top);

        void updateLiveStatus(String code, LiveStatus liveStatus);

        void onUrlLoaded(String url);

        int getScrollOffset();

        void onChildPageFinished();

        void onTagClick(String tagName);

        void onScrollChanged(int scrollY, int maxScrollY);

        void onAuthorClick(String uid);

        void onRefreshDone();

        void setFullscreen(boolean isFull);

        void saveFileAsync(String path, String name);

        void seekVideo(int position, String src);

        void onWebContentHeightChanged(int height);

        void setFooterVisibility(int visibility);

        void scrollWebView(int x, int y);

        void showImagePreview(List<String> dataList, int position);

        void onNoteButtonClick(String btnKey, String noteId);

        void onEditAt(String position);
    }

    /**
     * Public and set to null by cancel, so any code that calls it must check for null first.
     */
    public ReplyCallback callback;
    /**
     * Maps an attachment's cid to its live state; it holds only attachments that have a chat
     * course with a non-null live state.
     */
    private final Map<String, LiveStatus> liveStates = new HashMap<>();

    public ReplyPresenter() {
    }

    public ReplyPresenter(Context context) {
    }

    public void setCallback(ReplyCallback callback) {
        this.callback = callback;
    }

    /** Stops telling the callback of work still under way. */
    public void cancel() {
        callback = null;
    }

    /** The note's attachments; a live attachment's state is kept by its cid. */
    public void setAttachments(List<Attachment> list) {
        // Cleared first, so states from an earlier list never survive; a null list leaves the map
        // empty.
        liveStates.clear();
        if (list != null) {
            for (Attachment attachment : list) {
                if (attachment.getAtt_chat_course() != null && attachment.getAtt_chat_course().getLiveStatus() != null) {
                    // When two attachments share a cid, the later one in the list wins.
                    liveStates.put(attachment.getCid(), attachment.getAtt_chat_course().getLiveStatus());
                }
            }
        }
    }

    /** The live state of the attachment with the cid, or null. */
    public LiveStatus getLiveStatus(String cid) {
        // Null for an unknown cid, and also for an attachment that had no live state.
        return liveStates.get(cid);
    }
}
