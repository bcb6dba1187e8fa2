/*
 * Scans a spannable text three times, for web addresses, then e-mail addresses, then phone
 * numbers. Each match gets a ClickableSpan unless a clickable or replacement span already overlaps
 * it. Because the passes run in this order, a range already linked as a web address is not linked
 * again as an e-mail address or phone number. Each span keeps its matched text and kind and
 * reports them to the listener when tapped.
 */
package app.common.util;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ReplacementSpan;
import android.util.Patterns;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the web addresses, e-mail addresses and phone numbers in a text tappable, telling a listener
 * which one was tapped. Text that already has a tappable span or an image keeps it.
 */
public class LinkHelper {

    /** Told which link was tapped. */
    public interface LinkClickListener {
        void onPhoneClick(String phone);

        void onUrlClick(String url);

        void onEmailClick(String email);
    }

    /**
     * Adds the link spans to the text; linkColor colours them, or null for the text's own link colour.
     */
    public static void addLinks(Spannable text, LinkClickListener listener, Integer linkColor) {
        // Order matters: web addresses claim their ranges before the e-mail and phone passes see
        // them.
        addLinks(text, Patterns.WEB_URL, 0, listener, linkColor);
        addLinks(text, Patterns.EMAIL_ADDRESS, 1, listener, linkColor);
        addLinks(text, Patterns.PHONE, 2, listener, linkColor);
    }

    private static void addLinks(Spannable text, Pattern pattern, final int kind,
                                 final LinkClickListener listener, final Integer linkColor) {
        // Matching runs on a String copy. Spans added during the loop do not change the
        // characters, so the match offsets stay valid.
        Matcher matcher = pattern.matcher(text.toString());
        while (matcher.find()) {
            final int start = matcher.start();
            final int end = matcher.end();
            // getSpans returns any span that overlaps the range, so a match that overlaps an
            // existing link or image is skipped as a whole.
            if (text.getSpans(start, end, ClickableSpan.class).length > 0
                    || text.getSpans(start, end, ReplacementSpan.class).length > 0) {
                continue;
            }
            // Captured as final so each span reports exactly the text that matched.
            final String link = matcher.group();
            // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the link.
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // With a null listener the links are still styled but do nothing when tapped.
                    if (listener == null) {
                        return;
                    }
                    // kind follows the order of the public addLinks: 0 is a web address, 1 an
                    // e-mail address, and any other value a phone number.
                    if (kind == 0) {
                        listener.onUrlClick(link);
                    } else if (kind == 1) {
                        listener.onEmailClick(link);
                    } else {
                        listener.onPhoneClick(link);
                    }
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    // The base call applies the default link colour and underline. linkColor then
                    // replaces only the colour.
                    super.updateDrawState(paint);
                    if (linkColor != null) {
                        paint.setColor(linkColor);
                    }
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
