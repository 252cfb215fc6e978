/*
 * Renders each ListItem into a row that is either reused or newly inflated from the given layout,
 * drawing its text and detail in the colour passed at construction.
 */
package common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import wellefen.pack.lang.pt_BR.R;

/**
 * Icon-and-text rows for a dialog's list, in the text colour of the theme.
 */
public class ItemAdapter extends ArrayAdapter<ListItem> {
    private final int layout;
    private final int textColor;

    public ItemAdapter(Context context, int layout, List<ListItem> items, int textColor) {
        super(context, layout, items);
        this.layout = layout;
        this.textColor = textColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps whatever the previous item set, so every view below must be set
        // again on each call.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        ListItem item = getItem(position);
        TextView text = row.findViewById(R.id.item_text);
        // A null detail gives one line; otherwise the detail follows on a second line, such as a
        // file name above its date.
        text.setText(item.detail == null ? item.text : item.text + "\n" + item.detail);
        text.setTextColor(textColor);
        ImageView icon = row.findViewById(R.id.item_icon);
        // An icon of 0 hides the view rather than just skipping the image, which a recycled row
        // would otherwise still show.
        icon.setVisibility(item.icon == 0 ? View.GONE : View.VISIBLE);
        if (item.icon != 0) {
            icon.setImageResource(item.icon);
        }
        return row;
    }
}
