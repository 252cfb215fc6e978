package dictionary;

import android.content.Context;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Test helper: reads assets/pdict6i.jet with DictionaryReader, as Dictionary.loadDictionary does
 * after its check, and puts it into Dictionary's static state, so that loadDictionary returns
 * loaded by its own first line.
 */
public class TestDictionary {

    public static void load(Context context) throws Exception {
        try (InputStream in = context.getAssets().open("pdict6i.jet")) {
            load(in);
        }
    }

    @SuppressWarnings("unchecked")
    static void load(InputStream in) throws Exception {
        DictionaryReader reader = new DictionaryReader();
        reader.readHeader(new DataInputStream(new GZIPInputStream(in, 8192)));
        set("wordIndex", reader);
        set("cache", new Dictionary.ContentCache());
        set("status", Dictionary.DictStatus.loaded);
        set("lastPrefix", null);
        Dictionary.loadState = 0;
        // The header strings loadDictionary reads: templates "{{name}}body" and "tag:value".
        Map<String, String> templates = (Map<String, String>) get("templates");
        for (String header : reader.headers) {
            String value = header.substring(header.indexOf(':') + 1).trim();
            if (header.startsWith("{{")) {
                int k = header.indexOf("}}") + 2;
                templates.put(header.substring(0, k), header.substring(k));
            } else if (header.startsWith("langcode:")) set("langCode", value);
            else if (header.startsWith("optionals:")) Dictionary.optionalWords = value.split(",");
            else if (header.startsWith("specialdates:")) Dictionary.specialDates = value;
            else if (header.startsWith("blacklist:")) Dictionary.blacklist = value;
        }
    }

    /** Starts each test with no history or bookmarks: the store and its helper are process-wide singletons. */
    public static void resetUserData() throws Exception {
        wellefen.pack.lang.pt_BR.DictionaryBase.database = null;
        Field instance = UserDataStore.UserDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field f = Dictionary.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(String name) throws Exception {
        return field(name).get(null);
    }

    private static void set(String name, Object value) throws Exception {
        field(name).set(null, value);
    }
}
