package dictionary.conjugation;

import android.util.Log;

import java.util.List;
import java.util.TreeMap;

import dictionary.ConjugationRow;

public abstract class Conjugator {

    /**
     * Check whether the word can be conjugated.
     */
    public static boolean checkWord(final String language, final String verb, final String modifier) {

        boolean result = false;

        if (language.equalsIgnoreCase("es")) {
            result = SpanishVerbConjugator.isRegular(verb, modifier);
        } else if (language.equalsIgnoreCase("fr")) {
            result = FrenchConjugator.isRegular(verb, modifier);
        } else if (language.equalsIgnoreCase("it")) {
            result = ItalianConjugator.hasConjugationPattern(verb, modifier);
        } else if (language.equalsIgnoreCase("pt")) {
            result = PortugueseConjugator.supports(verb, modifier);
        } else if (language.equalsIgnoreCase("de")) {
            result = true;
        }
        return result;
    }

    /**
     * Returns null for any language without a conjugator, German included, so callers must check
     * the result.
     */
    public static Conjugator getInstance(final String language) {

        Conjugator result = null;

        if (language.equalsIgnoreCase("es")) {
            result = SpanishVerbConjugator.getInstance();
        } else if (language.equalsIgnoreCase("fr")) {
            result = FrenchConjugator.getInstance();
        } else if (language.equalsIgnoreCase("it")) {
            result = ItalianConjugator.getInstance();
        } else if (language.equalsIgnoreCase("pt")) {
            result = PortugueseConjugator.getInstance();
        } else {
            Log.w("Conjugator", "getInstance(), invalid language: " + language);
        }
        return result;
    }

    /**
     * Get the supported tenses.
     */
    public abstract String[] listTenses(final String modifier);

    /**
     * Conjugate based on an infinitive.
     */
    public abstract List<ConjugationRow> conjugate(final String verb, final String modifier,
            final boolean compact);

    /**
     * Splits on commas; a null text gives an empty array. The length is the comma count plus one,
     * so empty fields are kept: "a,,b" gives "a", "", "b".
     */
    static String[] splitList(final String text, final char sep) {

        final String result[];
        if (text == null) {
            result = new String[0];
        } else {
            int commas = 1;

            for (int i = 0; i < text.length(); ++i) {
                if (text.charAt(i) == ',') {
                    ++commas;
                }
            }

            int i = 0;
            result = new String[commas];

            int pos1 = 0;
            int pos2 = text.indexOf(",");
            while (pos2 != -1) {

                result[i++] = text.substring(pos1, pos2);
                pos1 = pos2 + 1;
                pos2 = text.indexOf(",", pos1);
            }

            result[i++] = text.substring(pos1);
        }
        return result;
    }

    /**
     * Shared by every formatForms call, so calls must not overlap across threads.
     */
    static final StringBuilder buffer = new StringBuilder(64);

    /**
     * Builds one line for each comma-separated entry in forms. Entry i is paired with pronouns[i
     * + pronMapOffset] and, when overrides is given, with the key keys[i]. A null pronoun drops
     * that entry. pronouns needs at least pronMapOffset plus the entry count, and keys needs the
     * entry count when overrides is used.
     */
    static String formatForms(final String forms, final String verb, final String stem,
            final TreeMap<String, String> overrides, final String[] keys, final String[] pronouns,
            final boolean prefixPronoun, final int pronMapOffset, final boolean swapSeparator,
            final boolean checkEmpty) {

        buffer.setLength(0);

        int pos1 = 0;
        int pos2 = forms.indexOf(",");

        for (int i = 0;; ++i) {

            final String pron = pronouns[i + pronMapOffset];
            String form = (pos2 == -1 ? forms.substring(pos1) : forms.substring(pos1, pos2));

            // An override stored for this key replaces the form itself; an empty override prints "-".
            final String override = ((overrides != null) ? overrides.get(keys[i]) : null);

            if (pron != null) {

                String sep = " / ";

                if (override != null) {

                    if (override.length() > 0) {

                        if (!swapSeparator && pron.length() > 0) {
                            if (prefixPronoun) {
                                buffer.append(pron).append(" ");
                            } else {
                                // With the pronoun placed after the form, every '/' becomes the
                                // pronoun followed by " / ", and the pronoun is appended once more
                                // after the last alternative.
                                sep = pron + " / ";
                            }
                        }

                        if (swapSeparator) {
                            // swapSeparator turns each '/' into '|' and adds no pronoun.
                            form = override.replace("/", "|");
                        } else {
                            form = override.replace("/", sep);
                        }

                        buffer.append(form);

                        if (!swapSeparator && !prefixPronoun && pron.length() > 0) {
                            buffer.append(pron).append(" ");
                        }
                    } else {
                        buffer.append("-");
                    }
                } else {

                    if (!swapSeparator && pron.length() > 0) {
                        if (prefixPronoun) {
                            buffer.append(pron).append(" ");
                        } else {
                            sep = pron + " / ";
                        }
                    }

                    if (swapSeparator) {
                        // The form is a format pattern that receives stem twice, so it may hold
                        // two plain %s placeholders or positional ones.
                        form = String.format(form, stem, stem).replace("/", "|");
                    } else {
                        form = String.format(form, stem, stem).replace("/", sep);
                    }

                    buffer.append(form);

                    if (!swapSeparator && !prefixPronoun && pron.length() > 0) {
                        buffer.append(pron).append(" ");
                    }
                }
                buffer.append('\n');
            }

            if (pos2 == -1) {
                break;
            }

            pos1 = pos2 + 1;
            pos2 = forms.indexOf(",", pos1);
        }

        // With checkEmpty, the result is null when no character is at or above 'A'. Output made
        // only of spaces, digits, '-', '/' and newlines therefore counts as empty.
        if (checkEmpty) {
            for (int i = 0; i < buffer.length(); ++i) {
                if (buffer.charAt(i) >= 'A') {
                    return buffer.toString();
                }
            }
            return null;
        } else {
            return buffer.toString();
        }
    }
}
