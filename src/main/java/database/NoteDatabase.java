package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The notes on words and the folders that hold them, in one SQLite file. A note is keyed by lang
 * and word; its folder is a folder name or " Home". Folders carry a type, the list they belong to
 * (the notes list passes 2).
 */
public class NoteDatabase {

    /** The folder of notes that are in no folder of their own. */
    private static final String HOME = " Home";

    private final NoteDatabaseHelper dbHelper;

    /** Binds one imported row to the insert statement; false skips the row. */
    public interface RowBinder {
        boolean bind(SQLiteStatement statement, JSONArray row);
    }

    public NoteDatabase(final Context context) {
        dbHelper = new NoteDatabaseHelper(context.getApplicationContext());
    }

    /** Adds the names of the folders of the given type to out. */
    public void loadTitles(final ArrayList<String> out, final int type) {
        final Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "SELECT name FROM Folders WHERE type = ?", new String[] {String.valueOf(type)});
        try {
            while (cursor.moveToNext()) {
                out.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
    }

    private boolean hasFolder(final String name, final int type) {
        return DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), "Folders",
                "name = ? AND type = ?", new String[] {name, String.valueOf(type)}) > 0;
    }

    /** A blank name, a name taken by another folder, or Home's own name is refused. */
    private boolean isFreeName(final String name, final int type) {
        return name != null && !name.trim().isEmpty() && !HOME.equals(name) && !hasFolder(name, type);
    }

    public boolean addFolder(final String name, final int type, final long timestamp) {
        if (!isFreeName(name, type)) {
            return false;
        }
        final ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("type", type);
        values.put("timestamp", timestamp);
        return dbHelper.getWritableDatabase().insert("Folders", null, values) != -1;
    }

    /** The folder's notes move with it to the new name. */
    public boolean renameFolder(final String oldName, final String newName, final int type) {
        if (!isFreeName(newName, type)) {
            return false;
        }
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final ContentValues folder = new ContentValues();
            folder.put("name", newName);
            if (db.update("Folders", folder, "name = ? AND type = ?",
                    new String[] {oldName, String.valueOf(type)}) == 0) {
                return false;
            }
            final ContentValues notes = new ContentValues();
            notes.put("folder", newName);
            db.update("Notes", notes, "folder = ?", new String[] {oldName});
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /** The folder's notes are kept: they go back to Home. */
    public void deleteFolder(final String name, final int type) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("Folders", "name = ? AND type = ?", new String[] {name, String.valueOf(type)});
            final ContentValues notes = new ContentValues();
            notes.put("folder", HOME);
            db.update("Notes", notes, "folder = ?", new String[] {name});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the note's text and its two further fields (the callers pass ""). An existing note
     * keeps its folder; a new one goes to Home.
     */
    public void saveNote(final String lang, final String word, final String note,
                         final String extra1, final String extra2, final long timestamp) {
        final ContentValues values = new ContentValues();
        values.put("note", note);
        values.put("extra1", extra1);
        values.put("extra2", extra2);
        values.put("timestamp", timestamp);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.update("Notes", values, "lang = ? AND word = ?", new String[] {lang, word}) == 0) {
            values.put("lang", lang);
            values.put("word", word);
            db.insert("Notes", null, values);
        }
    }

    /** Moves a note into a folder. False when there is no such note. */
    public boolean updateNote(final String lang, final String word, final String folder,
                              final long timestamp) {
        final ContentValues values = new ContentValues();
        values.put("folder", folder);
        values.put("timestamp", timestamp);
        return dbHelper.getWritableDatabase().update("Notes", values, "lang = ? AND word = ?",
                new String[] {lang, word}) > 0;
    }

    public void deleteNote(final String lang, final String word) {
        dbHelper.getWritableDatabase().delete("Notes", "lang = ? AND word = ?", new String[] {lang, word});
    }

    public boolean exists(final String lang, final String word) {
        return DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), "Notes",
                "lang = ? AND word = ?", new String[] {lang, word}) > 0;
    }

    /** Null when there is no such note. */
    public String getNoteText(final String lang, final String word) {
        final Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "SELECT note FROM Notes WHERE lang = ? AND word = ?", new String[] {lang, word});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The number of notes in the folder. */
    public int countIn(final String folder) {
        return (int) DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), "Notes",
                "folder = ?", new String[] {folder});
    }

    /** The folder's notes as "lang|word|timestamp", in the comparator's order. */
    public String[] listSorted(final Comparator<String> comparator, final String folder) {
        final ArrayList<String> result = new ArrayList<>();
        final Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "SELECT lang, word, timestamp FROM Notes WHERE folder = ?", new String[] {folder});
        try {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0) + '|' + cursor.getString(1) + '|' + cursor.getLong(2));
            }
        } finally {
            cursor.close();
        }
        final String[] array = result.toArray(new String[0]);
        Arrays.sort(array, comparator);
        return array;
    }

    /** Every note as [lang, word, timestamp, note, extra1, extra2], the row importRows takes. */
    public JSONArray exportNotes() {
        final JSONArray rows = new JSONArray();
        final Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "SELECT lang, word, timestamp, note, extra1, extra2 FROM Notes", null);
        try {
            while (cursor.moveToNext()) {
                final JSONArray row = new JSONArray();
                for (int i = 0; i < 6; i++) {
                    row.put(i == 2 ? cursor.getLong(i) : cursor.getString(i));
                }
                rows.put(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * Inserts, in one transaction, each row the binder binds. Imported notes go to Home.
     */
    public void importRows(final JSONArray rows, final RowBinder binder) throws JSONException {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final SQLiteStatement statement = db.compileStatement(
                    "INSERT INTO Notes (lang, word, timestamp, note, extra1, extra2) VALUES (?, ?, ?, ?, ?, ?)");
            for (int i = 0; i < rows.length(); ++i) {
                if (binder.bind(statement, rows.getJSONArray(i))) {
                    statement.executeInsert();
                }
                statement.clearBindings();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Removes every note and every folder. */
    public void deleteAll() {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("Notes", null, null);
        db.delete("Folders", null, null);
    }

    static class NoteDatabaseHelper extends SQLiteOpenHelper {

        NoteDatabaseHelper(final Context context) {
            super(context, "notes.db", null, 1);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Notes (_id INTEGER PRIMARY KEY, lang TEXT, word TEXT,"
                    + " timestamp INTEGER, note TEXT, extra1 TEXT, extra2 TEXT,"
                    + " folder TEXT NOT NULL DEFAULT '" + HOME + "', UNIQUE (lang, word))");
            db.execSQL("CREATE TABLE Folders (_id INTEGER PRIMARY KEY, name TEXT,"
                    + " type INTEGER, timestamp INTEGER)");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        }
    }
}
