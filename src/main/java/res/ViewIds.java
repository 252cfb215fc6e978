package res;

import wellefen.pack.lang.pt_BR.R;

/** The app's id resources, under the names the screens use. */
public final class ViewIds {
    public static final int toolbar = R.id.toolbar;
    public static final int noteEdit = R.id.note_edit;
    public static final int wordEdit = R.id.word_edit;
    public static final int saveButton = R.id.save_button;
    public static final int menuShare = R.id.menu_share;
    public static final int menuDelete = R.id.menu_delete;
    public static final int listFragment = R.id.list_fragment;
    public static final int details = R.id.details;
    public static final int extraView = R.id.extra_view;
    public static final int randomOption = R.id.random_option;
    public static final int darkOption = R.id.dark_option;
}
