package res;

import wellefen.pack.lang.pt_BR.R;

/** The app's menu resources, under the names the screens use. */
public final class MenuIds {
    public static final int editNoteMenu = R.menu.edit_note_menu;
}
