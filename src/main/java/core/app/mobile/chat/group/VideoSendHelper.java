/*
 * Holds one outgoing video: the path of its file, fixed at creation, and the id of the chat
 * message that stands for it. The message id stays null until setMessageId is called.
 */
package core.app.mobile.chat.group;

/**
 * Sends videos.
 */
public class VideoSendHelper {

    /** A video being sent: its file and the message that shows it while it uploads. */
    public static class VideoItem {
        private final String videoPath;
        private String messageId;

        public VideoItem(String videoPath) {
            this.videoPath = videoPath;
        }

        public String getVideoPath() {
            return videoPath;
        }

        public String getMessageId() {
            return messageId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }
    }
}
