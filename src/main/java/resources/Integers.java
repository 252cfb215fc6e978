package resources;

import wellefen.pack.lang.pt_BR.R;

/** The app's integer resources, under the names the screens use. */
public final class Integers {
    public static final int notes_list = R.integer.notes_list;
}
