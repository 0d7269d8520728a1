import javax.microedition.lcdui.Graphics;

public final class GameScreen extends BaseCanvas {
    private static int currentSound = -1;
    private static int currentSoundPriority = 9999;
    private static short[] menuItems;
    private static int menuSelection;
    private static short[][][] widgets = null;
    private static short[][] widgetFlags = null;
    static String[][] widgetTexts = null;
    private static int[] widgetBounds = new int[4];
    private static Sprite currentFont = null;
    private static Sprite previousFont = null;
    private static String currentText;
    private static int textOffsetX;
    private static int textOffsetY;
    private static int textLine;
    private static short[] scratchShorts = new short[20];
    private static int[] inlineMarkers = new int[15];
    private static boolean soundEnabled;
    private static boolean effectsEnabled;
    private static int currentMusic;
    private static int lastRequestedSound;
    private static int nextSound;
    private static int nextSoundPriority;
    private static boolean nextSoundPending;
    private static boolean playingMenuClick = false;
    private static int pendingSound = -1;
    private static int pendingSoundValue = -1;
    private static boolean pendingSoundFlag = false;
    private static int[][] slotValues;
    static boolean transitionActive;
    private static boolean transitionFlag;
    private static int transitionDuration;
    private static int transitionTimer;
    private static int offsetX;
    private static int offsetY;
    private static int mode;
    private static int stateFlags;
    private static Entity[][] visibleEntities;
    private static int[] visibleCounts;
    private static int[] counters = new int[10];
    public static boolean screenActive;
    private static boolean optionFirst = false;
    private static boolean optionSecond = false;
    private static boolean optionThird = false;
    private static boolean optionFourth = false;
    private static boolean markerFirst;
    private static boolean markerSecond;
    private static boolean markerThird;
    private static int selectionDelay = 0;
    private static short[] frameDefaults = {1, 2};
    private static int[] tableFirst = null;
    private static int[] tableSecond = null;
    private static String textFirst;
    private static String textSecond;
    private static int[][] gridFirst;
    private static int[][] gridSecond;
    static int lastKey;
    private static short[] shortTable;
    static Sprite[] sprites;
    private static Sprite[] fonts;

    private static boolean isWidgetChecked(int screen, int widget) {
        if (getWidgetValue(screen, widget, 11) != 0) {
            return true;
        }
        return false;
    }

    private static void setWidgetText(int screen, int widget, String text) {
        widgetTexts[screen][widget] = text;
    }

    private static void setWidgetChecked(int screen, int widget, boolean checked) {
        widgets[screen][widget][11] = (short) (checked ? 1 : 0);
    }

    private static void clearSelectionFlag(int screen, int widget) {
        widgetFlags[screen][widget] &= ~1;
    }

    // Fills bounds with the widget's hit area, widened to at least 40x25
    private static void computeWidgetBounds(int[] bounds, int screen, int widget, int dx, int dy) {
        short[] data = widgets[screen][widget];
        int x = data[2] + dx;
        int y = data[3] + dy;
        boolean selected = (widgetFlags[screen][widget] & 1) != 0;
        short spriteIndex = data[6];
        Sprite sprite;
        if ((sprite = sprites[spriteIndex]) != null) {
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
        widgetTexts[screen][widget] = text;
    }

    private static void drawWidget(int screen, int widget, int dx, int dy) {
        Graphics graphics = BaseCanvas.graphics;
        short[] data = widgets[screen][widget];
        computeWidgetBounds(widgetBounds, screen, widget, dx, dy);
        boolean selected = widget == menuItems[menuSelection];
        short spriteIndex = data[6];
        short palette = selected ? data[10] : data[8];
        short frame = selected ? data[9] : data[7];
        Sprite sprite;
        if ((sprite = sprites[spriteIndex]) != null) {
            int savedPalette = 0;
            if (palette > 0) {
                savedPalette = sprite.getPalette();
                sprite.setPalette(palette);
            }
            sprite.drawFrame(graphics, frame, data[2] + dx, data[3] + dy, 0);
            if (palette > 0) {
                sprite.setPalette(savedPalette);
            }
            if (widgetTexts[screen][widget] != null) {
                currentText = widgetTexts[screen][widget];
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
                    short[] lines = currentFont.wrapLines(currentText, 128);
                    currentFont.drawLines(graphics, currentText, lines, data[2] + dx + data[16], data[3] + dy + data[17], 0, -1, 3);
                } else {
                    currentFont.drawText(graphics, currentText, data[2] + dx + data[16], data[3] + dy + data[17], 3);
                }
                if (fontPalette >= 0) {
                    currentFont.setPalette(savedFontPalette);
                }
            }
        }
    }

    private static void useDefaultFont() {
        previousFont = currentFont;
        currentFont = fonts[0];
    }

    private static void resetTextScroll() {
        textOffsetY = 0;
        textLine = 0;
        textOffsetX = 0;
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
                short[] lines = currentFont.breakLines(head, width);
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
        if (widgets != null) {
            for (int screen = 0; screen < widgets.length; screen++) {
                clearScreenSelectionFlags(screen);
            }
        }
    }

    private static void clearScreenSelectionFlags(int screen) {
        if (widgets[screen] != null) {
            for (int widget = 0; widget < widgets[screen].length; widget++) {
                if (getWidgetType(screen, widget) == 6) {
                    clearSelectionFlag(screen, widget);
                }
            }
        }
    }

    private static void setWidgetTextId(int screen, int widget, int textId) {
        if (textId >= 0) {
            widgetTexts[screen][widget] = BaseCanvas.getText(textId);
            return;
        }
        widgetTexts[screen][widget] = "";
    }

    // Moves the menu selection up or down, wrapping around
    private static void updateSelection() {
        if (selectionDelay > 0) {
            selectionDelay--;
        }
        if (selectionDelay <= 0) {
            if (lastKey != 1 && lastKey != 8) {
                if (lastKey == 2 || lastKey == 14) {
                    startSound(28, false);
                    if (++menuSelection >= menuItems.length) {
                        menuSelection = 0;
                    }
                }
            } else {
                startSound(28, false);
                if (--menuSelection < 0) {
                    menuSelection = menuItems.length - 1;
                    return;
                }
            }
        }
    }

    private static void playSoundEffect(int sound) {
        if (effectsEnabled) {
            int priority = getSoundPriority(sound) & 0xff;
            if (isSoundPlaying() && !isMusic(currentSound)) {
                stopPlayback();
            }
            if (!isPlaying(sound)) {
                startPlayback(sound, priority, false);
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
            stopPlayback();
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
        if (sound >= 0 && sound < 33 && soundEnabled && pendingSound == -1) {
            if (sound == 28) {
                playingMenuClick = true;
            } else {
                playingMenuClick = false;
            }
            int priority = getSoundPriority(sound);
            if (!force && (!isPlaybackActive() || priority >= currentSoundPriority)) {
                if (sound > 4 && (!isPlaybackActive() || priority < currentSoundPriority)) {
                    if (!isMusicPlaying(currentSound)) {
                        if (loadSound(sound)) {
                            startPlayback(sound, priority, false);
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
                if (loadSound(sound)) {
                    startPlayback(lastRequestedSound, priority, false);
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
            stopPlayback();
            currentMusic = -1;
            lastRequestedSound = -1;
            nextSound = -1;
            nextSoundPriority = -1;
            nextSoundPending = false;
        }
    }

    private static boolean isSoundPlaying() {
        try {
            return isPlaybackActive();
        } catch (Exception ex) {
            return false;
        }
    }

    private static boolean isPlaying(int sound) {
        try {
            if (isPlaybackActive() && currentSound == sound) {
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
        pendingSound = sound;
        pendingSoundValue = value;
        pendingSoundFlag = flag;
    }

    private static void setSlotValue(int slot, int value) {
        slotValues[slot][0] = value;
    }

    static void startDefaultTransition() {
        startTransition(10, false);
    }

    static void startTransition(int duration, boolean flag) {
        if (!transitionActive) {
            transitionDuration = duration << 1;
            transitionTimer = 0;
            transitionActive = true;
            transitionFlag = flag;
        }
    }

    private static void addStateFlags(int flags) {
        stateFlags |= flags;
    }

    static void setMode(int newMode) {
        if (newMode != mode) {
            mode = newMode;
        }
    }

    private static void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    private static void initVisibleEntities() {
        visibleEntities = new Entity[9][256];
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
                } else if (entity.type == 0 && extendedRange()) {
                    marginBefore = 300;
                } else if (entity.wideRange) {
                    marginAfter = 1430;
                }
                int screenX = Entity.toScreenX(entity.worldX);
                Entity.toScreenY(entity.worldY);
                boolean nearScreen = screenX > -marginBefore && screenX < marginAfter;
                if (visibleCounts[layer] < visibleEntities[layer].length - 1
                        && (nearScreen || entity.type == 14 && entity.params[10] == 1 || entity.type == 12 && entity.params[12] == 1)) {
                    visibleEntities[layer][visibleCounts[layer]++] = entity;
                }
            }
        }
    }

    private static String getEntryName(int index) {
        return PackNames.names[entryTable[index][0]];
    }
}
