public final class GameScreen extends BaseCanvas {
    private static int lastSelection = -1;
    private static int timeLimit = 9999;
    private static int targetAlpha = 255;
    private static int currentAlpha = 255;
    static int previousState;
    private static int subState;
    static int frameCount;
    private static int previousMapLevel;
    private static int selectedMapLevel;
    private static short[][][] layouts = null;
    private static short[][] activeLayout = null;
    private static int statusBarY = 83;
    private static int difficulty = 1;
    private static short[] elementQueue = new short[20];
    private static boolean isPaused;
    private static int pendingState;
    private static boolean isLoaded;
    private static boolean isInitialized = false;
    private static int[][] gridData;
    private static int scrollSpeed = 327680;
    static int currentScore;
    private static int cursorX;
    private static int cursorY;
    private static int cursorWidth;
    private static int cursorHeight;
    private static int cursorFrame;
    public static int gameMode = 0;
    static boolean soundEnabled;
    private static boolean isRunning = false;
    private static int lastLevel = 0;
    static int levelRecord = -1;
    private static int firstStarFrame = 0;
    private static int secondStarFrame = 0;
    private static int thirdStarFrame = 0;
    private static int shakeFrames = 0;
    private static int[][] simpleHelpImages = {{28}, {29}, {30}, {31}, {32}, {33}, {54}};
    private static int[][] timedEvents = {{700, 0, 0}, {1400, 0, 1}, {1400, 0, 2}, {1400, 0, 3}, {500, 1, 4}};
    private static boolean[] eventFlags = null;
    private static int[][] pointerPositions = null;
    private static String[] textLines;
    private static String messageText = null;
    private static int[] scoreValues;
    static boolean isFirstRun;
    static boolean isDemoMode;
    static boolean isFullVersion;
    private static int[][] levelData;
    private static int[] unlockedItems;
    private static int unlockedCount;
    public static boolean vibrationEnabled;
    static int currentLevel;
    private static int[][] itemData;
    private static byte messageTimer;
    private static byte messageType;
    private static ItemList itemList;
    private static int selectedItem;
    private static int highlightedItem;
    private static int lastStarTotal;
    private static int activePopup;
    private static short[] mapLevelElements;
    private static boolean isMapScrollRight;
    private static boolean isMapScrolling;
    private static int mapScrollOrigin;
    private static int currentMap;
    static float[][] itemStats;
    private static int earnedStars;
    private static int starCounter;
    private static int revealedStars;
    private static boolean showDetailedHelp;
    private static int detailedPageCount;
    private static int simplePageCount;
    private static StringBuffer replaceBuffer;
    static boolean levelCompleted;
    static GameImage[] images;

    private static void showItemDetails(int item) {
        setLayerValue(9, 2, 7, itemData[item][1]);
        int statOffset = 0;
        if (item == 4) {
            statOffset = 2;
        } else if (item == 5) {
            statOffset = 2;
        } else if (item == 6) {
            statOffset = 3;
        }
        setLayerText(12, 18, BaseCanvas.getText(item + 1061));
        char grade = (char) ((int) itemStats[item + statOffset][4] + 65);
        setLayerText(12, 20, replaceMarker(BaseCanvas.getText(1071), String.valueOf(grade), '%'));
        float power = itemStats[item + statOffset][2];
        setLayerText(12, 20,
                new StringBuffer().append(replaceMarker(BaseCanvas.getText(1106), Integer.toString((int) power), '%')).append(" ")
                .append(BaseCanvas.getText(2052)).toString());
        int nameId = itemData[item][3];
        int descriptionId = 0;
        if (nameId == 691) {
            descriptionId = 1088;
        } else if (nameId == 692) {
            descriptionId = 1089;
        } else if (nameId == 693) {
            descriptionId = 1090;
        } else if (nameId == 694) {
            descriptionId = 1087;
        } else if (nameId == 695) {
            descriptionId = 1092;
        } else if (nameId == 696) {
            descriptionId = 1093;
        } else if (nameId == 697) {
            descriptionId = 1094;
        } else if (nameId == 698) {
            descriptionId = 1091;
        } else if (nameId == 699) {
            descriptionId = 1096;
        } else if (nameId == 700) {
            descriptionId = 1095;
        }
        setLayerText(12, 21, BaseCanvas.getText(descriptionId));
        int unlockLevel = itemData[selectedItem][2];
        String unlockText = BaseCanvas.getText(4096);
        // '%' takes the level number inside its world, '#' the world name
        setLayerText(12, 19,
                replaceMarker(replaceMarker(unlockText,
                unlockLevel <= 10 ? String.valueOf(unlockLevel)
                : unlockLevel <= 30 && unlockLevel % 10 != 0 ? String.valueOf(unlockLevel % 10) : unlockLevel % 10 == 0 ? "10" : "null", '%'),
                getWorldName(unlockLevel), '#'));
        if (getItemState(item, 0) == 1) {
            setLayerValue(12, 19, 13, 1);
            setLayerValue(12, 8, 7, 2);
            setLayerValue(12, 8, 9, 2);
            if (getItemState(item, 1) != 1) {
                setLayerValue(12, 7, 8, 1);
                setLayerValue(12, 7, 10, 1);
                setLayerValue(12, 12, 11, 1);
                setLayerValue(12, 15, 13, 1);
                setLayerValue(12, 16, 13, 1);
                setLayerValue(12, 13, 11, 1);
                setLayerValue(12, 14, 11, 1);
                setLayerValue(12, 12, 7, 22);
                setLayerValue(12, 12, 9, 22);
                setLayerText(12, 15, new StringBuffer().append(itemData[item][4]).toString());
            }
        } else {
            setLayerValue(12, 19, 13, 0);
            setLayerValue(12, 8, 7, 1);
            if (getItemState(item, 1) != 1) {
                setLayerValue(12, 7, 8, 1);
                setLayerValue(12, 7, 10, 1);
                setLayerValue(12, 12, 11, 1);
                setLayerValue(12, 15, 13, 1);
                setLayerValue(12, 13, 11, 1);
                setLayerValue(12, 14, 11, 1);
                setLayerValue(12, 16, 13, 1);
                setLayerValue(12, 12, 7, 21);
                setLayerText(12, 15, new StringBuffer().append(itemData[item][4]).toString());
            } else {
                setLayerValue(12, 7, 8, 0);
                setLayerValue(12, 7, 10, 0);
                setLayerValue(12, 12, 11, 0);
                setLayerValue(12, 15, 13, 0);
                setLayerValue(12, 16, 13, 0);
                setLayerValue(12, 13, 11, 0);
                setLayerValue(12, 14, 11, 0);
                setLayerValue(12, 13, 11, 0);
            }
        }
        setLayerValue(12, 7, 7, item + 72 + statOffset);
    }

    private static void refreshItemList() {
        int itemCount = itemData.length;
        itemList.reset();
        int elementsPerItem = layouts[14].length;
        for (int i = 0; i < itemCount; i++) {
            if (getItemState(i, 0) == 1) {
                setLayerValue(0, 3 + elementsPerItem * i, 10, 1);
                setLayerValue(0, 1 + elementsPerItem * i, 9, 1);
            } else {
                setLayerValue(0, 3 + elementsPerItem * i, 10, 0);
            }
        }
    }

    private static String getWorldName(int level) {
        if (level <= 10) {
            return BaseCanvas.getText(2048);
        }
        if (level <= 20) {
            return BaseCanvas.getText(2049);
        }
        if (level <= 30) {
            return BaseCanvas.getText(2050);
        }
        return "null";
    }

    private static void handleMapScreen(int event) {
        // enter
        if (event == 2) {
            if (previousState == 3 || previousState == 25) {
                messageType = 6;
                messageTimer = 10;
                playMusic(3, false, 3);
            }
            resetKeys();
            resetPointer();
            loadLayout(32, true, false);
            int item = highlightedItem;
            setLayerValue(9, 2, 7, itemData[item][1]);
            new StringBuffer("----------------MESSAGE_ENTER --m_currentMap   ").append(currentMap);
            BaseCanvas.debugLog();
            setMapLevelNumbers();
            if (currentMap > 0) {
                for (int element = 3; element <= 140; element++) {
                    setLayerValue(32, element, 2, getLayerValue(32, element, 2) - (currentMap << 7));
                }
                setLayerTextId(32, 146, 2048 + currentMap);
            }
            if (getTotalStars() >= 13) {
                setLayerValue(32, 64, 10, 1);
                setLayerValue(32, 50, 10, 1);
                setLayerValue(32, 51, 10, 1);
                setLayerValue(32, 52, 10, 1);
                setLayerValue(32, 53, 10, 1);
            }
            if (getTotalStars() >= 40) {
                setLayerValue(32, 110, 10, 1);
                setLayerValue(32, 96, 10, 1);
                setLayerValue(32, 97, 10, 1);
                setLayerValue(32, 98, 10, 1);
                setLayerValue(32, 99, 10, 1);
            }
        }
        // update
        if (event == 4) {
            updateMapInput();
            updateKeys();
            updateElements();
            updatePointer();
            updateMapSelection();
            if (messageTimer > 0) {
                if (--messageTimer == 0) {
                    if (messageType == 6) {
                        stopMusic(3);
                    }
                    messageType = -1;
                } else if (messageTimer == 5) {
                    if (activePopup == 7) {
                        playSound(29, false);
                    }
                    activePopup = -1;
                }
            }
            // a new world has just been unlocked
            if (lastStarTotal < 13 && getTotalStars() >= 13) {
                activePopup = 7;
                String unlockText = BaseCanvas.getText(4101);
                playSound(29, false);
                showPopup(8, replaceMarker(unlockText, getWorldName(11), '#'), 0, null);
                lastStarTotal = getTotalStars();
                setLayerValue(32, 64, 10, 1);
            }
            if (lastStarTotal < 40 && getTotalStars() >= 40) {
                activePopup = 7;
                String unlockText = BaseCanvas.getText(4101);
                playSound(29, false);
                showPopup(8, replaceMarker(unlockText, getWorldName(21), '#'), 0, null);
                lastStarTotal = getTotalStars();
                setLayerValue(32, 110, 10, 1);
            }
            int level = selectedMapLevel;
            setLayerValue(32, 149, 2, getLayerValue(32, mapLevelElements[level], 2));
            setLayerValue(32, 149, 3, getLayerValue(32, mapLevelElements[level], 3));
        }
        // paint
        if (event == 5) {
            drawLayout();
            if (!isInputActive(2)) {
                setPointerTarget(32, mapLevelElements[selectedMapLevel], pointerPositions[32][0], pointerPositions[32][1]);
            }
        }
        if (event == 2003) {
            changeState(15, false);
        }
        if (event == 7) {
            pendingState = -1;
            leaveScreen();
        }
    }

    private static void updateMapSelection() {
        if (isMapScrolling) {
            new StringBuffer("----------------UpdateMapSelection --s_isMapScrollRight   ").append(isMapScrollRight);
            BaseCanvas.debugLog();
            if (isMapScrollRight) {
                if (getLayerValue(32, mapLevelElements[0], 2) > mapScrollOrigin - (currentMap << 7)) {
                    for (int element = 3; element <= 140; element++) {
                        setLayerValue(32, element, 2, getLayerValue(32, element, 2) - 32);
                    }
                    return;
                }
                new StringBuffer("----------------UpdateMapSelection --s_isMapScrollRight   bbb").append(isMapScrollRight);
                BaseCanvas.debugLog();
                isMapScrolling = false;
                return;
            }
            if (!isMapScrollRight) {
                if (getLayerValue(32, mapLevelElements[0], 2) < mapScrollOrigin - (currentMap << 7)) {
                    for (int element = 3; element <= 140; element++) {
                        setLayerValue(32, element, 2, getLayerValue(32, element, 2) + 32);
                    }
                    return;
                }
                new StringBuffer("----------------UpdateMapSelection --s_isMapScrollRight left 3333  ").append(isMapScrollRight);
                BaseCanvas.debugLog();
                isMapScrolling = false;
            }
        }
    }

    private static void setMapLevelNumbers() {
        for (int level = 0; level < mapLevelElements.length; level++) {
            setLayerText(32, mapLevelElements[level] + 2, new StringBuffer().append(level % 10 + 1).toString());
            if (isUnlockLevel(level)) {
                setLayerValue(32, mapLevelElements[level] + 2, 9, 2);
            }
        }
    }

    private static void setMapLevelStars() {
        for (int level = currentMap * 10; level < (currentMap + 1) * 10; level++) {
            int stars = getLevelStars(level);
            new StringBuffer("----------------SetMaplevelStar level ").append(level).append(" --levelnumStar ")
                    .append(stars).append(" IsUnlockLevel ").append(isUnlockLevel(level));
            BaseCanvas.debugLog();
            setLayerValue(32, mapLevelElements[level] + 1, 7, isUnlockLevel(level) ? stars + 3 : 16);
            // the link to the next level shows once this one has a star
            if (level % 10 != 9) {
                int linkElement = 8 + currentMap * 46 + (level + 1) % 10 - 1;
                setLayerValue(32, linkElement, 10, stars > 0 ? 1 : 0);
                new StringBuffer("----------------link map level ").append(level).append(" -- Element ").append(linkElement)
                        .append(" -- enable ").append(stars > 0);
                BaseCanvas.debugLog();
            }
        }
    }

    private static boolean isUnlockLevel(int level) {
        getLevelStars(level);
        if (level == 0) {
            return true;
        }
        if (getLevelStars(level - 1) > 0 && level != 10 && level != 20 || level == 10 && getTotalStars() >= 13 || level == 20 && getTotalStars() >= 40) {
            return true;
        }
        return false;
    }

    private static void handleResultScreen(int event) {
        // enter
        if (event == 2) {
            setScreenParams(40, 1);
            resetKeys();
            resetPointer();
            loadLayout(31, true, true);
            if (previousState == 3) {
                stopAllSounds();
            }
            starCounter = 1;
            earnedStars = 0;
            revealedStars = 0;
            lastStarTotal = getTotalStars();
            boolean won = isLevelWon();
            setLayerText(31, 17, getGoalText(currentLevel, 12));
            setLayerText(31, 18, getGoalText(currentLevel, 14));
            setLayerText(31, 19, getGoalText(currentLevel, 16));
            setLayerText(31, 20, getGoalValueText(currentLevel, 12));
            setLayerText(31, 21, getGoalValueText(currentLevel, 14));
            setLayerText(31, 22, getGoalValueText(currentLevel, 16));
            if (isGoalReached(currentLevel, 12) && won) {
                if (getGoalValueText(currentLevel, 12) == "") {
                    setLayerValue(31, 17, 6, 110);
                }
                awardStar(currentLevel, 0);
                earnedStars++;
            } else {
                setLayerValue(31, 17, 9, 0);
                setLayerValue(31, 20, 9, 0);
            }
            if (isGoalReached(currentLevel, 14) && won) {
                if (getGoalValueText(currentLevel, 14) == "") {
                    setLayerValue(31, 18, 6, 110);
                }
                awardStar(currentLevel, 1);
                earnedStars++;
            } else {
                setLayerValue(31, 18, 9, 0);
                setLayerValue(31, 21, 9, 0);
            }
            if (isGoalReached(currentLevel, 16) && won) {
                if (getGoalValueText(currentLevel, 16) == "") {
                    setLayerValue(31, 19, 6, 110);
                }
                awardStar(currentLevel, 2);
                earnedStars++;
            } else {
                setLayerValue(31, 19, 9, 0);
                setLayerValue(31, 22, 9, 0);
            }
            if (won) {
                // unlock the items that this level gives
                int unlockedIndex = 0;
                for (int item = 0; item < 7; item++) {
                    if (itemData[item][2] == currentLevel + 1 && getItemState(item, 0) == 1) {
                        unlockedCount++;
                        unlockedItems[unlockedIndex++] = item;
                        setItemState(item, 0, 0);
                        saveProgress();
                    }
                }
                playMusic(4, false, 5);
                setLayerValue(31, 10, 10, 1);
                setLayerValue(31, 11, 10, 0);
                setLayerValue(31, 23, 10, 0);
                setLayerValue(31, 24, 13, 0);
            } else {
                playMusic(2, false, 5);
                setLayerValue(31, 10, 10, 0);
                setLayerValue(31, 11, 10, 1);
                for (int element = 17; element <= 22; element++) {
                    setLayerValue(31, element, 13, 0);
                }
                if (!isTimeOver() && !isOutOfMoves()) {
                    if (levelData[currentLevel][12] == 6965) {
                        setLayerText(31, 24, BaseCanvas.getText(1100));
                    } else {
                        setLayerText(31, 24, BaseCanvas.getText(1102));
                    }
                } else {
                    setLayerText(31, 24, BaseCanvas.getText(1101));
                }
            }
            setLayerValue(31, 26, 7, getItemValue(selectedItem, 4));
            if (won) {
                levelRecord = getLevelRecord(lastLevel = currentLevel);
            } else {
                setLayerValue(31, 8, 14, -1);
            }
            if (unlockedCount > 0) {
                setLayerValue(31, 13, 11, 0);
                setLayerValue(31, 15, 13, 0);
                setLayerText(31, 16, BaseCanvas.getText(1028));
            } else if (currentLevel == 29 && isLevelWon()) {
                setLayerValue(31, 13, 11, 1);
                setLayerValue(31, 15, 13, 1);
                setLayerText(31, 16, BaseCanvas.getText(1028));
            } else {
                setLayerValue(31, 13, 11, 1);
                setLayerValue(31, 15, 13, 1);
                setLayerText(31, 16, BaseCanvas.getText(1075));
            }
            ResourceCache.clear();
            for (int index = 0; index < 42; index++) {
                if (images[index] != null && index != 14 && index != 36 && index != 40 && index != 5) {
                    images[index] = null;
                }
            }
            loadImage(2);
            loadImage(3);
            loadImage(4);
        }
        // update
        if (event == 4) {
            updateKeys();
            updateElements();
            updatePointer();
            // shake the panel while a star lands
            if (revealedStars > 0 && revealedStars <= 3) {
                int stars = revealedStars;
                if (shakeFrames != 0) {
                    int offsetX = shakeFrames % 2 == 0 ? 2 - stars : stars - 2;
                    int offsetY = shakeFrames % 2 == 0 ? 2 : -2;
                    new StringBuffer("-------shake star ").append(stars);
                    BaseCanvas.debugLog();
                    for (int element = 1; element <= 22; element++) {
                        short x = getLayerValue(31, element, 2);
                        short y = getLayerValue(31, element, 3);
                        setLayerValue(31, element, 2, x + offsetX);
                        setLayerValue(31, element, 3, y + offsetY);
                    }
                    setLayerValue(31, 26, 2, getLayerValue(31, 26, 2) + offsetX);
                    setLayerValue(31, 26, 3, getLayerValue(31, 26, 3) + offsetY);
                    shakeFrames--;
                }
            }
            if (messageTimer > 0 && --messageTimer == 0) {
                messageType = -1;
            }
        }
        // paint
        if (event == 5) {
            drawLayout();
            if (isLevelWon() && revealedStars < earnedStars) {
                if (revealedStars <= 0 && isGoalReached(currentLevel, 12)) {
                    if (firstStarFrame == 0) {
                        firstStarFrame = frameCount;
                    }
                    if (updateStarAnimation(1, firstStarFrame)) {
                        starCounter++;
                        revealedStars++;
                        shakeFrames = 4;
                        setLayerValue(31, 17, 9, 3);
                        setLayerValue(31, 20, 9, 3);
                        setLayerValue(31, 5, 10, 1);
                        playSound(13, true);
                        if (earnedStars == 1) {
                            messageTimer = 15;
                            messageType = 5;
                        }
                    }
                }
                if (revealedStars < 2 && earnedStars >= 2 && frameCount - firstStarFrame > 13 && firstStarFrame != 0) {
                    if (isGoalReached(currentLevel, 14)) {
                        if (secondStarFrame == 0) {
                            secondStarFrame = frameCount;
                        }
                        if (updateStarAnimation(2, secondStarFrame)) {
                            starCounter++;
                            revealedStars++;
                            shakeFrames = 4;
                            setLayerValue(31, 18, 9, 3);
                            setLayerValue(31, 21, 9, 3);
                            setLayerValue(31, 6, 10, 1);
                            playSound(13, true);
                            if (earnedStars == 2) {
                                messageTimer = 15;
                                messageType = 5;
                            }
                        }
                    } else if (isGoalReached(currentLevel, 16)) {
                        if (secondStarFrame == 0) {
                            secondStarFrame = frameCount;
                        }
                        if (updateStarAnimation(2, secondStarFrame)) {
                            revealedStars++;
                            shakeFrames = 4;
                            setLayerValue(31, 19, 9, 3);
                            setLayerValue(31, 22, 9, 3);
                            setLayerValue(31, 6, 10, 1);
                            playSound(13, true);
                            if (earnedStars == 3) {
                                messageTimer = 15;
                                messageType = 5;
                            }
                        }
                    }
                }
                if (revealedStars < 3 && earnedStars == 3 && frameCount - secondStarFrame > 13 && secondStarFrame != 0 && isGoalReached(currentLevel, 16)) {
                    if (thirdStarFrame == 0) {
                        thirdStarFrame = frameCount;
                    }
                    if (updateStarAnimation(3, thirdStarFrame)) {
                        revealedStars++;
                        shakeFrames = 4;
                        setLayerValue(31, 19, 9, 3);
                        setLayerValue(31, 22, 9, 3);
                        setLayerValue(31, 7, 10, 1);
                        playSound(13, true);
                        if (earnedStars == 3) {
                            messageTimer = 15;
                            messageType = 5;
                        }
                    }
                }
            }
        }
        if (event == 7) {
            if (eventFlags[22]) {
                pendingState = -1;
                leaveScreen();
            }
        }
        if (event == 2023) {
            changeState(17, false);
        }
        if (event == 2024) {
            changeState(7, false);
        }
    }
    
    private static void startLoaderThread() {
        try {
            Thread loader = new Thread(new LoaderTask());
            loader.start();
            Thread.sleep(300);
        } catch(Exception _ex) {
            return;
        }
    }

    private static void showHelpPage(int page) {
        if (!showDetailedHelp) {
            setLayerTextId(24, 10, simpleHelpImages[page][0]);
            setHelpPageLayout(0);
            return;
        }
        if (page >= 4) {
            page += 3;
        }
        setHelpPageLayout(helpPages[page][0]);
        int[] pageData = helpPages[page];
        switch (pageData[0]) {
            case 0:
                setLayerTextId(24, 10, pageData[1]);
                break;
            case 1:
                setLayerTextId(24, 16, pageData[1]);
                setLayerTextId(24, 13, pageData[4]);
                break;
            case 2:
                setLayerTextId(24, 10, pageData[1]);
                setLayerTextId(24, 9, pageData[2]);
                setLayerValue(24, 8, 7, pageData[3]);
                break;
            case 3:
                setLayerTextId(24, 16, pageData[1]);
                setLayerTextId(24, 13, pageData[4]);
                setLayerTextId(24, 15, pageData[2]);
                setLayerTextId(24, 12, pageData[5]);
                setLayerValue(24, 14, 7, pageData[3]);
                setLayerValue(24, 11, 7, pageData[6]);
                break;
            default:
                break;
        }
        switch (page) {
            case 0:
            case 8:
                setLayerValue(24, 10, 3, 26);
                setLayerValue(24, 10, 7, 115);
                return;
            case 4:
                setLayerValue(24, 10, 3, 56);
                setLayerValue(24, 10, 7, 86);
                return;
            case 5:
                setLayerValue(24, 10, 3, 44);
                setLayerValue(24, 10, 7, 98);
                return;
            default:
                setLayerValue(24, 10, 3, 26);
                setLayerValue(24, 10, 7, 115);
                return;
        }
    }

    private static int getHelpPageCount() {
        if (showDetailedHelp) {
            return detailedPageCount;
        }
        return simplePageCount;
    }

    private static void setHelpPageLayout(int layoutType) {
        switch (layoutType) {
            case 0:
                setLayerValue(24, 16, 13, 0);
                setLayerValue(24, 15, 13, 0);
                setLayerValue(24, 14, 10, 0);
                setLayerValue(24, 13, 13, 0);
                setLayerValue(24, 12, 13, 0);
                setLayerValue(24, 11, 10, 0);
                setLayerValue(24, 9, 13, 0);
                setLayerValue(24, 10, 13, 1);
                setLayerValue(24, 8, 10, 0);
                return;
            case 1:
                setLayerValue(24, 16, 13, 1);
                setLayerValue(24, 15, 13, 0);
                setLayerValue(24, 14, 10, 0);
                setLayerValue(24, 13, 13, 1);
                setLayerValue(24, 12, 13, 0);
                setLayerValue(24, 11, 10, 0);
                setLayerValue(24, 9, 13, 0);
                setLayerValue(24, 10, 13, 0);
                setLayerValue(24, 8, 10, 0);
                return;
            case 2:
                setLayerValue(24, 15, 13, 0);
                setLayerValue(24, 16, 13, 0);
                setLayerValue(24, 14, 10, 0);
                setLayerValue(24, 12, 13, 0);
                setLayerValue(24, 13, 13, 0);
                setLayerValue(24, 11, 10, 0);
                setLayerValue(24, 9, 13, 1);
                setLayerValue(24, 10, 13, 1);
                setLayerValue(24, 8, 10, 1);
                return;
            case 3:
                setLayerValue(24, 15, 13, 1);
                setLayerValue(24, 16, 13, 1);
                setLayerValue(24, 14, 10, 1);
                setLayerValue(24, 12, 13, 1);
                setLayerValue(24, 13, 13, 1);
                setLayerValue(24, 11, 10, 1);
                setLayerValue(24, 9, 13, 0);
                setLayerValue(24, 10, 13, 0);
                setLayerValue(24, 8, 10, 0);
                break;
            default:
                break;
        }
    }

    // Replaces every occurrence of the marker character with the given value.
    static String replaceMarker(String text, String value, char marker) {
        replaceBuffer.setLength(0);
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == marker) {
                replaceBuffer.append(value);
            } else {
                replaceBuffer.append(text.charAt(i));
            }
        }
        return replaceBuffer.toString();
    }

    static int mulShift10(int a, int b) {
        return a * b >> 10;
    }

    static int mulCos(int value, int angle) {
        return BaseCanvas.multiplyFixed(BaseCanvas.cos(angle), value);
    }

    static int mulSin(int value, int angle) {
        return BaseCanvas.multiplyFixed(BaseCanvas.sin(angle), value);
    }

    static int rotatedX(int angle) {
        return BaseCanvas.multiplyFixed(40960000, BaseCanvas.cos(angle)) - BaseCanvas.multiplyFixed(0, BaseCanvas.sin(angle));
    }

    static int rotatedY(int angle) {
        return BaseCanvas.multiplyFixed(40960000, BaseCanvas.sin(angle)) + BaseCanvas.multiplyFixed(0, BaseCanvas.cos(angle));
    }

    static GameImage getImage(int index) {
        return images[index];
    }
}
