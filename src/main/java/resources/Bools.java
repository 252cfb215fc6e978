package resources;

import wellefen.pack.lang.pt_BR.R;

/** The app's bool resources, under the names the screens use. */
public final class Bools {
    /** The layout's large-screen flag (values-sw600dp), kept as is_tablet. */
    public static final int large_screen = R.bool.is_tablet;
}
