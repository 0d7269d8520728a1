import java.io.ByteArrayInputStream;
import javax.microedition.media.Player;

public final class GameScreen extends BaseCanvas {
    private static int levelCap = 100;
    private static Player player;
    private static ByteArrayInputStream[] soundStreams;
    static int gameState;
    static int subState;
    private static short[] cellFlags;
    private static String[] labels;
    private static String lastPack = null;
    private static byte[] flagBits;
    private static short[][][] layerData = null;
    private static short[][][] hudStyle = null;
    private static int[] channelMap = null;
    private static short[][] cellFlags2 = null;
    static String[][] cellLabels = null;
    private static int initialStep = 83;
    private static int[] tempValues = new int[4];
    private static String statusText;
    private static int loadProgress = 0;
    private static int loadTotal;
    private static int loadIndex;
    private static short[] queueIds = new short[20];
    private static short[] queueArgs = new short[20];
    private static short[] queueFlags = new short[20];
    private static boolean vibrationOn;
    private static boolean soundOn;
    private static int pendingCount;
    private static boolean paused = false;
    private static int selectedIndex = -1;
    private static boolean loadingDone = false;
    private static int[][] gridData;
    private static int pendingSound;
    static int gameTime;
    static int gameScore;
    private static int spinCount;
    private static int winCount;
    private static int lossCount;
    private static int streak;
    private static Actor focusActor;
    private static int focusTimer;
    private static Clock[][] entityBuckets;
    private static int[] bucketCounts;
    private static int[] recentValues = new int[10];
    private static int careerLevel = 0;
    private static boolean menuActive;
    private static int[] sequence = null;
    private static int[][] layoutTable = null;
    private static String pendingPack = null;
    private static int[] menuStack = null;
    private static int[] loadSteps = {44, 38, 30, 35, 37, 40, 41, 42, 31, 47, 36, 140, 46, 39, 141};
    private static int nextState;
    private static boolean menuDirty;
    private static boolean requestsPending;
    private static int requestTotal;
    private static String logPrefix;
    private static String currentPack;
    private static int levelIndex;
    private static int[] levelSpawnIds;
    private static byte[][] levelSprites;
    private static byte[] levelBackground;
    private static String[] levelNames;
    private static int[][] levelGrid;
    private static float[][] floatGrid;
    private static int bossSpriteId;
    private static Actor gameView;
    private static int entryCount;
    private static int[][] menuTable;
    private static short[][][] levelShapes;
    static int enemyCount;
    static Actor[] enemies;
    static int glyphCount;
    static int timeLimit;
    private static int glyphRow;
    static int[] glyphWidths;
    private static int[] counters2;
    static int bonusCount;
    static boolean[] bonusFlags;
    private static int careerRank;
    static int comboCount2;
    static float[][] activeGrid;
    private static short[] counters3;
    static Sprite[] banks;
    private static Sprite[] fontBank;
    static int gameMode;

    private static void loadLanguageText(final int slot) {
        int target = slot;

        BaseCanvas.openPack("/EN");

        int langId;
        if (BaseCanvas.textSlots != null && (langId = BaseCanvas.textSlots[slot]) != -1) {
            if (BaseCanvas.textStrings[langId] != null) {
                for (int i = 0; i < BaseCanvas.textCounts[langId]; i++) {
                    BaseCanvas.textStrings[langId][i] = null;
                }
                BaseCanvas.textStrings[langId] = null;
            }
            BaseCanvas.textOffsets[langId] = null;
            BaseCanvas.textData[langId] = null;
            BaseCanvas.textCounts[langId] = 0;
            BaseCanvas.textSlots[slot] = -1;
        }

        if (BaseCanvas.textSlots == null) {
            BaseCanvas.textSlots = new int[32];
            for (int i = 0; i < 32; i++) {
                BaseCanvas.textSlots[i] = -1;
            }
            BaseCanvas.textData = new byte[32][];
            BaseCanvas.textOffsets = new int[32][];
            BaseCanvas.textCounts = new int[32];
            BaseCanvas.textStrings = new String[32][];
        }

        BaseCanvas.textSlots[target] = BaseCanvas.loadTextBlock(new ByteArrayInputStream(BaseCanvas.readEntry(BaseCanvas.packData, target)));
        BaseCanvas.indexText(BaseCanvas.textSlots[target]);

        BaseCanvas.closePack();
    }

    public static String getText(final int pos) {
        return BaseCanvas.getString(pos);
    }

    // Runs one loading or unloading step.
    private static void enterState(final int state) {
        switch (state) {
            case 0: // CLOSING PACKAGE
                logStep("CLOSING PACKAGE");
                BaseCanvas.closePack();
                break;

            case 6: // OPEN PACK (SPRITES)
                logStep("OPEN PACK (SPRITES)");
                BaseCanvas.openPack("/6");
                break;

            case 7: // OPEN PACK (GUI)
                logStep("OPEN PACK (GUI)");
                break;

            case 140: { // EXECUTE SPRITE REQUESTS
                if (!requestsPending) {
                    requestsPending = true;
                    int spriteTotal = 0;
                    for (int i = 0; i < 42; i++) {
                        if ((cellFlags[i] & 2) != 0) {
                            spriteTotal++;
                        }
                    }
                    requestTotal = spriteTotal;
                    logStep(new StringBuffer("[0/").append(requestTotal).append("] - EXECUTE SPRITE REQUESTS").toString());
                } else {
                    logStep("EXECUTE SPRITE REQUESTS");
                }
                requestsPending = runSpriteRequests();
                if (!requestsPending) {
                    reset2();
                }
                break;
            }

            case 141: // EXECUTE SOUND REQUESTS
                if (!requestsPending) {
                    requestsPending = true;
                    requestTotal = countSoundRequests();
                    logStep(new StringBuffer("[0/").append(requestTotal).append("] - EXECUTE SOUND REQUESTS").toString());
                } else {
                    logStep("EXECUTE SOUND REQUESTS");
                }
                requestsPending = runSoundRequests();
                break;

            case 30: // LANGUAGE TEXT
                logStep("LANGUAGE TEXT");
                loadLanguageText(0);
                loadLanguageText(1);
                loadLanguageText(2);
                loadLanguageText(3);
                loadLanguageText(4);
                break;

            case 31: { // LANGUAGE FONTS
                logStep("LANGUAGE FONTS");

                BaseCanvas.openPack("/2");

                cellFlags[0] = counters3[0];
                cellFlags[1] = counters3[1];

                boolean isFont24 = counters3[0] == 24;
                boolean isFont56 = counters3[0] == 56;

                fontBank[0] = createFontSet(0, 1, isFont24, false, isFont56);
                short[] temp = (short[]) BaseCanvas.readObject(2);
                fontBank[0].setGlyphs(temp);

                cellFlags[0] = 0;
                cellFlags[1] = 0;
                BaseCanvas.closePack();
                break;
            }

            case 33:
                break;

            case 35: // READING JAD PARAMS
                logStep("READING JAD PARAMS");
                break;

            case 36: // PICKING NEXT STATE
                logStep("PICKING NEXT STATE");
                nextState = 25;
                break;

            case 37: // MATH TABLES
                try {
                    logStep("MATH TABLES");
                    BaseCanvas.openPack("/1");
                    BaseCanvas.mathTable = (int[]) BaseCanvas.readObject(0);
                    BaseCanvas.readObject(1);
                    BaseCanvas.closePack();
                } catch (final Exception ignored) {
                }
                break;

            case 38: { // LOAD SAVED SETTINGS
                byte[] systemData = BaseCanvas.loadRecord("RivalWheelSystem");
                if (systemData == null) {
                    resetState(false);
                } else {
                    soundOn = (systemData[2] == 1);
                    vibrationOn = (systemData[3] == 1);
                }
                BaseCanvas.flushLog();
                try {
                    byte[] careerData = BaseCanvas.loadRecord("RivalWheelCareer");
                    if (careerData != null) {
                        for (int i = 0; i < 30; i++) {
                            counters2[i] = careerData[i + 1];
                        }
                    } else {
                        for (int i = 0; i < 30; i++) {
                            counters2[i] = 0;
                        }
                    }
                    careerLevel = careerData[31];
                    careerRank = careerData[32];
                } catch (final Exception ignored) {}
                byte[] economyData = BaseCanvas.loadRecord("RivalWheelEconomy");
                int offset = 0;
                for (int i = 0; i < 7; i++) {
                    setFlag(i, 0, economyData[offset]);
                    offset++;
                    setFlag(i, 1, economyData[offset]);
                    offset++;
                }

                setScore(BaseCanvas.readInt(economyData, offset));

                BaseCanvas.flushLog();

                byte[] tutorialData = BaseCanvas.loadRecord("RivalWheelTutorial");
                int pos = 0;
                if (tutorialData != null) {
                    for (int i = 0; i < 8; i++) {
                        bonusFlags[i] = tutorialData[pos] == 1;
                        pos++;
                    }
                } else {
                    saveTutorial();
                }
                saveAll();
                break;
            }

            case 39: // DEVICE SETTINGS
                try {
                    String platform = System.getProperty("microedition.platform").toLowerCase();
                    if (platform != null) {
                        if (platform.startsWith("nokiac2-05") || platform.startsWith("nokiac2-01")) {
                            levelCap = 75;
                        } else {
                            levelCap = 100;
                        }
                    } else {
                        levelCap = 100;
                    }
                    BaseCanvas.preloadPack("/0");
                    for (int i = 0; i < 33; i++) {
                        Renderer.allocateSlot();
                        flagBits[i] = 1;
                    }
                } catch (final Exception ignored) {
                }
                break;

            case 40: // LOAD SPRITE TABLE
                logStep("LOAD SPRITE TABLE");
                break;

            case 41: { // LOAD SYSTEM MENUS
                logStep("LOAD SYSTEM MENUS");
                layerData = new short[42][][];
                hudStyle = new short[42][][];
                channelMap = new int[42];
                cellFlags2 = new short[42][];
                cellLabels = new String[42][];
                for (int menu = 0; menu < 42; menu++) {
                    layerData[menu] = null;
                    hudStyle[menu] = null;
                    channelMap[menu] = BaseCanvas.slotCount - 1;
                    cellFlags2[menu] = null;
                    cellLabels[menu] = null;
                }
                BaseCanvas.openPack("/12");
                for (int menu = 0; menu < 42; menu++) {
                    byte[] data = BaseCanvas.readEntry(BaseCanvas.packData, menu);
                    // First pass counts the items: a 10-byte header plus a payload sized by the item type.
                    int count = 0;
                    int size;
                    for (int pos = 0; pos < data.length; pos += size) {
                        count++;
                        int type = data[pos] & 0xFF;
                        pos += 10;
                        switch (type) {
                            case 1:
                                size = 16;
                                break;
                            case 2:
                                size = 16;
                                break;
                            case 3:
                                size = 4;
                                break;
                            case 4:
                                size = 22;
                                break;
                            case 5:
                                size = 24;
                                break;
                            case 6:
                                size = 26;
                                break;
                            case 7:
                                size = 4;
                                break;
                            case 8:
                                size = 18;
                                break;
                            case 9:
                                size = 8;
                                break;
                            case 10:
                                size = 4;
                                break;
                            case 11:
                                size = 18;
                                break;
                            case 43:
                                size = 26;
                                break;
                            case 46:
                                size = 46;
                                break;
                            case 47:
                                size = 16;
                                break;
                            case 48:
                                size = 18;
                                break;
                            case 100:
                                size = 12;
                                break;
                            default:
                                size = 0;
                                break;
                        }
                    }
                    int pos = 0;
                    layerData[menu] = new short[count][];
                    hudStyle[menu] = new short[count][];
                    cellFlags2[menu] = new short[count];
                    cellLabels[menu] = new String[count];
                    for (int item = 0; item < count; item++) {
                        int fields;
                        switch (data[pos] & 0xFF) {
                            case 1:
                                fields = 8;
                                break;
                            case 2:
                                fields = 8;
                                break;
                            case 3:
                                fields = 2;
                                break;
                            case 4:
                                fields = 11;
                                break;
                            case 5:
                                fields = 12;
                                break;
                            case 6:
                                fields = 13;
                                break;
                            case 7:
                                fields = 2;
                                break;
                            case 8:
                                fields = 9;
                                break;
                            case 9:
                                fields = 4;
                                break;
                            case 10:
                                fields = 2;
                                break;
                            case 11:
                                fields = 9;
                                break;
                            case 43:
                                fields = 13;
                                break;
                            case 46:
                                fields = 23;
                                break;
                            case 47:
                                fields = 8;
                                break;
                            case 48:
                                fields = 9;
                                break;
                            case 100:
                                fields = 6;
                                break;
                            default:
                                fields = 0;
                                break;
                        }
                        int length = 6 + fields;
                        hudStyle[menu][item] = new short[length];
                        hudStyle[menu][item][0] = (short) (data[pos] & 0xFF);
                        pos++;
                        hudStyle[menu][item][1] = BaseCanvas.readShort(data, pos);
                        pos += 2;
                        hudStyle[menu][item][2] = BaseCanvas.readShort(data, pos);
                        pos += 2;
                        hudStyle[menu][item][3] = BaseCanvas.readShort(data, pos);
                        pos += 2;
                        hudStyle[menu][item][4] = BaseCanvas.readShort(data, pos);
                        pos += 2;
                        hudStyle[menu][item][5] = (short) (data[pos] & 0xFF);
                        pos++;

                        for (int x = 6; x < length; x++) {
                            hudStyle[menu][item][x] = BaseCanvas.readShort(data, pos);
                            pos += 2;
                        }

                        short[] newData;
                        switch (hudStyle[menu][item][0]) {
                            case 11:
                                // Type 11 items are widened into type 1 items.
                                newData = new short[14];
                                for (int x = 0; x < 11; x++) {
                                    newData[x] = hudStyle[menu][item][x];
                                }
                                newData[0] = 1;
                                newData[5] = 8;
                                newData[13] = 100;
                                break;
                            default:
                                newData = hudStyle[menu][item];
                                break;
                        }
                        newData[2] = (short) newData[2];
                        newData[3] = (short) newData[3];

                        hudStyle[menu][item] = newData;
                        layerData[menu][item] = new short[hudStyle[menu][item].length];
                        cellLabels[menu][item] = null;
                    }
                    for (int i = 0; i < layerData[menu].length; i++) {
                        if (hudStyle[menu][i][0] == 1) {
                            int n13 = hudStyle[menu][i][8];
                            if (n13 >= 0) {
                                switch (hudStyle[menu][i][7]) {
                                    case -3:
                                        n13 |= 0x400;
                                        break;
                                    case -2:
                                        n13 |= 0x200;
                                        break;
                                    default:
                                        break;
                                }
                                hudStyle[menu][i][7] = 0;
                                hudStyle[menu][i][8] = (short) n13;
                            }
                        }
                    }

                    copyLayerData(menu);
                }

                BaseCanvas.closePack();
                break;
            }

            case 42: // REQUEST MENU SPRITES
                for (int i = 0; i < channelPairs.length; i++) {
                    if (getLabelAt(i) == "/9" && i != 37 && i != 24 && i != 31) {
                        if (i == 40) {
                            queueLayer(i, 65535);
                        } else {
                            queueLayer(i, 1);
                        }
                    }
                }
                queueLayer(5, 1);
                break;

            case 44: // LOAD GAME DATA
                logStep("LOAD GAME DATA");
                levelShapes = new short[3][][];
                loadGameData();
                break;

            case 46: // LOAD SYSTEM MENU SPRITES CACHE
                logStep("LOAD SYSTEM MENU SPRITES CACHE");
                Renderer.releaseTiles();
                break;

            case 47: // MENU FONTS
                logStep("MENU FONTS");
                break;

            case 60: {
                loadPack("/14");
                loadGrid(4, true, -1);
                int[][] grid = levelGrid;
                if (grid != null) {
                    applyGrid(grid);
                }
                loadGrid(8, true, -1);
                if (floatGrid != null) {
                    activeGrid = floatGrid;
                }

                BaseCanvas.closePack();
                currentPack = null;
                break;
            }

            case 61:
                loadPack("/18");
                buildLevelList();
                levelGrid = null;
                BaseCanvas.closePack();
                currentPack = null;
                break;

            case 80: { // REQUESTING GAMEPLAY SPRITES
                logStep("REQUESTING GAMEPLAY SPRITES");
                queueLayer(31, 1);
                queueLayer(4, 1);
                queueLayer(15, 1);
                queueLayer(35, 1);
                queueLayer(5, 1);
                queueLayer(18, 1);
                for (int i = 0; i < levelSprites.length; i++) {
                    if (levelSprites[i] != null) {
                        applyLevelCommands(levelSprites[i], -1, 1);
                    }
                }

                switch (comboCount2) {
                    case 0:
                        queueLayer(13, 1);
                        queueLayer(19, 1);
                        break;
                    case 1:
                        queueLayer(23, 1);
                        queueLayer(21, 1);
                        break;
                    case 2:
                        queueLayer(28, 1);
                        queueLayer(17, 1);
                        queueLayer(13, 1);
                        break;
                    default:
                        break;
                }

                int sprite = bossSpriteId;
                for (int i = 0; i < glyphWidths[6] - 1; i++) {
                    int slot = 8 + (i << 1);
                    if (glyphWidths[slot] >= 0) {
                        sprite = spriteForItem(glyphWidths[slot]);
                    }
                    if (sprite >= 0 && banks[sprite] == null) {
                        queueLayer(sprite, 1 << directionCode(comboCount2, false));
                    }
                }

                if (banks[bossSpriteId] == null) {
                    queueLayer(bossSpriteId, 1 << directionCode(comboCount2, true));
                }
                entryCount = 0;
                queueLayer(37, 1);
                queueLayer(32, 1);
                queueLayer(14, 1);
                queueLayer(36, 1);
                queueLayer(24, 1);
                if (isSpecialMode()) {
                    queueLayer(26, 1);
                }
                break;
            }

            case 81: { // LOADING TILESETS
                logStep("LOADING TILESETS");
                int texIdx = (comboCount2 == 0) ? 1 : ((comboCount2 == 1) ? 2 : 4);

                applyLayer(currentSymbolId(), texIdx);
                banks[currentSymbolId()].setVariant(comboCount2);
                Renderer.initTiles();
                int symbol = currentSymbolId();
                Sprite k = banks[symbol];
                if (k != null) {
                    int location = glyphWidths[0];
                    new StringBuffer("map 0");
                    BaseCanvas.flushLog();
                    new StringBuffer("location ").append(location);
                    BaseCanvas.flushLog();
                    loadPack(levelNames[location]);
                    Renderer.loadMap(BaseCanvas.readEntry(BaseCanvas.packData, 0), BaseCanvas.readEntry(BaseCanvas.packData, 1), k);
                    BaseCanvas.closePack();
                    currentPack = null;
                }
                break;
            }

            case 82: // CREATING ENTITIES - GAMEPLAY
                Clock.clearAll();
                Actor.clearAll();
                resetEntities();
                logStep("CREATING ENTITIES - GAMEPLAY");
                glyphCount = 0;
                if (isTimedMode()) {
                    gameMode = 60;
                    timeLimit = 5000;
                    glyphRow = 0;
                }
                for (int i = 0; i < levelSprites.length; i++) {
                    if (levelSprites[i] != null) {
                        applyLayoutCommands(levelSprites[i], i, i * 9600, i * 4800);
                        applyLayoutCommands(levelBackground, i, i * 9600, i * 4800);
                    }
                    levelSprites[i] = null;
                }
                levelBackground = null;
                break;

            case 83: // LOADING MENUS - GAMEPLAY
                logStep("LOADING MENUS - GAMEPLAY");
                break;

            case 84: // LOADING GAMEPLAY SYSTEMS
                logStep("LOADING GAMEPLAY SYSTEMS");
                GameplaySystem.reset();
                gameTime = 0;
                gameScore = 0;
                spinCount = 0;
                winCount = 0;
                lossCount = 0;
                streak = 0;
                setFocus(1);
                focusTimer = 0;
                focusActor = null;
                resetHud();
                addFlagBits(1);
                startGameplay();
                break;

            case 85: // LOAD GAME LEVEL DATA
                logStep("LOAD GAME LEVEL DATA");
                levelSprites[0] = loadLevelData(levelIndex, levelSpawnIds[0], 0);
                if (levelSpawnIds[1] != -1) {
                    levelSprites[1] = loadLevelData(levelIndex, levelSpawnIds[1], 1);
                }
                if (levelSpawnIds[2] != -1) {
                    levelSprites[2] = loadLevelData(levelIndex, levelSpawnIds[2], 2);
                }
                levelBackground = loadLevelData(levelIndex, 30, 0);
                break;

            case 86: // LOADING GAMEPLAY TEXT
                logStep("LOADING GAMEPLAY TEXT");
                break;

            case 87:
                for (int i = 0; i < levelSprites.length; i++) {
                    if (levelSprites[i] != null) {
                        applyLevelCommands(levelSprites[i], 4, 3);
                        applyLevelCommands(levelSprites[i], 8, 3);
                    }
                }
                break;

            case 200: // LOADING RESET RMS
                logStep("LOADING RESET RMS");
                resetGame();
                break;

            case 201:
                logStep("PICKING NEXT STATE");
                nextState = 25;
                break;
            case 20: // RELEASING ALL SPRITES
                logStep("RELEASING ALL SPRITES");
                if (banks[34] != null) {
                    banks[34].release();
                    banks[34] = null;
                }
                if (banks[33] != null) {
                    banks[33].release();
                    banks[33] = null;
                }
                if (banks[39] != null) {
                    banks[39].release();
                    banks[39] = null;
                }

                releaseSpriteGroup(2);
                releaseSpriteGroup(3);
                releaseSpriteGroup(4);

                for (int i = 0; i < 42; i++) {
                    if ((i != 32) && (i != 36) && ((cellFlags[i] & 0x80) == 0)) {
                        scheduleLayer(i, getLabelAt(i), 65535, 2);
                    }
                }
                break;

            case 21: // RELEASING TILESETS
                logStep("RELEASING TILESETS");
                Renderer.releaseTiles();
                break;

            case 22: // RELEASING GAMEPLAY DATA
                Clock.stopAll();

                Clock.clearAll();
                Actor.clearAll();
                resetEntities();
                focusActor = null;
                gameView = null;
                if (entityBuckets != null) {
                    for (int b = 0; b < entityBuckets.length; b++) {
                        for (int c = 0; c < entityBuckets[b].length; c++) {
                            entityBuckets[b][c] = null;
                        }
                    }
                    for (int b = 0; b < bucketCounts.length; b++) {
                        bucketCounts[b] = 0;
                    }
                }

                for (int b = 0; b < enemies.length; b++) {
                    enemies[b] = null;
                }
                enemyCount = 0;
                for (int b11 = 0; b11 < menuTable.length; b11++) {
                    menuTable[b11] = null;
                }
                entryCount = 0;
                break;

            case 24: { // RELEASE MENUS
                logStep("RELEASE MENUS");
                int menuIndex = nextMenuIndex(0);
                while (menuIndex != -1) {
                    String menuPack = labels[menuIndex];
                    if (needsReload(menuPack, menuIndex)) {
                        loadPack(menuPack);
                    }
                    updateLayer(menuIndex);
                    menuIndex = nextMenuIndex(menuIndex);
                    lastPack = menuPack;
                    String nextPack = (menuIndex >= 0) ? labels[menuIndex] : null;
                    // keep the pack open when the next menu needs no reload
                    if (nextPack != null && !needsReload(nextPack, menuIndex)) {
                        continue;
                    }
                    BaseCanvas.closePack();
                    currentPack = null;
                }

                reset2();
                releaseSpriteGroup(1);
                break;
            }

            case 25:
                if (banks[30] != null) {
                    banks[30].release();
                    banks[30] = null;
                }

                releaseSpriteGroup(1);
                releaseSpriteGroup(2);
                releaseSpriteGroup(3);
                releaseSpriteGroup(4);
                break;

            default:
                logStep("UNKNOWN!!!");
                break;
        }
    }

    private static void logStep(final String src) {
        new StringBuffer().append(logPrefix).append(src);
    }

    private static Sprite createFontSet(final int a, final int b, final boolean c, final boolean d, final boolean e) {
        return buildReel(a, b, c, d, e);
    }

    private static Sprite createSpriteSetNoCache(final int i, final boolean source) {
        return buildReel(i, 1, true, source, false);
    }
}
