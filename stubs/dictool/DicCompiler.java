/*
 * STAND-IN for the dictionary maker's compiler, which cannot be had: it writes the dictionary
 * files that com.app.dic.kkDic.BHSearch reads, from the plain text sources in src/main/dic.
 * The build runs it:  java stubs/dictool/DicCompiler.java <source folder> <output folder>
 *
 * Source (UTF-8): "* headword" starts an entry, "= heading" gives its heading, and each
 * "<indent> text" line is one line of its definition (indent 0-9). In text, {word} is a colour-1
 * cross-reference and <text> an example (face 4); the rest is definition text (face 3).
 *
 * Output, every number little-endian:
 *   KKDic   the dictionary (type 2, header scrambled): a record for every prefix of every
 *           search key, giving the nearest headword; the .idx lists the headwords' records.
 *   KKData  text index (type 1): every 1-4 letter piece of the definition lines -> headwords.
 *   KKMid   every piece of a headword (up to 8 letters) -> headwords.
 *   KKBack  every tail of a headword, cut to 8 letters -> headwords.
 *   KKHelp  the help texts (type 2), in the order of their two-digit headwords.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class DicCompiler {
    static final String HEAD_INFO = "(C)PMI (2005-2011) Mobile Search Ver 4.0";
    static final int SECURITY_KEY = 20090923;
    // Hangul syllables without a final consonant share their two lowest bits, so the hash takes
    // higher bits of the letters' low bytes, and of the length byte.
    static final int[][] FIRST_BITS = {{1, 5}, {3, 5}, {0, 6}, {1, 4}, {3, 4}, {1, 3}, {3, 3}, {0, 5},
            {1, 2}, {3, 2}, {5, 5}, {5, 4}, {1, 1}, {3, 1}, {5, 3}};
    static final int[][] SECOND_BITS = {{5, 2}, {7, 5}, {7, 4}, {2, 7}, {4, 7}, {2, 6}, {1, 6}, {0, 4}};

    /** A headword's search key, its entry's bytes, and its definition lines without markup. */
    record Entry(String key, byte[] data, List<String> lines) {}

    public static void main(String[] args) throws IOException {
        Path src = Path.of(args[0]), out = Path.of(args[1]);
        Files.createDirectories(out);
        List<Entry> dic = read(src.resolve("KKDic.txt"));
        writeDictionary(dic, out.resolve("KKDic"), true);
        writeDictionary(read(src.resolve("KKHelp.txt")), out.resolve("KKHelp"), false);

        Map<String, TreeSet<Integer>> text = new TreeMap<>(), mid = new TreeMap<>(), back = new TreeMap<>();
        for (int n = 0; n < dic.size(); n++) {
            Entry e = dic.get(n);
            for (String line : e.lines())
                addPieces(text, findText(line), 4, n);
            addPieces(mid, e.key(), 8, n);
            for (int s = 0; s < e.key().length(); s++) {
                String tail = e.key().substring(s);
                back.computeIfAbsent(tail.substring(0, Math.min(8, tail.length())), k -> new TreeSet<>()).add(n);
            }
        }
        writeIndex(text, out.resolve("KKData"));
        writeIndex(mid, out.resolve("KKMid"));
        writeIndex(back, out.resolve("KKBack"));
    }

    static List<Entry> read(Path file) throws IOException {
        List<Entry> entries = new ArrayList<>();
        String headword = null, heading = "";
        List<String> body = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            if (line.startsWith("* ")) {
                if (headword != null)
                    entries.add(entry(headword, heading, body));
                headword = line.substring(2).trim();
                heading = "";
                body = new ArrayList<>();
            } else if (line.startsWith("= ")) {
                heading = line.substring(2).trim();
            } else {
                body.add(line);
            }
        }
        entries.add(entry(headword, heading, body));
        entries.sort((a, b) -> a.key().compareTo(b.key()));
        for (int i = 1; i < entries.size(); i++)
            if (entries.get(i).key().equals(entries.get(i - 1).key()))
                throw new IllegalArgumentException("two headwords with the key " + entries.get(i).key());
        return entries;
    }

    static Entry entry(String headword, String heading, List<String> body) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        List<String> lines = new ArrayList<>();
        byte[] word = utf16(headword);
        data.write(0x21);
        data.write(word.length);
        data.writeBytes(word);
        item(data, 0x32, 0x10, heading);
        data.write(0x0D);
        for (String line : body) {
            int indent = line.charAt(0) - '0';
            if (indent > 0) {
                data.write(0x2B);
                data.write(indent);
            }
            // plain text is face 3, <text> an example in face 4 (colour 3), {word} a colour-1 cross-reference
            StringBuilder part = new StringBuilder();
            int face = 0x30, colour = 0;
            for (char c : (line.substring(2) + "\n").toCharArray()) {
                if ("{}<>\n".indexOf(c) < 0) {
                    part.append(c);
                    continue;
                }
                if (part.length() > 0)
                    item(data, face | colour, 0, part.toString());
                part.setLength(0);
                if (c == '<' || c == '>')
                    face = c == '<' ? 0x40 : 0x30;
                colour = c == '{' ? 1 : face == 0x40 ? 3 : 0;
            }
            data.write(0x0D);
            lines.add(line.substring(2).replaceAll("[{}<>]", ""));
        }
        return new Entry(searchKey(headword), data.toByteArray(), lines);
    }

    static void item(ByteArrayOutputStream data, int face, int style, String text) {
        byte[] bytes = utf16(text);
        data.write(0x23);
        data.write(face);
        data.write(style);
        data.write(bytes.length);
        data.write(bytes.length >> 8);
        data.writeBytes(bytes);
    }

    /** A headword as Samhung.ChangeEditTextToSearchText turns a typed word into a key. */
    static String searchKey(String s) {
        StringBuilder key = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c >= 'A' && c <= 'Z')
                key.append((char) (c + 0x20));
            else if (c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c >= 0x3131 && c <= 0x3163
                    || c >= 0xAC00 && c <= 0xD7A3)
                key.append(c);
        }
        return key.toString();
    }

    /** A definition line as Samhung.ChangeEditTextToFindText prepares it for text search. */
    static String findText(String s) {
        return s.replaceAll("[-.\u00b7]", "").toLowerCase();
    }

    /** Every piece up to max letters that a normalized query can be: no sign, no space at an end. */
    static void addPieces(Map<String, TreeSet<Integer>> index, String text, int max, int n) {
        for (int s = 0; s < text.length(); s++) {
            for (int e = s + 1; e <= Math.min(text.length(), s + max); e++) {
                String piece = text.substring(s, e);
                if (piece.startsWith(" ") || piece.endsWith(" ") || !searchKey(piece).equals(piece.replace(" ", "")))
                    continue;
                index.computeIfAbsent(piece, k -> new TreeSet<>()).add(n);
            }
        }
    }

    static void writeDictionary(List<Entry> entries, Path base, boolean security) throws IOException {
        // a record for every key and every prefix of one: a prefix that is no key leads to the
        // first headword holding it
        Map<String, Integer> headwords = new TreeMap<>();
        for (int n = 0; n < entries.size(); n++)
            headwords.put(entries.get(n).key(), n);
        for (int n = 0; n < entries.size(); n++)
            for (int len = 1; len < entries.get(n).key().length(); len++)
                headwords.putIfAbsent(entries.get(n).key().substring(0, len), n);

        int[] headwordRecord = new int[entries.size()];
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        Map<String, Integer> offsets = new TreeMap<>();
        for (Map.Entry<String, Integer> record : headwords.entrySet()) {
            Entry entry = entries.get(record.getValue());
            byte[] key = utf16(record.getKey()), entryData = new byte[0];
            if (entry.key().equals(record.getKey())) {
                headwordRecord[record.getValue()] = data.size();
                entryData = entry.data();
            }
            offsets.put(record.getKey(), data.size());
            // [key length][search key][real-key length][real key, the same][data length][data][headword index]
            data.write(key.length);
            data.writeBytes(key);
            data.write(key.length);
            data.writeBytes(key);
            data.writeBytes(int4(entryData.length));
            data.writeBytes(entryData);
            data.writeBytes(int4(record.getValue()));
        }
        int maxData = entries.stream().mapToInt(e -> e.data().length).max().orElse(0);
        write(base, 2, security, entries.size(), maxData, offsets, data.toByteArray(), headwordRecord);
    }

    static void writeIndex(Map<String, TreeSet<Integer>> index, Path base) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        Map<String, Integer> offsets = new TreeMap<>();
        int maxData = 0;
        for (Map.Entry<String, TreeSet<Integer>> e : index.entrySet()) {
            offsets.put(e.getKey(), data.size());
            byte[] key = utf16(e.getKey());
            data.write(key.length);
            data.writeBytes(key);
            data.writeBytes(int4(e.getValue().size() * 4));
            for (int n : e.getValue())
                data.writeBytes(int4(n));
            maxData = Math.max(maxData, e.getValue().size() * 4);
        }
        int[] recordOffsets = offsets.values().stream().mapToInt(Integer::intValue).toArray();
        write(base, 1, false, offsets.size(), maxData, offsets, data.toByteArray(), recordOffsets);
    }

    /** Head, hash index and records into base.sha; the records' absolute offsets into base.idx. */
    static void write(Path base, int type, boolean security, int keyNumber, int maxData,
            Map<String, Integer> offsets, byte[] records, int[] idx) throws IOException {
        int bits = 4;
        while (bits < FIRST_BITS.length && offsets.size() > 2 << bits)
            bits++;
        List<List<String>> buckets = new ArrayList<>();
        for (int b = 0; b < 1 << bits; b++)
            buckets.add(new ArrayList<>());
        for (String key : offsets.keySet())
            buckets.get(hash(utf16(key), FIRST_BITS, bits)).add(key);

        // the table, one empty list shared by empty buckets, then a list for each crowded bucket
        ByteArrayOutputStream index = new ByteArrayOutputStream();
        ByteArrayOutputStream lists = new ByteArrayOutputStream();
        int tableLen = 4 << bits;
        lists.write(0);
        lists.writeBytes(int4(0));
        int lone = 0, crowded = 0;
        for (List<String> bucket : buckets) {
            if (bucket.isEmpty()) {
                index.writeBytes(int4(tableLen));
            } else if (bucket.size() == 1) {
                index.writeBytes(int4(0x80000000 | offsets.get(bucket.get(0))));
                lone++;
            } else {
                if (bucket.size() > Math.min(1000, keyNumber))
                    throw new IllegalStateException("a bucket holds " + bucket.size() + " keys");
                index.writeBytes(int4(tableLen + lists.size()));
                crowded++;
                // BHSearch collects the run of entries whose second hash matches, so they go in its order
                bucket.sort(Comparator.comparingInt(DicCompiler::secondHash));
                lists.write(SECOND_BITS.length);
                for (int[] pair : SECOND_BITS) {
                    lists.write(pair[0]);
                    lists.write(pair[1]);
                }
                lists.writeBytes(int4(bucket.size()));
                for (String key : bucket) {
                    int wd = secondHash(key);
                    lists.write(wd);
                    lists.write(wd >> 8);
                    lists.writeBytes(int4(offsets.get(key)));
                }
            }
        }
        index.writeBytes(lists.toByteArray());

        ByteArrayOutputStream tags = new ByteArrayOutputStream();
        int indexStart = 43 + 79;   // the head before the tags, and the 79 bytes of tags
        tags.write(45);
        tags.write(type);
        tags.write(46);
        tags.write(0);
        tag4(tags, 47, keyNumber);
        tag4(tags, 48, maxData);
        tags.write(49);
        tags.write(bits);
        for (int i = 0; i < 16; i++) {
            tags.write(i < bits ? FIRST_BITS[i][0] : 0);
            tags.write(i < bits ? FIRST_BITS[i][1] : 0);
        }
        tag4(tags, 50, indexStart);
        tag4(tags, 51, index.size());
        tag4(tags, 52, indexStart + index.size());
        tag4(tags, 53, records.length);
        tag4(tags, 54, 0);             // the key positions: all of base.idx
        tag4(tags, 55, idx.length * 4);
        tags.write(56);
        byte[] head = tags.toByteArray();
        if (security) {
            byte[] mask = int4(SECURITY_KEY);
            for (int i = 0; i < head.length; i++)
                head[i] ^= mask[i % 4];
        }

        ByteArrayOutputStream sha = new ByteArrayOutputStream();
        sha.writeBytes(HEAD_INFO.getBytes(StandardCharsets.US_ASCII));
        sha.write(44);
        sha.write(indexStart);
        sha.write(indexStart >> 8);
        sha.writeBytes(head);
        sha.writeBytes(index.toByteArray());
        sha.writeBytes(records);
        Files.write(Path.of(base + ".sha"), sha.toByteArray());

        ByteArrayOutputStream pos = new ByteArrayOutputStream();
        for (int offset : idx)
            pos.writeBytes(int4(indexStart + index.size() + offset));
        Files.write(Path.of(base + ".idx"), pos.toByteArray());
        System.out.println(base.getFileName() + ": " + offsets.size() + " keys, " + (1 << bits) + " buckets, "
                + lone + " with one key, " + crowded + " with a list");
    }

    /** The bucket BHSearch.QSearchDisk picks: bits of the key's length byte and bytes. */
    static int hash(byte[] key, int[][] pairs, int count) {
        byte[] buf = new byte[300];
        buf[0] = (byte) key.length;
        System.arraycopy(key, 0, buf, 1, key.length);
        int j = 0;
        for (int i = 0; i < count; i++)
            if ((buf[pairs[i][0]] & (0x80 >> pairs[i][1])) != 0)
                j += 1 << i;
        return j;
    }

    static int secondHash(String key) {
        return hash(utf16(key), SECOND_BITS, SECOND_BITS.length);
    }

    static void tag4(ByteArrayOutputStream out, int tag, int value) {
        out.write(tag);
        out.writeBytes(int4(value));
    }

    static byte[] int4(int v) {
        return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    static byte[] utf16(String s) {
        return s.getBytes(StandardCharsets.UTF_16LE);
    }
}
