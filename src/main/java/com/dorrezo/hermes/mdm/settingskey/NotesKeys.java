package com.dorrezo.hermes.mdm.settingskey;

/**
 * Notes preference keys taken from the notes_settings section; the notes screens keep no
 * preferences of their own, so there are none.
 */
public class NotesKeys {
    public static final String[] notesKeys = {
    };
}
