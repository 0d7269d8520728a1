import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

// The level's tile map (pack entry 0: u16 cols, u16 rows, cols*rows u8 tile frames, row-major),
// drawn behind the scene at the Viewport; the map repeats along x for each map segment.
// Also the table of sound slots (one per sound id) that stopAll() stops.
class Renderer {

    static int cols;
    static int rows;
    static int tileWidth = 16;
    static int tileHeight = 16;
    private static byte[] tiles;
    private static Sprite tileset;

    private static Player[] slots = new Player[0];

    static void initTiles() {
        cols = 0;
        rows = 0;
        tiles = null;
        tileset = null;
    }

    // secondLayer is not used
    static void loadMap(byte[] map, byte[] secondLayer, Sprite set) {
        initTiles();
        if (map == null || map.length < 4) {
            return;
        }
        // Little-endian u16, so bytes 0x28, 0x00 give 40 columns.
        cols = (map[0] & 0xFF) | (map[1] & 0xFF) << 8;
        rows = (map[2] & 0xFF) | (map[3] & 0xFF) << 8;
        tiles = new byte[cols * rows];
        // At most cols*rows bytes are copied; if the map is shorter, the remaining cells stay tile
        // 0.
        System.arraycopy(map, 4, tiles, 0, Math.min(tiles.length, map.length - 4));
        tileset = set;
        // The tile size comes from frame 0 of the set; without frames, the previous
        // tileWidth/tileHeight stay, because initTiles does not reset them.
        if (set != null && set.frameCount() > 0) {
            tileWidth = set.getFrameWidth(0);
            tileHeight = set.getFrameHeight(0);
        }
    }

    static void releaseTiles() {
        initTiles();
    }

    // fills the screen with colour and draws the visible tiles, shifted by (dx, dy)
    static void clear(Graphics g, int dx, int dy, int color) {
        g.setColor(color);
        g.fillRect(0, 0, Viewport.WIDTH, Viewport.HEIGHT);
        if (tiles == null || tileset == null || cols == 0 || tileWidth <= 0 || tileHeight <= 0) {
            return;
        }
        int left = Viewport.x + dx;
        int top = Viewport.y + dy;
        // Rounds toward minus infinity for negative scroll: left -5 with 16-pixel tiles gives
        // column -1, drawn at x -11.
        int col0 = floorDiv(left, tileWidth);
        int row0 = floorDiv(top, tileHeight);
        int frames = tileset.frameCount();
        for (int r = row0; r * tileHeight < top + Viewport.HEIGHT; r++) {
            if (r < 0 || r >= rows) {
                continue;
            }
            for (int c = col0; c * tileWidth < left + Viewport.WIDTH; c++) {
                // Wraps any column into 0..cols-1, negatives too: c -1 with 40 columns reads
                // column 39.
                int tile = tiles[r * cols + (c % cols + cols) % cols] & 0xFF;
                // Tile values past the tileset's frames draw nothing.
                if (tile < frames) {
                    tileset.paint(g, tile, c * tileWidth - left, r * tileHeight - top, 0);
                }
            }
        }
    }

    private static int floorDiv(int a, int b) {
        // Needs b > 0; -17 / 16 gives -2, not Java's -1.
        return a >= 0 ? a / b : -((-a + b - 1) / b);
    }

    // one slot per sound id, allocated at start-up
    static void allocateSlot() {
        // Grows by exactly one entry per call, so slots.length equals the number of calls.
        Player[] grown = new Player[slots.length + 1];
        System.arraycopy(slots, 0, grown, 0, slots.length);
        slots = grown;
    }

    static void stopAll() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                try {
                    // A failing stop is ignored so that close and clearing the slot still happen.
                    slots[i].stop();
                } catch (Exception e) {
                }
                slots[i].close();
                slots[i] = null;
            }
        }
    }
}
