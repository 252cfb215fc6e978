package res;

import wellefen.pack.lang.pt_BR.R;

/** The app's layout resources, under the names the screens use. */
public final class LayoutIds {
    public static final int editNote = R.layout.edit_note;
    public static final int editNewNote = R.layout.edit_new_note;
    public static final int showList = R.layout.show_list;
    public static final int widgetConfigure = R.layout.widget_configure;
}
