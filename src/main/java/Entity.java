// A scene object: position in 20.12 world pixels, draw layer (0 = logic only, 1..8 drawn back to
// front), its level-command type and arguments, and the link to the next object of its list
// (Clock.groups holds one list per map segment). Actor (racers) and Clock (all objects) extend it.
class Entity {

    Entity next;
    int posX;
    int posY;
    int layer;
    int type;
    boolean wideRange;      // large object: kept visible from further away
    int[] params = new int[16];

    // world x (20.12) -> screen pixel x, through the camera (Viewport holds map-local pixels)
    static int toScreenX(int x) {
        return (x + 2048 >> 12) - Viewport.x - GameScreen.screenIndex * 9600;
    }

    static int toScreenY(int y) {
        return (y + 2048 >> 12) - Viewport.y + GameScreen.screenIndex * 4800;
    }
}
