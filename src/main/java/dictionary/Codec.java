package dictionary;

import java.nio.charset.CharacterCodingException;

/**
 * Generic class for token encoding/decoding
 */

public abstract class Codec {

    /**
     * Picks a codec by exact charset name. Any other name, including other spellings of these two,
     * gets DefaultCodec. A null name throws NullPointerException from the switch.
     */
    public static Codec forCharset(String encoding) {

        return switch (encoding) {

            case "ISO-8859-15" -> new Iso885915Codec();
            case "ISO-8859-9" -> new Iso88599Codec();
            default -> new DefaultCodec();
        };
    }

    /**
     * Decodes a byte to a char
     *
     * @param c byte
     * @return char
     */

    public abstract char decodeByte(byte c);

    /**
     * Encodes a char to a byte
     *
     * @param c char
     * @return byte
     * @throws java.nio.charset.CharacterCodingException -
     */

    public abstract byte encodeChar(char c) throws CharacterCodingException;

    /**
     * Retrieves the key byte array
     *
     * @return byte[]
     */

    public abstract byte[] getSortKeys();

    /**
     * Retrieves the sort index
     *
     * @return byte[]
     */

    public abstract byte[] getSortIndex();

    /**
     * Converts a token to a byte array
     *
     * @param c token to encode
     * @return byte[]
     * @throws java.nio.charset.CharacterCodingException -
     */
    public abstract byte[] encode(final String c) throws CharacterCodingException;

    /**
     * Converts a byte array to a token
     *
     * @param c the byte array
     * @param n the first n bytes to convert
     * @return StringBuilder
     */

    public StringBuilder decodeBytes(final byte[] c, final int n) {

        // Decodes exactly n bytes, one char per byte. n must not exceed c.length, or the loop
        // throws ArrayIndexOutOfBoundsException.
        final StringBuilder s = new StringBuilder(n);
        for (int i = 0; i < n; i++) {

            s.append(decodeByte(c[i]));
        }
        return s;
    }
}
