/*
 * Feeds an autocomplete dropdown with word suggestions from a dictionary content provider.
 * Filtering passes the typed text to runQueryOnBackgroundThread, and CursorAdapter then shows the
 * returned cursor's rows. Column 1 supplies both the text shown in each row and the string put
 * into the field when a row is picked.
 */
package dictionary;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.TextView;

public class WordSuggestionAdapter extends CursorAdapter implements Filterable {

    private final ContentResolver resolver;

    private final boolean highlightMatches;

    public WordSuggestionAdapter(final Context context, final boolean highlightMatches) {

        super(context, null, false);

        resolver = context.getContentResolver();
        this.highlightMatches = highlightMatches;
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {

        final LayoutInflater inflater = LayoutInflater.from(context);
        final TextView view = (TextView)inflater.inflate(android.R.layout.simple_dropdown_item_1line,
                parent, false);

        // Column index 1 is taken to hold the word; bindView sets it again when a view is reused.
        view.setText(cursor.getString(1));

        if (highlightMatches) {
            // Every row gets the dark background when highlightMatches is set, not just the rows
            // that match.
            view.setBackgroundColor(Color.DKGRAY);
        }

        return view;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        ((TextView)view).setText(cursor.getString(1));
    }

    /**
     * Gets a word of a current list pointed by the cursor.
     *
     * @param cursor the cursor pointing to the result list
     * @return a {@link String} of a word in position
     */
    public String getWord(final Cursor cursor) {
        return cursor.getString(1);
    }

    @Override
    public CharSequence convertToString(final Cursor cursor) {
        return getWord(cursor);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(final CharSequence constraint) {
        // A null constraint leaves this null, which CursorAdapter treats as an empty list.
        Cursor cursor = null;

        if (constraint != null) {

            final Uri uri = Uri
                    .parse("content://wellefen.pack.lang.pt_BR.DictionaryProvider/search_suggest_query");

            // The typed text is the only selection argument; projection, selection and sort order
            // are left to the provider.
            cursor = resolver.query(uri, null, null, new String[] {
                constraint.toString()
            }, null);
        }
        return cursor;
    }
}
