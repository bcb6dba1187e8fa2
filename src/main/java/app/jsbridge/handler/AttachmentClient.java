/*
 * Opens an attachment described by the JSON the web page sends. The string is parsed into an
 * Attachment. Type code 26 goes through the themed opener with the normal audio float-window
 * theme, and every other type opens against the host activity.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.audioplayer.AudioPlayerFloatWindow;
import com.fanzhou.ui.WebClient;

import app.core.base.json.GsonFactory;
import app.jsbridge.JsClientName;
import app.mobile.main.attachment.AttachmentOpener;
import app.common.util.StringUtils2;

/**
 * 打开一个attachment
 */
@JsClientName(name = "CLIENT_OPEN_ATTACHMENT")
public class AttachmentClient extends BaseJsClient {
    public AttachmentClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Empty input, or a parse that yields null, ends quietly, so nothing opens.
     */
    private void openAttachment(String attachmentJsonStr) {
        if (StringUtils2.isEmpty(attachmentJsonStr)) {
            return;
        }

        Attachment attachment = GsonFactory.fromJson(attachmentJsonStr, Attachment.class);
        if (attachment == null) {
            return;
        }

        if (attachment.getAttachmentType() == 26) {
            AttachmentOpener.openWithTheme(attachment, AudioPlayerFloatWindow.Theme.NORMAL);
        } else {
            AttachmentOpener.open(activity, attachment);
        }
    }

    @Override
    public void handle(String params) {
        openAttachment(params);
    }
}
