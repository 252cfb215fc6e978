package common;

import android.content.Intent;

import org.json.JSONException;

/**
 * The screen a FileTransfer works for: it starts the file pickers and turns the notes into the
 * file's text and back.
 */
public interface NoteListHost {
    /** Starts the share chooser for an exported file (request code 42). */
    void launchExportIntent(Intent intent);

    /** Starts the picker of a document to import (request code 44). */
    void launchDocumentIntent(Intent intent);

    /** Starts the creation of a document to export into (request code 43); false if none can. */
    boolean launchSafIntent(Intent intent);

    String exportNotesJson() throws JSONException;

    /** False when the text holds no notes. */
    boolean importNotesJson(String jsonStr) throws JSONException;
}
