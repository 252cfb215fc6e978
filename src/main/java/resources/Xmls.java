package resources;

import wellefen.pack.lang.pt_BR.R;

/** The app's xml resources, under the names the screens use. */
public final class Xmls {
    public static final int file_paths = R.xml.file_paths;
}
