package dictionary;

import java.nio.charset.CharacterCodingException;
import java.util.Comparator;

public class AccentInsensitiveComparator implements Comparator {
	
	private Codec alphabet;
	private byte[] primacy, secondary;
	
	public AccentInsensitiveComparator (Codec codec) {
		super();
		alphabet = codec;
		primacy = codec.getSortIndex();
		secondary = codec.getSortKeys();
	}

	@Override
	public int compare(Object a, Object b) {
        String tmpA = (String) a;
        String tmpB = (String) b;
		return this.compareWords(tmpA, tmpB);
	}

	// Compares by primary sort weight, then by the first secondary difference, then by length.
	public int compareWords(String tmpA, String tmpB) {
        int result = 0;
        try {
            int smallestLength;
            if (tmpA.length() < tmpB.length()) {
                smallestLength = tmpA.length();
            } else {
                smallestLength = tmpB.length();
            }

            for (int i = 0; i < smallestLength; i++) {
                // Each char is encoded by the codec and mapped to its secondary key; primacy then
                // gives the primary weight.
                byte tempA2 = secondary[(int) ((alphabet.encodeChar(tmpA.charAt(i))) & 0xFF)];
                byte tempB2 = secondary[(int) ((alphabet.encodeChar(tmpB.charAt(i))) & 0xFF)];
                if (tempA2 != tempB2) {
                    int primaryDiff = (primacy[(int) (tempA2 & 0xFF)] & 0xFF) - (primacy[(int) (tempB2 & 0xFF)] & 0xFF);
                    if (primaryDiff != 0) {
                        return primaryDiff;
                    }
                    // Only the first accent-level difference is kept; a later primary difference
                    // still decides.
                    if (result == 0) {
                        result = (tempA2 & 0xFF) - (tempB2 & 0xFF);
                    }
                }
            }

            // Unequal lengths override any accent difference, so a prefix sorts before its
            // extensions.
            if ((tmpA.length()) != (tmpB.length())) {
                result = tmpA.length() - tmpB.length();
            }
        } catch (CharacterCodingException e) {
            // Falls back to case-insensitive order when a char cannot be encoded.
            result = tmpA.compareToIgnoreCase(tmpB);
        }
		return result;
	}
}
