// Resets the per-race systems when gameplay is (re)loaded: scene ticks and camera.
class GameplaySystem {
    static void reset() {
        Scene.ticks = 0;
        Viewport.setPosition(0, 0);
        Viewport.update();
    }
}
