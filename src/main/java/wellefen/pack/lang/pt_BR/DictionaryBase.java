package wellefen.pack.lang.pt_BR;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;

import androidx.appcompat.app.AppCompatActivity;


import dictionary.UserDataStore;

/**
 * The main screen: looks words up and shows their definitions. DictionaryView adds the drawer and the
 * menus. Its statics (user data, theme colours, page building) serve the other screens too.
 */
public class DictionaryBase extends AppCompatActivity {

    /** History and bookmarks, opened by the first screen that needs them. */
    public static UserDataStore database;

    /** Folder of the local backup under the external storage. */
    public static final String dictionaryDir = "wellefen/pt_BR";

    /**
     * Page colours of each theme, by the "theme" preference: background, text, links, labels. The first
     * colour tells whether the theme is dark.
     */
    public static final int[][] themeColors = {
            {0xff000000, 0xffffffff, 0xff80cbc4, 0xffffd54f},
            {0xffffffff, 0xff000000, 0xff1565c0, 0xff6a1b9a},
    };

    /** The chosen theme's row in themeColors. */
    public static int themeIndex(SharedPreferences prefs) {
        try {
            int idx = Integer.parseInt(prefs.getString("theme", "0"));
            return idx >= 0 && idx < themeColors.length ? idx : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isDarkColor(int color) {
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) < 128;
    }

    private static String cssColor(int color) {
        return String.format("#%06x", color & 0xffffff);
    }

    /** The page style of a definition in the chosen theme's colours. */
    public static String buildPageCss(SharedPreferences prefs, Resources res) {
        int[] colors = themeColors[themeIndex(prefs)];
        return "body{background:" + cssColor(colors[0]) + ";color:" + cssColor(colors[1]) + ";}"
                + "a{color:" + cssColor(colors[2]) + ";}"
                + ".label{color:" + cssColor(colors[3]) + ";font-style:italic;}";
    }

    /**
     * A whole page around a definition's HTML (the headword, then "<hr>", then the entry). With
     * uppercase the headword is written in capitals.
     */
    public static String buildPageHtml(String body, boolean rightToLeft, String css, Context context, boolean uppercase) {
        if (uppercase) {
            int k = body.indexOf("<hr>");
            if (k != -1)
                body = body.substring(0, k).toUpperCase(Constants.LOCALE) + body.substring(k);
        }
        return "<html" + (rightToLeft ? " dir=\"rtl\"" : "") + "><head><meta charset=\"utf-8\"><style>" + css
                + "</style></head><body>" + body + "</body></html>";
    }

    public static boolean hasBackCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
