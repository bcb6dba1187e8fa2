package app.study.main.attach.redpaper;

import app.mobile.main.chat.ui.ChatRedPaperActivity;

/**
 * Sends a red packet with a post or a notice (its "attachs"): the chat's red packet screen, paid
 * through the payment service; only a paid packet goes back as the "attachment".
 */
public class RedPaperActivity extends ChatRedPaperActivity {
}
