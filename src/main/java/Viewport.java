// The camera: top-left corner of the screen in map-local pixels (GameScreen passes world pixels
// minus the map segment's offset). update() keeps the view inside the tile map's rows.
class Viewport {

    static final int WIDTH = 128;
    static final int HEIGHT = 160;

    static int x;
    static int y;

    static void setPosition(int px, int py) {
        x = px;
        y = py;
    }

    static void update() {
        int mapHeight = Renderer.rows * Renderer.tileHeight;
        if (mapHeight > HEIGHT) {
            if (y < 0) {
                y = 0;
            } else if (y > mapHeight - HEIGHT) {
                y = mapHeight - HEIGHT;
            }
        }
    }
}
