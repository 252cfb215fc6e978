package util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.LinkedHashMap;

/**
 * Adapter for a list of words read from a Source. Each row's tag is an Entry with its word. The
 * initial letters of keyPositions, in their order, are the sections of the fast scroller.
 */
public class WordList extends BaseAdapter implements SectionIndexer {

    /** The words of the list, by position. */
    public interface Source {
        String get(int index);
        int size();
    }

    /** The tag of a row: the word it shows. */
    public static final class Entry {
        private final String word;

        Entry(String word) {
            this.word = word;
        }

        public String word() {
            return word;
        }
    }

    private final LayoutInflater inflater;
    private final boolean darkTheme;
    private final Source source;
    private final Character[] sections;
    private final Integer[] positions;

    /** keyPositions maps initial letters to the position of their first word; it may be null. */
    public WordList(final Context context, boolean darkTheme, Source source, LinkedHashMap<Character,Integer> keyPositions) {
        super();
        inflater = LayoutInflater.from(context);
        this.darkTheme = darkTheme;
        this.source = source;
        if (keyPositions == null)
            keyPositions = new LinkedHashMap<>();
        sections = keyPositions.keySet().toArray(new Character[0]);
        positions = keyPositions.values().toArray(new Integer[0]);
    }

    public int getCount() {
        return source.size();
    }

    public Object getItem(int position) {
        return source.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_activated_1, parent, false);
        }
        final TextView textView = (TextView) view.findViewById(android.R.id.text1);
        final String word = source.get(position);
        textView.setText(word);
        textView.setTextColor(darkTheme ? Color.WHITE : Color.BLACK);
        view.setTag(new Entry(word));
        return view;
    }

    public Object[] getSections() {
        return sections;
    }

    public int getPositionForSection(int section) {
        if (positions.length == 0)
            return 0;
        return positions[Math.max(0, Math.min(section, positions.length - 1))];
    }

    /** The last section that starts at or before the position. */
    public int getSectionForPosition(int position) {
        int section = 0;
        while (section + 1 < positions.length && positions[section + 1] <= position)
            section++;
        return section;
    }
}
