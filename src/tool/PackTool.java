// PackTool: builds the game's pack files from the readable sources in src/main/packs.
// Run: java src/tool/PackTool.java src/main/packs target/classes  (Java 17, headless AWT for the font).
// Each source NAME.txt becomes the pack file NAME (container and entry formats: see README.txt beside the sources).

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PackTool {

    public static void main(String[] args) throws Exception {
        // This is set before any AWT class is used, so the font rendering in sprite runs without a
        // display; it must stay ahead of the first Font or BufferedImage.
        System.setProperty("java.awt.headless", "true");
        File src = new File(args[0]), dst = new File(args[1]);
        dst.mkdirs();
        File[] files = src.listFiles((d, n) -> n.endsWith(".txt") && !n.equals("README.txt"));
        // listFiles gives no fixed order, so sorting makes the build order and the printed log the
        // same on every run.
        java.util.Arrays.sort(files);
        for (File f : files) {
            // The pack is named after the source without ".txt": "12.txt" becomes the file "12",
            // which the game opens as the resource "/12".
            String name = f.getName().substring(0, f.getName().length() - 4);
            byte[] pack = buildPack(Files.readAllLines(f.toPath(), StandardCharsets.UTF_8), f.getName());
            Files.write(new File(dst, name).toPath(), pack);
            System.out.println("pack /" + name + ": " + pack.length + " bytes");
        }
    }

    // ---- container: u16 N, then N x (u8 type, s32 length, bytes) ----

    static byte[] buildPack(List<String> lines, String file) {
        // data and types grow in step, so index i of both describes entry i of the pack.
        List<byte[]> data = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        String head = null;
        List<String> body = new ArrayList<>();
        for (String raw : lines) {
            String line = raw.strip();
            // A line whose first non-blank character is '#' is dropped before anything else, even
            // inside a texts section.
            if (line.startsWith("#")) continue;
            // A head closes the previous entry, built from the body gathered so far, and starts a
            // new body; lines before the first head are gathered but discarded, because head is
            // still null.
            if (line.startsWith("@entry")) {
                line = stripComment(line);
                if (head != null) addEntry(head, body, data, types, file);
                head = line;
                body = new ArrayList<>();
            } else if (!line.isBlank()) {
                body.add(line);
            }
        }
        // The last entry has no following head to close it, so it is built here; a source with no
        // head gives a pack holding only the u16 count 0.
        if (head != null) addEntry(head, body, data, types, file);
        Out o = new Out();
        o.u16(data.size());
        for (int i = 0; i < data.size(); i++) {
            // The 1-byte type plus the 4-byte length form the 5-byte entry header that openPack
            // steps over.
            o.u8(types.get(i));
            o.s32(data.get(i).length);
            o.bytes(data.get(i));
        }
        return o.toByteArray();
    }

    // A line starting with '#' is a comment; " #" starts a comment at the end of a line, except in texts.
    static String stripComment(String s) {
        // Only a blank followed by '#' starts a trailing comment: "4 8 # speed" becomes "4 8",
        // while a '#' inside a token stays.
        int c = s.indexOf(" #");
        return (c >= 0 ? s.substring(0, c) : s).strip();
    }

    // "@entry kind args" or "@entry*N kind args" (N identical entries)
    static void addEntry(String head, List<String> body, List<byte[]> data, List<Integer> types, String file) {
        String[] w = head.split("\\s+");
        int times = 1;
        // "@entry*3 ints ..." gives times = 3; the kind is always the second word of the head.
        if (w[0].startsWith("@entry*")) times = Integer.parseInt(w[0].substring(7));
        String kind = w[1];
        // Text lines keep " #" because it can be part of a text; every other body has its trailing
        // comments removed here.
        if (!kind.equals("texts")) {
            List<String> b2 = new ArrayList<>();
            for (String line : body) b2.add(stripComment(line));
            body = b2;
        }
        // A one-element array lets buildEntry report the entry type next to the bytes; the type
        // stays 0 (raw bytes) unless the kind sets it.
        int[] type = {0};
        byte[] b;
        try {
            b = buildEntry(kind, w, body, type);
        } catch (RuntimeException e) {
            // data.size() is still the count of finished entries, so it equals the zero-based
            // index this entry would get.
            throw new RuntimeException(file + ", entry " + data.size() + " (" + head + "): " + e.getMessage(), e);
        }
        // All the copies refer to the same byte array; buildPack writes each one out in full.
        for (int i = 0; i < times; i++) {
            data.add(b);
            types.add(type[0]);
        }
    }

    static byte[] buildEntry(String kind, String[] w, List<String> body, int[] type) {
        Out o = new Out();
        switch (kind) {
            case "empty":
                break;
            case "bytes": // numbers on the head line and/or the lines below
                // The numbers on the head come first, then those of the body; each is written as
                // its low 8 bits, so 255 and -1 give the same byte.
                for (int v : nums(List.of(String.join(" ", java.util.Arrays.copyOfRange(w, 2, w.length))))) o.u8(v);
                for (int v : nums(body)) o.u8(v);
                break;
            case "ints": { // type 1: s32 count, count x s32
                type[0] = 1;
                int[] v;
                if (w.length > 2 && w[2].equals("sine")) {
                    int n = Integer.parseInt(w[3]), one = Integer.parseInt(w[4]);
                    v = new int[n];
                    // "ints sine 256 4096" builds a table of 256 steps with 4096 = 1.0, matching
                    // mathTable: i = 64 gives 4096 and i = 32 gives round(0.7071 * 4096) = 2896.
                    for (int i = 0; i < n; i++) v[i] = (int) Math.round(Math.sin(2 * Math.PI * i / n) * one);
                } else {
                    v = nums(body);
                }
                o.s32(v.length);
                for (int x : v) o.s32(x);
                break;
            }
            case "glyphmap": { // type 2: short[256], char -> glyph frame or -1
                type[0] = 2;
                // There is one s16 for each of the 256 character codes: '!' (33) maps to 0 and 'A'
                // (65) to 32, the frame numbers that a font bank built by sprite gives its glyphs.
                o.s32(256);
                int[] map = glyphMap();
                for (int x : map) o.s16(x);
                break;
            }
            case "tone": // type 3: WAV, "tone freqHz ms [freq2Hz]"
                type[0] = 3;
                // The second frequency defaults to the first, giving a steady tone: "tone 880 100"
                // makes 800 samples at 880 Hz.
                return wav(Integer.parseInt(w[2]), Integer.parseInt(w[3]), w.length > 4 ? Integer.parseInt(w[4]) : Integer.parseInt(w[2]));
            case "texts":
                // From here on, each kind except records and commands returns its own bytes, with
                // the type left at 0.
                return texts(Integer.parseInt(w[2]), body);
            case "menu":
                return menu(body);
            case "sprite":
                return sprite(body, null);
            case "font":
                return sprite(body, new Font(w[2], Font.PLAIN, Integer.parseInt(w[3])));
            case "table":
                return table(w, body);
            case "records":
                for (String line : body) {
                    int[] v = nums(List.of(line));
                    // Each line is written as the first number as s16, a u8 count of the rest, and
                    // then the rest as s16: "5 1 2" gives 05 00 02 01 00 02 00.
                    o.s16(v[0]);
                    o.u8(v.length - 1);
                    for (int i = 1; i < v.length; i++) o.s16(v[i]);
                }
                break;
            case "commands": // one record a line: count byte, then count x s16
                for (String line : body) {
                    int[] v = nums(List.of(line));
                    // The count covers every number on the line and is written as a single byte.
                    o.u8(v.length);
                    for (int x : v) o.s16(x);
                }
                break;
            case "map": { // u16 cols, u16 rows, cols*rows u8 tile ids
                int cols = Integer.parseInt(w[2]), rows = Integer.parseInt(w[3]);
                int[] v = nums(body);
                // The number of tiles in the body must equal cols * rows exactly, so the reader
                // can index a tile as row * cols + col.
                if (v.length != cols * rows) throw new RuntimeException("map has " + v.length + " tiles, wants " + cols * rows);
                o.u16(cols);
                o.u16(rows);
                for (int x : v) o.u8(x);
                break;
            }
            default:
                throw new RuntimeException("unknown entry kind " + kind);
        }
        return o.toByteArray();
    }

    // numbers separated by blanks or commas; "v*n" repeats v n times
    static int[] nums(List<String> lines) {
        List<Integer> r = new ArrayList<>();
        for (String line : lines) {
            // A leading blank yields an empty first token, which is skipped. Integer.decode
            // accepts negatives and hex such as 0x1F, and "0*4" expands to four zeros.
            for (String t : line.split("[\\s,]+")) {
                if (t.isEmpty()) continue;
                int n = 1;
                int star = t.indexOf('*');
                // star > 0 means a token starting with '*' is not treated as a repeat.
                if (star > 0) {
                    n = Integer.parseInt(t.substring(star + 1));
                    t = t.substring(0, star);
                }
                int v = Integer.decode(t);
                for (int i = 0; i < n; i++) r.add(v);
            }
        }
        int[] a = new int[r.size()];
        for (int i = 0; i < a.length; i++) a[i] = r.get(i);
        return a;
    }

    // ---- text block: u16 N, N x (u16 byteLength, UTF-8); lines: "id text" (id = block*1024 + index; a backslash-n is a new line) ----

    static byte[] texts(int block, List<String> body) {
        List<String> s = new ArrayList<>();
        for (String line : body) {
            line = line.strip();
            int sp = line.indexOf(' ');
            int id = Integer.parseInt(line.substring(0, sp));
            String t = line.substring(sp + 1);
            // An id must fall in the block named on the head: for block 2, id 2051 is accepted and
            // lands at index 3.
            if (id >> 10 != block) throw new RuntimeException("text id " + id + " is not in block " + block);
            int idx = id & 1023;
            while (s.size() <= idx) s.add("");
            s.set(idx, t.replace("\\n", "\n"));
        }
        Out o = new Out();
        o.u16(s.size());
        for (String t : s) {
            // The length is counted in UTF-8 bytes, not characters (é counts 2), which is the unit
            // getText reads.
            byte[] b = t.getBytes(StandardCharsets.UTF_8);
            o.u16(b.length);
            o.bytes(b);
        }
        return o.toByteArray();
    }

    // ---- menu layout: cells "index type x y fields..." (gaps filled with type-0 cells) ----

    static final String[] CELL_NAMES = {"filler", "sprite", "text", "custom", "rect", "gradient", "button", "clip", "list"};

    static int cellType(String t) {
        // A name maps to its position in CELL_NAMES (0..8); "group", "box" and "bar" map to 48, 47
        // and 43, and any other word must be a number.
        for (int i = 0; i < CELL_NAMES.length; i++) if (CELL_NAMES[i].equals(t)) return i;
        if (t.equals("group")) return 48;
        if (t.equals("box")) return 47;
        if (t.equals("bar")) return 43;
        return Integer.parseInt(t);
    }

    /**
     * This is the fixed count of s16 fields for each cell type, and types not listed have none. A
     * cell therefore takes 9 bytes plus 2 bytes per field.
     */
    static int fieldCount(int type) {
        switch (type) {
            case 1: case 2: case 47: return 8;
            case 3: case 7: case 10: return 2;
            case 4: return 11;
            case 5: return 12;
            case 6: case 43: return 13;
            case 8: case 11: case 48: return 9;
            case 9: return 4;
            case 46: return 23;
            case 100: return 6;
            default: return 0;
        }
    }

    static byte[] menu(List<String> body) {
        Out o = new Out();
        int next = 0;
        for (String line : body) {
            String[] t = line.split("\\s+");
            int index = Integer.parseInt(t[0]);
            // Cells must come in rising order, and a repeated index is rejected. Skipped indices
            // get type-0 filler cells: lines for cells 0 and 3 produce fillers at 1 and 2.
            if (index < next) throw new RuntimeException("cell " + index + " out of order");
            for (; next < index; next++) cell(o, 0, 0, 0, new int[0]);
            int type = cellType(t[1]);
            // Fields start at the fifth token; cell pads missing fields with zeros.
            int[] f = nums(List.of(String.join(" ", java.util.Arrays.copyOfRange(t, 4, t.length))));
            if (f.length > fieldCount(type)) throw new RuntimeException("cell " + index + " has too many fields");
            cell(o, type, Integer.parseInt(t[2]), Integer.parseInt(t[3]), f);
            next++;
        }
        return o.toByteArray();
    }

    static void cell(Out o, int type, int x, int y, int[] f) {
        o.u8(type);
        // The header is u8 type, s16 0, s16 x, s16 y, s16 0 and u8 0, 9 bytes in total.
        o.s16(0);
        o.s16(x);
        o.s16(y);
        o.s16(0);
        o.u8(0);
        for (int i = 0; i < fieldCount(type); i++) o.s16(i < f.length ? f[i] : 0);
    }

    // ---- sprite bank (see README.txt); a font bank draws its glyphs from an AWT font ----
    // lines: "frames N w h x y" (N frames of one size), "frame i w h x y", "anim i f:d f:d ...",
    //        "anims N" (N one-frame animations, anim i shows frame i), "palettes P", "variants V"

    static final int FIRST_CHAR = 33;

    static int[] glyphMap() {
        int[] map = new int[256];
        int frame = 0;
        // Glyph characters are numbered one after another: 33 is 0, 126 is 93, and 161 is 94.
        for (int c = 0; c < 256; c++) map[c] = hasGlyph(c) ? frame++ : -1;
        return map;
    }

    static boolean hasGlyph(int c) {
        // Space, control codes, DEL and codes 127..160 get no glyph and map to -1.
        return (c >= FIRST_CHAR && c < 127) || c > 160;
    }

    static byte[] sprite(List<String> body, Font font) {
        List<int[]> frames = new ArrayList<>();
        List<int[]> anims = new ArrayList<>();
        int palettes = 1, variants = 1;
        byte[][] glyphs = null;
        int[] fontHead = null;
        if (font != null) {
            BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
            FontMetrics fm = probe.createGraphics().getFontMetrics(font);
            int full = fm.getAscent() + fm.getDescent();
            // keep only the rows that the ASCII glyphs ink (the font's leading is dropped)
            int top = full, bottom = 0;
            // Only the ASCII glyphs set the band of rows kept for every glyph; a pixel counts as
            // ink when its low (blue) byte exceeds 127, since white is drawn on black.
            for (int c = FIRST_CHAR; c < 127; c++) {
                BufferedImage img = glyph((char) c, font, fm.charWidth((char) c), full, fm.getAscent());
                for (int y = 0; y < full; y++)
                    for (int x = 0; x < img.getWidth(); x++)
                        if ((img.getRGB(x, y) & 0xFF) > 127) { top = Math.min(top, y); bottom = Math.max(bottom, y); }
            }
            int h = bottom - top + 1;
            List<byte[]> g = new ArrayList<>();
            for (int c = 0; c < 256; c++) {
                if (!hasGlyph(c)) continue;
                // A zero-width character still gets one column, so its image can be created.
                int w = Math.max(1, fm.charWidth((char) c));
                // Glyph frames are added before any body line, in glyphMap order, so a glyph's
                // frame index equals its glyphMap value; frames from the body follow after them.
                frames.add(new int[] {0, 0, w, h});
                g.add(bits(glyph((char) c, font, w, full, fm.getAscent()), top, h));
            }
            glyphs = g.toArray(new byte[0][]);
            fontHead = new int[] {h, h + 1, 1, fm.charWidth(' ')};
        }
        for (String line : body) {
            String[] t = line.split("\\s+");
            // Colons become blanks, so "anim 2 0:3 1:3" gives v = 2, 0, 3, 1, 3.
            int[] v = nums(List.of(String.join(" ", java.util.Arrays.copyOfRange(t, 1, t.length)).replace(':', ' ')));
            switch (t[0]) {
                case "frames":
                    // Frames are stored as {x, y, w, h}; "frames N w h" without x and y places all
                    // N frames at 0, 0.
                    for (int i = 0; i < v[0]; i++) frames.add(new int[] {v.length > 3 ? v[3] : 0, v.length > 4 ? v[4] : 0, v[1], v[2]});
                    break;
                case "frame":
                    while (frames.size() <= v[0]) frames.add(new int[] {0, 0, 8, 8});
                    frames.set(v[0], new int[] {v.length > 3 ? v[3] : 0, v.length > 4 ? v[4] : 0, v[1], v[2]});
                    break;
                case "anims":
                    // Animation i is {i, 2}: one frame, frame i, followed by the value 2.
                    for (int i = 0; i < v[0]; i++) anims.add(new int[] {i, 2});
                    break;
                case "anim":
                    while (anims.size() <= v[0]) anims.add(new int[] {anims.size(), 2});
                    anims.set(v[0], java.util.Arrays.copyOfRange(v, 1, v.length));
                    break;
                case "palettes":
                    palettes = v[0];
                    break;
                case "variants":
                    variants = v[0];
                    break;
                default:
                    throw new RuntimeException("unknown sprite line: " + line);
            }
        }
        // Values at even positions are frame indices; the check runs after all lines, so an
        // animation may name a frame defined further down.
        for (int[] a : anims) for (int i = 0; i < a.length; i += 2) if (a[i] >= frames.size()) throw new RuntimeException("animation frame " + a[i] + " does not exist");
        Out o = new Out();
        o.u16(frames.size());
        for (int[] f : frames) {
            o.s16(f[0]);
            o.s16(f[1]);
            o.u16(f[2]);
            o.u16(f[3]);
        }
        o.u16(anims.size());
        for (int[] a : anims) {
            o.u16(a.length / 2);
            for (int x : a) o.u16(x);
        }
        o.u16(palettes);
        o.u16(variants);
        // A flag byte follows the palette and variant counts: 0 ends a plain bank, while 1 is
        // followed by the four font values and then the glyph bitmaps in frame order.
        if (font == null) {
            o.u8(0);
        } else {
            o.u8(1);
            for (int x : fontHead) o.u16(x);
            for (byte[] g : glyphs) o.bytes(g);
        }
        return o.toByteArray();
    }

    static BufferedImage glyph(char c, Font font, int w, int h, int ascent) {
        BufferedImage img = new BufferedImage(Math.max(1, w), h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        // With antialiasing off, each pixel is either black or white, so the > 127 test makes a
        // clean 1-bit cut.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(font);
        g.setColor(java.awt.Color.WHITE);
        g.drawString(String.valueOf(c), 0, ascent);
        g.dispose();
        return img;
    }

    // rows top..top+h-1 as a 1-bit bitmap, row-major, (w+7)/8 bytes a row, MSB = leftmost pixel
    static byte[] bits(BufferedImage img, int top, int h) {
        int w = img.getWidth(), stride = (w + 7) / 8;
        byte[] b = new byte[stride * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                if ((img.getRGB(x, y + top) & 0xFF) > 127) b[y * stride + x / 8] |= 0x80 >> (x % 8);
        return b;
    }

    // ---- table: s16 0, s16 0, s16 width, s16 height, u8 cellTypes[width], 'H', rows ----
    // head: "@entry table H type type ..." (1 = s8, 2 = s16, 4 = s32, f = float); one row a line

    static byte[] table(String[] w, List<String> body) {
        // Column types start at the fourth word; the third word is not read, and the byte 'H' is
        // always written.
        int cols = w.length - 3;
        int[] types = new int[cols];
        // "f" is stored as type byte 0x80 and falls to the float branch below.
        for (int i = 0; i < cols; i++) types[i] = w[i + 3].equals("f") ? 0x80 : Integer.parseInt(w[i + 3]);
        Out o = new Out();
        o.s16(0);
        o.s16(0);
        o.s16(cols);
        // The height is the number of body rows, each of which must have exactly cols cells.
        o.s16(body.size());
        for (int t : types) o.u8(t);
        o.u8('H');
        for (String line : body) {
            String[] v = line.strip().split("[\\s,]+");
            if (v.length != cols) throw new RuntimeException("row has " + v.length + " cells, wants " + cols + ": " + line);
            for (int i = 0; i < cols; i++) {
                switch (types[i]) {
                    // An s8 cell keeps the low 8 bits, so -1 is written as 0xFF.
                    case 1: o.u8(Integer.decode(v[i])); break;
                    case 2: o.s16(Integer.decode(v[i])); break;
                    case 4: o.s32(Integer.decode(v[i])); break;
                    default: { // big-endian IEEE float
                        // Floats are big-endian, unlike every other number in the pack: 1.0
                        // becomes 3F 80 00 00.
                        int bits = Float.floatToIntBits(Float.parseFloat(v[i]));
                        o.u8(bits >>> 24); o.u8(bits >>> 16); o.u8(bits >>> 8); o.u8(bits);
                    }
                }
            }
        }
        return o.toByteArray();
    }

    // ---- sound: RIFF WAV, 8 kHz, 8-bit unsigned, mono; a square tone sliding from f1 to f2 ----

    static byte[] wav(int f1, int ms, int f2) {
        // n = 8000 * ms / 1000 samples of one byte each, so 100 ms gives 800.
        int rate = 8000, n = rate * ms / 1000;
        Out o = new Out();
        // The RIFF size 36 + n counts "WAVE" (4 bytes), the fmt chunk (24 bytes), the data header
        // (8 bytes) and the n samples.
        o.bytes("RIFF".getBytes()); o.s32(36 + n); o.bytes("WAVE".getBytes());
        // PCM format 1, one channel, 8000 Hz, a byte rate of 8000, block align 1 and 8 bits per
        // sample.
        o.bytes("fmt ".getBytes()); o.s32(16); o.u16(1); o.u16(1); o.s32(rate); o.s32(rate); o.u16(1); o.u16(8);
        o.bytes("data".getBytes()); o.s32(n);
        double phase = 0;
        for (int i = 0; i < n; i++) {
            double f = f1 + (f2 - f1) * (double) i / n;
            // The frequency slides linearly and the phase adds up cycles, so the pitch changes
            // with no jump in the waveform.
            phase += f / rate;
            int amp = 40 * (n - i) / n + 8; // fades out
            // amp falls from 48 at the first sample towards 8, so the square wave starts between
            // 80 and 176 around the 128 midpoint.
            o.u8(128 + ((phase % 1.0) < 0.5 ? amp : -amp));
        }
        return o.toByteArray();
    }

    // little-endian writer
    static class Out extends ByteArrayOutputStream {
        void u8(int v) { write(v & 0xFF); }
        /**
         * The low byte goes first; s16 shares the same bits, so -2 is written as FE FF, and s32 is
         * two u16 halves.
         */
        void u16(int v) { u8(v); u8(v >> 8); }
        void s16(int v) { u16(v); }
        void s32(int v) { u16(v); u16(v >> 16); }
        void bytes(byte[] b) { write(b, 0, b.length); }
    }
}
