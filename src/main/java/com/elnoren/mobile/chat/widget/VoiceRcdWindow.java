/*
 * The panel shown while a voice message is recorded. setVoiceLevel and updateProgress redraw its
 * two text lines, and a cancel flag is kept for the recording code to set and read.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The window shown while a voice message is recorded: the voice level, the seconds recorded, and
 * whether releasing now cancels the recording.
 */
public class VoiceRcdWindow extends LinearLayout {
    private final TextView levelView;
    private final TextView timeView;
    private boolean cancelRecord;

    public VoiceRcdWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        levelView = new TextView(context);
        timeView = new TextView(context);
        addView(levelView);
        addView(timeView);
    }

    public void setVoiceLevel(int level) {
        // Draws the level as one '|' per unit, so level 3 shows "|||"; zero or a negative level
        // shows an empty line.
        StringBuilder bars = new StringBuilder();
        for (int i = 0; i < level; i++) {
            bars.append('|');
        }
        levelView.setText(bars);
    }

    /** The seconds left before the recording ends at 60. */
    public void updateProgress(int seconds) {
        // Appends a double quote as the seconds mark, so 12 shows as 12".
        timeView.setText(seconds + "\"");
    }

    public boolean isCancelRecord() {
        return cancelRecord;
    }

    /**
     * Only stores the flag; it changes nothing on screen.
     */
    public void setCancelRecord(boolean cancelRecord) {
        this.cancelRecord = cancelRecord;
    }
}
