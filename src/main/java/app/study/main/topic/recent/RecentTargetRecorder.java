package app.study.main.topic.recent;

import app.topic.editor.MessageForwarder;

/**
 * Keeps the groups and circles lately posted to among the user's latest targets, the list that
 * MessageForwarder keeps.
 */
public class RecentTargetRecorder extends MessageForwarder {
}
