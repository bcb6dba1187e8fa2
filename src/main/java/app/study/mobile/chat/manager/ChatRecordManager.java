package app.study.mobile.chat.manager;

/**
 * The chat's voice recording state.
 */
public class ChatRecordManager {
}
