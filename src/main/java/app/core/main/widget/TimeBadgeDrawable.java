/*
 * Draws a pill-shaped badge whose size comes from the text it holds. The padding is a third of the
 * text size, the width fits the measured text plus padding on both sides, and the height fits the
 * font's line plus one padding. Callers set the text size, colour and text first, then read the
 * intrinsic size to lay the badge out. draw always anchors the badge at the top-left of its bounds
 * at that intrinsic size, whatever the bounds' own size.
 */
package app.core.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * A small rounded badge with a text, such as a time, in white on the badge colour. It is drawn at the
 * top of its bounds, so extra height below the badge stays empty.
 */
public class TimeBadgeDrawable extends Drawable {
    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public TimeBadgeDrawable(Context context) {
        this.context = context;
        // The text is always white; setColor changes only the badge fill.
        textPaint.setColor(0xFFFFFFFF);
    }

    /** The text size, in sp. */
    public void setTextSize(float size) {
        // Converts sp to pixels with the display metrics, so the badge follows the user's font
        // scale. Until this is called, the paint's default text size applies.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                context.getResources().getDisplayMetrics()));
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    private int padding() {
        // Truncated to whole pixels; for example, a 30 px text size gives 10 px padding, and 32 px
        // gives 10 as well.
        return (int) (textPaint.getTextSize() / 3);
    }

    @Override
    public int getIntrinsicWidth() {
        // For example, text measured at 41.2 px with 10 px padding gives 42 + 20 = 62 px.
        return (int) Math.ceil(textPaint.measureText(text)) + 2 * padding();
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Only one padding is added here, against two for the width, so the badge is wider than
        // its text line by more than it is taller.
        return (int) Math.ceil(metrics.descent - metrics.ascent) + padding();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        RectF badge = new RectF(bounds.left, bounds.top, bounds.left + getIntrinsicWidth(),
                bounds.top + getIntrinsicHeight());
        // Half the height makes the short ends full semicircles.
        float radius = badge.height() / 2;
        canvas.drawRoundRect(badge, radius, radius, paint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Centres the text vertically: ascent is negative, so with ascent -28 and descent 7 the
        // baseline sits 10.5 px below the badge centre.
        float baseline = badge.centerY() - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(text, badge.left + padding(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the fill is filtered; the text stays white.
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
