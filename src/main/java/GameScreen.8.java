public final class GameScreen extends BaseCanvas {
    private static int previousScreen = -1;
    
    
    private static int currentScreen = -1;
    static int currentPage;

    static int previousPage;
    static int frameCounter;
    private static int cursor;
    private static short[] cursorRows;
    private static int cursorIndex;
    private static short[][][] layerData = null;
    private static int[] channelVolumes = new int[4];
    private static String currentText;
    private static int speed = 1;
    private static boolean active;
    private static boolean isSoundOn;
    private static int fadeTarget;
    private static boolean paused3;
    private static int lastEffectId = -1;
    static int heapBudget = 131072;
    private static int fixedScale = 327680;
    static int cameraY;
    private static int chorusLevel;
    private static int bankOffset;

    public static boolean exitRequested;

    private static boolean locked = false;
    private static boolean firePressed = false;
    private static boolean confirming = false;
    private static int startTick;
    private static int endTick;
    private static boolean armed;
    private static int careerLevel = ((int)0);
    static int activeChannel = -1;
    private static int effectStartFrame = ((int)0);
    private static int noteStep = ((int)0);
    private static int noteHold = ((int)0);
    private static int[][] pitchOffsets = {{1043, 2012}, {1038, 2020}, {1045, 2013}, {4, 2034}};
    private static int effectCounter = ((int)0);
    private static String statusText = "";
    private static boolean coinShown;
    private static int actionTicks = ((int)0);
    private static int cooldownB = ((int)0);
    private static int cooldown = ((int)0);
    private static boolean bonusActive = false;
    private static boolean gameOver = false;
    private static boolean[] keyPressed = null;
    private static int[] levelScores = null;
    private static int[][] keyTimers = null;
    private static int currentMenu = -1;
    private static int[][] hitMap;

    private static String currentText2 = ((String)null);
    private static String currentHint = ((String)null);
    private static String currentData = ((String)null);
    private static int pickIndex;
    private static int[] keyCodes = {44, 38, 30, 35, 37, 40, 41, 42, 31, 47, 36, 140, 46, 39, 141};
    private static int[] exitIds = {22, 20, 21, 24, 83, 85, 84, 81, 80, 140, 0, 82};
    private static int[] bonusIds = {200, 44, 201};
    private static int[] fireKeys;
    private static boolean dirtyA;
    private static boolean keyReleased;
    private static int gold;
    private static boolean bossDefeated;
    private static int[][] glyphRects;
    private static boolean inputLocked;
    private static int selectedCount;

    public static boolean comboActive;
    static int bonusCount;
    private static int[][] cellState;
    static int cursorDirection;
    private static int[][] playerPath;
    public static int lastScore;
    static int comboCount2;
    private static int hitCounter;
    private static int spinsLeft;
    private static int unlockedItems;
    private static int matchCount;
    private static int lastUnlockCount;
    private static boolean bonusShown;
    private static short[] fontOffsets;
    private static short[][] fontKerning;

    private static boolean fontBold;
    private static boolean fontItalic;
    private static int fontSize;
    private static int fontSpacing;
    private static int[] hudSteps;
    static boolean stageReady;
    static Sprite[] banks;

    private static void handleMapEvent(int viewportIndex, int e) {
        if(viewportIndex == 0) {
            updateAllCells();
            clearStageFlags();
            if(fontSize == 0) {
                fontSize = getLayerValue(32, fontOffsets[0], 2);
            }
            int levelIndex;
            if(activeChannel != -1) {
                levelIndex = activeChannel;
            } else {
                levelIndex = nextAvailable(careerLevel);
            }
            if(!bonusShown) {
                fontSpacing = levelIndex / 10;
                cursorIndex = levelIndex;
            } else if(bonusShown) {
                bonusShown = false;
                fontSpacing = hitCounter / 10;
                cursorIndex = hitCounter;
            }
            if(lastUnlockCount == 0) {
                lastUnlockCount = countUnlocked();
            }
            if(lastUnlockCount == 0) {
                lastUnlockCount = countUnlocked();
            }
            drawMapStars();
            updateCountLabel();
            cursorRows = fontOffsets;
            if(countUnlocked() >= 13) {
                setLayerValue(32, 64, 10, 1);
            }
            if(countUnlocked() >= 40) {
                setLayerValue(32, 110, 10, 1);
            }
        }
        if(viewportIndex == 2) {
            advanceAnimation(currentMenu, BaseCanvas.frameDelta);
            advanceAnimation(0, BaseCanvas.frameDelta); 
        }
        if(viewportIndex == 3) {
            advanceAnimation(currentMenu, BaseCanvas.frameDelta);
        }
        if(viewportIndex == 13) {
            BaseCanvas.setClip(0, 0, 128, 160);
        }
        if(viewportIndex == 5) {
            if (cursorDirection == 16) {
                if(fontSpacing > 0) {
                    e = 144;
                }
            } else if(cursorDirection == 17) {
                if(fontSpacing < 2) {
                    e = 145;
                }
            } else if(cursorDirection == 19) {
                dispatchKey(27, false);
                setTrack(11, false);
            }
            int oldIndex = cursorIndex;
            if(!fontItalic) {
                int prevRow = fontSpacing;
                if (cursorDirection == 16 && fontSpacing > 0 || cursorDirection == 17 && fontSpacing < 2) {
                    dispatchKey(28, false);
                }
                if(!(prevRow == 1 && countUnlocked() < 13 || prevRow == 2 && countUnlocked() < 40)) {
                    short cell = -1;
                    switch(cursorDirection) {
                        case 1 :
                        case 8 :
                            cell = fontKerning[cursorIndex][ 0];
                            break;
                        case 2 :
                        case 14 :
                            cell = fontKerning[cursorIndex][ 1];
                            break;
                        case 3 :
                        case 10 :
                            cell = fontKerning[cursorIndex][ 2];
                            break;
                        case 4 :
                        case 12 :
                            cell = fontKerning[cursorIndex][ 3];
                            break;
                    }
                    if(cell != -1) {
                        if (cell == 0 || cell == 10 || cell == 20 || unitsOwned(cell - 1) > 0) {
                            if(cursorDirection == 1 || cursorDirection == 8 || cursorDirection == 2 || cursorDirection == 14 || cursorDirection == 3 || cursorDirection == 10 || cursorDirection == 4 || cursorDirection == 12) {
                                dispatchKey(28, false);
                            }
                            cursorIndex = cell;
                        }
                    }
                    hitCounter = cursorIndex;

                    if(prevRow <= 0) {
                        spinsLeft = cursorIndex;
                    } else if(prevRow < 2) {
                        unlockedItems = cursorIndex;
                    } else {
                        matchCount = cursorIndex;
                    }
                }
                if(oldIndex != cursorIndex) {
                    new StringBuffer("---- last_menuSelectIdx ").append(oldIndex).append(" s_menuSelectIdx ").append(cursorIndex).append(" TOTAL_BUTTON_SCROLL 30");
                    BaseCanvas.logDebug();
                    if(oldIndex < cursorIndex) {
                        if(cursorIndex == 10 || cursorIndex == 20) {
                            fontItalic = true;
                            fontBold = true;
                            fontSpacing++;
                        }
                        if(oldIndex == (cursorIndex - 30 + 1)) {
                            fontItalic = true;
                            fontBold = true;
                            fontSpacing = 2;
                        }
                    } else if(oldIndex > cursorIndex) {
                        if(cursorIndex == 9 || cursorIndex == 19) {
                            fontItalic = true;
                            fontBold = false;
                            fontSpacing--;
                        }
                        if(oldIndex == (cursorIndex + 30 - 1)) {
                            fontItalic = true;
                            fontBold = false;
                            fontSpacing = 0;
                        }
                    }
                    drawCell2(32, 146, (2048 + fontSpacing));
                }
                if(cursorDirection == 5 || cursorDirection == 11 || cursorDirection == 18) {
                    int units = countUnlocked();
                    if (fontSpacing == 1 && units < 13) {
                        setLayerValue(32, 63, 13, 1);
                        setCellText(32, 63, BaseCanvas.formatText(BaseCanvas.getText(4097), "13"));
                    } else {
                        setLayerValue(32, 63, 13, 0);
                        if(fontSpacing == 2 && units < 40) {
                           setLayerValue(32, 109, 13, 1);
                           setCellText(32, 109, BaseCanvas.formatText(BaseCanvas.getText(4097), "40"));
                        } else {
                            setLayerValue(32, 109, 13, 0);
                            comboCount2 = fontSpacing;
                            dispatchKey(27, false);
                            int firstIdx = -1;
                            int lastIdx = -1;
                            for (int idx = 0; idx < glyphRects.length; ++idx) {
                                if(glyphRects[idx][0] == comboCount2) {
                                    if(firstIdx == -1) {
                                        firstIdx = idx;
                                        lastIdx = idx;
                                    }
                                    ++lastIdx;
                                }
                            }
                            hudSteps = new int[lastIdx - firstIdx];
                            int idx = 0;
                            for (int j = 0; j < glyphRects.length; ++j) {
                                if (glyphRects[j][0] == comboCount2) {
                                    hudSteps[idx++] = j;
                                }
                            }
                            bonusCount = hudSteps[cursorIndex % 10];
                            BaseCanvas.logDebug();
                            activeChannel = bonusCount;
                            setTrack(15, false);
                        }
                    }            
                }
            }
            switch (e) {
                case 144:
                    if(!fontItalic) {
                        if(fontSpacing > 0) {
                            fontItalic = true;
                            fontBold = false;
                            fontSpacing--;
                            drawMapStars();
                            if (fontSpacing == 0) {
                                cursorIndex = spinsLeft;
                            }
                            if (fontSpacing == 1) {
                                if (countUnlocked() < 13) {
                                    setLayerValue(32, 63, 13, 1);
                                    setCellText(32, 63, BaseCanvas.formatText(BaseCanvas.getText(4097), "13"));
                                } else {
                                    setLayerValue(32, 63, 13, 0);
                                    if (unlockedItems != 0) {
                                        cursorIndex = unlockedItems;
                                    } else if(countUnlocked() >= 13) {
                                        cursorIndex = unlockedItems = 10;
                                    }
                                }
                            }
                            new StringBuffer("----------------left map --s_menuSelectIdx  ").append(cursorIndex); 
                            BaseCanvas.logDebug();
                            drawCell2(32, 146, (2048 + fontSpacing));
                        }
                    }                
                    break;
                case 145:
                    if(!fontItalic) {
                        if(fontSpacing < 2) {
                            fontItalic = true;
                            fontBold = true;
                            fontSpacing++;
                            drawMapStars();
                            int units = countUnlocked();
                            if (fontSpacing == 1 && units < 13) {
                                setLayerValue(32, 63, 13, 1);
                                setCellText(32, 63, BaseCanvas.formatText(BaseCanvas.getText(4097), "13"));
                            } else {
                                setLayerValue(32, 63, 13, 0);
                                if(fontSpacing == 2 && units < 40) {
                                    setLayerValue(32, 109, 13, 1);
                                    setCellText(32, 109, BaseCanvas.formatText(BaseCanvas.getText(4097), "40"));
                                } else {
                                    setLayerValue(32, 109, 13, 0);     
                                    if(fontSpacing == 1) {
                                        if (unlockedItems != 0) {
                                            cursorIndex = unlockedItems;
                                        } else if(countUnlocked() >= 13) {
                                            cursorIndex = unlockedItems = 10;
                                        }
                                    }
                                    if(fontSpacing == 2) {
                                        if (matchCount != 0) {
                                            cursorIndex = matchCount;
                                        } else if(countUnlocked() >= 40) {
                                            cursorIndex = matchCount = 20;
                                        }
                                    }
                                    new StringBuffer("----------------right map --s_menuSelectIdx  ").append(cursorIndex);
                                    BaseCanvas.logDebug();
                                }
                            }
                            drawCell2(32, 146, (2048 + fontSpacing));
                        }
                    }
                    break;
                default:
            }
            updateCountLabel();
            if(fontSpacing == 1 && countUnlocked() < 13 || fontSpacing == 2 && countUnlocked() < 40) {
                setLayerValue(32, 143, 11, 0);
            } else {
                setLayerValue(32, 143, 11, 1);
            }
            hitCounter = cursorIndex;
        }
    }

    private static int nextAvailable(int s_menuItemIdx) {
        if(s_menuItemIdx < fontKerning.length - 1) {
            if (isLevelUnlocked(s_menuItemIdx + 1)) {
                return s_menuItemIdx + 1;
            }
        }
        return s_menuItemIdx;
    }

    private static void updateCountLabel() {
        if(fontSpacing == 0 || fontSpacing == 2) {
            if(fontSpacing == 0) {
                setLayerValue(32, 144, 11, 0);
            } else if(fontSpacing == 2) {
                setLayerValue(32, 145, 11, 0);
            }            
        } else {
            setLayerValue(32, 145, 11, 1);
            setLayerValue(32, 144, 11, 1);
        }
        setCellText(32, 147, new StringBuffer().append(pageTotal(fontSpacing)).append("/30").toString());
    }

    private static void handleSlideEvent(int frameIndex) {
        if(frameIndex == 0){
            updateRow(9);
            updateGoldText();
        }
        if(frameIndex == 6) {
            levelScores[9] = 1;
            keyTimers[9][1] = -50;
        } 
        if(frameIndex == 7) {
            levelScores[9] = 2;
            keyTimers[9][1] = 0;
        }

        if(frameIndex == 2) {
            updateGoldText();
            switch (levelScores[9]) {
                case 1:
                    keyTimers[9][1] += BaseCanvas.frameDelta * 50 / 500;
                    if(keyTimers[9][1] >= 0) {
                        keyTimers[9][1] = 0;
                        levelScores[9] = 0;
                    }
                    break;

                case 2:
                    keyTimers[9][1] -= BaseCanvas.frameDelta * 50 / 500;
                    if(keyTimers[9][1] <= -50) {
                        setState(9, false, false);
                    }
                    break;
            }
        }
    }

    private static void applySlideState(boolean open, boolean animate) {
        boolean wasDrawn = keyPressed[9];
        if (animate) {
            levelScores[9] = 0;
            setState(9, open, false);
            if (open) {
                keyTimers[9][1] = 0;
            }
        } else if (open != confirming) {
            setState(9, open, true);
        } else if (open && !wasDrawn) {
            setState(9, open, false);
        }
        confirming = open;
    }

    // Shows the gold amount, capped at 999999, with comma-separated thousands.
    private static void updateGoldText() {
        String s_goldText_block;
        long value;
        if((value = Math.min(999999, gold)) < 1000) {
            s_goldText_block = String.valueOf(value);
        } else {
            String s = ",";
            String acc = "";
            long rem = (value % 1000 < 0) ? -(value % 1000) : (value % 1000);
            long quot = value / 1000;
            while (true) {
                if (!(rem != 0 || quot != 0)) {
                    break;
                }
                if(rem < 10) {
                    acc = new StringBuffer().append("00").append(rem < 0 ? -rem : rem).append(acc).toString(); 
                } else if(rem < 100) {
                    acc = new StringBuffer().append("0").append(rem < 0 ? -rem : rem).append(acc).toString(); 
                } else {
                    acc = new StringBuffer().append(rem < 0 ? -rem : rem).append(acc).toString();     
                }

                rem = quot % 1000;
                quot /= 1000;
                if(quot != 0) {
                    acc = new StringBuffer().append(s).append(acc).toString();
                } else {
                    if(rem != 0) {
                        acc = new StringBuffer().append(rem).append(s).append(acc).toString();
                        rem = 0;
                    }
                }
            }
            s_goldText_block = acc;
        }
        setCellText(9, 3, s_goldText_block);
    }

    private static void handleConfirmEvent(int frameIndex, int e)
    {
        if(frameIndex == 0) {
            updateRow(2);
            setLocked(currentMenu, true);
            setCellText(2, 3, currentText2);
            setCellText(2, 2, currentHint);
        }
        if(frameIndex == 3) {
            clearScreen();
        }

        if(frameIndex == 5) {
            if(cursorDirection == 11 || cursorDirection == 5 || cursorDirection == 18) {
                BaseCanvas.acknowledgeInput();
                e = 4;
            }
            switch (e)
            {
            case 4:
                BaseCanvas.acknowledgeInput();
                cursorDirection = -1;
                dispatchKey(27, false);
                if(hitMap[0][1] >= 0) {
                    handleKey(0);
                }
                setState(2, false, false);
                setLocked(currentMenu, false);
                if(previousPage == 17) {
                    setLock(3, false, 7);
                }
                break;
            }
            if(e >= 0) {
                finishLevel();
            }
        }
    }

    private static void handleLevelSelectEvent(int frameIndex, int action) {
        if(frameIndex == 0) {
            updateRow(5);
            BaseCanvas.logDebug();
            setLocked(currentMenu, true);
            setCellText(5, 1, currentText2);
            setCellText(5, 3, currentHint);
        }
        if(frameIndex == 3) {
            clearScreen();
        }
        if(frameIndex == 5) {
            if (cursorDirection == 11 || cursorDirection == 5 || cursorDirection == 18) {
                BaseCanvas.acknowledgeInput();
                action = 2;
            } else if (cursorDirection == 19) {
                if(isCellFlagSet(5, 4)) {
                    BaseCanvas.acknowledgeInput();
                    action = 4;
                }
            }
            switch (action) {
                case 2:
                    BaseCanvas.acknowledgeInput();
                    cursorDirection = -1;
                    dispatchKey(27, false);
                    if(hitMap[0][1] >= 0) {
                        handleKey(0);
                    }
                    setState(5, false, false);
                    setLocked(currentMenu, false);
                    break;
                case 4:
                    BaseCanvas.acknowledgeInput();
                    cursorDirection = -1;
                    if(previousPage == 7) {
                        dispatchKey(27, false);
                    } else {
                        dispatchKey(26, false);
                    }
                    if(hitMap[0][1] >= 0) {
                        handleKey(1);
                    }
                    setState(5, false, false);
                    setLocked(currentMenu, false);
                    break;
                default:
            }
            if(action >= 0) {
                finishLevel();
            }
        }
    }

    private static void handleResultEvent(int frameIndex, int key) {
        if(frameIndex == 0) {
            updateRow(3);
            setCellText(3, 4, currentText2);
            setCellText(3, 5, currentHint);
            if(currentData != null) {
                setCellLabel(3, 2, currentData);
            }
        }
        if(frameIndex == 3) {
            clearScreen();
        }
        if(frameIndex == 5) {
            if(cursorDirection == 18) {
                key = 2;
            } else if(cursorDirection == 19) {
                key = 3;
                cursorDirection = -1;
            }
            switch (key) {
                case 2:
                    fadeTarget = 27;
                    lastEffectId = 2;
                    break;
                case 3:
                    dispatchKey(26, false);
                    setState(3, false, false);
                    if(hitMap[0][1] >= 0) {
                            handleKey(1);
                    }
                    popScreen();
                    break;
            }
            if(key >= 0) {
                finishLevel();
            }
        }
    }

    private static void handleCountdownEvent(int frameIndex, int key)
    {
        if(frameIndex == 6) {
            levelScores[31] = 1;
            keyTimers[31][0] = 300;
            int[] cells;
            (cells = playerPath[0])[0] = 1;
            cells[1] = 31;
            cells[2] = 14;
            cells[3] = 1;
            short cell = getLayerValue(31, 14, 3);
            cells[6] = cell - -200;
            cells[7] =  cell;
            cells[8] = 0;
            cells[9] = 200;
            setLayerValue(cells[1], cells[2], 3, cells[6]);
        }
        if(frameIndex == 7) {
            levelScores[31] = 2;
            keyTimers[31][0] = 0;
        }
        if(frameIndex == 0) {
            updateRow(31);
            dispatchEvent(2022);
            effectStartFrame = 0;
            noteStep = 0;
            noteHold = 0;
            endTick = 0;
            resetTimers();
            showLastScore(lastScore);
            initCountdownPanel();
        }

        if(frameIndex == 5) {
            if(cursorDirection == 11 || cursorDirection == 18) {
                key = 14;
                dispatchKey(27, false);
            } else {
                if(cursorDirection == 19) {
                    if(isCellFlagSet(31, 13)) {
                        key = 13;
                        dispatchKey(27, false);
                    }
                }
            }
            switch (key) {
                case 14:
                    if(selectedCount > 0) {
                        dispatchKey(27, false);
                        setTrack(18, false);
                    } else {
                        dispatchKey(27, false);
                        if(bonusCount == 29 && canFire()) {
                            firePressed = true;
                            startState(29);
                        } else {
                            startState(17);
                        }
                    }
                    break;
                case 13:
                    dispatchKey(27, false);
                    showChorusMenu();
                    break;
            }
        }
 
        if(frameIndex == 2) {
            updateCountdownPanel();
            switch (levelScores[31]) {
                case 1:
                    BaseCanvas.logDebug();
                    keyTimers[31][0] -= BaseCanvas.frameDelta * 600 / 500;
                    if(keyTimers[31][0] <= 0) {
                        keyTimers[31][0] = 0;
                        levelScores[31] = 0;
                    }
                    break;
                case 2:
                    keyTimers[31][0] += BaseCanvas.frameDelta * 600 / 500;
                    if(keyTimers[31][0] >= 300) {
                        setState(31, false, false);
                    }
                    break;
                case 0:
                    advanceAnimation(currentMenu, BaseCanvas.frameDelta);
                    // The timer only runs down while armed.
                    if(armed && (startTick -= BaseCanvas.frameDelta) <= 0) {
                        endTick++;
                        resetTimers();
                    }
                    break;
            }
        }
    }

    private static void resetTimers() {
        if(endTick >= 0) {
            armed = false;
        } else {
            armed = true;
            startTick = 300;
        }
    }

    // Draws one step of a segment flying in; returns true once its 13 frames are over.
    private static boolean drawTickerSegment(int col, int row) {
        if((frameCounter - row) > 13) {
            return true;
        }
        int startX = (col - 1 << 7) / 2;
        short cell = getLayerValue(31, 2 + (col - 1), 2);
        short cell2 = getLayerValue(31, 2 + (col - 1), 3);
        int dx = cell - startX;
        int dy = cell2 - -30;
        int x = startX + (frameCounter - row) * dx / 13;
        int y = -30 + (frameCounter - row) * dy / 13;
        int alpha = 180 - ((frameCounter - row) * 100) / 13;
        banks[14].drawFrame(BaseCanvas.graphics, 4 + (col - 1), x, y, alpha);
        return false;
    }

    private static void handleStartEvent(int frameIndex) {
        if(frameIndex == 0) {
            updateAllCells();
            cursorRows = new short[] {2, 4, 6, 8};
        }
        if(frameIndex == 2) {
            advanceAnimation(16, BaseCanvas.frameDelta);
        }
        if(frameIndex == 13) {
            BaseCanvas.setClip(0, 0, 128, 160);
        }
        if(frameIndex == 5) {
            if(cursorDirection == 5 || cursorDirection == 11 || cursorDirection == 18) {
                dispatchKey(27, false);
                dispatchEvent(pitchOffsets[cursorIndex][1]);
            }
            if(pickIndex == 0) {
                tickCursor();
            }
            if(cursorDirection == 19) {
                dispatchKey(26, false);
                dispatchEvent(1001);
            }
        }
 
    }

    private static void handleSettingsEvent(int frameIndex, int key) {
        if(frameIndex == 0) {
            updateAllCells();
            gameOver = false;
            if(hasExtraOption()) {
                cursorRows = new short[] {2, 4, 6};
                setLayerValue(17, 2, 11, 1);
                setLayerValue(17, 3, 13, 1);
            } else {
                cursorRows = new short[] {4, 6};
                setLayerValue(17, 2, 11, 0);
                setLayerValue(17, 3, 13, 0);
            }
        }
        if(frameIndex == 2) {
            advanceAnimation(17, BaseCanvas.frameDelta); 
            if(bonusActive) {
                actionTicks++;
                if(actionTicks > 2) {
                    dispatchKey(27, false);
                    actionTicks = 0;
                    bonusActive = false;
                }
            }
            if(gameOver) {
                cooldownB++;
                if(cooldownB > 5) {
                    if(currentPage == 11) {
                        handleKey2(3);
                    } else {
                        handleKey2(4);
                    }
                    gameOver = false;
                    cooldownB = 0;
                }
            }            
        }
        if(frameIndex == 13) {
            BaseCanvas.setClip(0, 0, 128, 160);
        }
        if(frameIndex == 5) {
            if(cursorDirection == 5 ||  cursorDirection == 11 || cursorDirection == 18) {
                key = cursorRows[cursorIndex];
            }
            tickCursor();
            if(cursorDirection == 19) {
                if(currentPage == 5) {
                    resetSlot();
                }
                dispatchKey(26, false);
                dispatchEvent(1001);
            }
            switch (key) {
                case 6:
                    active = !active;
                    if(active) {
                        if(!isActiveMenu(currentScreen)) {
                            dispatchKey(27, false);
                        } else {
                            resetSlot();
                            bonusActive = true;
                        }
                    }
                    break;
                case 4:
                    isSoundOn = !isSoundOn;
                    if(isSoundOn) {
                        cooldown = 3;
                            if(currentPage == 11) {
                                handleKey2(3);
                            } else {
                                handleKey2(4);
                            }
                        gameOver = true;
                    } else {
                        dispatchKey(27, false);
                        resetSlot();
                    }
                    break;
                case 10:
                    dispatchKey(26, false);
                    dispatchEvent(1001);
                    setState(17, false, false);
                    break;
                case 2:
                    if(pickIndex == 0) {
                        dispatchKey(27, false);
                        scheduleLayer(1, BaseCanvas.getText(1097), 9, BaseCanvas.getText(1037));
                    }
                    break;
            }
        }
    }

    private static void handleCoinEvent(int frameIndex) {
        if(frameIndex == 6) {
            keyTimers[18][0] = 0;
            keyTimers[18][1] = 0;
            levelScores[18] = 0;
        } 
        if(frameIndex == 7) {
            keyTimers[18][0] = 0;
            keyTimers[18][1] = 0;
            setState(18, false, false);
        }
        if(frameIndex == 0) {
            updateAllCells();
            effectCounter = (int)0;
            coinShown = false;
            if(statusText != null) {
                setCellText(18, 1, statusText);        
            }
            layerData[18][2][10] = 0;
        }
        if(frameIndex == 2) {
            switch(levelScores[18]) {
                case 0:
                    effectCounter += BaseCanvas.frameDelta;
                    if(effectCounter >= 3000) {
                        setState(18, false, true);
                    }
                    break;
                case 1: {
                    if(!coinShown) {
                        coinShown = true;
                    } 
                    int elapsed = BaseCanvas.frameDelta;
                    break;
                }
                case 2: {
                    int elapsed = BaseCanvas.frameDelta;
                    break;
                }
            }
            advanceAnimation(18, BaseCanvas.frameDelta);
        }
    }
}
