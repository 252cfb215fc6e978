/*
 * Copies a fixed list of preference keys between SharedPreferences and a JSONObject. Export
 * filters getAll by the list. Import writes only listed keys, picks the setter from each JSON
 * value's runtime type, and applies all of them through one editor.
 */
package dictionary;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exports/imports preferences data in JSON format
 */

public class PreferencesBackup {

    /**
     * Only these 27 keys are exported or imported; any other key, in either direction, is ignored.
     */
    private static final String[] allowedKeys = {"theme", "text_color", "hyperlink_color", "generic_color", "expandall",
            "fontsize2", "backbutton_action", "mainfab_action", "shake_action", "tts_play", "tts_language", "tts_rate",
            "tts_enable", "uppercase", "interlinea", "drawer_used", "first_date", "backup_time",
            "backup_origin", "disabled_items", "promo", "old_ui", "old_home", "persistent_search",
            "history_size", "orientation", "start_up"
    };

    /**
     * A list view over the array; contains is a linear scan.
     */
    private static final List<String> allowedKeySet = Arrays.asList(allowedKeys);

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static JSONObject exportPreferences(SharedPreferences preferences) throws JSONException {

        Map prefMap = preferences.getAll();
        JSONObject prefObject = null;
        // A null map gives null rather than an empty object.
        if (prefMap != null) {

            prefObject = new JSONObject();
            for (Map.Entry<String, ?> en : (Set<Map.Entry<String, ?>>) prefMap.entrySet()) {

                if (allowedKeySet.contains(en.getKey())) {

                    prefObject.put(en.getKey(), en.getValue());
                }
            }

        }

        return prefObject;
    }

    public static void importPreferences(JSONObject prefObject, SharedPreferences preferences) throws JSONException {

        SharedPreferences.Editor e = preferences.edit();
        Iterator<String> iter = prefObject.keys();
        String key;
        Object value;
        while (iter.hasNext()) {

            key = iter.next();
            value = prefObject.get(key);
            // Keys absent from the JSON keep their current values; nothing is removed.
            if (allowedKeySet.contains(key)) {
                if (value instanceof Boolean) {

                    e.putBoolean(key, (Boolean) value);

                }
                else if (value instanceof String) {

                    e.putString(key, (String) value);

                }
                else if (value instanceof Integer) {

                    e.putInt(key, (Integer) value);

                }
                else if (value instanceof Long) {

                    e.putLong(key, (Long) value);

                }
                else {

                    // Other types, such as Double or nested JSON, are logged and skipped.
                    Log.w("Preferences", "decodeBackup, unexpected pref: " + key);
                }
            }
        }
        // apply saves all edits together in the background and reports no failure.
        e.apply();
    }
}
