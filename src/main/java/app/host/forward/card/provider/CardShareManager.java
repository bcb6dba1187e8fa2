/*
 * One shared instance hands out a single ShareHandler; calling it wraps the card's JSON into
 * forward source data tagged with the share type, then opens the forward screen from the given
 * activity.
 */
package app.host.forward.card.provider;

import android.app.Activity;

import com.elnoren.mobile.forward.SourceData;

import org.json.JSONObject;

import app.core.mobile.forward.ForwardHelper;

/**
 * Shares a card (its JSON: the card's attachment and its "attachmentType") into a chat through the
 * forward screen.
 */
public class CardShareManager {
    private static final CardShareManager INSTANCE = new CardShareManager();

    /** Shares a card of the given share type from the activity. */
    public interface ShareHandler {
        void shareCard(Activity activity, JSONObject card, int shareType);
    }

    private final ShareHandler shareHandler = (activity, card, shareType) -> {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(shareType);
        // The whole card JSON is parsed as the attachment; a card without "attachmentType" makes
        // optInt give 0.
        sourceData.setChatAttachment(ForwardHelper.parseAttachment(card.toString(), card.optInt("attachmentType")));
        ForwardHelper.forward(activity, sourceData);
    };

    public static CardShareManager getInstance() {
        return INSTANCE;
    }

    public ShareHandler getShareHandler() {
        return shareHandler;
    }
}
