package res;

import wellefen.pack.lang.pt_BR.R;

/** The app's colour resources, under the names the screens use. */
public final class ColorIds {
    public static final int colorPrimary = R.color.list_primary;
}
