/*
 * Answers search-suggestion queries: each call builds a new MatrixCursor with the four suggestion
 * columns and has Dictionary.matchWords fill it from the typed text, passing 20 as the limit. The
 * URI, projection, selection and sort order are ignored, no state is kept between calls, and every
 * write method throws.
 */
package wellefen.pack.lang.pt_BR;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import dictionary.Dictionary;

/**
 * Word suggestions for the search box and WordSuggestionAdapter:
 * content://wellefen.pack.lang.pt_BR.DictionaryProvider/search_suggest_query with the typed text as the
 * selection argument. Column 1 holds the word.
 */
public class DictionaryProvider extends ContentProvider {

    /**
     * Readers take the word by index, as DictionaryTest's column helper reads index 1, so
     * SUGGEST_COLUMN_TEXT_1 must stay second.
     */
    private static final String[] COLUMNS = {BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, SearchManager.SUGGEST_COLUMN_SHORTCUT_ID};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        // Without a selection argument the cursor goes back empty, never null, so callers can
        // iterate it without a check.
        if (selectionArgs != null && selectionArgs.length > 0)
            Dictionary.matchWords(cursor, selectionArgs[0], 20);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return SearchManager.SUGGEST_MIME_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
