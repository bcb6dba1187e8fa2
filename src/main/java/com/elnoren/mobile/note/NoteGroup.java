/*
 * An immutable id and name pair. equals and hashCode use only the id, so two groups with the same
 * id and different names count as one key in a set or map.
 */
package com.elnoren.mobile.note;

/**
 * A group of notes to show (all, a friend's ...): its id and its name. Groups with the same id are
 * equal.
 */
public class NoteGroup {
    private final int id;
    private final String name;

    public NoteGroup(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NoteGroup && ((NoteGroup) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
