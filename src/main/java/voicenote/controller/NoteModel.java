package voicenote.controller;

public interface NoteModel {
}
