package resources;

import wellefen.pack.lang.pt_BR.R;

/** The app's menu resources, under the names the screens use. */
public final class Menus {
    public static final int select_notes = R.menu.select_notes;
}
