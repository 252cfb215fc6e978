/*
 * Builds navigation drawer rows from a menu XML resource. The constructor walks the parser once,
 * turning each item element into a DrawerItem with its title string, icon and id, and getView
 * draws one row per item, coloring text and tinting icons by the dark flag. Parsing errors are
 * logged, and the items read before an error are kept.
 */
package dictionary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import wellefen.pack.lang.pt_BR.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Custom adapter based on xml menu
 */

public class NavDrawerAdapter extends BaseAdapter {

    /**
     * Filled once in the constructor and never changed afterwards, so positions stay stable.
     */
    private final ArrayList<DrawerItem> items;
    private final Context context;
    /**
     * True gives white text with plain icons; false gives black text with tinted icons.
     */
    private final boolean dark;

    public NavDrawerAdapter(final Context context, final int menuID, final boolean dark) {

        this.context = context;
        this.dark = dark;

        items = new ArrayList<>();

        final XmlResourceParser xml = context.getResources().getXml(menuID);
        try {

            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG && "item".equals(xml.getName())) {

                    final AttributeSet attrs = Xml.asAttributeSet(xml);
                    // Attributes are read in the android namespace; a missing one yields 0.
                    final int id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", 0);
                    // Every item except the search one is added, in document order.
                    if (id != R.id.menu_search) { // skip the search item

                        items.add(new DrawerItem(context.getString(attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "title", 0)),
                                attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "icon", 0), id));
                    }
                }

                eventType = xml.next();
            }
        }
        catch (XmlPullParserException | IOException e) {

            Log.e("NavDrawerListAdapter", e.getMessage());
        }

        // The parser is closed whether or not parsing failed.
        xml.close();
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(final int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {

        // Returns the menu resource id rather than the position, so it can be compared with R.id
        // values.
        return items.get(position).getId();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // A recycled row is reused as is; every field is set again below, so nothing from its
        // earlier item remains.
        if (convertView == null) {

            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.drawer_list_item, null);
        }

        final int ico = items.get(position).getIcon();
        final ImageView icon = convertView.findViewById(R.id.icon);
        // Icon 0 means the item declared no icon, and the image view is emptied.
        if (ico == 0)
            icon.setImageDrawable(null);
        else {

            icon.setImageResource(ico);
            if (!dark) {

                // Alpha 143 of 255 tints the icon a translucent black on the light theme.
                icon.setColorFilter(Color.argb(143, 0, 0, 0));
            }
        }
        final TextView itemText = convertView.findViewById(R.id.text);
        itemText.setText(items.get(position).getTitle());
        if (dark) {

            itemText.setTextColor(Color.WHITE);
        }
        else {

            itemText.setTextColor(Color.BLACK);
        }

        return convertView;
    }

    /**
     * Holder for one menu item; the id is the item's resource id.
     */
    public class DrawerItem {

        private String title;
        private int icon;
        private int id;

        public DrawerItem(final String title, final int icon, final int id) {

            this.title = title;
            this.icon = icon;
            this.id = id;
        }

        public String getTitle() {

            return this.title;
        }

        public int getIcon() {

            return this.icon;
        }

        public int getId() { return this.id; }
    }
}
