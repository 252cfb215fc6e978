package common;

import java.util.Locale;

public final class LocaleUtils {
    private LocaleUtils() {
    }

    /** The locale of a language code such as "pt" or "pt_BR". */
    public static Locale getLocale(String lang) {
        return Locale.forLanguageTag(lang.replace('_', '-'));
    }
}
