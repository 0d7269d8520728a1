public final class GameScreen extends BaseCanvas {
    private static int currentScreen = -1;
    private static boolean initDone;
    private static boolean paused;
    private static String[] labels;
    private static byte[] flagBits;

    private static short[][][] layerData = null;

    private static int frameIndex;
    private static boolean active;
    private static boolean paused2;
    private static int creditsEarned;

    private static int fadeTarget;

    private static int fadeStart;

    private static int fadeTicks;

    private static int currentMenuIndex = -1;

    private static int lastTrackId = -1;

    private static int lastEffectId = -1;

    private static int[][] rowCounts;

    static int heapBudget = 128 << 10;

    private static int fixedScale = 5 << 16;

    static boolean loaded;
    private static boolean reverbFlag;

    private static int reverbDepth;
    private static int reverbDelay;

    static int cameraX2;
    static int cameraY;

    private static int chorusLevel;
    private static int chorusDelay;

    private static Actor focusSprite;
    private static Clock[][] entityBuckets;

    private static int[] bucketCounts;

    private static int[] counters2 = new int[10];
    static boolean muteAll = false;

    public static int flashFrames = 0;
    private static int frameTicks = 0;
    static boolean musicPlaying = false;
    private static boolean optionEnabled = false;
    private static int[][] textIdPairs = {{1043, 2012}, {1038, 2020}, {1045, 2013}, {4, 2034}};
    private static String pendingText = "";
    public static int currentScene = -1;
    private static boolean refreshPending = false;
    private static boolean[] stateFlags = null;
    private static int[] extraIds = null;
    private static int[] primaryIds = {44, 38, 30, 35, 37, 40, 41, 42, 31, 47, 36, 140, 46, 39, 141};
    private static int[] altIds = {22, 20, 21, 24, 83, 85, 84, 81, 80, 140, 0, 82};
    private static int[] shortIds = {200, 44, 201};
    private static int[] defaultIds;
    private static int[] secondaryIds;
    private static int[] activeIds;
    private static int downKey;
    private static int bossSlot;
    private static Actor gameView;
    private static int entryCount;
    private static int[][] menuTable;
    private static short[][][] chunkData;
    static int enemyCount;
    static Actor[] enemies;
    static boolean canContinue;
    static boolean glyphsDirty;
    static boolean fastMode2;
    static int bonusTime;
    private static int glyphBase;
    static int introTimer;
    private static int glyphRow;
    static boolean glyphFlip;
    static int[] levelData;
    private static int[][] glyphRects;
    private static int pauseTimer;
    static int offsetY;
    private static int[] careerSlots;
    private static int[] selectedLevelsBuf;
    private static int selectedCount;
    public static int hitCount;
    public static int missCount;
    public static int comboCount;
    public static boolean comboActive;
    private static boolean comboReset;
    static boolean[] bonusFlags;
    static int[] bonusValues;
    private static int[][] cellState;
    private static int[][] mapFlags;
    private static int mapWidth;
    private static int bonusTarget;
    public static int mapScale;
    private static int mapOffsetX;
    private static int mapOffsetY;
    private static int mapTileW;
    private static int mapTileH;
    private static int mapCamX;
    private static int mapCamY;
    private static int mapTarget;
    private static int mapRegion;
    static boolean gameEnded;
    private static int playerX;
    private static int playerY;
    private static int playerDir;
    private static int[][] playerPath;
    private static int playerState;
    private static int[] playerTimers;
    private static int[][] tileGrid;
    public static int bestScore;
    public static int lastScore;
    private static boolean lost;
    private static boolean effectsOn;
    private static int bestWins;
    static int comboCount2;
    private static String statusText;
    private static short[] indexTable;
    private static short[] offsetTable;
    static boolean endingFlag;
    static SpriteBank[] banks;
    private static int gameMode;
    private static String titleText;

    private static void updateEntities() {

        for (int bucket = 0; bucket <= 0; bucket++) {
            int count = bucketCounts[bucket];
            for (int slot = 0; slot < count; slot++) {
                entityBuckets[bucket][slot].setActive(true);
            }
        }

        Renderer.clear(BaseCanvas.graphics, 0, 0, 0);

        int readyCount = 0;

        for (int bucket = 1; bucket < 9; bucket++) {
            int count = bucketCounts[bucket];

            for (int slot = 0; slot < count; slot++) {
                if (entityBuckets[bucket][slot].state != 0) {
                    entityBuckets[bucket][slot].update();

                    if (entityBuckets[bucket][slot].ready && ((Clock) entityBuckets[bucket][slot]).timer > 0) {
                        // bucket and slot packed into a single id
                        counters2[readyCount++] = bucket * 1000 + slot;
                    }
                }
            }

            if (bucket == gameView.x) {
                for (int slot = enemyCount - 1; slot >= 0; slot--) {
                    enemies[slot].update();
                }
            }
        }

        if (readyCount > 0) {

            boolean trackActive = false;

            for (int n = 0; n < readyCount; n++) {
                Clock item = entityBuckets[counters2[n] / 1000][counters2[n] % 1000];

                if (n == 0) {
                    item.adjustTimer(item.timer, bestScore);
                }

                int timer = item.timer;
                int score = bestScore;
                item.applyTimer(timer);

                if (!trackActive && item.timer % 1000 == 30 && item.isReady()) {

                    if (item.checkFlag() && (item.flags[12] != 1 || bonusFlags[0])) {
                        trackActive = true;
                        banks[31].draw(BaseCanvas.graphics, 19, Clock.stepY, gameView.posX + 30, gameView.posY - 20, 0);
                    }
                }
            }
        } else {
            Clock.stepX = 0;
            Clock.stepY = 0;
        }
    }

    private static void initLayout() {
        setSoundFlag(true);
        endingFlag = true;
        if (stateFlags[18]) setState(18, false, false);
        setState(35, true, false);
        setLayerValue(20, 1, 11, 0);
        setLayerValue(20, 0, 10, 0);
    }

    private static int getChunkValue(int x, int y) {
        return chunkData[0][x][y];
    }

    private static int findChunkIndex(int value) {
        for (int i = 0; i < 7; i++) {
            if (getChunkValue(i, 8) == value) {
                return getChunkValue(i, 2);
            }
        }
        return -1;
    }

    static boolean isPhaseOne() {
        return (gameMode == 1);
    }

    static boolean isPhaseThree() {
        return (gameMode == 3);
    }

    static boolean isNotPhaseThree() {
        return !isPhaseThree();
    }

    private static void spawnEntities() {
        int cell;

        for (int i = 0; i < levelData[6] - 1; i++) {

            int slot = i;
            cell = 8 + (slot << 1);

            int layer = findChunkIndex(levelData[cell]);

            if (layer == -1) layer = bossSlot;

            enemies[enemyCount++] = spawnActor(slot, layer, levelData[cell], false);
        }

        gameView = spawnActor(entryCount - 1, bossSlot, bestWins, true);

        enemies[enemyCount++] = gameView;

        setFocus(1);

        focusSprite = gameView;

        Clock.init();

        int focusX = focusSprite.worldX;
        int focusY = focusSprite.worldY;

        int newX = focusX - heapBudget;
        int newY = focusY - fixedScale;

        int x = newX;
        chorusLevel = cameraX2;
        chorusDelay = cameraY;
        cameraX2 = x;
        cameraY = newY;
    }

    private static Actor spawnActor(int index, int slot, int layer, boolean initial) {
        int[] row;
        int rowX = (row = menuTable[index])[1];
        int rowY = row[2];
        int rowFlag = row[4];

        Actor actor = Clock.create(row[0], rowX, rowY,
            slot, initial, directionCode(comboCount2, initial));
        actor.setOffset(0);

        actor.setSpeed(rowFlag);
        ((Clock) actor).imageId = row[5];
        actor.layer = layer;

        int rowLayer = getChunkValue(actor.layer, 8);

        if (!initial && isPhaseThree() && rowLayer > 0) {
            actor.layer--;
        }

        actor.setDepth(actor.layer);
        return actor;
    }

    private static void tickScene(int delta) {
        if (!canContinue || (currentScene >= 0 && currentScene != 8)) {
            return;
        }

        bonusTime += delta;
        for (int i = 0; i < enemyCount; i++) {
            if (enemies[i].getHealth() >= 100 && enemies[i].spawnTime == 0) {
                enemies[i].spawnTime = bonusTime;
            }
        }

        if (isPhaseOne()) {
            switch (glyphRow) {
                case 0:
                    if (Actor.mode == 0 && enemies[0].getRank() < 0) {
                        Actor first = enemies[0];

                        if (!glyphFlip && first != null && first != gameView) {
                            glyphFlip = true;
                            gameView.setAction(5, -1);
                        }

                        if (glyphFlip) {
                            setLayerValue(11, 23, 13, 1);

                            if ((introTimer -= delta) < 0) {
                                gameView.setAction(5, -1);
                                glyphRow = 1;
                            }
                        }
                    } else {
                        introTimer = 5000;
                        clearBonusText();
                    }
                    break;

                case 1:
                    if (!gameView.hasTarget()) {
                        glyphRow = 2;
                    }
                    break;

                case 2:
                    clearBonusText();
                    beginGlyphs();
                    glyphRow = -1;

                    if (isPhaseOne()) {
                        gameView.dead = true;
                        gameView.deadTimer = 0;
                    }
                    break;
            }
        }
    }

    static void beginGlyphs() {
        if (!glyphsDirty) {
            if (isPhaseOne()) {
                fastMode2 = true;
            } else {
                fastMode2 = false;
            }
            glyphsDirty = true;
            setState(11, false, false);
            setState(39, true, false);
        }
    }

    static void addGlyphBase(int delta) {
        glyphBase += delta;
    }

    private static int getGlyphTotal() {
        return (levelData != null) ? (glyphBase + levelData[11]) : 0;
    }

    private static void resetBonusCounters() {
        pauseTimer = 0;
        offsetY = 0;
    }

    private static boolean hasUrlSupport() {
        String appProperty;

        if ((appProperty = BaseCanvas.midlet.getAppProperty("URL-SUPPORT")) != null && !appProperty.equals("0") &&
            !appProperty.equals("")) {
            return true;
        }
        return false;
    }

    private static void setCareerBit(int slot, int bit) {
        careerSlots[slot] |= 1 << bit;
        saveCareer();
    }

    private static boolean isCareerBit(int slot, int bit) {
        if ((careerSlots[slot] & 1 << bit) != 0) {
            return true;
        }
        return false;
    }

    private static boolean hasAnyCareerBit() {
        if (isCareerBit(0, 0) || isCareerBit(0, 1) || isCareerBit(0, 2)) {
            return true;
        }
        return false;
    }

    private static int countCareerBits(int slot) {
        int count = 0;
        for (int bit = 0; bit < 3; bit++) {
            if (isCareerBit(slot, bit)) {
                count++;
            }
        }
        return count;
    }

    private static int countSlotBits(int group) {
        int count = 0;
        int start = 0 + group * 10;
        int end = 10 + group * 10;
        for (int slot = start; slot < end; slot++) {
            for (int bit = 0; bit < 3; bit++) {
                count += ((careerSlots[slot] & 1 << bit) == 0) ? 0 : 1;
            }
        }
        return count;
    }

    private static int countAllBits() {
        int count = 0;
        for (int slot = 0; slot < 30; slot++) {
            for (int bit = 0; bit < 3; bit++) {
                count += ((careerSlots[slot] & 1 << bit) == 0) ? 0 : 1;
            }
        }
        return count;
    }

    private static int getCareerIcon(int index) {
        int icon = 0;
        int kind = glyphRects[index][4];
        switch (kind) {
            case 0:
                icon = 1072;
                break;
            case 1:
                icon = 1073;
                break;
            case 3:
                icon = 1074;
                break;
        }
        return icon;
    }

    private static void resetSelection() {
        for (int i = 0; i < 2; i++) {
            selectedLevelsBuf[i] = -1;
        }
        selectedCount = 0;
        hitCount = 0;
        missCount = 0;
        comboCount = 0;
        comboActive = false;
        comboReset = true;
    }

    public static int findValue(int index, int key) {
        for (int i = 12; i <= 16; i++) {
            if (key == glyphRects[index][i]) return glyphRects[index][i + 1];
        }
        return -1;
    }

    private static boolean canAdvance() {
        boolean ok = (Actor.mode == 0);
        if (ok && Clock.count > 0) ok = Clock.hasPending();
        if (gameView.hidden) ok = false;
        return ok;
    }

    private static boolean checkCondition(int index, int offset) {
        int kind = glyphRects[index][offset];
        int value = glyphRects[index][offset + 1];
        switch (kind) {
            case 6960:
                return comboActive;
            case 6965:
                return Clock.hasPending();
            case 6962:
                if (comboCount > value) comboCount = value;
                if (comboCount >= value) return true;

                return false;
            case 6964:
                if (hitCount > value) hitCount = value;

                if (hitCount >= value) return true;

                return false;
            case 6966:
                if (missCount > value) missCount = value;

                if (missCount >= value) return true;

                return false;
            case 6967:
                return comboReset;
            case 6968:
                if (Actor.isLocked()) {
                    if (gameView.lives >= 4) return true;

                    return false;
                }

                if (gameView.lives >= 3) return true;

                return false;
            case 6969:
                return canAdvance();
        }
        BaseCanvas.reportError();
        return false;
    }

    private static String getStatusLabel(int index, int offset) {
        int kind = glyphRects[index][offset];
        int value = glyphRects[index][offset + 1];
        switch (kind) {
            case 6960:
                return "";
            case 6965:
                return "";
            case 6962:
                if (comboCount > value) comboCount = value;

                return (new StringBuffer()).append(comboCount).append("/").append(value).toString();
            case 6964:
                if (hitCount > value) hitCount = value;

                return (new StringBuffer()).append(hitCount).append("/").append(value).toString();
            case 6966:
                if (missCount > value) missCount = value;

                return (new StringBuffer()).append(missCount).append("/").append(value).toString();
            case 6967:
                return "";
            case 6968:
                return "";
            case 6969:
                return "";
        }
        BaseCanvas.reportError();
        return "ERROR";
    }

    private static String getObjectName(int index, int offset) {
        int kind = (int) glyphRects[index][offset];
        String value = Integer.toString(glyphRects[index][offset + 1]);
        switch (kind) {
            case 6960:
                return BaseCanvas.getText(1080);
            case 6962:
                if (value.equals("1")) return BaseCanvas.getText(1111);

                return replaceChars(BaseCanvas.getText(1083), value, '%');
            case 6964:
                if (value.equals("1")) return BaseCanvas.getText(1112);

                return replaceChars(BaseCanvas.getText(1085), value, '%');
            case 6965:
                return BaseCanvas.getText(1082);
            case 6966:
                if (value.equals("1")) return BaseCanvas.getText(1110);

                return replaceChars(BaseCanvas.getText(1078), value, '%');
            case 6967:
                return BaseCanvas.getText(1084);
            case 6968:
                return BaseCanvas.getText(1081);
            case 6969:
                return BaseCanvas.getText(1077);
        }
        return "?OBJ_NAME?";
    }

    static int getBonusValue() {
        if (getFlag(bestWins, 1) == 1) {
            int winIndex = bestWins;
            return cellState[winIndex][3];
        }
        return 0;
    }

    private static void setCellTable(int[][] table) {
        int length = table.length;
        for (int row = 0; row < table.length; row++) {
            if (table[row][0] <= 0) {
                table[row] = null;
                length--;
            }
        }
        if (length <= 0)
            return;
        cellState = new int[length][table[0].length];
        mapFlags = new int[length][table[0].length];

        int out = 0;
        for (int row = 0; row < table.length; row++) {
            if (table[row] != null) {
                cellState[out++] = table[row];
            }
        }

        for (int row = 0; row < cellState.length; row++) {
            for (int col = 0; col < cellState[row].length; col++) {
                cellState[row][col] = cellState[row][col];
                mapFlags[row][col] = cellState[row][col];
            }
        }
    }

    public static boolean isMaskSet(int mask) {
        if ((0 & mask) != 0) return true;
        return false;
    }

    public static int getPadX() {
        return 0;
    }

    public static int getPadY() {
        return 0;
    }

    public static int getCamX() {
        return mapCamX;
    }

    public static int getCamY() {
        return mapCamY;
    }

    public static int getTarget() {
        return mapTarget;
    }

    public static int getRegion() {
        return mapRegion;
    }

    public static boolean isMapWidthSet() {
        return isMaskSet(mapWidth);
    }

    public static boolean isBonusTargetSet() {
        return isMaskSet(bonusTarget);
    }

    public static void resetMapView() {
        mapOffsetX = 0;
        mapTileH = 0;
        mapCamX = mapOffsetY;
        mapCamY = mapTileW;
        mapTarget = -1;
        mapRegion = -1;
    }

    public final void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
        mapOffsetY = x;
        mapTileW = y;

        mapOffsetX = mapWidth | bonusTarget;
        mapTileH |= mapOffsetX;
    }

    public final void pointerDragged(int x, int y) {
        super.pointerDragged(x, y);

        int prevX;
        int prevY;
        prevX = mapOffsetY;
        prevY = mapTileW;
        mapOffsetY = x;
        mapTileW = y;

        mapOffsetX = bonusTarget;
        mapTileH |= mapOffsetX;
    }

    public final void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);

        int prevX;
        int prevY;
        prevX = mapOffsetY;
        prevY = mapTileW;
        mapOffsetY = x;
        mapTileW = y;

        mapOffsetX = mapScale;
        mapTileH |= mapOffsetX;
    }

    private static int mapKeyCode(int keyCode) {
        switch (keyCode) {
            case -1:
                return 1;
            case -2:
                return 2;
            case -3:
                return 8;
            case -4:
                return 4;
            case -5:
                return 256;
            case 35:
                return 128;
            case 36:
                return 16;
        }
        return 0;
    }

    protected final void keyPressed(int keyCode) {
        int keyBit;
        keyBit = mapKeyCode(keyCode);
        playerX |= keyBit;
        playerDir |= keyBit;
        super.keyPressed(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        int keyBit;
        keyBit = mapKeyCode(keyCode);
        playerY |= keyBit;
        playerDir &= ~keyBit;
        super.keyReleased(keyCode);
    }

    private static void clearPlayerPaths() {
        for (int i = 0; i < 8; i++) {
            playerPath[i][0] = 0;
        }
    }

    private static void updatePlayerPaths() {
        if (BaseCanvas.pulse != playerState) {

            playerState = BaseCanvas.pulse;

            for (int i = 0; i < 8; i++) {
                int[] path;
                if ((path = playerPath[i])[0] != 0) {
                    path[8] += BaseCanvas.elapsed;

                    if (path[8] > path[9]) {
                        path[8] = path[9];
                        path[0] = 0;
                    }

                    if (path[3] == 0) {
                        int span = path[5] - path[4];
                        int value = path[4] + span * path[8] / path[9];
                        setLayerValue(path[1], path[2], 2, value);
                    } else {
                        int span = path[7] - path[6];
                        int value = path[6] + span * path[8] / path[9];
                        setLayerValue(path[1], path[2], 3, value);
                    }
                }
            }
        }
    }

    private static void clearPlayerTimers() {
        for (int i = 0; i < 30; i++) {
            playerTimers[i] = 0;
        }
    }

    private static boolean isAltTableActive() {
        return (activeIds == altIds);
    }

    private static void applyTableChange(int[] values, int index) {
        if (values[index] >= 36 && values[index] <= 45) {
            for (int i = 0; i < effectTable.length; i++) {
                if (effectTable[i][1] == values[index]) {
                    setLayerValue(1, 4, 13, 1);
                    setLabelFromResource(1, 4, effectTable[i][2]);
                    setLayerValue(1, 3, 10, 1);
                    setLayerValue(1, 3, 7, effectTable[i][3]);
                    setLayerValue(1, 6, 13, 0);
                    setLayerValue(1, 2, 13, 1);
                    setLayerValue(1, 5, 15, 0);
                    setLayerValue(1, 1, 15, 1);
                    return;
                }
                if (effectTable[i][3] == values[index]) {
                    setLayerValue(1, 4, 13, 1);
                    setLabelFromResource(1, 4, effectTable[i][5]);
                    setLayerValue(1, 3, 10, 1);
                    setLayerValue(1, 3, 7, effectTable[i][6]);
                    setLayerValue(1, 6, 13, 0);
                    setLayerValue(1, 2, 13, 1);
                    setLayerValue(1, 5, 15, 0);
                    setLayerValue(1, 1, 15, 1);
                    return;
                }
            }
        }
        if (layerData[1] != null) {
            setLayerValue(1, 6, 13, 1);
            setLayerValue(1, 5, 15, 1);
            setLayerValue(1, 3, 10, 0);
            setLayerValue(1, 2, 13, 0);
            setLayerValue(1, 4, 13, 0);
            setLayerValue(1, 1, 15, 0);
        }
    }

    private static void resetGameState() {
        lastScore = 0;
        glyphFlip = false;
        loaded = false;
        reverbFlag = false;
        flashFrames = 0;
        musicPlaying = false;
        frameTicks = 0;

        glyphBase = 0;
        bonusTime = 0;

        currentScene = -1;
        gameEnded = false;

        for (int i = 0; i < 8; i++) {
            bonusValues[i] = 0;
            bonusFlags[i] = false;
        }

        saveTutorial();
    }

    private static void resetLevelState() {
        downKey = 5;
        activeIds = defaultIds;
        setTrack(3, false);
        canContinue = false;
        glyphsDirty = false;
        fastMode2 = false;

        endingFlag = false;
        effectsOn = false;
        lost = false;
    }

}
