/*
 * Callbacks that carry the editor page's events, plus two questions the bridge can ask its host:
 * the web view's scroll position and the live state of an attachment. BaseFragment implements it
 * and hands itself to HtmlEditorBridge.setListener, leaving most methods as empty hooks.
 * handleDomReady is the signal that the page can take scripts.
 */
package editor.webbridge;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.live.LiveStatus;

import java.util.List;

/**
 * The screen that holds the note editor: told what the reader does in the editor page.
 */
public interface EditorActionListener {
    /**
     * The vertical scroll offset in pixels; BaseFragment answers with its web view's getScrollY.
     */
    int getEditorScrollTop();

    void handleWindowHeight(int windowHeight);

    void handleScrollToCursor(int cursorPos, int windowHeight);

    void handleContentExists(boolean exists);

    void handleTitleFocus(boolean focused);

    void handleImageClick(List<String> images, int index);

    void handleReplyImageClick(List<String> images, int index);

    void handleOpenReply(String voiceId, String url, String param);

    void handleConnectUrl(String url, String attachmentJson);

    void handleCoursePptData(String value);

    void handleHint(String hint);

    void handleFocusPos(String pos);

    void handleIframeRemoved(String iframeId);

    void handleVideoMarkTime(int time, String markId);

    void handleSelectionChange(int x, int y);

    void handleContentHeight(int height);

    void handleIframeForward(Attachment attachment, int index);

    void handleButtonClick(String id, String value);

    void handleMarkTimeScroll(int height);

    /**
     * The state of the live that the attachment's course card shows, null when unknown.
     */
    LiveStatus getLiveStatus(Attachment attachment);

    void handleMarkAdd(String json);

    void handleTitleRename(Attachment attachment, String title);

    void handleReupload(Attachment attachment);

    void handleHtmlPaste();

    void handleDomReady();

    void handleVoiceOpened();
}
