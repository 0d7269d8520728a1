// Scene-wide frame counter (tutorial scene 8 ends after 32 ticks).
class Scene {
    static int ticks;
}
