package shared.main.mobile.chat.event;

/**
 * Posted to call the other person again.
 */
public class VoiceCallEvent {
}
