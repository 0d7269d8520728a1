import javax.microedition.lcdui.Graphics;

// A racer of the drag race (the player's bike gameView, the rivals in enemies[]), and the race
// rules they share. Track along +x, three lanes stacked in y (lane 0 = left = top). Positions and
// speeds in 20.12 fixed point: pixels, and pixels per 102.4 ms (a step moves (speed * ms >> 10) * 10,
// as GameScreen moves its camera with the focused racer's speedX/speedY).
// The engine: distance = revs (rpm units, 1000 = 3 px on the HUD bar), zone = the shift window of
// the current gear (before the start: the launch window), zone.mark = the rev limiter.
// Ratings of a launch or a shift (getRank): 1 too early, 2 a bit early, 4 perfect, 3 a bit late,
// 5 too late. Instances are Clocks (Clock.create).
class Actor extends Entity {

    // a window on a scale (revs or speed): start..end, mark, offset
    static class Range {
        int start;
        int mark;
        int end;
        int offset;
    }

    static final int LANES = 3;
    static final int LANE_HEIGHT = 18 << 12;
    static final int RACER_LAYER = 4;
    static final int GEARS = 5;
    static final int IDLE_REVS = 1500;
    static final int MAX_REVS = 12000;
    static final int BASE_TOP_SPEED = 30 << 12;     // about 290 px a second
    static final int LANE_SPEED = 8 << 12;          // sideways, about 78 px a second
    static final int FINISH_MARGIN = 100;       // GameScreen ends the race 100 px before levelLength

    static final int STATE_NONE = 0;
    static final int STATE_RACING = 1;
    static final int STATE_GRID = 2;
    static final int STATE_FINISHED = 3;
    static final int STATE_SHIFT = 4;       // the player's needle in the shift zone (GameScreen shows shift hint 7)
    static final int STATE_STUNNED = 31;

    static final int ANIM_RIDE = 0;
    static final int ANIM_KICK = 5;
    static final int ANIM_BOOST = 26;

    // ---- race state shared by all racers ----
    static Actor[] racers = new Actor[4];
    static int racerCount;
    static int lockCount;       // rivals that crossed the line before the player (0 = the player wins)
    static int mode;            // race rules: 0 normal, 1 automatic revs at the start, 2 expert
    static int acceleration = 10240;    // rivals' pick-up, 20.12 (per second x 0.26)
    static int shotCount;
    static int shotIndex;
    static int elapsed;         // needle shake added to the revs on the HUD bar

    // ---- racer ----
    int kind;
    int x = RACER_LAYER;        // draw layer of the racers
    int state = STATE_GRID;
    int raceState;              // 0 on the grid, 1 launched
    boolean halted = true;      // throttle closed
    boolean timedOut;
    boolean dead;
    int deadTimer;
    boolean hidden;
    boolean scripted;           // moved by a cinematic track
    boolean stopped;            // finished and braked to a stop
    boolean accelerating;
    boolean turning;            // changing lane
    boolean movingLeft;
    boolean movingRight;
    int pendingSide;            // queued lane change (GameScreen's)
    boolean nearLeft;           // a racer alongside in the next lane
    boolean nearRight;
    boolean drafting;
    boolean boosting;
    private int boostTime;
    int lane;
    int targetY;                // y of the lane being driven to
    int direction = 1;          // 0 and 2 look down/up a slope; the strip is flat
    int speedX;                 // forward speed
    int speedY;                 // sideways speed of a lane change
    int topSpeed = BASE_TOP_SPEED;
    private int speedFactor = 4096;
    private int bike;
    int gear;
    int stage;                  // ratings so far: 0 before the launch
    int distance = IDLE_REVS;   // revs
    int velocity;               // revs per second
    Range zone = new Range();
    Range range = new Range();  // speed band of the gear: start, end = speed at the start of the zone
    Range motion = new Range(); // offset = revs a rival launches from
    int pace = 20000;           // revs per second a rival answers the start with
    int startDelay;             // ms before a rival launches
    int health = 100;
    int maxHealth = 100;
    int stunTimer;
    private int recoverTimer;
    int targetIndex = -1;       // racer being kicked
    private int kickTimer;
    private int kickCooldown;
    int lives = 3;              // crashes left before the "finish without crashing" goal is lost
    private int streak;         // good shifts in a row
    private int coinsTaken;
    int strength;               // pickups: 1 until taken
    int spawnTime;              // race time at the finish (GameScreen's)
    private boolean finished;
    int startX;
    int skill = 4096;           // rivals: pick-up factor, 20.12
    private int wear;

    // ---- drawing ----
    int bank = -1;
    int anim = ANIM_RIDE;
    int frame = -1;
    int palette;
    boolean flip;
    private boolean oneShot;
    private int animStep;
    private int animTime;
    private int rankIcon = -1;
    private int rankTime;

    // ---- statics ----

    static void clearAll() {
        racers = new Actor[4];
        racerCount = 0;
        lockCount = 0;
        mode = 0;
        acceleration = 10240;
        shotCount = 0;
        shotIndex = 0;
        elapsed = 0;
    }

    static void add(Actor a) {
        if (racerCount == racers.length) {
            Actor[] grown = new Actor[racerCount * 2];
            System.arraycopy(racers, 0, grown, 0, racerCount);
            racers = grown;
        }
        racers[racerCount++] = a;
    }

    static int dockedState() {
        return STATE_GRID;
    }

    static boolean isAutoMode() {
        return mode == 1;
    }

    static boolean isLocked() {
        return mode == 2;
    }

    // no racer has launched yet
    static boolean isFrozen() {
        for (int i = 0; i < racerCount; i++) {
            if (racers[i].raceState != 0) {
                return false;
            }
        }
        return true;
    }

    // the player has not launched: the HUD shows the launch window
    static boolean isInvincible() {
        return Clock.player != null && Clock.player.raceState == 0;
    }

    // after all racers moved: finish line, order, neighbours, draft, needle shake
    static void stepAll() {
        // The line is in pixels while posX is 20.12, so a racer's x is rounded to the nearest
        // pixel (+2048 is half a pixel) before it is compared.
        int line = GameScreen.finishLineX - FINISH_MARGIN;
        Actor player = Clock.player;
        // racers crossing this frame finish in order of how far they are
        while (true) {
            Actor best = null;
            for (int i = 0; i < racerCount; i++) {
                Actor a = racers[i];
                if (!a.finished && a.raceState != 0 && (a.posX + 2048 >> 12) > line
                        && (best == null || a.posX > best.posX)) {
                    best = a;
                }
            }
            if (best == null) {
                break;
            }
            best.finished = true;
            best.state = STATE_FINISHED;
            best.boosting = false;
            // A rival is counted only while the player has not finished. Rivals ahead of the
            // player in the same frame are taken first and count; rivals behind come after the
            // player and do not.
            if (best != player && player != null && !player.finished) {
                lockCount++;
            }
        }
        // the player's race is over at the line or with the engine gone: the finish banner (GUI 39),
        // then the results
        if (player != null && player.health <= 0) {
            player.dead = true;
        }
        if (player != null && (player.finished || player.dead)) {
            GameScreen.endRace();
        }
        for (int i = 0; i < racerCount; i++) {
            Actor a = racers[i];
            a.nearLeft = false;
            a.nearRight = false;
            a.drafting = false;
            for (int j = 0; j < racerCount; j++) {
                Actor b = racers[j];
                if (b == a || b.hidden) {
                    continue;
                }
                int dx = b.posX - a.posX;
                // Within 14 px either way in the lane next door counts as alongside, the same
                // window alongside() uses.
                if (dx > -(14 << 12) && dx < (14 << 12)) {
                    if (b.lane == a.lane - 1) {
                        a.nearLeft = true;
                    } else if (b.lane == a.lane + 1) {
                        a.nearRight = true;
                    }
                }
                // Drafting needs the racer ahead in the same lane, not changing lane, and 16 to 48
                // px in front.
                if (b.lane == a.lane && !b.turning && dx > (16 << 12) && dx < (48 << 12)
                        && a.raceState != 0 && !a.finished) {
                    a.drafting = true;
                }
            }
        }
        // the needle shakes on the limiter
        elapsed = player != null && player.distance >= player.zone.mark ? (elapsed > 0 ? -150 : 150) : 0;
    }

    // ---- countdown: the player revs while the throttle is open ----

    void update(int dt) {
        // The revs climb 5000 a second with the throttle open and fall 4000 a second with it
        // closed. For example, dt 100 gives +500 or -400, held between IDLE_REVS and zone.mark.
        velocity = halted ? -4000 : 5000;
        distance += velocity * dt / 1000;
        if (distance < IDLE_REVS) {
            distance = IDLE_REVS;
        } else if (distance > zone.mark) {
            distance = zone.mark;
        }
    }

    // last countdown step: the revs are held for the start
    void idle() {
        velocity = 0;
    }

    // rating of the revs against the window (launch window before the start, else shift window);
    // a rival's: how far it may still pull ahead of the player, a screen width (128 px) less its lead,
    // below 0 once it got away (a duel is lost when that lasts 5 s, GameScreen.tickScene)
    int getRank() {
        if (Clock.player != this) {
            // Example: a rival 200 px ahead of the player gives 128 - 200 = -72. This needs
            // Clock.player to be set.
            return 128 - (posX - Clock.player.posX >> 12);
        }
        // With the launch window 6500..7500 the ratings are: below 5500 gives 1, 5500..6499 gives
        // 2, 6500..7500 gives 4, 7501..8000 gives 3, and above that 5.
        if (distance < zone.start - 1000) {
            return 1;
        }
        if (distance < zone.start) {
            return 2;
        }
        if (distance <= zone.end) {
            return 4;
        }
        if (distance <= zone.end + 500) {
            return 3;
        }
        return 5;
    }

    // end of the countdown: launch with the rating of the revs
    void finish() {
        // A racer launches only once; later calls do nothing.
        if (raceState != 0) {
            return;
        }
        int rating = getRank();
        stage = 1;
        raceState = 1;
        state = STATE_RACING;
        halted = false;
        // A perfect launch starts at a fifth of top speed and a near miss at a tenth. Rating 1
        // starts from 0 without a stun, and rating 5 stalls for 500 ms.
        if (rating == 4) {
            speedX = topSpeed / 5;
        } else if (rating == 2 || rating == 3) {
            speedX = topSpeed / 10;
        } else if (rating == 5) {
            stun(500);              // wheelspin
        }
        // This must come after the launch speed is set, because setGear recomputes the revs from
        // speedX.
        setGear(0);
    }

    void setMode(int m) {
        // Only rivals still on the grid are launched here. The player always goes through
        // finish().
        if (m == 1 && raceState == 0 && this != Clock.player) {
            raceState = 1;
            state = STATE_RACING;
        }
    }

    void setLane(int l) {
        // l is capped at the last lane only.
        lane = l < LANES - 1 ? l : LANES - 1;
        targetY = Clock.laneY(lane);
        turning = targetY != posY;
    }

    // ---- shifting ----

    boolean canAttack() {
        // There is no shift from top gear, and none while stunned or on the grid.
        return raceState == 1 && !finished && stunTimer <= 0 && gear < GEARS - 1;
    }

    // shift up, rated like the launch
    void performAttack() {
        int rating = getRank();
        stage++;
        // good shifts in a row: the best streak for the goal "Make % good shifts in a row"
        streak = rating >= 2 && rating <= 4 ? streak + 1 : 0;
        if (streak > GameScreen.comboCountSlot) {
            GameScreen.comboCountSlot = streak;
        }
        if (rating == 4) {
            // A perfect shift adds 6% of top speed and a too-early one takes 5% off, never below
            // 0. Ratings 2, 3 and 5 leave the speed as it is.
            speedX += topSpeed * 6 / 100;
        } else if (rating == 1) {
            speedX -= topSpeed * 5 / 100;
            if (speedX < 0) {
                speedX = 0;
            }
        }
        // The gear changes after the speed, so the new gear's revs come from the adjusted speed.
        setGear(gear + 1);
        GameScreen.markRedraw();
    }

    // the launch window, before the start
    void setLaunchZone() {
        zone.start = 6500;
        zone.end = 7500;
        zone.mark = MAX_REVS;
        range.start = 0;
        range.end = gearTop(0);
    }

    void setGear(int g) {
        gear = g;
        zone.start = 10000;
        // The shift window narrows by 100 revs per gear: 10000..11000 in gear 0, 10000..10600 in
        // gear 4.
        zone.end = 11000 - g * 100;
        // The revs are capped at MAX_REVS, so in top gear they never reach the mark: no needle
        // shake and no limiter.
        zone.mark = g < GEARS - 1 ? MAX_REVS : MAX_REVS + 1;   // no shift call in top gear
        range.start = g == 0 ? 0 : gearTop(g - 1);
        // This is the speed at which the revs reach zone.start, gearTop * 8500 / 10500. The
        // product is taken in long so it cannot overflow int.
        range.end = (int) ((long) gearTop(g) * (zone.start - IDLE_REVS) / (MAX_REVS - IDLE_REVS));
        revsFromSpeed();
    }

    // top speed in a gear: 2/6 .. 6/6 of the bike's top speed
    int gearTop(int g) {
        // Example: topSpeed 30 << 12 gives 40960 (10 px a step) in gear 0 and 122880 in gear 4.
        return topSpeed / 6 * (g + 2);
    }

    void revsFromSpeed() {
        int top = gearTop(gear);
        // The revs are linear in speed, 1500 at rest and 12000 at the gear's top. Half the gear's
        // top gives 6750. A boost can go past the top, hence the cap.
        distance = IDLE_REVS + (int) ((long) (MAX_REVS - IDLE_REVS) * speedX / top);
        if (distance > MAX_REVS) {
            distance = MAX_REVS;
        }
    }

    void setSpeed(int factor) {
        speedFactor = factor;
        // Example: factor 4096 and bike 2 give 122880 * 22 / 20 = 135168.
        topSpeed = (int) ((long) BASE_TOP_SPEED * speedFactor / 4096) * (20 + bike) / 20;
    }

    // the bike: each better bike is 5% faster
    void setDepth(int b) {
        bike = b;
        setSpeed(speedFactor);
    }

    void setOffset(int revs) {
        motion.offset = revs;
    }

    // ---- kicking a rival alongside ----

    void resetAttack() {
        // The kick keeps the current facing. It lands 300 ms later only if the target is still
        // alongside (see drive).
        setAction(ANIM_KICK, flip ? 1 : -1);
        kickTimer = 300;
        targetIndex = -1;
        for (int i = 0; i < racerCount; i++) {
            Actor b = racers[i];
            if (b != this && alongside(b)) {
                targetIndex = i;
                break;
            }
        }
    }

    boolean hasTarget() {
        return targetIndex != -1;
    }

    boolean alongside(Actor b) {
        int dx = b.posX - posX;
        return (b.lane == lane - 1 || b.lane == lane + 1) && dx > -(14 << 12) && dx < (14 << 12);
    }

    void stun(int ms) {
        stunTimer = ms;
        state = STATE_STUNNED;
        boosting = false;
    }

    void hit(int damage, int ms) {
        // A stunned racer takes no further hits, so an obstacle it overlaps for several frames
        // costs one life, not one per frame.
        if (stunTimer > 0) {
            return;
        }
        health -= damage;
        lives--;
        // A hit leaves 60% of the speed.
        speedX = speedX * 6 / 10;
        stun(ms);
    }

    boolean isRecovering() {
        return recoverTimer > 0;
    }

    void recover() {
        stunTimer = 0;
        recoverTimer = 0;
        if (raceState == 1 && !finished) {
            state = STATE_RACING;
        }
        setAnimation(ANIM_RIDE, -1);
    }

    boolean isLowHealth() {
        // This is true at a quarter of maxHealth or less, i.e. 25 of 100.
        return health * 4 <= maxHealth;
    }

    boolean isActive() {
        return state == STATE_RACING || state == STATE_SHIFT;
    }

    boolean isFinished() {
        return finished;
    }

    boolean isReady() {
        return raceState == 1 && !finished;
    }

    // the strip is flat: nobody leaves the ground
    boolean isAirborne() {
        return false;
    }

    // share of the way to the finish line, 0..100
    int getHealth() {
        if (finished) {
            return 100;
        }
        // The line is in pixels and startX in 20.12, hence the shift. A zero or negative length
        // gives 0, which avoids a division by zero.
        int length = (GameScreen.finishLineX - FINISH_MARGIN) - (startX >> 12);
        if (length <= 0) {
            return 0;
        }
        int p = ((posX - startX) >> 12) * 100 / length;
        // This stays at 99 at most until the racer is marked finished, so only a finished racer
        // shows 100.
        return p < 0 ? 0 : p > 99 ? 99 : p;
    }

    // the speed shown on the HUD (GUI 11 cell 12, "km/h"): the bikes' shown top speeds (160 km/h for
    // the first bike) at the base top speed
    int getScore() {
        // Example: a bike 5% faster shows 168 at its top speed.
        return (int) ((long) speedX * 160 / BASE_TOP_SPEED);
    }

    // the same while boosting or drafting
    int getBoostScore() {
        return getScore();
    }

    int getBonusScore() {
        return coinsTaken;
    }

    void takeCoin(Actor coin) {
        GameScreen.lastScore += coin.strength;
        // With strength 0 the pickup is skipped by moveAll, so it is taken only once.
        coin.strength = 0;
        coin.state = STATE_NONE;
        coinsTaken++;
    }

    void setRankSprite(int icon) {
        rankIcon = icon;
        rankTime = 1000;
    }

    // ---- driving, once per frame from Clock.updateAll ----

    void drive(int dt) {
        // The kick timers and the rating icon run even on the grid. Speed and stun only run once
        // launched.
        if (kickCooldown > 0) {
            kickCooldown -= dt;
        }
        // The kick resolves on the frame its timer crosses zero.
        if (kickTimer > 0 && (kickTimer -= dt) <= 0) {
            if (targetIndex >= 0 && targetIndex < racerCount && alongside(racers[targetIndex])) {
                racers[targetIndex].hit(15, 700);
            }
            targetIndex = -1;
        }
        if (rankTime > 0) {
            rankTime -= dt;
        }
        if (raceState == 0) {
            return;
        }
        if (stunTimer > 0) {
            if ((stunTimer -= dt) <= 0) {
                // After a stun there follow 1000 ms of recovery. A finished racer keeps
                // STATE_FINISHED.
                recoverTimer = 1000;
                if (!finished) {
                    state = STATE_RACING;
                }
            }
        } else if (recoverTimer > 0) {
            recoverTimer -= dt;
        }
        if (dead) {
            deadTimer += dt;
        }
        if (this == Clock.player) {
            drivePlayer(dt);
        } else {
            driveRival(dt);
        }
        if (speedX < 0) {
            speedX = 0;
        }
        if (finished && speedX == 0) {
            stopped = true;
        }
    }

    private void drivePlayer(int dt) {
        int before = speedX;
        if (finished || dead || timedOut || halted || stunTimer > 0) {
            // Braking takes 30% of top speed a second at the finish or when dead, otherwise 10%.
            // Example: topSpeed 122880 and dt 100 take off 3686 or 1228.
            int brake = finished || dead ? topSpeed * 3 / 10 : topSpeed / 10;
            speedX -= (int) ((long) brake * dt / 1000);
        } else {
            int cap = gearTop(gear);
            // Acceleration falls with the gear, from 6/20 of top speed a second in gear 0 to 2/20
            // in gear 4.
            long accel = (long) topSpeed * (6 - gear) / 20;
            if (drafting) {
                accel = accel * 11 / 10;
                cap = cap * 21 / 20;
            }
            if (boosting) {
                // The boost adds 30% of top speed a second and raises the cap by a quarter for
                // 1500 ms.
                accel += topSpeed * 3 / 10;
                cap = cap * 5 / 4;
                if ((boostTime += dt) >= 1500) {
                    boostTime = 0;
                    boosting = false;
                    setAnimation(ANIM_RIDE, -1);
                }
            }
            if (speedX < cap) {
                speedX += (int) (accel * dt / 1000);
                if (speedX > cap) {
                    speedX = cap;
                }
            } else {
                // Above the cap, for example after a boost or a draft ends, the speed eases down
                // at 10% a second instead of dropping to the cap.
                speedX -= (int) ((long) topSpeed / 10 * dt / 1000);
                if (speedX < cap) {
                    speedX = cap;
                }
            }
        }
        accelerating = speedX > before;
        revsFromSpeed();
        if (isActive()) {
            // Only a racing player changes between RACING and SHIFT; stunned, grid and finished
            // states are left alone.
            state = !finished && gear < GEARS - 1 && distance >= zone.start ? STATE_SHIFT : STATE_RACING;
        }
        // sitting on the limiter below top gear wears the engine: 10 per second
        if (distance >= MAX_REVS && gear < GEARS - 1 && !finished) {
            // The milliseconds are carried over, one health point per full 100 ms, so short frames
            // still add up.
            for (wear += dt; wear >= 100; wear -= 100) {
                health--;
            }
        }
    }

    private void driveRival(int dt) {
        int before = speedX;
        if (startDelay > 0) {
            startDelay -= dt;
        } else if (finished || dead || halted || stunTimer > 0) {
            int brake = finished || dead ? topSpeed * 3 / 10 : topSpeed / 10;
            speedX -= (int) ((long) brake * dt / 1000);
        } else {
            // speed curve: closes on the top speed at a rate set by acceleration and skill
            long k = (long) acceleration * skill >> 12;
            // Each frame closes a share of the gap to top speed, k / 4096 * 0.26 per second.
            // Example: acceleration 10240 and skill 3500 give k 8750, about 55% a second, so from
            // rest with topSpeed 122880 and dt 100 the speed gains 6825.
            speedX += (int) ((topSpeed - speedX) * k * 26 / 100 * dt / 1000 >> 12);
            // The chance grows with dt, so the misses come at roughly the same rate per second
            // whatever the frame time.
            if (BaseCanvas.randomInt(0, 1000) < dt) {
                speedX -= topSpeed / 50;                // a missed shift now and then
            }
            Actor player = Clock.player;
            if (player != null && kickCooldown <= 0 && alongside(player) && !player.finished) {
                // A rival tries a kick at most every 2000 ms, and it lands only when the roll
                // comes up 0.
                kickCooldown = 2000;
                if (BaseCanvas.randomInt(0, 4) == 0) {
                    setAction(ANIM_KICK, -1);
                    player.hit(15, 700);
                }
            }
            avoidObstacles();
        }
        accelerating = speedX > before;
        // A rival has no gears: its revs run from 1500 at rest to 12000 at its full top speed.
        distance = IDLE_REVS + (int) ((long) (MAX_REVS - IDLE_REVS) * speedX / topSpeed);
    }

    // a rival leaves a lane with an obstacle just ahead, if the next lane is free
    private void avoidObstacles() {
        if (turning) {
            return;
        }
        for (int i = 0; i < Clock.bulletCount; i++) {
            Actor o = Clock.bullets[i];
            int dx = o.posX - posX;
            int dy = o.posY - posY;
            // An obstacle counts when it is within half a lane height in y and between 0 and 60 px
            // ahead.
            if (dy > -LANE_HEIGHT / 2 && dy < LANE_HEIGHT / 2 && dx > 0 && dx < (60 << 12)) {
                // A rival in an edge lane can only move inward; in the middle lane it picks a side
                // at random. It stays put if that side is taken. Only the first obstacle found is
                // considered.
                int to = lane == 0 ? 1 : lane == LANES - 1 ? lane - 1
                        : BaseCanvas.randomInt(0, 2) == 0 ? lane - 1 : lane + 1;
                if (!(to < lane ? nearLeft : nearRight)) {
                    setLane(to);
                }
                return;
            }
        }
    }

    // moves along the track and between lanes
    void move(int dt) {
        posX += travel(speedX, dt);
        if (movingLeft || movingRight) {
            // A new lane request starts only when no lane change is under way. lane becomes the
            // target at once, so while turning it already names the new lane.
            if (!turning) {
                lane += movingLeft ? -1 : 1;
                targetY = Clock.laneY(lane);
                turning = true;
            }
        }
        if (turning) {
            int step = travel(LANE_SPEED, dt);
            speedY = targetY > posY ? LANE_SPEED : -LANE_SPEED;
            if (targetY > posY) {
                // Each step is clamped at targetY so the racer never overshoots the lane.
                posY = posY + step < targetY ? posY + step : targetY;
            } else {
                posY = posY - step > targetY ? posY - step : targetY;
            }
            if (posY == targetY) {
                turning = false;
                movingLeft = false;
                movingRight = false;
                speedY = 0;
            }
        }
        animate(dt);
    }

    // distance covered at a speed in dt ms (the camera's formula)
    static int travel(int speed, int dt) {
        // Example: speed 30 << 12 and dt 100 give (122880 * 100 >> 10) * 10 = 120000, about 29 px.
        // The camera uses the same formula, so the two stay in step.
        return (speed * dt >> 10) * 10;
    }

    // ---- animation and drawing ----

    void setAnimation(int a, int dir) {
        anim = a;
        flip = dir > 0;
        oneShot = false;
        animStep = 0;
        animTime = 0;
    }

    // plays an animation once, then rides on
    void setAction(int a, int dir) {
        setAnimation(a, dir);
        oneShot = true;
    }

    void animate(int dt) {
        Sprite s = sprite();
        if (s == null || anim < 0 || anim >= s.animationCount() || s.getFrameCount(anim) == 0) {
            return;
        }
        animTime += dt;
        // A frame lasts its duration times 83 ms. The loop catches up several frames on a long dt;
        // a zero duration stops it.
        int length = s.getFrameDuration(anim, animStep) * 83;
        while (animTime >= length && length > 0) {
            animTime -= length;
            if (++animStep >= s.getFrameCount(anim)) {
                animStep = 0;
                if (oneShot) {
                    // A one-shot animation returns to the boost or ride animation with the same
                    // facing.
                    setAnimation(boosting ? ANIM_BOOST : ANIM_RIDE, flip ? 1 : -1);
                    return;
                }
            }
            length = s.getFrameDuration(anim, animStep) * 83;
        }
    }

    Sprite sprite() {
        return bank >= 0 && bank < GameScreen.banks.length ? GameScreen.banks[bank] : null;
    }

    // draws the object at its place on screen
    void update() {
        if (hidden) {
            return;
        }
        Graphics g = BaseCanvas.graphics;
        int sx = toScreenX(posX);
        int sy = toScreenY(posY);
        Sprite s = sprite();
        if (s != null) {
            s.setPalette(palette);
            if (anim >= 0 && anim < s.animationCount() && s.getFrameCount(anim) > 0) {
                s.paintAnim(g, anim, animStep, sx, sy, flip ? 1 : 0);
            } else if (frame >= 0 && frame < s.frameCount()) {
                s.paint(g, frame, sx, sy, flip ? 1 : 0);
            }
        }
        Sprite hud = GameScreen.banks[31];
        if (rankTime > 0 && rankIcon >= 0 && hud != null && rankIcon < hud.frameCount()) {
            // The rating icon is drawn 16 px above the racer while its timer runs.
            hud.paint(g, rankIcon, sx, sy - 16, 0);
        }
    }
}

