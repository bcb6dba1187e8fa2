/*
 * Reuses the sub-reply row binding for direct replies and changes only the view type; setState
 * passes a reply id to the inherited selected-reply marker.
 */
package app.note.detail;

/**
 * Draws the replies to the note itself (NoteDetailAdapter.TYPE_TOPIC_REPLY) as the sub-reply rows are
 * drawn, with the same menu as the user's and the note's permissions allow.
 */
public class ReplyUserAuthProvider extends TopicSubReplyAdapter {

    @Override
    public int getViewType() {
        return NoteDetailAdapter.TYPE_TOPIC_REPLY;
    }

    /** Marks the reply with this id as the selected one. */
    public void setState(int replyId) {
        setSelectedReplyId(replyId);
    }
}
