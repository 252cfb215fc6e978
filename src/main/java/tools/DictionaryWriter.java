package tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

import dictionary.AccentInsensitiveComparator;
import dictionary.Codec;

/**
 * Builds the dictionary assets from a word list, in the format that DictionaryReader and PosIdx
 * read. Usage: DictionaryWriter [source.txt [assets-dir]], by default data/pt_BR.txt and
 * src/main/assets.
 * <p>
 * Source: "!text" lines are header strings, "word: sense" starts an entry, a line starting with a
 * space adds a sense, '#' starts a comment line. Without a "specialdates:" header one is added
 * that gives every day of the year a word, in turn.
 * <p>
 * pdict6i.jet (gzip): 48-byte header (tag, version 2, word count, text block count, predictor
 * offset 0, offsets group size, header string count and the lengths of the five sections), its
 * MD5, the header strings (writeUTF), then the sections: index, offsets, tables, text tree, keys.
 * The index holds the words in AccentInsensitiveComparator order, in blocks of words sharing their
 * first two accent-free letters; the keys hold the same words, each followed by its word number.
 * The text tree is a Huffman tree of the chars of the entries and the end-of-entry code 65542.
 * pdict6c.jet: the Huffman-coded entries, each two entries a block whose bit offset the offsets
 * section gives.
 */
public class DictionaryWriter {

    static final int BLOCK_SIZE = 8;
    static final int END = 65542;

    public static void main(String[] args) throws Exception {
        String source = args.length > 0 ? args[0] : "data/pt_BR.txt";
        String assets = args.length > 1 ? args[1] : "src/main/assets";
        List<String> headers = new ArrayList<>();
        String encoding = "ISO-8859-1";
        Map<String, StringBuilder> entries = new HashMap<>();
        StringBuilder last = null;
        for (String line : Files.readAllLines(Paths.get(source), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            if (line.startsWith("!")) {
                headers.add(line.substring(1));
                if (line.startsWith("!encoding:")) encoding = line.substring(10).trim();
            } else if (line.startsWith(" ")) {
                last.append('\n').append(line.trim());
            } else {
                int k = line.indexOf(':');
                last = new StringBuilder(line.substring(k + 1).trim());
                if (entries.put(line.substring(0, k).trim(), last) != null)
                    throw new IOException("duplicate word: " + line);
            }
        }
        Codec codec = Codec.forCharset(encoding);
        AccentInsensitiveComparator order = new AccentInsensitiveComparator(codec);
        List<String> words = new ArrayList<>(entries.keySet());
        words.sort(order::compareWords);
        for (int i = 1; i < words.size(); i++)
            if (order.compareWords(words.get(i - 1), words.get(i)) == 0)
                throw new IOException("words sort equal: " + words.get(i - 1) + ", " + words.get(i));

        if (headers.stream().noneMatch(h -> h.startsWith("specialdates:"))) {
            StringBuilder dates = new StringBuilder("specialdates:");
            Calendar day = new GregorianCalendar(2000, Calendar.JANUARY, 1);
            for (int i = 0; i < 366; i++, day.add(Calendar.DAY_OF_YEAR, 1))
                dates.append(i == 0 ? "" : "|").append(day.get(Calendar.DAY_OF_MONTH)).append('-')
                        .append(day.get(Calendar.MONTH) + 1).append(':').append(words.get(i % words.size()));
            headers.add(dates.toString());
        }

        List<byte[]> encoded = new ArrayList<>();
        for (String w : words) encoded.add(codec.encode(w));
        byte[] index = index(encoded, codec, false);
        byte[] keys = index(encoded, codec, true);

        // Huffman tree of the text codes
        Map<Integer, Integer> freq = new TreeMap<>();
        for (String w : words) {
            entries.get(w).chars().forEach(c -> freq.merge(c, 1, Integer::sum));
            freq.merge(END, 1, Integer::sum);
        }
        PriorityQueue<Object[]> queue = new PriorityQueue<>((a, b) -> (int) a[0] != (int) b[0]
                ? (int) a[0] - (int) b[0] : (int) a[1] - (int) b[1]);
        int seq = 0;
        for (Map.Entry<Integer, Integer> e : freq.entrySet())
            queue.add(new Object[] { e.getValue(), seq++, e.getKey() });
        while (queue.size() > 1) {
            Object[] a = queue.poll(), b = queue.poll();
            queue.add(new Object[] { (int) a[0] + (int) b[0], seq++, a, b });
        }
        // Nodes are 3 bytes, stored in pairs (left, right); the root's pair is at 0. A leaf is
        // 0x80 plus its 22-bit code, an inner node the offset of its children's pair.
        List<Object[]> slots = new ArrayList<>();
        Map<Integer, String> paths = new HashMap<>();
        List<String> slotPaths = new ArrayList<>();
        Object[] root = queue.poll();
        slots.add((Object[]) root[2]);
        slots.add((Object[]) root[3]);
        slotPaths.add("0");
        slotPaths.add("1");
        ByteArrayOutputStream tree = new ByteArrayOutputStream();
        for (int i = 0; i < slots.size(); i++) {
            Object[] node = slots.get(i);
            int value;
            if (node.length == 3) {
                value = 0x800000 | (int) node[2];
                paths.put((int) node[2], slotPaths.get(i));
            } else {
                value = slots.size() * 3;
                slots.add((Object[]) node[2]);
                slots.add((Object[]) node[3]);
                slotPaths.add(slotPaths.get(i) + "0");
                slotPaths.add(slotPaths.get(i) + "1");
            }
            tree.write(value >> 16);
            tree.write(value >> 8);
            tree.write(value);
        }

        // Bit stream, most significant bit first; a block starts at every even entry
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        List<Integer> blockBits = new ArrayList<>();
        int bits = 0, current = 0;
        for (int i = 0; i < words.size(); i++) {
            if (i % 2 == 0) blockBits.add(bits);
            StringBuilder codes = new StringBuilder();
            entries.get(words.get(i)).chars().forEach(c -> codes.append(paths.get(c)));
            codes.append(paths.get(END));
            for (int j = 0; j < codes.length(); j++, bits++) {
                current = (current << 1) | (codes.charAt(j) - '0');
                if (bits % 8 == 7) {
                    text.write(current);
                    current = 0;
                }
            }
        }
        blockBits.add(bits);
        if (bits % 8 != 0) text.write(current << (8 - bits % 8));

        // Offsets: per group of BLOCK_SIZE blocks a 4-byte bit offset, then 16-bit deltas;
        // a delta from 0xF000 up is 0xF000 plus the table value it points at.
        ByteArrayOutputStream offsets = new ByteArrayOutputStream();
        ByteArrayOutputStream tables = new ByteArrayOutputStream();
        for (int b = 0; b < blockBits.size(); b++) {
            int base = blockBits.get(b - b % BLOCK_SIZE);
            int delta = blockBits.get(b) - base;
            if (b % BLOCK_SIZE == 0) {
                new DataOutputStream(offsets).writeInt(base);
                continue;
            }
            if (delta >= 0xF000) {
                new DataOutputStream(tables).writeShort(delta - 0xF000);
                delta = 0xF000 + tables.size() / 2 - 1;
            }
            new DataOutputStream(offsets).writeShort(delta);
        }

        ByteArrayOutputStream head = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(head);
        for (int v : new int[] { 1281980081, 2, words.size(), (words.size() + 1) / 2, 0, BLOCK_SIZE,
                headers.size(), index.length, offsets.size(), tables.size(), tree.size(), keys.length })
            h.writeInt(v);
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(
                new FileOutputStream(Paths.get(assets, "pdict6i.jet").toFile())))) {
            out.write(head.toByteArray());
            out.write(MessageDigest.getInstance("MD5").digest(head.toByteArray()));
            for (String s : headers) out.writeUTF(s);
            out.write(index);
            offsets.writeTo(out);
            tables.writeTo(out);
            tree.writeTo(out);
            out.write(keys);
        }
        Files.write(Paths.get(assets, "pdict6c.jet"), text.toByteArray());
        System.out.println(words.size() + " entries written to " + assets);
    }

    /**
     * A prefix-compressed index: 3-byte header length, the first word number of block 0, then a
     * (block offset, first word number) pair per later block, all 3-byte big-endian; then the
     * blocks. A block starts with a whole entry (0x80 | length, bytes); a later entry is
     * (added << 4 | dropped) and the added bytes, when they fit. With ids, each entry is followed by
     * its word number: one byte holding the step from the previous number in the block (from -1),
     * or 0x80 | 22 bits in 3 bytes.
     */
    static byte[] index(List<byte[]> words, Codec codec, boolean ids) throws IOException {
        byte[] keys = codec.getSortKeys(), primary = codec.getSortIndex();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        List<int[]> blocks = new ArrayList<>();
        String lastPrefix = null;
        byte[] prev = null;
        int prevId = -1;
        for (int i = 0; i < words.size(); i++) {
            byte[] w = words.get(i);
            StringBuilder prefix = new StringBuilder();
            for (int j = 0; j < Math.min(2, w.length); j++) prefix.append((char) (primary[keys[w[j] & 0xFF] & 0xFF] & 0xFF));
            if (!prefix.toString().equals(lastPrefix)) {
                blocks.add(new int[] { body.size(), i });
                lastPrefix = prefix.toString();
                prev = null;
                prevId = -1;
            }
            int common = 0;
            while (prev != null && common < prev.length && common < w.length && prev[common] == w[common]) common++;
            if (prev != null && prev.length - common <= 15 && w.length - common <= 7 && w.length > common) {
                body.write((w.length - common) << 4 | (prev.length - common));
                body.write(w, common, w.length - common);
            } else {
                body.write(0x80 | w.length);
                body.write(w);
            }
            if (ids) {
                if (i - prevId <= 127) {
                    body.write(i - prevId);
                } else {
                    body.write(0x80 | i >> 16);
                    body.write(i >> 8);
                    body.write(i);
                }
                prevId = i;
            }
            prev = w;
        }
        int headerLength = 6 * blocks.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write3(out, headerLength);
        for (int b = 0; b < blocks.size(); b++) {
            if (b > 0) write3(out, headerLength + blocks.get(b)[0]);
            write3(out, blocks.get(b)[1]);
        }
        body.writeTo(out);
        return out.toByteArray();
    }

    static void write3(ByteArrayOutputStream out, int v) {
        out.write(v >> 16);
        out.write(v >> 8);
        out.write(v);
    }
}
