import java.io.ByteArrayInputStream;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameScreen extends BaseCanvas
{
    private static int levelCap = 100;
    private static int nextSoundId = -1;
    private static int currentScreen = -1;
    private static int timeLimit = 9999;
    private static int alphaMax = 255;
    private static int alphaLevel = 255;
    private static Player player;
    private static ByteArrayInputStream[] streams;
    private static byte[] resourceIds;
    private static int[][] channelPairs = { { 1, 0 }, { 1, 1 }, { 3, 0 }, { 5, 0 }, { 5, 1 }, { 5, 2 }, { 6, 0 }, { 6, 1 }, { 6, 3 }, { 6, 2 },
            { 6, 5 }, { 6, 4 }, { 6, 6 }, { 7, 0 }, { 7, 1 }, { 7, 2 }, { 7, 3 }, { 7, 4 }, { 7, 5 }, { 7, 6 }, { 7, 7 }, { 7, 8 }, { 7, 9 },
            { 7, 10 }, { 7, 11 }, { 7, 12 }, { 7, 13 }, { 7, 14 }, { 7, 15 }, { 7, 16 }, { 8, 0 }, { 8, 1 }, { 8, 2 }, { 8, 3 }, { 8, 4 },
            { 8, 5 }, { 8, 6 }, { 8, 7 }, { 8, 8 }, { 8, 9 }, { 8, 10 }, { 10, 0 } };
    static int currentPage;
    static int loadStep2;
    private static int currentTrack;
    private static boolean hasBonus;
    private static boolean paused;
    static int frameCounter;
    private static int cursor;
    private static short[] cellFlags;
    private static String[] labels;
    private static short[] masks;
    private static String message = null;
    private static byte[] flagBits;
    private static short[] cursorRows;
    private static int cursorIndex;
    private static short[][][] layerData = null;
    private static short[][][] hudStyle = null;
    private static int[] channelMap = null;
    private static short[][] cellFlags2 = null;
    static String[][] cellLabels = null;
    private static int beatsPerMinute = 83;
    private static int[] channelVolumes = new int[4];
    private static Sprite activeSource = null;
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
    private static int[] counters = new int[15];
    private static boolean active;
    private static boolean paused2;
    private static int creditsEarned;
    private static int fadeTarget;
    private static int fadeStart;
    private static int fadeTicks;
    private static boolean paused3;
    private static String platformName = System.getProperty("microedition.platform").toLowerCase();
    private static boolean busy = false;
    private static int currentMenuIndex = -1;
    private static int lastTrackId = -1;
    private static boolean dirty = false;
    private static int lastEffectId = -1;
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
    private static Clock[][] entityBuckets;
    private static int[] bucketCounts;
    private static int[] counters2 = new int[10];
    static boolean muteAll = false;
    public static int flashFrames = 0;
    public static boolean exitRequested;
    private static boolean isBlinking = false;
    private static boolean locked = false;
    private static int frameDelay = 500;
    private static int frameCount;
    private static int frameIndex2;
    private static int frameTicks;
    private static int frameLimit;
    static boolean musicPlaying;
    private static int cameraX;
    public static int cursorX2;
    private static boolean[] channelMuted = { false, false, false, false, false, false, false, false, false, false, false };
    private static int currentStage = 0;
    private static boolean firePressed = false;
    private static int minVolume = 5;
    private static int maxVolume = 192;
    private static int defaultTempo = 45;
    private static int defaultPriority = 18;
    private static int targetX;
    private static int targetY;
    private static int lastTick = 0;
    private static boolean confirming = false;
    private static int startTick;
    private static int endTick;
    private static boolean armed;
    private static int careerLevel = 0;
    static int activeChannel = -1;
    private static int effectStartFrame = 0;
    private static int noteStep = 0;
    private static int noteHold = 0;
    private static int noteRelease = 0;
    private static int[][] pitchOffsets = { { 1043, 2012 }, { 1038, 2020 }, { 1045, 2013 }, { 4, 2034 } };
    private static int effectCounter = 0;
    private static String statusText = "";
    private static boolean gameOver;
    private static int[][] effectTable = { { 0, 34, -1, -1, -1, -1, -1 }, { 3, 44, 1087, 72, 39, 1088, 73 },
            { 3, 43, 1089, 75, 41, 1090, 74 }, { 3, 42, 1094, 79, 40, 1092, 78 }, { 2, 38, 1096, 81 }, { 2, 39, 1088, 73 },
            { 2, 40, 1092, 78 }, { 2, 41, 1090, 74 }, { 2, 46, -1, 49, -1, -1, -1 }, { 0, 1107, -1, -1, -1, -1, -1 },
            { 0, 1108, -1, -1, -1, -1, -1 }, { 0, 1109, -1, -1, -1, -1, -1 } };
    private static int[][] iconIds = { { 28 }, { 29 }, { 30 }, { 31 }, { 32 }, { 33 }, { 54 } };
    private static int[][] stageTable = { { 700, 0, 0 }, { 1400, 0, 1 }, { 1400, 0, 2 }, { 1400, 0, 3 }, { 500, 1, 4 } };
    private static int gainLevel;
    private static int fuelTimer;
    private static boolean carryFlag;
    private static boolean ducked;
    private static int duckCounter = 0;
    public static int currentScene = -1;
    private static int actionTicks = 0;
    private static int cooldownB = 0;
    private static int cooldown = 0;
    private static boolean bonusActive = false;
    private static boolean isSoundOn = false;
    private static int idleTicks = 0;
    private static boolean gameOverShown = false;
    private static boolean deathShown = false;
    private static boolean isPauseRequested = false;
    private static short[] animationFrames = { 1, 2 };
    private static boolean confirmed = false;
    static String levelName;
    private static boolean[] keyPressed = null;
    private static int[] levelScores = null;
    private static int[][] keyTimers = null;
    private static int[] keyDelay = null;
    private static int currentMenu = -1;
    private static int[][] hitMap;
    private static String[] levelTitles;
    private static String[] levelHints;
    private static String[] levelLabels;
    private static int[][] levelExits;
    private static String currentText2 = null;
    private static String currentHint = null;
    private static String currentData = null;
    private static int[] colWidths = null;
    private static int pickIndex;
    private static int scrollPos;
    private static int[] keyCodes = { 44, 38, 30, 35, 37, 40, 41, 42, 31, 47, 36, 140, 46, 39, 141 };
    private static int[] exitIds = { 22, 20, 21, 24, 83, 85, 84, 81, 80, 140, 0, 82 };
    private static int[] bonusIds = { 200, 44, 201 };
    private static int[] fireKeys;
    private static int[] altStateTable;
    private static int[] alternateSteps;
    private static int[] activeIds;
    private static int downKey;
    private static int softKeyLeft;
    private static int softKeyRight;
    private static boolean dirtyA;
    private static boolean isLoading;
    private static boolean keyReleased;
    private static int cursorX;
    private static int cursorY;
    private static String currentTitle;
    private static String currentHint2;
    private static int levelIndex2;
    private static int[] levelSpawnIds;
    private static byte[][] levelSprites;
    private static byte[] levelBackground;
    private static String[] levelNames;
    private static int[][] levelGrid;
    private static float[][] floatGrid;
    private static int[] menuHeights;
    private static boolean[] flagsA;
    private static boolean[] flagsB;
    private static int gold;
    private static boolean bossDefeated;
    private static int dirtyMask;
    private static int bossSlot;
    private static Actor gameView;
    static int textMode;
    private static int entryCount;
    private static int[][] menuTable;
    private static int[] chunkCounts;
    private static int[] chunkStride;
    private static short[][][] chunkData;
    static int enemyCount;
    static Actor[] enemies;
    static int glyphCount;
    static boolean isGlyphFlip;
    static boolean textShadow;
    static boolean textOutline;
    static int lineHeight;
    private static int glyphBase;
    static int lineSpacing;
    private static int glyphRow;
    static boolean textCentered;
    static int[] glyphWidths;
    private static int currentIndex;
    private static int[][] glyphRects;
    private static int levelCount;
    private static boolean inputLocked;
    private static boolean exitPending;
    private static boolean resultPending;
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
    static int bonusCount;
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
    static int cursorDirection;
    static int nextPhase;
    static boolean escaped;
    private static int playerX;
    private static int playerY;
    private static int playerDir;
    private static int[][] playerPath;
    private static int playerState;
    private static int[] playerTimers;
    private static int[] hintIds;
    private static long idleStart;
    private static int[][] stageTable2;
    private static byte actionDelay;
    private static byte pendingAction;
    public static int bestScore;
    public static int lastScore;
    private static boolean lost;
    private static boolean effectsOn;
    private static CursorState cursorState;
    private static int bonusCount2;
    private static int saveVersion;
    private static int pathNext;
    private static int bonusIndex;
    private static int bestWins;
    static int comboCount2;
    private static int hitCounter;
    private static int spinsLeft;
    private static int unlockedItems;
    private static int matchCount;
    private static int lastUnlockCount;
    private static int pendingSoundId;
    private static boolean bonusShown;
    private static short[] fontOffsets;
    private static short[][] fontKerning;
    private static boolean fontBold;
    private static boolean fontItalic;
    private static int fontSize;
    private static int fontSpacing;
    static float[][] fontScales;
    private static int hudX;
    private static int hitCount2;
    private static int hudAlpha;
    private static int[] hudSteps;
    private static boolean exiting;
    private static int hudCounter;
    private static boolean fastMode;
    private static int hudColumns;
    private static int hudPeriod;
    private static int bonusValue;
    private static String hudText;
    private static StringBuffer hudBuffer;
    private static byte[][][] hudFrames;
    private static short[] hudX2;
    private static short[] hudY2;
    private static int[][] hudScales;
    private static int hudIndex;
    private static byte[][][][] hudImages;
    private static short[][] hudRows2;
    private static short[][] hudCols;
    private static int[][][] hudTiles;
    private static int hudFlags;
    private static int[] hudSizes;
    private static short[] counters3;
    private static int[] hudPads;
    private static int[] hudWidths;
    static boolean gameEnded;
    static Sprite[] banks;
    private static Sprite[] fontBank;
    private static int bonusAmount;
    static int gameMode;
    private static String hudLabel;
    private static int hudTimer;
    private static int hudLimit;

    static
    {
        int[] keyTable = { 22, 21, 85, 84, 81, 80, 0, 82 };
        fireKeys = new int[] { 22, 25, 85, 84, 81, 80, 140, 0, 82 };
        altStateTable = new int[] { 22, 20, 24, 41, 42, 140, 46 };
        alternateSteps = new int[] { 22, 21, 20, 140 };
        currentHint2 = null;
        levelSpawnIds = new int[3];
        levelSprites = new byte[3][];
        levelNames = new String[] { "/10", "/10", "/10" };
        levelGrid = null;
        floatGrid = null;
        menuHeights = new int[] { 41, 41, 41, 41, 41, 41, 41, 41, 41, 41, 41 };
        flagsA = new boolean[7];
        flagsB = new boolean[7];
        bossDefeated = false;
        dirtyMask = 0;
        bossSlot = 0;
        textMode = 0;
        entryCount = 0;
        menuTable = new int[4][];
        chunkCounts = new int[] { 7, 9, 27 };
        chunkStride = new int[] { 2, 2, 2 };
        chunkData = null;
        enemyCount = 0;
        enemies = new Actor[4];
        glyphCount = 0;
        glyphRow = 0;
        glyphRects = new int[1][];
        inputLocked = true;
        exitPending = false;
        resultPending = false;
        pauseTimer = 0;
        offsetY = 0;
        careerSlots = new int[30];
        selectedLevelsBuf = new int[2];
        selectedCount = 0;
        hitCount = 0;
        missCount = 0;
        comboCount = 0;
        comboActive = false;
        comboReset = true;
        bonusCount = 0;
        bonusFlags = new boolean[8];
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
        hintIds = new int[] { 29, 30, 31, 32, 33, 54, 34, 46, 47, 38, 39, 40, 41, 42, 43, 44 };
        idleStart = 0L;
        stageTable2 = new int[][] { { 30, 56 }, { 54, -1 }, { 58, -1 }, { 59, -1 }, { 31, -1 }, { 62, -1 }, { 61, -1 }, { 61, -1 }, { -1, -1 },
                { 60, -1 }, { 63, -1 }, { 64, -1 }, { 65, -1 }, { 57, -1 }, { 31, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 },
                { 60, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { 31, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 },
                { 60, -1 } };
        actionDelay = 0;
        pendingAction = -1;
        lost = false;
        effectsOn = false;
        pathNext = 0;
        bonusIndex = -1;
        bestWins = 0;
        comboCount2 = 0;
        hitCounter = 0;
        spinsLeft = 0;
        unlockedItems = 0;
        matchCount = 0;
        lastUnlockCount = 0;
        pendingSoundId = 0;
        bonusShown = false;
        fontOffsets = new short[] { 19, 22, 25, 28, 31, 34, 37, 40, 43, 46, 65, 68, 71, 74, 77, 80, 83, 86, 89, 92, 111, 114, 117,
                120, 123, 126, 129, 132, 135, 138 };
        fontKerning = new short[][] { { 1, -1, -1, -1 }, { 2, 0, -1, -1 }, { 3, 1, -1, -1 }, { 4, 2, -1, -1 }, { 5, 3, -1, -1 },
                { 6, 4, -1, -1 }, { 7, 5, -1, -1 }, { 8, 6, -1, -1 }, { 9, 7, -1, -1 }, { -1, 8, -1, -1 }, { 11, -1, -1, -1 },
                { 12, 10, -1, -1 }, { 13, 11, -1, -1 }, { 14, 12, -1, -1 }, { 15, 13, -1, -1 }, { 16, 14, -1, -1 },
                { 17, 15, -1, -1 }, { 18, 16, -1, -1 }, { 19, 17, -1, -1 }, { -1, 18, -1, -1 }, { 21, -1, -1, -1 },
                { 22, 20, -1, -1 }, { 23, 21, -1, -1 }, { 24, 22, -1, -1 }, { 25, 23, -1, -1 }, { 26, 24, -1, -1 },
                { 27, 25, -1, -1 }, { 28, 26, -1, -1 }, { 29, 27, -1, -1 }, { -1, 28, -1, -1 } };
        fontBold = false;
        fontItalic = false;
        fontSize = 0;
        fontSpacing = 0;
        fontScales = null;
        hudX = 0;
        hitCount2 = 1;
        hudAlpha = 0;
        exiting = true;
        hudCounter = 0;
        hudColumns = effectTable.length - 3;
        hudPeriod = iconIds.length;
        String[] array = { "", "", "", "", "", "", "", "", "", "", "" };
        hudBuffer = new StringBuffer(50);
        hudIndex = -1;
        hudImages = new byte[3][][][];
        hudRows2 = new short[3][];
        hudCols = new short[3][];
        hudTiles = new int[3][][];
        hudFlags = 0;
        hudSizes = new int[] { 4 };
        counters3 = new short[] { 512, 512, 24, 24, 24, 24, 512, 512, 512, 512, 512, 512, 512, 24, 512, 512, 24, 24, 512, 24,
                24, 24, 24, 24, 512, 256, 512, 512, 24, 24, 24, 256, 512, 24, 512, 512, 512, 256, 24, 24, 512, 24 };
        hudPads = new int[] { 32, 36 };
        hudWidths = new int[] { 80, 100, 100, 100, 80 };
        hudLabel = "";
        hudTimer = 0;
        hudLimit = 5000;
    }
    
    private static boolean isLoaded(final int id) {
        if (GameScreen.streams[id] == null) {
            return false;
        }
        return true;
    }
    
    private static void requestSound(final int id, final int priority, final boolean playNow) {
        if (!GameScreen.paused2 && id <= 4) {
            return;
        }
        // While a clip is busy, only remember the request with the lowest priority value
        if (!playNow && !GameScreen.busy) {
            if (priority < GameScreen.timeLimit) {
                GameScreen.currentScreen = id;
                GameScreen.timeLimit = priority;
            }
            return;
        }
        playClip(id);
    }
    
    private static void stopAndResetVolume() {
        if (isPlaying()) {
            stopPlayer();
        }
        if ((GameScreen.alphaMax & 0xFF) != 0xFF) {
            GameScreen.alphaMax = (GameScreen.alphaMax & 0xFFFF0000) | 0xFFF;
        }
    }
    
    private static void playClip(final int id) {
        try {
            if (GameScreen.player != null) {
                stopPlayer();
            }
            if (GameScreen.streams[id] == null) {
                return;
            }
            GameScreen.streams[id].reset();
            BaseCanvas.logResource("/0");
            (GameScreen.player = Manager.createPlayer(GameScreen.streams[id], BaseCanvas.toMediaType(GameScreen.resourceIds[id]))).setLoopCount(1);
            GameScreen.player.realize();
            GameScreen.player.prefetch();
            ((VolumeControl)((Controllable)GameScreen.player).getControl("VolumeControl")).setLevel(GameScreen.levelCap);
            GameScreen.player.realize();
            GameScreen.player.prefetch();
            GameScreen.player.start();
            GameScreen.currentScreen = id;
            GameScreen.timeLimit = getActionDelay(id);
            if (id == 27 || id == 26 || (id == 32 && GameScreen.loadStep2 != 5) || id == 28) {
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
            BaseCanvas.logError();
            return;
        }
    }
    
    private static void stopPlayer() {
        try {
            if (GameScreen.player != null) {
                GameScreen.player.stop();
                GameScreen.player.close();
                GameScreen.player = null;
            }
            return;
        }
        catch (Exception ex) {
            return;
        }
    }
    
    private static boolean isPlaying() {
        if (GameScreen.player == null) {
            return false;
        }
        // 400 is Player.STARTED
        if (GameScreen.player.getState() == 400) {
            return true;
        }
        return false;
    }
    
    private static void setTrack(final int requested, final boolean fallback) {
        GameScreen.currentTrack = requested;
        GameScreen.hasBonus = true;
        int track = GameScreen.currentTrack;
        if (GameScreen.rowCounts[track][0] == -1) {
            setRowCount(GameScreen.currentTrack, 0);
        }
        if (fallback && GameScreen.loadStep2 != -1) {
            setRowCount(GameScreen.loadStep2, 1);
        }
    }
}
