/*
 * Lists every dictionary entry by its index position. The row count comes from
 * Dictionary.getPrefixCount, which is 0 with no dictionary loaded, and each row's text is decoded
 * with Dictionary.getEntryText. Item and id are both the position itself.
 */
package dictionary;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Adapter for the word list.
 *
 */
public class WordListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final boolean darkTheme;

    public WordListAdapter(final Context context, boolean darkTheme) {
        super();
        inflater = LayoutInflater.from(context);
        this.darkTheme = darkTheme;
    }

    /**
     * Read on each call, so the list grows from empty once the dictionary loads and the adapter is
     * refreshed.
     */
    public int getCount() {
        return Dictionary.getPrefixCount();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses the recycled row view when one is given and inflates a new one only otherwise.
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_activated_1, parent, false);
        }
        final TextView textView = (TextView) view.findViewById(android.R.id.text1);
        StringBuilder text = Dictionary.getEntryText(position);
        if (text != null) {
            textView.setText(text.toString());
        } else {
            // On a null text, a recycled view keeps the text of its previous row.
            Log.d("IndexAdapter", "getView, invalid position: "+position);
        }
        // Dark theme gives white text here, the reverse of ConjugatorAdapter's content colour.
        if (darkTheme) {
            textView.setTextColor(Color.WHITE);
        } else {
            textView.setTextColor(Color.BLACK);
        }
        return view;
    }
}
