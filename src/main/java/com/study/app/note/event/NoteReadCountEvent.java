/*
 * Carries a note's read count to subscribers; its three fields are set once in the constructor and
 * only read afterwards.
 */
package com.study.app.note.event;

/**
 * Posted, sticky, with the count of readers of a note; type 2 is a note.
 */
public class NoteReadCountEvent {

    private final String noteCid;
    private final int type;
    private final int readCount;

    public NoteReadCountEvent(String noteCid, int type, int readCount) {
        this.noteCid = noteCid;
        this.type = type;
        this.readCount = readCount;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public int getType() {
        return type;
    }

    public int getReadCount() {
        return readCount;
    }
}
