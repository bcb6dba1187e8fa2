/*
 * Only declares ActionListener, which the note body's views call and the detail screen implements.
 * Only onOpenEditor, onRewardListClick and onReport carry data; the others are bare signals.
 */
package com.elnoren.mobile.note.widget;

import com.elnoren.mobile.note.NoteInfo;

/**
 * The body of a note in its detail list; its listener tells the screen what the user did with the note.
 */
public class ViewNoteBody {

    /**
     * Taps on the note's body, author, reward and menu.
     */
    public interface ActionListener {
        void onOpenEditor(int type);

        void onRewardListClick(int position);

        void onLoadReplies();

        void onReset();

        void onShowEditor();

        void onAuthorClick();

        void onDelete();

        void onReport(NoteInfo noteInfo);

        void onBodyClick();

        void onReward();
    }
}
