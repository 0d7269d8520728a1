import javax.microedition.lcdui.Graphics;

// Every object of a race: the racers (Clock.create) and the level's objects (the spawn factories
// of the level commands). The statics run the race: updateAll (driving), moveAll (moving, pickups,
// obstacles), the lanes, the finish line (type-11 command), and the lists the HUD minimap reads.
class Clock extends Actor {

    // state of the player's controls for the HUD: pressed = locked (before the start, after the line)
    static class Input {
        /**
         * Locked until the race runs.
         */
        boolean pressed = true;
    }

    static Input input = new Input();
    static Actor player;
    static int trackY;          // y of lane 0, 20.12

    static Entity[] groups = new Entity[3];     // one list of objects per map segment
    static Actor[] coins = new Actor[64];       // pickups (type 10)
    static int coinCount;
    static int count;                           // checkpoints placed
    static Actor[] bullets = new Actor[64];     // obstacles (type 12)
    static int bulletCount;
    static int[] positions = new int[64];       // checkpoint x, pixels (type 6)
    static int positionCount;
    static int[] markedX = new int[64];
    static int markedIndex;
    static int markedCount;
    static Clock[] type5Objects = new Clock[64];
    static int type5Count;
    static Clock[] type6Objects = new Clock[64];
    static int type6Count;
    static int stepX;           // prompt icon animation: ms in step, step
    static int stepY;

    boolean racer;
    int objId;
    int imageId;
    int timer;
    boolean ready;
    boolean active;

    // ---- racers ----

    static Actor create(int kind, int x, int y, int slot, boolean isPlayer, int dir) {
        Clock c = new Clock();
        c.racer = true;
        c.kind = kind;
        c.objId = kind;
        c.posX = x << 12;
        c.posY = y << 12;
        c.targetY = c.posY;
        c.startX = c.posX;
        c.bank = slot;
        // The dir argument picks the palette.
        c.palette = dir;
        // Type 1 marks the player's racer.
        c.type = isPlayer ? 1 : 0;
        c.setLaunchZone();
        if (isPlayer) {
            player = c;
        } else {
            // Rivals wait on the grid with random revs between 5000 and 8000 and skill just under
            // 1.0 (4096).
            c.distance = BaseCanvas.randomInt(5000, 8000);
            c.pace = BaseCanvas.randomInt(16000, 32000);
            c.skill = BaseCanvas.randomInt(3300, 3700);   // a good start and clean shifts beat them
        }
        Actor.add(c);
        return c;
    }

    static int laneY(int lane) {
        return trackY + lane * LANE_HEIGHT;
    }

    // puts the racers on their lanes: rivals 0, 1, 2, the player (created last) on lane n-1
    static void init() {
        input.pressed = true;
        if (player == null) {
            return;
        }
        int n = racerCount;
        // trackY is chosen so the player keeps its y on lane min(n-1, 2). Example: with 4 racers
        // the player is index 3, on lane 2, and trackY is 2 lanes above it. Racers past index 2
        // share lane 2.
        trackY = player.posY - Math.min(n - 1, LANES - 1) * LANE_HEIGHT;
        for (int i = 0; i < n; i++) {
            Actor a = racers[i];
            a.lane = Math.min(i, LANES - 1);
            a.posY = laneY(a.lane);
            a.targetY = a.posY;
        }
    }

    static boolean isKeyDown(boolean left) {
        // A lane change is allowed only when no racer is alongside on that side.
        return player != null && !(left ? player.nearLeft : player.nearRight);
    }

    // a tutorial hint (GUI 21) holds the race until its key is pressed (hint 8 lets it run)
    static boolean isHeld() {
        return GameScreen.overlayState >= 0 && GameScreen.overlayState != 8;
    }

    static void updateAll(int dt) {
        // This is set before the hold check so the HUD stays current while a hint holds the race.
        input.pressed = player == null || player.raceState == 0 || player.isFinished();
        if (isHeld()) {
            return;
        }
        // All racers drive before anything moves; moveAll runs after this.
        for (int i = 0; i < racerCount; i++) {
            racers[i].drive(dt);
        }
        if (player != null && player.raceState != 0) {
            GameScreen.updateScoreText();       // the speed under "km/h" once launched
            // tutorial hints, each shown once (GameScreen remembers them): the shift hint (armed here,
            // shown by GameScreen when the needle first reaches the shift zone) and, where bikes have
            // nitro (worlds 2 and 3), the nitro hint in top gear, where nitro fires (isTopGear)
            if (!GameScreen.tutorialSeen[2]) {
                GameScreen.triggerEvent(1, -1);
            }
            // The nitro hint needs at least one shift made (stage above 1) and top gear, outside
            // world 0.
            if (!GameScreen.tutorialSeen[0] && GameScreen.selectedWorld > 0 && player.stage > 1
                    && !player.isFinished() && player.gear == GEARS - 1) {
                GameScreen.triggerEvent(2, 58);
            }
        }
    }

    static void moveAll(int dt) {
        if (isHeld()) {
            return;
        }
        for (int i = 0; i < racerCount; i++) {
            racers[i].move(dt);
        }
        for (int g = 0; g < groups.length; g++) {
            // Groups only hold objects made by spawn, so the cast holds.
            for (Entity e = groups[g]; e != null; e = e.next) {
                ((Clock) e).animate(dt);
            }
        }
        for (int i = 0; i < racerCount; i++) {
            Actor r = racers[i];
            // Racers on the grid or past the line neither hit obstacles nor take pickups.
            if (r.raceState == 0 || r.isFinished()) {
                continue;
            }
            for (int k = 0; k < bulletCount; k++) {
                if (touches(r, bullets[k])) {
                    r.hit(20, 800);
                }
            }
            if (r == player) {
                for (int k = 0; k < coinCount; k++) {
                    if (coins[k].strength > 0 && touches(r, coins[k])) {
                        r.takeCoin(coins[k]);
                    }
                }
            }
        }
    }

    static boolean touches(Actor r, Actor o) {
        int dx = o.posX - r.posX;
        int dy = o.posY - r.posY;
        // The touch box is 10 px either way along the track and half a lane height across.
        return dx > -(10 << 12) && dx < (10 << 12) && dy > -LANE_HEIGHT / 2 && dy < LANE_HEIGHT / 2;
    }

    static void stopAll() {
        for (int i = 0; i < racerCount; i++) {
            racers[i].speedX = 0;
            // halted makes drive brake and update let the revs fall.
            racers[i].halted = true;
            racers[i].boosting = false;
        }
    }

    static void clearAll() {
        player = null;
        trackY = 0;
        groups = new Entity[3];
        coinCount = 0;
        count = 0;
        bulletCount = 0;
        positionCount = 0;
        markedIndex = 0;
        markedCount = 0;
        type5Count = 0;
        type6Count = 0;
        stepX = 0;
        stepY = 0;
        input.pressed = true;
    }

    // the player has reached every checkpoint (goal 1082, loss reason 1100)
    static boolean hasPending() {
        for (int i = 0; i < positionCount; i++) {
            // With no player this is false; with no checkpoints it is true.
            if (player == null || (player.posX >> 12) < positions[i]) {
                return false;
            }
        }
        return true;
    }

    // ground height under x: the drag strip is flat
    static int heightAt(int x) {
        return 0;
    }

    // the object a cinematic track drives (id = its command's object id); made on first use
    static Clock lookup(int id, int flags) {
        for (int i = 0; i < racerCount; i++) {
            // Racers are searched first, then every segment. An object made here is found again
            // through args[1] = id.
            if (((Clock) racers[i]).objId == id) {
                return (Clock) racers[i];
            }
        }
        for (int g = 0; g < groups.length; g++) {
            for (Entity e = groups[g]; e != null; e = e.next) {
                if (((Clock) e).objId == id) {
                    return (Clock) e;
                }
            }
        }
        Clock c = spawn(0, 0, 0, new int[] {0, id}, 0, 5, -1, -1, -1, -1);
        c.scripted = true;
        return c;
    }

    // ---- level objects (args as in the level command list, x/y in pixels, map = segment) ----

    private static Clock spawn(int type, int x, int y, int[] args, int map, int layer,
                               int bankArg, int animArg, int frameArg, int paletteArg) {
        Clock c = new Clock();
        c.type = type;
        // A missing args[1] gives -1.
        c.objId = arg(args, 1, -1);
        c.posX = x << 12;
        c.posY = y << 12;
        c.layer = layer;
        // Only as many args as both arrays hold are copied.
        System.arraycopy(args, 0, c.params, 0, Math.min(args.length, c.params.length));
        // An index of -1 means the level command has no such argument, giving the default: bank -1
        // draws nothing.
        c.bank = arg(args, bankArg, -1);
        c.anim = arg(args, animArg, -1);
        c.frame = arg(args, frameArg, -1);
        c.palette = arg(args, paletteArg, 0);
        c.state = STATE_RACING;
        // A map outside 0..2 goes into segment 0. New objects go to the front of the list.
        int g = map >= 0 && map < groups.length ? map : 0;
        c.next = groups[g];
        groups[g] = c;
        return c;
    }

    private static int arg(int[] args, int i, int otherwise) {
        return i >= 0 && i < args.length ? args[i] : otherwise;
    }

    // scenery
    static Clock spawnType4(int x, int y, int[] args, int map) {
        return spawn(4, x, y, args, map, 2, 5, 6, 7, 8);
    }

    // checkpoint, on the minimap
    static Clock spawnType6(int x, int y, int[] args, int map) {
        // Only checkpoints added here count for hasPending; spawnType6Alt adds none.
        positions[positionCount++] = x;
        count++;
        return spawn(6, x, y, args, map, 3, 4, -1, 5, -1);
    }

    static Clock spawnType6Alt(int x, int y, int[] args, int map) {
        return spawn(6, x, y, args, map, 3, 4, -1, 5, -1);
    }

    // pickup
    static Clock spawnType10(int x, int y, int[] args, int map) {
        Clock c = spawn(10, x, y, args, map, 3, 4, 5, 6, 7);
        c.strength = arg(args, 8, 0); // its value in gold until it is taken
        coins[coinCount++] = c;
        return c;
    }

    // start or finish line (GameScreen keeps their x as startLineX / finishLineX)
    static Clock spawnType11(int x, int y, int[] args, int map) {
        Clock c = spawn(11, x, y, args, map, 1, -1, -1, -1, -1);
        c.wideRange = true;
        return c;
    }

    // obstacle: stuns who runs into it
    static Clock spawnType12(int x, int y, int[] args, int map) {
        Clock c = spawn(12, x, y, args, map, 3, 4, 5, 6, 7);
        bullets[bulletCount++] = c;
        return c;
    }

    static Clock spawnType206(int x, int y, int[] args, int map) {
        return spawn(206, x, y, args, map, 6, 4, -1, 5, -1);
    }

    static Clock spawnType208(int x, int y, int[] args, int map) {
        return spawn(208, x, y, args, map, 6, 4, 5, 6, 7);
    }

    static Clock spawnType210(int x, int y, int[] args, int map) {
        return spawn(210, x, y, args, map, 6, 4, 5, 6, -1);
    }

    // 211..215: markers without a picture (layer 0 is not drawn)
    static Clock spawnType211(int x, int y, int[] args, int map) {
        return spawn(211, x, y, args, map, 0, -1, -1, -1, -1);
    }

    static Clock spawnType212(int x, int y, int[] args, int map) {
        return spawn(212, x, y, args, map, 0, -1, -1, -1, -1);
    }

    static Clock spawnType213(int x, int y, int[] args, int map) {
        return spawn(213, x, y, args, map, 0, -1, -1, -1, -1);
    }

    static Clock spawnType214(int x, int y, int[] args, int map) {
        return spawn(214, x, y, args, map, 0, -1, -1, -1, -1);
    }

    static Clock spawnType215(int x, int y, int[] args, int map) {
        return spawn(215, x, y, args, map, 0, -1, -1, -1, -1);
    }

    // ---- object ----

    void setX(int v) {
        posX = v;
    }

    void setY(int v) {
        posY = v;
        // targetY follows, so a lane change under way ends at the new y instead of steering back.
        targetY = v;
    }

    // shows a fixed frame (cinematic command 28)
    void setValue(short v) {
        frame = v;
        // anim -1 makes update draw this frame instead of an animation.
        anim = -1;
    }

    void setActive(boolean on) {
        active = on;
    }

    boolean checkFlag() {
        return active;
    }

    void applyTimer(int t) {
        timer = t;
        // Only a positive time sets ready.
        ready = t > 0;
    }

    // steps the prompt icon (animation 19 of bank 31) by dt
    void adjustTimer(int t, int dt) {
        Sprite s = GameScreen.banks[31];
        if (s == null || 19 >= s.animationCount() || s.getFrameCount(19) == 0) {
            return;
        }
        // The step is wrapped first in case the bank's frame count is now smaller.
        stepY %= s.getFrameCount(19);
        stepX += dt;
        int length;
        while ((length = s.getFrameDuration(19, stepY) * 83) > 0 && stepX >= length) {
            stepX -= length;
            stepY = (stepY + 1) % s.getFrameCount(19);
        }
    }

    // draws the object; without a picture a racer is a box, a start or finish line a line
    void update() {
        // This fallback draws only when there is no sprite. super.update still runs for the rating
        // icon.
        if (!hidden && sprite() == null && (racer || type == 11)) {
            Graphics g = BaseCanvas.graphics;
            int sx = toScreenX(posX);
            int sy = toScreenY(posY);
            if (racer) {
                g.setColor(this == player ? 0xFFFFFF : 0xFF4040);
                // A 16 x 6 box centred on x, ending at the racer's y; white for the player, red
                // for rivals.
                g.fillRect(sx - 8, sy - 6, 16, 6);
            } else {
                g.setColor(0xFFFFFF);
                g.drawLine(sx, 0, sx, Viewport.HEIGHT);
            }
        }
        super.update();
    }
}
