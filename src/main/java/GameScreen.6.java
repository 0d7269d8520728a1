public final class GameScreen extends BaseCanvas {

    // ── Fields ────────────────────────────────────────────────────────────────
    static int screenId;
    static int frameCounter;
    private static String message = null;
    private static short[][][] layerData = null;
    private static short[][][] hudStyle = null;
    static String[][] cellLabels = null;

    private static int[] channelVolumes = new int[4];

    private static boolean active  = false;
    private static boolean paused2 = false;

    private static int     fadeTarget = 0;
    private static int     fadeStart  = 0;
    private static boolean paused3 = false;

    private static String platformName = System.getProperty("microedition.platform").toLowerCase();

    private static boolean dirty = false;

    private static int[][] rowCounts;

    static int cameraX2    = 0;
    public static int flashFrames   = 0;

    public static boolean exitRequested = false;

    private static boolean isBlinking = false;
    private static boolean locked     = false;
    private static int     frameDelay = 500;
    private static int     frameCount;
    private static int     frameIndex2;
    private static int     frameTicks;
    private static int     frameLimit;

    static boolean musicPlaying = false;
    private static int     cameraX;

    public static int        cursorX2     = 0;
    private static boolean[] channelMuted = {false, false, false, false, false, false, false, false, false, false, false};

    private static boolean confirming = false;
    static int        activeChannel = -1;

    private static int[][] pitchOffsets = {{1043, 2012}, {1038, 2020}, {1045, 2013}, {4, 2034}};

    private static int     gainLevel;
    private static int     fuelTimer;
    private static boolean ducked;

    public static int     currentScene  = -1;
    private static boolean bonusActive   = false;
    private static boolean isSoundOn      = false;

    private static boolean gameOverShown  = false;
    private static boolean deathShown = false;

    private static boolean isPauseRequested = false;
    private static short[] animationFrames = new short[] {1, 2};
    private static boolean confirmed = false;
    private static int[]   levelScores = null;

    private static int[] keyCodes = new int[] {
        44, 38, 30, 35, 37, 40, 41, 42, 31, 47, 36, 140, 46, 39, 141
    };

    private static int[] exitIds = new int[] {
        22, 20, 21, 24, 83, 85, 84, 81, 80, 140, 0, 82
    };

    private static Actor gameView;

    static int       enemyCount;
    static Actor[]   enemies;
    static boolean   glyphsDirty;
    static int       glyphSlot;
    static int       bonusTime;
    static int[]     glyphWidths;
    private static boolean   comboReset;

    static boolean[]   bonusFlags;

    static int       cursorDirection;
    static boolean   escaped;
    public static int       bestScore;
    public static int       lastScore;

    static int       comboCount2;
    private static int       hitCounter;

    static boolean   gameEnded;

    static Sprite[]  banks;

    // Handles HUD events: 0 sets up, 2 updates, 5 reacts to input, 3 animates, 4 and 13 draw.
    private static void updateScreen(int mapped, int key) {
        if (mapped == 0) {
            updateAllCells();
            updateTimeDisplay();

            clearNotice();
            if (isPaired()) {
                setLayerValue(11, 24, 13, 0);
                resetLaneButtons();
            } else {
                if (Actor.isFrozen()) {
                    setLayerValue(11, 4, 8, 19);
                } else {
                    setLayerValue(11, 4, 8, 20);
                }
            }
            if (isBonusReady()) {
                setLayerValue(11, 20, 10, 1);
                clearBonusText();
                resetLaneButtons();
            } else {
                setLayerValue(11, 20, 10, 0);
            }
        }

        if (mapped == 2) {
            updateTimeDisplay();
            if (exitRequested
                && gameView.gear >= 0
                && (!isPaired())
                && (!isBonusReady())) {
                if (getLayerValue(11, 5, 10) == 0) {
                    int angleRaw = gameView.gear == 2 ? 17 : 18;
                    if ((getLayerValue(11, 5, 8) & 0x400) == 0) {
                        setLayerValue(11, 5, 10, 1);
                        setLayerValue(11, 5, 7, -1);
                        setLayerValue(11, 5, 8, angleRaw | 0x400);
                    } else {
                        setLayerValue(11, 5, 8, angleRaw);
                        int iconId = 19;
                        if (gameView.gear == 4) {
                            iconId = 19;
                        } else if (gameView.gear == 3) {
                            iconId = 20;
                        } else if (gameView.gear == 2) {
                            iconId = 21;
                        } else if (gameView.gear == 1) {
                            iconId = 22;
                        } else if (gameView.gear == 0) {
                            iconId = 23;
                        }
                        setLayerValue(11, 4, 8, iconId);
                        exitRequested = false;
                    }
                }
            }

            updateProgress(gameView.distance);

            if (gameView.raceState != 0) {
                if ((!gameView.stopped)
                    && gameView.stunTimer <= 0) {
                    if (!isTimeUp()) {
                        if (gameView.distance == gameView.zone.mark
                            && gameView.speed > gameView.range.end) {
                            setLayerValue(11, 19, 9, 1);
                            setLayerValue(11, 19, 13, frameCounter % 10 >= 5 ? 1 : 0);
                            short frame = getLayerValue(11, 11, 7);
                            short nextFrame;
                            switch (frame) {
                                case 8:  nextFrame = 9;  break;
                                case 10: nextFrame = 11; break;
                                case 12: nextFrame = 13; break;
                                default:  nextFrame = frame; break;
                            }
                            setLayerValue(11, 11, 7, nextFrame);
                        } else if (gameView.distance >= gameView.zone.start
                                   && isBonusReady()) {
                            setLayerValue(11, 19, 13, 1);
                            cellLabels[11][19] = BaseCanvas.getString(2054);
                            setLayerValue(11, 19, 9, 0);
                        }
                    }
                    applyRankIcon(gameView.getRank());
                }

                if (frameCounter == 10) {
                    setLayerValue(11, 19, 13, 0);
                }

                if (!isInactive()) {
                    if (gameView.stage > 1
                        && !gameView.isRecovering()) {
                        setCellVisible(11, 17, true);
                    } else {
                        setCellVisible(11, 17, false);
                    }
                    if (!gameView.isFinished()) {
                        setCellVisible(11, 18, true);
                    } else {
                        setCellVisible(11, 18, false);
                    }
                } else {
                    setCellVisible(11, 17, false);
                    setCellVisible(11, 18, false);
                }
            }

            if (getLayerValue(11, 29, 11) == 30) {
                clearNotice();
            }

            if ((gameView.nearLeft || gameView.nearRight)
                && currentScene == -1) {
                showSideArrows();
            }

            if (gameView.halted || gameView.timedOut) {
                setLayerValue(11, 27, 11, 0);
                setLayerValue(11, 28, 11, 0);
            } else {
                showSideArrows();
            }

            if (locked) {
                dispatchKey(29, false);
                locked = false;
            }
        }

        if (mapped == 5) {
            boolean shouldSkip = gameView.timedOut || gameView.halted;

            if (gameView.pendingSide != 0
                && !gameView.movingLeft
                && !gameView.movingRight) {
                if (((Clock)gameView).lane != 2
                    && Clock.isKeyDown(false)
                    && gameView.pendingSide == 1) {
                    key = 28;
                    shouldSkip = false;
                } else if (((Clock)gameView).lane != 0
                           && Clock.isKeyDown(true)
                           && gameView.pendingSide == -1) {
                    key = 27;
                    shouldSkip = false;
                }

                if ((Clock.isKeyDown(false) || gameView.pendingSide != 1)
                    && (Clock.isKeyDown(true) || gameView.pendingSide != -1)) {
                    gameView.pendingSide = 0;
                }
            }

            if (!Clock.input.pressed) {
                switch (cursorDirection) {
                    case 6:  key = 25; break;
                    case 11: case 5:  key = 21; break;
                    case 8:  case 1:  key = 18; break;
                    case 14: case 2:  key = 17; break;
                    case 10: case 3:  key = 27; break;
                    case 12: case 4:  key = 28; break;
                    case 19:
                        if (!gameEnded) {
                            key = 0;
                            cursorDirection = -1;
                        }
                        break;
                }
            }

            if (shouldSkip && key != 0) {
                return;
            }
            switch (key) {
                case 0:
                    if (isPlaying()) {
                        resetSlot();
                        fadeTarget = -1;
                        resetFadeState();
                        dispatchKey(27, true);
                    } else {
                        dispatchKey(27, false);
                    }
                    resetFadeStart();
                    break;

                case 17:
                    boolean isWarning = gameView.stage > 1
                                        && (hitCounter % 10 > 0
                                            || bonusFlags[0])
                                        && comboCount2 > 0
                                        && !gameView.boosting
                                        && gameView.state == 1
                                        && !gameView.timedOut
                                        && isInactive();
                    if (isWarning) {
                        dispatchKey(18, false);
                        gameView.boosting = true;
                        gameView.setAnimation(26, -1);
                    }
                    break;

                case 18:
                    if (!isInactive()
                        && gameView.canAttack()
                        && !isTimeUp()) {
                        updateRankText();
                        gameView.performAttack();
                    }
                    break;

                case 21:
                    if (gameView.targetIndex == -1
                        && currentScene != 4) {
                        if (gameView.stunTimer <= 0
                            && !gameView.isRecovering()
                            && gameView.health > 0) {
                            dispatchKey(5, false);
                            gameView.resetAttack();
                        } else {
                            dispatchKey(32, false);
                        }
                    }
                    break;

                case 25:
                    if (isBlinking) {
                        dispatchKey(18, false);
                        isBlinking = !isBlinking;
                        gameView.setAnimation(26, -1);
                    }

                    if ((!musicPlaying)
                        && (frameTicks > 0 && getLayerValue(11, 25, 11) == 1
                            || currentScene == 3)) {
                        musicPlaying = true;
                        frameTicks += 500;
                        frameCount = frameDelay;
                        ++frameLimit;
                    }
                    showSideArrows();
                    break;

                case 26:
                    ++Actor.shotCount;
                    Actor.shotIndex = 0;
                    break;

                case 27:
                    if (((Clock)gameView).lane != 0
                        && Clock.isKeyDown(true)
                        && gameView.state != 31
                        && !shouldSkip
                        && !gameView.movingLeft
                        && !gameView.movingRight) {
                        int slot = BaseCanvas.randomInt(0, 10);
                        gameView.movingLeft = true;
                        if (slot % 2 == 0) {
                            dispatchKey(30, false);
                        } else {
                            dispatchKey(31, false);
                        }
                    } else if (gameView.pendingSide == 0) {
                        gameView.pendingSide = -1;
                    }
                    break;

                case 28:
                    if (((Clock)gameView).lane != 2
                        && Clock.isKeyDown(false)
                        && gameView.state != 31
                        && !shouldSkip
                        && !gameView.movingRight
                        && !gameView.movingLeft) {
                        int slot = BaseCanvas.randomInt(0, 10);
                        gameView.movingRight = true;
                        if (slot % 2 == 0) {
                            dispatchKey(30, false);
                        } else {
                            dispatchKey(31, false);
                        }
                    } else if (gameView.pendingSide == 0) {
                        gameView.pendingSide = 1;
                    }
                    break;
            }
        }

        if (mapped == 3) {
            advanceAnimation(11, BaseCanvas.frameTimer);
        }

        if (mapped == 4) {
            if (fuelTimer > 0) {
                fuelTimer -= bestScore;
                drawLayerRange(20, 0, 0, 0, 0);
            } else if (isInactive()) {
                if (getLayerValue(11, 20, 3) < 170) {
                    setLayerValue(11, 20, 3, getLayerValue(11, 20, 3) + 3);
                    setLayerValue(11, 9, 3, getLayerValue(11, 9, 3) + 3);
                    setLayerValue(11, 11, 3, getLayerValue(11, 11, 3) + 3);
                    setLayerValue(11, 10, 3, getLayerValue(11, 10, 3) + 3);
                    setLayerValue(11, 16, 3, getLayerValue(11, 16, 3) + 3);
                }
                if (getLayerValue(11, 20, 10) == 1) {
                    setLayerValue(11, 20, 10, 0);
                }
            }

            int span = cursorX2 - cameraX;
            int animationId = getLayerValue(11, 1, 6);
            Sprite overviewBank = banks[animationId];
            int frameWidth = overviewBank.getFrameWidth(layerData[11][1][7]);
            int frameStartX = layerData[11][1][2] - frameWidth / 2;

            for (int idx = 0; idx < enemyCount; ++idx) {
                Actor mapActor = enemies[idx];
                int x = frameStartX + frameWidth * ((mapActor.posX + 2048 >> 12) - cameraX) / span;
                short frameIndex = getLayerValue(11, 1, 3);
                if (x > frameStartX + frameWidth) {
                    x = frameStartX + frameWidth;
                }

                if (mapActor == gameView) {
                    overviewBank.paint(BaseCanvas.canvasImage, 117, x, frameIndex, 0);
                } else if (!isPaired() || mapActor.strength <= 128) {
                    overviewBank.paint(BaseCanvas.canvasImage, 118, x, frameIndex, 0);
                } else {
                    int ownerX = frameStartX + frameWidth * ((gameView.posX + 2048 >> 12) - cameraX) / span;
                    if (x - ownerX < overviewBank.getFrameWidth(118)) {
                        x = ownerX + overviewBank.getFrameWidth(118);
                    }
                    overviewBank.paint(BaseCanvas.canvasImage, 118, x, frameIndex, 0);
                }
            }

            int posIdx = 0;
            while (posIdx < Clock.positionCount) {
                if (Clock.positions[posIdx] >= 0) {
                    int x = frameStartX + frameWidth * (Clock.positions[posIdx] - cameraX) / span;
                    short frameIndex = getLayerValue(11, 1, 3);
                    int spriteId = 61;
                    int dist;
                    if ((dist = Clock.positions[posIdx] - (gameView.posX + 2048 >> 12)) < 0) {
                        spriteId += 1;
                    } else if (dist < 1000 && frameCounter % 2 == 0) {
                        spriteId += 2;
                    }
                    overviewBank.paint(BaseCanvas.canvasImage, spriteId, x, frameIndex, 0);
                }
                ++posIdx;
            }

            int bulletIdx = 0;
            while (bulletIdx < Clock.bulletCount) {
                if (Clock.bullets[bulletIdx] != null) {
                    Actor bullet = Clock.bullets[bulletIdx];
                    int x = frameStartX + frameWidth * ((bullet.posX + 2048 >> 12) - cameraX) / span;
                    short frameIndex = getLayerValue(11, 1, 3);
                    overviewBank.paint(BaseCanvas.canvasImage, 61, x, frameIndex, 0);
                }
                ++bulletIdx;
            }

            int coinIdx = 0;
            while (coinIdx < Clock.coinCount) {
                if (Clock.coins[coinIdx] != null) {
                    Actor coin = Clock.coins[coinIdx];
                    int x = frameStartX + frameWidth * ((coin.posX + 2048 >> 12) - cameraX) / span;
                    short frameIndex = getLayerValue(11, 1, 3);
                    if (Clock.coins[coinIdx].strength > 0
                        && Clock.coins[coinIdx].posX > gameView.posX) {
                        overviewBank.paint(BaseCanvas.canvasImage, 136, x, frameIndex, 0);
                        break;
                    }
                }
                ++coinIdx;
            }

            short healthAnimationId = getLayerValue(11, 22, 6);
            short healthFrame = getLayerValue(11, 22, 7);
            short healthRenderX = getLayerValue(11, 22, 2);
            short healthRenderY = getLayerValue(11, 22, 3);
            int healthFrameWidth = banks[healthAnimationId].getFrameWidth(healthFrame);
            int healthFrameHeight = banks[healthAnimationId].getFrameHeight(healthFrame);
            int hpPercent = gameView.health * 100 / gameView.maxHealth;
            BaseCanvas.fillRect(healthRenderX - healthFrameWidth / 2,
                                healthRenderY - healthFrameHeight / 2,
                                hpPercent * healthFrameWidth / 100,
                                healthFrameHeight);

            int drawFrame;
            if (gameView.isLowHealth()) {
                drawFrame = healthFrame + frameCounter % 2 + 1;
            } else {
                drawFrame = healthFrame + 1;
            }
            banks[healthAnimationId].paint(BaseCanvas.canvasImage, drawFrame, healthRenderX, healthRenderY, 0);

            BaseCanvas.fillRect(0, 0, 128, 160);
            if (flashFrames > 0) {
                int blinkState = flashFrames % 2;

                for (int slot = 6; slot <= 10; ++slot) {
                    if (slot == 11 && gameView.isFinished()) {
                        setLayerValue(11, slot, 10, 0);
                    } else {
                        setLayerValue(11, slot, 10, blinkState);
                    }
                }

                for (int slot = 12; slot <= 15; ++slot) {
                    setLayerValue(11, slot, 13, blinkState);
                }

                setLayerValue(11, 16, 10, blinkState);
                --flashFrames;
            }
        }

        if (mapped == 13) {
            BaseCanvas.fillRect(0, 0, 128, 160);
        }
    }

    private static void updateTimeDisplay() {
        updateTimerBar();

        String text;
        if (glyphWidths != null && glyphWidths[11] > 0) {
            text = formatTime(currentCameraX() - glyphSlot, true);
            if (currentCameraX() - glyphSlot <= 0 && !glyphsDirty) {
                countLoaded();
                gameView.timedOut = true;
            }
        } else {
            text = formatTime(glyphSlot, true);
        }

        setCellText(11, 24, text);

        if (isPaired()) {
            String bonusText = formatTime(bonusTime, false);
            if (bonusTime <= 1000) {
                setLayerValue(11, 23, 9, frameCounter % 2 == 0 ? 8 : 0);
            } else {
                setLayerValue(11, 23, 9, 0);
            }
            setCellText(11, 23, bonusText);
        }

        setCellText(11, 3, new StringBuffer().append(lastScore).toString());
    }

    private static String formatTime(int ms, boolean withHours) {
        if (ms < 0) {
            return "00 : 00";
        }
        String p;
        for (p = new StringBuffer().append(ms % 1000).toString(); p.length() < 3; p = new StringBuffer("0").append(p).toString()) {}
        String s;
        for (s = new StringBuffer().append(ms / 1000 % 60).toString(); s.length() < 2; s = new StringBuffer("0").append(s).toString()) {}
        String m;
        for (m = new StringBuffer().append(ms / 1000 / 60).toString(); m.length() < 2; m = new StringBuffer("0").append(m).toString()) {}
        if (withHours) {
            return new StringBuffer().append(m).append(":").append(s).append(":").append(p).toString();
        }
        return new StringBuffer().append(s).append(":").append(p).toString();
    }

    static void startTimer(int duration, int threshold) {
        if (currentScene == -1) {
            musicPlaying = false;
            frameTicks = duration;
            frameIndex2 = threshold;
            frameCount = duration;
            frameLimit = 2;
            setLayerValue(11, 25, 6, 31);
            setLayerValue(11, 25, 9, banks[31].getFrameIndex(frameLimit, banks[31].getFrameCount(frameLimit) - 1));
            updateTimerBar();
            frameTicks += bestScore;
        }
    }

    static void resetTimer() {
        frameTicks = 0;
        musicPlaying = false;
        if (isBlinking) {
            isBlinking = false;
        }
        showSideArrows();
    }

    private static void updateTimerBar() {
        if (gameEnded) {
            return;
        }
        if (frameTicks > 0 && frameCount > 0) {
            if (frameTicks <= frameIndex2
                && getLayerValue(11, 25, 11) == 0) {
                setLayerValue(11, 25, 11, 1);
                frameCount = frameTicks;
                if (!escaped && activeChannel == 1) {
                    setLayerValue(11, 25, 11, 0);
                }
            }
            if (getLayerValue(11, 25, 11) == 1) {
                short animationId = getLayerValue(11, 25, 6);
                int frame;
                int maxFrames;
                frame = (maxFrames = banks[animationId].getFrameCount(frameLimit)) * (frameCount - frameTicks) / frameCount;
                if (musicPlaying) {
                    frame = maxFrames * (frameDelay - frameCount) / frameDelay;
                    frameCount -= bestScore;
                }
                if (frame >= maxFrames) {
                    frame = maxFrames - 1;
                }
                if (getLayerValue(11, 25, 6) == 31) {
                    frame = frameCounter % maxFrames;
                }
                setLayerValue(11, 25, 7, banks[animationId].getFrameIndex(frameLimit, frame));
            }
            frameTicks -= bestScore;
        } else if (getLayerValue(11, 25, 11) == 1) {
            setLayerValue(11, 25, 11, 0);
            frameTicks = 0;
            showSideArrows();
        }
    }

    static void drawPlayerStatus(Actor target) {
        short baseX = hudStyle[11][9][2];
        if (isTimeUp()) {
            setLayerValue(11, 11, 10, 0);
            setLayerValue(11, 20, 10, 0);
        } else {
            setLayerValue(11, 11, 10, 1);
            int spriteId = 12;
            if (target.zone.end - target.zone.start == 1000.0F) {
                spriteId = 10;
            } else if (target.zone.end - target.zone.start < 1000.0F) {
                spriteId = 8;
            }
            int xPos = baseX + 3 * (int)target.zone.start / 1000;
            if (Actor.isInvincible() && gainLevel < 5) {
                spriteId = 142;
                xPos = baseX;
                setLayerValue(11, 10, 10, 0);
            } else {
                setLayerValue(11, 10, 10, 1);
            }
            setLayerValue(11, 11, 7, spriteId);
            setLayerValue(11, 11, 2, xPos);
        }
        int markFrame = (int)target.zone.mark / 1000 - 8;
        int markOffset = (int)target.zone.mark % 1000 * 3 / 1000;
        if (fuelTimer > 0) {
            markOffset -= 14;
        } else {
            markOffset -= 4;
        }
        setLayerValue(11, 10, 7, markFrame + 1);
        setLayerValue(11, 10, 2, baseX + markOffset);
    }

    private static void updateRankText() {
        int rank = gameView.getRank();
        int level = gameView.stage;
        switch (rank) {
            case 1:
                cellLabels[11][19] = (level == 0) ? BaseCanvas.getString(2057) : BaseCanvas.getString(2060);
                setLayerValue(11, 19, 9, 0);
                break;
            case 2: case 3:
                cellLabels[11][19] = level == 0 ? BaseCanvas.getString(2055) : BaseCanvas.getString(2059);
                setLayerValue(11, 19, 9, 3);
                break;
            case 4:
                cellLabels[11][19] = (level == 0) ? BaseCanvas.getString(2056) : BaseCanvas.getString(2058);
                setLayerValue(11, 19, 9, 8);
                break;
            case 5:
                cellLabels[11][19] = (level == 0) ? BaseCanvas.getString(2057) : BaseCanvas.getString(2061);
                setLayerValue(11, 19, 9, 1);
                break;
        }

        if (rank == 4) {
            dispatchKey(8, false);
            if (gameView.stage > 0) {
                beginTransition(3, false);
            }
            channelMuted[gameView.stage] = true;
        } else if (rank == 2 || rank == 3) {
            comboReset = false;
            if (gainLevel > 4) {
                dispatchKey(7, false);
            }
        } else {
            comboReset = false;
            if (gainLevel > 4) {
                dispatchKey(6, false);
            }
        }

        gameView.setRankSprite(mapRankToId(rank));
        frameCounter = 0;
        setLayerValue(11, 19, 13, 1);
        applyRankFlags(true, rank);
        applyRankIcon(rank);
    }

    public static int mapRankToId(int rank) {
        int imgId;
        switch (rank) {
            case 1:  imgId = 7;  break;
            case 2:  imgId = 8;  break;
            case 3:  imgId = 10; break;
            case 4:  imgId = 9;  break;
            case 5:  imgId = 11; break;
            default: imgId = -1; break;
        }
        return imgId;
    }

    private static void applyRankIcon(int rank) {
        switch (rank) {
            case 1: setLayerValue(11, 12, 9, 0); break;
            case 2: case 3: setLayerValue(11, 12, 9, 3); break;
            case 4: setLayerValue(11, 12, 9, 8); break;
            case 5:
                if (gameView.isFinished()) {
                    setLayerValue(11, 12, 9, 8);
                } else {
                    setLayerValue(11, 12, 9, 1);
                }
        }
        applyRankFlags(false, rank);
    }

    private static void applyRankFlags(boolean hasBonus, int rank) {
        if (isTimeUp()) {
            setLayerValue(11, 20, 10, 0);
        }
        if (hasBonus) {
            setLayerValue(11, 20, 12, 1);
        }
        setLayerValue(11, 20, 7, 0);
        setLayerValue(11, 20, 8, -1);
        if (rank == 4) {
            setLayerValue(11, 20, 8, 4 + (hasBonus ? 1 : 0));
        } else if (rank == 2 || rank == 3) {
            setLayerValue(11, 20, 8, 0 + (hasBonus ? 1 : 0));
        } else if (rank == 5) {
            setLayerValue(11, 20, 8, 2 + (hasBonus ? 1 : 0));
        } else {
            setLayerValue(11, 20, 7, -1);
        }
    }

    static void updateScoreText() {
        int score = gameView.getScore();
        if (isBonusReady() == true) {
            score = gameView.getBonusScore();
        } else if ((gameView.boosting) || (gameView.drafting)) {
            score = gameView.getBoostScore();
        }
        cellLabels[11][12] = String.valueOf(score);
    }

    private static void updateProgress(int val) {
        int progress = val + Actor.elapsed;
        setLayerValue(11, 16, 2, hudStyle[11][9][2] + (progress * 3) / 1000);
    }

    static void showMessage(String text) {
        locked = true;
        setLayerValue(11, 29, 9, 1);
        setLayerValue(11, 29, 11, 0);
        setCellText(11, 31, text);
    }

    private static void clearNotice() {
        setLayerValue(11, 29, 9, 0);
        setLayerValue(11, 29, 11, 0);
    }

    private static void showSideArrows() {
        setLayerValue(11, 27, 11, 1);
        setLayerValue(11, 28, 11, 1);
    }

    private static void resetLaneButtons() {
        setLayerValue(11, 4,  10, 0);
        setLayerValue(11, 5,  10, 0);
        setLayerValue(11, 1,  2, 64);
        setLayerValue(11, 22, 2, 64);
    }

    private static void clearBonusText() {
        setLayerValue(11, 23, 13, 0);
    }

    public static void markRedraw() {
        exitRequested = true;
    }

    public static boolean isTimeUp() {
        if (isBonusReady()) {
            try {
                int threshold = glyphWidths[10];
                if (Integer.parseInt(cellLabels[11][13]) >= threshold) {
                    return true;
                }
                return false;
            } catch (Exception e) {}
        }

        if (gameView != null && gameView.isFinished()) {
            return true;
        }
        return false;
    }

}
