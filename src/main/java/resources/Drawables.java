package resources;

import wellefen.pack.lang.pt_BR.R;

/** The app's drawable resources, under the names the screens use. */
public final class Drawables {
    public static final int ic_folder = R.drawable.ic_folder;
}
