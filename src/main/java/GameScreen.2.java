import java.io.ByteArrayInputStream;
import javax.microedition.media.Player;

/**
 * Screen state machine: resource loading, the game loop, the pause menu and the result screens.
 */
public final class GameScreen extends BaseCanvas {
    private static int currentScreen = -1;
    private static int recordTime = 9999;
    private static int primaryLevel = 255;
    private static int secondaryLevel = 255;
    private static Player player;
    private static ByteArrayInputStream[] streams;
    private static byte[] resourceIds;
    static int currentScene;
    static int currentPage;
    private static int auxCounter;
    static int frameCounter;
    private static int cursor;
    private static short[] cellFlags;
    private static String[] labels;
    private static short[] masks;
    private static String message = null;
    private static byte[] flagBits;
    private static int hudPeriod;
    private static short[][][] layerData = null;
    private static int[] slotOffsets = null;
    private static int[] bounds = new int[4];
    private static int speed = 1;
    private static int[] stepValues = new int[15];
    private static boolean active;
    private static boolean paused2;
    private static int fadeTarget;
    private static int creditsEarned;
    private static int holdCounter;
    private static int lastKey;
    private static boolean stopped;
    private static boolean flagDirty = false;
    private static int pendingIndex = -1;
    private static int pendingRow = -1;
    private static int pendingColumn = -1;
    private static int[][] rowCounts;
    static int heapBudget = 131072;
    private static int fixedScale = 327680;
    static boolean loaded;
    private static boolean reverbFlag;
    private static int reverbDepth;
    private static int reverbDelay;
    static int cameraX2;
    static int cameraY;
    private static int chorusLevel;
    private static int chorusDelay;
    private static int animTimer;
    private static int echoDelay;
    private static Actor focusSprite;
    private static int bankOffset;
    private static int bankSize;
    private static int[] counters = new int[10];
    public static boolean menuOpen;
    private static int waveIndex;
    private static int waveTimer;
    public static int levelLength;
    private static boolean confirming = false;
    private static boolean resetting = false;
    private static boolean bonusFlag;
    private static boolean damageFlag;
    public static int overlayState = -1;
    private static boolean inputLocked = false;
    private static boolean isPauseRequested = false;
    private static boolean exiting = false;
    private static short[] modeIds = {1, 2};
    private static boolean keyLock = false;
    private static boolean[] keyPressed = null;
    private static int[][] grid;
    private static String statusText = null;
    private static int[] focusOrder = null;
    private static int pickIndex;
    private static int[] keyCodes = {44, 38, 30, 35, 37, 40, 41, 42, 31, 47, 36, 140, 46, 39, 141};
    private static int[] exitIds = {22, 20, 21, 24, 83, 85, 84, 81, 80, 140, 0, 82};
    private static int[] bonusIds = {200, 44, 201};
    private static int[] targetIds;
    private static int[] alternateSteps;
    private static int[] activeIds;
    private static int nextScreen;
    private static int downKey;
    private static int softKeyLeft;
    private static boolean dirtyA;
    private static boolean isLoading;
    private static boolean keyReleased;
    private static int cursorX;
    private static int cursorY;
    private static String currentTitle;
    private static String overlayText;
    private static boolean bossDefeated;
    private static Actor gameView;
    static int screenIndex;
    private static int[][] spawnTable;
    static boolean canContinue;
    static int deathTimer;
    static boolean lockFlag;
    private static boolean armed;
    private static boolean exitPending;
    private static boolean resultPending;
    private static int bonusTime;
    static int offsetY;
    private static int[][] cellState;
    private static long idleStart;
    private static int[][] stageTable2;
    private static byte actionDelay;
    private static byte pendingAction;
    public static int bestScore;
    private static boolean lost;
    private static boolean effectsOn;
    private static int bonusCount2;
    private static int pathNext;
    private static int bonusIndex;
    private static int bestWins;
    private static int hitCounter;
    private static boolean bonusShown;
    private static short[] scrollTable;
    private static boolean introMode;
    private static int hudCounter;
    private static boolean fastMode;
    private static int returnScreen;
    private static String versionText;
    private static short[] bankModes;
    static boolean gameEnded;
    static Sprite[] banks;
    private static Sprite[] spareBanks;

    private static void dispatchEvent(int state) {
        try {
            switch (currentPage) {
                case 1:
                    switch (state) {
                        case 2:
                            BaseCanvas.encoding = "UTF-8";
                            banks = new Sprite[42];
                            spareBanks = new Sprite[1];
                            cellFlags = new short[42];
                            labels = new String[42];
                            masks = new short[42];
                            message = null;
                            try {
                                streams = new ByteArrayInputStream[33];
                                resourceIds = new byte[33];
                                active = paused2 = true;
                            } catch (Exception e) {
                            } finally {
                                flagBits = new byte[33];
                                fadeTarget = creditsEarned = -1;
                            }
                            gameEnded = false;
                            Clock.init();
                            break;

                        case 4:
                            setTrack(2, true);
                            break;
                    }

                    if (state == 2) {
                        gameEnded = false;
                    }

                    break;

                case 2:
                    switch (state) {
                        case 2:
                            if (rowCounts[currentPage][0] == 0) {
                                BaseCanvas.openPack("/4");
                                banks[2] = createSpriteSetNoCache(0, true);
                                BaseCanvas.closePack();
                            }
                            break;

                        case 3:
                            if (rowCounts[currentPage][0] == 1) {
                                banks[2].release();
                                banks[2] = null;
                            }

                            if (banks[2] != null) {
                                banks[2].release();
                                banks[2] = null;
                            }
                            break;

                        case 4:
                            if (cursor > 2800) {
                                BaseCanvas.dataIndex = 0;

                                BaseCanvas.tables = new int[20][];
                                BaseCanvas.tables[19] = new int[2];
                                BaseCanvas.loadTable(19);
                                BaseCanvas.tables[9] = new int[3];
                                BaseCanvas.loadTable(9);
                                BaseCanvas.tables[12] = new int[2];
                                BaseCanvas.loadTable(12);
                                BaseCanvas.tables[18] = new int[10];
                                BaseCanvas.loadTable(18);

                                BaseCanvas.tableCursor = 0;
                                activeIds = keyCodes;
                                setTrack(3, true);
                            }
                            break;

                        case 5:
                            BaseCanvas.graphics.setColor(-1);
                            BaseCanvas.resetClip();
                            banks[2].draw(BaseCanvas.graphics, 0, 64, 80, 0);
                            break;
                    }
                    break;

                case 3:
                    switch (state) {
                        case 2:
                            isLoading = false;
                            dirtyA = true;
                            downKey = 0;
                            softKeyLeft = activeIds.length;
                            keyReleased = false;
                            currentTitle = "";

                            System.gc();
                            Sprite.clearCache();
                            setSoftKeys(false, true);

                            if (isActiveMenu(currentScreen)) {
                                resetSlot();
                            }

                            if (hasLoadingLayout()) {
                                clearVisible();
                                setState(1, true, false);
                            } else {
                                BaseCanvas.openPack("/9");

                                boolean compact = bankModes[30] == 24;
                                boolean wide = bankModes[30] == 56;

                                banks[30] = createFontSet(0, 1, compact, true, wide);
                                banks[32] = createSpriteSetNoCache(2, wide);
                                BaseCanvas.closePack();
                            }
                            break;

                        case 3:
                            BaseCanvas.loadedPack = -1;

                            if (activeIds == keyCodes) {
                                active = paused2 = true;
                            }

                            if (hasLoadingLayout()) {
                                banks[30] = null;
                                setState(1, false, false);
                            }

                            BaseCanvas.releasePacks();
                            activeIds = null;
                            break;

                        case 4:
                            currentTitle = "Step [" + downKey + "/" + softKeyLeft + "] - ";

                            if (keyReleased) {
                                currentTitle = currentTitle + "[" + cursorX + "/" + cursorY + "] - ";
                            }

                            if (activeIds != null && activeIds.length > 0) {
                                enterState(activeIds[downKey]);
                            }

                            if (!isLoading) {
                                if (keyReleased) {
                                    ++cursorX;
                                } else {
                                    ++downKey;
                                    cursorX = 0;

                                    if (downKey >= softKeyLeft) {
                                        isLoading = true;
                                    }
                                }
                            }

                            if (dirtyA && isLoading) {
                                Sprite.trimCache();
                                setTrack(nextScreen, true);
                                System.gc();

                                dirtyA = false;
                                nextScreen = -1;
                            }

                            // after ten idle seconds the loading screen shows a new entry
                            if (idleStart != 0L && stageTable2[hitCounter][1] != -1
                                    && System.currentTimeMillis() - idleStart > 10000L
                                    && layerData[1] != null) {
                                BaseCanvas.reloadStrings();
                                applyEntry(stageTable2[hitCounter], 1);

                                String record = BaseCanvas.getText(stageTable2[hitCounter][1]);
                                setCellText(1, 2, record);
                                setCellText(1, 6, record);
                                idleStart = 0L;
                            }
                            break;

                        case 5: {
                            BaseCanvas.fillRect(0, 0, 128, 160);

                            if (hasLoadingLayout()) {
                                notifyFocused();
                                drawVisible();
                            } else if (banks[30] != null) {
                                banks[30].draw(BaseCanvas.graphics, 0, 0, 0, 0);
                            }

                            int progress;
                            if (softKeyLeft == 0) {
                                progress = 127;
                            } else {
                                if (keyReleased && cursorY > 0) {
                                    int nextStep = downKey + 2 < softKeyLeft ? downKey + 2 : softKeyLeft;
                                    int stepStart = 127 * (downKey + 1) / softKeyLeft;
                                    int stepEnd = nextStep * 127 / softKeyLeft;
                                    int subStep = (stepEnd - stepStart) / cursorY;

                                    progress = 127 * (downKey + 1) / softKeyLeft + subStep * (cursorX + 1);

                                    if (progress > stepEnd) {
                                        progress = stepEnd;
                                    }
                                } else {
                                    progress = 127 * (downKey + 1) / softKeyLeft;
                                }

                                if (progress > 127) {
                                    progress = 127;
                                }
                            }

                            if (banks[32] != null) {
                                banks[32].draw(BaseCanvas.graphics, 1, 0, 144, 0);

                                BaseCanvas.fillRect(0, 144, progress, 5);
                                banks[32].draw(BaseCanvas.graphics, 0, 0, 144, 0);
                            }
                            break;
                        }
                    }

                    break;

                case 5:
                    switch (state) {
                        case 2:
                            if (gameEnded) {
                                if (currentScene != 26 && currentScene != 28 && currentScene != 30) {
                                    if (isPlaying()) {
                                        resetSlot();
                                        creditsEarned = -1;
                                        stopPlayer();
                                        dispatchKey(27, true);
                                    } else {
                                        dispatchKey(27, false);
                                    }
                                }

                                showPauseMenu();
                            } else {
                                dispatchKey(9, false);

                                returnScreen = 0;
                                exitPending = false;
                                resultPending = false;

                                clearBucketCounts();
                                clearVisible();
                                refreshAll();
                                prepareLevel();
                                dispatchEvent(2007);

                                if (rowCounts[currentPage][0] == 0) {
                                    activeIds = null;
                                }

                                BaseCanvas.setTimeScale(0);
                                BaseCanvas.setFrameDelay(18);
                                lost = false;
                                effectsOn = false;
                            }

                            break;

                        case 3:
                            if (rowCounts[currentPage][0] == 1) {
                                activeIds = null;
                            }

                            resetSlot();
                            break;

                        case 4: {
                            if (isFirstFrame()) {
                                onFirstFrame();
                            }

                            updateShake();
                            processQueue();
                            notifyFocused();

                            bestScore = BaseCanvas.frameDelta < 84 ? BaseCanvas.frameDelta : 84;

                            boolean boosting = gameView != null && gameView.boosting;

                            // limits the frame step while the player moves fast
                            if (boosting) {
                                int delta = bestScore;
                                int velocity = ((Clock) gameView).speedX + 2048 >> 12;
                                bestScore = velocity * delta * 10 / 1000;

                                if (bestScore <= 30) {
                                    bestScore = delta;
                                } else {
                                    bestScore = delta * 30 / bestScore;
                                }
                            }

                            int elapsed = bestScore;

                            if (!gameEnded) {
                                if (elapsed > 0) {
                                    if (gameView == null) {
                                        createPlayer();
                                    }

                                    Clock.updateAll(elapsed);

                                    if (overlayState < 0 || overlayState == 8) {
                                        switch (bankOffset) {
                                            case 1:
                                                setScroll(((Clock) focusSprite).speedX, ((Clock) focusSprite).speedY);
                                                break;

                                            case 3: {
                                                float slope = 1.0F * ((Clock) focusSprite).speedY / ((Clock) focusSprite).speedX;
                                                int stepY = (int) (20480.0F * slope);

                                                animTimer -= 20480;
                                                echoDelay -= stepY;

                                                if (animTimer > ((Clock) focusSprite).speedX - 409600 && animTimer > 0) {
                                                    break;
                                                }

                                                animTimer = 0;
                                                echoDelay = 0;
                                                setFocus(2);
                                                break;
                                            }

                                            default:
                                                setScroll(0, 0);
                                                break;
                                        }

                                        chorusLevel = cameraX2;
                                        chorusDelay = cameraY;

                                        if (animTimer == 0 && echoDelay == 0) {
                                            bankSize &= ~2;
                                        } else {
                                            addFlagBits(2);
                                        }

                                        int dx = animTimer * elapsed >> 10;
                                        int dy = echoDelay * elapsed >> 10;

                                        cameraX2 += dx * 10;
                                        cameraY += dy * 10;

                                        if (canContinue && bankOffset == 1 && ((Clock) focusSprite).speedX != 0) {
                                            float slope = 1.0F * ((Clock) focusSprite).speedY / ((Clock) focusSprite).speedX;
                                            int stepY = (int) (12288.0F * slope);

                                            if (!loaded) {
                                                int lead = ((Clock) focusSprite).direction == 0
                                                        ? heapBudget / 2
                                                        : heapBudget;

                                                if (cameraX2 < focusSprite.posX - lead) {
                                                    cameraX2 += 12288;
                                                    cameraY += stepY;

                                                    if (cameraX2 > focusSprite.posX - lead) {
                                                        cameraX2 = focusSprite.posX - lead;
                                                    }
                                                } else if (cameraX2 > focusSprite.posX - lead) {
                                                    cameraX2 -= 12288;
                                                    cameraY -= stepY;

                                                    if (cameraX2 < focusSprite.posX - lead) {
                                                        cameraX2 = focusSprite.posX - lead;
                                                    }
                                                }

                                                if (cameraX2 == focusSprite.posX - lead) {
                                                    int targetY = ((Clock) focusSprite).targetY - fixedScale;

                                                    if (((Clock) focusSprite).direction == 0) {
                                                        targetY += 204800;
                                                    } else if (((Clock) focusSprite).direction == 2) {
                                                        targetY -= 204800;
                                                    }

                                                    if (cameraY < targetY - 4096) {
                                                        cameraY -= stepY;

                                                        if (cameraY > targetY) {
                                                            cameraY = targetY;
                                                        }
                                                    } else if (cameraY > targetY + 4096) {
                                                        cameraY += stepY;

                                                        if (cameraY < targetY) {
                                                            cameraY = targetY;
                                                        }
                                                    }
                                                }
                                            } else if (loaded) {
                                                if (reverbDelay++ < reverbDepth / 2) {
                                                    cameraX2 -= 12288;
                                                    cameraY -= stepY;

                                                    if (reverbFlag && (!focusSprite.isAirborne()
                                                            || Clock.heightAt(focusSprite.posX)
                                                            >= 64)) {
                                                        reverbFlag = false;
                                                        reverbDelay = reverbDepth - reverbDelay;
                                                    }
                                                } else {
                                                    cameraX2 += 12288;
                                                    cameraY += stepY;

                                                    if (reverbDelay == reverbDepth) {
                                                        loaded = false;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // screen shake
                                    if (bonusTime > 0) {
                                        bonusTime -= BaseCanvas.frameDelta;
                                        if (offsetY > 0) {
                                            offsetY = BaseCanvas.randomRange(-3, -1);
                                        } else {
                                            offsetY = BaseCanvas.randomRange(1, 3);
                                        }

                                        if (bonusTime == 0) {
                                            bonusTime = -1;
                                        }
                                    } else if (bonusTime < 0) {
                                        endShake();
                                    }

                                    Clock.moveAll(elapsed);
                                    Actor.stepAll();

                                    screenIndex = (cameraX2 + 2048 >> 12) / 9600;

                                    Viewport.setPosition((cameraX2 + 2048 >> 12)
                                                    - screenIndex * 9600,
                                            (cameraY + 2048 >> 12)
                                                    + screenIndex * 4800 + offsetY);
                                    Viewport.update();

                                    updateCollisions();

                                    updateGroup(Clock.groups[1]);
                                    updateGroup(Clock.groups[0]);
                                    updateGroup(Clock.groups[2]);
                                    updateEffects(elapsed);
                                }
                            }

                            if (keyPressed[35] || keyPressed[17] || keyPressed[39] || keyPressed[20]) {
                                keyPressed[11] = false;
                            } else {
                                keyPressed[11] = true;
                            }

                            if (!gameEnded && actionDelay > 0 && --actionDelay == 0) {
                                if (pendingAction == 1) {
                                    finishLevel();
                                } else if (pendingAction == 2) {
                                    dispatchEvent(2001);
                                } else if (pendingAction == 0) {
                                    failLevel();
                                } else if (pendingAction == 3) {
                                    playEffect(0);
                                    exitPending = true;
                                } else if (pendingAction == 4) {
                                    playEffect(1);
                                    exitPending = true;
                                }

                                if (pendingAction != 3 || pendingAction != 4) {
                                    pendingAction = -1;
                                }
                            }

                            if (isActiveMenu(currentScreen)) {
                                resultPending = true;
                            }

                            if (exitPending && !resultPending && !isActiveMenu(currentScreen)) {
                                if (armed) {
                                    playEffect(0);
                                } else {
                                    playEffect(1);
                                }
                            }

                            if ((gameView.posX + 2048 >> 12) > levelLength - 200
                                    || gameView.health <= 0
                                    || deathTimer <= 700 && deathTimer > 0 && Actor.lockCount == 0) {
                                if (!effectsOn) {
                                    resetSlot();
                                    effectsOn = true;
                                }
                            }

                            if ((gameView.posX + 2048 >> 12) > levelLength - 100
                                    || gameView.health <= 0
                                    || deathTimer <= 500 && deathTimer > 0) {
                                if (gameView.health > 0 && isLevelCleared() && Actor.lockCount == 0) {
                                    if (!lost) {
                                        dispatchKey(24, false);
                                        lost = true;
                                    }
                                } else if (!lost) {
                                    dispatchKey(23, false);
                                    lost = true;
                                }
                            }
                            break;
                        }

                        case 5:
                            drawGameOverlay();
                            drawVisible();
                            break;

                        case 6:
                            if (gameEnded && !isActiveMenu(currentScreen)) {
                                drawOverlay();
                            }
                            break;

                        case 7:
                            if (!gameEnded && !keyPressed[10]) {
                                resetSlot();
                                resumeGame();
                                showPauseMenu();
                            } else {
                                creditsEarned = -1;
                                resetSlot();
                            }
                            break;

                        case 2007:
                            setSoftKeys(false, true);
                            setState(20, true, false);
                            break;

                        case 2000:
                            canContinue = true;
                            actionDelay = 30;
                            if (armed = !armed) {
                                pendingAction = 3;
                            } else {
                                pendingAction = 4;
                            }
                            setSoftKeys(false, true);
                            setState(11, true, false);
                            break;

                        case 2001:
                            resetSlot();
                            setTrack(10, false);
                            break;
                    }
                    break;

                case 7:
                    switch (state) {
                        case 2:
                            clearVisible();
                            refreshAll();

                            bonusIndex = 0;
                            setState(12, true, false);
                            BaseCanvas.getText(1027);
                            setSoftKeys(true, true);
                            drawStageInfo(bonusCount2);
                            break;

                        case 4:
                            clearNotice();
                            processQueue();
                            notifyFocused();
                            updateShake();

                            if (keyPressed[7]) {
                                keyPressed[12] = false;
                            } else {
                                keyPressed[12] = true;
                            }

                            if (actionDelay > 0 && --actionDelay == 0) {
                                if (pendingAction == 6) {
                                    playEffect(3);
                                }

                                pendingAction = -1;
                            }
                            break;

                        case 5:
                            drawVisible();
                            break;

                        case 7:
                            creditsEarned = -1;
                            resetSlot();
                            break;

                        case 2004:
                            setTrack(8, false);
                            break;

                        case 1001:
                            if (currentScene == 13 || currentScene == 8) {
                                setTrack(13, false);
                            } else {
                                setTrack(currentScene, false);
                            }
                            break;

                        case 2006:
                            stopPlayer();
                            enterLevel(pathNext);
                            break;

                        case 2005:
                            setTrack(16, false);
                            break;

                        case 2033:
                            setTrack(17, false);
                            break;

                        case 2024:
                            dispatchKey(27, false);
                            dispatchEvent(2033);
                    }

                    break;

                case 8:
                    switch (state) {
                        case 2:
                            clearVisible();
                            refreshAll();
                            setState(26, true, true);
                            setState(9, true, false);
                            setSoftKeys(true, false);
                            break;

                        case 4:
                            updateShake();
                            processQueue();
                            notifyFocused();

                            break;

                        case 5:
                            drawVisible();
                            break;

                        case 1001:
                            setTrack(7, false);
                    }

                    break;

                case 10:
                    handleStageEvent(state);
                    break;

                case 11:
                    switch (state) {
                        case 2:
                            clearVisible();
                            refreshAll();
                            setState(16, true, false);

                            if (currentScene == 12) {
                                hudPeriod = 1;
                            } else if (currentScene == 29) {
                                hudPeriod = 2;
                            } else {
                                hudPeriod = 0;
                            }

                            break;

                        case 4:
                            clearNotice();
                            updateShake();
                            processQueue();
                            notifyFocused();

                            if (actionDelay > 0 && --actionDelay == 0) {
                                if (pendingAction == 1) {
                                    finishLevel();
                                } else if (pendingAction == 0) {
                                    failLevel();
                                } else if (pendingAction == 6) {
                                    playEffect(3);
                                }

                                pendingAction = -1;
                            }

                            if (bossDefeated) {
                                pushScreen(0, BaseCanvas.getText(23), 10, null);
                                bossDefeated = false;
                            }
                            break;

                        case 5:
                            drawVisible();
                            break;

                        case 7:
                            creditsEarned = -1;
                            resetSlot();
                            break;

                        case 2012:
                            setTrack(28, false);
                            returnScreen = 11;
                            break;

                        case 2013:
                            confirming = false;
                            setTrack(29, false);
                            break;

                        case 2020:
                            setTrack(12, false);
                            break;

                        case 2034:
                            pushScreen(1, BaseCanvas.getText(1048), 4, BaseCanvas.getText(1046));
                            break;

                        case 1001:
                            setTrack(17, false);
                            bonusShown = true;
                    }

                    break;

                case 12:
                    switch (state) {
                        case 2:
                            if (currentScene == 11) {
                                clearVisible();
                                refreshAll();
                            }

                            setOpen(27, true);
                            setOpen(17, false);
                            break;

                        case 4:
                            clearNotice();
                            updateShake();
                            processQueue();
                            notifyFocused();

                            if (bossDefeated) {
                                pushScreen(0, BaseCanvas.getText(23), 10, BaseCanvas.getText(1040));
                                bossDefeated = false;
                            }

                            if (actionDelay > 0 && --actionDelay == 0) {
                                if (pendingAction == 6) {
                                    playEffect(3);
                                }

                                pendingAction = -1;
                            }
                            break;

                        case 5: {
                            String firstOption = BaseCanvas.getText(1053) + ": ";
                            String secondOption = BaseCanvas.getText(1054) + ": ";

                            if (active) {
                                secondOption = secondOption + BaseCanvas.getText(1055);
                            } else {
                                secondOption = secondOption + BaseCanvas.getText(1056);
                            }

                            firstOption = firstOption + (paused2
                                    ? BaseCanvas.getText(1055)
                                    : BaseCanvas.getText(1056));
                            setCellText(27, 6, firstOption);
                            setCellText(27, 8, secondOption);

                            try {
                                if (gameEnded && currentScene == 26) {
                                    drawGameOverlay();
                                }
                            } catch (Exception e) {
                            }

                            drawVisible();
                            break;
                        }

                        case 7:
                            creditsEarned = -1;
                            resetSlot();
                    }

                    break;

                case 13:
                    switch (state) {
                        case 2:
                            clearVisible();
                            refreshAll();
                            setOpen(19, true);
                            setOpen(9, true);
                            setLock(bonusCount2, 3);
                            setLock(bonusCount2, 4);

                            setLayerValue(9, 2, 7, cellState[bonusCount2][1]);

                            clearBonusText();

                            playEffect(3);
                            break;

                        case 4:
                            if (actionDelay > 0 && --actionDelay == 0) {
                                if (pendingAction == 1) {
                                    finishLevel();
                                } else if (pendingAction == 0) {
                                    failLevel();
                                }

                                pendingAction = -1;
                            }

                            updateShake();
                            processQueue();
                            notifyFocused();
                            clearNotice();

                            if (keyPressed[7] || keyPressed[3]) {
                                keyPressed[19] = false;
                                keyPressed[9] = false;
                            } else {
                                keyPressed[19] = true;
                            }
                            break;

                        case 5:
                            drawVisible();
                            break;

                        case 7:
                            creditsEarned = -1;
                            resetSlot();
                            break;

                        case 2006:
                            stopPlayer();
                            enterLevel(pathNext);
                            break;

                        case 2033:
                            setTrack(17, false);
                    }

                    break;

                case 15:
                    switch (state) {
                        case 2:
                            clearVisible();
                            refreshAll();
                            setOpen(29, true);
                            break;

                        case 4:
                            updateShake();
                            processQueue();
                            notifyFocused();

                            if (actionDelay > 0 && --actionDelay == 0) {
                                if (pendingAction == 6) {
                                    playEffect(3);
                                }

                                pendingAction = -1;
                            }
                            break;

                        case 5:
                            drawVisible();
                            setLayerValue(29, 0, 15, 0);
                            break;

                        case 6:
                            setLayerValue(29, 0, 15, 1);
                            break;

                        case 7:
                            creditsEarned = -1;
                            resetSlot();
                            break;

                        case 2032:
                            setTrack(16, false);
                            break;

                        case 1001:
                            setTrack(17, false);
                    }

                    break;

                case 16:
                    switch (state) {
                        case 2:
                            clearVisible();
                            refreshAll();
                            setOpen(30, true);
                            break;

                        case 4:
                            updateShake();
                            processQueue();
                            notifyFocused();
                            break;

                        case 5:
                            drawVisible();
                            break;

                        case 7:
                            creditsEarned = -1;
                            resetSlot();
                            break;

                        case 1001:
                            setTrack(15, false);
                            break;

                        case 2006:
                            resetSlot();
                            enterLevel(bestWins);
                    }

                    break;

                case 17:
                    handleMapEvent(state);
                    break;

                case 18:
                    switch (state) {
                        case 2:
                            clearVisible();
                            refreshAll();
                            setState(10, true, true);
                            break;

                        case 4:
                            updateShake();
                            processQueue();
                            notifyFocused();
                            break;

                        case 5:
                            drawVisible();
                            break;

                        case 2023:
                            startState(17);
                    }

                    break;

                case 19:
                    switch (state) {
                        case 2:
                            clearVisible();
                            refreshAll();
                            open(15);
                            setOpen(9, true);
                            if (currentScene == 3) {
                                stopPlayer();
                            }
                            break;

                        case 4:
                            updateShake();
                            processQueue();
                            notifyFocused();
                            break;

                        case 5:
                            drawVisible();
                            break;

                        case 7:
                            if (keyPressed[22]) {
                                creditsEarned = -1;
                                resetSlot();
                            }
                            break;

                        case 1001:
                            setTrack(currentScene, false);
                            break;

                        case 2023:
                            setTrack(17, false);
                            break;

                        case 2024:
                            setTrack(7, false);
                    }

                    break;

                case 20:
                    switch (state) {
                        case 2:
                            clearVisible();
                            refreshAll();
                            setState(28, true, true);
                            setState(9, true, false);
                            if (currentScene == 3) {
                                stopPlayer();
                            }
                            break;

                        case 4:
                            updateShake();
                            processQueue();
                            notifyFocused();
                            break;

                        case 5:
                            drawVisible();
                            break;

                        case 7:
                            if (keyPressed[22]) {
                                creditsEarned = -1;
                                resetSlot();
                            }
                            break;

                        case 1001:
                            setTrack(currentScene, false);
                            break;

                        case 2023:
                            setTrack(17, false);
                            break;

                        case 2024:
                            setTrack(7, false);
                    }

                    break;

                case 21:
                    switch (state) {
                        case 2:
                            clearVisible();
                            refreshAll();
                            setOpen(12, true);
                            setOpen(9, true);
                            break;

                        case 4:
                            clearNotice();
                            processQueue();
                            notifyFocused();
                            updateShake();

                            if (keyPressed[7]) {
                                keyPressed[12] = false;
                            } else {
                                keyPressed[12] = true;
                            }
                            break;

                        case 5:
                            drawVisible();
                            break;

                        case 7:
                            if (keyPressed[22]) {
                                creditsEarned = -1;
                                resetSlot();
                            }
                            break;

                        case 1001:
                            if (currentScene == 13 || currentScene == 7) {
                                setTrack(13, false);
                            } else {
                                setTrack(currentScene, false);
                            }
                            break;

                        case 2023:
                            setTrack(7, false);
                            break;

                        case 2024:
                            setFlag(cellState[bonusCount2][0], 0, 1);
                            reloadLayer();
                    }

                    break;

                case 22:
                    switch (state) {
                        case 2:
                            clearVisible();
                            refreshAll();
                            open(36);
                            setOpen(9, true);
                            break;

                        case 4:
                            updateShake();
                            processQueue();
                            notifyFocused();
                            break;

                        case 5:
                            drawVisible();
                            break;

                        case 7:
                            creditsEarned = -1;
                            resetSlot();
                            break;

                        case 1001:
                            setTrack(15, false);
                            break;

                        case 2006:
                            resetSlot();
                            enterLevel(pathNext);
                    }

                    break;

                case 23:
                    switch (state) {
                        case 2:
                            clearVisible();
                            refreshAll();
                            setOpen(38, true);
                            setOpen(9, true);
                            if (currentScene == 3) {
                                stopPlayer();
                            }
                            break;

                        case 4:
                            updateShake();
                            processQueue();
                            notifyFocused();
                            break;

                        case 5:
                            drawVisible();
                            break;

                        case 7:
                            if (keyPressed[22]) {
                                creditsEarned = -1;
                                resetSlot();
                            }
                            break;

                        case 1001:
                            if (currentScene == 13) {
                                setTrack(13, false);
                            }
                            break;

                        case 2023:
                            setTrack(17, false);
                            break;

                        case 2024:
                            setTrack(7, false);
                    }

                    break;

                case 25:
                    switch (state) {
                        case 2:
                            clearVisible();
                            refreshAll();
                            setOpen(33, true);

                            if (introMode) {
                                setCellText(33, 3, BaseCanvas.getText(21));
                                setLayerValue(33, 1, 11, 0);
                                setLayerValue(33, 2, 11, 0);
                                setLayerValue(33, 4, 13, 0);
                                setLayerValue(33, 5, 13, 0);
                            } else {
                                setLayerValue(33, 7, 11, 0);
                                setLayerValue(33, 6, 11, 0);
                            }

                            break;

                        case 4:
                            updateShake();
                            notifyFocused();
                            keyPressed[33] = true;

                            if (!introMode) {
                                setLayerValue(33, 3, 3, 104);

                                // blink every fifth frame
                                if (++frameCounter % 5 == 0) {
                                    frameCounter = 0;
                                    setLayerValue(33, 3, 13, 0);
                                } else {
                                    setLayerValue(33, 3, 13, 1);
                                }
                            }
                            break;

                        case 5:
                            drawVisible();
                            break;

                        case 7:
                            creditsEarned = -1;
                            resetSlot();
                            break;

                        case 2006:
                            stopPlayer();
                            enterLevel(pathNext);
                            break;

                        case 2033:
                            setTrack(17, false);
                    }

                    break;

                case 26:
                    switch (state) {
                        case 2:
                            setOpen(17, true);
                            setOpen(11, false);
                            hudPeriod = 0;
                            break;

                        case 4:
                            clearNotice();
                            updateShake();
                            processQueue();
                            notifyFocused();
                            break;

                        case 5: {
                            String firstOption = BaseCanvas.getText(1053) + ": ";
                            String secondOption = BaseCanvas.getText(1054) + ": ";

                            if (active) {
                                secondOption = secondOption + BaseCanvas.getText(1055);
                            } else {
                                secondOption = secondOption + BaseCanvas.getText(1056);
                            }

                            firstOption = firstOption + (paused2
                                    ? BaseCanvas.getText(1055)
                                    : BaseCanvas.getText(1056));
                            setCellText(17, 5, firstOption);
                            setCellText(17, 7, secondOption);

                            if (gameEnded) {
                                drawGameOverlay();
                            }

                            drawVisible();
                            break;
                        }

                        case 7:
                            creditsEarned = -1;
                            resetSlot();
                            break;

                        case 2008:
                            if (pickIndex == 0) {
                                dispatchKey(27, false);
                                pushScreen(1, BaseCanvas.getText(1097), 9, BaseCanvas.getText(1037));
                            }
                            break;

                        case 2012:
                            setTrack(28, false);
                            returnScreen = 26;
                            break;

                        case 2013:
                            setOpen(22, true);
                            break;

                        case 2020:
                            dispatchKey(27, false);
                            setTrack(12, false);
                            break;

                        case 2034:
                            dispatchKey(26, false);
                            pushScreen(1, BaseCanvas.getText(1048), 4, BaseCanvas.getText(1046));
                            break;

                        case 1001:
                            setTrack(5, false);
                            setOpen(17, false);
                            inputLocked = true;
                    }

                    break;

                case 27:
                    switch (state) {
                        case 2:
                            dispatchKey(27, false);

                            if (returnScreen == 11) {
                                clearVisible();
                            }

                            setOpen(24, true);
                            hudCounter = 0;
                            applyPanelLayout(0);
                            setLayerFrame(24, 6, fastMode ? 27 : 26);
                            break;

                        case 4:
                            clearNotice();
                            notifyFocused();
                            updateShake();

                            if (actionDelay > 0 && --actionDelay == 0) {
                                if (pendingAction == 6) {
                                    playEffect(3);
                                }

                                pendingAction = -1;
                            }
                            break;

                        case 5:
                            try {
                                if (gameEnded) {
                                    drawGameOverlay();
                                }
                            } catch (Exception e) {
                            }

                            drawVisible();
                            break;

                        case 7:
                            creditsEarned = -1;
                            resetSlot();
                            break;

                        case 1001:
                            dispatchKey(26, false);
                            setTrack(28, false);
                            setOpen(24, false);
                            break;

                        case 2024:
                            dispatchKey(27, false);
                            dispatchEvent(2033);
                    }

                    break;

                case 28:
                    switch (state) {
                        case 2:
                            BaseCanvas.resetClip();

                            if (returnScreen == 11) {
                                clearVisible();
                            } else if (returnScreen == 26) {
                                setOpen(17, false);
                            }

                            setOpen(41, true);
                            setOpen(11, false);
                            break;

                        case 4:
                            clearNotice();
                            updateShake();
                            notifyFocused();

                            if (actionDelay > 0 && --actionDelay == 0) {
                                if (pendingAction == 6) {
                                    playEffect(3);
                                }

                                pendingAction = -1;
                            }
                            break;

                        case 5:
                            try {
                                if (gameEnded) {
                                    drawGameOverlay();
                                }
                            } catch (Exception e) {
                            }

                            drawVisible();
                            break;

                        case 7:
                            creditsEarned = -1;
                            resetSlot();
                            break;

                        case 2012:
                            dispatchKey(27, false);
                            setOpen(41, false);
                            setTrack(27, false);
                            break;

                        case 1001:
                            if (returnScreen == 11) {
                                setTrack(11, false);
                            } else {
                                setTrack(5, false);
                                setOpen(41, false);
                                isPauseRequested = true;
                            }
                    }

                    break;

                case 29:
                    switch (state) {
                        case 2:
                            pendingAction = 6;
                            actionDelay = 10;
                            clearVisible();
                            setOpen(22, true);

                            versionText = BaseCanvas.format(versionText = BaseCanvas.getText(17),
                                    BaseCanvas.midlet.getAppProperty("MIDlet-Version"));
                            setCellText(22, 6, versionText);

                            if (confirming && currentScene != 11) {
                                setLayerValue(22, 3, 11, 1);
                                setLayerValue(22, 8, 13, 1);
                                setLayerValue(22, 2, 11, 0);
                            } else {
                                setLayerValue(22, 3, 11, 0);
                                setLayerValue(22, 8, 13, 0);
                                setLayerValue(22, 2, 11, 1);
                            }

                            break;

                        case 4:
                            clearNotice();
                            notifyFocused();
                            updateShake();

                            if (actionDelay > 0 && --actionDelay == 0) {
                                if (pendingAction == 6) {
                                    playEffect(3);
                                }

                                pendingAction = -1;
                            }
                            break;

                        case 5:
                            drawVisible();
                            break;

                        case 7:
                            creditsEarned = -1;
                            resetSlot();
                            break;

                        case 1001:
                            speed = 1;

                            if (currentScene == 11) {
                                setTrack(currentScene, false);
                            } else {
                                setTrack(26, false);
                                setOpen(24, false);
                            }
                    }

                    break;

                case 30:
                    switch (state) {
                        case 2:
                            setOpen(17, false);
                            setOpen(40, true);
                            setOpen(11, false);
                            break;

                        case 4:
                            updateShake();
                            notifyFocused();

                            if (actionDelay > 0 && --actionDelay == 0) {
                                if (pendingAction == 6) {
                                    playEffect(3);
                                }

                                pendingAction = -1;
                            }
                            break;

                        case 5:
                            try {
                                if (gameEnded) {
                                    drawGameOverlay();
                                }
                            } catch (Exception e) {
                            }

                            drawVisible();
                            break;

                        case 7:
                            creditsEarned = -1;
                            resetSlot();
                            break;

                        case 1001:
                            setTrack(5, false);
                            setOpen(40, false);
                            exiting = true;
                    }
            }
        } catch (Exception e) {
        }
    }

}
