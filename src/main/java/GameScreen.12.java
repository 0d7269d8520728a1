import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class GameScreen extends BaseCanvas {

    private static int percentScale = 100;
    private static int lastIndex = -1;
    private static ByteArrayInputStream[] inputStreams;
    static int currentState;

    private static short[] entryFlags;
    private static String[] stringTable;
    private static int stageValue;

    private static Sprite activeSprite = null;
    private static String statusText;
    private static int loadStage = 0;

    private static int loadProgress;
    private static int loadTotal;
    private static int stepSize = 1;

    private static int stepTimer;

    private static short[] shortBuffer = new short[20];
    private static boolean secondSetting;
    private static boolean firstSetting;

    private static int idleTimer;
    private static int cameraX;

    public static int cursorX2;

    private static int careerStage = 0;

    static int selectedSlot = -1;
    private static int[] defaultSequence = {22, 20, 21, 24, 83, 85, 84, 81, 80, 140, 0, 82};
    private static int[] altSequence;
    private static int[] activeSequence;

    private static int menuMode;
    private static String loadedPack;
    private static int levelIndex;
    private static int[] levelParams;
    private static int[][] tableData;
    private static float[][] floatTable;
    private static int[] levelValues;
    private static boolean[] primaryFlags;
    private static boolean[] secondaryFlags;

    private static int gold;
    private static boolean resetPending;
    private static int saveMask;
    private static int startParam;
    private static int entryCount;
    private static int[][] menuTable;
    private static int[] glyphCapacity;
    private static int[] glyphStride;
    private static short[][][] glyphTables;
    static int glyphCount;
    static boolean levelDone;
    static boolean levelFailed;
    static boolean levelPaused;
    static int levelTimer;
    static int[] currentLevel;
    private static int currentLevelIndex;
    private static int[][] levelTable;
    private static int levelCount;
    private static boolean suspended;
    private static int[] careerData;

    static int selectedLevel;
    static boolean[] tutorialSeen;
    private static int[][] itemDefs;
    private static int streakCount;
    private static int careerRound;
    static int comboCount2;
    private static int hitCount;
    private static int missCount;
    private static int bonusCount;
    private static int comboCount;
    private static int roundCount;

    static float[][] floatData;
    static boolean menuShown;
    static Sprite[] banks;
    private static int levelVariant;

    private static Sprite createSprite(int entry, int mask, boolean fillCells, boolean commit, boolean reset) {

        Sprite sprite = new Sprite();
        sprite.load(BaseCanvas.readResource(BaseCanvas.currentPack, entry));

        String label = BaseCanvas.currentPack;

        int row = -1;
        for (int i = 0; i < resourceEntries.length; i++) {
            if (resourceName(i).compareTo(label) == 0 &&
                    resourceEntries[i][1] == entry) {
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

        if ((entryFlags[row] & 0x100) == 0) {
            if ((entryFlags[row] & 0x200) != 0 &&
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

            if ((entryFlags[row] & 0x200) != 0 && tag != -1) {
                sprite.setVariant(tag);
            }

            if (fillCells && commit) {
                sprite.commit();
            }
        }
        return sprite;
    }

    private static void loadPack(String path) {
        if (!path.equals(loadedPack)) {
            BaseCanvas.closePack();
            loadedPack = null;
            BaseCanvas.openPack(path);
            loadedPack = path;
        } else {
            BaseCanvas.openPack(path);
        }
    }

    private static byte[] loadLevelData(int packIndex, int levelNumber, int mapIndex) {

        new StringBuffer("Loading_LoadGameLevelData() - levelPackIdx:").append(packIndex).append("  levelIdx:").append(levelNumber).append("  pack:").append(PackNames.paths[packIndex]).append(" mapIdx ").append(mapIndex);

        BaseCanvas.releaseMemory();

        loadPack(PackNames.paths[packIndex]);

        byte[] lvlCommands = BaseCanvas.readResource(BaseCanvas.currentPack, levelNumber);

        // the map data of a level is stored 31 entries after its commands
        if (levelNumber < 30) {
            applySource(BaseCanvas.readResource(BaseCanvas.currentPack, levelNumber + 31), mapIndex);
        }

        BaseCanvas.closePack();
        loadedPack = null;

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
                        menuTable[entryCount++] = new int[]{0, 0, 0, args[4], 3794, args[7], args[8]};
                    }
                    break;

                case 10:
                    spriteId = args[4];
                    mask = args[5];
                    frame = args[6];
                    bitMask = 1 << args[7];

                    if (spriteId == 16) {
                        if (comboCount2 == 0 || comboCount2 == 2) {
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
                    loadSpriteBank(spriteId, resourceName(spriteId), bitMask, flags);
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
                    loadSpriteBank(spriteId, resourceName(spriteId), bitMask, flags);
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
            if (levelParams[1] >= 0) {
                if (layer > 0) {
                    skip = commandType == 11 && args[8] == 1
                            || commandType == 3
                            || commandType == 8
                            || commandType == 11 && args[8] == 0 && layer == 1 && levelParams[2] >= 0;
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
                        menuTable[entryCount][0] = objectId;
                        menuTable[entryCount][1] = posX;
                        menuTable[entryCount][2] = posY;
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
                    switch(comboCount2) {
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
                        cameraX = posX;
                    } else {
                        cursorX2 = posX;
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
        menuMode = mode;
        activeSequence = altSequence;
        showScreen(3, false);
    }

    private static void loadGameData() {

        loadPack("/13");
        for (int i = 0; i < 3; i++) {

            glyphTables[i] = new short[glyphCapacity[i]][];
            byte[] fontRaw = BaseCanvas.readResource(BaseCanvas.currentPack, i);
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
                        k += glyphStride[i];
                    }

                    // store in the first free slot
                    int slot;
                    for (slot = 0; slot < glyphCapacity[i] && glyphTables[i][slot] != null; slot++) {
                        ;
                    }

                    if (slot < glyphCapacity[i]) {
                        glyphTables[i][slot] = glyphs;
                    }
                }
            }
        }

        BaseCanvas.closePack();
        loadedPack = null;
        loadPack("/14");
        loadTable(4, true, -1);

        int[][] table = tableData;
        if (table != null) {
            applyTable(table);
        }

        loadTable(8, true, -1);

        if (floatTable != null) {
            floatData = floatTable;
        }

        BaseCanvas.closePack();
        loadedPack = null;
        loadPack("/18");
        loadLevelList();
        tableData = null;

        BaseCanvas.closePack();
        loadedPack = null;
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

        byte[] raw = BaseCanvas.readResource(BaseCanvas.currentPack, entry);
        int pos = 0;

        pos += 2;

        pos += 2;

        short width = BaseCanvas.readShort(raw, pos);

        pos += 2;

        short height = BaseCanvas.readShort(raw, pos);
        pos += 2;
        tableData = null;
        floatTable = null;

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
                            if (floatTable == null) {
                                floatTable = new float[rows][cols];
                            }

                            float value = 0.0F;
                            try {
                                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(raw, pos, 4));
                                value = stream.readFloat();
                                stream.close();
                            } catch (Exception e) { }

                            floatTable[i][k] = value;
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
            return levelValues[id];
        }
        return 41;
    }

    private static void startLevel(int param) {
        startParam = param;

        int index = selectedLevel;

        levelDone = false;
        levelFailed = false;
        levelPaused = false;
        levelTimer = 0;

        currentLevelIndex = index;
        currentLevel = levelTable[currentLevelIndex];

        levelVariant = currentLevel[4];
        levelParams[0] = currentLevel[1];
        levelParams[1] = currentLevel[2];
        levelParams[2] = currentLevel[3];

        levelIndex = 15 + currentLevel[0];
        menuMode = 5;

        menuShown = false;
        activeSequence = defaultSequence;

        showScreen(3, false);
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

    private static void resetProgress(boolean p1) {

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
            setItemFlag(j, 0, itemDefs[j][2]);
            setItemFlag(j, 1, 0);
        }

        if (p1) {
            resetPending = true;
        }

        for (int j = 0; j < 30; j++) {
            careerData[j] = 0;
        }

        comboCount = 0;
        comboCount2 = 0;
        hitCount = 0;
        missCount = 0;
        bonusCount = 0;
        streakCount = 0;
        careerRound = 0;
        careerStage = 0;
        gold = 0;
        selectedSlot = -1;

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
                                    char c3 = '\u0000';
                                    char c4 = '\u0000';
                                    if (firstSetting) {
                                        c3 = '\u0001';
                                    }
                                    if (secondSetting) {
                                        c4 = '\u0001';
                                    }
                                    savedata[2] = (byte) c3;
                                    savedata[3] = (byte) c4;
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
                buffer[i + 1] = (byte) careerData[i];
            }

            BaseCanvas.putByte(buffer, 31, (byte) careerStage);
            BaseCanvas.putByte(buffer, 32, (byte) careerRound);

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

            int val = gold;
            int index = pos;
            byte[] data = buffer;
            buffer[index++] = (byte) val;
            data[index++] = (byte) (val >>> 8);
            data[index++] = (byte) (val >>> 16);
            data[index] = (byte) (val >> 24);

            byte[] data2 = buffer;
            String str = "RivalWheelEconomy";
            try {
                BaseCanvas.saveRecord(str, data2);
            } catch (Exception ex) { }
        } catch (Exception ex) { }
    }

    private static void resetGame() {

        resetProgress(true);
        resetPending = true;

        comboCount2 = 0;
        stageValue = 0;
        roundCount = 0;
        selectedSlot = 0;
        bonusCount = 0;
        missCount = 0;
        hitCount = 0;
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
}
