package com.selnevio.recordereditor.entity;

/**
 * One voice note of a recording, as the synced class hands it on.
 */
public class VoiceNoteItem {
}
