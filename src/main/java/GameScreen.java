import com.nokia.mid.ui.DeviceControl;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameScreen extends BaseCanvas
{
    private static int volume = 100;
    private static int startedSound = -1;
    private static int currentSound = -1;
    private static int currentSoundPriority = 9999;
    private static int soundRequest = 255;
    private static int lastSoundRequest = 255;
    private static Player player;
    private static ByteArrayInputStream[] streams;
    private static byte[] resourceIds;
    private static int[][] bankEntries = { { 1, 0 }, { 1, 1 }, { 3, 0 }, { 5, 0 }, { 5, 1 }, { 5, 2 }, { 6, 0 }, { 6, 1 }, { 6, 3 }, { 6, 2 },
            { 6, 5 }, { 6, 4 }, { 6, 6 }, { 7, 0 }, { 7, 1 }, { 7, 2 }, { 7, 3 }, { 7, 4 }, { 7, 5 }, { 7, 6 }, { 7, 7 }, { 7, 8 }, { 7, 9 },
            { 7, 10 }, { 7, 11 }, { 7, 12 }, { 7, 13 }, { 7, 14 }, { 7, 15 }, { 7, 16 }, { 8, 0 }, { 8, 1 }, { 8, 2 }, { 8, 3 }, { 8, 4 },
            { 8, 5 }, { 8, 6 }, { 8, 7 }, { 8, 8 }, { 8, 9 }, { 8, 10 }, { 10, 0 } };
   static int previousState;
   static int currentState;
    private static int requestedState;
    private static boolean stateChangePending;
    private static boolean stateEnterPending;
   static int frameCounter;
    private static int stateTime;
    private static short[] bankFlags;
    private static String[] bankPacks;
    private static short[] bankMasks;
    private static String lastPack = null;
    private static byte[] soundFlags;
    private static short[] cursorRows;
    private static int cursorIndex;
    private static short[][][] layerData = null;
    private static short[][][] hudStyle = null;
    private static int[] channelMap = null;
    private static short[][] widgetFlags = null;
   static String[][] cellLabels = null;
    private static int beatsPerMinute = 83;
    private static int[] barBounds = new int[4];
    private static Sprite currentFont = null;
    private static Sprite previousFont = null;
    private static String currentText;
    private static int loadCounter = 0;
    private static int loadStep;
    private static int frameIndex;
    private static int speed = 1;
    private static int lastSlot;
    private static short[] entryStart = new short[20];
    private static short[] entryElapsed = new short[20];
    private static String[] entryKeys = new String[20];
    private static short[] entryOffset = new short[20];
    private static short[] entryWidth = new short[20];
    private static short[] entryHeight = new short[20];
    private static boolean[] entryReverse = new boolean[20];
    private static int[] inlineMarkers = new int[15];
    private static boolean soundEnabled;
    private static boolean musicEnabled;
    private static int currentMusic;
    private static int lastRequestedSound;
    private static int fadeStart;
    private static int fadeSound;
    private static boolean musicFading;
    private static String platformName = System.getProperty("microedition.platform").toLowerCase();
    private static boolean playingMenuClick = false;
    private static int queuedSound = -1;
    private static int queuedSoundDelay = -1;
    private static boolean queuedSoundForced = false;
    private static int lastEffectId = -1;
    private static int[][] rowCounts;
   static int cameraLead = 131072;
    private static int fixedScale = 327680;
   static boolean transitionActive;
    private static boolean transitionUntilLanding;
    private static int transitionDuration;
    private static int transitionTimer;
   static int cameraX;
   static int cameraY;
    private static int prevCameraX;
    private static int prevCameraY;
    private static int scrollVelocityX;
    private static int scrollVelocityY;
    private static Actor focusActor;
    private static int cameraMode;
    private static int cameraFlags;
    private static Clock[][] visibleEntities;
    private static int[] visibleCounts;
    private static int[] recentValues = new int[10];
   static boolean muteAll = false;
    public static int flashFrames = 0;
    public static boolean gearIconDirty;
    private static boolean isBlinking = false;
    private static boolean locked = false;
    private static int frameDelay = 500;
    private static int frameCountSlot;
    private static int timerThreshold;
    private static int frameTicks;
    private static int frameLimit;
   static boolean musicPlaying;
    private static int startLineX;
    public static int finishLineX;
    private static boolean[] channelMuted = { false, false, false, false, false, false, false, false, false, false, false };
    private static int currentStage = 0;
    private static boolean firePressed = false;
    private static int maxGuiShakesCount = 5;
    private static int flyInStartX = 192;
    private static int flyInStartY = 45;
    private static int starOffsetY = 18;
    private static int flyInTargetX;
    private static int flyInTargetY;
    private static int starsShownCount = 0;
    private static boolean goldPanelOpen = false;
    private static int startTick;
    private static int endTick;
    private static boolean countdownArmed;
    private static int lastLevel = 0;
   static int highlightedLevel = -1;
    private static int firstStarFrame = 0;
    private static int secondStarFrame = 0;
    private static int thirdStarFrame = 0;
    private static int shakeFrames = 0;
    private static int[][] menuTextEvents = { { 1043, 2012 }, { 1038, 2020 }, { 1045, 2013 }, { 4, 2034 } };
    private static int effectCounter = 0;
    private static String statusText = "";
    private static boolean coinShown;
    private static int[][] helpPages = { { 0, 34, -1, -1, -1, -1, -1 }, { 3, 44, 1087, 72, 39, 1088, 73 },
            { 3, 43, 1089, 75, 41, 1090, 74 }, { 3, 42, 1094, 79, 40, 1092, 78 }, { 2, 38, 1096, 81 }, { 2, 39, 1088, 73 },
            { 2, 40, 1092, 78 }, { 2, 41, 1090, 74 }, { 2, 46, -1, 49, -1, -1, -1 }, { 0, 1107, -1, -1, -1, -1, -1 },
            { 0, 1108, -1, -1, -1, -1, -1 }, { 0, 1109, -1, -1, -1, -1, -1 } };
    private static int[][] simpleHelpTexts = { { 28 }, { 29 }, { 30 }, { 31 }, { 32 }, { 33 }, { 54 } };
    private static int[][] stageTable = { { 700, 0, 0 }, { 1400, 0, 1 }, { 1400, 0, 2 }, { 1400, 0, 3 }, { 500, 1, 4 } };
    private static int gainLevel;
    private static int fuelTimer;
    private static boolean carryFlag;
    private static boolean ducked;
    private static int duckCounter = 0;
    public static int overlayState = -1;
    private static int actionTicks = 0;
    private static int cooldownB = 0;
    private static int selectionDelay = 0;
    private static boolean bonusActive = false;
    private static boolean musicStartPending = false;
    private static int timerElapsed = 0;
    private static boolean focusThirdItem = false;
    private static boolean focusFifthItem = false;
    private static boolean focusFourthItem = false;
    private static short[] optionRows = { 1, 2 };
    private static boolean hasOperatorUrl = false;
   static String operatorUrl;
    private static boolean[] screenVisible = null;
    private static int[] levelScores = null;
    private static int[][] layerOffsets = null;
    private static int[] screenFlags = null;
    private static int currentGui = -1;
    private static int[][] dialogStack;
    private static String[] dialogTitles;
    private static String[] dialogTexts;
    private static String[] dialogLabels;
    private static int[][] dialogValues;
    private static String dialogTitle = null;
    private static String dialogText = null;
    private static String dialogLabel = null;
    private static int[] dialogValue = null;
    private static int dialogDepth;
    private static int scrollPos;
    private static int[] bootSteps = { 44, 38, 30, 35, 37, 40, 41, 42, 31, 47, 36, 140, 46, 39, 141 };
    private static int[] gameplaySteps = { 22, 20, 21, 24, 83, 85, 84, 81, 80, 140, 0, 82 };
    private static int[] resetSteps = { 200, 44, 201 };
    private static int[] restartSteps;
    private static int[] menuSteps;
    private static int[] alternateSteps;
    private static int[] activeSteps;
    private static int nextScreen;
    private static int loadStepIndex;
    private static int loadStepCount;
    private static boolean dirtyA;
    private static boolean isLoading;
    private static boolean requestsPending;
    private static int requestIndex;
    private static int requestTotal;
    private static String logPrefix;
    private static String currentPackName;
    private static int levelIndex;
    private static int[] levelSpawnIds;
    private static byte[][] levelSprites;
    private static byte[] levelBackground;
    private static String[] levelNames;
    private static int[][] tableData;
    private static float[][] floatGrid;
    private static int[] menuHeights;
    private static boolean[] primaryFlags;
    private static boolean[] secondaryFlags;
    private static int gold;
    private static boolean resetPending;
    private static int saveMask;
    private static int bossSlot;
    private static Actor gameView;
   static int screenIndex;
    private static int entryCount;
    private static int[][] spawnTable;
    private static int[] chunkCounts;
    private static int[] chunkStride;
    private static short[][][] chunkData;
   static int enemyCount;
   static Actor[] enemies;
   static int glyphCount;
   static boolean raceActive;
   static boolean raceOver;
   static boolean raceWasDuel;
   static int raceElapsed;
    private static int timeBonus;
   static int duelTimer;
    private static int duelPhase;
   static boolean duelCountdown;
   static int[] levelRow;
    private static int currentLevelIndex;
    private static int[][] levelTable;
    private static int levelCount;
    private static boolean promptVariant;
    private static boolean exitPending;
    private static boolean resultPending;
    private static int shakeTimer;
   static int shakeOffsetY;
    private static int[] careerBits;
    private static int[] unlockedItems;
    private static int unlockedCount;
    public static int hitCountSlot;
    public static int missCountSlot;
    public static int comboCountSlot;
    public static boolean comboActive;
    private static boolean comboReset;
   static int selectedLevel;
   static boolean[] tutorialSeen;
   static int[] bonusValues;
    private static int[][] itemData;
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
   static int cursorDirection;
   static int nextPhase;
   static boolean escaped;
    private static int playerX;
    private static int playerY;
    private static int playerDir;
    private static int[][] playerPath;
    private static int playerState;
    private static int[] playerTimers;
    private static int[] randomHints;
    private static long hintStartTime;
    private static int[][] loadingHints;
    private static byte actionDelay;
    private static byte delayedAction;
    public static int frameStep;
    public static int lastScore;
    private static int panelTime;
    private static boolean lost;
    private static boolean effectsOn;
    private static CursorState itemList;
    private static int selectedItem;
    private static int saveVersion;
    private static int pathNext;
    private static int bonusIndex;
    private static int equippedItem;
   static int selectedWorld;
    private static int lastMapLevel;
    private static int mapPageCursor0;
    private static int mapPageCursor1;
    private static int mapPageCursor2;
    private static int lastStarTotal;
    private static int activePopup;
    private static boolean bonusShown;
    private static short[] mapLevelElements;
    private static short[][] mapNeighbours;
    private static boolean isMapScrollRight;
    private static boolean isMapScrolling;
    private static int mapScrollOrigin;
    private static int mapPage;
   static float[][] itemStats;
    private static int earnedStars;
    private static int starCounter;
    private static int revealedStars;
    private static int[] worldLevels;
    private static boolean confirmMode;
    private static int helpPageIndex;
    private static boolean detailedHelp;
    private static int detailedHelpPageCount;
    private static int simplePageCount;
    private static int returnScreen;
    private static String versionText;
    private static StringBuffer replaceBuffer;
    private static byte[][][] cinematicTracks;
    private static short[] cinematicIds;
    private static short[] cinematicFrames;
    private static int[][] trackKeyFrameOffsets;
    private static int currentCinematic;
    private static byte[][][][] mapCinematicTracks;
    private static short[][] mapCinematicIds;
    private static short[][] mapCinematicFrames;
    private static int[][][] mapTrackKeyFrameOffsets;
    private static int cinematicMap;
    private static int[] hudSizes;
    private static short[] bankModes;
    private static int[] hudPads;
    private static int[] hudWidths;
   static boolean pauseMenuShown;
   static Sprite[] banks;
    private static Sprite[] fontBank;
    private static int levelVariant;
   static int gameMode;
    private static String hudLabel;
    private static int hudTimer;
    private static int hudLimit;

    static
    {
        int[] keyTable = { 22, 21, 85, 84, 81, 80, 0, 82 };
        restartSteps = new int[] { 22, 25, 85, 84, 81, 80, 140, 0, 82 };
        menuSteps = new int[] { 22, 20, 24, 41, 42, 140, 46 };
        alternateSteps = new int[] { 22, 21, 20, 140 };
        currentPackName = null;
        levelSpawnIds = new int[3];
        levelSprites = new byte[3][];
        levelNames = new String[] { "/10", "/10", "/10" };
        tableData = null;
        floatGrid = null;
        menuHeights = new int[] { 41, 41, 41, 41, 41, 41, 41, 41, 41, 41, 41 };
        primaryFlags = new boolean[7];
        secondaryFlags = new boolean[7];
        resetPending = false;
        saveMask = 0;
        bossSlot = 0;
        screenIndex = 0;
        entryCount = 0;
        spawnTable = new int[4][];
        chunkCounts = new int[] { 7, 9, 27 };
        chunkStride = new int[] { 2, 2, 2 };
        chunkData = null;
        enemyCount = 0;
        enemies = new Actor[4];
        glyphCount = 0;
        duelPhase = 0;
        levelTable = new int[1][];
        promptVariant = true;
        exitPending = false;
        resultPending = false;
        shakeTimer = 0;
        shakeOffsetY = 0;
        careerBits = new int[30];
        unlockedItems = new int[2];
        unlockedCount = 0;
        hitCountSlot = 0;
        missCountSlot = 0;
        comboCountSlot = 0;
        comboActive = false;
        comboReset = true;
        selectedLevel = 0;
        tutorialSeen = new boolean[8];
        bonusValues = new int[8];
        int[] zeroTable = { 0, 0, 0, 0, 0, 0, 0 };
        mapWidth = 1;
        bonusTarget = 2;
        mapScale = 4;
        playerX = 0;
        playerY = 0;
        playerDir = 0;
        playerPath = new int[8][10];
        playerState = 0;
        playerTimers = new int[30];
        randomHints = new int[] { 29, 30, 31, 32, 33, 54, 34, 46, 47, 38, 39, 40, 41, 42, 43, 44 };
        hintStartTime = 0L;
        loadingHints = new int[][] { { 30, 56 }, { 54, -1 }, { 58, -1 }, { 59, -1 }, { 31, -1 }, { 62, -1 }, { 61, -1 }, { 61, -1 }, { -1, -1 },
                { 60, -1 }, { 63, -1 }, { 64, -1 }, { 65, -1 }, { 57, -1 }, { 31, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 },
                { 60, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { 31, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 },
                { 60, -1 } };
        actionDelay = 0;
        delayedAction = -1;
        lost = false;
        effectsOn = false;
        pathNext = 0;
        bonusIndex = -1;
        equippedItem = 0;
        selectedWorld = 0;
        lastMapLevel = 0;
        mapPageCursor0 = 0;
        mapPageCursor1 = 0;
        mapPageCursor2 = 0;
        lastStarTotal = 0;
        activePopup = 0;
        bonusShown = false;
        mapLevelElements = new short[] { 19, 22, 25, 28, 31, 34, 37, 40, 43, 46, 65, 68, 71, 74, 77, 80, 83, 86, 89, 92, 111, 114, 117,
                120, 123, 126, 129, 132, 135, 138 };
        mapNeighbours = new short[][] { { 1, -1, -1, -1 }, { 2, 0, -1, -1 }, { 3, 1, -1, -1 }, { 4, 2, -1, -1 }, { 5, 3, -1, -1 },
                { 6, 4, -1, -1 }, { 7, 5, -1, -1 }, { 8, 6, -1, -1 }, { 9, 7, -1, -1 }, { -1, 8, -1, -1 }, { 11, -1, -1, -1 },
                { 12, 10, -1, -1 }, { 13, 11, -1, -1 }, { 14, 12, -1, -1 }, { 15, 13, -1, -1 }, { 16, 14, -1, -1 },
                { 17, 15, -1, -1 }, { 18, 16, -1, -1 }, { 19, 17, -1, -1 }, { -1, 18, -1, -1 }, { 21, -1, -1, -1 },
                { 22, 20, -1, -1 }, { 23, 21, -1, -1 }, { 24, 22, -1, -1 }, { 25, 23, -1, -1 }, { 26, 24, -1, -1 },
                { 27, 25, -1, -1 }, { 28, 26, -1, -1 }, { 29, 27, -1, -1 }, { -1, 28, -1, -1 } };
        isMapScrollRight = false;
        isMapScrolling = false;
        mapScrollOrigin = 0;
        mapPage = 0;
        itemStats = null;
        earnedStars = 0;
        starCounter = 1;
        revealedStars = 0;
        confirmMode = true;
        helpPageIndex = 0;
        detailedHelpPageCount = helpPages.length - 3;
        simplePageCount = simpleHelpTexts.length;
        String[] array = { "", "", "", "", "", "", "", "", "", "", "" };
        replaceBuffer = new StringBuffer(50);
        currentCinematic = -1;
        mapCinematicTracks = new byte[3][][][];
        mapCinematicIds = new short[3][];
        mapCinematicFrames = new short[3][];
        mapTrackKeyFrameOffsets = new int[3][][];
        cinematicMap = 0;
        hudSizes = new int[] { 4 };
        bankModes = new short[] { 512, 512, 24, 24, 24, 24, 512, 512, 512, 512, 512, 512, 512, 24, 512, 512, 24, 24, 512, 24,
                24, 24, 24, 24, 512, 256, 512, 512, 24, 24, 24, 256, 512, 24, 512, 512, 512, 256, 24, 24, 512, 24 };
        hudPads = new int[] { 32, 36 };
        hudWidths = new int[] { 80, 100, 100, 100, 80 };
        hudLabel = "";
        hudTimer = 0;
        hudLimit = 5000;
    }
    
    private static boolean isLoaded(final int id) {
        if (streams[id] == null) {
            return false;
        }
        return true;
    }
    
    private static void requestSound(final int id, final int priority, final boolean playNow) {
        if (!musicEnabled && id <= 4) {
            return;
        }
        // While a clip is busy, only remember the request with the lowest priority value
        if (!playNow && !playingMenuClick) {
            if (priority < currentSoundPriority) {
                currentSound = id;
                currentSoundPriority = priority;
            }
            return;
        }
        playClip(id);
    }
    
    private static void stopAndResetVolume() {
        if (isPlaying()) {
            stopPlayer();
        }
        if ((soundRequest & 0xFF) != 0xFF) {
            soundRequest = (soundRequest & 0xFFFF0000) | 0xFFF;
        }
    }
    
    private static void playClip(final int id) {
        try {
            if (player != null) {
                stopPlayer();
            }
            if (streams[id] == null) {
                return;
            }
            streams[id].reset();
            BaseCanvas.logResource("/0");
            (player = Manager.createPlayer(streams[id], BaseCanvas.toMediaType(resourceIds[id]))).setLoopCount(1);
            player.realize();
            player.prefetch();
            ((VolumeControl)((Controllable)player).getControl("VolumeControl")).setLevel(volume);
            player.realize();
            player.prefetch();
            player.start();
            currentSound = id;
            currentSoundPriority = getSoundPriority(id);
            if (id == 27 || id == 26 || (id == 32 && currentState != 5) || id == 28) {
                try {
                    Thread.sleep(100L);
                    return;
                }
                catch (Exception ex) {
                    return;
                }
            }
            return;
        }
        catch (Exception e) {
            new StringBuffer("###---SOUND-------SndPlay-Exception ").append(e);
            BaseCanvas.debugLog();
            return;
        }
    }
    
    private static void stopPlayer() {
        try {
            if (player != null) {
                player.stop();
                player.close();
                player = null;
            }
            return;
        }
        catch (Exception ex) {
            return;
        }
    }
    
    private static boolean isPlaying() {
        if (player == null) {
            return false;
        }
        if (player.getState() == Player.STARTED) {
            return true;
        }
        return false;
    }
    
    private static void requestState(final int requested, final boolean fallback) {
        requestedState = requested;
        stateChangePending = true;
        if (rowCounts[requestedState][0] == -1) {
            setSlotValue(requestedState, 0);
        }
        if (fallback && currentState != -1) {
            setSlotValue(currentState, 1);
        }
    }

    private static void dispatchEvent(int state) {
        try {
            switch (currentState) {
                case 1:
                    switch (state) {
                        case 2:
                            BaseCanvas.encoding = "UTF-8";
                            banks = new Sprite[42];
                            fontBank = new Sprite[1];
                            bankFlags = new short[42];
                            bankPacks = new String[42];
                            bankMasks = new short[42];
                            lastPack = null;
                            try {
                                streams = new ByteArrayInputStream[33];
                                resourceIds = new byte[33];
                                soundEnabled = musicEnabled = true;
                            } catch (Exception e) {
                            } finally {
                                soundFlags = new byte[33];
                                currentMusic = lastRequestedSound = -1;
                            }
                            pauseMenuShown = false;
                            Clock.init();
                            break;

                        case 4:
                            requestState(2, true);
                            break;
                    }

                    if (state == 2) {
                        pauseMenuShown = false;
                    }

                    break;

                case 2:
                    switch (state) {
                        case 2:
                            if (rowCounts[currentState][0] == 0) {
                                BaseCanvas.openPack("/4");
                                banks[2] = createSpriteSetNoCache(0, true);
                                BaseCanvas.closePack();
                            }
                            break;

                        case 3:
                            if (rowCounts[currentState][0] == 1) {
                                banks[2].release();
                                banks[2] = null;
                            }

                            if (banks[2] != null) {
                                banks[2].release();
                                banks[2] = null;
                            }
                            break;

                        case 4:
                            if (stateTime > 2800) {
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
                                activeSteps = bootSteps;
                                requestState(3, true);
                            }
                            break;

                        case 5:
                            BaseCanvas.graphics.setColor(-1);
                            BaseCanvas.resetClip();
                            banks[2].paint(BaseCanvas.graphics, 0, 64, 80, 0);
                            break;
                    }
                    break;

                case 3:
                    switch (state) {
                        case 2:
                            isLoading = false;
                            dirtyA = true;
                            loadStepIndex = 0;
                            loadStepCount = activeSteps.length;
                            requestsPending = false;
                            logPrefix = "";

                            System.gc();
                            Sprite.clearCache();
                            applySlideState(false, true);

                            if (isMusicPlaying(currentSound)) {
                                stopMusic();
                            }

                            if (isAltTableActive()) {
                                clearVisible();
                                showScreen(1, true, false);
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

                            if (activeSteps == bootSteps) {
                                soundEnabled = musicEnabled = true;
                            }

                            if (isAltTableActive()) {
                                banks[30] = null;
                                showScreen(1, false, false);
                            }

                            BaseCanvas.releasePacks();
                            activeSteps = null;
                            break;

                        case 4:
                            logPrefix = "Step [" + loadStepIndex + "/" + loadStepCount + "] - ";

                            if (requestsPending) {
                                logPrefix = logPrefix + "[" + requestIndex + "/" + requestTotal + "] - ";
                            }

                            if (activeSteps != null && activeSteps.length > 0) {
                                enterState(activeSteps[loadStepIndex]);
                            }

                            if (!isLoading) {
                                if (requestsPending) {
                                    ++requestIndex;
                                } else {
                                    ++loadStepIndex;
                                    requestIndex = 0;

                                    if (loadStepIndex >= loadStepCount) {
                                        isLoading = true;
                                    }
                                }
                            }

                            if (dirtyA && isLoading) {
                                Sprite.trimCache();
                                requestState(nextScreen, true);
                                System.gc();

                                dirtyA = false;
                                nextScreen = -1;
                            }

                            // after ten idle seconds the loading screen shows a new entry
                            if (hintStartTime != 0L && loadingHints[lastMapLevel][1] != -1
                                    && System.currentTimeMillis() - hintStartTime > 10000L
                                    && layerData[1] != null) {
                                BaseCanvas.reloadStrings();
                                applyTableChange(loadingHints[lastMapLevel], 1);

                                String record = BaseCanvas.getText(loadingHints[lastMapLevel][1]);
                                setWidgetText(1, 2, record);
                                setWidgetText(1, 6, record);
                                hintStartTime = 0L;
                            }
                            break;

                        case 5: {
                            BaseCanvas.setClip(0, 0, 128, 160);

                            if (isAltTableActive()) {
                                notifyFocused();
                                drawVisible();
                            } else if (banks[30] != null) {
                                banks[30].paint(BaseCanvas.graphics, 0, 0, 0, 0);
                            }

                            int progress;
                            if (loadStepCount == 0) {
                                progress = 127;
                            } else {
                                if (requestsPending && requestTotal > 0) {
                                    int nextStep = loadStepIndex + 2 < loadStepCount ? loadStepIndex + 2 : loadStepCount;
                                    int stepStart = 127 * (loadStepIndex + 1) / loadStepCount;
                                    int stepEnd = nextStep * 127 / loadStepCount;
                                    int subStep = (stepEnd - stepStart) / requestTotal;

                                    progress = 127 * (loadStepIndex + 1) / loadStepCount + subStep * (requestIndex + 1);

                                    if (progress > stepEnd) {
                                        progress = stepEnd;
                                    }
                                } else {
                                    progress = 127 * (loadStepIndex + 1) / loadStepCount;
                                }

                                if (progress > 127) {
                                    progress = 127;
                                }
                            }

                            if (banks[32] != null) {
                                banks[32].paint(BaseCanvas.graphics, 1, 0, 144, 0);

                                BaseCanvas.setClip(0, 144, progress, 5);
                                banks[32].paint(BaseCanvas.graphics, 0, 0, 144, 0);
                            }
                            break;
                        }
                    }

                    break;

                case 5:
                    switch (state) {
                        case 2:
                            if (pauseMenuShown) {
                                if (previousState != 26 && previousState != 28 && previousState != 30) {
                                    if (isPlaying()) {
                                        stopMusic();
                                        lastRequestedSound = -1;
                                        stopPlayer();
                                        startSound(27, true);
                                    } else {
                                        startSound(27, false);
                                    }
                                }

                                initLayout();
                            } else {
                                startSound(9, false);

                                returnScreen = 0;
                                exitPending = false;
                                resultPending = false;

                                clearVisibleEntities();
                                clearVisible();
                                refreshAll();
                                resetGameState();
                                dispatchEvent(2007);

                                if (rowCounts[currentState][0] == 0) {
                                    activeSteps = null;
                                }

                                BaseCanvas.setTimeScale(0);
                                BaseCanvas.setFrameDelay(18);
                                lost = false;
                                effectsOn = false;
                            }

                            break;

                        case 3:
                            if (rowCounts[currentState][0] == 1) {
                                activeSteps = null;
                            }

                            stopMusic();
                            break;

                        case 4: {
                            if (isCinematicRunning()) {
                                updateCinematics();
                            }

                            notifyUnselected();
                            processQueue();
                            notifyFocused();

                            frameStep = BaseCanvas.frameDelta < 84 ? BaseCanvas.frameDelta : 84;

                            boolean boosting = gameView != null && gameView.boosting;

                            // limits the frame step while the player moves fast
                            if (boosting) {
                                int delta = frameStep;
                                int velocity = ((Clock) gameView).speedX + 2048 >> 12;
                                frameStep = velocity * delta * 10 / 1000;

                                if (frameStep <= 30) {
                                    frameStep = delta;
                                } else {
                                    frameStep = delta * 30 / frameStep;
                                }
                            }

                            int elapsed = frameStep;

                            if (!pauseMenuShown) {
                                if (elapsed > 0) {
                                    if (gameView == null) {
                                        spawnEntities();
                                    }

                                    Clock.updateAll(elapsed);

                                    if (overlayState < 0 || overlayState == 8) {
                                        switch (cameraMode) {
                                            case 1:
                                                setOffset(((Clock) focusActor).speedX, ((Clock) focusActor).speedY);
                                                break;

                                            case 3: {
                                                float slope = 1.0F * ((Clock) focusActor).speedY / ((Clock) focusActor).speedX;
                                                int stepY = (int) (20480.0F * slope);

                                                scrollVelocityX -= 20480;
                                                scrollVelocityY -= stepY;

                                                if (scrollVelocityX > ((Clock) focusActor).speedX - 409600 && scrollVelocityX > 0) {
                                                    break;
                                                }

                                                scrollVelocityX = 0;
                                                scrollVelocityY = 0;
                                                setMode(2);
                                                break;
                                            }

                                            default:
                                                setOffset(0, 0);
                                                break;
                                        }

                                        prevCameraX = cameraX;
                                        prevCameraY = cameraY;

                                        if (scrollVelocityX == 0 && scrollVelocityY == 0) {
                                            cameraFlags &= ~2;
                                        } else {
                                            addStateFlags(2);
                                        }

                                        int dx = scrollVelocityX * elapsed >> 10;
                                        int dy = scrollVelocityY * elapsed >> 10;

                                        cameraX += dx * 10;
                                        cameraY += dy * 10;

                                        if (raceActive && cameraMode == 1 && ((Clock) focusActor).speedX != 0) {
                                            float slope = 1.0F * ((Clock) focusActor).speedY / ((Clock) focusActor).speedX;
                                            int stepY = (int) (12288.0F * slope);

                                            if (!transitionActive) {
                                                int lead = ((Clock) focusActor).direction == 0
                                                        ? cameraLead / 2
                                                        : cameraLead;

                                                if (cameraX < focusActor.posX - lead) {
                                                    cameraX += 12288;
                                                    cameraY += stepY;

                                                    if (cameraX > focusActor.posX - lead) {
                                                        cameraX = focusActor.posX - lead;
                                                    }
                                                } else if (cameraX > focusActor.posX - lead) {
                                                    cameraX -= 12288;
                                                    cameraY -= stepY;

                                                    if (cameraX < focusActor.posX - lead) {
                                                        cameraX = focusActor.posX - lead;
                                                    }
                                                }

                                                if (cameraX == focusActor.posX - lead) {
                                                    int targetY = ((Clock) focusActor).targetY - fixedScale;

                                                    if (((Clock) focusActor).direction == 0) {
                                                        targetY += 204800;
                                                    } else if (((Clock) focusActor).direction == 2) {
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
                                            } else if (transitionActive) {
                                                if (transitionTimer++ < transitionDuration / 2) {
                                                    cameraX -= 12288;
                                                    cameraY -= stepY;

                                                    if (transitionUntilLanding && (!focusActor.isAirborne()
                                                            || Clock.heightAt(focusActor.posX)
                                                            >= 64)) {
                                                        transitionUntilLanding = false;
                                                        transitionTimer = transitionDuration - transitionTimer;
                                                    }
                                                } else {
                                                    cameraX += 12288;
                                                    cameraY += stepY;

                                                    if (transitionTimer == transitionDuration) {
                                                        transitionActive = false;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // screen shake
                                    if (shakeTimer > 0) {
                                        shakeTimer -= BaseCanvas.frameDelta;
                                        if (shakeOffsetY > 0) {
                                            shakeOffsetY = BaseCanvas.randomRange(-3, -1);
                                        } else {
                                            shakeOffsetY = BaseCanvas.randomRange(1, 3);
                                        }

                                        if (shakeTimer == 0) {
                                            shakeTimer = -1;
                                        }
                                    } else if (shakeTimer < 0) {
                                        resetBonusCounters();
                                    }

                                    Clock.moveAll(elapsed);
                                    Actor.stepAll();

                                    screenIndex = (cameraX + 2048 >> 12) / 9600;

                                    Viewport.setPosition((cameraX + 2048 >> 12)
                                                    - screenIndex * 9600,
                                            (cameraY + 2048 >> 12)
                                                    + screenIndex * 4800 + shakeOffsetY);
                                    Viewport.update();

                                    clearVisibleEntities();

                                    collectVisibleEntities(Clock.groups[1]);
                                    collectVisibleEntities(Clock.groups[0]);
                                    collectVisibleEntities(Clock.groups[2]);
                                    tickScene(elapsed);
                                }
                            }

                            if (screenVisible[35] || screenVisible[17] || screenVisible[39] || screenVisible[20]) {
                                screenVisible[11] = false;
                            } else {
                                screenVisible[11] = true;
                            }

                            if (!pauseMenuShown && actionDelay > 0 && --actionDelay == 0) {
                                if (delayedAction == 1) {
                                    resetLevelState();
                                } else if (delayedAction == 2) {
                                    dispatchEvent(2001);
                                } else if (delayedAction == 0) {
                                    failLevel();
                                } else if (delayedAction == 3) {
                                    playSoundEffect(0);
                                    exitPending = true;
                                } else if (delayedAction == 4) {
                                    playSoundEffect(1);
                                    exitPending = true;
                                }

                                if (delayedAction != 3 || delayedAction != 4) {
                                    delayedAction = -1;
                                }
                            }

                            if (isMusicPlaying(currentSound)) {
                                resultPending = true;
                            }

                            if (exitPending && !resultPending && !isMusicPlaying(currentSound)) {
                                if (promptVariant) {
                                    playSoundEffect(0);
                                } else {
                                    playSoundEffect(1);
                                }
                            }

                            if ((gameView.posX + 2048 >> 12) > finishLineX - 200
                                    || gameView.health <= 0
                                    || duelTimer <= 700 && duelTimer > 0 && Actor.lockCount == 0) {
                                if (!effectsOn) {
                                    stopMusic();
                                    effectsOn = true;
                                }
                            }

                            if ((gameView.posX + 2048 >> 12) > finishLineX - 100
                                    || gameView.health <= 0
                                    || duelTimer <= 500 && duelTimer > 0) {
                                if (gameView.health > 0 && isLevelWon() && Actor.lockCount == 0) {
                                    if (!lost) {
                                        startSound(24, false);
                                        lost = true;
                                    }
                                } else if (!lost) {
                                    startSound(23, false);
                                    lost = true;
                                }
                            }
                            break;
                        }

                        case 5:
                            updateEntities();
                            drawVisible();
                            break;

                        case 6:
                            if (pauseMenuShown && !isMusicPlaying(currentSound)) {
                                initLayout();
                            }
                            break;

                        case 7:
                            if (!pauseMenuShown && !screenVisible[10]) {
                                stopMusic();
                                BaseCanvas.resetKeys();
                                initLayout();
                            } else {
                                lastRequestedSound = -1;
                                stopMusic();
                            }
                            break;

                        case 2007:
                            applySlideState(false, true);
                            showScreen(20, true, false);
                            break;

                        case 2000:
                            raceActive = true;
                            actionDelay = 30;
                            if (promptVariant = !promptVariant) {
                                delayedAction = 3;
                            } else {
                                delayedAction = 4;
                            }
                            applySlideState(false, true);
                            showScreen(11, true, false);
                            break;

                        case 2001:
                            stopMusic();
                            requestState(10, false);
                            break;
                    }
                    break;

                case 7:
                    switch (state) {
                        case 2:
                            clearVisible();
                            refreshAll();

                            bonusIndex = 0;
                            showScreen(12, true, false);
                            BaseCanvas.getText(1027);
                            applySlideState(true, true);
                            showItemDetails(selectedItem);
                            break;

                        case 4:
                            updatePlayerPaths();
                            processQueue();
                            notifyFocused();
                            notifyUnselected();

                            if (screenVisible[7]) {
                                screenVisible[12] = false;
                            } else {
                                screenVisible[12] = true;
                            }

                            if (actionDelay > 0 && --actionDelay == 0) {
                                if (delayedAction == 6) {
                                    playSoundEffect(3);
                                }

                                delayedAction = -1;
                            }
                            break;

                        case 5:
                            drawVisible();
                            break;

                        case 7:
                            lastRequestedSound = -1;
                            stopMusic();
                            break;

                        case 2004:
                            requestState(8, false);
                            break;

                        case 1001:
                            if (previousState == 13 || previousState == 8) {
                                requestState(13, false);
                            } else {
                                requestState(previousState, false);
                            }
                            break;

                        case 2006:
                            stopPlayer();
                            startLevel(pathNext);
                            break;

                        case 2005:
                            requestState(16, false);
                            break;

                        case 2033:
                            requestState(17, false);
                            break;

                        case 2024:
                            startSound(27, false);
                            dispatchEvent(2033);
                    }

                    break;

                case 8:
                    switch (state) {
                        case 2:
                            clearVisible();
                            refreshAll();
                            showScreen(26, true, true);
                            showScreen(9, true, false);
                            applySlideState(true, false);
                            break;

                        case 4:
                            notifyUnselected();
                            processQueue();
                            notifyFocused();

                            break;

                        case 5:
                            drawVisible();
                            break;

                        case 1001:
                            requestState(7, false);
                    }

                    break;

                case 10:
                    handleResultScreen(state);
                    break;

                case 11:
                    switch (state) {
                        case 2:
                            clearVisible();
                            refreshAll();
                            showScreen(16, true, false);

                            if (previousState == 12) {
                                cursorIndex = 1;
                            } else if (previousState == 29) {
                                cursorIndex = 2;
                            } else {
                                cursorIndex = 0;
                            }

                            break;

                        case 4:
                            updatePlayerPaths();
                            notifyUnselected();
                            processQueue();
                            notifyFocused();

                            if (actionDelay > 0 && --actionDelay == 0) {
                                if (delayedAction == 1) {
                                    resetLevelState();
                                } else if (delayedAction == 0) {
                                    failLevel();
                                } else if (delayedAction == 6) {
                                    playSoundEffect(3);
                                }

                                delayedAction = -1;
                            }

                            if (resetPending) {
                                pushScreen(0, BaseCanvas.getText(23), 10, null);
                                resetPending = false;
                            }
                            break;

                        case 5:
                            drawVisible();
                            break;

                        case 7:
                            lastRequestedSound = -1;
                            stopMusic();
                            break;

                        case 2012:
                            requestState(28, false);
                            returnScreen = 11;
                            break;

                        case 2013:
                            firePressed = false;
                            requestState(29, false);
                            break;

                        case 2020:
                            requestState(12, false);
                            break;

                        case 2034:
                            pushScreen(1, BaseCanvas.getText(1048), 4, BaseCanvas.getText(1046));
                            break;

                        case 1001:
                            requestState(17, false);
                            bonusShown = true;
                    }

                    break;

                case 12:
                    switch (state) {
                        case 2:
                            if (previousState == 11) {
                                clearVisible();
                                refreshAll();
                            }

                            setOpen(27, true);
                            setOpen(17, false);
                            break;

                        case 4:
                            updatePlayerPaths();
                            notifyUnselected();
                            processQueue();
                            notifyFocused();

                            if (resetPending) {
                                pushScreen(0, BaseCanvas.getText(23), 10, BaseCanvas.getText(1040));
                                resetPending = false;
                            }

                            if (actionDelay > 0 && --actionDelay == 0) {
                                if (delayedAction == 6) {
                                    playSoundEffect(3);
                                }

                                delayedAction = -1;
                            }
                            break;

                        case 5: {
                            String firstOption = BaseCanvas.getText(1053) + ": ";
                            String secondOption = BaseCanvas.getText(1054) + ": ";

                            if (soundEnabled) {
                                secondOption = secondOption + BaseCanvas.getText(1055);
                            } else {
                                secondOption = secondOption + BaseCanvas.getText(1056);
                            }

                            firstOption = firstOption + (musicEnabled
                                    ? BaseCanvas.getText(1055)
                                    : BaseCanvas.getText(1056));
                            setWidgetText(27, 6, firstOption);
                            setWidgetText(27, 8, secondOption);

                            try {
                                if (pauseMenuShown && previousState == 26) {
                                    updateEntities();
                                }
                            } catch (Exception e) {
                            }

                            drawVisible();
                            break;
                        }

                        case 7:
                            lastRequestedSound = -1;
                            stopMusic();
                    }

                    break;

                case 13:
                    switch (state) {
                        case 2:
                            clearVisible();
                            refreshAll();
                            setOpen(19, true);
                            setOpen(9, true);
                            setLock(selectedItem, 3);
                            setLock(selectedItem, 4);

                            setLayerValue(9, 2, 7, itemData[selectedItem][1]);

                            clearBonusText();

                            playSoundEffect(3);
                            break;

                        case 4:
                            if (actionDelay > 0 && --actionDelay == 0) {
                                if (delayedAction == 1) {
                                    resetLevelState();
                                } else if (delayedAction == 0) {
                                    failLevel();
                                }

                                delayedAction = -1;
                            }

                            notifyUnselected();
                            processQueue();
                            notifyFocused();
                            updatePlayerPaths();

                            if (screenVisible[7] || screenVisible[3]) {
                                screenVisible[19] = false;
                                screenVisible[9] = false;
                            } else {
                                screenVisible[19] = true;
                            }
                            break;

                        case 5:
                            drawVisible();
                            break;

                        case 7:
                            lastRequestedSound = -1;
                            stopMusic();
                            break;

                        case 2006:
                            stopPlayer();
                            startLevel(pathNext);
                            break;

                        case 2033:
                            requestState(17, false);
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
                            notifyUnselected();
                            processQueue();
                            notifyFocused();

                            if (actionDelay > 0 && --actionDelay == 0) {
                                if (delayedAction == 6) {
                                    playSoundEffect(3);
                                }

                                delayedAction = -1;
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
                            lastRequestedSound = -1;
                            stopMusic();
                            break;

                        case 2032:
                            requestState(16, false);
                            break;

                        case 1001:
                            requestState(17, false);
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
                            notifyUnselected();
                            processQueue();
                            notifyFocused();
                            break;

                        case 5:
                            drawVisible();
                            break;

                        case 7:
                            lastRequestedSound = -1;
                            stopMusic();
                            break;

                        case 1001:
                            requestState(15, false);
                            break;

                        case 2006:
                            stopMusic();
                            startLevel(equippedItem);
                    }

                    break;

                case 17:
                    handleMapScreen(state);
                    break;

                case 18:
                    switch (state) {
                        case 2:
                            clearVisible();
                            refreshAll();
                            showScreen(10, true, true);
                            break;

                        case 4:
                            notifyUnselected();
                            processQueue();
                            notifyFocused();
                            break;

                        case 5:
                            drawVisible();
                            break;

                        case 2023:
                            openMenu(17);
                    }

                    break;

                case 19:
                    switch (state) {
                        case 2:
                            clearVisible();
                            refreshAll();
                            open(15);
                            setOpen(9, true);
                            if (previousState == 3) {
                                stopPlayer();
                            }
                            break;

                        case 4:
                            notifyUnselected();
                            processQueue();
                            notifyFocused();
                            break;

                        case 5:
                            drawVisible();
                            break;

                        case 7:
                            if (screenVisible[22]) {
                                lastRequestedSound = -1;
                                stopMusic();
                            }
                            break;

                        case 1001:
                            requestState(previousState, false);
                            break;

                        case 2023:
                            requestState(17, false);
                            break;

                        case 2024:
                            requestState(7, false);
                    }

                    break;

                case 20:
                    switch (state) {
                        case 2:
                            clearVisible();
                            refreshAll();
                            showScreen(28, true, true);
                            showScreen(9, true, false);
                            if (previousState == 3) {
                                stopPlayer();
                            }
                            break;

                        case 4:
                            notifyUnselected();
                            processQueue();
                            notifyFocused();
                            break;

                        case 5:
                            drawVisible();
                            break;

                        case 7:
                            if (screenVisible[22]) {
                                lastRequestedSound = -1;
                                stopMusic();
                            }
                            break;

                        case 1001:
                            requestState(previousState, false);
                            break;

                        case 2023:
                            requestState(17, false);
                            break;

                        case 2024:
                            requestState(7, false);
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
                            updatePlayerPaths();
                            processQueue();
                            notifyFocused();
                            notifyUnselected();

                            if (screenVisible[7]) {
                                screenVisible[12] = false;
                            } else {
                                screenVisible[12] = true;
                            }
                            break;

                        case 5:
                            drawVisible();
                            break;

                        case 7:
                            if (screenVisible[22]) {
                                lastRequestedSound = -1;
                                stopMusic();
                            }
                            break;

                        case 1001:
                            if (previousState == 13 || previousState == 7) {
                                requestState(13, false);
                            } else {
                                requestState(previousState, false);
                            }
                            break;

                        case 2023:
                            requestState(7, false);
                            break;

                        case 2024:
                            setItemFlag(itemData[selectedItem][0], 0, 1);
                            refreshItemList();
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
                            notifyUnselected();
                            processQueue();
                            notifyFocused();
                            break;

                        case 5:
                            drawVisible();
                            break;

                        case 7:
                            lastRequestedSound = -1;
                            stopMusic();
                            break;

                        case 1001:
                            requestState(15, false);
                            break;

                        case 2006:
                            stopMusic();
                            startLevel(pathNext);
                    }

                    break;

                case 23:
                    switch (state) {
                        case 2:
                            clearVisible();
                            refreshAll();
                            setOpen(38, true);
                            setOpen(9, true);
                            if (previousState == 3) {
                                stopPlayer();
                            }
                            break;

                        case 4:
                            notifyUnselected();
                            processQueue();
                            notifyFocused();
                            break;

                        case 5:
                            drawVisible();
                            break;

                        case 7:
                            if (screenVisible[22]) {
                                lastRequestedSound = -1;
                                stopMusic();
                            }
                            break;

                        case 1001:
                            if (previousState == 13) {
                                requestState(13, false);
                            }
                            break;

                        case 2023:
                            requestState(17, false);
                            break;

                        case 2024:
                            requestState(7, false);
                    }

                    break;

                case 25:
                    switch (state) {
                        case 2:
                            clearVisible();
                            refreshAll();
                            setOpen(33, true);

                            if (confirmMode) {
                                setWidgetText(33, 3, BaseCanvas.getText(21));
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
                            notifyUnselected();
                            notifyFocused();
                            screenVisible[33] = true;

                            if (!confirmMode) {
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
                            lastRequestedSound = -1;
                            stopMusic();
                            break;

                        case 2006:
                            stopPlayer();
                            startLevel(pathNext);
                            break;

                        case 2033:
                            requestState(17, false);
                    }

                    break;

                case 26:
                    switch (state) {
                        case 2:
                            setOpen(17, true);
                            setOpen(11, false);
                            cursorIndex = 0;
                            break;

                        case 4:
                            updatePlayerPaths();
                            notifyUnselected();
                            processQueue();
                            notifyFocused();
                            break;

                        case 5: {
                            String firstOption = BaseCanvas.getText(1053) + ": ";
                            String secondOption = BaseCanvas.getText(1054) + ": ";

                            if (soundEnabled) {
                                secondOption = secondOption + BaseCanvas.getText(1055);
                            } else {
                                secondOption = secondOption + BaseCanvas.getText(1056);
                            }

                            firstOption = firstOption + (musicEnabled
                                    ? BaseCanvas.getText(1055)
                                    : BaseCanvas.getText(1056));
                            setWidgetText(17, 5, firstOption);
                            setWidgetText(17, 7, secondOption);

                            if (pauseMenuShown) {
                                updateEntities();
                            }

                            drawVisible();
                            break;
                        }

                        case 7:
                            lastRequestedSound = -1;
                            stopMusic();
                            break;

                        case 2008:
                            if (dialogDepth == 0) {
                                startSound(27, false);
                                pushScreen(1, BaseCanvas.getText(1097), 9, BaseCanvas.getText(1037));
                            }
                            break;

                        case 2012:
                            requestState(28, false);
                            returnScreen = 26;
                            break;

                        case 2013:
                            setOpen(22, true);
                            break;

                        case 2020:
                            startSound(27, false);
                            requestState(12, false);
                            break;

                        case 2034:
                            startSound(26, false);
                            pushScreen(1, BaseCanvas.getText(1048), 4, BaseCanvas.getText(1046));
                            break;

                        case 1001:
                            requestState(5, false);
                            setOpen(17, false);
                            focusThirdItem = true;
                    }

                    break;

                case 27:
                    switch (state) {
                        case 2:
                            startSound(27, false);

                            if (returnScreen == 11) {
                                clearVisible();
                            }

                            setOpen(24, true);
                            helpPageIndex = 0;
                            showHelpPage(0);
                            setWidgetTextId(24, 6, detailedHelp ? 27 : 26);
                            break;

                        case 4:
                            updatePlayerPaths();
                            notifyFocused();
                            notifyUnselected();

                            if (actionDelay > 0 && --actionDelay == 0) {
                                if (delayedAction == 6) {
                                    playSoundEffect(3);
                                }

                                delayedAction = -1;
                            }
                            break;

                        case 5:
                            try {
                                if (pauseMenuShown) {
                                    updateEntities();
                                }
                            } catch (Exception e) {
                            }

                            drawVisible();
                            break;

                        case 7:
                            lastRequestedSound = -1;
                            stopMusic();
                            break;

                        case 1001:
                            startSound(26, false);
                            requestState(28, false);
                            setOpen(24, false);
                            break;

                        case 2024:
                            startSound(27, false);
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
                            updatePlayerPaths();
                            notifyUnselected();
                            notifyFocused();

                            if (actionDelay > 0 && --actionDelay == 0) {
                                if (delayedAction == 6) {
                                    playSoundEffect(3);
                                }

                                delayedAction = -1;
                            }
                            break;

                        case 5:
                            try {
                                if (pauseMenuShown) {
                                    updateEntities();
                                }
                            } catch (Exception e) {
                            }

                            drawVisible();
                            break;

                        case 7:
                            lastRequestedSound = -1;
                            stopMusic();
                            break;

                        case 2012:
                            startSound(27, false);
                            setOpen(41, false);
                            requestState(27, false);
                            break;

                        case 1001:
                            if (returnScreen == 11) {
                                requestState(11, false);
                            } else {
                                requestState(5, false);
                                setOpen(41, false);
                                focusFifthItem = true;
                            }
                    }

                    break;

                case 29:
                    switch (state) {
                        case 2:
                            delayedAction = 6;
                            actionDelay = 10;
                            clearVisible();
                            setOpen(22, true);

                            versionText = BaseCanvas.formatText(versionText = BaseCanvas.getText(17),
                                    BaseCanvas.midlet.getAppProperty("MIDlet-Version"));
                            setWidgetText(22, 6, versionText);

                            if (firePressed && previousState != 11) {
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
                            updatePlayerPaths();
                            notifyFocused();
                            notifyUnselected();

                            if (actionDelay > 0 && --actionDelay == 0) {
                                if (delayedAction == 6) {
                                    playSoundEffect(3);
                                }

                                delayedAction = -1;
                            }
                            break;

                        case 5:
                            drawVisible();
                            break;

                        case 7:
                            lastRequestedSound = -1;
                            stopMusic();
                            break;

                        case 1001:
                            speed = 1;

                            if (previousState == 11) {
                                requestState(previousState, false);
                            } else {
                                requestState(26, false);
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
                            notifyUnselected();
                            notifyFocused();

                            if (actionDelay > 0 && --actionDelay == 0) {
                                if (delayedAction == 6) {
                                    playSoundEffect(3);
                                }

                                delayedAction = -1;
                            }
                            break;

                        case 5:
                            try {
                                if (pauseMenuShown) {
                                    updateEntities();
                                }
                            } catch (Exception e) {
                            }

                            drawVisible();
                            break;

                        case 7:
                            lastRequestedSound = -1;
                            stopMusic();
                            break;

                        case 1001:
                            requestState(5, false);
                            setOpen(40, false);
                            focusFourthItem = true;
                    }
            }
        } catch (Exception e) {
        }
    }
	
	/**
	 * Processes pending bank requests; stops after a bank is loaded.
	 * Returns true while requests remain.
	 */
	private static boolean processPending() {	
		int active = findNextActive(0);
		
		boolean hasError = false;
		
		boolean isUpdated = (active == -1);
		
		String curr = null;
		
		String old;
		
		while (true) {			
			if (isUpdated) {
				break;
			}
			curr = bankPacks[active];
			
			if (needsReload(curr, active)) {
				loadPack(curr);
			}
			
			hasError = (hasError || !updateLayer(active));
			
			active = findNextActive(active + 1);
			
			isUpdated = ((hasError) || (active == -1));
				
			lastPack = curr;
			
			old = ((active >= 0) ? bankPacks[active] : null);		
			if (old == null || ((old != null) && (needsReload(old, active)))) {
				BaseCanvas.closePack();
				currentPackName = null;
			}
		}
		
		
		if (active >= 0) {
			return true;
		}
		else {
			lastPack = null;
			return false;
		}
	}
	
	private static void closeCurrentPack() {
		lastPack = null;
		BaseCanvas.closePack();
		currentPackName = null;
	}
	
	private static boolean needsReload(String pack, int index) {
		if ((bankFlags[index] & 2) != 0) {
			if (lastPack != pack) {
				return true;
			}
		}
		return false;
	}
	
	// Returns true only when a bank was unloaded.
	private static boolean updateLayer(int i) {
		boolean activeAgain = false;			

		int LOAD_MASK = 2;
		
		if ((bankFlags[i] & LOAD_MASK) != 0) {
			Sprite.prepareLoad();
						
			if (banks[i] == null || computeMask(i) != bankMasks[i]) {				
				boolean common = (bankFlags[i] & 8) != 0;
				boolean tmp = (bankFlags[i] & 16) != 0;
				boolean secondary = (bankFlags[i] & 32) != 0; 

				if (banks[i] != null) {
					banks[i] = null;
				}
				
				banks[i] = createFontSet(bankEntries[i][1], bankMasks[i], common, tmp, secondary);
			}
			
			bankFlags[i] &= ~7;
			
		}	
		else if ((bankFlags[i] & 4) != 0) {
			int mask = computeMask(i);

			// Iterate over bits
			for (int setBit = 0; setBit < 16; setBit++) {
				if ((mask & bankMasks[i] & 1 << setBit) != 0) {
					banks[i].setImage(setBit, -1);
					mask &= ~(1 << setBit);
				}					
			}
			
			if (mask == 0) {
				banks[i].release();
				banks[i] = null;
				bankFlags[i] = 0;
			}
			else {
				bankFlags[i] &= ~4;
			}			
			
			bankMasks[i] = 0;
			activeAgain = true;
		}
		
		return activeAgain;
	}
	
	private static void applyLayer(int i, int j) {		
		pushScreen(i, getEntryName(i), j, 1);
		
		BaseCanvas.openPack(getEntryName(i));
		
		updateLayer(i);
		
		BaseCanvas.closePack();
	}
	
	private static void queueLayer(int i, int j) {		
		pushScreen(i, getEntryName(i), j, 1);
	}
	
	private static void pushScreen(int i, String str, int j, int mode) {
		short flags = bankModes[i];

		if (mode == 1) {
			boolean newBits = (~computeMask(i) & j) != 0; 
			
			boolean newFlags = (~(bankFlags[i] & -8) & flags) != 0;
			boolean locked = (bankFlags[i] & 0x80) != 0;
			
			if (locked) {
				return;
			}
			if (banks[i] == null || newBits || newFlags) {
				
			} else {
				bankFlags[i] &= ~4;
				return;
			}
			
		} else if (mode == 2) {
			boolean excluded = false;
			int n = 0;			
			while (n < hudPads.length) {
				
				if (n == i) {
					excluded = true;
					break;
				}
				n = n + 1;
			}
			if (excluded) {
				return;
			}
			if ((bankFlags[i] & 2) != 0) {
				bankFlags[i] = 0;
			}
			if (banks[i] == null) {
				return;
			}
			if (mode != 2 || i != 30 || activeSteps != gameplaySteps) {
				
			} else {
				return;
			}
			
		}
		if ((bankFlags[i] & 4) != 0 || mode != 1 || bankMasks[i] == 0) {
			bankMasks[i] = (short)j;
		} else {
			
			bankMasks[i] = (short)(bankMasks[i] | j);
		}
		bankFlags[i] = (short)(1 << mode | flags);
		bankPacks[i] = mode == 1 ? (str) : (null);
	}
	
	private static int findNextActive(int i) {
		while (i < 42) {
			if ((bankFlags[i] & 6) != 0) {
				return i;
			}
			i++;
		}
		
		return -1;
	}
	
	private static int computeMask(int bank) {
		if (banks[bank] == null) {
			return 0;
		} else {
			int mask = 0;
			int bit = 0;
			while (bit < 16) {
				
				if (!banks[bank].hasImage(bit)) {
					if ((bankFlags[bank] & 32) != 0) {
						if (banks[bank].hasAltImage(bit)) {
							mask = mask | 1 << bit;
						}
					}
				} else {
					mask = mask | 1 << bit;
				}
				bit = bit + 1;
			}
			return mask;
		}
	}	

	
	private static boolean loadAllPending() {
		int active = findNextLoaded(0);
		
		boolean hasError = false;
		
		boolean isUpdated = (active == -1);
		
		while (true) {
			if (isUpdated) {
				break;
			}
			hasError = !loadResource(active);
			
			active = findNextLoaded(active + 1);
			
			isUpdated = (hasError || (active == -1));
		}
		
		
		if (active >= 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	private static boolean loadResource(int i) {
		if (soundFlags[i] == 0) {
			return true;
		}
		else if ((soundFlags[i] & 5) != 0) {	
			Renderer.stopAll();

			try {
				if (i >= (0)) {
					if (!isLoaded(i)) {
						BaseCanvas.openPack("/3");
						BaseCanvas.readEntry(BaseCanvas.currentPack, i);

						try {
							ByteArrayInputStream n = new ByteArrayInputStream(BaseCanvas.readEntry(BaseCanvas.currentPack, i));
							streams[i] = n;

							int gc = BaseCanvas.lastEntryType;
							resourceIds[i] = (byte) gc;
						}
						catch (Exception e) {

						}
					}
				}

				soundFlags[i] = (byte)(soundFlags[i] & -2);
			}
			catch (Exception e) {

			}
		}
		else if ((soundFlags[i] & 10) != 0) {			
			Renderer.stopAll();
			return true;
		}

		return false;
	}	
	
		
	private static int findNextLoaded(int i) {
		while (i < 33) {
			if (soundFlags[i] != 0) {
				return i;
			}
			i++;
		}
		return -1;
	}
	
	
	private static int countLoaded() {
		int count = 0;
		for (int i = 0; i < 33; i++) {
			if ((soundFlags[i] & 1) != 0) {
				count++;	
			}
		}
		
		return count;	
	}
	
	private static int getType(int gui, int index) {
		return layerData[gui][index][0];
	}	
	
	
	/**
	 * Copies the template cells of layer i into its working data.
	 */
	private static void copyLayerData(int i) {
		
		if (hudStyle[i] == null || layerData[i] == null) {
			return;	
		}
		else if (layerData[i].length != hudStyle[i].length) {		
			for (int t = 0; t < layerData[i].length; t++) {
				layerData[i][t] = null;
			}			
			layerData[i] = null;
			widgetFlags[i] = null;	
			cellLabels[i] = null;
			
			layerData[i] = new short[hudStyle[i].length][];
			
			for (int t = 0; t < hudStyle[i].length; t++) {
				layerData[i][t] = new short[hudStyle[i][t].length];
			}
			
			widgetFlags[i] = new short[layerData[i].length];
			
			cellLabels[i] = new String[layerData[i].length];
		} // fi
		
		for (int t = hudStyle[i].length - 1; t >= 0; t--) {
			for (int n = hudStyle[i][t].length - 1; n >= 0; n--) {
				layerData[i][t][n] = hudStyle[i][t][n];
			}
			
			widgetFlags[i][t] = 0;
			cellLabels[i][t] = null;
			
			
			if (layerData[i][t][0] == 2 && layerData[i][t][12] != -1) {
				cellLabels[i][t] = BaseCanvas.getText(layerData[i][t][12]);
			}
			else if (layerData[i][t][0] == 6 && layerData[i][t][12] != -1) {
				cellLabels[i][t] = BaseCanvas.getText(layerData[i][t][12]);
			}
			else {
				cellLabels[i][t] = null;
			}

		} // t

	}
	
	final static short getLayerValue(int i, int j, int k) {
		return layerData[i][j][k];		
	}
	
	private static void setLayerValue(int i, int j, int k, int c) {
		layerData[i][j][k] = (short) c;		
	}
	
	private static void refreshLayer(int i) {
		advanceAnimation(i, BaseCanvas.frameDelta);
	}

	
	private static void advanceAnimation(int layerIdx, int dt) {
		for (int cellIdx = 0; cellIdx < layerData[layerIdx].length; cellIdx++) {
			if (layerData[layerIdx][cellIdx][0] == 1) {
				if (layerData[layerIdx][cellIdx][10] != 0) {
					short[] cell;
					
					if ((cell = layerData[layerIdx][cellIdx])[10] != 0 && cell[6] < banks.length) {
						short bankIdx = cell[6];
						Sprite spriteBank = banks[bankIdx];
						short maskOrSeq = cell[8];
						short seqFrameIdx = cell[7];
						
						if (maskOrSeq >= 0 && spriteBank != null) {
							int elapsed = cell[12] + dt;
							
							if ((maskOrSeq & 0x600) != 0) {
								int seqIndex = maskOrSeq & ~0x600;
								int seqLen = spriteBank.getFrameCount(seqIndex);
								
								if (seqFrameIdx < seqLen - 1) {
									int frameDuration = spriteBank.getFrameDuration(seqIndex, seqFrameIdx) * beatsPerMinute;
									
									if (elapsed >= frameDuration) {
										elapsed = 0;
										cell[7] = (short) ((seqFrameIdx + 1) % seqLen);
									}
								}
								else {
									cell[12] = 1;
									if ((maskOrSeq & 0x400) != 0) {
										layerData[layerIdx][cellIdx][10] = 0;
									}
								}
							}
							else {
								int seqLen = spriteBank.getFrameCount(maskOrSeq);
								int frameDuration = spriteBank.getFrameDuration(maskOrSeq, seqFrameIdx) * beatsPerMinute;
								
								if (elapsed >= frameDuration) {
									elapsed = 0;
									cell[7] = (short) ((seqFrameIdx + 1) % seqLen);
								}
							}
							
							cell[12] = (short) elapsed;
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Draws screen layer.
	 */
	private static void drawLayer(int i, int offsetX, int offsetY) {
		drawLayerRange(i, offsetX, offsetY, 0, 32767);		
	}

	
	/**
	 * Draws range of cells
	 * 
	 * @param startCell cell idx to start at.
	 * @param endCell cell idx to end at.
	 */
	private static void drawLayerRange(int i, int offsetX, int offsetY, int startCell, int endCell) {
		
				
		int X = BaseCanvas.graphics.getClipX();
		int Y = BaseCanvas.graphics.getClipY();
		int width = BaseCanvas.graphics.getClipWidth();
		int height = BaseCanvas.graphics.getClipHeight();
		
		boolean drawn = false;		
		
		for (int c = 0; c < layerData[i].length; c++) {
			
			if (c < startCell) {
				continue;	// Next cell	
			}
			else if (c > endCell) {
				break;	
			}
			
			if (layerData[i][c][0] == 48) {
				if (layerData[i][c][8] == 1 && layerData[i][c][9] == 1) {
					
					int dx = 0;
					int dy = 0;
					
					int[] Q = { layerData[i][c][2], layerData[i][c][3], layerData[i][c][6], layerData[i][c][7] };
					
					int QALEN = ((layerData[i][c][12] < 2) ? layerData[i][c][7] / layerData[i][c][13] : layerData[i][c][6] / layerData[i][c][13]);
					
					BaseCanvas.setClip(Q[0], Q[1], Q[2], Q[3]);
					
					int x = offsetX;
					int y = offsetY;
					
					int cont = c + 1;
					
					int sss = c;
					while (layerData[i][cont][0] != 48 || layerData[i][cont][8] != 0) {
						
						if (layerData[i][sss][12] == 0) {
							if (layerData[i][sss][11] == 0) {
								layerData[i][sss][10] = layerData[i][sss][7];
							}
							else if (layerData[i][sss][11] > layerData[i][sss][14]) {
								layerData[i][sss][10] -= QALEN;
	
								if (layerData[i][sss][10] <= 0) {
									layerData[i][sss][10] = 0;
								}
							}
							
							dy = layerData[i][sss][10];
						}
						else if (layerData[i][sss][12] == 1) {
							if (layerData[i][sss][11] == 0) {
								layerData[i][sss][10] = (short) -layerData[i][sss][7];
							}
							else if (layerData[i][sss][11] > layerData[i][sss][14]) {
								layerData[i][sss][10] += QALEN;
								
								if (layerData[i][sss][10] >= 0) {
									layerData[i][sss][10] = 0;									
								}
							}
							
							dy = layerData[i][sss][10];							
						}
						else if (layerData[i][sss][12] == 2) {
							if (layerData[i][sss][11] == 0) {
								layerData[i][sss][10] = layerData[i][sss][6];
							}
							else if (layerData[i][sss][11] > layerData[i][sss][14]) {
								layerData[i][sss][10] -= QALEN;
								
								if (layerData[i][sss][10] <= 0) {
									layerData[i][sss][10] = 0;
								}
							}
							
							dx = layerData[i][sss][10];
						}
						else if (layerData[i][sss][12] == 3) {
							if (layerData[i][sss][11] == 0) {
								layerData[i][sss][10] = (short) -layerData[i][sss][6];
							}
							else if (layerData[i][sss][11] > layerData[i][sss][14]) {
								layerData[i][sss][10] += QALEN;
								
								if (layerData[i][sss][10] >= 0) {
									layerData[i][sss][10] = 0;
								}
							}
							
							dx = layerData[i][sss][10];
						}
						
						
						
						x += dx;
						y += dy;
						
						drawCell(i, cont++, x, y);
						
						
						layerData[i][sss][11]++;
						
						if (cont == layerData[i].length - 1) {
							break;		
						}
						else {
							continue;	
						}
					}
				
					c = cont;
					
					BaseCanvas.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
				} // fi inout == 1 && iloop == 1
				

				if (layerData[i][c][8] == 1 && layerData[i][c][9] == 0) {
					
					int cont = c + 1;
					
					while (layerData[i][cont][0] != 48 || layerData[i][cont][8] != 0) {					
						
						cont++;
						if (cont == layerData[i].length - 1) {
							break;
						}
						else {
							continue;	
						}
					}
					
					c = cont;
					
				}

			} // fi type == INOUT
			else {				
				boolean v = drawCell(i, c, offsetX, offsetY);
				drawn = (drawn || v);
			}
		}
		
		if (drawn) {
			BaseCanvas.setClip(X, Y, width, height);
		}
		
	}

    private static boolean drawCell(int layer, int cell, int baseX, int baseY) {
        boolean isButtonEffect = false;
        short[] data = layerData[layer][cell];
        short cellType = data[0];
        boolean isVisibleX = data[2] + baseX < 328 && data[2] + baseX > -200;
        boolean isVisibleY = data[3] + baseY < 360 && data[3] + baseY > -200;
        boolean inView = isVisibleX && isVisibleY || currentState == 6;
        if (inView) {
            switch (cellType) {
                case 1:
                    if (data[10] != 0) {
                        Graphics gfx = BaseCanvas.graphics;
                        short[] cellData = layerData[layer][cell];
                        short bank = cellData[6];
                        int anim = cellData[8];
                        if ((anim & 0x600) != 0) {
                            anim &= ~0x600;
                        }
                        int flip = (widgetFlags[layer][cell] & 0x40) != 0 ? 1 : 0;
                        Sprite sp = banks[bank];
                        if (sp != null) {
                            int savedPalette = 0;
                            if (cellData[9] > 0) {
                                savedPalette = sp.getPalette();
                                sp.setPalette(cellData[9]);
                            }
                            if (anim < 0) {
                                short frame = cellData[7];
                                if (frame >= 0) {
                                    if (cellData[11] != 0) {
                                        BaseCanvas.beginEffect(18);
                                        BaseCanvas.setEffectLevel(BaseCanvas.effectLevel(cellData[11]));
                                    }
                                    sp.paint(gfx, frame, cellData[2] + baseX, cellData[3] + baseY, flip);
                                    if (cellData[11] != 0) {
                                        BaseCanvas.endEffect(18);
                                    }
                                }
                            } else {
                                int length = sp.getFrameCount(anim);
                                if (length == 0) {
                                    break;
                                }
                                sp.paintAnim(gfx, anim, BaseCanvas.tick % length,
                                        cellData[2] + baseX, cellData[3] + baseY, flip);
                            }
                            if (cellData[9] > 0) {
                                sp.setPalette(savedPalette);
                            }
                        }
                    }
                    break;
                case 2: {
                    String text = cellLabels[layer][cell];
                    if (text != null && data[13] != 0) {
                        Graphics gfx = BaseCanvas.graphics;
                        short[] cellData = layerData[layer][cell];
                        int x = cellData[2] + baseX;
                        int y = cellData[3] + baseY;
                        short boxWidth = cellData[6];
                        short boxHeight = cellData[7];
                        int layoutMode = cellData[10];
                        short wrapFlag = cellData[8];
                        short palette = cellData[9];
                        short textMode = cellData[11];
                        if (layoutMode >= 6) {
                            layoutMode += 2;
                        } else if (layoutMode >= 3) {
                            layoutMode++;
                        }
                        int column = layoutMode >> 2;
                        int row = layoutMode & 3;
                        int anchor = 0;
                        int textX = 0;
                        int textY = 0;
                        switch (row) {
                            case 0:
                                anchor = 16;
                                textY = y;
                                break;
                            case 1:
                                anchor = 2;
                                textY = y + (boxHeight >> 1);
                                break;
                            case 2:
                                anchor = 32;
                                textY = y + boxHeight;
                                break;
                            default:
                                break;
                        }
                        switch (column) {
                            case 0:
                                anchor |= 4;
                                textX = x;
                                break;
                            case 1:
                                anchor |= 1;
                                textX = x + (boxWidth >> 1);
                                break;
                            case 2:
                                anchor |= 8;
                                textX = x + boxWidth;
                                break;
                            default:
                                break;
                        }
                        currentText = text;
                        useDefaultFont();
                        int savedPalette = currentFont.getPalette();
                        if (palette >= 0) {
                            currentFont.setPalette(palette);
                        }
                        if (textMode == 2) {
                            parseInlineMarkers(boxWidth);
                            short[] lines = currentFont.wrapText(currentText, boxWidth);
                            currentFont.drawWrapped(gfx, currentText, lines, textX, textY, 0, -1, anchor);
                        } else if (textMode == 3) {
                            // Marquee: text wider than the box scrolls back and forth
                            useDefaultFont();
                            String marqueeText = currentText;
                            int drawAnchor = 0;
                            int anchorX = 0;
                            int anchorY = 0;
                            int clipX = BaseCanvas.graphics.getClipX();
                            int clipY = BaseCanvas.graphics.getClipY();
                            int clipWidth = BaseCanvas.graphics.getClipWidth();
                            int clipHeight = BaseCanvas.graphics.getClipHeight();
                            switch (anchor) {
                                case 3:
                                    drawAnchor = 3;
                                    anchorX = x + (boxWidth >> 1);
                                    anchorY = y + (boxHeight >> 1);
                                    break;
                                case 6:
                                    drawAnchor = 6;
                                    anchorX = x;
                                    anchorY = y + (boxHeight >> 1);
                                    break;
                                case 10:
                                    drawAnchor = 10;
                                    anchorX = x + boxWidth;
                                    anchorY = y + (boxHeight >> 1);
                                    break;
                                case 17:
                                    drawAnchor = 17;
                                    anchorX = x + (boxWidth >> 1);
                                    anchorY = y;
                                    break;
                                case 20:
                                    drawAnchor = 20;
                                    anchorX = x;
                                    anchorY = y;
                                    break;
                                case 24:
                                    drawAnchor = 24;
                                    anchorX = x + boxWidth;
                                    anchorY = y;
                                    break;
                                case 33:
                                    drawAnchor = 33;
                                    anchorX = x + (boxWidth >> 1);
                                    anchorY = y + boxHeight;
                                    break;
                                case 36:
                                    drawAnchor = 36;
                                    anchorX = x;
                                    anchorY = y + boxHeight;
                                    break;
                                case 40:
                                    drawAnchor = 40;
                                    anchorX = x + boxWidth;
                                    anchorY = y + boxHeight;
                                    break;
                                default:
                                    break;
                            }
                            int marqueeY = anchorY - (currentFont.getHeight() >> 1);
                            currentFont.measure(marqueeText);
                            if (Sprite.lastWidth() > boxWidth) {
                                for (int i = 0; i < 20; i++) {
                                    if (entryKeys[i] != null) {
                                        entryElapsed[i] += BaseCanvas.frameDelta;
                                        currentFont.measure(entryKeys[i]);
                                        int textWidth = Sprite.lastWidth();
                                        if (!entryReverse[i]) {
                                            entryOffset[i]++;
                                        }
                                        if (entryReverse[i]) {
                                            entryOffset[i]--;
                                        }
                                        if (entryOffset[i] > textWidth - entryWidth[i] + 10) {
                                            entryReverse[i] = true;
                                        }
                                        if (entryOffset[i] < -10) {
                                            entryReverse[i] = false;
                                        }
                                        // Drop entries that have not been drawn for a while
                                        if (entryElapsed[i] - entryStart[i] >= 2000) {
                                            entryStart[i] = 0;
                                            entryElapsed[i] = 0;
                                            entryKeys[i] = null;
                                            entryWidth[i] = 0;
                                            entryHeight[i] = 0;
                                        }
                                    }
                                }
                                int slot = Integer.MIN_VALUE;
                                for (int i = 0; i < 20; i++) {
                                    if (entryKeys[i] != null && marqueeText.equals(entryKeys[i])) {
                                        slot = i;
                                        break;
                                    }
                                }
                                if (slot == Integer.MIN_VALUE) {
                                    int free = Integer.MIN_VALUE;
                                    for (int i = 0; i < 20; i++) {
                                        if (entryKeys[i] == null) {
                                            free = i;
                                            break;
                                        }
                                    }
                                    if (free != Integer.MIN_VALUE) {
                                        entryStart[free] = 0;
                                        entryElapsed[free] = 0;
                                        entryKeys[free] = marqueeText;
                                        entryWidth[free] = boxWidth;
                                        entryHeight[free] = 20;
                                        entryStart[free] += BaseCanvas.frameDelta;
                                        BaseCanvas.setClip(x, clipY, boxWidth, clipHeight);
                                        currentFont.drawString(gfx, marqueeText, x - entryOffset[free], marqueeY, 0);
                                        BaseCanvas.setClip(clipX, clipY, clipWidth, clipHeight);
                                    }
                                } else {
                                    entryStart[slot] += BaseCanvas.frameDelta;
                                    BaseCanvas.setClip(x, clipY, boxWidth, clipHeight);
                                    currentFont.drawString(gfx, marqueeText, x - entryOffset[slot], marqueeY, 0);
                                    BaseCanvas.setClip(clipX, clipY, clipWidth, clipHeight);
                                }
                            } else {
                                currentFont.drawString(gfx, marqueeText, anchorX, anchorY, drawAnchor);
                            }
                        } else if (textMode == 4) {
                            // Vertically scrolling text block
                            short[] lines = currentFont.wrapText(currentText, boxWidth);
                            int lineStep = currentFont.getLineHeight() + currentFont.getLineSpacing();
                            boolean overflows = true;
                            if (lines[0] * lineStep <= boxHeight + currentFont.getLineSpacing()) {
                                if (row == 1) {
                                    textY = y + (boxHeight + currentFont.getLineSpacing() - lines[0] * lineStep) / 2;
                                }
                                overflows = false;
                            }
                            if (!overflows) {
                                BaseCanvas.setClip(x, y, boxWidth, boxHeight);
                                currentFont.drawWrapped(gfx, currentText, lines, textX, textY, 0, -1, layoutMode);
                                BaseCanvas.setClip(0, 0, 128, 160);
                            } else {
                                int totalHeight = lines[0] * lineStep + boxHeight;
                                if (boxHeight > lines[0] * lineStep) {
                                    totalHeight += (boxHeight - lines[0] * lineStep) / 2;
                                }
                                if (lines[0] > 50) {
                                    int firstLine = 0;
                                    int lastLine = lines[0];
                                    while (firstLine < lines[0]) {
                                        if ((firstLine + 1) * lineStep <= frameIndex + loadStep - 2 * boxHeight / 2) {
                                            firstLine++;
                                            continue;
                                        }
                                        if (frameIndex > speed) {
                                            if (firstLine != 0 && firstLine != loadCounter) {
                                                int shift = (firstLine - loadCounter) * lineStep;
                                                loadStep += shift;
                                                frameIndex -= shift;
                                            }
                                            loadCounter = firstLine;
                                        }
                                        break;
                                    }
                                    for (; lastLine >= firstLine
                                            && (lastLine - 1) * lineStep >= frameIndex + boxHeight - 2 * boxHeight / 2; lastLine--) {}
                                    if (frameIndex <= Math.abs(speed)) {
                                        loadStep = 0;
                                    } else if (speed > 0 && (loadStep -= speed) < 0) {
                                        loadStep = 0;
                                    }
                                    BaseCanvas.setClip(x, y, boxWidth, boxHeight);
                                    currentFont.drawWrapped(gfx, currentText, lines, textX,
                                            textY + 1 * boxHeight / 2 - frameIndex, firstLine, lastLine, layoutMode);
                                    if (frameIndex + 50 * BaseCanvas.frameDelta / 1000
                                            >= totalHeight / 2 + 1 * boxHeight / 2 + currentFont.getLineSpacing()) {
                                        resetTextScroll();
                                    }
                                    if (lastSlot > 0) {
                                        if ((frameIndex += speed) < 0) {
                                            frameIndex = 0;
                                        }
                                    } else {
                                        lastSlot += BaseCanvas.frameDelta;
                                    }
                                    BaseCanvas.setClip(0, 0, 128, 160);
                                } else {
                                    BaseCanvas.setClip(x, y, boxWidth, boxHeight);
                                    if (frameIndex < totalHeight && frameIndex + boxHeight >= totalHeight + boxHeight / 2) {
                                        currentFont.drawWrapped(gfx, currentText, lines, textX,
                                                textY + totalHeight - frameIndex, 0, -1, layoutMode);
                                    } else {
                                        currentFont.drawWrapped(gfx, currentText, lines, textX,
                                                textY - frameIndex, 0, -1, layoutMode);
                                    }
                                    if (frameIndex + 50 * BaseCanvas.frameDelta / 1000 >= totalHeight) {
                                        resetTextScroll();
                                    }
                                    if (lastSlot > 0) {
                                        frameIndex += speed;
                                    } else {
                                        lastSlot += BaseCanvas.frameDelta;
                                    }
                                    BaseCanvas.setClip(0, 0, 128, 160);
                                }
                            }
                        } else {
                            if (textMode == 5 && wrapFlag == 1) {
                                currentFont.measure(currentText);
                                if (Sprite.lastWidth() > boxWidth) {
                                    useDefaultFont();
                                }
                            }
                            parseInlineMarkers(boxWidth);
                            currentFont.drawString(gfx, currentText, textX, textY, anchor);
                        }
                        currentFont.setPalette(savedPalette);
                        currentFont = previousFont;
                    }
                    break;
                }
                case 3:
                    dispatchScreen(layer, 14, cell);
                    break;
                case 4:
                    if (data[15] != 0) {
                        BaseCanvas.graphics.setColor(
                                (data[8] & 255) << 24 | (data[9] & 255) << 16 | (data[10] & 255) << 8 | data[11] & 255);
                        BaseCanvas.fillRect(BaseCanvas.graphics,
                                data[2] + baseX, data[3] + baseY, data[6], data[7]);
                    }
                    break;
                case 5:
                    if (data[8] != 0) {
                        int argb1 = (data[10] & 255) << 24 | (data[11] & 255) << 16 | (data[12] & 255) << 8
                                | data[13] & 255;
                        int argb2 = (data[14] & 255) << 24 | (data[15] & 255) << 16 | (data[16] & 255) << 8
                                | data[17] & 255;
                        int anchor = 16;
                        switch (data[9]) {
                            case 0:
                                anchor = 16;
                                break;
                            case 1:
                                anchor = 32;
                                break;
                            case 2:
                                anchor = 4;
                                break;
                            case 3:
                                anchor = 8;
                        }

                        if ((data[10] & 255) == 255 && (data[14] & 255) == 255) {
                            BaseCanvas.fillGradient(BaseCanvas.graphics,
                                    data[2] + baseX,
                                    data[3] + baseY,
                                    data[6],
                                    data[7],
                                    argb1,
                                    argb2,
                                    anchor);
                        } else {
                            BaseCanvas.fillGradientAlpha(BaseCanvas.graphics,
                                    data[2] + baseX,
                                    data[3] + baseY,
                                    data[6],
                                    data[7],
                                    argb1,
                                    argb2,
                                    anchor);
                        }
                    }
                    break;
                case 6:
                    if (data[11] != 0) {
                        drawWidget(layer, cell, baseX, baseY);
                    }
                    break;
                case 7:
                    isButtonEffect = true;
                    BaseCanvas.setClip(data[2], data[3], data[6], data[7]);
                    break;
                case 8:
                    dispatchScreen(layer, 13, 0);
                    break;
                case 43:
                    if (data[18] != 0) {
                        short[] cellData = layerData[layer][cell];
                        int[] viewport = new int[]{BaseCanvas.graphics.getClipX(), BaseCanvas.graphics.getClipY(),
                                BaseCanvas.graphics.getClipWidth(), BaseCanvas.graphics.getClipHeight()};
                        int[] orgRect = new int[]{cellData[2] + baseX, cellData[3] + baseY, cellData[9], cellData[10]};
                        short origBar = cellData[16];
                        short currBar = cellData[17];
                        int xOrig = orgRect[2] * origBar / 100;
                        int xCurr = orgRect[2] * currBar / 100;
                        int color = cellData[11] << 16 | cellData[12] << 8 | cellData[13];
                        if (currBar > origBar) {
                            BaseCanvas.graphics.setColor(color);
                            BaseCanvas.fillRect(BaseCanvas.graphics, orgRect[0], orgRect[1], xCurr, orgRect[3]);
                        }

                        {
                            Sprite sp = banks[cellData[6]];
                            int savedPalette = 0;
                            if (cellData[8] > 0) {
                                savedPalette = sp.getPalette();
                                sp.setPalette(cellData[8]);
                            }

                            BaseCanvas.setClip(orgRect[0], orgRect[1], xOrig, orgRect[3]);
                            sp.paint(BaseCanvas.graphics, cellData[7], cellData[2] + baseX, cellData[3] + baseY, 0);
                            sp.setPalette(savedPalette);
                            BaseCanvas.setClip(viewport[0], viewport[1], viewport[2], viewport[3]);
                        }
                    }
                    break;
                case 46: {
                    short[] cellData = layerData[layer][cell];
                    int[] viewport = new int[]{BaseCanvas.graphics.getClipX(), BaseCanvas.graphics.getClipY(),
                            BaseCanvas.graphics.getClipWidth(), BaseCanvas.graphics.getClipHeight()};
                    Sprite sp = banks[cellData[6]];
                    int savedPalette = sp.getPalette();
                    sp.setPalette(cellData[8]);
                    sp.paint(BaseCanvas.graphics, cellData[7], cellData[2] + baseX, cellData[3] + baseY, 0);
                    sp.setPalette(savedPalette);
                    short maxX = cellData[26];
                    short minX = cellData[25];
                    short current = cellData[27];
                    boolean isReversed = cellData[28] > 0;
                    // Fill ratio in 20.12 fixed point
                    int ratio = (current - minX << 12) / (maxX - minX);
                    switch (cellData[12]) {
                        case 0: {
                            int fill = BaseCanvas.fromFixed(ratio * cellData[10]);
                            if (isReversed) {
                                barBounds[0] = cellData[2] + cellData[10] - fill + baseX;
                                barBounds[1] = cellData[3] + baseY;
                                barBounds[2] = fill;
                                barBounds[3] = cellData[11];
                                break;
                            }
                            barBounds[0] = cellData[2] + baseX;
                            barBounds[1] = cellData[3] + baseY;
                            barBounds[2] = fill;
                            barBounds[3] = cellData[11];
                            break;
                        }
                        case 1: {
                            int fill = BaseCanvas.fromFixed(ratio * cellData[11]);
                            if (isReversed) {
                                barBounds[0] = cellData[2] + baseX;
                                barBounds[1] = cellData[3] + cellData[11] - fill + baseY;
                                barBounds[2] = cellData[10];
                                barBounds[3] = fill;
                                break;
                            }
                            barBounds[0] = cellData[2] + baseX;
                            barBounds[1] = cellData[3] + baseY;
                            barBounds[2] = cellData[10];
                            barBounds[3] = fill;
                            break;
                        }
                        default:
                            break;
                    }

                    boolean intersects = false;
                    int xi = 0;
                    int yi = 0;
                    int wi = 0;
                    int hi = 0;

                    if (viewport[0] + viewport[2] > barBounds[0]
                            && viewport[1] + viewport[3] > barBounds[1]
                            && viewport[0] < barBounds[0] + barBounds[2]
                            && viewport[1] < barBounds[1] + barBounds[3]) {
                        intersects = true;
                        if (viewport[0] < barBounds[0]) {
                            xi = barBounds[0];
                            if (viewport[0] + viewport[2] < barBounds[0] + barBounds[2]) {
                                wi = viewport[0] + viewport[2] - barBounds[0];
                            } else {
                                wi = barBounds[2];
                            }
                        } else {
                            xi = viewport[0];
                            if (viewport[0] + viewport[2] > barBounds[0] + barBounds[2]) {
                                wi = barBounds[0] + barBounds[2] - viewport[0];
                            } else {
                                wi = viewport[2];
                            }
                        }

                        if (viewport[1] < barBounds[1]) {
                            yi = barBounds[1];
                            if (viewport[1] + viewport[3] < barBounds[1] + barBounds[3]) {
                                hi = viewport[1] + viewport[3] - barBounds[1];
                            } else {
                                hi = barBounds[3];
                            }
                        } else {
                            yi = viewport[1];
                            if (viewport[1] + viewport[3] > barBounds[1] + barBounds[3]) {
                                hi = barBounds[1] + barBounds[3] - viewport[1];
                            } else {
                                hi = viewport[3];
                            }
                        }
                    }

                    if (intersects) {
                        BaseCanvas.setClip(xi, yi, wi, hi);
                        sp = banks[cellData[13]];
                        savedPalette = sp.getPalette();
                        sp.setPalette(cellData[15]);
                        sp.paint(BaseCanvas.graphics, cellData[14], cellData[2] + baseX, cellData[3] + baseY, 0);
                        sp.setPalette(savedPalette);
                        BaseCanvas.setClip(viewport[0], viewport[1], viewport[2], viewport[3]);
                        int thatImg = cellData[16];
                        int thatIndex = cellData[17];
                        int thatSeq = cellData[18];
                        boolean challengeScreen = (widgetFlags[layer][cell] & 4) != 0;
                        if (challengeScreen) {
                            if (cellData[22] != -1)
                                thatImg = cellData[22];
                            if (cellData[23] != -1)
                                thatIndex = cellData[23];
                            if (cellData[24] != -1)
                                thatSeq = cellData[24];
                        } else {
                            boolean stageScreen = (widgetFlags[layer][cell] & 1) != 0;
                            boolean horseScreen = (widgetFlags[layer][cell] & 2) != 0;
                            if (stageScreen || horseScreen) {
                                if (cellData[19] != -1)
                                    thatImg = cellData[19];
                                if (cellData[20] != -1)
                                    thatIndex = cellData[20];
                                if (cellData[21] != -1)
                                    thatSeq = cellData[21];
                            }
                        }
                        sp = banks[thatImg];
                        savedPalette = sp.getPalette();
                        sp.setPalette(thatSeq);
                        sp.paint(BaseCanvas.graphics, thatIndex, cellData[2] + baseX + wi, cellData[3] + baseY, 0);
                        sp.setPalette(savedPalette);
                    }

                    break;
                }
                case 47: {
                    short[] winbox = layerData[layer][cell];
                    if (winbox[13] != 0) {
                        if (winbox[6] >= 0) {
                            Sprite sp = banks[winbox[6]];
                            int savedPalette = sp.getPalette();
                            sp.setPalette(winbox[9]);
                            short anim = winbox[8];
                            if (anim < 0) {
                                short frame = winbox[7];
                                if (frame >= 0) {
                                    sp.paint(BaseCanvas.graphics, frame, winbox[2] + baseX, winbox[3] + baseY, 0);
                                }
                            } else {
                                int length = sp.getFrameCount(anim);
                                if (length == 0) {
                                    break;
                                }
                                int frame = BaseCanvas.tick % length;
                                sp.paintAnim(BaseCanvas.graphics, anim, frame, winbox[2] + baseX, winbox[3] + baseY, 0);
                            }
                            sp.setPalette(savedPalette);
                        }
                        if (winbox[10] > 0 && winbox[11] > 0) {
                            BaseCanvas.selectColor(1513239090);
                            BaseCanvas.drawBox(BaseCanvas.graphics, winbox[2] + baseX, winbox[3] + baseY,
                                    winbox[10], winbox[11]);
                        }
                    }
                    break;
                }
                default:
                    break;
            }

        }
        return isButtonEffect;
    }

    private static boolean isWidgetChecked(int screen, int widget) {
        if (getLayerValue(screen, widget, 11) != 0) {
            return true;
        }
        return false;
    }

    private static void setWidgetText(int screen, int widget, String text) {
        cellLabels[screen][widget] = text;
    }

    private static void setWidgetChecked(int screen, int widget, boolean checked) {
        layerData[screen][widget][11] = (short) (checked ? 1 : 0);
    }

    private static void clearSelectionFlag(int screen, int widget) {
        widgetFlags[screen][widget] &= ~1;
    }

    // Fills bounds with the widget's hit area, widened to at least 40x25
    private static void computeWidgetBounds(int[] bounds, int screen, int widget, int dx, int dy) {
        short[] data = layerData[screen][widget];
        int x = data[2] + dx;
        int y = data[3] + dy;
        boolean selected = (widgetFlags[screen][widget] & 1) != 0;
        short spriteIndex = data[6];
        Sprite sprite;
        if ((sprite = banks[spriteIndex]) != null) {
            short frame = selected ? data[9] : data[7];
            bounds[0] = sprite.getFrameX(frame) + x;
            bounds[1] = sprite.getFrameY(frame) + y;
            bounds[2] = sprite.getFrameWidth(frame) + bounds[0];
            bounds[3] = sprite.getFrameHeight(frame) + bounds[1];
            if (bounds[2] - bounds[0] < 40) {
                bounds[0] -= 40 - (bounds[2] - bounds[0]) / 2;
                bounds[2] += 40 - (bounds[2] - bounds[0]) / 2;
            }
            if (bounds[3] - bounds[1] < 25) {
                bounds[1] -= 25 - (bounds[3] - bounds[1]) / 2;
                bounds[3] += 25 - (bounds[3] - bounds[1]) / 2;
            }
        }
    }

    private static void assignWidgetText(int screen, int widget, String text) {
        cellLabels[screen][widget] = text;
    }

    private static void drawWidget(int screen, int widget, int dx, int dy) {
        Graphics graphics = BaseCanvas.graphics;
        short[] data = layerData[screen][widget];
        computeWidgetBounds(barBounds, screen, widget, dx, dy);
        boolean selected = widget == cursorRows[cursorIndex];
        short spriteIndex = data[6];
        short palette = selected ? data[10] : data[8];
        short frame = selected ? data[9] : data[7];
        Sprite sprite;
        if ((sprite = banks[spriteIndex]) != null) {
            int savedPalette = 0;
            if (palette > 0) {
                savedPalette = sprite.getPalette();
                sprite.setPalette(palette);
            }
            sprite.paint(graphics, frame, data[2] + dx, data[3] + dy, 0);
            if (palette > 0) {
                sprite.setPalette(savedPalette);
            }
            if (cellLabels[screen][widget] != null) {
                currentText = cellLabels[screen][widget];
                useDefaultFont();
                short fontPalette = data[18];
                int savedFontPalette = 0;
                if (fontPalette >= 0) {
                    savedFontPalette = currentFont.getPalette();
                    currentFont.setPalette(fontPalette);
                }
                if (data[14] == 1) {
                    // multi-line text wrapped to 128 pixels
                    parseInlineMarkers(128);
                    short[] lines = currentFont.wrapText(currentText, 128);
                    currentFont.drawWrapped(graphics, currentText, lines, data[2] + dx + data[16], data[3] + dy + data[17], 0, -1, 3);
                } else {
                    currentFont.drawString(graphics, currentText, data[2] + dx + data[16], data[3] + dy + data[17], 3);
                }
                if (fontPalette >= 0) {
                    currentFont.setPalette(savedFontPalette);
                }
            }
        }
    }

    private static void useDefaultFont() {
        previousFont = currentFont;
        currentFont = fontBank[0];
    }

    private static void resetTextScroll() {
        frameIndex = 0;
        lastSlot = 0;
        loadStep = 0;
    }

    // Replaces each "^NN" in the current text with padding and records code, line and x position
    private static int[] parseInlineMarkers(int width) {
        for (int i = inlineMarkers.length - 1; i >= 0; i--) {
            inlineMarkers[i] = -1;
        }
        int marker = 0;
        for (int pos = 0; pos < currentText.length(); pos++) {
            char ch = currentText.charAt(pos);
            if (ch == '^') {
                int code;
                try {
                    code = Integer.parseInt(currentText.substring(pos + 1, pos + 3));
                } catch (NumberFormatException ex) {
                    code = -1;
                }
                int padCount;
                int padWidth = (padCount = 128 / currentFont.getCharWidth() + (128 % currentFont.getCharWidth() != 0 ? 3 : 2)) * currentFont.getCharWidth();
                String head = currentText.substring(0, pos);
                for (int k = 0; k < padCount; k++) {
                    head = new StringBuffer().append(head).append('\u00a0').toString();
                }
                short[] lines = currentFont.wrapText(head, width);
                inlineMarkers[marker] = code;
                inlineMarkers[marker + 1] = lines[0];
                inlineMarkers[marker + 2] = lines[lines[0] << 1] - (padWidth >> 1);
                currentText = new StringBuffer().append(head).append(currentText.substring(pos + 3)).toString();
                marker += 3;
            }
        }
        return inlineMarkers;
    }

    private static boolean isInside(int x, int y, int left, int top, int right, int bottom) {
        if (x >= left && x <= right && y >= top && y <= bottom) {
            return true;
        }
        return false;
    }

    public static boolean containsPoint(int x, int y, int[] rect) {
        if (rect.length != 4) {
            return false;
        }
        if (x >= rect[0] && x <= rect[2] && y >= rect[1] && y <= rect[3]) {
            return true;
        }
        return false;
    }

    private static void clearSelectionFlags() {
        if (layerData != null) {
            for (int screen = 0; screen < layerData.length; screen++) {
                clearScreenSelectionFlags(screen);
            }
        }
    }

    private static void clearScreenSelectionFlags(int screen) {
        if (layerData[screen] != null) {
            for (int widget = 0; widget < layerData[screen].length; widget++) {
                if (getType(screen, widget) == 6) {
                    clearSelectionFlag(screen, widget);
                }
            }
        }
    }

    private static void setWidgetTextId(int screen, int widget, int textId) {
        if (textId >= 0) {
            cellLabels[screen][widget] = BaseCanvas.getText(textId);
            return;
        }
        cellLabels[screen][widget] = "";
    }

    // Moves the menu selection up or down, wrapping around
    private static void updateSelection() {
        if (selectionDelay > 0) {
            selectionDelay--;
        }
        if (selectionDelay <= 0) {
            if (cursorDirection != 1 && cursorDirection != 8) {
                if (cursorDirection == 2 || cursorDirection == 14) {
                    startSound(28, false);
                    if (++cursorIndex >= cursorRows.length) {
                        cursorIndex = 0;
                    }
                }
            } else {
                startSound(28, false);
                if (--cursorIndex < 0) {
                    cursorIndex = cursorRows.length - 1;
                    return;
                }
            }
        }
    }

    private static void playSoundEffect(int sound) {
        if (musicEnabled) {
            int priority = getSoundPriority(sound) & 0xff;
            if (isSoundPlaying() && !isMusic(currentSound)) {
                stopAndResetVolume();
            }
            if (!isPlaying(sound)) {
                requestSound(sound, priority, false);
            }
        }
    }

    // Sounds 0 to 4 are music tracks
    private static boolean isMusic(int sound) {
        if (sound >= 0 && sound <= 4) {
            return true;
        }
        return false;
    }

    private static void stopMusic() {
        int sound;
        if (isMusicPlaying(currentSound) && isPlaying(sound = currentSound) && isMusic(sound)) {
            stopAndResetVolume();
            currentMusic = -1;
        }
    }

    private static boolean isMusicPlaying(int sound) {
        try {
            if (!isPlaying(sound)) {
                return false;
            }
            if (currentSound <= 4) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    public static void requestSound(int sound) {
        startSound(sound, false);
    }

    public static void triggerSound(int sound) {
        startSound(sound, false);
    }

    private static void startSound(int sound, boolean force) {
        if (sound >= 0 && sound < 33 && soundEnabled && queuedSound == -1) {
            if (sound == 28) {
                playingMenuClick = true;
            } else {
                playingMenuClick = false;
            }
            int priority = getSoundPriority(sound);
            if (!force && (!isPlaying() || priority >= currentSoundPriority)) {
                if (sound > 4 && (!isPlaying() || priority < currentSoundPriority)) {
                    if (!isMusicPlaying(currentSound)) {
                        if (isLoaded(sound)) {
                            requestSound(sound, priority, false);
                            return;
                        }
                        playingMenuClick = false;
                        return;
                    }
                    playingMenuClick = false;
                    return;
                }
                playingMenuClick = false;
                return;
            }
            if (sound == 27 || sound == 26 || sound == 28 || sound == 29 || sound == 23 || sound == 24 || sound == 20) {
                stopSoundEffect();
            }
            if (!isMusicPlaying(currentSound)) {
                lastRequestedSound = sound;
                if (isLoaded(sound)) {
                    requestSound(lastRequestedSound, priority, false);
                    return;
                }
                playingMenuClick = false;
                return;
            }
            playingMenuClick = false;
            return;
        }
    }

    private static boolean pollDevice() {
        try {
            Device.refresh();
        } catch (Exception ex) {}
        return false;
    }

    private static void stopSoundEffect() {
        if (currentSound > 4) {
            stopAndResetVolume();
            currentMusic = -1;
            lastRequestedSound = -1;
            fadeStart = -1;
            fadeSound = -1;
            musicFading = false;
        }
    }

    private static boolean isSoundPlaying() {
        try {
            return isPlaying();
        } catch (Exception ex) {
            return false;
        }
    }

    private static boolean isPlaying(int sound) {
        try {
            if (isPlaying() && currentSound == sound) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    private static int getSoundPriority(int sound) {
        switch (sound) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return 1;
            case 5:
            case 6:
            case 7:
            case 8:
            case 12:
            case 13:
            case 14:
            case 18:
            case 19:
            case 32:
                return 4;
            case 9:
            case 10:
            case 11:
            case 15:
            case 16:
            case 17:
            case 20:
            case 23:
            case 24:
                return 3;
            case 21:
            case 22:
            case 30:
            case 31:
                return 5;
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                return 2;
            default:
                return 9999;
        }
    }

    private static void queueSound(int sound, boolean flag, int value) {
        queuedSound = sound;
        queuedSoundDelay = value;
        queuedSoundForced = flag;
    }

    private static void setSlotValue(int slot, int value) {
        rowCounts[slot][0] = value;
    }

    static void startDefaultTransition() {
        startTransition(10, false);
    }

    static void startTransition(int duration, boolean flag) {
        if (!transitionActive) {
            transitionDuration = duration << 1;
            transitionTimer = 0;
            transitionActive = true;
            transitionUntilLanding = flag;
        }
    }

    private static void addStateFlags(int flags) {
        cameraFlags |= flags;
    }

    static void setMode(int newMode) {
        if (newMode != cameraMode) {
            cameraMode = newMode;
        }
    }

    private static void setOffset(int x, int y) {
        scrollVelocityX = x;
        scrollVelocityY = y;
    }

    private static void initVisibleEntities() {
        visibleEntities = new Clock[9][256];
        visibleCounts = new int[9];
        for (int i = 0; i < visibleCounts.length; i++) {
            visibleCounts[i] = 0;
        }
    }

    private static void clearVisibleEntities() {
        for (int i = 0; i < visibleCounts.length; i++) {
            visibleCounts[i] = 0;
        }
    }

    // Sorts the entities of a linked list into per-layer lists, keeping those near the screen
    private static void collectVisibleEntities(Entity entity) {
        for (; entity != null; entity = entity.next) {
            int layer = entity.layer;
            if (layer <= visibleCounts.length - 1) {
                int marginBefore = 150;
                int marginAfter;
                if (entity.type == 2) {
                    marginAfter = 278;
                } else {
                    marginAfter = 534;
                }
                if (entity.type == 10) {
                    marginBefore = 300;
                } else if (entity.type == 0 && isCinematicRunning()) {
                    marginBefore = 300;
                } else if (entity.wideRange) {
                    marginAfter = 1430;
                }
                int screenX = Entity.toScreenX(entity.posX);
                Entity.toScreenY(entity.posY);
                boolean nearScreen = screenX > -marginBefore && screenX < marginAfter;
                if (visibleCounts[layer] < visibleEntities[layer].length - 1
                        && (nearScreen || entity.type == 14 && entity.params[10] == 1 || entity.type == 12 && entity.params[12] == 1)) {
                    visibleEntities[layer][visibleCounts[layer]++] = (Clock) entity;
                }
            }
        }
    }

    private static String getEntryName(int index) {
        return PackNames.names[bankEntries[index][0]];
    }

    // Handles HUD events: 0 sets up, 2 updates, 5 reacts to input, 3 animates, 4 and 13 draw.
    private static void updateScreen(int mapped, int key) {
        if (mapped == 0) {
            clearSelectionFlags();
            updateTimeDisplay();

            clearNotice();
            if (isDuel()) {
                setLayerValue(11, 24, 13, 0);
                resetLaneButtons();
            } else {
                if (Actor.isFrozen()) {
                    setLayerValue(11, 4, 8, 19);
                } else {
                    setLayerValue(11, 4, 8, 20);
                }
            }
            if (isPhaseThree()) {
                setLayerValue(11, 20, 10, 1);
                clearBonusText();
                resetLaneButtons();
            } else {
                setLayerValue(11, 20, 10, 0);
            }
        }

        if (mapped == 2) {
            updateTimeDisplay();
            if (gearIconDirty
                && gameView.gear >= 0
                && (!isDuel())
                && (!isPhaseThree())) {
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
                        gearIconDirty = false;
                    }
                }
            }

            updateProgress(gameView.distance);

            if (gameView.raceState != 0) {
                if ((!gameView.stopped)
                    && gameView.stunTimer <= 0) {
                    if (!isTimeUp()) {
                        if (gameView.distance == gameView.zone.mark
                            && gameView.speedX > gameView.range.end) {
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
                                   && isPhaseThree()) {
                            setLayerValue(11, 19, 13, 1);
                            cellLabels[11][19] = BaseCanvas.getText(2054);
                            setLayerValue(11, 19, 9, 0);
                        }
                    }
                    applyRankIcon(gameView.getRank());
                }

                if (frameCounter == 10) {
                    setLayerValue(11, 19, 13, 0);
                }

                if (!isTopGear()) {
                    if (gameView.stage > 1
                        && !gameView.isRecovering()) {
                        setWidgetChecked(11, 17, true);
                    } else {
                        setWidgetChecked(11, 17, false);
                    }
                    if (!gameView.isFinished()) {
                        setWidgetChecked(11, 18, true);
                    } else {
                        setWidgetChecked(11, 18, false);
                    }
                } else {
                    setWidgetChecked(11, 17, false);
                    setWidgetChecked(11, 18, false);
                }
            }

            if (getLayerValue(11, 29, 11) == 30) {
                clearNotice();
            }

            if ((gameView.nearLeft || gameView.nearRight)
                && overlayState == -1) {
                showSideArrows();
            }

            if (gameView.halted || gameView.timedOut) {
                setLayerValue(11, 27, 11, 0);
                setLayerValue(11, 28, 11, 0);
            } else {
                showSideArrows();
            }

            if (locked) {
                startSound(29, false);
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
                        if (!pauseMenuShown) {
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
                        stopMusic();
                        lastRequestedSound = -1;
                        stopPlayer();
                        startSound(27, true);
                    } else {
                        startSound(27, false);
                    }
                    initLayout();
                    break;

                case 17:
                    boolean isWarning = gameView.stage > 1
                                        && (lastMapLevel % 10 > 0
                                            || tutorialSeen[0])
                                        && selectedWorld > 0
                                        && !gameView.boosting
                                        && gameView.state == 1
                                        && !gameView.timedOut
                                        && isTopGear();
                    if (isWarning) {
                        startSound(18, false);
                        gameView.boosting = true;
                        gameView.setAnimation(26, -1);
                    }
                    break;

                case 18:
                    if (!isTopGear()
                        && gameView.canAttack()
                        && !isTimeUp()) {
                        updateRankText();
                        gameView.performAttack();
                    }
                    break;

                case 21:
                    if (gameView.targetIndex == -1
                        && overlayState != 4) {
                        if (gameView.stunTimer <= 0
                            && !gameView.isRecovering()
                            && gameView.health > 0) {
                            startSound(5, false);
                            gameView.resetAttack();
                        } else {
                            startSound(32, false);
                        }
                    }
                    break;

                case 25:
                    if (isBlinking) {
                        startSound(18, false);
                        isBlinking = !isBlinking;
                        gameView.setAnimation(26, -1);
                    }

                    if ((!musicPlaying)
                        && (frameTicks > 0 && getLayerValue(11, 25, 11) == 1
                            || overlayState == 3)) {
                        musicPlaying = true;
                        frameTicks += 500;
                        frameCountSlot = frameDelay;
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
                            startSound(30, false);
                        } else {
                            startSound(31, false);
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
                            startSound(30, false);
                        } else {
                            startSound(31, false);
                        }
                    } else if (gameView.pendingSide == 0) {
                        gameView.pendingSide = 1;
                    }
                    break;
            }
        }

        if (mapped == 3) {
            advanceAnimation(11, BaseCanvas.frameDelta);
        }

        if (mapped == 4) {
            if (fuelTimer > 0) {
                fuelTimer -= frameStep;
                drawLayerRange(20, 0, 0, 0, 0);
            } else if (isTopGear()) {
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

            int span = finishLineX - startLineX;
            int animationId = getLayerValue(11, 1, 6);
            Sprite overviewBank = banks[animationId];
            int frameWidth = overviewBank.getFrameWidth(layerData[11][1][7]);
            int frameStartX = layerData[11][1][2] - frameWidth / 2;

            for (int idx = 0; idx < enemyCount; ++idx) {
                Actor mapActor = enemies[idx];
                int x = frameStartX + frameWidth * ((mapActor.posX + 2048 >> 12) - startLineX) / span;
                short frameIndex = getLayerValue(11, 1, 3);
                if (x > frameStartX + frameWidth) {
                    x = frameStartX + frameWidth;
                }

                if (mapActor == gameView) {
                    overviewBank.paint(BaseCanvas.graphics, 117, x, frameIndex, 0);
                } else if (!isDuel() || mapActor.strength <= 128) {
                    overviewBank.paint(BaseCanvas.graphics, 118, x, frameIndex, 0);
                } else {
                    int ownerX = frameStartX + frameWidth * ((gameView.posX + 2048 >> 12) - startLineX) / span;
                    if (x - ownerX < overviewBank.getFrameWidth(118)) {
                        x = ownerX + overviewBank.getFrameWidth(118);
                    }
                    overviewBank.paint(BaseCanvas.graphics, 118, x, frameIndex, 0);
                }
            }

            int posIdx = 0;
            while (posIdx < Clock.positionCount) {
                if (Clock.positions[posIdx] >= 0) {
                    int x = frameStartX + frameWidth * (Clock.positions[posIdx] - startLineX) / span;
                    short frameIndex = getLayerValue(11, 1, 3);
                    int spriteId = 61;
                    int dist;
                    if ((dist = Clock.positions[posIdx] - (gameView.posX + 2048 >> 12)) < 0) {
                        spriteId += 1;
                    } else if (dist < 1000 && frameCounter % 2 == 0) {
                        spriteId += 2;
                    }
                    overviewBank.paint(BaseCanvas.graphics, spriteId, x, frameIndex, 0);
                }
                ++posIdx;
            }

            int bulletIdx = 0;
            while (bulletIdx < Clock.bulletCount) {
                if (Clock.bullets[bulletIdx] != null) {
                    Actor bullet = Clock.bullets[bulletIdx];
                    int x = frameStartX + frameWidth * ((bullet.posX + 2048 >> 12) - startLineX) / span;
                    short frameIndex = getLayerValue(11, 1, 3);
                    overviewBank.paint(BaseCanvas.graphics, 61, x, frameIndex, 0);
                }
                ++bulletIdx;
            }

            int coinIdx = 0;
            while (coinIdx < Clock.coinCount) {
                if (Clock.coins[coinIdx] != null) {
                    Actor coin = Clock.coins[coinIdx];
                    int x = frameStartX + frameWidth * ((coin.posX + 2048 >> 12) - startLineX) / span;
                    short frameIndex = getLayerValue(11, 1, 3);
                    if (Clock.coins[coinIdx].strength > 0
                        && Clock.coins[coinIdx].posX > gameView.posX) {
                        overviewBank.paint(BaseCanvas.graphics, 136, x, frameIndex, 0);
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
            BaseCanvas.setClip(healthRenderX - healthFrameWidth / 2,
                                healthRenderY - healthFrameHeight / 2,
                                hpPercent * healthFrameWidth / 100,
                                healthFrameHeight);

            int drawFrame;
            if (gameView.isLowHealth()) {
                drawFrame = healthFrame + frameCounter % 2 + 1;
            } else {
                drawFrame = healthFrame + 1;
            }
            banks[healthAnimationId].paint(BaseCanvas.graphics, drawFrame, healthRenderX, healthRenderY, 0);

            BaseCanvas.setClip(0, 0, 128, 160);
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
            BaseCanvas.setClip(0, 0, 128, 160);
        }
    }

    private static void updateTimeDisplay() {
        updateTimerBar();

        String text;
        if (levelRow != null && levelRow[11] > 0) {
            text = formatTime(getTimeLimit() - raceElapsed, true);
            if (getTimeLimit() - raceElapsed <= 0 && !raceOver) {
                countLoaded();
                gameView.timedOut = true;
            }
        } else {
            text = formatTime(raceElapsed, true);
        }

        setWidgetText(11, 24, text);

        if (isDuel()) {
            String bonusText = formatTime(duelTimer, false);
            if (duelTimer <= 1000) {
                setLayerValue(11, 23, 9, frameCounter % 2 == 0 ? 8 : 0);
            } else {
                setLayerValue(11, 23, 9, 0);
            }
            setWidgetText(11, 23, bonusText);
        }

        setWidgetText(11, 3, new StringBuffer().append(lastScore).toString());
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
        if (overlayState == -1) {
            musicPlaying = false;
            frameTicks = duration;
            timerThreshold = threshold;
            frameCountSlot = duration;
            frameLimit = 2;
            setLayerValue(11, 25, 6, 31);
            setLayerValue(11, 25, 9, banks[31].getFrameIndex(frameLimit, banks[31].getFrameCount(frameLimit) - 1));
            updateTimerBar();
            frameTicks += frameStep;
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
        if (pauseMenuShown) {
            return;
        }
        if (frameTicks > 0 && frameCountSlot > 0) {
            if (frameTicks <= timerThreshold
                && getLayerValue(11, 25, 11) == 0) {
                setLayerValue(11, 25, 11, 1);
                frameCountSlot = frameTicks;
                if (!escaped && highlightedLevel == 1) {
                    setLayerValue(11, 25, 11, 0);
                }
            }
            if (getLayerValue(11, 25, 11) == 1) {
                short animationId = getLayerValue(11, 25, 6);
                int frame;
                int maxFrames;
                frame = (maxFrames = banks[animationId].getFrameCount(frameLimit)) * (frameCountSlot - frameTicks) / frameCountSlot;
                if (musicPlaying) {
                    frame = maxFrames * (frameDelay - frameCountSlot) / frameDelay;
                    frameCountSlot -= frameStep;
                }
                if (frame >= maxFrames) {
                    frame = maxFrames - 1;
                }
                if (getLayerValue(11, 25, 6) == 31) {
                    frame = frameCounter % maxFrames;
                }
                setLayerValue(11, 25, 7, banks[animationId].getFrameIndex(frameLimit, frame));
            }
            frameTicks -= frameStep;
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
            int xPos = baseX + 3 * target.zone.start / 1000;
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
        int markFrame = target.zone.mark / 1000 - 8;
        int markOffset = target.zone.mark % 1000 * 3 / 1000;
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
                cellLabels[11][19] = (level == 0) ? BaseCanvas.getText(2057) : BaseCanvas.getText(2060);
                setLayerValue(11, 19, 9, 0);
                break;
            case 2: case 3:
                cellLabels[11][19] = level == 0 ? BaseCanvas.getText(2055) : BaseCanvas.getText(2059);
                setLayerValue(11, 19, 9, 3);
                break;
            case 4:
                cellLabels[11][19] = (level == 0) ? BaseCanvas.getText(2056) : BaseCanvas.getText(2058);
                setLayerValue(11, 19, 9, 8);
                break;
            case 5:
                cellLabels[11][19] = (level == 0) ? BaseCanvas.getText(2057) : BaseCanvas.getText(2061);
                setLayerValue(11, 19, 9, 1);
                break;
        }

        if (rank == 4) {
            startSound(8, false);
            if (gameView.stage > 0) {
                startTransition(3, false);
            }
            channelMuted[gameView.stage] = true;
        } else if (rank == 2 || rank == 3) {
            comboReset = false;
            if (gainLevel > 4) {
                startSound(7, false);
            }
        } else {
            comboReset = false;
            if (gainLevel > 4) {
                startSound(6, false);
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
        if (isPhaseThree()) {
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
        setWidgetText(11, 31, text);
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
        gearIconDirty = true;
    }

    public static boolean isTimeUp() {
        if (isPhaseThree()) {
            try {
                int threshold = levelRow[10];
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

	private static void updateRoundState(int event, int startKey) {
		int levelNo = -1;

		if (event == 6) {
			levelScores[10] = 1;
			layerOffsets[10][1] = 700;
		}
		if (event == 7) {
			levelScores[10] = 2;
			layerOffsets[10][1] = 0;
		}

		if (event == 0) {

			firePressed = false;
			currentStage = 0;

			clearSelectionFlags();

			setWidgetText(10, 6, getText(1061 + unlockedItems[currentStage]));

			levelNo = unlockedItems[currentStage];
			if (levelNo == 4) {
				levelNo = 6;
			}else
			if (levelNo == 5) {
				levelNo = 7;
			}else
			if (levelNo == 6) {
				levelNo = 9;
			}


			int nStageScore = (int) itemStats[levelNo][2];
			setWidgetText(10, 10, replaceMarker(getText(1106), Integer.toString(nStageScore),'%')+" "+getText(2052));
			setLayerValue(10, 5, 7, levelNo + 72);

			setLayerValue(10, 5, 9, levelNo + 72);


			showStageName();

			setLayerValue(10, 17, 7, levelNo);

			firstStarFrame = 0;
			starsShownCount = 0;
			shakeFrames = 0;
			cursorDirection = -1;

			nextPhase = -1;

			flyInTargetX = getLayerValue(10, 17, 2);
			flyInTargetY = getLayerValue(10, 17, 3);
			setCursorPosition(17, flyInStartX, flyInStartY);  
            setCursorPosition(16, flyInStartX, flyInStartY + starOffsetY);  




			if(unlockedCount>1){
				setLayerValue(10, 13, 11, 0);
				setLayerValue(10, 14, 13, 0);
				setWidgetText(10, 15, getText(1028));
			} else{
				setLayerValue(10, 13, 11, 1);
				setLayerValue(10, 14, 13, 1);
				assignWidgetText(10, 15, getText(1075));

			}

		}
		
		if(event == 5){
			if (cursorDirection == 18) {
				if(unlockedCount>1 && currentStage+1 <unlockedCount)
				{
					// show the next selected stage
					startSound(27,false);

					firstStarFrame = 0;

			    	 setCursorPosition(17, flyInStartX, flyInStartY);  
			    	 setCursorPosition(16, flyInStartX, flyInStartY + starOffsetY);  
					currentStage++ ; 

					clearSelectionFlags();

					setWidgetText(10, 6, getText(1061 + unlockedItems[currentStage]));

					levelNo = unlockedItems[currentStage];
					if (levelNo == 4) {
						levelNo = 6;
					}else
					if (levelNo == 5) {
						levelNo = 7;
					}else
					if (levelNo == 6) {
						levelNo = 9;
					}


					int nStageScore = (int) itemStats[levelNo][2];
					setWidgetText(10, 10, replaceMarker(getText(1106), Integer.toString(nStageScore),'%')+" "+getText(2052));
					setLayerValue(10, 5, 7, levelNo + 72);
					showStageName();

					setLayerValue(10, 17, 7, unlockedItems[currentStage]);
					setLayerValue(10, 13, 11, 1);
					setLayerValue(10, 14, 13, 1);
					assignWidgetText(10, 15, getText(1075));


				}else{
					startSound(27,false);
					if(selectedLevel == 29 && canFire()){
						firePressed = true;
						openMenu(29);
					}else
						startKey = 12;
				}
			} else if (cursorDirection == 19 && isWidgetChecked(10, 13)) {
				startSound(27,false);
				startKey = 13;
			}

			switch(startKey){
				case 12:
					dispatchEvent(2023);
					break;
				case 13:
					resetLevelState();
					break;
				default:
					break;
			}
		}

		if (event == 2) {

			refreshLayer(currentGui);
			updateOverlay();
			
			int roundState = levelScores[10];

			switch(roundState) {

			 case 1:  
					layerOffsets[10][1] = 0;
					levelScores[10] = 0;
				break;
			default:
				break;
			}

			if (starsShownCount > 0 && starsShownCount > currentStage) {
				updateShake();
			}

			if (unlockedCount > 0 && starsShownCount < unlockedCount && currentStage == starsShownCount) {
				// the message is built but not handed to the trace hook
				new StringBuffer("-rece finished--s_stateFrameCounter ").append(frameCounter);
				BaseCanvas.debugLog();
				new StringBuffer("-rece finished--star1EffectFrameDT ").append(firstStarFrame);
				BaseCanvas.debugLog();

				if (firstStarFrame != 0) {
					boolean arrived;
					if (frameCounter - firstStarFrame > maxGuiShakesCount) {
						arrived = true;
					} else {
						// move the star from its start position towards the target
						int dx = flyInTargetX - flyInStartX;
						int dy = flyInTargetY - flyInStartY;
						int posX = flyInStartX + (frameCounter - firstStarFrame) * dx / maxGuiShakesCount;
						int posY = flyInStartY + (frameCounter - firstStarFrame) * dy / maxGuiShakesCount;
						setCursorPosition(17, posX, posY);
						setCursorPosition(16, posX, posY + starOffsetY);
						arrived = false;
					}
					if (arrived) {
						starsShownCount++;
						shakeFrames = 4;
						startSound(29, false);
						updateShake();
					}
				}

				short startFrame = getLayerValue(10, 7, 13);
				if (firstStarFrame == 0 && frameCounter > startFrame) {
					firstStarFrame = frameCounter;
				}
			}
		}
		
	}
	

	
	
	
	private static void showStageName()
	{
		int levelNo = unlockedItems[currentStage];
		int stageType = itemData[levelNo][3];

		int stageNameId = 0;
		if(stageType == 691)
			stageNameId = 1088;
		else if(stageType == 692)
			stageNameId = 1089;
		else if(stageType == 693)
			stageNameId = 1090;
		else if(stageType == 694)
			stageNameId = 1087;
		else if(stageType == 695)
			stageNameId = 1092;
		else if(stageType == 696)
			stageNameId = 1093;
		else if(stageType == 697)
			stageNameId = 1094;
		else if(stageType == 698)
			stageNameId = 1091;
		else if(stageType == 699)
			stageNameId = 1096;
		else if(stageType == 700)
			stageNameId = 1095;

		setWidgetText(10, 11, getText(stageNameId));

	}

	
	private static void setCursorPosition(int layerId, int newX, int newY)
	{
		int cursor_pos_x = 0;
		int cursor_pos_y = 0;

		cursor_pos_x = getLayerValue(10, layerId, 2);
		cursor_pos_y = getLayerValue(10, layerId, 3);


		setLayerValue(10, layerId, 2, newX);
		setLayerValue(10, layerId, 3, newY);

		cursor_pos_x = getLayerValue(10, layerId, 2);
		cursor_pos_y = getLayerValue(10, layerId, 3);
		new StringBuffer("---after change pos X ").append(cursor_pos_x);
		BaseCanvas.debugLog();
		new StringBuffer("---after change pos Y ").append(cursor_pos_y);
		BaseCanvas.debugLog();
	}
	
	private static void updateShake() {
		if (shakeFrames == 0) {
			return;
		}

		new StringBuffer("----guiShakesCountDown ").append(shakeFrames);
		BaseCanvas.debugLog();
		int shakeX = shakeFrames % 2 == 0 ? 4 : -4;
		int shakeY = shakeFrames % 2 == 0 ? 1 : -1;

		for (int i = 16; i <= 17; i++) {

			int item_pos_x = getLayerValue(10, i, 2);
			int item_pos_y = getLayerValue(10, i, 3);

			setLayerValue(10, i, 2, item_pos_x + shakeX);
			setLayerValue(10, i, 3, item_pos_y + shakeY);

		}

		shakeFrames--;

		return;
	}
	



	private static void handleOptionInput(int event) {

		if (event == 6) {
			
			levelScores[15] = 1;
			
		}
		if (event == 7) {
			levelScores[15] = 2;
			layerOffsets[15][1] = 0;
		}
		if (event == 2) { 
			advanceAnimation(currentGui, BaseCanvas.frameDelta);
			updateOverlay();
		}

	}

	private static void updateMapScreen(int event, int key)
	{
		if(event == 0){

			clearSelectionFlags();

			if(itemList == null){
				itemList = new CursorState();

				int itemCount = itemData.length;
				itemList.setItemCount(itemCount);
				CursorState cursorState = itemList;

				short[] cursorValue = layerData[12][2];
				cursorState.reset(); 
				cursorState.setMarginX(cursorValue[8]);
				cursorState.setItemWidth(cursorValue[9]);
				cursorState.setItemHeight(cursorValue[10]);
				cursorState.setMarginY(cursorValue[11]);
				cursorState.setStepX(cursorState.getItemWidth());
				cursorState.setStepY(cursorState.getItemHeight());
				cursorState.setHorizontal(cursorValue[12]==1);
				cursorState.setVertical(cursorValue[13]==1);

				{
					if(cursorState.isHorizontal())
					{
						cursorState.setOrientation(0);
					}else if(cursorState.isVertical())
					{
						cursorState.setOrientation(1);
					}else
					{
						cursorState.setOrientation(2);
					}
				}

				cursorState.setLooping(cursorValue[14]==1);
				itemList.layout();
			}

			int itemCount = itemData.length;
			int dstAreaSize = 0;
			int count = layerData[14].length;

			int itemHeight = itemList.getItemWidth();

			copyLayerData(0);
			copyLayerData(14);


			if (itemCount * count != layerData[0].length)
			{
				short[][] newCells = new short[itemCount * count][];
				short[] newFlags = new short[itemCount * count];
				String[] newLabels = new String[itemCount * count];
				for (int j = 0; j < layerData[0].length && j < itemCount * count; j++)
				{
					newCells[j] = layerData[0][j];
					newFlags[j] = widgetFlags[0][j];
					newLabels[j] = cellLabels[0][j];
				}
				layerData[0] = newCells;
				widgetFlags[0] = newFlags;
				cellLabels[0] = newLabels;
			}

			// build one copy of the item template per stage, each shifted by the item step
			for (int j = 0; j < itemCount; j++)
			{
				int mapIcon = getChunkValue(j, 3);
				int passTime = getChunkValue(j, 4); 

				setLayerValue(14, 1, 6, mapIcon);
				setLayerValue(14, 1, 7, passTime);
				setLayerValue(14, 2, 7, j);
				setLayerValue(14, 4, 9, j);

				if (j > 0)
				{
					for (int k = 0; k < count; k++)
					{
						setLayerValue(14, k, 2, getLayerValue(14, k, 2) + itemHeight);
					}
				}

				for (int k = 0; k < count; k++)
				{
					int itemIdx = k;
					int cell = dstAreaSize + k;
					layerData[0][cell] = null;
					layerData[0][cell] = new short[hudStyle[14][itemIdx].length];
					for (int b = 0; b < layerData[14][itemIdx].length; b++)
					{
						layerData[0][cell][b] = layerData[14][itemIdx][b];
					}

					widgetFlags[0][cell] = widgetFlags[14][itemIdx];
					if (cellLabels[14][itemIdx] != null)
					{
						cellLabels[0][cell] = new String(cellLabels[14][itemIdx]);
					}
				}
				dstAreaSize += count; 
			}

			refreshItemList();

			itemList.selectedIndex = equippedItem;

			itemList.scrollOffset = -itemList.selectedIndex * itemList.getItemWidth();
			itemList.targetOffset = -itemList.selectedIndex * itemList.getItemWidth();
		}


		if(event == 2){ 

			if(!screenVisible[2] && !screenVisible[3])
			{
				CursorState cursorState = itemList;
				int now = BaseCanvas.frameDelta;
				cursorState.update();

				int[] moveRect;

				short[] dst = layerData[12][17];

				moveRect = new int[4];
				moveRect[0] = dst[2];
				moveRect[1] = dst[3];
				moveRect[2] = dst[2] +  dst[6];
				moveRect[3] = dst[3] +  dst[7];

				itemList.setTouchArea(moveRect);

				if (bonusIndex == 0 && selectedItem != itemList.selectedIndex) {

					selectedItem = itemList.selectedIndex;

					showItemDetails(selectedItem);
				}


				if (bonusIndex == 1 && saveVersion != itemList.selectedIndex) {

					saveVersion = itemList.selectedIndex;
				}
			}

			setLayerValue(12, 23, 11, itemList.selectedIndex>0?1:0);
			setLayerValue(12, 22, 11, itemList.selectedIndex<itemList.getItemCount()-1?1:0);

			if(getLayerValue(12, 7, 14)>=2){
				setLayerValue(12, 7, 8,  getLayerValue(12, 7, 14)%2);
				setLayerValue(12, 7, 14,getLayerValue(12, 7, 14)-1);
			}

		}
		
		if(event ==  3){
			refreshLayer(currentGui);
		}
		

		if(event ==  5){

			int mapCellFrame = itemList.getItemWidth();

			if (cursorDirection != 10 && cursorDirection != 3) {
				if (cursorDirection != 12 && cursorDirection != 4) {
					if (cursorDirection != 11 && cursorDirection != 5 && cursorDirection != 18) {
						if (cursorDirection == 19) {
							startSound(26,false);
							if (bonusIndex == 0) {
								selectedItem = equippedItem;
								itemList.selectedIndex = selectedItem;
								itemList.snapToSelection();
								showItemDetails(selectedItem);
							}
							dispatchEvent(1001);
						} else if (cursorDirection == 17) {
							if (getItemFlag(selectedItem, 1) != 1 && getItemFlag(selectedItem, 0) == 0) {
								if (gold >= itemData[selectedItem][4] && getItemFlag(selectedItem, 0) == 0) {
									// buy the selected stage
									startSound(27,false);
									addScore(-itemData[selectedItem][4]);
									setItemFlag(selectedItem, 1, 1);
									showItemDetails(selectedItem);
									saveEconomy();
									setLayerValue(12, 7, 14, 12);
								} else {
									startSound(32,false);
									pushScreen(8, getText(1099), 0, null);
								}
							} else if (getItemFlag(selectedItem, 1) != 1) {
								startSound(32,false);
							}
						}
					} else {
						tryStartAttack();
					}
				} else {
					if(selectedItem <itemData.length-1){
						startSound(28,false);
					}
					key = 22;
				}
			} else {
				if(selectedItem >0)
				{
					startSound(28,false);
				}
				key = 23;
			}

			switch(key){
			  case 8:
				  tryStartAttack();
				  break;
			  case 9:
				  startSound(26,false);
				  if (bonusIndex == 0) {
					  selectedItem = equippedItem;
					  itemList.selectedIndex = selectedItem;
					  itemList.snapToSelection();
					  showItemDetails(selectedItem);
				  }
				  dispatchEvent(1001);
				  break;
			  case 12:
				  if (getItemFlag(selectedItem, 1) != 1 && getItemFlag(selectedItem, 0) == 0) {
					  if (gold >= itemData[selectedItem][4]) {
						  startSound(27,false);
						  addScore(-itemData[selectedItem][4]);
						  setItemFlag(selectedItem, 1, 1);
						  showItemDetails(selectedItem);
						  saveEconomy();
						  break;
					  }
					  startSound(32,false);
					  pushScreen(0, getText(1099), 0, null);
					  break;
				  }
				  if (getItemFlag(selectedItem, 1) != 1) {
					  startSound(32,false);
				  }
				  break;
			  case 22:
				  itemList.scrollBy(-mapCellFrame);
				  break;
			  case 23:
				  itemList.scrollBy(mapCellFrame);
				  break;
			  default:
				  break;
			}

		}


		if (event == 13) {
			int clip_x = itemList.getOffsetX();
			int clip_y = itemList.getOffsetY();
			int clip_width = 0;
			int clip_height = 0;

			drawLayer(0, clip_x, clip_y);



			clip_x = 0;
			clip_y = 0;
			clip_width = 128;
			clip_height = 160;
			BaseCanvas.setClip(clip_x,clip_y,clip_x+clip_width,clip_y+clip_height);


	}
}

    private static void handleMapEvent(int viewportIndex, int e) {
        if(viewportIndex == 0) {
            clearSelectionFlags();
            clearPlayerTimers();
            if(mapScrollOrigin == 0) {
                mapScrollOrigin = getLayerValue(32, mapLevelElements[0], 2);
            }
            int levelIndex;
            if(highlightedLevel != -1) {
                levelIndex = highlightedLevel;
            } else {
                levelIndex = nextAvailable(lastLevel);
            }
            if(!bonusShown) {
                mapPage = levelIndex / 10;
                cursorIndex = levelIndex;
            } else if(bonusShown) {
                bonusShown = false;
                mapPage = lastMapLevel / 10;
                cursorIndex = lastMapLevel;
            }
            if(lastStarTotal == 0) {
                lastStarTotal = countAllBits();
            }
            if(lastStarTotal == 0) {
                lastStarTotal = countAllBits();
            }
            setMapLevelStars();
            updateCountLabel();
            cursorRows = mapLevelElements;
            if(countAllBits() >= 13) {
                setLayerValue(32, 64, 10, 1);
            }
            if(countAllBits() >= 40) {
                setLayerValue(32, 110, 10, 1);
            }
        }
        if(viewportIndex == 2) {
            advanceAnimation(currentGui, BaseCanvas.frameDelta);
            advanceAnimation(0, BaseCanvas.frameDelta); 
        }
        if(viewportIndex == 3) {
            advanceAnimation(currentGui, BaseCanvas.frameDelta);
        }
        if(viewportIndex == 13) {
            BaseCanvas.setClip(0, 0, 128, 160);
        }
        if(viewportIndex == 5) {
            if (cursorDirection == 16) {
                if(mapPage > 0) {
                    e = 144;
                }
            } else if(cursorDirection == 17) {
                if(mapPage < 2) {
                    e = 145;
                }
            } else if(cursorDirection == 19) {
                startSound(27, false);
                requestState(11, false);
            }
            int oldIndex = cursorIndex;
            if(!isMapScrolling) {
                int prevRow = mapPage;
                if (cursorDirection == 16 && mapPage > 0 || cursorDirection == 17 && mapPage < 2) {
                    startSound(28, false);
                }
                if(!(prevRow == 1 && countAllBits() < 13 || prevRow == 2 && countAllBits() < 40)) {
                    short cell = -1;
                    switch(cursorDirection) {
                        case 1 :
                        case 8 :
                            cell = mapNeighbours[cursorIndex][ 0];
                            break;
                        case 2 :
                        case 14 :
                            cell = mapNeighbours[cursorIndex][ 1];
                            break;
                        case 3 :
                        case 10 :
                            cell = mapNeighbours[cursorIndex][ 2];
                            break;
                        case 4 :
                        case 12 :
                            cell = mapNeighbours[cursorIndex][ 3];
                            break;
                    }
                    if(cell != -1) {
                        if (cell == 0 || cell == 10 || cell == 20 || countCareerBits(cell - 1) > 0) {
                            if(cursorDirection == 1 || cursorDirection == 8 || cursorDirection == 2 || cursorDirection == 14 || cursorDirection == 3 || cursorDirection == 10 || cursorDirection == 4 || cursorDirection == 12) {
                                startSound(28, false);
                            }
                            cursorIndex = cell;
                        }
                    }
                    lastMapLevel = cursorIndex;

                    if(prevRow <= 0) {
                        mapPageCursor0 = cursorIndex;
                    } else if(prevRow < 2) {
                        mapPageCursor1 = cursorIndex;
                    } else {
                        mapPageCursor2 = cursorIndex;
                    }
                }
                if(oldIndex != cursorIndex) {
                    new StringBuffer("---- last_menuSelectIdx ").append(oldIndex).append(" s_menuSelectIdx ").append(cursorIndex).append(" TOTAL_BUTTON_SCROLL 30");
                    BaseCanvas.debugLog();
                    if(oldIndex < cursorIndex) {
                        if(cursorIndex == 10 || cursorIndex == 20) {
                            isMapScrolling = true;
                            isMapScrollRight = true;
                            mapPage++;
                        }
                        if(oldIndex == (cursorIndex - 30 + 1)) {
                            isMapScrolling = true;
                            isMapScrollRight = true;
                            mapPage = 2;
                        }
                    } else if(oldIndex > cursorIndex) {
                        if(cursorIndex == 9 || cursorIndex == 19) {
                            isMapScrolling = true;
                            isMapScrollRight = false;
                            mapPage--;
                        }
                        if(oldIndex == (cursorIndex + 30 - 1)) {
                            isMapScrolling = true;
                            isMapScrollRight = false;
                            mapPage = 0;
                        }
                    }
                    setWidgetTextId(32, 146, (2048 + mapPage));
                }
                if(cursorDirection == 5 || cursorDirection == 11 || cursorDirection == 18) {
                    int units = countAllBits();
                    if (mapPage == 1 && units < 13) {
                        setLayerValue(32, 63, 13, 1);
                        setWidgetText(32, 63, BaseCanvas.formatText(BaseCanvas.getText(4097), "13"));
                    } else {
                        setLayerValue(32, 63, 13, 0);
                        if(mapPage == 2 && units < 40) {
                           setLayerValue(32, 109, 13, 1);
                           setWidgetText(32, 109, BaseCanvas.formatText(BaseCanvas.getText(4097), "40"));
                        } else {
                            setLayerValue(32, 109, 13, 0);
                            selectedWorld = mapPage;
                            startSound(27, false);
                            int firstIdx = -1;
                            int lastIdx = -1;
                            for (int idx = 0; idx < levelTable.length; ++idx) {
                                if(levelTable[idx][0] == selectedWorld) {
                                    if(firstIdx == -1) {
                                        firstIdx = idx;
                                        lastIdx = idx;
                                    }
                                    ++lastIdx;
                                }
                            }
                            worldLevels = new int[lastIdx - firstIdx];
                            int idx = 0;
                            for (int j = 0; j < levelTable.length; ++j) {
                                if (levelTable[j][0] == selectedWorld) {
                                    worldLevels[idx++] = j;
                                }
                            }
                            selectedLevel = worldLevels[cursorIndex % 10];
                            BaseCanvas.debugLog();
                            highlightedLevel = selectedLevel;
                            requestState(15, false);
                        }
                    }            
                }
            }
            switch (e) {
                case 144:
                    if(!isMapScrolling) {
                        if(mapPage > 0) {
                            isMapScrolling = true;
                            isMapScrollRight = false;
                            mapPage--;
                            setMapLevelStars();
                            if (mapPage == 0) {
                                cursorIndex = mapPageCursor0;
                            }
                            if (mapPage == 1) {
                                if (countAllBits() < 13) {
                                    setLayerValue(32, 63, 13, 1);
                                    setWidgetText(32, 63, BaseCanvas.formatText(BaseCanvas.getText(4097), "13"));
                                } else {
                                    setLayerValue(32, 63, 13, 0);
                                    if (mapPageCursor1 != 0) {
                                        cursorIndex = mapPageCursor1;
                                    } else if(countAllBits() >= 13) {
                                        cursorIndex = mapPageCursor1 = 10;
                                    }
                                }
                            }
                            new StringBuffer("----------------left map --s_menuSelectIdx  ").append(cursorIndex); 
                            BaseCanvas.debugLog();
                            setWidgetTextId(32, 146, (2048 + mapPage));
                        }
                    }                
                    break;
                case 145:
                    if(!isMapScrolling) {
                        if(mapPage < 2) {
                            isMapScrolling = true;
                            isMapScrollRight = true;
                            mapPage++;
                            setMapLevelStars();
                            int units = countAllBits();
                            if (mapPage == 1 && units < 13) {
                                setLayerValue(32, 63, 13, 1);
                                setWidgetText(32, 63, BaseCanvas.formatText(BaseCanvas.getText(4097), "13"));
                            } else {
                                setLayerValue(32, 63, 13, 0);
                                if(mapPage == 2 && units < 40) {
                                    setLayerValue(32, 109, 13, 1);
                                    setWidgetText(32, 109, BaseCanvas.formatText(BaseCanvas.getText(4097), "40"));
                                } else {
                                    setLayerValue(32, 109, 13, 0);     
                                    if(mapPage == 1) {
                                        if (mapPageCursor1 != 0) {
                                            cursorIndex = mapPageCursor1;
                                        } else if(countAllBits() >= 13) {
                                            cursorIndex = mapPageCursor1 = 10;
                                        }
                                    }
                                    if(mapPage == 2) {
                                        if (mapPageCursor2 != 0) {
                                            cursorIndex = mapPageCursor2;
                                        } else if(countAllBits() >= 40) {
                                            cursorIndex = mapPageCursor2 = 20;
                                        }
                                    }
                                    new StringBuffer("----------------right map --s_menuSelectIdx  ").append(cursorIndex);
                                    BaseCanvas.debugLog();
                                }
                            }
                            setWidgetTextId(32, 146, (2048 + mapPage));
                        }
                    }
                    break;
                default:
            }
            updateCountLabel();
            if(mapPage == 1 && countAllBits() < 13 || mapPage == 2 && countAllBits() < 40) {
                setLayerValue(32, 143, 11, 0);
            } else {
                setLayerValue(32, 143, 11, 1);
            }
            lastMapLevel = cursorIndex;
        }
    }

    private static int nextAvailable(int s_menuItemIdx) {
        if(s_menuItemIdx < mapNeighbours.length - 1) {
            if (isUnlockLevel(s_menuItemIdx + 1)) {
                return s_menuItemIdx + 1;
            }
        }
        return s_menuItemIdx;
    }

    private static void updateCountLabel() {
        if(mapPage == 0 || mapPage == 2) {
            if(mapPage == 0) {
                setLayerValue(32, 144, 11, 0);
            } else if(mapPage == 2) {
                setLayerValue(32, 145, 11, 0);
            }            
        } else {
            setLayerValue(32, 145, 11, 1);
            setLayerValue(32, 144, 11, 1);
        }
        setWidgetText(32, 147, new StringBuffer().append(countSlotBits(mapPage)).append("/30").toString());
    }

    private static void handleSlideEvent(int frameIndex) {
        if(frameIndex == 0){
            clearScreenSelectionFlags(9);
            updateGoldText();
        }
        if(frameIndex == 6) {
            levelScores[9] = 1;
            layerOffsets[9][1] = -50;
        } 
        if(frameIndex == 7) {
            levelScores[9] = 2;
            layerOffsets[9][1] = 0;
        }

        if(frameIndex == 2) {
            updateGoldText();
            switch (levelScores[9]) {
                case 1:
                    layerOffsets[9][1] += BaseCanvas.frameDelta * 50 / 500;
                    if(layerOffsets[9][1] >= 0) {
                        layerOffsets[9][1] = 0;
                        levelScores[9] = 0;
                    }
                    break;

                case 2:
                    layerOffsets[9][1] -= BaseCanvas.frameDelta * 50 / 500;
                    if(layerOffsets[9][1] <= -50) {
                        showScreen(9, false, false);
                    }
                    break;
            }
        }
    }

    private static void applySlideState(boolean open, boolean animate) {
        boolean wasDrawn = screenVisible[9];
        if (animate) {
            levelScores[9] = 0;
            showScreen(9, open, false);
            if (open) {
                layerOffsets[9][1] = 0;
            }
        } else if (open != goldPanelOpen) {
            showScreen(9, open, true);
        } else if (open && !wasDrawn) {
            showScreen(9, open, false);
        }
        goldPanelOpen = open;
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
        setWidgetText(9, 3, s_goldText_block);
    }

    private static void handleConfirmEvent(int frameIndex, int e)
    {
        if(frameIndex == 0) {
            clearScreenSelectionFlags(2);
            setLocked(currentGui, true);
            setWidgetText(2, 3, dialogTitle);
            setWidgetText(2, 2, dialogText);
        }
        if(frameIndex == 3) {
            clearScreen();
        }

        if(frameIndex == 5) {
            if(cursorDirection == 11 || cursorDirection == 5 || cursorDirection == 18) {
                BaseCanvas.resetKeys();
                e = 4;
            }
            switch (e)
            {
            case 4:
                BaseCanvas.resetKeys();
                cursorDirection = -1;
                startSound(27, false);
                if(dialogStack[0][1] >= 0) {
                    handleKey(0);
                }
                showScreen(2, false, false);
                setLocked(currentGui, false);
                if(currentState == 17) {
                    queueSound(3, false, 7);
                }
                break;
            }
            if(e >= 0) {
                BaseCanvas.resetKeys();
            }
        }
    }

    private static void handleLevelSelectEvent(int frameIndex, int action) {
        if(frameIndex == 0) {
            clearScreenSelectionFlags(5);
            BaseCanvas.debugLog();
            setLocked(currentGui, true);
            setWidgetText(5, 1, dialogTitle);
            setWidgetText(5, 3, dialogText);
        }
        if(frameIndex == 3) {
            clearScreen();
        }
        if(frameIndex == 5) {
            if (cursorDirection == 11 || cursorDirection == 5 || cursorDirection == 18) {
                BaseCanvas.resetKeys();
                action = 2;
            } else if (cursorDirection == 19) {
                if(isWidgetChecked(5, 4)) {
                    BaseCanvas.resetKeys();
                    action = 4;
                }
            }
            switch (action) {
                case 2:
                    BaseCanvas.resetKeys();
                    cursorDirection = -1;
                    startSound(27, false);
                    if(dialogStack[0][1] >= 0) {
                        handleKey(0);
                    }
                    showScreen(5, false, false);
                    setLocked(currentGui, false);
                    break;
                case 4:
                    BaseCanvas.resetKeys();
                    cursorDirection = -1;
                    if(currentState == 7) {
                        startSound(27, false);
                    } else {
                        startSound(26, false);
                    }
                    if(dialogStack[0][1] >= 0) {
                        handleKey(1);
                    }
                    showScreen(5, false, false);
                    setLocked(currentGui, false);
                    break;
                default:
            }
            if(action >= 0) {
                BaseCanvas.resetKeys();
            }
        }
    }

    private static void handleTallyEvent(int frameIndex, int key) {
        if(frameIndex == 0) {
            clearScreenSelectionFlags(3);
            setWidgetText(3, 4, dialogTitle);
            setWidgetText(3, 5, dialogText);
            if(dialogLabel != null) {
                assignWidgetText(3, 2, dialogLabel);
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
                    lastRequestedSound = 27;
                    lastEffectId = 2;
                    break;
                case 3:
                    startSound(26, false);
                    showScreen(3, false, false);
                    if(dialogStack[0][1] >= 0) {
                            handleKey(1);
                    }
                    popScreen();
                    break;
            }
            if(key >= 0) {
                BaseCanvas.resetKeys();
            }
        }
    }

    private static void handleCountdownEvent(int frameIndex, int key)
    {
        if(frameIndex == 6) {
            levelScores[31] = 1;
            layerOffsets[31][0] = 300;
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
            layerOffsets[31][0] = 0;
        }
        if(frameIndex == 0) {
            clearScreenSelectionFlags(31);
            dispatchEvent(2022);
            firstStarFrame = 0;
            secondStarFrame = 0;
            thirdStarFrame = 0;
            endTick = 0;
            resetTimers();
            showLastScore(lastScore);
            initCountdownPanel();
        }

        if(frameIndex == 5) {
            if(cursorDirection == 11 || cursorDirection == 18) {
                key = 14;
                startSound(27, false);
            } else {
                if(cursorDirection == 19) {
                    if(isWidgetChecked(31, 13)) {
                        key = 13;
                        startSound(27, false);
                    }
                }
            }
            switch (key) {
                case 14:
                    if(unlockedCount > 0) {
                        startSound(27, false);
                        requestState(18, false);
                    } else {
                        startSound(27, false);
                        if(selectedLevel == 29 && canFire()) {
                            firePressed = true;
                            openMenu(29);
                        } else {
                            openMenu(17);
                        }
                    }
                    break;
                case 13:
                    startSound(27, false);
                    resetLevelState();
                    break;
            }
        }
 
        if(frameIndex == 2) {
            updateCountdownPanel();
            switch (levelScores[31]) {
                case 1:
                    BaseCanvas.debugLog();
                    layerOffsets[31][0] -= BaseCanvas.frameDelta * 600 / 500;
                    if(layerOffsets[31][0] <= 0) {
                        layerOffsets[31][0] = 0;
                        levelScores[31] = 0;
                    }
                    break;
                case 2:
                    layerOffsets[31][0] += BaseCanvas.frameDelta * 600 / 500;
                    if(layerOffsets[31][0] >= 300) {
                        showScreen(31, false, false);
                    }
                    break;
                case 0:
                    advanceAnimation(currentGui, BaseCanvas.frameDelta);
                    // The timer only runs down while armed.
                    if(countdownArmed && (startTick -= BaseCanvas.frameDelta) <= 0) {
                        endTick++;
                        resetTimers();
                    }
                    break;
            }
        }
    }

    private static void resetTimers() {
        if(endTick >= 0) {
            countdownArmed = false;
        } else {
            countdownArmed = true;
            startTick = 300;
        }
    }

    // Draws one step of a segment flying in; returns true once its 13 frames are over.
    private static boolean drawTickerSegment(int col, int row) {
        if((frameCounter - row) > 13) {
            return true;
        }
        int startX = (col - 1 << 7) / 2;
        short cellX = getLayerValue(31, 2 + (col - 1), 2);
        short cellY = getLayerValue(31, 2 + (col - 1), 3);
        int dx = cellX - startX;
        int dy = cellY + 30;
        int x = startX + (frameCounter - row) * dx / 13;
        int y = -30 + (frameCounter - row) * dy / 13;
        int alpha = 180 - ((frameCounter - row) * 100) / 13;
        banks[14].paint(BaseCanvas.graphics, 4 + (col - 1), x, y, alpha);
        return false;
    }

    private static void handleStartEvent(int frameIndex) {
        if(frameIndex == 0) {
            clearSelectionFlags();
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
                startSound(27, false);
                dispatchEvent(menuTextEvents[cursorIndex][1]);
            }
            if(dialogDepth == 0) {
                updateSelection();
            }
            if(cursorDirection == 19) {
                startSound(26, false);
                dispatchEvent(1001);
            }
        }
 
    }

    private static void handleSettingsEvent(int frameIndex, int key) {
        if(frameIndex == 0) {
            clearSelectionFlags();
            musicStartPending = false;
            if(hasUrlSupport()) {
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
                    startSound(27, false);
                    actionTicks = 0;
                    bonusActive = false;
                }
            }
            if(musicStartPending) {
                cooldownB++;
                if(cooldownB > 5) {
                    if(previousState == 11) {
                        playSoundEffect(3);
                    } else {
                        playSoundEffect(4);
                    }
                    musicStartPending = false;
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
            updateSelection();
            if(cursorDirection == 19) {
                if(previousState == 5) {
                    stopMusic();
                }
                startSound(26, false);
                dispatchEvent(1001);
            }
            switch (key) {
                case 6:
                    soundEnabled = !soundEnabled;
                    if(soundEnabled) {
                        if(!isMusicPlaying(currentSound)) {
                            startSound(27, false);
                        } else {
                            stopMusic();
                            bonusActive = true;
                        }
                    }
                    break;
                case 4:
                    musicEnabled = !musicEnabled;
                    if(musicEnabled) {
                        selectionDelay = 3;
                            if(previousState == 11) {
                                playSoundEffect(3);
                            } else {
                                playSoundEffect(4);
                            }
                        musicStartPending = true;
                    } else {
                        startSound(27, false);
                        stopMusic();
                    }
                    break;
                case 10:
                    startSound(26, false);
                    dispatchEvent(1001);
                    showScreen(17, false, false);
                    break;
                case 2:
                    if(dialogDepth == 0) {
                        startSound(27, false);
                        pushScreen(1, BaseCanvas.getText(1097), 9, BaseCanvas.getText(1037));
                    }
                    break;
            }
        }
    }

    private static void handleCoinEvent(int frameIndex) {
        if(frameIndex == 6) {
            layerOffsets[18][0] = 0;
            layerOffsets[18][1] = 0;
            levelScores[18] = 0;
        } 
        if(frameIndex == 7) {
            layerOffsets[18][0] = 0;
            layerOffsets[18][1] = 0;
            showScreen(18, false, false);
        }
        if(frameIndex == 0) {
            clearSelectionFlags();
            effectCounter = 0;
            coinShown = false;
            if(statusText != null) {
                setWidgetText(18, 1, statusText);        
            }
            layerData[18][2][10] = 0;
        }
        if(frameIndex == 2) {
            switch(levelScores[18]) {
                case 0:
                    effectCounter += BaseCanvas.frameDelta;
                    if(effectCounter >= 3000) {
                        showScreen(18, false, true);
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
  static {
    barBounds = new int[4];
  }

  private static void handleMenuEvent(int event) {
    if (event == 0) {
      clearScreenSelectionFlags(19);
      cursorIndex = 0;
    }

    if (event == 5) {
      if (cursorDirection != 5 && cursorDirection != 11 && cursorDirection != 18) {
        if (cursorDirection == 19) {
          startSound(26, false);
          pushScreen(1, BaseCanvas.getText(1048), 4, BaseCanvas.getText(1046));
        }
      } else {
        startSound(28, false);
      }

      updateSelection();
    }
  }

  private static void handleTutorialEvent(int event, int choice) {
    if (event == 0) {
      clearSelectionFlags();
      speed = 3;
      resetTextScroll();
    }

    if (event == 3) {
      advanceAnimation(currentGui, BaseCanvas.frameDelta);
    }

    if (event == 5) {
      if (nextPhase == 8 || nextPhase == 1 || nextPhase == 14 || nextPhase == 2) {
        speed = 3;
      }

      if (cursorDirection != 8 && cursorDirection != 1) {
        if (cursorDirection != 14 && cursorDirection != 2) {
          if (cursorDirection == 19) {
            if (firePressed) {
              return;
            }

            startSound(26, false);
            dispatchEvent(1001);
          } else if (cursorDirection == 18 && firePressed) {
            startSound(27, false);
            if (hasOperatorUrl) {
              pushScreen(1, BaseCanvas.getText(1105), 13, null);
            } else {
              openMenu(17);
            }
          }
        } else {
          if (actionDelay <= 0) {
            startSound(28, false);
          }

          choice = 5;
        }
      } else {
        if (actionDelay <= 0) {
          startSound(28, false);
        }

        choice = 4;
      }

      switch(choice) {
        case 2:
          startSound(26, false);
          dispatchEvent(1001);
          break;
        case 3:
          if (firePressed) {
            startSound(27, false);
            if (hasOperatorUrl) {
              pushScreen(1, BaseCanvas.getText(1105), 13, null);
            } else {
              openMenu(17);
            }
          }
          break;
        case 4:
          speed -= 6;
          break;
        case 5:
          speed += 6;
      }
    }
  }

  private static void handleStageSelectEvent(int event, int choice) {
    if (event == 0) {
      clearSelectionFlags();
    }

    if (event == 2) {
      setWidgetText(24, 7, BaseCanvas.getText(1104) + " " + (helpPageIndex + 1) + "/" + getHelpPageCount());
    }

    if (event == 3) {
      refreshLayer(currentGui);
    }

    if (event == 5) {
      if (cursorDirection != 10 && cursorDirection != 3) {
        if (cursorDirection != 12 && cursorDirection != 4) {
          if (cursorDirection == 19) {
            dispatchEvent(1001);
          }
        } else {
          choice = 5;
          startSound(28, false);
        }
      } else {
        choice = 4;
        startSound(28, false);
      }

      switch(choice) {
        case 4:
          helpPageIndex = (helpPageIndex + getHelpPageCount() - 1) % getHelpPageCount();
          showHelpPage(helpPageIndex);
          break;
        case 5:
          helpPageIndex = (helpPageIndex + 1) % getHelpPageCount();
          showHelpPage(helpPageIndex);
      }
    }
  }

  private static void handleHeroEvent(int event, int choice) {
    if (event == 0) {
      clearSelectionFlags();
      applySlideState(false, true);
      levelScores[20] = 0;
      setStage(0);
      carryFlag = false;
      cellLabels[11][13] = BaseCanvas.getText(2066);
      cellLabels[11][15] = BaseCanvas.getText(2067);
    }

    if (event == 2) {
      setWidgetChecked(20, 2, !pauseMenuShown);
      if (pauseMenuShown) {
        gameView.halted = true;
      } else {
        int roomIndex;
        if (overlayState == 0 && !escaped) {
          roomIndex = 0;
        } else {
          roomIndex = 1;
        }

        setLayerValue(11, 16, 10, roomIndex);
        if (getLayerValue(20, 3, 11) == 1 && frameCounter > 1) {
          if (isCinematicRunning()) {
            setLayerValue(20, 0, 10, 0);
            setWidgetChecked(20, 1, false);
          } else {
            setLayerValue(20, 0, 10, 1);
            setWidgetChecked(20, 1, true);
            setWidgetChecked(20, 3, false);
          }
        }

        if (gameView == null) {
          return;
        }

        if (gameView.startDelay <= 0) {
          boolean exitReady;
          if ((widgetFlags[20][2] & 4) == 0 && isWidgetChecked(20, 2)) {
            computeWidgetBounds(barBounds, 20, 2, 0, 0);
            exitReady = isInside(mapCamX, mapCamY, barBounds[0], barBounds[1], barBounds[2], barBounds[3]) && isMaskSet(bonusTarget);
          } else {
            exitReady = false;
          }

          if (exitReady) {
            ducked = true;
            gameView.halted = false;
            if (!carryFlag) {
              carryFlag = !carryFlag;
            }
          } else if (ducked) {
            ducked = false;
            gameView.halted = true;
          }

          if (gainLevel < stageTable.length - 1) {
            gameView.update(frameStep);
            drawPlayerStatus(gameView);
          } else {
            gameView.idle();
          }
        }

        if (gainLevel < stageTable.length) {
          if (Actor.isAutoMode() && gainLevel >= 3) {
            float enemyHp = gameView.zone.start;
            float maxHp = gameView.zone.end;
            float distance = (enemyHp - maxHp >= 0.0F ? enemyHp - maxHp : -(enemyHp - maxHp)) / 2.0F + gameView.zone.start;
            gameView.distance = (int) distance;
          } else {
            updateProgress(gameView.distance);
          }

          cellLabels[11][12] = (new StringBuffer()).append(gameView.distance).toString();
        }

        if (!carryFlag) {
          return;
        }

        switch (levelScores[20]) {
          case 0:
            setWidgetChecked(20, 1, true);
            setLayerValue(20, 0, 8, stageTable[gainLevel][2]);
            fuelTimer -= frameStep;
            if (fuelTimer <= 0) {
              ++gainLevel;
              if (gainLevel >= stageTable.length) {
                dispatchEvent(2000);
                updateRankText();
                startSound(8, false);
                showScreen(20, false, false);
                gameView.finish();

                for (int enemyIndex = 0; enemyIndex < enemyCount; ++enemyIndex) {
                  enemies[enemyIndex].setMode(1);
                  if (!isPlainRace()) {
                    enemies[enemyIndex].setLane(enemyIndex);
                  }

                  enemies[enemyIndex].halted = false;
                  if (isDuel()) {
                    enemies[enemyIndex].startDelay = 0;
                    enemies[enemyIndex].distance = 1000;
                    if (!enemies[enemyIndex].scripted) {
                      Actor.acceleration = gameView.kind >= 2 && gameView.kind <= 4 ? 8192 : 12288;
                    }
                  } else {
                    enemies[enemyIndex].startDelay = (enemies[enemyIndex].distance - enemies[enemyIndex].motion.offset) * 1000 / enemies[enemyIndex].pace;
                  }
                }

                cellLabels[11][15] = BaseCanvas.getText(2052);
                fuelTimer = 1000;
              } else {
                setStage(gainLevel);
                if (stageTable[gainLevel][1] == 1) {
                  gameView.setRankSprite(mapRankToId(gameView.getRank()));
                  resetTimer();
                  setWidgetChecked(20, 2, false);
                }
              }
            }
        }
      }
    }

    if (event == 4) {
      if (!isCinematicRunning() && !pauseMenuShown) {
        drawLayerRange(11, 0, 0, 6, 16);
        if (!escaped && overlayState == 0) {
          drawLayerRange(21, 0, 0, 3, 3);
        }
      }
    }

    if (event == 5) {
      if (gameView == null) {
        return;
      }

      if (screenVisible[35]) {
        return;
      }

      if (currentState != 5) {
        return;
      }

      if (cursorDirection != 5 && cursorDirection != 11) {
        if (nextPhase == 5 || nextPhase == 11 || !carryFlag) {
          gameView.velocity = 0;
          gameView.halted = true;
        }
      } else {
        choice = 2;
      }

      if (cursorDirection == 19) {
        choice = 1;
        cursorDirection = -1;
      } else if (cursorDirection == 18) {
        choice = 3;
      }

      switch (choice) {
        case 1:
          if (isPlaying()) {
            stopMusic();
            lastRequestedSound = -1;
            stopPlayer();
            startSound(27, true);
          } else {
            startSound(27, false);
          }
          initLayout();
          break;
        case 2:
          if (overlayState == 0) {
            escaped = true;
          }

          gameView.halted = false;

          if (!carryFlag) {
            carryFlag = !carryFlag;
          }
          break;
        case 3:
          if (currentCinematic >= 0) {
            applyHudIndex(currentCinematic);
          }
      }
    }
  }

  private static void setStage(int stage) {
    gainLevel = stage;
    fuelTimer = stageTable[stage][0];
    if (stage > 0 && stage < 4) {
      startSound(25, false);
    } else if (stage == 4) {
      startSound(8, false);
    }
  }

  private static void handleSpawnEvent(int event) {
    if (event == 6) {
      layerOffsets[7][0] = 0;
      layerOffsets[7][1] = 0;
      levelScores[7] = 0;
    }

    if (event == 7) {
      layerOffsets[7][0] = 0;
      layerOffsets[7][1] = 0;
      showScreen(7, false, false);
      popScreen();
    }

    if (event == 0) {
      clearScreenSelectionFlags(7);
      setLocked(currentGui, true);
      duckCounter = 0;
    }

    if (event == 2) {
      switch (levelScores[7]) {
        case 0:
          if (duckCounter < 200) {
            duckCounter += BaseCanvas.frameDelta;
          }

          if (duckCounter >= 200 && isMaskSet(mapScale) && isInside(mapCamX, mapCamY, barBounds[0], barBounds[1], barBounds[2], barBounds[3])) {
            if (dialogStack[0][1] >= 0) {
              handleKey(0);
            }

            showScreen(7, false, true);
          }
          break;
      }

      advanceAnimation(7, BaseCanvas.frameDelta);
    }

    if (event == 3) {
      clearScreen();
    }
  }

  private static void handleExitEvent(int event) {
    if (event == 2) {
      if (overlayState == 8) {
        Scene.ticks++;
      }

      advanceAnimation(21, BaseCanvas.frameDelta);
      if (overlayState == 8 && Scene.ticks > 32) {
        overlayState = -1;
        showScreen(21, false, false);
      }
    }

    if (event == 5 && escaped) {
      if (overlayState != 8) {
        if (overlayState == 2) {
          if (tutorialSeen[0]) {
            gameView.setAnimation(26, -1);
          }
        }

        overlayState = -1;
        showScreen(21, false, false);
      }
    }
  }

  public static void triggerEvent(int eventId, int value) {
    int targetState = -1;
    switch (eventId) {
      case 0:
        targetState = 3;
        break;
      case 1:
        if (!tutorialSeen[2]) {
          tutorialSeen[2] = true;
          bonusValues[2] = value;
        }
        break;
      case 2:
        if (!tutorialSeen[0]) {
          targetState = 5;
          tutorialSeen[0] = true;
          if (gameView.isActive()) {
            boolean inArea = gameView.health < gameView.maxHealth / 2;
            if (inArea) {
              gameView.accelerating = false;
              gameView.turning = false;
              gameView.setAnimation(0, -1);
            } else {
              gameView.recover();
            }
          }
        }
        break;
      case 3:
        if (!tutorialSeen[4]) {
          targetState = 7;
          tutorialSeen[4] = true;
          startTimer(500, 500);
          updateTimerBar();
        }
        break;
      case 4:
        targetState = 6;
        break;
      case 5:
        targetState = 8;
        break;
      case 6:
        targetState = 9;
        break;
      case 7:
        if (gameView.state != Actor.dockedState()) {
          targetState = 4;
        }
        break;
      case 8:
        if (!tutorialSeen[7]) {
          targetState = 10;
        }
        break;
      case 9:
        targetState = 100;
        break;
      case 10:
        targetState = 11;
        break;
      case 11:
        targetState = 10;
        break;
      case 12:
        targetState = 12;
        break;
      case 13:
        if (!tutorialSeen[1]) {
          tutorialSeen[1] = true;
          bonusValues[1] = value;
        }
        break;
      case 14:
        if (!tutorialSeen[3]) {
          tutorialSeen[3] = true;
          bonusValues[3] = value;
        }
    }

    if (targetState >= 0 && eventId != 1) {
      overlayState = eventId;
      showScreen(21, true, false);
      copyLayerData(21);
      if (targetState != 100) {
        setLayerValue(21, targetState, 13, 1);
      }

      setWidgetTextId(21, 1, value);
      if (value >= 0) {
        setLayerValue(21, 0, 10, 1);
      } else {
        setLayerValue(21, 0, 10, 0);
      }

      if (targetState == 100 && (value == bonusValues[3] || value == bonusValues[1])) {
        setLayerValue(21, 2, 10, 1);
      } else {
        setLayerValue(21, 2, 10, 0);
      }

      escaped = false;
    }

    saveTutorial();
  }

  private static void handleDialogEvent(int event, int choice) {
    if (event == 0) {
      cursorIndex = 0;
      musicStartPending = false;

      if (hasUrlSupport()) {
        if (hasAnyCareerBit()) {
          copyLayerData(27);
          cursorRows = new short[]{3, 5, 7, 9};
          setLayerValue(27, 9, 11, 1);
          setLayerValue(27, 10, 13, 1);
        } else {
          cursorRows = new short[]{3, 5, 7};
          setLayerValue(27, 9, 11, 0);
          setLayerValue(27, 10, 13, 0);
        }

        setLayerValue(27, 3, 11, 1);
        setLayerValue(27, 4, 13, 1);
      } else {
        if (hasAnyCareerBit()) {
          copyLayerData(27);
          cursorRows = new short[]{5, 7, 9};
          setLayerValue(27, 9, 11, 1);
          setLayerValue(27, 10, 13, 1);
        } else {
          cursorRows = new short[]{5, 7};
          setLayerValue(27, 9, 11, 0);
          setLayerValue(27, 10, 13, 0);
        }

        setLayerValue(27, 3, 11, 0);
        setLayerValue(27, 4, 13, 0);
      }
    }

    if (event == 6) {
      levelScores[27] = 1;
    }

    if (event == 7) {
      levelScores[27] = 2;
      layerOffsets[27][1] = 0;
    }

    if (event == 13) {
      BaseCanvas.setClip(0, 0, 128, 160);
    }

    if (event == 5) {
      if (cursorDirection == 5 || cursorDirection == 11 || cursorDirection == 18) {
        choice = cursorRows[cursorIndex];
      }

      if (cursorDirection == 19) {
        startSound(26, false);
        requestState(previousState, false);
        showScreen(27, false, false);
        if (previousState == 11) {
          showScreen(16, true, false);
        } else {
          showScreen(17, true, false);
        }
      }

      updateSelection();
      switch(choice) {
        case 3:
          if (dialogDepth == 0) {
            startSound(27, false);
            pushScreen(1, BaseCanvas.getText(1097), 9, BaseCanvas.getText(1037));
          }
          break;
        case 5:
          musicEnabled = !musicEnabled;
          if (musicEnabled) {
            selectionDelay = 3;
            stopPlayer();
            if (previousState == 11) {
              playSoundEffect(3);
            } else {
              queueSound(4, true, 1);
            }

            musicStartPending = true;
          } else {
            startSound(27, false);
            stopMusic();
          }
          break;
        case 7:
          soundEnabled = !soundEnabled;
          if (soundEnabled) {
            if (!isMusicPlaying(currentSound)) {
              startSound(27, false);
            } else {
              stopMusic();
              bonusActive = true;
            }
          }
          break;
        case 9:
          startSound(27, false);
          if (hasAnyCareerBit()) {
            pushScreen(1, BaseCanvas.getText(1049), 3, BaseCanvas.getText(1040));
          } else {
            pushScreen(1, BaseCanvas.getText(1048), 4, null);
          }
      }
    }

    if (event == 2) {
      advanceAnimation(currentGui, BaseCanvas.frameDelta);
      updateFixedScale();
      if (bonusActive) {
        ++actionTicks;
        if (actionTicks > 2) {
          startSound(27, false);
          actionTicks = 0;
          bonusActive = false;
        }
      }

      if (musicStartPending) {
        ++cooldownB;
        if (cooldownB > 5) {
          if (previousState == 11) {
            playSoundEffect(3);
          } else {
            playSoundEffect(4);
          }

          musicStartPending = false;
          cooldownB = 0;
        }
      }
    }
  }

  private static void handleResultEvent(int event, int choice) {
    if (event == 0) {
      clearScreenSelectionFlags(29);
      copyLayerData(29);
      int index = cursorIndex % 10;
      setWidgetTextId(29, 7, levelTable[worldLevels[index]][5]);
      setWidgetText(29, 7, BaseCanvas.formatText(BaseCanvas.getText(1076), (new StringBuffer()).append(levelTable[worldLevels[index]][5]).toString()));
      int bonusId;
      if ((bonusId = getCareerIcon(worldLevels[index])) == 1072) {
        setLayerValue(29, 4, 11, 1);
        setLayerValue(29, 5, 11, 0);
        setLayerValue(29, 6, 11, 0);
      } else if (bonusId == 1074) {
        setLayerValue(29, 4, 11, 0);
        setLayerValue(29, 5, 11, 0);
        setLayerValue(29, 6, 11, 1);
      } else if (bonusId == 1073) {
        setLayerValue(29, 4, 11, 0);
        setLayerValue(29, 5, 11, 1);
        setLayerValue(29, 6, 11, 0);
      }

      setWidgetTextId(29, 8, bonusId);
      setWidgetText(29, 16, getObjectName(selectedLevel, 12));
      setWidgetText(29, 14, getObjectName(selectedLevel, 14));
      setWidgetText(29, 12, getObjectName(selectedLevel, 16));
      if (isCareerBit(selectedLevel, 0)) {
        setLayerValue(29, 16, 9, 3);
        setLayerValue(29, 15, 7, 68);
        setLayerValue(29, 15, 9, 68);
      } else {
        setLayerValue(29, 16, 9, 0);
        setLayerValue(29, 15, 7, 67);
        setLayerValue(29, 15, 9, 67);
      }

      if (isCareerBit(selectedLevel, 1)) {
        setLayerValue(29, 14, 9, 3);
        setLayerValue(29, 13, 7, 68);
        setLayerValue(29, 13, 9, 68);
      } else {
        setLayerValue(29, 14, 9, 0);
        setLayerValue(29, 13, 7, 67);
        setLayerValue(29, 13, 9, 67);
      }

      if (isCareerBit(selectedLevel, 2)) {
        setLayerValue(29, 12, 9, 3);
        setLayerValue(29, 11, 7, 68);
        setLayerValue(29, 11, 9, 68);
      } else {
        setLayerValue(29, 12, 9, 0);
        setLayerValue(29, 11, 7, 67);
        setLayerValue(29, 11, 9, 67);
      }
    }

    if (event == 2) {
      refreshLayer(currentGui);
    }

    if (event == 13) {
      BaseCanvas.setClip(0, 0, 128, 160);
    }

    if (event == 5) {
      if (cursorDirection == 19) {
        startSound(26, false);
        dispatchEvent(1001);
      }

      if (cursorDirection == 5 || cursorDirection == 11 || cursorDirection == 18) {
        startSound(27, false);
        requestState(7, false);
      }

      switch(choice) {
        case 1:
          startSound(27, false);
          requestState(7, false);
          break;
        case 2:
          startSound(26, false);
          dispatchEvent(1001);
      }
    }
  }

  private static void handleBossEvent(int event) {
    if (event == 0) {
      clearSelectionFlags();
      setLocked(currentGui, true);
    }

    if (event == 2) {
      advanceAnimation(currentGui, BaseCanvas.frameDelta);
    }

    if (event == 5) {
      boolean done = BaseCanvas.keyStates[19] < 0;
      if (done) {
        showScreen(6, true, false);
      }
    }
  }

  private static void handleIntroEvent(int event) {
    if (event == 0) {
      clearScreenSelectionFlags(36);
      copyLayerData(36);
    }

    if (event == 2) {
      advanceAnimation(currentGui, BaseCanvas.frameDelta);
    }
  }

  private static void tryStartAttack() {
    if (getItemFlag(selectedItem, 0) == 0) {
      int levelIdx = selectedLevel;
      int cp = levelTable[levelIdx][7];
      int hp = levelTable[levelIdx][4];
      levelVariant = hp;
      if (!isPlainRace() && !isDuel() || selectedItem >= cp) {
        startSelectedLevel();
      } else {
        startSound(27, false);
        String title = BaseCanvas.formatText(BaseCanvas.getText(4100), BaseCanvas.getText(1061 + cp));
        pushScreen(8, title, 12, null);
      }
    } else {
      startSound(32, false);
    }

  }

  private static void startSelectedLevel() {
    equippedItem = selectedItem;
    itemList.selectedIndex = selectedItem;
    itemList.snapToSelection();
    int idx = equippedItem;
    pathNext = itemData[idx][0];
    startSound(27, false);
    startLevel(pathNext);
    showItemDetails(equippedItem);
  }

  private static void handleTimerEvent(int event) {
    if (event == 0) {
      timerElapsed = 0;
    }

    if (event == 2) {
      timerElapsed += BaseCanvas.frameDelta;
      if (timerElapsed >= 2000) {
        showScreen(39, false, false);
        dispatchEvent(2001);
      }
    }

  }
  
  private static void handleMainEvent(int event, int selection)
  {
    if (event == 0)
    {
      showScreen(27, false, false);
      showScreen(17, false, false);
      if (focusThirdItem)
      {
        cursorIndex = 2;
        focusThirdItem = false;
      }
      else if (focusFifthItem)
      {
        cursorIndex = 4;
        focusFifthItem = false;
      }
      else if (focusFourthItem)
      {
        cursorIndex = 3;
        focusFourthItem = false;
      }
      else
      {
        cursorIndex = 0;
      }
      cursorRows = new short[] { 2, 4, 6, 8, 10, 12, 14 };
    }
    if (event == 6) {
      levelScores[35] = 1;
    }
    if (event == 7)
    {
      levelScores[35] = 2;
      layerOffsets[35][1] = 0;
    }
    if (event == 13) {
      BaseCanvas.setClip(0, 0, 128, 160);
    }
    if (event == 5)
    {
      if ((cursorDirection == 5) || (cursorDirection == 11) || (cursorDirection == 18))
      {
        startSound(27, false);
        selection = cursorRows[cursorIndex];
      }
      if ((cursorDirection == 19) && (cursorIndex != 0))
      {
        startSound(26, false);
        selection = 2;
      }
      if (dialogDepth == 0) {
        updateSelection();
      }
      switch (selection)
      {
      case 2: 
        startSound(27, false);
        setSoundFlag(false);
        pauseMenuShown = false;
        showScreen(35, false, false);
        setLayerValue(20, 1, 11, 1);
        setLayerValue(20, 0, 10, 1);
        applySlideState(false, false);
        if ((!exitPending) && (raceActive))
        {
          if (promptVariant) {
            delayedAction = 3;
          } else {
            delayedAction = 4;
          }
          actionDelay = 5;
        }
        BaseCanvas.resetKeys();
        break;
      case 4: 
        startSound(27, false);
        BaseCanvas.getText(1051);
        if (dialogDepth == 0)
        {
          bonusActive = true;
          dialogStack[0][1] = 6;
        }
        break;
      case 6: 
        startSound(27, false);
        bonusActive = true;
        dialogStack[0][1] = -1;
        break;
      case 8: 
        startSound(27, false);
        requestState(30, false);
        showScreen(35, false, false);
        break;
      case 10: 
        startSound(27, false);
        requestState(28, false);
        showScreen(35, false, false);
        break;
      case 12: 
        startSound(27, false);
        bonusActive = true;
        dialogStack[0][1] = 2;
        break;
      case 14: 
        startSound(27, false);
        bonusActive = true;
        dialogStack[0][1] = 4;
        break;
      default: 
        break;
      }
    }
    if (event == 2)
    {
      // run the delayed action once its countdown reaches zero
      if ((actionDelay > 0) && (--actionDelay == 0))
      {
        if (delayedAction == 1) {
          resetLevelState();
        } else if (delayedAction == 0) {
          failLevel();
        }
        delayedAction = -1;
      }
      advanceAnimation(currentGui, BaseCanvas.frameDelta);
      updateBackground();
      if (cursorIndex != 0) {
        setLayerValue(35, 18, 11, 1);
      } else {
        setLayerValue(35, 18, 11, 0);
      }
      if (bonusActive) {
        if ((++actionTicks > 2) && ((dialogStack[0][1] == 6) || (dialogStack[0][1] == 2) || (dialogStack[0][1] == 4)))
        {
          actionTicks = 0;
          bonusActive = false;
          if (dialogStack[0][1] == 6)
          {
            String title = BaseCanvas.getText(1051);
            if (dialogDepth == 0) {
              pushScreen(1, title, 6, BaseCanvas.getText(1042));
            }
            return;
          }
          if (dialogStack[0][1] == 2)
          {
            pushScreen(1, BaseCanvas.getText(1058), 2, BaseCanvas.getText(1075));
            return;
          }
          if (dialogStack[0][1] == 4)
          {
            pushScreen(1, BaseCanvas.getText(1048), 4, BaseCanvas.getText(1046));
            return;
          }
        }
        else if (actionTicks > 4)
        {
          actionTicks = 0;
          bonusActive = false;
          requestState(26, false);
          showScreen(35, false, false);
        }
      }
    }
  }
  
  private static void handleOptionsEvent(int event, int selection)
  {
    if (event == 0)
    {
      hasOperatorUrl = ((operatorUrl = BaseCanvas.midlet.getAppProperty("URL-OPERATOR")) != null) && (!operatorUrl.equals("")) && (!operatorUrl.equals("0"));
      clearScreenSelectionFlags(33);
      cursorIndex = 0;
      cursorRows = optionRows;
      if (confirmMode)
      {
        setWidgetText(33, 3, BaseCanvas.getText(21));
        setLayerValue(33, 1, 11, 0);
        setLayerValue(33, 2, 11, 0);
        setLayerValue(33, 7, 11, 1);
        setLayerValue(33, 6, 11, 1);
      }
      else
      {
        setWidgetText(33, 3, BaseCanvas.getText(0));
        setLayerValue(33, 1, 11, hasOperatorUrl ? 1 : 0);
        setLayerValue(33, 4, 13, hasOperatorUrl ? 1 : 0);
        setLayerValue(33, 2, 11, 0);
        setLayerValue(33, 5, 13, 0);
        setLayerValue(33, 7, 11, 0);
        setLayerValue(33, 6, 11, 0);
      }
      if (!hasOperatorUrl)
      {
        int shift = (getLayerValue(33, 2, 3) - getLayerValue(33, 1, 3)) / 2;
        for (int row = 1; row <= 5; row++) {
          setLayerValue(33, row, 3, getLayerValue(33, row, 3) + shift);
        }
      }
    }
    if (event == 5)
    {
      if (confirmMode)
      {
        if ((cursorDirection != 5) && (cursorDirection != 11) && (cursorDirection != 18))
        {
          if (cursorDirection == 19)
          {
            soundEnabled = false;
            musicEnabled = false;
            confirmMode = false;
            setWidgetText(33, 3, BaseCanvas.getText(0));
            setLayerValue(33, 1, 11, hasOperatorUrl ? 1 : 0);
            setLayerValue(33, 4, 13, hasOperatorUrl ? 1 : 0);
            setLayerValue(33, 7, 11, 0);
            setLayerValue(33, 6, 11, 0);
          }
        }
        else
        {
          startSound(27, false);
          soundEnabled = true;
          musicEnabled = true;
          confirmMode = false;
          setWidgetText(33, 3, BaseCanvas.getText(0));
          setLayerValue(33, 1, 11, hasOperatorUrl ? 1 : 0);
          setLayerValue(33, 4, 13, hasOperatorUrl ? 1 : 0);
          setLayerValue(33, 7, 11, 0);
          setLayerValue(33, 6, 11, 0);
        }
      }
      else
      {
        if ((cursorDirection == 5) || (cursorDirection == 11))
        {
          startSound(27, false);
          dispatchEvent(2033);
        }
        if ((cursorDirection == 16) && (hasOperatorUrl))
        {
          startSound(28, false);
          selection = 1;
        }
      }
      switch (selection)
      {
      case 1: 
        saveAll();
        if ((platformName.indexOf("gt-s5270l") < 0) && (platformName.indexOf("gt-c3222") < 0))
        {
          BaseCanvas.openUrl(operatorUrl);
        }
        else
        {
          try
          {
            new Thread(new PhoneExitTask()).start();
          }
          catch (Exception localException) {}
        }
        BaseCanvas.midlet.notifyDestroyed();
        return;
      case 2: 
        BaseCanvas.debugLog();
        return;
      case 6: 
        startSound(27, false);
        soundEnabled = true;
        musicEnabled = true;
        confirmMode = false;
        setWidgetText(33, 3, BaseCanvas.getText(0));
        setLayerValue(33, 1, 11, hasOperatorUrl ? 1 : 0);
        setLayerValue(33, 4, 13, hasOperatorUrl ? 1 : 0);
        setLayerValue(33, 7, 11, 0);
        setLayerValue(33, 6, 11, 0);
        return;
      case 7: 
        soundEnabled = false;
        musicEnabled = false;
        confirmMode = false;
        setWidgetText(33, 3, BaseCanvas.getText(0));
        setLayerValue(33, 1, 11, hasOperatorUrl ? 1 : 0);
        setLayerValue(33, 4, 13, hasOperatorUrl ? 1 : 0);
        setLayerValue(33, 7, 11, 0);
        setLayerValue(33, 6, 11, 0);
        break;
      default: 
        break;
      }
    }
  }
  
  private static void handleSelectEvent(int event)
  {
    if (event == 0)
    {
      clearSelectionFlags();
      if ((previousState == 27) && (!detailedHelp)) {
        cursorIndex = 1;
      } else {
        cursorIndex = 0;
      }
      cursorRows = new short[] { 3, 5 };
    }
    if (event == 13) {
      BaseCanvas.setClip(0, 0, 128, 160);
    }
    if (event == 5)
    {
      if ((cursorDirection == 5) || (cursorDirection == 11) || (cursorDirection == 18))
      {
        detailedHelp = (cursorIndex == 0);
        dispatchEvent(2012);
      }
      updateSelection();
      if (cursorDirection == 19)
      {
        startSound(26, false);
        dispatchEvent(1001);
      }
    }
  }
  
  private static void handleInfoEvent(int event)
  {
    if (event == 0)
    {
      clearSelectionFlags();
      copyLayerData(40);
      int stage = selectedLevel % 10;
      setWidgetText(40, 3, BaseCanvas.formatText(BaseCanvas.getText(1076), new StringBuffer().append(levelTable[worldLevels[stage]][5]).toString()));
      setWidgetTextId(40, 4, getCareerIcon(worldLevels[stage]));
      setWidgetText(40, 10, getObjectName(selectedLevel, 12));
      setWidgetText(40, 8, getObjectName(selectedLevel, 14));
      setWidgetText(40, 6, getObjectName(selectedLevel, 16));
      if (isCareerBit(selectedLevel, 0))
      {
        setLayerValue(40, 10, 9, 3);
        setLayerValue(40, 9, 7, 68);
        setLayerValue(40, 9, 9, 68);
      }
      else
      {
        setLayerValue(40, 10, 9, 0);
        setLayerValue(40, 9, 7, 67);
        setLayerValue(40, 9, 9, 67);
      }
      if (isCareerBit(selectedLevel, 1))
      {
        setLayerValue(40, 8, 9, 3);
        setLayerValue(40, 7, 7, 68);
        setLayerValue(40, 7, 9, 68);
      }
      else
      {
        setLayerValue(40, 8, 9, 0);
        setLayerValue(40, 7, 7, 67);
        setLayerValue(40, 7, 9, 67);
      }
      if (isCareerBit(selectedLevel, 2))
      {
        setLayerValue(40, 6, 9, 3);
        setLayerValue(40, 5, 7, 68);
        setLayerValue(40, 5, 9, 68);
      }
      else
      {
        setLayerValue(40, 6, 9, 0);
        setLayerValue(40, 5, 7, 67);
        setLayerValue(40, 5, 9, 67);
      }
    }
    if (event == 2) {
      refreshLayer(currentGui);
    }
    if (event == 13) {
      BaseCanvas.setClip(0, 0, 128, 160);
    }
    if ((event == 5) && (cursorDirection == 19))
    {
      startSound(26, false);
      dispatchEvent(1001);
    }
  }
  
  private static void dispatchScreen(int guiType, int event, int value)
  {
    // while a dialog is open, only overlay screens receive input
    if ((dialogDepth > 0) && (!isOverlay(guiType)) && (event == 5)) {
      return;
    }
    if (!isOverlay(guiType)) {
      currentGui = guiType;
    }
    try
    {
      switch (guiType)
      {
      case 1:
        if (event == 0)
        {
          hintStartTime = 0L;
          String hint;
          if (loadingHints[lastMapLevel][0] != -1)
          {
            hint = BaseCanvas.getText(loadingHints[lastMapLevel][0]);
            new StringBuffer("----id text hint loading ").append(loadingHints[lastMapLevel][0]);
            BaseCanvas.debugLog();
            applyTableChange(loadingHints[lastMapLevel], 0);
            hintStartTime = System.currentTimeMillis();
          }
          else
          {
            int hintIndex = BaseCanvas.randomInt(0, randomHints.length);
            hint = BaseCanvas.getText(randomHints[hintIndex]);
            applyTableChange(randomHints, hintIndex);
          }
          setWidgetText(1, 2, hint);
          setWidgetText(1, 6, hint);
        }
        break;
      case 22: 
        handleTutorialEvent(event, value);
        break;
      case 24: 
        handleStageSelectEvent(event, value);
        break;
      case 29: 
        handleResultEvent(event, value);
        break;
      case 36: 
        handleIntroEvent(event);
        break;
      case 31: 
        handleCountdownEvent(event, value);
        break;
      case 18: 
        handleCoinEvent(event);
        break;
      case 28: 
        break;
      case 7: 
        handleSpawnEvent(event);
        break;
      case 19: 
        handleMenuEvent(event);
        break;
      case 16: 
        handleStartEvent(event);
        break;
      case 9: 
        handleSlideEvent(event);
        break;
      case 21: 
        handleExitEvent(event);
        break;
      case 39: 
        handleTimerEvent(event);
        break;
      case 32: 
        handleMapEvent(event, value);
        break;
      case 27: 
        handleDialogEvent(event, value);
        break;
      case 30: 
        handleBossEvent(event);
        break;
      case 15: 
        handleOptionInput(event);
        break;
      case 3: 
        handleTallyEvent(event, value);
        break;
      case 5: 
        handleLevelSelectEvent(event, value);
        break;
      case 20: 
        handleHeroEvent(event, value);
        break;
      case 2: 
        handleConfirmEvent(event, value);
        break;
      case 35: 
        handleMainEvent(event, value);
        break;
      case 10: 
        updateRoundState(event, value);
        break;
      case 17: 
        handleSettingsEvent(event, value);
        break;
      case 40: 
        handleInfoEvent(event);
        break;
      case 11: 
        updateScreen(event, value);
        break;
      case 13: 
        break;
      case 41: 
        handleSelectEvent(event);
        break;
      case 33: 
        handleOptionsEvent(event, value);
        break;
      case 12: 
        updateMapScreen(event, value);
        break;
      default: 
        new StringBuffer("gui type [").append(guiType).append("] is undefined.");
        BaseCanvas.debugLog();
        BaseCanvas.debugLog();
      }
    }
    catch (Exception localException) {}
  }
  
  private static void setVisible(int screenId, boolean visible)
  {
    if ((screenVisible[screenId]) && (!visible)) {
      dispatchScreen(screenId, 1, 0);
    }
    screenVisible[screenId] = visible;
  }
  
  private static void setLocked(int screenId, boolean locked)
  {
    if (locked) {
      screenFlags[screenId] |= 0x2;
    } else {
      screenFlags[screenId] &= 0xFFFFFFFD;
    }
  }
  
  private static void setSoundFlag(boolean hidden)
  {
    if (hidden) {
      screenFlags[21] |= 0x4;
    } else {
      screenFlags[21] &= 0xFFFFFFFB;
    }
  }
  
  private static void clearVisible()
  {
    for (int i = 0; i < 42; i++) {
      setVisible(i, false);
    }
  }
  
  private static void setOpen(int screenId, boolean visible)
  {
    showScreen(screenId, visible, false);
  }
  
  private static void open(int screenId)
  {
    showScreen(screenId, true, true);
  }
  
  private static void showScreen(int screenId, boolean visible, boolean notify)
  {
    if (((visible) && (screenVisible[screenId])) || ((!visible) && (!screenVisible[screenId]))) {
      return;
    }
    screenFlags[screenId] = 0;
    setVisible(screenId, visible);
    if (screenVisible[screenId])
    {
      for (int layer = 0; layer < layerData.length; layer++) {
        for (int cell = 0; cell < layerData[layer].length; cell++) {
          if (getType(layer, cell) == 6) {
            clearSelectionFlag(layer, cell);
          }
        }
      }
      copyLayerData(screenId);
      layerOffsets[screenId][0] = 0;
      layerOffsets[screenId][1] = 0;
      screenFlags[screenId] = 0;
      dispatchScreen(screenId, 0, 0);
    }
    if ((!notify) || (!screenVisible[screenId])) {
      return;
    }
    if (visible)
    {
      dispatchScreen(screenId, 6, 0);
      return;
    }
    dispatchScreen(screenId, 7, 0);
  }
  
  private static void refreshAll()
  {
    for (int i = 0; i < 42; i++) {
      copyLayerData(i);
    }
  }
  
  private static void notifyUnselected()
  {
    for (int i = 0; i < 42; i++)
    {
      int j = i;
      if ((screenVisible[j]) && ((0x1 & screenFlags[j]) == 0) && ((screenFlags[j] & 0x2) == 0)) {
        dispatchScreen(j, 5, -1);
      }
    }
  }
  
  private static void notifyFocused()
  {
    for (int i = 0; i < 42; i++)
    {
      if (screenVisible[i]) {
        dispatchScreen(i, 2, 0);
      }
      if ((screenFlags[i] & 0x2) != 0) {
        break;
      }
    }
  }
  
  private static void drawVisible()
  {
    for (int i = 41; i >= 0; i--)
    {
      if ((screenVisible[i]) && ((screenFlags[i] & 0x4) == 0))
      {
        int j = i;
        dispatchScreen(i, 3, 0);
        drawLayer(j, layerOffsets[j][0], layerOffsets[j][1]);
        dispatchScreen(j, 4, 0);
      }
    }
  }
  
  private static void clearScreen()
  {
    BaseCanvas.graphics.setColor(-1105778874);
    BaseCanvas.fillRect(BaseCanvas.graphics, 0, 0, 128, 160);
  }
  
  private static void processQueue()
  {
    while (dialogDepth > 0)
    {
      int screenId = dialogStack[0][3];
      if (screenVisible[screenId])
      {
        scrollPos = (scrollPos + BaseCanvas.frameDelta) & 0xFFFF;
        break;
      }
      popScreen();
    }
  }
  
  private static void enterStackTop()
  {
    int type = dialogStack[0][0];
    scrollPos = 0;
    switch (type)
    {
    case 0: 
      dialogStack[0][3] = 2;
      showScreen(2, true, true);
      break;
    case 1: 
      dialogStack[0][3] = 3;
      showScreen(3, true, true);
      break;
    case 8: 
      dialogStack[0][3] = 5;
      showScreen(5, true, true);
      if (dialogStack[0][1] == 12) {
        setLayerValue(5, 4, 11, 1);
      } else {
        setLayerValue(5, 4, 11, 0);
      }
      break;
    case 6: 
      dialogStack[0][3] = 13;
      showScreen(13, true, true);
    }
  }
  
  private static void pushScreen(int type, String title, int action, String text)
  {
    if (dialogDepth <= 0)
    {
      dialogStack[dialogDepth][0] = type;
      dialogStack[dialogDepth][1] = action;
      if (type == 3) {
        dialogStack[dialogDepth][2] = 1;
      } else {
        dialogStack[dialogDepth][2] = 0;
      }
      dialogTitles[dialogDepth] = title;
      dialogTexts[dialogDepth] = text;
      dialogValues[dialogDepth] = null;
      dialogLabels[dialogDepth] = null;
      dialogDepth += 1;
      dialogTitle = dialogTitles[0];
      dialogText = dialogTexts[0];
      dialogLabel = dialogLabels[0];
      dialogValue = dialogValues[0];
      if (dialogDepth == 1) {
        enterStackTop();
      }
    }
  }
  
  private static boolean popScreen()
  {
    if (dialogDepth > 0)
    {
      dialogDepth -= 1;
      dialogTitle = dialogTitles[0];
      dialogText = dialogTexts[0];
      dialogLabel = dialogLabels[0];
      dialogValue = dialogValues[0];
      if (dialogDepth > 0) {
        enterStackTop();
      }
    }
    BaseCanvas.resetKeys();
    cursorDirection = -1;
    if (dialogDepth > 0) {
      return true;
    }
    return false;
  }
  
  private static boolean isOverlay(int guiType)
  {
    if ((guiType == 2) || (guiType == 5) || (guiType == 3) || (guiType == 4) || (guiType == 13)) {
      return true;
    }
    return false;
  }
  
  private static void handleKey(int choice)
  {
    int action = dialogStack[0][1];
    boolean bool = choice == 0;
    switch (action)
    {
    default: 
      dispatchScreen(dialogStack[0][3], 8, bool ? 0 : 1);
      break;
    case 4: 
      if (bool)
      {
        actionDelay = 5;
        delayedAction = 0;
      }
      break;
    case 0: 
      break;
    case 5: 
      if (bool)
      {
        startSound(27, false);
        dispatchEvent(2001);
      }
      break;
    case 9: 
      if (bool)
      {
        startSound(27, false);
        actionDelay = 8;
        delayedAction = 1;
        resetLevelState();
      }
      break;
    case 10: 
      if (bool)
      {
        startSound(27, false);
        requestState(17, false);
      }
      break;
    case 12: 
      if (bool)
      {
        equippedItem = selectedItem = levelTable[selectedLevel][7];
        itemList.selectedIndex = equippedItem;
        itemList.scrollOffset = (-itemList.selectedIndex * itemList.getItemWidth());
        itemList.targetOffset = (-itemList.selectedIndex * itemList.getItemWidth());
        showItemDetails(selectedItem);
      }
      else
      {
        clearBonusOffset();
      }
      break;
    case 13: 
      if (bool)
      {
        startSound(27, false);
        saveAll();
        if ((platformName.indexOf("gt-s5270l") < 0) && (platformName.indexOf("gt-c3222") < 0))
        {
          BaseCanvas.openUrl(operatorUrl);
        }
        else
        {
          try
          {
            new Thread(new SecondPhoneExitTask()).start();
          }
          catch (Exception localException) {}
        }
        BaseCanvas.midlet.notifyDestroyed();
      }
      else
      {
        startSound(27, false);
        firePressed = false;
        openMenu(17);
      }
      break;
    case 1: 
      if (bool) {
        startSound(27, false);
      }
      break;
    case 2: 
      if (bool) {
        openMenu(17);
      }
      break;
    case 3: 
      if (bool)
      {
        startSound(27, false);
        startSound(27, false);
        resetGame();
        lastMapLevel = 0;
      }
      break;
    case 6: 
      if (bool)
      {
        startSound(27, false);
        resetLevelState();
      }
      break;
    case 8: 
      if (bool) {
        startSound(27, false);
      } else {
        BaseCanvas.resetKeys();
      }
      break;
    case 11: 
      if (bool)
      {
        addScore(-itemData[selectedItem][4]);
        setItemFlag(selectedItem, 1, 1);
        showItemDetails(selectedItem);
        saveEconomy();
      }
      break;
    case 7: 
      if (bool)
      {
        actionDelay = 8;
        delayedAction = 2;
      }
      break;
    }
  }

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

        BaseCanvas.textSlots[target] = BaseCanvas.loadTextBlock(new ByteArrayInputStream(BaseCanvas.readEntry(BaseCanvas.currentPack, target)));
        BaseCanvas.indexText(BaseCanvas.textSlots[target]);

        BaseCanvas.closePack();
    }

    public static String getText(final int pos) {
        return BaseCanvas.getText(pos);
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
                        if ((bankFlags[i] & 2) != 0) {
                            spriteTotal++;
                        }
                    }
                    requestTotal = spriteTotal;
                    logStep(new StringBuffer("[0/").append(requestTotal).append("] - EXECUTE SPRITE REQUESTS").toString());
                } else {
                    logStep("EXECUTE SPRITE REQUESTS");
                }
                requestsPending = processPending();
                if (!requestsPending) {
                    closeCurrentPack();
                }
                break;
            }

            case 141: // EXECUTE SOUND REQUESTS
                if (!requestsPending) {
                    requestsPending = true;
                    requestTotal = countLoaded();
                    logStep(new StringBuffer("[0/").append(requestTotal).append("] - EXECUTE SOUND REQUESTS").toString());
                } else {
                    logStep("EXECUTE SOUND REQUESTS");
                }
                requestsPending = loadAllPending();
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

                bankFlags[0] = bankModes[0];
                bankFlags[1] = bankModes[1];

                boolean isFont24 = bankModes[0] == 24;
                boolean isFont56 = bankModes[0] == 56;

                fontBank[0] = createFontSet(0, 1, isFont24, false, isFont56);
                short[] temp = (short[]) BaseCanvas.readObject(2);
                fontBank[0].setGlyphs(temp);

                bankFlags[0] = 0;
                bankFlags[1] = 0;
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
                nextScreen = 25;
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
                    resetProgress(false);
                } else {
                    musicEnabled = (systemData[2] == 1);
                    soundEnabled = (systemData[3] == 1);
                }
                BaseCanvas.debugLog();
                try {
                    byte[] careerData = BaseCanvas.loadRecord("RivalWheelCareer");
                    if (careerData != null) {
                        for (int i = 0; i < 30; i++) {
                            careerBits[i] = careerData[i + 1];
                        }
                    } else {
                        for (int i = 0; i < 30; i++) {
                            careerBits[i] = 0;
                        }
                    }
                    lastLevel = careerData[31];
                    equippedItem = careerData[32];
                } catch (final Exception ignored) {}
                byte[] economyData = BaseCanvas.loadRecord("RivalWheelEconomy");
                int offset = 0;
                for (int i = 0; i < 7; i++) {
                    setItemFlag(i, 0, economyData[offset]);
                    offset++;
                    setItemFlag(i, 1, economyData[offset]);
                    offset++;
                }

                setScore(BaseCanvas.readInt(economyData, offset));

                BaseCanvas.debugLog();

                byte[] tutorialData = BaseCanvas.loadRecord("RivalWheelTutorial");
                int pos = 0;
                if (tutorialData != null) {
                    for (int i = 0; i < 8; i++) {
                        tutorialSeen[i] = tutorialData[pos] == 1;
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
                            volume = 75;
                        } else {
                            volume = 100;
                        }
                    } else {
                        volume = 100;
                    }
                    BaseCanvas.preloadPack("/0");
                    for (int i = 0; i < 33; i++) {
                        Renderer.allocateSlot();
                        soundFlags[i] = 1;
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
                widgetFlags = new short[42][];
                cellLabels = new String[42][];
                for (int menu = 0; menu < 42; menu++) {
                    layerData[menu] = null;
                    hudStyle[menu] = null;
                    channelMap[menu] = BaseCanvas.slotCount - 1;
                    widgetFlags[menu] = null;
                    cellLabels[menu] = null;
                }
                BaseCanvas.openPack("/12");
                for (int menu = 0; menu < 42; menu++) {
                    byte[] data = BaseCanvas.readEntry(BaseCanvas.currentPack, menu);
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
                    widgetFlags[menu] = new short[count];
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
                            int flags = hudStyle[menu][i][8];
                            if (flags >= 0) {
                                switch (hudStyle[menu][i][7]) {
                                    case -3:
                                        flags |= 0x400;
                                        break;
                                    case -2:
                                        flags |= 0x200;
                                        break;
                                    default:
                                        break;
                                }
                                hudStyle[menu][i][7] = 0;
                                hudStyle[menu][i][8] = (short) flags;
                            }
                        }
                    }

                    copyLayerData(menu);
                }

                BaseCanvas.closePack();
                break;
            }

            case 42: // REQUEST MENU SPRITES
                for (int i = 0; i < bankEntries.length; i++) {
                    if (getEntryName(i) == "/9" && i != 37 && i != 24 && i != 31) {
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
                chunkData = new short[3][][];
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
                loadTable(4, true, -1);
                int[][] grid = tableData;
                if (grid != null) {
                    setCellTable(grid);
                }
                loadTable(8, true, -1);
                if (floatGrid != null) {
                    itemStats = floatGrid;
                }

                BaseCanvas.closePack();
                currentPackName = null;
                break;
            }

            case 61:
                loadPack("/18");
                loadLevelList();
                tableData = null;
                BaseCanvas.closePack();
                currentPackName = null;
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

                switch (selectedWorld) {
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

                int sprite = bossSlot;
                for (int i = 0; i < levelRow[6] - 1; i++) {
                    int slot = 8 + (i << 1);
                    if (levelRow[slot] >= 0) {
                        sprite = findChunkIndex(levelRow[slot]);
                    }
                    if (sprite >= 0 && banks[sprite] == null) {
                        queueLayer(sprite, 1 << variantIndex(selectedWorld, false));
                    }
                }

                if (banks[bossSlot] == null) {
                    queueLayer(bossSlot, 1 << variantIndex(selectedWorld, true));
                }
                entryCount = 0;
                queueLayer(37, 1);
                queueLayer(32, 1);
                queueLayer(14, 1);
                queueLayer(36, 1);
                queueLayer(24, 1);
                if (isNotPhaseThree()) {
                    queueLayer(26, 1);
                }
                break;
            }

            case 81: { // LOADING TILESETS
                logStep("LOADING TILESETS");
                int texIdx = (selectedWorld == 0) ? 1 : ((selectedWorld == 1) ? 2 : 4);

                applyLayer(selectedLevelValue(), texIdx);
                banks[selectedLevelValue()].setVariant(selectedWorld);
                Renderer.initTiles();
                int symbol = selectedLevelValue();
                Sprite k = banks[symbol];
                if (k != null) {
                    int location = levelRow[0];
                    new StringBuffer("map 0");
                    BaseCanvas.debugLog();
                    new StringBuffer("location ").append(location);
                    BaseCanvas.debugLog();
                    loadPack(levelNames[location]);
                    Renderer.loadMap(BaseCanvas.readEntry(BaseCanvas.currentPack, 0), BaseCanvas.readEntry(BaseCanvas.currentPack, 1), k);
                    BaseCanvas.closePack();
                    currentPackName = null;
                }
                break;
            }

            case 82: // CREATING ENTITIES - GAMEPLAY
                Clock.clearAll();
                Actor.clearAll();
                initVisibleEntities();
                logStep("CREATING ENTITIES - GAMEPLAY");
                glyphCount = 0;
                if (isDuel()) {
                    gameMode = 60;
                    duelTimer = 5000;
                    duelPhase = 0;
                }
                for (int i = 0; i < levelSprites.length; i++) {
                    if (levelSprites[i] != null) {
                        spawnLevelObjects(levelSprites[i], i, i * 9600, i * 4800);
                        spawnLevelObjects(levelBackground, i, i * 9600, i * 4800);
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
                cameraX = 0;
                cameraY = 0;
                prevCameraX = 0;
                prevCameraY = 0;
                scrollVelocityX = 0;
                scrollVelocityY = 0;
                setMode(1);
                cameraFlags = 0;
                focusActor = null;
                resetSelection();
                addStateFlags(1);
                startDefaultTransition();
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
                nextScreen = 25;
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

                refreshHudLayer(2);
                refreshHudLayer(3);
                refreshHudLayer(4);

                for (int i = 0; i < 42; i++) {
                    if ((i != 32) && (i != 36) && ((bankFlags[i] & 0x80) == 0)) {
                        pushScreen(i, getEntryName(i), 65535, 2);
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
                initVisibleEntities();
                focusActor = null;
                gameView = null;
                if (visibleEntities != null) {
                    for (int b = 0; b < visibleEntities.length; b++) {
                        for (int c = 0; c < visibleEntities[b].length; c++) {
                            visibleEntities[b][c] = null;
                        }
                    }
                    for (int b = 0; b < visibleCounts.length; b++) {
                        visibleCounts[b] = 0;
                    }
                }

                for (int b = 0; b < enemies.length; b++) {
                    enemies[b] = null;
                }
                enemyCount = 0;
                for (int i = 0; i < spawnTable.length; i++) {
                    spawnTable[i] = null;
                }
                entryCount = 0;
                break;

            case 24: { // RELEASE MENUS
                logStep("RELEASE MENUS");
                int menuIndex = findNextActive(0);
                while (menuIndex != -1) {
                    String menuPack = bankPacks[menuIndex];
                    if (needsReload(menuPack, menuIndex)) {
                        loadPack(menuPack);
                    }
                    updateLayer(menuIndex);
                    menuIndex = findNextActive(menuIndex);
                    lastPack = menuPack;
                    String nextPack = (menuIndex >= 0) ? bankPacks[menuIndex] : null;
                    // keep the pack open when the next menu needs no reload
                    if (nextPack != null && !needsReload(nextPack, menuIndex)) {
                        continue;
                    }
                    BaseCanvas.closePack();
                    currentPackName = null;
                }

                closeCurrentPack();
                refreshHudLayer(1);
                break;
            }

            case 25:
                if (banks[30] != null) {
                    banks[30].release();
                    banks[30] = null;
                }

                refreshHudLayer(1);
                refreshHudLayer(2);
                refreshHudLayer(3);
                refreshHudLayer(4);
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
        return createSprite(a, b, c, d, e);
    }

    private static Sprite createSpriteSetNoCache(final int i, final boolean source) {
        return createSprite(i, 1, true, source, false);
    }

    private static Sprite createSprite(int entry, int mask, boolean fillCells, boolean commit, boolean reset) {

        Sprite sprite = new Sprite();
        sprite.load(BaseCanvas.readEntry(BaseCanvas.currentPack, entry));

        String label = BaseCanvas.currentPack;

        int row = -1;
        for (int i = 0; i < bankEntries.length; i++) {
            if (getEntryName(i).compareTo(label) == 0 &&
                    bankEntries[i][1] == entry) {
                row = i;
                break;
            }
        }

        String key = label;
        int tag = -1;
        if (key == "/2") {
            tag = 0;
        } else if (key == "/9") {
            tag = 1;
        } else if (key == "/7") {
            tag = 2;
        } else if (key == "/8") {
            tag = 3;
        } else if (key == "/6") {
            tag = 4;
        }

        if ((bankFlags[row] & 0x100) == 0) {
            if ((bankFlags[row] & 0x200) != 0 &&
                    tag != -1) {
                fillCells = false;
                commit = false;
            }

            boolean hasMask = mask != -1;

            if (reset) {
                sprite.reset();
                fillCells = false;
                commit = false;
            }

            if (hasMask) {
                for (int bit = 0; (mask >> bit) != 0; bit++) {
                    if (((mask >> bit) & 1) != 0 && fillCells) {
                        sprite.setState(bit, 0, -1);
                    }
                }
            } else {
                for (int bit = 0; bit < sprite.layerCount(); bit++) {
                    if (fillCells) {
                        sprite.setState(bit, 0, -1);
                    }
                }
            }

            if ((bankFlags[row] & 0x200) != 0 && tag != -1) {
                sprite.setVariant(tag);
            }

            if (fillCells && commit) {
                sprite.commit();
            }
        }
        return sprite;
    }

    private static void loadPack(String path) {
        if (!path.equals(currentPackName)) {
            BaseCanvas.closePack();
            currentPackName = null;
            BaseCanvas.openPack(path);
            currentPackName = path;
        } else {
            BaseCanvas.openPack(path);
        }
    }

    private static byte[] loadLevelData(int packIndex, int levelNumber, int mapIndex) {

        new StringBuffer("Loading_LoadGameLevelData() - levelPackIdx:").append(packIndex).append("  levelIdx:").append(levelNumber).append("  pack:").append(PackNames.paths[packIndex]).append(" mapIdx ").append(mapIndex);

        BaseCanvas.releaseMemory();

        loadPack(PackNames.paths[packIndex]);

        byte[] lvlCommands = BaseCanvas.readEntry(BaseCanvas.currentPack, levelNumber);

        // the map data of a level is stored 31 entries after its commands
        if (levelNumber < 30) {
            loadCinematics(BaseCanvas.readEntry(BaseCanvas.currentPack, levelNumber + 31), mapIndex);
        }

        BaseCanvas.closePack();
        currentPackName = null;

        return lvlCommands;
    }

    private static void applyLevelCommands(byte[] data, int filter, int flags) {
        if (data == null) {
            return;
        }

        int pos = 0;
        int count = 0;
        int[] args = null;

        while (pos < data.length) {
            count = data[pos];
            pos++;

            if (count > 0) {
                args = new int[count];

                for (int i = 0; i < args.length; i++) {
                    args[i] = BaseCanvas.readShort(data, pos);
                    pos += 2;
                }
            }

            int type = args[0];

            if (filter >= 0 && filter != type) {
                continue;
            }

            Sprite sprite = null;

            int mask = -1;
            int frame = -1;
            int bitMask = 1;
            int spriteId = -1;

            switch(type) {
                case 3:
                    if (entryCount < 4) {
                        spawnTable[entryCount++] = new int[]{0, 0, 0, args[4], 3794, args[7], args[8]};
                    }
                    break;

                case 10:
                    spriteId = args[4];
                    mask = args[5];
                    frame = args[6];
                    bitMask = 1 << args[7];

                    if (spriteId == 16) {
                        if (selectedWorld == 0 || selectedWorld == 2) {
                            bitMask = 1;
                        } else {
                            bitMask = 2;
                        }
                    }
                    break;

                case 4:
                    bitMask = 1 << args[8];
                    spriteId = args[5];
                    mask = args[6];
                    frame = args[7];

                    if (spriteId == 15) {
                        bitMask = 1;
                    }
                    break;

                case 6:
                    spriteId = args[4];
                    break;

                case 8:
                    spriteId = args[5];
                    mask = args[6];
                    break;

                case 12:
                    bitMask = 1 << args[7];
                    spriteId = args[4];
                    mask = args[5];
                    frame = args[6];
                    break;

                case 210:
                    spriteId = args[4];
                    mask = args[5];
                    frame = args[6];
                    bitMask = 1;
                    break;

                case 208:
                    spriteId = args[4];
                    mask = args[5];
                    frame = args[6];
                    bitMask = 1 << args[7];
                    break;

                case 206:
                    spriteId = args[4];
                    break;
            }

            if (spriteId == 4 || spriteId == 15 || spriteId == 36) {
                continue;
            }

            if (spriteId < 0 || spriteId >= 42) {
                args = null;
                continue;
            }

            switch (flags) {
                case 2:
                    bitMask = 1;
                    pushScreen(spriteId, getEntryName(spriteId), bitMask, flags);
                    break;

                case 3:
                    sprite = banks[spriteId];

                    if (sprite != null) {
                        for (int bit = 0; bit < sprite.layerCount() && (bitMask >> bit) != 0; bit++) {
                            if (((bitMask >> bit) & 1) != 0) {
                                if (frame >= 0 && frame < sprite.frameCount()) {
                                    sprite.setFrame(bit, frame);
                                } else if (mask >= 0 && mask < sprite.animationCount()) {
                                    sprite.setAnimation(bit, mask);
                                } else {
                                    sprite.setState(bit, 0, -1);
                                }
                            }
                        }
                    }
                    break;

                case 4:
                    sprite = banks[spriteId];

                    if (sprite != null) {
                        sprite.commit();
                    }
                    break;

                default:
                    pushScreen(spriteId, getEntryName(spriteId), bitMask, flags);
                    break;
            }

            args = null;
        }
    }

    private static void spawnLevelObjects(byte[] data, int layer, int offsetX, int offsetY) {
        if (data == null) {
            return;
        }

        int[] args = null;
        int readPos = 0;

        while (readPos < data.length) {
            int count = data[readPos];
            readPos++;

            if (count > 0) {
                args = new int[count];

                for (int i = 0; i < args.length; i++) {
                    args[i] = BaseCanvas.readShort(data, readPos);
                    readPos += 2;
                }
            }

            int commandType = args[0];

            boolean skip = false;
            if (levelSpawnIds[1] >= 0) {
                if (layer > 0) {
                    skip = commandType == 11 && args[8] == 1
                            || commandType == 3
                            || commandType == 8
                            || commandType == 11 && args[8] == 0 && layer == 1 && levelSpawnIds[2] >= 0;
                } else {
                    skip = commandType == 11 && args[8] == 0;
                }
            }

            if (skip) {
                continue;
            }

            int objectId = args[1];
            int posX = args[2] + offsetX;
            int posY = args[3] - offsetY;

            Clock o;
            int endY;

            switch(commandType) {
                case 3:
                    if (entryCount < 4) {
                        spawnTable[entryCount][0] = objectId;
                        spawnTable[entryCount][1] = posX;
                        spawnTable[entryCount][2] = posY;
                        entryCount++;
                    }
                    break;

                case 10:
                    o = Clock.spawnType10(posX, posY, args, layer);
                    if (o.params[10] == 5) {
                        Clock.type5Objects[Clock.type5Count] = o;
                        Clock.type5Count++;
                    }
                    if (o.params[10] == 6) {
                        Clock.type6Objects[Clock.type6Count] = o;
                        Clock.type6Count++;
                    }
                    break;

                case 4:
                    endY = posY + args[4];

                    if (glyphCount < 2000 && banks[args[5]].variantCount() > 1) {
                        Clock.spawnType4(posX, endY, args, layer);
                    }
                    break;

                case 6:
                    if (args[6] == 20) {
                        Clock.spawnType6Alt(posX, posY, args, layer);
                        break;
                    }

                    o = Clock.spawnType6(posX, posY, args, layer);
                    if (args[8] == 3) {
                        Clock.markedCount++;
                        Clock.markedX[Clock.markedIndex] = posX;
                        o.params[10] = Clock.markedIndex;
                        Clock.markedIndex++;
                    }
                    break;

                case 8:
                    // converted into a type 4 command
                    endY = posY + args[4];
                    int[] arguments = new int[12];

                    arguments[0] = 4;
                    arguments[1] = args[1];
                    arguments[2] = args[2];
                    arguments[3] = args[3];
                    arguments[4] = args[4];
                    arguments[5] = args[5];
                    arguments[6] = args[6];
                    arguments[7] = -1;
                    int commandArg = -1;
                    switch(selectedWorld) {
                        case 0:
                            commandArg = 0;
                            break;
                        case 1:
                            commandArg = 1;
                            break;
                        case 2:
                            commandArg = 2;
                    }
                    arguments[8] = commandArg;
                    arguments[9] = 0;

                    if (glyphCount < 2000) {
                        Clock.spawnType4(posX, endY, arguments, layer);
                    }
                    break;

                case 11:
                    Clock.spawnType11(posX, posY, args, layer);
                    if (args[8] == 1) {
                        startLineX = posX;
                    } else {
                        finishLineX = posX;
                    }
                    break;

                case 12:
                    Clock.spawnType12(posX, posY, args, layer);
                    break;

                case 206:
                    if (args[8] != 0 && args[8] != levelVariant) {
                        break;
                    }
                    Clock.spawnType206(posX, posY, args, layer);
                    break;

                case 208:
                    Clock.spawnType208(posX, posY, args, layer);
                    break;

                case 210:
                    Clock.spawnType210(posX, posY, args, layer);
                    break;

                case 211:
                    Clock.spawnType211(posX, posY, args, layer);
                    break;

                case 212:
                    Clock.spawnType212(posX, posY, args, layer);
                    break;

                case 213:
                    Clock.spawnType213(posX, posY, args, layer);
                    break;

                case 214:
                    Clock.spawnType214(posX, posY, args, layer);
                    break;

                case 215:
                    Clock.spawnType215(posX, posY, args, layer);
                    break;
            }
            args = null;
        }
    }

    private static void openMenu(int mode) {
        nextScreen = mode;
        activeSteps = menuSteps;
        requestState(3, false);
    }

    private static void loadGameData() {

        loadPack("/13");
        for (int i = 0; i < 3; i++) {

            chunkData[i] = new short[chunkCounts[i]][];
            byte[] fontRaw = BaseCanvas.readEntry(BaseCanvas.currentPack, i);
            int k = 0;

            while (k < fontRaw.length) {
                short code = BaseCanvas.readShort(fontRaw, k);
                k += 2;
                int count = fontRaw[k];
                k++;
                if (count > 0) {
                    short[] glyphs = new short[count + 2];
                    glyphs[0] = code;
                    glyphs[1] = (short) count;
                    for (int j = 2; j < glyphs.length; j++) {
                        glyphs[j] = BaseCanvas.readShort(fontRaw, k);
                        k += chunkStride[i];
                    }

                    // store in the first free slot
                    int slot;
                    for (slot = 0; slot < chunkCounts[i] && chunkData[i][slot] != null; slot++) {
                        ;
                    }

                    if (slot < chunkCounts[i]) {
                        chunkData[i][slot] = glyphs;
                    }
                }
            }
        }

        BaseCanvas.closePack();
        currentPackName = null;
        loadPack("/14");
        loadTable(4, true, -1);

        int[][] table = tableData;
        if (table != null) {
            setCellTable(table);
        }

        loadTable(8, true, -1);

        if (floatGrid != null) {
            itemStats = floatGrid;
        }

        BaseCanvas.closePack();
        currentPackName = null;
        loadPack("/18");
        loadLevelList();
        tableData = null;

        BaseCanvas.closePack();
        currentPackName = null;
        logStep("LOAD GAME DATA DONE");
    }

    private static void loadLevelList() {

        for (int i = 0; i < levelTable.length; i++) {
            levelTable[i] = null;
        }

        levelCount = 0;
        loadTable(0, false, 0);
        int[][] table = tableData;
        levelTable = new int[table.length][];
        for (int i = 0; i < table.length; i++) {
            int[] data = table[i];
            levelTable[levelCount++] = data;
        }

        tableData = null;
    }

    private static boolean loadTable(int entry, boolean keepLoaded, int marker) {

        byte[] raw = BaseCanvas.readEntry(BaseCanvas.currentPack, entry);
        int pos = 0;

        pos += 2;

        pos += 2;

        short width = BaseCanvas.readShort(raw, pos);

        pos += 2;

        short height = BaseCanvas.readShort(raw, pos);
        pos += 2;
        tableData = null;
        floatGrid = null;

        if (height > 0) {
            // one cell type per column or per row, depending on the layout
            byte[] types = new byte[width];

            for (int i = 0; i < width; i++) {
                types[i] = raw[pos];
                pos++;
            }

            char layout = (char) raw[pos];
            pos++;

            short rows;
            int cols;
            if (layout == 'H') {
                rows = height;
                cols = width;
            } else {
                rows = width;
                cols = height;
            }

            tableData = new int[rows][cols];

            byte cellType = 0;
            for (int i = 0; i < rows; i++) {
                if (layout == 'V') {
                    cellType = types[i];
                }

                for (int k = 0; k < cols; k++) {
                    if (layout == 'H') {
                        cellType = types[k];
                    }

                    switch(cellType) {
                        case 1:
                            tableData[i][k] = raw[pos];
                            pos++;
                            break;
                        case 2:
                            tableData[i][k] = BaseCanvas.readShort(raw, pos);
                            pos += 2;
                            break;
                        case 4:
                            tableData[i][k] = BaseCanvas.readInt(raw, pos);
                            pos += 4;
                            break;
                        case -128:
                            if (floatGrid == null) {
                                floatGrid = new float[rows][cols];
                            }

                            float value = 0.0F;
                            try {
                                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(raw, pos, 4));
                                value = stream.readFloat();
                                stream.close();
                            } catch (Exception e) { }

                            floatGrid[i][k] = value;
                            pos += 4;
                            break;
                        default:
                            tableData[i][k] = -1;
                    }
                }
            }
        }

        if (!keepLoaded) {
            return true;
        } else {
            return marker == 0;
        }
    }

    private static int selectedLevelValue() {

        if (levelTable[selectedLevel] != null) {

            int id = levelTable[selectedLevel][0];
            return menuHeights[id];
        }
        return 41;
    }

    private static void startLevel(int param) {
        bossSlot = param;

        int index = selectedLevel;

        raceActive = false;
        raceOver = false;
        raceWasDuel = false;
        raceElapsed = 0;

        currentLevelIndex = index;
        levelRow = levelTable[currentLevelIndex];

        levelVariant = levelRow[4];
        levelSpawnIds[0] = levelRow[1];
        levelSpawnIds[1] = levelRow[2];
        levelSpawnIds[2] = levelRow[3];

        levelIndex = 15 + levelRow[0];
        nextScreen = 5;

        pauseMenuShown = false;
        activeSteps = gameplaySteps;

        requestState(3, false);
    }

    private static int variantIndex(int p1, boolean p2) {
        switch (p1) {
            case 0:
                if (p2) {
                    return 0;
                } else {
                    return 1;
                }
            case 1:
            case 2:
                if (p2) {
                    return 2;
                } else {
                    return 3;
                }
            default:
                return -1;
        }
    }

    private static void setItemFlag(int id, int kind, int value) {
        if (kind == 0) {
            primaryFlags[id] = (value != 0);
        } else if (kind == 1) {
            secondaryFlags[id] = (value != 0);
        }
    }

    private static int getItemFlag(int id, int kind) {

        int state = -1;
        if (kind == 0) {
            state = primaryFlags[id] ? 1 : 0;
        } else if (kind == 1) {
            state = secondaryFlags[id] ? 1 : 0;
        }

        return state;
    }

    private static void setScore(int value) {
        gold = Math.min(999999, value);
    }

    private static void addScore(int amount) {
        setScore(gold + amount);
    }

    private static void resetProgress(boolean showNotice) {

        int i = 0;
        while (true) {
            if (i >= 7) {
                break;
            }

            primaryFlags[i] = false;
            secondaryFlags[i] = false;
            i++;
        }

        for (int j = 0; j < 7; j++) {
            setItemFlag(j, 0, itemData[j][2]);
            setItemFlag(j, 1, 0);
        }

        if (showNotice) {
            resetPending = true;
        }

        for (int j = 0; j < 30; j++) {
            careerBits[j] = 0;
        }

        mapPageCursor2 = 0;
        selectedWorld = 0;
        lastMapLevel = 0;
        mapPageCursor0 = 0;
        mapPageCursor1 = 0;
        selectedItem = 0;
        equippedItem = 0;
        lastLevel = 0;
        gold = 0;
        highlightedLevel = -1;

        saveAll();
    }

    static void saveAll() {
        try {
            try {
                saveMask |= 0x7fffffff;
            } catch (Exception ex) {
            }

            try {
                for (int bit = 0; bit < 31; bit++) {
                    int bitValue = 1 << bit;
                    if ((saveMask & bitValue) != 0) {
                        switch (bitValue) {
                            case 1:
                                try {
                                    byte[] savedata = new byte[5];
                                    savedata[1] = 1;
                                    byte musicOn = 0;
                                    byte soundOn = 0;
                                    if (musicEnabled) {
                                        musicOn = 1;
                                    }
                                    if (soundEnabled) {
                                        soundOn = 1;
                                    }
                                    savedata[2] = musicOn;
                                    savedata[3] = soundOn;
                                    BaseCanvas.saveRecord("RivalWheelSystem", savedata);
                                } catch (Exception ex) {
                                }
                                break;
                            case 2:
                                saveCareer();
                                break;
                            case 8:
                                saveEconomy();
                                break;
                        }
                    }
                }
                saveMask = 0;
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
        }
    }

    private static void saveCareer() {

        BaseCanvas.releaseMemory();

        try {
            byte[] buffer = new byte[33];

            for (int i = 0; i < 30; i++) {
                buffer[i + 1] = (byte) careerBits[i];
            }

            BaseCanvas.putByte(buffer, 31, (byte) lastLevel);
            BaseCanvas.putByte(buffer, 32, (byte) equippedItem);

            byte[] data = buffer;
            String key = "RivalWheelCareer";
            try {
                BaseCanvas.saveRecord(key, data);
            } catch (Exception e) { }
        } catch (Exception ignore) { }
    }

    private static void saveEconomy() {
        try {
            byte[] buffer = new byte[18];

            int pos = 0;
            for (int i = 0; i < 7; i++) {
                BaseCanvas.putByte(buffer, pos, (byte) getItemFlag(i, 0));
                pos++;
                BaseCanvas.putByte(buffer, pos, (byte) getItemFlag(i, 1));
                pos++;
            }

            buffer[pos++] = (byte) gold;
            buffer[pos++] = (byte) (gold >>> 8);
            buffer[pos++] = (byte) (gold >>> 16);
            buffer[pos] = (byte) (gold >> 24);

            try {
                BaseCanvas.saveRecord("RivalWheelEconomy", buffer);
            } catch (Exception ex) { }
        } catch (Exception ex) { }
    }

    private static void resetGame() {

        resetProgress(true);
        resetPending = true;

        selectedWorld = 0;
        cursorIndex = 0;
        lastStarTotal = 0;
        highlightedLevel = 0;
        mapPageCursor1 = 0;
        mapPageCursor0 = 0;
        lastMapLevel = 0;
    }

    private static void saveTutorial() {

        BaseCanvas.releaseMemory();

        try {
            byte[] buffer = new byte[8];

            int offset = 0;
            for (int i = 0; i < 8; i++) {
                BaseCanvas.putByte(buffer, offset, (byte) (tutorialSeen[i] ? 1 : 0));
                offset++;
            }

            byte[] data = buffer;
            String key = "RivalWheelTutorial";

            try {
                BaseCanvas.saveRecord(key, data);
            } catch (Exception ex) { }
        } catch (Exception ignore) { }
    }

    private static void updateEntities() {

        for (int bucket = 0; bucket <= 0; bucket++) {
            int count = visibleCounts[bucket];
            for (int slot = 0; slot < count; slot++) {
                visibleEntities[bucket][slot].setActive(true);
            }
        }

        Renderer.clear(BaseCanvas.graphics, 0, 0, 0);

        int readyCount = 0;

        for (int bucket = 1; bucket < 9; bucket++) {
            int count = visibleCounts[bucket];

            for (int slot = 0; slot < count; slot++) {
                if (visibleEntities[bucket][slot].state != 0) {
                    visibleEntities[bucket][slot].update();

                    if (visibleEntities[bucket][slot].ready && visibleEntities[bucket][slot].timer > 0) {
                        // bucket and slot packed into a single id
                        recentValues[readyCount++] = bucket * 1000 + slot;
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
                Clock item = visibleEntities[recentValues[n] / 1000][recentValues[n] % 1000];

                if (n == 0) {
                    item.adjustTimer(item.timer, frameStep);
                }

                int timer = item.timer;
                int score = frameStep;
                item.applyTimer(timer);

                if (!trackActive && item.timer % 1000 == 30 && item.isReady()) {

                    if (item.checkFlag() && (item.params[12] != 1 || tutorialSeen[0])) {
                        trackActive = true;
                        banks[31].paintAnim(BaseCanvas.graphics, 19, Clock.stepY, gameView.posX + 30, gameView.posY - 20, 0);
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
        pauseMenuShown = true;
        if (screenVisible[18]) showScreen(18, false, false);
        showScreen(35, true, false);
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

    static boolean isDuel() {
        return (levelVariant == 1);
    }

    static boolean isPhaseThree() {
        return (levelVariant == 3);
    }

    static boolean isNotPhaseThree() {
        return !isPhaseThree();
    }

    private static void spawnEntities() {
        int cell;

        for (int i = 0; i < levelRow[6] - 1; i++) {

            int slot = i;
            cell = 8 + (slot << 1);

            int layer = findChunkIndex(levelRow[cell]);

            if (layer == -1) layer = bossSlot;

            enemies[enemyCount++] = spawnActor(slot, layer, levelRow[cell], false);
        }

        gameView = spawnActor(entryCount - 1, bossSlot, equippedItem, true);

        enemies[enemyCount++] = gameView;

        setMode(1);

        focusActor = gameView;

        Clock.init();

        int focusX = focusActor.posX;
        int focusY = focusActor.posY;

        int newX = focusX - cameraLead;
        int newY = focusY - fixedScale;

        int x = newX;
        prevCameraX = cameraX;
        prevCameraY = cameraY;
        cameraX = x;
        cameraY = newY;
    }

    private static Actor spawnActor(int index, int slot, int layer, boolean initial) {
        int[] row;
        int rowX = (row = spawnTable[index])[1];
        int rowY = row[2];
        int rowFlag = row[4];

        Actor actor = Clock.create(row[0], rowX, rowY,
            slot, initial, variantIndex(selectedWorld, initial));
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
        if (!raceActive || (overlayState >= 0 && overlayState != 8)) {
            return;
        }

        raceElapsed += delta;
        for (int i = 0; i < enemyCount; i++) {
            if (enemies[i].getHealth() >= 100 && enemies[i].spawnTime == 0) {
                enemies[i].spawnTime = raceElapsed;
            }
        }

        if (isDuel()) {
            switch (duelPhase) {
                case 0:
                    if (Actor.mode == 0 && enemies[0].getRank() < 0) {
                        Actor first = enemies[0];

                        if (!duelCountdown && first != null && first != gameView) {
                            duelCountdown = true;
                            gameView.setAction(5, -1);
                        }

                        if (duelCountdown) {
                            setLayerValue(11, 23, 13, 1);

                            if ((duelTimer -= delta) < 0) {
                                gameView.setAction(5, -1);
                                duelPhase = 1;
                            }
                        }
                    } else {
                        duelTimer = 5000;
                        clearBonusText();
                    }
                    break;

                case 1:
                    if (!gameView.hasTarget()) {
                        duelPhase = 2;
                    }
                    break;

                case 2:
                    clearBonusText();
                    endRace();
                    duelPhase = -1;

                    if (isDuel()) {
                        gameView.dead = true;
                        gameView.deadTimer = 0;
                    }
                    break;
            }
        }
    }

    static void endRace() {
        if (!raceOver) {
            if (isDuel()) {
                raceWasDuel = true;
            } else {
                raceWasDuel = false;
            }
            raceOver = true;
            showScreen(11, false, false);
            showScreen(39, true, false);
        }
    }

    static void addTimeBonus(int delta) {
        timeBonus += delta;
    }

    private static int getTimeLimit() {
        return (levelRow != null) ? (timeBonus + levelRow[11]) : 0;
    }

    private static void resetBonusCounters() {
        shakeTimer = 0;
        shakeOffsetY = 0;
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
        careerBits[slot] |= 1 << bit;
        saveCareer();
    }

    private static boolean isCareerBit(int slot, int bit) {
        if ((careerBits[slot] & 1 << bit) != 0) {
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
                count += ((careerBits[slot] & 1 << bit) == 0) ? 0 : 1;
            }
        }
        return count;
    }

    private static int countAllBits() {
        int count = 0;
        for (int slot = 0; slot < 30; slot++) {
            for (int bit = 0; bit < 3; bit++) {
                count += ((careerBits[slot] & 1 << bit) == 0) ? 0 : 1;
            }
        }
        return count;
    }

    private static int getCareerIcon(int index) {
        int icon = 0;
        int kind = levelTable[index][4];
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
            unlockedItems[i] = -1;
        }
        unlockedCount = 0;
        hitCountSlot = 0;
        missCountSlot = 0;
        comboCountSlot = 0;
        comboActive = false;
        comboReset = true;
    }

    public static int findValue(int index, int key) {
        for (int i = 12; i <= 16; i++) {
            if (key == levelTable[index][i]) return levelTable[index][i + 1];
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
        int kind = levelTable[index][offset];
        int value = levelTable[index][offset + 1];
        switch (kind) {
            case 6960:
                return comboActive;
            case 6965:
                return Clock.hasPending();
            case 6962:
                if (comboCountSlot > value) comboCountSlot = value;
                if (comboCountSlot >= value) return true;

                return false;
            case 6964:
                if (hitCountSlot > value) hitCountSlot = value;

                if (hitCountSlot >= value) return true;

                return false;
            case 6966:
                if (missCountSlot > value) missCountSlot = value;

                if (missCountSlot >= value) return true;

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
        BaseCanvas.debugLog();
        return false;
    }

    private static String getStatusLabel(int index, int offset) {
        int kind = levelTable[index][offset];
        int value = levelTable[index][offset + 1];
        switch (kind) {
            case 6960:
                return "";
            case 6965:
                return "";
            case 6962:
                if (comboCountSlot > value) comboCountSlot = value;

                return (new StringBuffer()).append(comboCountSlot).append("/").append(value).toString();
            case 6964:
                if (hitCountSlot > value) hitCountSlot = value;

                return (new StringBuffer()).append(hitCountSlot).append("/").append(value).toString();
            case 6966:
                if (missCountSlot > value) missCountSlot = value;

                return (new StringBuffer()).append(missCountSlot).append("/").append(value).toString();
            case 6967:
                return "";
            case 6968:
                return "";
            case 6969:
                return "";
        }
        BaseCanvas.debugLog();
        return "ERROR";
    }

    private static String getObjectName(int index, int offset) {
        int kind = levelTable[index][offset];
        String value = Integer.toString(levelTable[index][offset + 1]);
        switch (kind) {
            case 6960:
                return BaseCanvas.getText(1080);
            case 6962:
                if (value.equals("1")) return BaseCanvas.getText(1111);

                return replaceMarker(BaseCanvas.getText(1083), value, '%');
            case 6964:
                if (value.equals("1")) return BaseCanvas.getText(1112);

                return replaceMarker(BaseCanvas.getText(1085), value, '%');
            case 6965:
                return BaseCanvas.getText(1082);
            case 6966:
                if (value.equals("1")) return BaseCanvas.getText(1110);

                return replaceMarker(BaseCanvas.getText(1078), value, '%');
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
        if (getItemFlag(equippedItem, 1) == 1) {
            return itemData[equippedItem][3];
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
        itemData = new int[length][table[0].length];
        mapFlags = new int[length][table[0].length];

        int out = 0;
        for (int row = 0; row < table.length; row++) {
            if (table[row] != null) {
                itemData[out++] = table[row];
            }
        }

        for (int row = 0; row < itemData.length; row++) {
            for (int col = 0; col < itemData[row].length; col++) {
                itemData[row][col] = itemData[row][col];
                mapFlags[row][col] = itemData[row][col];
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
        if (BaseCanvas.tick != playerState) {

            playerState = BaseCanvas.tick;

            for (int i = 0; i < 8; i++) {
                int[] path;
                if ((path = playerPath[i])[0] != 0) {
                    path[8] += BaseCanvas.frameDelta;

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
        return (activeSteps == gameplaySteps);
    }

    private static void applyTableChange(int[] values, int index) {
        if (values[index] >= 36 && values[index] <= 45) {
            for (int i = 0; i < helpPages.length; i++) {
                if (helpPages[i][1] == values[index]) {
                    setLayerValue(1, 4, 13, 1);
                    setWidgetTextId(1, 4, helpPages[i][2]);
                    setLayerValue(1, 3, 10, 1);
                    setLayerValue(1, 3, 7, helpPages[i][3]);
                    setLayerValue(1, 6, 13, 0);
                    setLayerValue(1, 2, 13, 1);
                    setLayerValue(1, 5, 15, 0);
                    setLayerValue(1, 1, 15, 1);
                    return;
                }
                if (helpPages[i][3] == values[index]) {
                    setLayerValue(1, 4, 13, 1);
                    setWidgetTextId(1, 4, helpPages[i][5]);
                    setLayerValue(1, 3, 10, 1);
                    setLayerValue(1, 3, 7, helpPages[i][6]);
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
        duelCountdown = false;
        transitionActive = false;
        transitionUntilLanding = false;
        flashFrames = 0;
        musicPlaying = false;
        frameTicks = 0;

        timeBonus = 0;
        raceElapsed = 0;

        overlayState = -1;
        escaped = false;

        for (int i = 0; i < 8; i++) {
            bonusValues[i] = 0;
            tutorialSeen[i] = false;
        }

        saveTutorial();
    }

    private static void resetLevelState() {
        nextScreen = 5;
        activeSteps = restartSteps;
        requestState(3, false);
        raceActive = false;
        raceOver = false;
        raceWasDuel = false;

        pauseMenuShown = false;
        effectsOn = false;
        lost = false;
    }

	private static void loadCinematics(byte[] data, int mapIndex) {
		if ((data == null) || (data.length == 1)) {
			return;
		}
		try
		{
			int offset = 0;

			int count = (short)data[(offset++)];

			cinematicTracks = new byte[count][][];
			cinematicIds = new short[count];
			cinematicFrames = new short[count];
			trackKeyFrameOffsets = new int[count][];

			new StringBuffer().append("Cinematic: LoadCinematics num = ").append(count).append(" data lenght ").append(data.length).append(" mapIdx ").append(mapIndex);
			BaseCanvas.debugLog();
			for (int c = 0; c < count; c++) {
				cinematicIds[c] = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));

				new StringBuffer().append("s_cinematicsId[c] = ").append(cinematicIds[c]);
				BaseCanvas.debugLog();
				offset += 2;
				int trackCount = data[(offset++)];
				new StringBuffer().append("tracks_nums = ").append(trackCount);
				BaseCanvas.debugLog();
				int keyFrame = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
				offset += 2;
				new StringBuffer().append("key_frame = ").append(keyFrame);
				BaseCanvas.debugLog();

				cinematicTracks[c] = new byte[trackCount][];

				trackKeyFrameOffsets[c] = new int[trackCount];

				for (int t = 0; t < trackCount; t++) {
					int trackStart = offset;
					int trackType = data[(offset++)];

					offset++;

					switch (trackType) {
					case 2:
						offset += 2;
						break;
					case 3:
						offset += 2;
					}

					short keyFrameCount = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
					offset += 2;
					int keyFramesStart = offset;
					for (int f = 0; f < keyFrameCount; f++) {
						offset += 2;
						int commandCount = data[(offset++)];
						for (int n = 0; n < commandCount; n++) {
							int command = data[(offset++)];

							if (command >= 100)
							{
								offset += hudSizeOf(command);
							}
							else {
								switch (command) {
								case 22:
									offset += 3;
									break;
								case 34:
								case 35:
								case 36:
									offset += ((command - 34) % 3 + 1 << 1) + 2;
									break;
								case 11:
								case 12:
								case 21:
								case 31:
								case 41:
									offset += 2;
									offset += 2;
									break;
								case 23:
								case 24:
								case 44:
								case 43:
									offset += 4;
									break;
								case 42:
									offset += 2;
									break;
								case 28:
									offset += 2;
									break;
								case 25:
									offset += 4;
									break;
								case 37:
								case 38:
								case 39:
									offset += (command - 34) % 3 + 1 << 1;
								}
							}
						}
					}
					int length = offset - trackStart;
					cinematicTracks[c][t] = new byte[length + 2];
					trackKeyFrameOffsets[c][t] = (keyFramesStart - trackStart);

					// the offset of the first key frame is kept in the last two bytes of the track
					System.arraycopy(data, trackStart, cinematicTracks[c][t], 0, length);
					cinematicTracks[c][t][length] = ((byte)trackKeyFrameOffsets[c][t]);
					cinematicTracks[c][t][(length + 1)] = ((byte)(trackKeyFrameOffsets[c][t] >> 8));
				}
			}

			resetCinematics();

			mapCinematicTracks[mapIndex] = cinematicTracks;
			mapCinematicIds[mapIndex] = cinematicIds;
			mapCinematicFrames[mapIndex] = cinematicFrames;
			mapTrackKeyFrameOffsets[mapIndex] = trackKeyFrameOffsets;
		}
		catch (Exception e) {
		}
	}

	public static void startCinematic(int id, int mapIndex) {
		new StringBuffer().append("Cinematic: StartCinematic id = ").append(id).append(" mapIdx ").append(mapIndex);
		BaseCanvas.debugLog();

		cinematicMap = mapIndex;
		cinematicTracks = mapCinematicTracks[mapIndex];
		cinematicIds = mapCinematicIds[mapIndex];
		cinematicFrames = mapCinematicFrames[mapIndex];
		trackKeyFrameOffsets = mapTrackKeyFrameOffsets[mapIndex];

		if (currentCinematic == -1) {
			if (cinematicIds == null) {
				return;
			}
			for (int i = 0; i < cinematicIds.length; i++)
				if (id == cinematicIds[i]) {
					currentCinematic = i;

					setMode(2);

					cinematicFrames[currentCinematic] = 0;
					break;
				}
		}
		else
		{
			new StringBuffer().append("Cinematic: other cinematic is running = ").append(cinematicIds[currentCinematic]);
			BaseCanvas.debugLog();
		}
	}

	public static boolean isCinematicRunning() {
		return currentCinematic >= 0;
	}

	private static void finishCinematic(int cinematic)
	{
		cinematicFrames[cinematic] = -1;

		byte[][] tracks = cinematicTracks[cinematic];

		for (int i = 0; i < tracks.length; i++) {
			byte[] track = tracks[i];
			trackKeyFrameOffsets[cinematic][i] = ((track[(track.length - 2)] & 0xFF) + (track[(track.length - 1)] << 8 & 0xFF));
		}

		currentCinematic = -1;

		setMode(1);

		focusActor = gameView;
	}

	private static void resetCinematics() {
		if (cinematicFrames != null) {
			for (int i = 0; i < cinematicFrames.length; i++)
				cinematicFrames[i] = -1;
		}
		if (cinematicIds != null) {
			for (int c = 0; c < cinematicIds.length; c++) {
				byte[][] tracks = cinematicTracks[c];

				for (int i = 0; i < tracks.length; i++) {
					byte[] track = tracks[i];
					trackKeyFrameOffsets[c][i] = ((track[(track.length - 2)] & 0xFF) + (track[(track.length - 1)] << 8 & 0xFF));
				}
			}
		}
	}

	private static void updateCinematics() {
		if (cinematicIds == null) {
			return;
		}

		for (int c = 0; c < cinematicIds.length; c++) {
			if (cinematicFrames[c] >= 0) {
				boolean done = true;
				byte[][] tracks = cinematicTracks[c];

				int frame = cinematicFrames[c]++;

				for (int t = 0; t < tracks.length; t++) {
					byte[] track = tracks[t];
					Clock target = null;

					int targetX = 0;
					int targetY = 0;

					if (trackKeyFrameOffsets[c][t] < track.length - 2)
					{
						int trackType = track[0] & 0xFF;

						switch (trackType) {
						case 2:
							target = Clock.lookup((track[2] & 0xFF) + ((track[3] & 0xFF) << 8), cinematicMap);
							break;
						case 3:
							target = Clock.lookup(((short)((track[2] & 0xFF) + ((track[3] & 0xFF) << 8)) << 16) + (c << 8) + t, cinematicMap);
						}

						int offset = trackKeyFrameOffsets[c][t];
						targetX = 0;
						targetY = 0;
						int endFrame = -1;
						int keyTime = (short)((track[offset] & 0xFF) + ((track[(offset + 1)] & 0xFF) << 8));
						offset += 2;
						int commandCount = track[(offset++)];

						for (int n = 0; n < commandCount; n++) {
							int command = track[(offset++)];

							if (command >= 100)
							{
								Object unused = null;
								int unusedSize = 0;
								offset += hudSizeOf(command);
							}
							else {
								switch (command)
								{
								case 11:
								case 12:
								case 21:
								case 31:
								case 41:
								{
									int valueX = (short)((track[offset] & 0xFF) + ((track[(offset + 1)] & 0xFF) << 8));
									offset += 2;
									int valueY = (short)((track[offset] & 0xFF) + ((track[(offset + 1)] & 0xFF) << 8));
									offset += 2;

									if ((command == 11) && (keyTime == 0) && (cameraMode == 2)) {
										cameraX = (valueX << 12);
										cameraY = (valueX << 12);
									}

									if (frame <= keyTime) {
										targetX = valueX;
										targetY = valueY;

										// a negative coordinate keeps the current one
										if (command == 21) {
											if (valueX < 0) {
												targetX = target.posX + 2048 >> 12;
											}

											if (valueY < 0) {
												targetY = target.posY + 2048 >> 12;
											}
										}

										if ((command == 11) && (cameraMode == 2)) {
											if (valueX < 0) {
												targetX = cameraX + 2048 >> 12;
											}

											if (valueY < 0) {
												targetY = cameraY + 2048 >> 12;
											}
										}

										endFrame = keyTime;
									}
									break;
								}
								case 28:
									if (keyTime <= frame) {
										target.setValue((short)((track[offset] & 0xFF) + ((track[(offset + 1)] & 0xFF) << 8)));
									}
									offset += 2;
									break;
								case 22:
									if (keyTime <= frame) {
										int animation = track[offset];
										int flag = -1;
										if (command == 22) {
											animation = (short)((track[offset] & 0xFF) + ((track[(offset + 1)] & 0xFF) << 8));
											flag = track[(offset + 2)] > 0 ? -1 : 1;
										}

										if (animation < 0) {
											animation = 0;
										}

										int direction = 1;

										if (flag == 1) {
											direction = -1;
										}

										target.setAnimation(animation, direction);
									}
									offset += 3;
									break;
								case 43:
								case 23:
									offset += 4;
									break;
								case 44:
								case 24:
									offset += 4;
									break;
								case 42:
									offset += 2;
									break;
								case 34:
								case 35:
								case 36:
									offset += 2;
								case 37:
								case 38:
								case 39:
									int argCount = (command - 34) % 3 + 1;

									if (argCount > 0) {
										offset += 2;
									}
									if (argCount >= 2) {
										offset += 2;
									}
									if (argCount < 3)
										break;
									offset += 2; break;
								case 25:
									offset += 4;
								}
							}
						}
						if (keyTime <= frame) {
							trackKeyFrameOffsets[c][t] = offset;
						}
						if (trackKeyFrameOffsets[c][t] < track.length - 2) {
							done = false;
						}
						// move towards the key frame position, spreading the way over the remaining frames
						if (endFrame >= 0) {
							if (trackType == 1)
							{
								if (cameraMode == 2) {
									int stepX = ((targetX << 12) - cameraX) / (endFrame - frame + 1);
									cameraX += stepX;

									int stepY = ((targetY << 12) - cameraY) / (endFrame - frame + 1);
									cameraY += stepY;
								}
							}
							else
							{
								if (target == null) {
									continue;
								}
								int stepX = (targetX - (target.posX + 2048 >> 12)) / (endFrame - frame + 1) << 12;
								int stepY = (targetY - (target.posY + 2048 >> 12)) / (endFrame - frame + 1) << 12;

								target.setX(target.posX + stepX);
								target.setY(target.posY + stepY);
							}
						}
					}
				}
				if (done)
					finishCinematic(currentCinematic);
			}
		}
	}

	private static int hudSizeOf(int command)
	{
		return hudSizes[(command - 100)];
	}

	private static void refreshHudLayer(int layer) {
		for (int i = 0; i < Sprite.packedFrames[layer].length; i++) {
			Sprite sprite = Sprite.layers[layer][i];
			int packed = Sprite.packedFrames[layer][i];

			if ((sprite != null) && (packed != -1)) {
				sprite.setFrame(packed >> 10, packed & 0x3FF);
			}
		}

		Sprite.clearLayer(layer);
		Sprite.initLayer(layer, hudWidths[layer]);
	}

	GameScreen(Object first, Object second) {
		super(first, second);
		BaseCanvas.setFlags(1657984L);
		BaseCanvas.mapKey(50, 8);
		BaseCanvas.mapKey(52, 10);
		BaseCanvas.mapKey(54, 12);
		BaseCanvas.mapKey(56, 14);
		BaseCanvas.mapKey(53, 11);

		rowCounts = new int[31][1];

		for (int i = 0; i < rowCounts.length; i++) {
			for (int j = 0; j < rowCounts[i].length; j++) {
				rowCounts[i][j] = -1;
			}
		}

		currentState = 1;

		previousState = -1;

		requestedState = -1;

		stateChangePending = false;

		stateEnterPending = true;

		frameCounter = 0;

		stateTime = 0;

		if (screenVisible == null) {
			screenVisible = new boolean[42];
		}
		if (screenFlags == null) {
			screenFlags = new int[42];
		}
		if (levelScores == null) {
			levelScores = new int[42];
		}
		if (layerOffsets == null) {
			layerOffsets = new int[42][4];
		}
		for (int i = 0; i < 42; i++) {
			screenVisible[i] = false;
			screenFlags[i] = 0;
			levelScores[i] = 0;
			layerOffsets[i][0] = 0;
			layerOffsets[i][1] = 0;
			layerOffsets[i][2] = 0;
			layerOffsets[i][3] = 0;
		}
		clearVisible();

		if (dialogStack == null) {
			dialogStack = new int[1][4];
		}
		if (dialogTitles == null) {
			dialogTitles = new String[1];
		}
		if (dialogTexts == null) {
			dialogTexts = new String[1];
		}
		if (dialogValues == null) {
			dialogValues = new int[1][];
		}
		if (dialogLabels == null) {
			dialogLabels = new String[1];
		}
		dialogTitle = null;
		dialogText = null;
		dialogLabel = null;
		dialogValue = null;

		dialogDepth = 0;
		scrollPos = 0;

		Sprite.resetAll();
		for (int i = 0; i < 5; i++) {
			Sprite.initLayer(i, hudWidths[i]);
		}

		hudLabel = System.getProperty("microedition.platform");
	}

	public final void update()
	{
		cursorDirection = BaseCanvas.pressedKey();

		int index = BaseCanvas.keyCount;
		nextPhase = -1;

		while (--index >= 0) {
			if (BaseCanvas.keyStates[index] < 0) {
				nextPhase = index;
				break;
			}

		}

		// during a tutorial step only the keys that step waits for get through
		if ((overlayState >= 0) && (!escaped) && (!pauseMenuShown) && (cursorDirection != 19) && (cursorDirection != 18))
		{
			escaped = ((overlayState == 0) && ((cursorDirection == 11) || (cursorDirection == 5))) || ((overlayState == 1) && ((cursorDirection == 1) || (cursorDirection == 8))) || ((overlayState == 7) && ((cursorDirection == 1) || (cursorDirection == 8))) || ((overlayState == 2) && ((cursorDirection == 2) || (cursorDirection == 14))) || ((overlayState == 3) && (cursorDirection == 6)) || ((overlayState == 4) && ((cursorDirection == 11) || (cursorDirection == 5))) || ((overlayState == 5) && ((cursorDirection == 10) || (cursorDirection == 3))) || ((overlayState == 12) && ((cursorDirection == 10) || (cursorDirection == 3))) || ((overlayState == 6) && ((cursorDirection == 12) || (cursorDirection == 4))) || ((overlayState == 11) && ((cursorDirection == 10) || (cursorDirection == 3) || (cursorDirection == 12) || (cursorDirection == 4))) || ((overlayState == 8) && ((cursorDirection == 10) || (cursorDirection == 3) || (cursorDirection == 12) || (cursorDirection == 4) || (Scene.ticks > 32))) || ((overlayState == 9) && ((cursorDirection == 11) || (cursorDirection == 5))) || ((overlayState == 10) && ((cursorDirection == 11) || (cursorDirection == 5)));

			if ((!escaped) || ((overlayState == 9) && (bonusValues[3] > 0)))
			{
				cursorDirection = -1;
				nextPhase = -1;
				if ((overlayState == 9) && (bonusValues[3] > 0)) {
					bonusValues[3] = 0;
				}

			}

			if (((overlayState == 4) || (overlayState == 9) || (overlayState == 10)) && (escaped))
			{
				startSound(27, false);
			}
		}

		if (gameView != null)
		{
			if ((gameView.type == 1) && (tutorialSeen[2]) && (bonusValues[2] == -1) && (gameView.state == 4))
			{
				triggerEvent(7, bonusValues[2]);

				bonusValues[2] = 0;
			}

			if ((isNoHintShown()) && (tutorialSeen[1]) && (bonusValues[1] > 0) && (gameView.isReady()))
			{
				triggerEvent(9, bonusValues[1]);

				bonusValues[1] = 0;
			}
		}

		if (BaseCanvas.refreshRequested) {
			GloftRWPJ.canvas.hideNotify();
			GloftRWPJ.canvas.showNotify();
		}

		if (stateChangePending) {
			dispatchEvent(3);
			if (rowCounts[currentState][0] == 1) {
				setSlotValue(currentState, -1);
			}
			else
				setSlotValue(currentState, 3);

			stateChangePending = false;

			stateEnterPending = true;

			previousState = currentState;

			currentState = requestedState;
			requestedState = -1;
		}

		if (stateEnterPending) {
			stateEnterPending = false;

			frameCounter = 0;

			stateTime = 0;

			dispatchEvent(2);
			setSlotValue(currentState, 2);
		}

		dispatchEvent(4);

		if (musicEnabled) {
			if ((fadeSound != -1) && (isMusicPlaying(fadeSound))) {
				musicFading = true;
			}
			if ((musicFading) && (fadeStart > 0)) {
				fadeStart -= 1;

				if ((fadeStart >= 0) && (!isMusicPlaying(currentSound))) {
					fadeStart = -1;
				}
				if (fadeStart <= 0) {
					stopMusic();

					fadeStart = -1;
					fadeSound = -1;
					musicFading = false;
				}
			}
		}

		boolean wasActive = soundEnabled;

		if (queuedSoundDelay > 0) {
			queuedSoundDelay -= 1;
		}
		else
		{
			if (queuedSound != -1) {
				if (queuedSound <= 4)
					playSoundEffect(queuedSound);
				else {
					startSound(queuedSound, queuedSoundForced);
				}
				queuedSound = -1;
				queuedSoundForced = false;
			}

			queuedSoundDelay = -1;
		}

		if ((player != null) && (!isMusicPlaying(currentSound)) && (lastRequestedSound == -1) && (currentMusic != -1)) {
			stopMusic();
		}

		if (lastEffectId >= 0) {
			startSound(lastRequestedSound, false);

			lastRequestedSound = -1;
			lastEffectId -= 1;

			if ((lastEffectId <= 0) && (lastEffectId != -1))
			{
				showScreen(3, false, false);

				if (dialogStack[0][1] >= 0) {
					handleKey(0);
				}
				popScreen();
			}
		}

		boolean playerIdle = false;

		// bit 16 asks to stop the player, the low byte names a clip to play
		if ((soundRequest >> 16 & 1) != 0) {
			stopPlayer();

			soundRequest &= 65535;

			playerIdle = true;
		}

		if ((soundRequest & 0xFF) != 255) {
			if (player != null)
			{
				if (player.getState() != 400)
				{
					int clip = soundRequest & 0xFF;
					int request = soundRequest;

					playClip(clip);
					lastSoundRequest = soundRequest;

					soundRequest |= 255;
				}
				else if ((soundRequest >> 8 & 0xF) < (lastSoundRequest >> 8 & 0xF))
				{
					if (!playerIdle) {
						stopPlayer();
					}
					int clip = soundRequest & 0xFF;
					int request = soundRequest;

					playClip(clip);
					lastSoundRequest = soundRequest;

					soundRequest |= 255;
				}
				else
				{
					soundRequest |= 4095;
				}

			}
			else
			{
				int clip = soundRequest & 0xFF;
				int request = soundRequest;

				playClip(clip);
				lastSoundRequest = soundRequest;

				soundRequest |= 255;
			}
		}

		if ((player == null) || (player.getState() != 400)) {
			playerIdle = true;
		}
		if (playerIdle) {
			if ((startedSound == -1) && (!playingMenuClick))
			{
				if (currentSound >= 0) {
					requestSound(currentSound, currentSoundPriority, true);

					startedSound = currentSound;
				}
			}
			else
			{
				playingMenuClick = false;

				startedSound = -1;
				currentSound = -1;
				currentSoundPriority = 9999;
			}
		}

		if (((!pauseMenuShown) && (overlayState == -1)) || (currentState == 18)) {
			frameCounter += 1;
		}

		stateTime += BaseCanvas.frameDelta;

		if (!stateChangePending) {
			dispatchEvent(5);
		}
		if (BaseCanvas.pressedKey() != -1) {
			hudTimer = BaseCanvas.currentTime;
		}
		if ((currentState == 5) && (hudLabel.toUpperCase().indexOf("NOKIA") >= 0))
		{
			if (BaseCanvas.currentTime - hudTimer > hudLimit) {
				DeviceControl.setLights(0, 100);

				hudTimer = 0;
			}

		}

		if ((!isPlaying()) && (lastRequestedSound != -1)) {
			requestSound(lastRequestedSound, getSoundPriority(lastRequestedSound), false);

			if (lastRequestedSound != -1) {
				loadAllPending();

				if (!isMusicPlaying(currentSound)) {
					int previousTarget = lastRequestedSound;

					lastRequestedSound = -1;
				}
			}

			if (lastRequestedSound != -1) {
				loadAllPending();

				if (isMusicPlaying(currentSound)) {
					lastRequestedSound = -1;
				}
			}

			if (currentMusic != -1) {
				if (!isMusicPlaying(currentSound)) {
					int previousCredits = currentMusic;

					currentMusic = -1;
				}
			}

			if ((currentMusic != -1) && (isMusicPlaying(currentSound))) {
				currentMusic = -1;
			}
		}

		if (BaseCanvas.keyStates[6] == 1) {
			BaseCanvas.processKeys();
		}
	}

	public final void hideNotify() {
		super.hideNotify();

		lastRequestedSound = -1;

		stopAndResetVolume();

		if ((currentState != 1) && (currentState != 2) && (currentState != 3)) {
			saveAll();
		}
		dispatchEvent(7);
	}

	public final void showNotify() {
		super.showNotify();

		dispatchEvent(6);
	}

	private static void resetBaseState() {
		if ((currentState != 1) && (currentState != 2) && (currentState != 3)) {
			saveAll();
		}
		BaseCanvas.pendingAction = -1;
	}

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
        setWidgetText(12, 18, BaseCanvas.getText(item + 1061));
        char grade = (char) ((int) itemStats[item + statOffset][4] + 65);
        setWidgetText(12, 20, replaceMarker(BaseCanvas.getText(1071), String.valueOf(grade), '%'));
        float power = itemStats[item + statOffset][2];
        setWidgetText(12, 20,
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
        setWidgetText(12, 21, BaseCanvas.getText(descriptionId));
        int unlockLevel = itemData[selectedItem][2];
        String unlockText = BaseCanvas.getText(4096);
        // '%' takes the level number inside its world, '#' the world name
        setWidgetText(12, 19,
                replaceMarker(replaceMarker(unlockText,
                unlockLevel <= 10 ? String.valueOf(unlockLevel)
                : unlockLevel <= 30 && unlockLevel % 10 != 0 ? String.valueOf(unlockLevel % 10) : unlockLevel % 10 == 0 ? "10" : "null", '%'),
                getWorldName(unlockLevel), '#'));
        if (getItemFlag(item, 0) == 1) {
            setLayerValue(12, 19, 13, 1);
            setLayerValue(12, 8, 7, 2);
            setLayerValue(12, 8, 9, 2);
            if (getItemFlag(item, 1) != 1) {
                setLayerValue(12, 7, 8, 1);
                setLayerValue(12, 7, 10, 1);
                setLayerValue(12, 12, 11, 1);
                setLayerValue(12, 15, 13, 1);
                setLayerValue(12, 16, 13, 1);
                setLayerValue(12, 13, 11, 1);
                setLayerValue(12, 14, 11, 1);
                setLayerValue(12, 12, 7, 22);
                setLayerValue(12, 12, 9, 22);
                setWidgetText(12, 15, new StringBuffer().append(itemData[item][4]).toString());
            }
        } else {
            setLayerValue(12, 19, 13, 0);
            setLayerValue(12, 8, 7, 1);
            if (getItemFlag(item, 1) != 1) {
                setLayerValue(12, 7, 8, 1);
                setLayerValue(12, 7, 10, 1);
                setLayerValue(12, 12, 11, 1);
                setLayerValue(12, 15, 13, 1);
                setLayerValue(12, 13, 11, 1);
                setLayerValue(12, 14, 11, 1);
                setLayerValue(12, 16, 13, 1);
                setLayerValue(12, 12, 7, 21);
                setWidgetText(12, 15, new StringBuffer().append(itemData[item][4]).toString());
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
        int elementsPerItem = layerData[14].length;
        for (int i = 0; i < itemCount; i++) {
            if (getItemFlag(i, 0) == 1) {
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
                delayedAction = 6;
                actionDelay = 10;
                queueSound(3, false, 3);
            }
            clearVisible();
            refreshAll();
            showScreen(32, true, false);
            setLayerValue(9, 2, 7, itemData[equippedItem][1]);
            new StringBuffer("----------------MESSAGE_ENTER --m_currentMap   ").append(mapPage);
            BaseCanvas.debugLog();
            setMapLevelNumbers();
            if (mapPage > 0) {
                for (int element = 3; element <= 140; element++) {
                    setLayerValue(32, element, 2, getLayerValue(32, element, 2) - (mapPage << 7));
                }
                setWidgetTextId(32, 146, 2048 + mapPage);
            }
            if (countAllBits() >= 13) {
                setLayerValue(32, 64, 10, 1);
                setLayerValue(32, 50, 10, 1);
                setLayerValue(32, 51, 10, 1);
                setLayerValue(32, 52, 10, 1);
                setLayerValue(32, 53, 10, 1);
            }
            if (countAllBits() >= 40) {
                setLayerValue(32, 110, 10, 1);
                setLayerValue(32, 96, 10, 1);
                setLayerValue(32, 97, 10, 1);
                setLayerValue(32, 98, 10, 1);
                setLayerValue(32, 99, 10, 1);
            }
        }
        // update
        if (event == 4) {
            updatePlayerPaths();
            notifyUnselected();
            processQueue();
            notifyFocused();
            updateMapSelection();
            if (actionDelay > 0) {
                if (--actionDelay == 0) {
                    if (delayedAction == 6) {
                        stopMusic(3);
                    }
                    delayedAction = -1;
                } else if (actionDelay == 5) {
                    if (activePopup == 7) {
                        startSound(29, false);
                    }
                    activePopup = -1;
                }
            }
            // a new world has just been unlocked
            if (lastStarTotal < 13 && countAllBits() >= 13) {
                activePopup = 7;
                String unlockText = BaseCanvas.getText(4101);
                startSound(29, false);
                pushScreen(8, replaceMarker(unlockText, getWorldName(11), '#'), 0, null);
                lastStarTotal = countAllBits();
                setLayerValue(32, 64, 10, 1);
            }
            if (lastStarTotal < 40 && countAllBits() >= 40) {
                activePopup = 7;
                String unlockText = BaseCanvas.getText(4101);
                startSound(29, false);
                pushScreen(8, replaceMarker(unlockText, getWorldName(21), '#'), 0, null);
                lastStarTotal = countAllBits();
                setLayerValue(32, 110, 10, 1);
            }
            int level = cursorIndex;
            setLayerValue(32, 149, 2, getLayerValue(32, mapLevelElements[level], 2));
            setLayerValue(32, 149, 3, getLayerValue(32, mapLevelElements[level], 3));
        }
        // paint
        if (event == 5) {
            drawVisible();
            if (!isMaskSet(2)) {
                setPointerTarget(32, mapLevelElements[cursorIndex], layerOffsets[32][0], layerOffsets[32][1]);
            }
        }
        if (event == 2003) {
            requestState(15, false);
        }
        if (event == 7) {
            lastRequestedSound = -1;
            stopMusic();
        }
    }

    private static void updateMapSelection() {
        if (isMapScrolling) {
            new StringBuffer("----------------UpdateMapSelection --s_isMapScrollRight   ").append(isMapScrollRight);
            BaseCanvas.debugLog();
            if (isMapScrollRight) {
                if (getLayerValue(32, mapLevelElements[0], 2) > mapScrollOrigin - (mapPage << 7)) {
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
                if (getLayerValue(32, mapLevelElements[0], 2) < mapScrollOrigin - (mapPage << 7)) {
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
            setWidgetText(32, mapLevelElements[level] + 2, new StringBuffer().append(level % 10 + 1).toString());
            if (isUnlockLevel(level)) {
                setLayerValue(32, mapLevelElements[level] + 2, 9, 2);
            }
        }
    }

    private static void setMapLevelStars() {
        for (int level = mapPage * 10; level < (mapPage + 1) * 10; level++) {
            int stars = countCareerBits(level);
            new StringBuffer("----------------SetMaplevelStar level ").append(level).append(" --levelnumStar ")
                    .append(stars).append(" IsUnlockLevel ").append(isUnlockLevel(level));
            BaseCanvas.debugLog();
            setLayerValue(32, mapLevelElements[level] + 1, 7, isUnlockLevel(level) ? stars + 3 : 16);
            // the link to the next level shows once this one has a star
            if (level % 10 != 9) {
                int linkElement = 8 + mapPage * 46 + (level + 1) % 10 - 1;
                setLayerValue(32, linkElement, 10, stars > 0 ? 1 : 0);
                new StringBuffer("----------------link map level ").append(level).append(" -- Element ").append(linkElement)
                        .append(" -- enable ").append(stars > 0);
                BaseCanvas.debugLog();
            }
        }
    }

    private static boolean isUnlockLevel(int level) {
        countCareerBits(level);
        if (level == 0) {
            return true;
        }
        if (countCareerBits(level - 1) > 0 && level != 10 && level != 20 || level == 10 && countAllBits() >= 13 || level == 20 && countAllBits() >= 40) {
            return true;
        }
        return false;
    }

    private static void handleResultScreen(int event) {
        // enter
        if (event == 2) {
            setScreenParams(40, 1);
            clearVisible();
            refreshAll();
            showScreen(31, true, true);
            if (previousState == 3) {
                stopPlayer();
            }
            starCounter = 1;
            earnedStars = 0;
            revealedStars = 0;
            lastStarTotal = countAllBits();
            boolean won = isLevelWon();
            setWidgetText(31, 17, getObjectName(selectedLevel, 12));
            setWidgetText(31, 18, getObjectName(selectedLevel, 14));
            setWidgetText(31, 19, getObjectName(selectedLevel, 16));
            setWidgetText(31, 20, getStatusLabel(selectedLevel, 12));
            setWidgetText(31, 21, getStatusLabel(selectedLevel, 14));
            setWidgetText(31, 22, getStatusLabel(selectedLevel, 16));
            if (checkCondition(selectedLevel, 12) && won) {
                if (getStatusLabel(selectedLevel, 12) == "") {
                    setLayerValue(31, 17, 6, 110);
                }
                setCareerBit(selectedLevel, 0);
                earnedStars++;
            } else {
                setLayerValue(31, 17, 9, 0);
                setLayerValue(31, 20, 9, 0);
            }
            if (checkCondition(selectedLevel, 14) && won) {
                if (getStatusLabel(selectedLevel, 14) == "") {
                    setLayerValue(31, 18, 6, 110);
                }
                setCareerBit(selectedLevel, 1);
                earnedStars++;
            } else {
                setLayerValue(31, 18, 9, 0);
                setLayerValue(31, 21, 9, 0);
            }
            if (checkCondition(selectedLevel, 16) && won) {
                if (getStatusLabel(selectedLevel, 16) == "") {
                    setLayerValue(31, 19, 6, 110);
                }
                setCareerBit(selectedLevel, 2);
                earnedStars++;
            } else {
                setLayerValue(31, 19, 9, 0);
                setLayerValue(31, 22, 9, 0);
            }
            if (won) {
                // unlock the items that this level gives
                int unlockedIndex = 0;
                for (int item = 0; item < 7; item++) {
                    if (itemData[item][2] == selectedLevel + 1 && getItemFlag(item, 0) == 1) {
                        unlockedCount++;
                        unlockedItems[unlockedIndex++] = item;
                        setItemFlag(item, 0, 0);
                        saveEconomy();
                    }
                }
                queueSound(4, false, 5);
                setLayerValue(31, 10, 10, 1);
                setLayerValue(31, 11, 10, 0);
                setLayerValue(31, 23, 10, 0);
                setLayerValue(31, 24, 13, 0);
            } else {
                queueSound(2, false, 5);
                setLayerValue(31, 10, 10, 0);
                setLayerValue(31, 11, 10, 1);
                for (int element = 17; element <= 22; element++) {
                    setLayerValue(31, element, 13, 0);
                }
                if (!isTimeOver() && !isBikeWornOut()) {
                    if (levelTable[selectedLevel][12] == 6965) {
                        setWidgetText(31, 24, BaseCanvas.getText(1100));
                    } else {
                        setWidgetText(31, 24, BaseCanvas.getText(1102));
                    }
                } else {
                    setWidgetText(31, 24, BaseCanvas.getText(1101));
                }
            }
            setLayerValue(31, 26, 7, getChunkValue(selectedItem, 4));
            if (won) {
                highlightedLevel = getLevelRecord(lastLevel = selectedLevel);
            } else {
                setLayerValue(31, 8, 14, -1);
            }
            if (unlockedCount > 0) {
                setLayerValue(31, 13, 11, 0);
                setLayerValue(31, 15, 13, 0);
                setWidgetText(31, 16, BaseCanvas.getText(1028));
            } else if (selectedLevel == 29 && isLevelWon()) {
                setLayerValue(31, 13, 11, 1);
                setLayerValue(31, 15, 13, 1);
                setWidgetText(31, 16, BaseCanvas.getText(1028));
            } else {
                setLayerValue(31, 13, 11, 1);
                setLayerValue(31, 15, 13, 1);
                setWidgetText(31, 16, BaseCanvas.getText(1075));
            }
            ResourceCache.clear();
            for (int index = 0; index < 42; index++) {
                if (banks[index] != null && index != 14 && index != 36 && index != 40 && index != 5) {
                    banks[index] = null;
                }
            }
            loadImage(2);
            loadImage(3);
            loadImage(4);
        }
        // update
        if (event == 4) {
            notifyUnselected();
            processQueue();
            notifyFocused();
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
            if (actionDelay > 0 && --actionDelay == 0) {
                delayedAction = -1;
            }
        }
        // paint
        if (event == 5) {
            drawVisible();
            if (isLevelWon() && revealedStars < earnedStars) {
                if (revealedStars <= 0 && checkCondition(selectedLevel, 12)) {
                    if (firstStarFrame == 0) {
                        firstStarFrame = frameCounter;
                    }
                    if (drawTickerSegment(1, firstStarFrame)) {
                        starCounter++;
                        revealedStars++;
                        shakeFrames = 4;
                        setLayerValue(31, 17, 9, 3);
                        setLayerValue(31, 20, 9, 3);
                        setLayerValue(31, 5, 10, 1);
                        startSound(13, true);
                        if (earnedStars == 1) {
                            actionDelay = 15;
                            delayedAction = 5;
                        }
                    }
                }
                if (revealedStars < 2 && earnedStars >= 2 && frameCounter - firstStarFrame > 13 && firstStarFrame != 0) {
                    if (checkCondition(selectedLevel, 14)) {
                        if (secondStarFrame == 0) {
                            secondStarFrame = frameCounter;
                        }
                        if (drawTickerSegment(2, secondStarFrame)) {
                            starCounter++;
                            revealedStars++;
                            shakeFrames = 4;
                            setLayerValue(31, 18, 9, 3);
                            setLayerValue(31, 21, 9, 3);
                            setLayerValue(31, 6, 10, 1);
                            startSound(13, true);
                            if (earnedStars == 2) {
                                actionDelay = 15;
                                delayedAction = 5;
                            }
                        }
                    } else if (checkCondition(selectedLevel, 16)) {
                        if (secondStarFrame == 0) {
                            secondStarFrame = frameCounter;
                        }
                        if (drawTickerSegment(2, secondStarFrame)) {
                            revealedStars++;
                            shakeFrames = 4;
                            setLayerValue(31, 19, 9, 3);
                            setLayerValue(31, 22, 9, 3);
                            setLayerValue(31, 6, 10, 1);
                            startSound(13, true);
                            if (earnedStars == 3) {
                                actionDelay = 15;
                                delayedAction = 5;
                            }
                        }
                    }
                }
                if (revealedStars < 3 && earnedStars == 3 && frameCounter - secondStarFrame > 13 && secondStarFrame != 0 && checkCondition(selectedLevel, 16)) {
                    if (thirdStarFrame == 0) {
                        thirdStarFrame = frameCounter;
                    }
                    if (drawTickerSegment(3, thirdStarFrame)) {
                        revealedStars++;
                        shakeFrames = 4;
                        setLayerValue(31, 19, 9, 3);
                        setLayerValue(31, 22, 9, 3);
                        setLayerValue(31, 7, 10, 1);
                        startSound(13, true);
                        if (earnedStars == 3) {
                            actionDelay = 15;
                            delayedAction = 5;
                        }
                    }
                }
            }
        }
        if (event == 7) {
            if (screenVisible[22]) {
                lastRequestedSound = -1;
                stopMusic();
            }
        }
        if (event == 2023) {
            requestState(17, false);
        }
        if (event == 2024) {
            requestState(7, false);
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
        if (!detailedHelp) {
            setWidgetTextId(24, 10, simpleHelpTexts[page][0]);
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
                setWidgetTextId(24, 10, pageData[1]);
                break;
            case 1:
                setWidgetTextId(24, 16, pageData[1]);
                setWidgetTextId(24, 13, pageData[4]);
                break;
            case 2:
                setWidgetTextId(24, 10, pageData[1]);
                setWidgetTextId(24, 9, pageData[2]);
                setLayerValue(24, 8, 7, pageData[3]);
                break;
            case 3:
                setWidgetTextId(24, 16, pageData[1]);
                setWidgetTextId(24, 13, pageData[4]);
                setWidgetTextId(24, 15, pageData[2]);
                setWidgetTextId(24, 12, pageData[5]);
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
        if (detailedHelp) {
            return detailedHelpPageCount;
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

    static Sprite getImage(int index) {
        return banks[index];
    }


    // GUI 20's soft key while a cinematic runs before the start: skip it
    private static void applyHudIndex(int cinematic) {
        finishCinematic(cinematic);
    }

    // after the last event, the end credits follow a won race
    private static boolean canFire() {
        return isLevelWon();
    }

    // dialog 12 refused: the garage carousel stays on the selected bike
    private static void clearBonusOffset() {
        itemList.snapToSelection();
    }

    // the exit confirmed (dialog 4): save and leave, as the operator link does
    private static void failLevel() {
        saveAll();
        BaseCanvas.midlet.notifyDestroyed();
    }

    // after a win the map's cursor goes to the next open event
    private static int getLevelRecord(int level) {
        return nextAvailable(level);
    }

    // tutorial hint 9 waits until no other hint is on screen
    private static boolean isNoHintShown() {
        return overlayState < 0;
    }

    // the result panel counts the race time (the player's finish time) up in GUI 31 cell 12;
    // the race's score (its coins) goes into gold
    private static void initCountdownPanel() {
        addScore(lastScore);
        saveEconomy();
        panelTime = 0;
        updateCountdownPanel();
    }

    private static void updateCountdownPanel() {
        int raceTime = gameView.spawnTime > 0 ? gameView.spawnTime : raceElapsed;
        panelTime = Math.min(raceTime, panelTime + BaseCanvas.frameDelta * 20);
        setWidgetText(31, 12, formatTime(panelTime, true));
    }

    private static void showLastScore(int score) {
        setWidgetText(31, 9, String.valueOf(score));
    }

    // top gear: no shift left, the shift bar slides away and the boost is free
    private static boolean isTopGear() {
        return gameView.gear >= Actor.GEARS - 1;
    }

    // the race is won: the player's bike runs, in time, and no rival crossed the line first
    static boolean isLevelWon() {
        return gameView.health > 0 && !gameView.timedOut && !gameView.dead && Actor.lockCount == 0;
    }

    private static boolean isTimeOver() {
        return gameView.timedOut;
    }

    private static boolean isBikeWornOut() {
        return gameView.health <= 0;
    }

    // plain races (kind 0): the rivals keep their start lanes and the event may ask for a bike
    private static boolean isPlainRace() {
        return levelVariant == 0;
    }

    // images[] are the banks: load bank i with its first image set
    private static void loadImage(int i) {
        applyLayer(i, 1);
    }

    // page 13's bike panel: the bike's icon (3) and price (4) in the gold panel GUI 9
    private static void setLock(int item, int column) {
        setLayerValue(9, column, 7, itemData[item][column]);
    }

    // the map cursor (GUI 32 cell 149) on a level button, offset by the bobbing
    private static void setPointerTarget(int gui, short cell, int dx, int dy) {
        setLayerValue(gui, 149, 2, getLayerValue(gui, cell, 2) + dx);
        setLayerValue(gui, 149, 3, getLayerValue(gui, cell, 3) + dy);
    }

    private static void setScreenParams(int frameDelay, int timeScale) {
        BaseCanvas.setFrameDelay(frameDelay);
        BaseCanvas.setTimeScale(timeScale);
    }

    private static void stopMusic(int id) {
        if (isMusicPlaying(id)) {
            stopMusic();
        }
    }

    // per-frame hooks of the pause menu (GUI 35), the options (GUI 27) and GUIs 10 and 15: their
    // handlers already animate and slide them; nothing further shows in the callers
    private static void updateBackground() {
    }

    private static void updateFixedScale() {
    }

    private static void updateOverlay() {
    }
}
