package helpers;

import android.content.Context;

import resources.Bools;

public final class ActionBarHelper {
    private ActionBarHelper() {
    }

    /** True on large screens, where a screen has no Up button. */
    public static boolean hideHomeButton(Context context) {
        return context.getResources().getBoolean(Bools.large_screen);
    }
}
