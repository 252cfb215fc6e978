package dictionary;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.UnmappableCharacterException;
import java.text.Normalizer;

/**
 * ISO-8859-1 codec, the default. The subclasses pass another single-byte charset name; the tables
 * are built from the charset itself. A sort key is the lower-case form of a byte; a sort index is
 * the accent-free letter of a key (ç gives c, Á and á give a), so both tables agree whichever one is
 * applied first. Bytes that are not letters ('?', '*', digits, space) map to themselves.
 */
public class DefaultCodec extends Codec {

    private final char[] chars = new char[256];
    private final byte[] sortKeys = new byte[256];
    private final byte[] sortIndex = new byte[256];

    public DefaultCodec() {

        this("ISO-8859-1");
    }

    protected DefaultCodec(final String charsetName) {

        final byte[] all = new byte[256];
        for (int i = 0; i < 256; i++) {

            all[i] = (byte) i;
        }
        new String(all, Charset.forName(charsetName)).getChars(0, 256, chars, 0);

        for (int i = 0; i < 256; i++) {

            sortKeys[i] = (byte) i;
            sortIndex[i] = (byte) i;
            if (Character.isLetter(chars[i])) {

                final char lower = Character.toLowerCase(chars[i]);
                final char base = Normalizer.normalize(String.valueOf(lower), Normalizer.Form.NFD).charAt(0);
                sortKeys[i] = byteOf(lower, i);
                sortIndex[i] = byteOf(base, byteOf(lower, i) & 0xFF);
            }
        }
    }

    /** The byte of c, or fallback when the charset lacks c. */
    private byte byteOf(final char c, final int fallback) {

        for (int i = 0; i < 256; i++) {

            if (chars[i] == c) {

                return (byte) i;
            }
        }
        return (byte) fallback;
    }

    @Override
    public char decodeByte(final byte c) {

        return chars[c & 0xFF];
    }

    @Override
    public byte encodeChar(final char c) throws CharacterCodingException {

        if (c < 256 && chars[c] == c) {

            return (byte) c;
        }
        for (int i = 0; i < 256; i++) {

            if (chars[i] == c) {

                return (byte) i;
            }
        }
        throw new UnmappableCharacterException(1);
    }

    @Override
    public byte[] getSortKeys() {

        return sortKeys;
    }

    @Override
    public byte[] getSortIndex() {

        return sortIndex;
    }

    @Override
    public byte[] encode(final String c) throws CharacterCodingException {

        final byte[] result = new byte[c.length()];
        for (int i = 0; i < result.length; i++) {

            result[i] = encodeChar(c.charAt(i));
        }
        return result;
    }
}
