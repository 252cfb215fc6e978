package resources;

import wellefen.pack.lang.pt_BR.R;

/** The app's layout resources, under the names the screens use. */
public final class Layouts {
    public static final int activity_select_notes = R.layout.activity_select_notes;
    public static final int row = R.layout.row;
    public static final int row_compact = R.layout.row_compact;
    public static final int folder_item = R.layout.folder_item;
}
