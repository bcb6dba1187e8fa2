/*
 * Holds one process-wide list of listeners: pages register while they show a note and unregister
 * when done. The notify calls fan each event out to every registered listener, including the page
 * that sent it, which can tell it apart by from.
 */
package com.study.app.note;

import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;

import java.util.ArrayList;
import java.util.List;

import app.attachment.forward.PraiseListener;

/**
 * Keeps the pages that show a note in step: a page tells of the note's change or of its lock
 * while it works on the note, and the other registered pages hear it.
 */
public class NoteNotifier {

    private static final NoteNotifier INSTANCE = new NoteNotifier();
    private final List<PraiseListener> observers = new ArrayList<>();

    public static NoteNotifier getInstance() {
        return INSTANCE;
    }

    public void registerObserver(PraiseListener observer) {
        // Registering twice keeps one entry, so a listener is told only once per event.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(PraiseListener observer) {
        observers.remove(observer);
    }

    /** The note was praised or otherwise changed on the page from. */
    public void notifyNoteChanged(Note note, NotifyFrom from) {
        NoteInfo info = note instanceof NoteInfo ? (NoteInfo) note : NoteInfo.convertFromNote(note);
        // Iterating over a copy lets a listener unregister itself or others during the callback
        // without breaking the loop, and the note is converted to NoteInfo once for all listeners.
        for (PraiseListener observer : new ArrayList<>(observers)) {
            observer.onPraiseChanged(info, from);
        }
    }

    /** The page from locked the note while it works on it, or unlocked it. */
    public void notifyLoadingChanged(boolean locked, NotifyFrom from, Note note) {
        for (PraiseListener observer : new ArrayList<>(observers)) {
            observer.onCooperateChanged(locked, from);
        }
    }
}
