import javax.microedition.lcdui.Graphics;

// Sprite bank and bitmap font. A bank holds frames (boxes), animations (frame, duration steps) and
// per-palette image slots. The art is a placeholder: a frame draws as the outline of its box; a font
// bank's frames are 1-bit glyph bitmaps, drawn in the current palette's colour.
public class Sprite {

    // HUD frame-cache layers: the bank and the (palette << 10 | frame) of each recorded frame, or -1
    static Sprite[][] layers;
    /**
     * The frame sits in the low 10 bits, so frames must be below 1024.
     */
    static int[][] packedFrames;

    // colour of each palette (index & 7): 0 white for the dark menus, then distinct colours
    private static final int[] COLORS = {
        0xFFFFFF, 0xFFD040, 0xFF5050, 0x50C0FF, 0x60E060, 0xFF80FF, 0xA0A0A0, 0x202020
    };

    /**
     * Shared by every bank: lastWidth() returns whatever the latest measure on any bank stored.
     */
    private static int lastTextWidth;

    private short[] frameX, frameY, frameW, frameH;
    private short[][] anims;          // anims[a] = frame, duration, frame, duration, ...
    private int paletteCount;
    private int variants;
    private int variant;
    private int palette;
    private int cached;               // palettes whose images are built
    private int alt;                  // palettes drawn straight from the raw data (after reset)

    private byte[][] glyphBits;       // null unless the bank is a font
    private int height, lineHeight, lineSpacing, charWidth;
    private short[] glyphs;           // char code -> glyph frame, -1 = blank of charWidth

    public Sprite() {
    }

    // ---- statics ----

    static void resetAll() {
        layers = new Sprite[5][];
        packedFrames = new int[5][];
    }

    static void initLayer(int layer, int capacity) {
        layers[layer] = new Sprite[capacity];
        packedFrames[layer] = new int[capacity];
        for (int i = 0; i < capacity; i++) {
            packedFrames[layer][i] = -1;
        }
    }

    static void clearLayer(int layer) {
        layers[layer] = null;
        packedFrames[layer] = null;
    }

    // The placeholder art decodes nothing, so there is no shared decode cache to prepare, trim or clear.
    static void clearCache() {
    }

    static void trimCache() {
    }

    static void prepareLoad() {
    }

    static int lastWidth() {
        return lastTextWidth;
    }

    // ---- loading (format: src/main/packs/README.txt, "sprite") ----

    private static int u16(byte[] d, int p) {
        // Little-endian, unsigned: 0..65535.
        return (d[p] & 0xFF) | (d[p + 1] & 0xFF) << 8;
    }

    /**
     * Layout: frame count, then x, y, w, h per frame; animation count, then per animation a step
     * count and (frame, duration) pairs; palette count, variant count, a font flag byte, and for a
     * font the four metrics and one bitmap per frame.
     */
    void load(byte[] d) {
        int p = 0;
        int f = u16(d, p);
        p += 2;
        frameX = new short[f];
        frameY = new short[f];
        frameW = new short[f];
        frameH = new short[f];
        for (int i = 0; i < f; i++) {
            // The short cast makes values above 32767 negative, so offsets can point left or up.
            frameX[i] = (short) u16(d, p);
            frameY[i] = (short) u16(d, p + 2);
            frameW[i] = (short) u16(d, p + 4);
            frameH[i] = (short) u16(d, p + 6);
            p += 8;
        }
        int a = u16(d, p);
        p += 2;
        anims = new short[a][];
        for (int i = 0; i < a; i++) {
            int n = u16(d, p);
            p += 2;
            anims[i] = new short[n * 2];
            for (int k = 0; k < n * 2; k++) {
                anims[i][k] = (short) u16(d, p);
                p += 2;
            }
        }
        paletteCount = u16(d, p);
        variants = u16(d, p + 2);
        p += 4;
        if (d[p++] != 0) {
            height = u16(d, p);
            lineHeight = u16(d, p + 2);
            lineSpacing = u16(d, p + 4);
            charWidth = u16(d, p + 6);
            p += 8;
            glyphBits = new byte[f][];
            for (int i = 0; i < f; i++) {
                // Each bitmap row is padded to whole bytes: width 10, height 12 needs 2 * 12 = 24
                // bytes.
                int len = (frameW[i] + 7) / 8 * frameH[i];
                glyphBits[i] = new byte[len];
                System.arraycopy(d, p, glyphBits[i], 0, len);
                p += len;
            }
        }
    }

    void setGlyphs(short[] map) {
        glyphs = map;
    }

    // ---- image slots ----

    int layerCount() {
        return paletteCount;
    }

    int frameCount() {
        return frameW.length;
    }

    int animationCount() {
        return anims.length;
    }

    int variantCount() {
        return variants;
    }

    void setVariant(int v) {
        variant = v;
    }

    // Builds the images of palette p for frames first..last (-1 = up to the last frame).
    void setState(int p, int first, int last) {
        // cached is an int, so only p 0..31 have a bit of their own (1 << p uses p mod 32).
        cached |= 1 << p;
    }

    void setFrame(int p, int frame) {
        cached |= 1 << p;
    }

    void setAnimation(int p, int anim) {
        cached |= 1 << p;
    }

    // The raw data is dropped: only built images remain.
    void commit() {
        alt = 0;
    }

    // Nothing is built; every palette is drawn from the raw data.
    void reset() {
        cached = 0;
        // Sets the low paletteCount bits: 3 palettes give 0b111.
        alt = (1 << paletteCount) - 1;
    }

    boolean hasImage(int p) {
        return (cached & 1 << p) != 0;
    }

    boolean hasAltImage(int p) {
        return (alt & 1 << p) != 0;
    }

    // value -1 unloads the images of palette p
    void setImage(int p, int value) {
        if (value < 0) {
            // Unloading clears both bits, so afterwards hasImage and hasAltImage are both false.
            cached &= ~(1 << p);
            alt &= ~(1 << p);
        } else {
            cached |= 1 << p;
        }
    }

    void release() {
        cached = 0;
        alt = 0;
        // After release, the geometry and count getters need a new load before they are called.
        frameX = frameY = frameW = frameH = null;
        anims = null;
        glyphBits = null;
        glyphs = null;
    }

    // ---- palette, geometry, animations ----

    int getPalette() {
        return palette;
    }

    void setPalette(int p) {
        palette = p;
    }

    int getFrameX(int frame) {
        return frameX[frame];
    }

    int getFrameY(int frame) {
        return frameY[frame];
    }

    int getFrameWidth(int frame) {
        return frameW[frame];
    }

    int getFrameHeight(int frame) {
        return frameH[frame];
    }

    // number of steps of an animation
    int getFrameCount(int anim) {
        // Each step takes two shorts, frame then duration.
        return anims[anim].length / 2;
    }

    // duration of a step, in ticks of 83 ms; step -1 (a cell restarting its animation) takes none
    int getFrameDuration(int anim, int step) {
        if (step < 0) {
            return 0;
        }
        return anims[anim][step * 2 + 1];
    }

    int getFrameIndex(int anim, int step) {
        return anims[anim][step * 2];
    }

    // ---- drawing ----

    // flags bit 0 = horizontal flip
    void paint(Graphics g, int frame, int x, int y, int flags) {
        int saved = g.getColor();
        // palette & 7 keeps the index inside the 8 colours: palette 9 draws as palette 1.
        g.setColor(COLORS[palette & 7]);
        if (glyphBits != null) {
            // Glyph frames ignore the flip flag.
            drawGlyph(g, frame, x + frameX[frame], y + frameY[frame]);
        } else {
            // Flipping mirrors the box about x: x 100, frameX 2, width 10 gives left 88 instead of
            // 102.
            int left = (flags & 1) != 0 ? x - frameX[frame] - frameW[frame] : x + frameX[frame];
            // drawRect covers width+1 pixels, so subtracting 1 makes the outline exactly frameW by
            // frameH.
            g.drawRect(left, y + frameY[frame], frameW[frame] - 1, frameH[frame] - 1);
        }
        // The caller's colour is restored.
        g.setColor(saved);
    }

    void paintAnim(Graphics g, int anim, int step, int x, int y, int flags) {
        paint(g, anims[anim][step * 2], x, y, flags);
    }

    // ---- font ----

    int getHeight() {
        return height;
    }

    int getLineHeight() {
        return lineHeight;
    }

    int getLineSpacing() {
        return lineSpacing;
    }

    int getCharWidth() {
        return charWidth;
    }

    private int glyphOf(char c) {
        // Codes 256 and above draw as '?', so glyphs needs 256 entries.
        return glyphs[c < 256 ? c : '?'];
    }

    private int textWidth(String s, int start, int end) {
        int w = 0;
        for (int i = start; i < end; i++) {
            int f = glyphOf(s.charAt(i));
            w += f < 0 ? charWidth : frameW[f];
        }
        return w;
    }

    void measure(String s) {
        lastTextWidth = textWidth(s, 0, s.length());
    }

    // Set bits of each bitmap row are drawn as runs of 1-pixel-high rectangles.
    private void drawGlyph(Graphics g, int f, int x, int y) {
        byte[] bits = glyphBits[f];
        int w = frameW[f];
        int rowBytes = (w + 7) / 8;
        for (int r = 0; r < frameH[f]; r++) {
            int run = -1;
            // c runs one past the last column so that a run reaching the right edge is still
            // drawn.
            for (int c = 0; c <= w; c++) {
                // Most significant bit first: 0x80 of a row's first byte is column 0.
                boolean on = c < w && (bits[r * rowBytes + (c >> 3)] & (0x80 >> (c & 7))) != 0;
                if (on && run < 0) {
                    run = c;
                } else if (!on && run >= 0) {
                    g.fillRect(x + run, y + r, c - run, 1);
                    run = -1;
                }
            }
        }
    }

    private void drawChars(Graphics g, String s, int start, int end, int x, int y) {
        for (int i = start; i < end; i++) {
            int f = glyphOf(s.charAt(i));
            if (f < 0) {
                x += charWidth;
            } else {
                drawGlyph(g, f, x + frameX[f], y + frameY[f]);
                x += frameW[f];
            }
        }
    }

    private static int alignX(int x, int width, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            return x - width / 2;
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            return x - width;
        }
        return x;
    }

    private static int alignY(int y, int height, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            return y - height / 2;
        }
        // BASELINE is treated like BOTTOM: the text's full height sits above y.
        if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            return y - height;
        }
        return y;
    }

    // One line of text; anchor is made of Graphics constants (0 = TOP | LEFT).
    void drawString(Graphics g, String s, int x, int y, int anchor) {
        int saved = g.getColor();
        g.setColor(COLORS[palette & 7]);
        drawChars(g, s, 0, s.length(), alignX(x, textWidth(s, 0, s.length()), anchor), alignY(y, height, anchor));
        g.setColor(saved);
    }

    // Breaks s into lines no wider than width, at spaces and '\n' (a word wider than width stays whole).
    // Result: [0] = line count, then per line: end offset in s (exclusive), pixel width.
    // Line i + 1 starts one character after line i's end.
    short[] wrapText(String s, int width) {
        int len = s.length();
        // Every line but the last ends at a separator, so there are at most len + 1 lines, needing
        // 1 + 2 * (len + 1) entries. An empty string gives one line, end 0 and width 0.
        short[] buf = new short[len * 2 + 3];
        int n = 0;
        int start = 0;
        int end = 0;
        int pos = 0;
        while (true) {
            int wordEnd = pos;
            while (wordEnd < len && s.charAt(wordEnd) != ' ' && s.charAt(wordEnd) != '\n') {
                wordEnd++;
            }
            // The width runs from the line start to the end of this word, including the spaces
            // between them.
            int w = textWidth(s, start, wordEnd);
            // A line breaks only if it already holds text, so a word wider than width becomes a
            // line of its own.
            if (w > width && end > start) {
                buf[1 + n * 2] = (short) end;
                buf[2 + n * 2] = (short) textWidth(s, start, end);
                n++;
                // Skips the single space the line ended at.
                start = end + 1;
                w = textWidth(s, start, wordEnd);
            }
            end = wordEnd;
            if (wordEnd >= len || s.charAt(wordEnd) == '\n') {
                buf[1 + n * 2] = (short) end;
                buf[2 + n * 2] = (short) w;
                n++;
                if (wordEnd >= len) {
                    break;
                }
                // After '\n', the next line starts empty with the following character.
                start = end = wordEnd + 1;
            }
            pos = wordEnd + 1;
        }
        buf[0] = (short) n;
        short[] lines = new short[1 + n * 2];
        System.arraycopy(buf, 0, lines, 0, lines.length);
        return lines;
    }

    // Draws lines first..last-1 of a wrapText result (last -1 = all), line first at the top of the block;
    // the block is placed by the anchor's vertical part, each line by its horizontal part.
    void drawWrapped(Graphics g, String s, short[] lines, int x, int y, int first, int last, int anchor) {
        if (last < 0) {
            last = lines[0];
        }
        int step = lineHeight + lineSpacing;
        // The block height leaves out the spacing after the last line: 3 lines of height 10 with
        // spacing 2 give 34.
        int top = alignY(y, (last - first) * step - lineSpacing, anchor);
        int saved = g.getColor();
        g.setColor(COLORS[palette & 7]);
        for (int i = first; i < last; i++) {
            // Same rule as wrapText: a line starts one character after the previous line's end.
            int start = i == 0 ? 0 : lines[i * 2 - 1] + 1;
            drawChars(g, s, start, lines[1 + i * 2], alignX(x, lines[2 + i * 2], anchor), top + (i - first) * step);
        }
        g.setColor(saved);
    }
}
