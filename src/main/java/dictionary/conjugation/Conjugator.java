package dictionary.conjugation;

import android.util.Log;

import java.util.List;
import java.util.TreeMap;

import dictionary.ConjugationRow;

public abstract class Conjugator {

    /**
     * Check whether the word can be conjugated.
     */
    public static boolean checkWord(final String language, final String base, final String target) {

        boolean result = false;

        if (language.equalsIgnoreCase("es")) {
            result = SpanishVerbConjugator.isRegular(base, target);
        } else if (language.equalsIgnoreCase("fr")) {
            result = FrenchConjugator.isRegular(base, target);
        } else if (language.equalsIgnoreCase("it")) {
            result = ItalianConjugator.hasConjugationPattern(base, target);
        } else if (language.equalsIgnoreCase("pt")) {
            result = PortugueseConjugator.supports(base, target);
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
    public abstract String[] listTenses(final String infinitive);

    /**
     * Conjugate based on an infinitive.
     */
    public abstract List<ConjugationRow> conjugate(final String record, final String tenseId,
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
     * Builds one line for each comma-separated entry in forms. Entry i is paired with pronouces[i
     * + pronMapOffset] and, when ending is given, with the key pronouns[i]. A null pronoun drops
     * that entry. pronouces needs at least pronMapOffset plus the entry count, and pronouns needs
     * the entry count when ending is used.
     */
    static String formatForms(final String forms, final String pronounce, final String word,
            final TreeMap<String, String> ending, final String[] pronouns, final String[] pronouces,
            final boolean prefixPronoun, final int pronMapOffset, final boolean swapSeparator,
            final boolean searchAllCaps) {

        buffer.setLength(0);

        int pos1 = 0;
        int pos2 = forms.indexOf(",");

        for (int i = 0;; ++i) {

            final String pron = pronouces[i + pronMapOffset];
            String rpron = (pos2 == -1 ? forms.substring(pos1) : forms.substring(pos1, pos2));

            // An ending stored for this pronoun replaces the form itself; an empty ending prints
            // "-".
            final String post = ((ending != null) ? ending.get(pronouns[i]) : null);

            if (pron != null) {

                String sep = " / ";

                if (post != null) {

                    if (post.length() > 0) {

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
                            rpron = post.replace("/", "|");
                        } else {
                            rpron = post.replace("/", sep);
                        }

                        buffer.append(rpron);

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
                        // The form is a format pattern that receives word twice, so it may hold
                        // two plain %s placeholders or positional ones.
                        rpron = String.format(rpron, word, word).replace("/", "|");
                    } else {
                        rpron = String.format(rpron, word, word).replace("/", sep);
                    }

                    buffer.append(rpron);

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

        // With searchAllCaps, the result is null when no character is at or above 'A'. Output made
        // only of spaces, digits, '-', '/' and newlines therefore counts as empty.
        if (searchAllCaps) {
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
