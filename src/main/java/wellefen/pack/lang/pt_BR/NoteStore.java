package wellefen.pack.lang.pt_BR;

import android.app.Activity;
import android.content.Intent;

import database.NoteDatabase;

/**
 * The user's notes on words, shared by the screens that list or open them.
 */
public final class NoteStore {

    /** The notes, opened by the first screen that needs them. */
    public static NoteDatabase store;

    /** The folder, under the external storage, where copies of the notes file are saved. */
    public static final String dataSource = DictionaryBase.dictionaryDir;

    private NoteStore() {
    }

    /**
     * Opens EditNote on the note of a "lang|word" key; its result comes back under request code 6.
     */
    public static void openNote(String key, Activity activity) {
        if (store == null) {
            store = new NoteDatabase(activity);
        }
        int pos = key.indexOf('|');
        String lang = key.substring(0, pos);
        String word = key.substring(pos + 1);
        Intent intent = new Intent(activity, EditNote.class);
        intent.putExtra("lang", lang);
        intent.putExtra("word", word);
        intent.putExtra("note", store.getNoteText(lang, word));
        activity.startActivityForResult(intent, 6);
    }
}
