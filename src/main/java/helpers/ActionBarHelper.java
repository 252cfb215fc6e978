package helpers;

import android.content.Context;

import wellefen.pack.lang.pt_BR.R;

public final class ActionBarHelper {
    private ActionBarHelper() {
    }

    /** True on large screens, where a screen has no Up button. */
    public static boolean hideHomeButton(Context context) {
        return context.getResources().getBoolean(R.bool.is_tablet);
    }
}
