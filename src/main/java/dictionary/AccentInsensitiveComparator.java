/*
 * Orders words by the sort tables of a Codec. Characters that share a primary weight compare equal
 * at first and are told apart only by a later tie-break. If a character cannot be encoded, the
 * comparison falls back to case-insensitive string order.
 */
package dictionary;

import java.nio.charset.CharacterCodingException;
import java.util.Comparator;

public class AccentInsensitiveComparator implements Comparator {
	
	private Codec alphabet;
	/**
	 * secondary maps an encoded character byte to its secondary key, and primary maps that key to
	 * its primary weight. Both are indexed as unsigned bytes.
	 */
	private byte[] primary, secondary;
	
	public AccentInsensitiveComparator (Codec codec) {
		super();
		alphabet = codec;
		primary = codec.getSortIndex();
		secondary = codec.getSortKeys();
	}

	/**
	 * Casts both arguments to String, so any other object type throws ClassCastException.
	 */
	@Override
	public int compare(Object a, Object b) {
		return this.compareWords((String) a, (String) b);
	}

	// Compares by primary sort weight, then by the first secondary difference, then by length.
	public int compareWords(String a, String b) {
        int result = 0;
        try {
            int smallestLength;
            if (a.length() < b.length()) {
                smallestLength = a.length();
            } else {
                smallestLength = b.length();
            }

            for (int i = 0; i < smallestLength; i++) {
                // Each char is encoded by the codec and mapped to its secondary key; primary then
                // gives the primary weight.
                byte keyA = secondary[alphabet.encodeChar(a.charAt(i)) & 0xFF];
                byte keyB = secondary[alphabet.encodeChar(b.charAt(i)) & 0xFF];
                if (keyA != keyB) {
                    int primaryDiff = (primary[keyA & 0xFF] & 0xFF) - (primary[keyB & 0xFF] & 0xFF);
                    if (primaryDiff != 0) {
                        return primaryDiff;
                    }
                    // Only the first secondary difference is kept. A later primary difference
                    // still wins, because it returns at once.
                    if (result == 0) {
                        result = (keyA & 0xFF) - (keyB & 0xFF);
                    }
                }
            }

            // A length difference overrides any secondary difference. For example, "ab" against
            // "abc" with equal weights gives -1, whatever their keys.
            if ((a.length()) != (b.length())) {
                result = a.length() - b.length();
            }
        } catch (CharacterCodingException e) {
            result = a.compareToIgnoreCase(b);
        }
		return result;
	}
}
