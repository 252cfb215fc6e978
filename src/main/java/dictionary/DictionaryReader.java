/*
 * Loads a packed dictionary from a data stream and answers lookups, random picks and reads of
 * entry text. readHeader must run first. It checks the 48-byte header against the MD5 sum that
 * follows it, reads the sizes and the optional text headers that may name an encoding, then loads
 * the index, offsets, tables, text and key arrays and sets the shared static codec. Searches pass
 * the encoded query, one of these arrays and the codec to PosIdx. readEntry decodes an entry's
 * text from a separately opened asset stream, with getBlockOffset finding where it starts and
 * advance walking the code tree in textData. The stream position and bit buffer stay in fields
 * between calls, so consecutive entries need no reopening.
 */
package dictionary;

import android.content.res.AssetManager;
import android.database.MatrixCursor;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * File Reader class
 */

@SuppressWarnings("FieldCanBeLocal")
class DictionaryReader {

    /**
     * Word index searched by the wildcard and cursor lookups, and handed to PosIdx when entries
     * are built, decoded or read.
     */
    transient byte[] indexData;
    /**
     * Block start positions, in bits, into the text asset; getBlockOffset reads its mix of 4-byte
     * absolute and 2-byte relative records.
     */
    transient byte[] offsets;
    /**
     * Pairs of bytes holding block deltas too large to store directly below 0xF000 in offsets.
     */
    transient byte[] tables;
    /**
     * Code tree, symbol nodes and predictor tables walked by advance and readEntry; positions in
     * it are byte offsets.
     */
    transient byte[] textData;
    /**
     * Index searched by lookup and fillCursor, always with the first search flag set to true.
     */
    transient byte[] keys;
    /**
     * Text headers read after the fixed header; one whose key is encoding picks the codec.
     */
    transient String[] headers;
    /**
     * Static work buffer that countEntries uses to rebuild words, shared by every reader; it holds
     * words up to 128 bytes.
     */
    static byte[] scratch = new byte[128];
    /**
     * Set by readHeader on the class, so the most recent header read decides the codec for every
     * reader.
     */
    protected static transient Codec codec;
    transient int pageCount;
    /**
     * Number of index entries from the header; text blocks hold two entries each, so randomWord
     * takes half of it as the block count.
     */
    transient int wordCount;
    /**
     * Blocks per absolute record in offsets; getBlockOffset divides by it, so the header must give
     * a value above zero.
     */
    private transient int blockSize;
    /**
     * Bytes consumed so far from the text stream, or -1 while it is closed, which is what isOpen
     * reports.
     */
    private transient int newPosition;
    /**
     * Entry index the text stream is positioned at, or -1 when no position is held; readEntry
     * skips seeking when the requested index equals it.
     */
    private transient int lastbas;
    /**
     * Text asset stream, opened on demand by readEntry and closed when its data ends.
     */
    private transient BufferedInputStream fis;
    /**
     * Counts how often the end of the text data has been reached.
     */
    private transient int endCount;
    /**
     * Offset in textData of the node whose predictor table serves the first symbol of every entry.
     */
    private transient int predictorOffset;
    /**
     * Counts how often readEntry has opened the text stream.
     */
    private transient int itemcount;
    /**
     * Bits of bitsread not yet used, consumed from the high end down.
     */
    private transient int bits;
    /**
     * Last byte read from the text stream, or -1 at its end.
     */
    private transient int bitsread;

    /**
     * Returns the total word count of the loaded data
     *
     * @return int
     */

    public int getWordCount() {

        return wordCount;
    }

    /**
     * Looks up a token
     *
     * @param n the token to lookup
     * @return ConjugationTemplate
     * @throws java.nio.charset.CharacterCodingException -
     */

    public ConjugationTemplate lookup(final String n) throws CharacterCodingException {

        ConjugationTemplate result = null;
        // A null or empty token gives null without calling the codec; a token the codec cannot
        // encode throws CharacterCodingException.
        if (n != null && n.length() != 0) {

            // Searches keys rather than indexData, with no cursor, and asks for a single result.
            return PosIdx.searchForward(codec.encode(n), keys, true, false, null, 1, codec);
        }

        return result;
    }

    /**
     * Looks up a word using *,?
     *
     * @param n the word to lookup (with star/question marks)
     * @return ConjugationTemplate
     * @throws java.nio.charset.CharacterCodingException -
     */

    public ConjugationTemplate lookupWildcard(final String n) throws CharacterCodingException {

        ConjugationTemplate result = null;
        if (n != null && n.length() != 0) {

            // The scans below look for the wildcards in the encoded bytes, so they are only found
            // if encode keeps '*' and '?' as those same byte values.
            final byte[] m = codec.encode(n);
            boolean isStar = false;
            for (final byte elm : m) {

                if (elm == '*') {

                    isStar = true;
                    break;
                }
            }

            boolean isQuestion = false;
            for (final byte elm : m) {

                if (elm == '?') {

                    isQuestion = true;
                    break;
                }
            }

            // A star wins when both wildcards are present; a query with neither falls back to a
            // plain forward search, all over indexData.
            if (isStar) {

                return PosIdx.searchStar(m, indexData, false, false, null, 1, codec);
            }
            else if (isQuestion) {

                return PosIdx.searchWild(m, indexData, false, false, null, 1, codec);
            }
            else {

                return PosIdx.searchForward(m, indexData, false, false, null, 1, codec);
            }
        }

        return result;
    }

    public void fillCursor(final MatrixCursor cur, final String n, final int maxR) throws CharacterCodingException {

        if (n != null && n.length() != 0) {

            final byte[] m;
            // Unlike lookup, a query that cannot be encoded is dropped without an error and the
            // cursor is left unfilled.
            try {

                m = codec.encode(n);
            }
            catch (CharacterCodingException e) {

                return;
            }

            // Adds at most maxR rows to cur from a search over keys; the template the search
            // returns is not used.
            PosIdx.searchForward(m, keys, true, true, cur, maxR, codec);
        }
    }

    /**
     * Same wildcard dispatch as lookupWildcard, but rows go into cur up to maxR, and a query that
     * cannot be encoded returns null instead of throwing.
     */
    public ConjugationTemplate searchCursor(final MatrixCursor cur, final String n, final int maxR) throws CharacterCodingException {

        ConjugationTemplate result = null;
        if (n != null && n.length() != 0) {

            final byte[] m;
            try {

                m = codec.encode(n);
            }
            catch (CharacterCodingException e) {

                return result;
            }

            boolean isStar = false;
            for (final byte elm : m) {

                if (elm == '*') {

                    isStar = true;
                    break;
                }
            }

            boolean isQuestion = false;
            for (final byte elm : m) {

                if (elm == '?') {

                    isQuestion = true;
                    break;
                }
            }

            if (isStar) {

                return PosIdx.searchStar(m, indexData, false, true, cur, maxR, codec);
            }
            else if (isQuestion) {

                return PosIdx.searchWild(m, indexData, false, true, cur, maxR, codec);
            }
            else {

                return PosIdx.searchForward(m, indexData, false, true, cur, maxR, codec);
            }
        }

        return result;
    }

    /**
     * Retrieves the first characters of the blocks in the dictionary index
     *
     * @param rawData the raw index data
     * @param hasIds if true, each entry is followed by extra data that is skipped
     * @return char[]
     */

    public char[] extractChars(final byte[] rawData, final boolean hasIds) {

        final byte[] keys = codec.getSortKeys();
        final byte[] index = codec.getSortIndex();

        int bl;
        final List<Character> list = new ArrayList<>();
        byte last = 0;
        // The first three bytes, big-endian, give the offset where entry data begins; the block
        // table lies between byte 3 and that offset. Example: bytes 00 01 20 give 288.
        final int mainbas = ((((rawData[0] & 0xFF) << 8) | (rawData[1] & 0xFF)) << 8) |
                (rawData[2] & 0xFF);

        int bas = mainbas;
        int pos = 3;
        int count = 0;
        do {

            // Each block record is the block's first entry number followed by the offset where the
            // block ends; the last record has no end value, so the data length is used instead.
            final int entryNumber = ((((rawData[pos] & 0xFF) << 8) | (rawData[pos + 1] & 0xFF)) << 8)
                    | (rawData[pos + 2] & 0xFF);
            pos += 3;
            if (pos < mainbas) {

                bl = (((rawData[pos] & 0xFF) << 8) | (rawData[pos + 1] & 0xFF)) << 8
                        | (rawData[pos + 2] & 0xFF);
                pos += 3;
            }
            else {

                bl = rawData.length;
            }

            // The byte after the block's first header byte is mapped through the codec's sort keys
            // and sort index, so letters that sort alike give one character; only a change from
            // the previous block's character adds to the list.
            byte ch = index[(keys[rawData[bas + 1] & 0xFF] & 0xFF)];
            if (ch != last) {

                list.add(codec.decodeByte(ch));
                last = ch;
            }
            // Every entry is walked only to measure it, because bas must end where the next
            // block's entries begin.
            while (bas < bl) {

                bas++;
                byte b = rawData[bas - 1];
                count++;
                // A set top bit marks a full word whose length is in the low seven bits; otherwise
                // bits 4 to 6 count the new bytes appended after the shared prefix, e.g. 0x32 adds
                // 3.
                if ((b & 0x80) != 0) {

                    // Full entry
                    bas += (b & 0x7F);
                }
                else {

                    // Delta entry (shares a prefix with the previous one)
                    bas += (b & 0x70) >>> 4;
                }

                // The attached data is sized by its first byte: a clear top bit means one byte,
                // top bits 10 mean three, and anything else means one byte plus three per unit of
                // the low nibble, e.g. 0xC2 spans 7 bytes.
                if (hasIds) {

                    // Skip the attached entry data
                    if ((rawData[bas] & 0x80) == 0) {

                        bas += 1;
                    }
                    else if ((rawData[bas] & 0xC0) == 0x80) {

                        bas += 3;
                    }
                    else {

                        bas += 1 + 3 * (rawData[bas] & 0xF);
                    }
                }
            }
        }
        while (pos < mainbas);

        final char[] result = new char[list.size()];
        for (int i = 0; i < list.size(); i++) {

            result[i] = list.get(i);
        }

        return result;
    }

    /**
     * Counts the tokens in the dictionary index, reporting position and ordering errors
     *
     * @param rawData the raw index data
     * @param hasIds if true, each entry is followed by extra data that is skipped
     * @return int n
     */

    public int countEntries(final byte[] rawData, final boolean hasIds) {

        final byte[] keys = codec.getSortKeys();
        final byte[] index = codec.getSortIndex();

        // Length of the word currently rebuilt in scratch.
        int wl = 0;
        int prevLen = 0;
        byte[] prev = new byte[128];
        int bas, next, bl;
        int delta = 0;
        int pos;
        final int mainbas = ((((rawData[0] & 0xFF) << 8) | (rawData[1] & 0xFF)) << 8) |
                (rawData[2] & 0xFF);

        bas = mainbas;
        pos = 3;
        int count = 0;
        do {

            int entryNumber = ((((rawData[pos] & 0xFF) << 8) | (rawData[pos + 1] & 0xFF)) << 8)
                    | (rawData[pos + 2] & 0xFF);
            pos += 3;
            if (pos < mainbas) {

                bl = (((rawData[pos] & 0xFF) << 8) | (rawData[pos + 1] & 0xFF)) << 8
                        | (rawData[pos + 2] & 0xFF);
                pos += 3;
            }
            else {

                bl = rawData.length;
            }

            // Each block's stored first entry number must equal the running count of entries
            // walked so far; a mismatch is printed, not thrown.
            if (entryNumber != count) {

                System.out.println("wrong pos:" + entryNumber);
            }

            while (bas < bl) {

                bas++;
                byte b = rawData[bas - 1];
                next = bas;
                count++;
                if ((b & 0x80) != 0) {

                    // Full entry
                    System.arraycopy(rawData, next, DictionaryReader.scratch, 0, b & 0x7F);
                    bas += (b & 0x7F);
                    wl = (b & 0x7F);
                }
                else {

                    // Delta entry (shares a prefix with the previous one)
                    delta = (b & 0xF);
                    // The low nibble counts bytes cut from the end of the previous word before the
                    // new bytes are appended, e.g. 0x32 on a 7-byte word keeps 5 bytes and adds 3,
                    // giving 8.
                    wl -= delta;
                    final int deltaLen = (b & 0x70) >>> 4;
                    System.arraycopy(rawData, next, DictionaryReader.scratch, wl, deltaLen); // extract current delta
                    wl += deltaLen;
                    bas += deltaLen;
                }

                if (hasIds) {

                    // Skip the attached entry data
                    if ((rawData[bas] & 0x80) == 0) {

                        bas += 1;
                    }
                    else if ((rawData[bas] & 0xC0) == 0x80) {

                        bas += 3;
                    }
                    else {

                        bas += 1 + 3 * (rawData[bas] & 0xF);
                    }
                }

                if (entryNumber > 0) { // first entry has no history to compare with

                    // Finds the first position where the mapped sort values of the two words
                    // differ; equal words, or one that is a prefix of the other, are never
                    // reported.
                    int lim = 0;
                    while ((lim < wl) && (lim < prevLen) && (keys[index[DictionaryReader.scratch[lim] & 0xFF] & 0xFF] ==
                            keys[index[prev[lim] & 0xFF] & 0xFF])) {

                        lim++;
                    }

                    // Only a smaller value at the first difference counts as out of order; a
                    // larger one is accepted.
                    if ((lim < wl) && (lim < prevLen) && ((keys[index[DictionaryReader.scratch[lim] & 0xFF] & 0xFF] & 0xFF) <
                            (keys[index[prev[lim] & 0xFF] & 0xFF] & 0xFF))) {

                        System.out.println("monotonicity error at pos:" + entryNumber);
                    }
                }

                // Save (full) previous entry
                System.arraycopy(DictionaryReader.scratch, 0, prev, 0, wl);
                // From here on, entryNumber is above 0 for every later entry, including all
                // entries of block 0 after its first.
                entryNumber++;
                prevLen = wl;
            }
        }
        while (pos < mainbas);

        // Returns the number of entries walked over all blocks, whatever errors were printed.
        return count;
    }

    /**
     * Picks up a random word
     */

    public PosIdx random() {

        // Fewer than three words gives null; otherwise the index is drawn from 0 to wordCount - 3,
        // so the last two entries are never picked.
        if (wordCount < 3) {

            return null;
        }
        final Random r = new Random();
        final int i = r.nextInt(wordCount - 2);

        return new PosIdx(i, indexData, false);
    }

    /**
     * Retrieves the word of the day
     *
     * @param excludedWords words that must not be picked, or null
     * @param am the assets holding the dictionary text
     * @return PosIdx
     */

    public PosIdx randomWord(final List excludedWords, final AssetManager am) {

        final Calendar rightNow = Calendar.getInstance();
        final int dayOfYear = rightNow.get(Calendar.DAY_OF_YEAR);
        try {

            // Entries sit two to a text block, so nBlock counts blocks and nWordsDay is how many
            // candidate blocks are tried per day, e.g. 100000 words give 50000 blocks and 136
            // candidates; below 732 words it is zero and null is returned.
            final int nBlock = wordCount / 2;
            final int nWordsDay = nBlock / 366;
            // The seed combines year and day, so the pick is the same all day and changes the
            // next; md5Prefix turns it into a non-negative starting block.
            int base = DictionaryReader.md5Prefix(rightNow.get(Calendar.YEAR) + dayOfYear * nWordsDay);

            // Each pass halves the minimum block length in bits: 4800, 2400, 1200, then 600.
            // Longer entries are preferred, and shorter ones are only accepted after a whole pass
            // finds nothing.
            for (int maxLen = 4800; maxLen > 480; maxLen /= 2) {

                for (int j = 0; j < nWordsDay; j++) {

                    final int candidate = (base + j) % nBlock;
                    // The last block is swapped for block 0, so targetBlock + 1, used for the
                    // length, stays below nBlock.
                    final int targetBlock = candidate == (nBlock - 1) ? 0 : candidate;
                    final int bas = getBlockOffset(targetBlock);
                    // Length is the distance in bits between consecutive block starts.
                    final int len = getBlockOffset(targetBlock + 1) - bas;
                    if (len > maxLen) {

                        // Of the entries in the block, keep the one with the longest text
                        final int fuzz = 2;
                        int bestLen = -1;
                        PosIdx pi = null;
                        final StringBuilder tmp = new StringBuilder(128);
                        // Both entries of the pair are decoded and the one with the longer text
                        // wins; on equal lengths the first is kept, and pi is always set because
                        // any length beats -1.
                        for (int k = 0; k < fuzz; k++) {

                            final PosIdx pe = new PosIdx(targetBlock * 2 + k, indexData, false);
                            tmp.setLength(0);
                            readEntry(pe, tmp, am);
                            final int l = tmp.length();
                            if (l > bestLen) {

                                bestLen = l;
                                pi = pe;
                            }
                        }

                        final String word = pi.decode(indexData, false, codec).toString();

                        boolean found = false;
                        for (int k = 0; k < word.length(); k++) {

                            // Any character below 'A', such as a digit, space or hyphen, rules the
                            // word out.
                            if (word.charAt(k) < 'A') {

                                found = true;
                                break;
                            }
                        }

                        // excludedWords lists words to avoid. A match moves on to the next block.
                        if (!found && (excludedWords == null || !excludedWords.contains(word))) {

                            return pi;
                        }
                    }
                }
            }
        }
        catch (NoSuchAlgorithmException | IOException e) {

            return null;
        }

        return null;
    }

    /**
     * Hashes the four big-endian bytes of base with MD5 and packs the first four digest bytes into
     * an int with its top bit cleared, so the result is never negative.
     */
    private static int md5Prefix(final int base) throws NoSuchAlgorithmException {

        int hash;
        final MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.reset();
        byte[] baseBytes = new byte[4];
        baseBytes[0] = (byte) (base >> 24);
        baseBytes[1] = (byte) (base >> 16);
        baseBytes[2] = (byte) (base >> 8);
        baseBytes[3] = (byte) base;
        md5.update(baseBytes);
        byte[] digest = md5.digest();
        hash = (digest[0] & 0x7F);
        hash <<= 8;
        hash |= (digest[1] & 0xFF);
        hash <<= 8;
        hash |= (digest[2] & 0xFF);
        hash <<= 8;
        hash |= (digest[3] & 0xFF);

        return hash;
    }

    /**
     * False after readHeader until the first readEntry opens the stream, and again once the text
     * data has ended.
     */
    public boolean isOpen() {

        return newPosition != -1;
    }

    public int getEndCount() {

        return endCount;
    }

    /**
     * Decodes the text of an entry into d.
     * Returns 0 on success, 1 for a null position, 2 or 3 when the data ends.
     */

    public int readEntry(final PosIdx p, final StringBuilder d,
                  final AssetManager am) throws IOException {

        if (p != null) {

            int skip = 0;
            int bas = 0;

            // The seek is skipped when the stream already sits at this entry, as it does after the
            // previous call ended on the entry just before it.
            if (p.index != lastbas) {


                // Two entries share a block, so the block is index / 2, and skip is 1 for the
                // second entry, whose predecessor is decoded and thrown away; getBlockOffset
                // returns a bit offset.
                bas = getBlockOffset(p.index / 2);
                skip = p.index % 2;

                // The stream only moves forward. It is reopened from the start when closed or when
                // the target lies before the next unread bit, newPosition * 8 - bits; e.g.
                // newPosition 10 with 3 bits left puts the next bit at 77.
                if ((newPosition == -1) || (bas < (newPosition * 8) - bits)) {

                    if (newPosition != -1) {

                        fis.close();
                    }

                    fis = new BufferedInputStream(am.open("pdict6c.jet"));
                    newPosition = 0;
                    bits = 0;
                    itemcount++;
                }

                // skip may move fewer bytes than asked, so it repeats until the byte holding the
                // target bit is next.
                while ((bas / 8) > newPosition) {

                    newPosition += fis.skip((bas / 8) - newPosition);
                }

                if ((bas / 8) == newPosition) {

                    bitsread = fis.read();
                    if (bitsread == -1) {

                        fis.close();
                        newPosition = -1;
                        lastbas = -1;
                        endCount++;
                        return 2;
                    }

                    // Bits before the target in this byte count as used: bas 8195 lies in byte
                    // 1024 at bit 3, which leaves 5 bits.
                    bits = 8 - (bas % 8);
                    newPosition++;
                    // Marks the stream as being at the pair's first entry; each end marker read
                    // below moves this on by one.
                    lastbas = (p.index / 2) * 2;
                }
            }

            // The first symbol is predicted from the table after the node at predictorOffset; the
            // table starts past that node's inline text or its 3-byte code.
            int link = predictorOffset;
            if ((textData[link] & 0xA0) == 0xA0) {

                link += 1 + (textData[link] & 0x1f);
            }
            else {

                link += 3;
            }

            while (true) {

                // advance returns the textData offset of the next decoded symbol node, or -1 once
                // the data ends.
                bas = advance();
                if (bas == -1) {

                    return 3;
                }

                // Symbol codes are 22 bits: the low six bits of the first byte followed by the
                // next two bytes, e.g. 01 00 00 gives 65536.
                long code = ((((textData[bas] & 0x3F) << 8) | (textData[bas + 1] & 0xFF)) << 8)
                        | (textData[bas + 2] & 0xFF);

                // Codes 65536 to 65541 pick one of six slots in the current predictor table, and
                // the 3-byte pointer in that slot replaces the node; e.g. code 65538 reads the
                // pointer at link + 6.
                if ((code >= 65536) && (code < 65542) && (link != -1)) {

                    // PREDICTOR
                    int off = link + 3 * (int) (code - 65536);
                    bas = ((((textData[off] & 0x3F) << 8) | (textData[off + 1] & 0xFF)) << 8)
                            | (textData[off + 2] & 0xFF);
                    off = bas;
                    code = ((((textData[off] & 0x3F) << 8) | (textData[off + 1] & 0xFF)) << 8)
                            | (textData[off + 2] & 0xFF);
                }

                // Node bits 7 and 5 both set mark inline UTF-8 text, with its byte length in the
                // low five bits.
                if ((textData[bas] & 0xA0) == 0xA0) {
                    if (skip == 0) {

                        // UTF-8 text
                        d.append(new String(textData, bas + 1, textData[bas] & 0x1f, "UTF-8"));
                    }
                }
                else {
                    // Codes 1 and 2 insert the entry's own word through appendTo, with mode 1 or
                    // 3; codes above 65542 name index entry code - 65543, e.g. 65550 reads entry
                    // 7.
                    if (code == 1) {
                        if (skip == 0) {

                            p.appendTo(d, indexData, false, codec, 1);
                        }
                    }
                    else if (code == 2) {
                        if (skip == 0) {

                            p.appendTo(d, indexData, false, codec, 3);
                        }
                    }
                    else if (code < 65536) {
                        // Any other code below 65536 is one UTF-16 char.
                        if (skip == 0) {

                            d.append((char) code);
                        }
                    }
                    else if (code < 65542) {
                        // A predictor code with no table in effect cannot be resolved, so a
                        // placeholder is written and a message printed.
                        if (skip == 0) {

                            d.append("***");
                        }
                        System.out.println("Error in PREDICTOR(" + (code - 65536) + "): prediction == -1");
                    }
                    else if (code == 65542) {

                        // Code 65542 ends an entry: the tracked index moves on, and the call
                        // returns unless this was the skipped first entry of the pair.
                        lastbas++;
                        if (skip == 0) {

                            return 0;
                        }

                        skip--;
                    }
                    else if (skip == 0) {

                        // reference to an index entry
                        d.append(PosIdx.readAt((int) code - 65542 - 1, indexData, false, codec));
                    }
                }

                // A node whose top two bits are both set carries a predictor table after its
                // payload, which serves the next symbol; any other node leaves no table, so link
                // becomes -1.
                if ((textData[bas] & 0xc0) == 0xC0) {

                    if ((textData[bas] & 0xA0) == 0xA0) {

                        link = bas + 1 + (textData[bas] & 0x1f);
                    }
                    else {

                        link = bas + 3;
                    }
                }
                else {

                    link = -1;
                }
            }
        }

        // Reached only for a null position.
        return 1;
    }

    /**
     * Returns a block's start as a bit offset into the text asset. Every blockSize-th block has a
     * 4-byte absolute record and the others a 2-byte delta from it, so a record sits at 2 *
     * blockIndex + 2 * ceil(blockIndex / blockSize); e.g. with blockSize 16, block 17 is at 34 + 4
     * = 38.
     */
    private int getBlockOffset(final int blockIndex) {

        int offset = 2 * blockIndex + 2 * ((blockSize + blockIndex - 1) / blockSize);
        int bas;
        if ((blockIndex % blockSize) == 0) {

            // On Block Boundary -- Read Offset
            bas = ((((offsets[offset] & 0xFF) << 8) | (offsets[offset + 1] & 0xFF)) << 8)
                    | (offsets[offset + 2] & 0xFF);

            bas = (bas << 8) | (offsets[offset + 3] & 0xFF);
        }
        else {

            // Offset of the enclosing block plus a 16-bit delta
            final int blockMin = blockSize * (blockIndex / blockSize);
            final int blockOffset = 2 * blockMin + 2 * ((blockSize + blockMin - 1) / blockSize);
            bas = ((((offsets[blockOffset] & 0xFF) << 8) | (offsets[blockOffset + 1] & 0xFF)) << 8)
                    | (offsets[blockOffset + 2] & 0xFF);

            bas = (bas << 8) | (offsets[blockOffset + 3] & 0xFF);
            int delta = ((offsets[offset] & 0xFF) << 8) | (offsets[offset + 1] & 0xFF);

            // Large deltas are looked up in the tables
            if (delta >= 0xF000) {

                // Deltas from 0xF000 up are escapes: the excess selects a 16-bit value in tables,
                // which is added to 0xF000, e.g. 0xF003 reads tables[6] and tables[7].
                final int sh = 2 * (delta - 0xF000);
                delta = 0xF000 + (((tables[sh] & 0xFF) << 8) | (tables[sh + 1] & 0xFF));
            }
            bas += delta;
        }

        return bas;
    }

    /**
     * Walks the binary code tree in textData one input bit at a time and returns the offset of the
     * leaf reached. The first bit picks a root child at offset 0 or 3; an internal node, top bit
     * clear, holds a 24-bit pointer to its left child, and its right child follows the left
     * child's record.
     */
    private int advance() throws IOException {

        int index, nitems, bitoff;

        // Move to the left branch, unless the bit is 1
        bits--;
        if (((bitsread >> bits) & 1) == 1) {

            bitoff = 3;
        }
        else {

            bitoff = 0;
        }

        nitems = textData.length;

        while (true) {

            // Refills the bit buffer when empty; at end of stream a leaf already reached is still
            // returned, otherwise the stream is closed and -1 returned.
            if (bits == 0) {

                bitsread = fis.read();

                if (bitsread == -1) {

                    if ((textData[bitoff] & 0x80) == 0) {

                        // End of data
                        fis.close();

                        newPosition = -1;
                        lastbas = -1;
                        endCount++;
                        return -1;
                    }
                    else {

                        return bitoff;
                    }
                }

                bits = 8;
                newPosition++;
            }

            // A set top bit marks a leaf.
            if ((textData[bitoff] & 0x80) != 0) {

                return bitoff;
            }

            bits--;
            index = ((((textData[bitoff] & 0xFF) << 8) | (textData[bitoff + 1] & 0xFF)) << 8)
                    | (textData[bitoff + 2] & 0xFF);

            // A 1 bit skips the whole left child record to reach the right child. A leaf with a
            // predictor table spans its payload plus 3-byte pointers, each with its top bit set
            // while more follow; a text leaf spans 1 plus its length; other nodes span 3 bytes.
            if (((bitsread >> bits) & 1) == 1) {

                if ((textData[index] & 0xc0) == 0xC0) {

                    if ((textData[index] & 0xA0) == 0xA0) {

                        // UTF-8 text
                        index += 1 + (textData[index] & 0x1f);
                    }
                    else {

                        index += 3;
                    }

                    boolean more;
                    do {

                        more = (textData[index] & 0x80) != 0;

                        index += 3;
                    }
                    while (more);
                }
                else {

                    if ((textData[index] & 0xc0) == 0x80) {

                        if ((textData[index] & 0xe0) == 0xA0) {

                            // UTF-8 text
                            index += 1 + (textData[index] & 0x1f);
                        }
                        else {

                            index += 3;
                        }
                    }
                    else {

                        index += 3;
                    }
                }
            }

            bitoff = index;

            // An offset past textData ends decoding as if the stream had ended.
            if (bitoff >= nitems) {

                break;
            }
        }

        // End of data
        fis.close();
        newPosition = -1;
        lastbas = -1;
        endCount++;
        return -1;
    }

    protected void readHeader(final DataInputStream fis) throws IOException, NoSuchAlgorithmException {

        final byte[] firstData = new byte[48];

        fis.readFully(firstData, 0, 48);

        final ByteBuffer rawData = ByteBuffer.wrap(firstData);

        // The 48 header bytes must hash to the 16 bytes that follow, so a damaged header fails
        // before any size is used.
        final MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(rawData.array());
        byte[] digest = md5.digest();

        final byte[] md5sum = new byte[16];
        fis.readFully(md5sum, 0, 16);

        if (!Arrays.equals(digest, md5sum)) {

            throw new IOException("invalid checksum found");
        }

        // The header is read as twelve big-endian ints in fixed order; the first two must equal
        // fixed begin-tag and version constants.
        int magic = rawData.getInt();
        if (magic != 1281980081) {

            throw new IOException("invalid begin tag found: " + magic);
        }

        magic = rawData.getInt();
        if (magic != 0x00000002) {

            throw new IOException("invalid dataStreamVersion found: " + magic);
        }

        wordCount = rawData.getInt();
        pageCount = rawData.getInt();
        predictorOffset = rawData.getInt();
        blockSize = rawData.getInt();
        final int mappingCount = rawData.getInt();
        final int indexDataLength = rawData.getInt();
        final int offsetsDataLength = rawData.getInt();
        final int tablesDataLength = rawData.getInt();
        final int textDataLength = rawData.getInt();
        final int keysDataLength = rawData.getInt();

        // Without an encoding header the name is ISO-8859-1, which Codec.forCharset maps to
        // DefaultCodec, as it does any name it does not list.
        String encoding = "ISO-8859-1";

        if (mappingCount > 0) {

            headers = new String[mappingCount];
            for (int i = 0; i < mappingCount; i++) {
                // Each header is a modified UTF-8 string from readUTF; only a key exactly equal to
                // encoding before the first colon is used, its value is trimmed, and a later one
                // overrides an earlier one.
                headers[i] = fis.readUTF();
                int end = headers[i].indexOf(":");
                if ((end != -1) && headers[i].substring(0, end).equals("encoding")) {
                    encoding = headers[i].substring(end + 1).trim();
                }
            }
        }

        codec = Codec.forCharset(encoding);

        // The five data arrays follow in this fixed order with the lengths from the header;
        // readFully throws EOFException if the stream ends early.
        indexData = new byte[indexDataLength];
        fis.readFully(indexData, 0, indexDataLength);

        offsets = new byte[offsetsDataLength];
        fis.readFully(offsets, 0, offsetsDataLength);

        tables = new byte[tablesDataLength];
        fis.readFully(tables, 0, tablesDataLength);

        textData = new byte[textDataLength];
        fis.readFully(textData, 0, textDataLength);

        keys = new byte[keysDataLength];
        fis.readFully(keys, 0, keysDataLength);
        // Marks the text stream closed with no position held, so the first readEntry opens the
        // asset.
        newPosition = -1;
        lastbas = -1;
    }
}
