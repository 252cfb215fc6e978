/*
 * Stores the user's word history and bookmarks in two SQLite tables, History and Bookmarks, each
 * holding a word and a timestamp. Every method gets a readable or writable database from one
 * process-wide helper on each call, so callers need no open or close step. The add methods first
 * delete any row whose word LIKE-matches, so re-adding a word moves it to the new timestamp
 * instead of duplicating it. trimHistory caps the history by dropping the oldest timestamps. The
 * migrate methods fill a table from a string list only while that table is empty.
 */
package dictionary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UserDataStore {

    /**
     * Shared singleton from getInstance, so every UserDataStore in the process works on the same
     * database.
     */
    private final UserDatabaseHelper dbHelper;

    public UserDataStore(final Context context) {
        dbHelper = UserDatabaseHelper.getInstance(context);
    }

    /**
     * Runs SQLite's integrity check on the readable database; true means no problem was found.
     */
    public boolean checkIntegrity() {
        return dbHelper.getReadableDatabase().isDatabaseIntegrityOk();
    }

    /**
     * VACUUM rebuilds the database file to reclaim free pages; SQLite rejects it inside an open
     * transaction.
     */
    public void vacuum() {
        dbHelper.getWritableDatabase().execSQL("VACUUM");
    }

    /**
     * With a null where clause every row is removed; returns the number of rows deleted.
     */
    public int clearHistory() {

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete(UserDatabaseHelper.HISTORY_TABLE, null, null);
    }

    /**
     * Returns the new row id, or -1 if the insert fails; timestamp is stored as given, in whatever
     * unit the caller uses.
     */
    public long addHistory(final String word, final long timestamp) {

        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        // SQLite LIKE ignores case for ASCII letters and treats % and _ in word as wildcards, so
        // this can remove rows for other spellings too.
        db.delete(UserDatabaseHelper.HISTORY_TABLE, "word LIKE ?", new String[] {
            word
        });

        final ContentValues values = new ContentValues();
        values.put("word", word);
        values.put("timestamp", timestamp);
        return db.insertWithOnConflict(UserDatabaseHelper.HISTORY_TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Keeps at most max rows; zero empties the table. For 12 rows and max 10, the query below
     * picks the 2 oldest by timestamp and deletes each by word. A negative max makes the LIMIT
     * exceed the row count, so every row is deleted.
     */
    public void trimHistory(final int max) {

        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (max == 0) {
            db.delete(UserDatabaseHelper.HISTORY_TABLE, null, null);
        } else {
            // Counts rows by loading the whole table. The cursor is closed at once and then
            // reassigned, so the finally block closes whichever cursor is current.
            Cursor cursor = db.rawQuery("SELECT * FROM " + UserDatabaseHelper.HISTORY_TABLE, null);
            try {

                final int count = cursor.getCount();
                cursor.close();

                if (count > max) {

                    // remove the oldest entries exceeding the maximum
                    cursor = db.rawQuery("SELECT * FROM " + UserDatabaseHelper.HISTORY_TABLE
                            + " ORDER BY timestamp ASC LIMIT " + (count - max), null);
                    // The column index is looked up by name, so it does not depend on column
                    // order.
                    final int idx = cursor.getColumnIndex("word");

                    if (cursor.moveToFirst()) {
                        do {
                            // Deleting by word rather than _id removes every row whose word
                            // LIKE-matches, so more than count - max rows can go.
                            db.delete(UserDatabaseHelper.HISTORY_TABLE, "word LIKE ?", new String[] {
                                cursor.getString(idx)
                            });
                        } while (cursor.moveToNext());
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Returns the number of rows deleted, 0 when no word matched.
     */
    public int removeHistory(final String word) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete(UserDatabaseHelper.HISTORY_TABLE, "word LIKE ?", new String[] {
            word
        });
    }

    /**
     * Newest first by timestamp; empty list when the table is empty. Rows with equal timestamps
     * come back in an unspecified order.
     */
    public ArrayList<String> getHistory() {

        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final ArrayList<String> result = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT * FROM " + UserDatabaseHelper.HISTORY_TABLE
                + " ORDER BY timestamp DESC", null);

        try {

            final int idx = cursor.getColumnIndex("word");

            if (cursor.moveToFirst()) {
                do {
                    result.add(cursor.getString(idx));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Counts by fetching every row and reading the cursor size.
     */
    public int getHistoryCount() {

        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final Cursor cursor = db.rawQuery("SELECT * FROM " + UserDatabaseHelper.HISTORY_TABLE,
                null);

        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Seeds history only when the table is empty, so calling it again does not duplicate entries.
     * entries is read as newest first: with 3 entries and now = 1000 seconds they get 1000, 999
     * and 998, so getHistory returns them in list order.
     */
    public void migrateHistory(final List<String> entries) {

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final Cursor cursor = db.rawQuery("SELECT * FROM " + UserDatabaseHelper.HISTORY_TABLE, null);

        try {
            Log.d("UserDB", "history table is empty: " + (cursor.getCount() == 0));
            if (cursor.getCount() == 0) {

                final String[] array = entries.toArray(new String[entries.size()]);
                // Seconds, not milliseconds; each later entry gets one second less.
                final long currentTimestamp = System.currentTimeMillis() / 1000;

                // add the history elements with decreasing timestamp values, to
                // retain the order
                for (int i = 0; i < array.length; ++i) {

                    final ContentValues values = new ContentValues();

                    values.put("word", array[i]);
                    values.put("timestamp", (currentTimestamp - i));

                    db.insertWithOnConflict(UserDatabaseHelper.HISTORY_TABLE, null, values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                }
            }

        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the number of bookmark rows removed.
     */
    public int clearBookmarks() {

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete(UserDatabaseHelper.BOOKMARKS_TABLE, null, null);
    }

    /**
     * Same delete-then-insert step as addHistory, so a word keeps at most one bookmark row.
     */
    public long addBookmark(final String word, final long timestamp) {

        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.delete(UserDatabaseHelper.BOOKMARKS_TABLE, "word LIKE ?", new String[] {
            word
        });

        final ContentValues values = new ContentValues();
        values.put("word", word);
        values.put("timestamp", timestamp);
        return db.insertWithOnConflict(UserDatabaseHelper.BOOKMARKS_TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * For each string in array, statementMatcher gets the compiled insert and the string; when it
     * returns true the insert runs and its bindings are cleared. No existing row is removed first,
     * unlike addBookmark. All inserts share one transaction and are committed together.
     */
    public void bindBookmarks(final JSONArray array, final StatementMatcher statementMatcher)
            throws JSONException {

        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.beginTransaction();
        final SQLiteStatement stmt = db
                .compileStatement("INSERT INTO Bookmarks (word, timestamp) VALUES (?, ?)");

        for (int i = 0; i < array.length(); ++i) {
            if (statementMatcher.matches(stmt, array.getString(i))) {
                stmt.execute();
                stmt.clearBindings();
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        stmt.close();
    }

    public int removeBookmark(final String word) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete(UserDatabaseHelper.BOOKMARKS_TABLE, "word LIKE ?", new String[] {
            word
        });
    }

    /**
     * Uses = rather than LIKE, so with the default BINARY collation the match is case-sensitive,
     * unlike add and remove.
     */
    public boolean hasBookmark(final String word) {

        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final Cursor cursor = db.rawQuery("SELECT * FROM " + UserDatabaseHelper.BOOKMARKS_TABLE
                + " WHERE word = ?", new String[] {
            word
        });

        try {
            return (cursor.moveToFirst());
        } finally {
            cursor.close();
        }
    }

    /**
     * With withTimestamp each item is "word|timestamp", for example "casa|1234". With no ORDER BY,
     * rows come back in whatever order SQLite returns them.
     */
    public ArrayList<String> getBookmarks(final boolean withTimestamp) {

        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final ArrayList<String> result = new ArrayList<>();

        final Cursor cursor = db
                .rawQuery("SELECT * FROM " + UserDatabaseHelper.BOOKMARKS_TABLE, null);
        try {

            final int idx = cursor.getColumnIndex("word");
            final int timeIdx = cursor.getColumnIndex("timestamp");

            if (cursor.moveToFirst()) {
                do {

                    if (withTimestamp) {
                        // The integer timestamp is read with getString, so it appears as its
                        // decimal text.
                        result.add(cursor.getString(idx) + '|' + cursor.getString(timeIdx));
                    } else {
                        result.add(cursor.getString(idx));
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Builds "word|timestamp" strings and sorts them with the caller's comparator, which must
     * handle that joined form. Returns an empty array when there are no bookmarks.
     */
    public String[] getSortedBookmarks(final Comparator<String> comparator) {

        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<String> result = new ArrayList<>();

        final Cursor cursor = db
                .rawQuery("SELECT * FROM " + UserDatabaseHelper.BOOKMARKS_TABLE, null);
        try {

            final int idx = cursor.getColumnIndex("word");
            final int timeIdx = cursor.getColumnIndex("timestamp");

            if (cursor.moveToFirst()) {
                do {
                    result.add(cursor.getString(idx) + '|' + cursor.getString(timeIdx));
                } while (cursor.moveToNext());
            }

            final String[] array = result.toArray(new String[result.size()]);

            Arrays.sort(array, comparator);
            return array;
        } finally {
            cursor.close();
        }
    }

    /**
     * Counts by fetching every bookmark row.
     */
    public int getBookmarkCount() {

        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final Cursor cursor = db
                .rawQuery("SELECT * FROM " + UserDatabaseHelper.BOOKMARKS_TABLE, null);

        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Seeds bookmarks only when the table is empty. Each entry must be "word|timestamp".
     */
    public void migrateBookmarks(final List<String> entries) {

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final Cursor cursor = db.rawQuery("SELECT * FROM " + UserDatabaseHelper.BOOKMARKS_TABLE,
                null);

        try {
            Log.d("UserDB", "bookmarks table is empty: " + (cursor.getCount() == 0));
            if (cursor.getCount() == 0) {

                final String[] array = entries.toArray(new String[entries.size()]);

                for (final String entry : array) {

                    final ContentValues values = new ContentValues();

                    // Splits at the last '|', so a word may contain '|': "a|b|42" gives word "a|b"
                    // and timestamp "42". An entry with no '|' gives -1 here, and substring then
                    // throws StringIndexOutOfBoundsException.
                    final int pos = entry.lastIndexOf("|");
                    final String word = entry.substring(0, pos);
                    final String timestamp = entry.substring(pos + 1);

                    Log.d("UserDB", "migrating: " + word + " @ " + timestamp);

                    values.put("word", word);
                    // Stored as text, but the INTEGER column affinity makes SQLite save numeric
                    // text as an integer.
                    values.put("timestamp", timestamp);

                    db.insertWithOnConflict(UserDatabaseHelper.BOOKMARKS_TABLE, null, values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                }
            }

        } finally {
            cursor.close();
        }
    }

    /**
     * Opens user.db at schema version 1. getInstance makes sure one instance serves the whole
     * process.
     */
    static class UserDatabaseHelper extends SQLiteOpenHelper {

        public static final String HISTORY_TABLE = "History";

        public static final String BOOKMARKS_TABLE = "Bookmarks";

        private UserDatabaseHelper(final Context context) {
            super(context, "user.db", null, 1);
        }

        private static UserDatabaseHelper instance;

        public static synchronized UserDatabaseHelper getInstance(final Context context) {

            if (instance == null) {
                // Keeps the application context rather than the caller's, since the instance lives
                // as long as the process.
                instance = new UserDatabaseHelper(context.getApplicationContext());
            }
            return instance;
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            // Runs only when user.db does not exist yet; both tables get the same three columns.
            db.execSQL("CREATE TABLE " + HISTORY_TABLE
                    + " (_id INTEGER PRIMARY KEY, word TEXT, timestamp INTEGER)");
            db.execSQL("CREATE TABLE " + BOOKMARKS_TABLE
                    + " (_id INTEGER PRIMARY KEY, word TEXT, timestamp INTEGER)");
        }

        /**
         * An empty body means raising the version number would leave the schema unchanged.
         */
        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        }
    }
}
