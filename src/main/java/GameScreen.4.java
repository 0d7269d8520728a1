import javax.microedition.lcdui.Graphics;

public final class GameScreen extends BaseCanvas {
    static String[][] cellLabels = null;
    static Sprite[] banks;
    private static short[][][] layerData = null;
    private static short[][] cellFlags2 = null;
    private static boolean isBlinking = false;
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
    private static boolean pending;

    static int loadStep2;

    private static boolean drawCell(int layer, int cell, int baseX, int baseY) {
        boolean isButtonEffect = false;
        short[] data = layerData[layer][cell];
        short cellType = data[0];
        boolean isVisibleX = data[2] + baseX < 328 && data[2] + baseX > -200;
        boolean isVisibleY = data[3] + baseY < 360 && data[3] + baseY > -200;
        boolean inView = isVisibleX && isVisibleY || loadStep2 == 6;
        if (inView) {
            switch (cellType) {
                case 1:
                    if (data[10] != 0) {
                        Graphics gfx = BaseCanvas.screenGraphics;
                        short[] cellData = layerData[layer][cell];
                        short bank = cellData[6];
                        int anim = cellData[8];
                        if ((anim & 0x600) != 0) {
                            anim &= ~0x600;
                        }
                        int flip = (cellFlags2[layer][cell] & 0x40) != 0 ? 1 : 0;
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
                                    sp.paintFrame(gfx, frame, cellData[2] + baseX, cellData[3] + baseY, flip);
                                    if (cellData[11] != 0) {
                                        BaseCanvas.endEffect(18);
                                    }
                                }
                            } else {
                                int length = sp.getAnimLength(anim);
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
                        Graphics gfx = BaseCanvas.screenGraphics;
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
                        pushFont();
                        int savedPalette = activeSource.getPalette();
                        if (palette >= 0) {
                            activeSource.setPalette(palette);
                        }
                        if (textMode == 2) {
                            fitText(boxWidth);
                            short[] lines = activeSource.wrapText(currentText, boxWidth);
                            activeSource.drawWrapped(gfx, currentText, lines, textX, textY, 0, -1, anchor);
                        } else if (textMode == 3) {
                            // Marquee: text wider than the box scrolls back and forth
                            pushFont();
                            String marqueeText = currentText;
                            int drawAnchor = 0;
                            int anchorX = 0;
                            int anchorY = 0;
                            int clipX = BaseCanvas.screenGraphics.getClipX();
                            int clipY = BaseCanvas.screenGraphics.getClipY();
                            int clipWidth = BaseCanvas.screenGraphics.getClipWidth();
                            int clipHeight = BaseCanvas.screenGraphics.getClipHeight();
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
                            int marqueeY = anchorY - (activeSource.getHeight() >> 1);
                            activeSource.measure(marqueeText);
                            if (Sprite.lastWidth() > boxWidth) {
                                for (int i = 0; i < 20; i++) {
                                    if (entryKeys[i] != null) {
                                        entryElapsed[i] += BaseCanvas.frameDelta;
                                        activeSource.measure(entryKeys[i]);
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
                                        activeSource.drawString(gfx, marqueeText, x - entryOffset[free], marqueeY, 0);
                                        BaseCanvas.setClip(clipX, clipY, clipWidth, clipHeight);
                                    }
                                } else {
                                    entryStart[slot] += BaseCanvas.frameDelta;
                                    BaseCanvas.setClip(x, clipY, boxWidth, clipHeight);
                                    activeSource.drawString(gfx, marqueeText, x - entryOffset[slot], marqueeY, 0);
                                    BaseCanvas.setClip(clipX, clipY, clipWidth, clipHeight);
                                }
                            } else {
                                activeSource.drawString(gfx, marqueeText, anchorX, anchorY, drawAnchor);
                            }
                        } else if (textMode == 4) {
                            // Vertically scrolling text block
                            short[] lines = activeSource.wrapText(currentText, boxWidth);
                            int lineStep = activeSource.getLineHeight() + activeSource.getLineSpacing();
                            boolean overflows = true;
                            if (lines[0] * lineStep <= boxHeight + activeSource.getLineSpacing()) {
                                if (row == 1) {
                                    textY = y + (boxHeight + activeSource.getLineSpacing() - lines[0] * lineStep) / 2;
                                }
                                overflows = false;
                            }
                            if (!overflows) {
                                BaseCanvas.setClip(x, y, boxWidth, boxHeight);
                                activeSource.drawWrapped(gfx, currentText, lines, textX, textY, 0, -1, layoutMode);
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
                                    activeSource.drawWrapped(gfx, currentText, lines, textX,
                                            textY + 1 * boxHeight / 2 - frameIndex, firstLine, lastLine, layoutMode);
                                    if (frameIndex + 50 * BaseCanvas.frameDelta / 1000
                                            >= totalHeight / 2 + 1 * boxHeight / 2 + activeSource.getLineSpacing()) {
                                        onScrollEnd();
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
                                        activeSource.drawWrapped(gfx, currentText, lines, textX,
                                                textY + totalHeight - frameIndex, 0, -1, layoutMode);
                                    } else {
                                        activeSource.drawWrapped(gfx, currentText, lines, textX,
                                                textY - frameIndex, 0, -1, layoutMode);
                                    }
                                    if (frameIndex + 50 * BaseCanvas.frameDelta / 1000 >= totalHeight) {
                                        onScrollEnd();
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
                                activeSource.measure(currentText);
                                if (Sprite.lastWidth() > boxWidth) {
                                    pushFont();
                                }
                            }
                            fitText(boxWidth);
                            activeSource.drawString(gfx, currentText, textX, textY, anchor);
                        }
                        activeSource.setPalette(savedPalette);
                        activeSource = previousFont;
                    }
                    break;
                }
                case 3:
                    dispatchScreen(layer, 14, cell);
                    break;
                case 4:
                    if (data[15] != 0) {
                        BaseCanvas.screenGraphics.setColor(
                                (data[8] & 255) << 24 | (data[9] & 255) << 16 | (data[10] & 255) << 8 | data[11] & 255);
                        BaseCanvas.fillRect(BaseCanvas.screenGraphics,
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
                            BaseCanvas.fillGradient(BaseCanvas.screenGraphics,
                                    data[2] + baseX,
                                    data[3] + baseY,
                                    data[6],
                                    data[7],
                                    argb1,
                                    argb2,
                                    anchor);
                        } else {
                            BaseCanvas.fillGradientAlpha(BaseCanvas.screenGraphics,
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
                        drawCell2(layer, cell, baseX, baseY);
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
                        int[] viewport = new int[]{BaseCanvas.screenGraphics.getClipX(), BaseCanvas.screenGraphics.getClipY(),
                                BaseCanvas.screenGraphics.getClipWidth(), BaseCanvas.screenGraphics.getClipHeight()};
                        int[] orgRect = new int[]{cellData[2] + baseX, cellData[3] + baseY, cellData[9], cellData[10]};
                        short origBar = cellData[16];
                        short currBar = cellData[17];
                        int xOrig = orgRect[2] * origBar / 100;
                        int xCurr = orgRect[2] * currBar / 100;
                        int color = cellData[11] << 16 | cellData[12] << 8 | cellData[13];
                        if (currBar > origBar) {
                            BaseCanvas.screenGraphics.setColor(color);
                            BaseCanvas.fillRect(BaseCanvas.screenGraphics, orgRect[0], orgRect[1], xCurr, orgRect[3]);
                        }

                        {
                            Sprite sp = banks[cellData[6]];
                            int savedPalette = 0;
                            if (cellData[8] > 0) {
                                savedPalette = sp.getPalette();
                                sp.setPalette(cellData[8]);
                            }

                            BaseCanvas.setClip(orgRect[0], orgRect[1], xOrig, orgRect[3]);
                            sp.paintFrame(BaseCanvas.screenGraphics, cellData[7], cellData[2] + baseX, cellData[3] + baseY, 0);
                            sp.setPalette(savedPalette);
                            BaseCanvas.setClip(viewport[0], viewport[1], viewport[2], viewport[3]);
                        }
                    }
                    break;
                case 46: {
                    short[] cellData = layerData[layer][cell];
                    int[] viewport = new int[]{BaseCanvas.screenGraphics.getClipX(), BaseCanvas.screenGraphics.getClipY(),
                            BaseCanvas.screenGraphics.getClipWidth(), BaseCanvas.screenGraphics.getClipHeight()};
                    Sprite sp = banks[cellData[6]];
                    int savedPalette = sp.getPalette();
                    sp.setPalette(cellData[8]);
                    sp.paintFrame(BaseCanvas.screenGraphics, cellData[7], cellData[2] + baseX, cellData[3] + baseY, 0);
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
                                channelVolumes[0] = cellData[2] + cellData[10] - fill + baseX;
                                channelVolumes[1] = cellData[3] + baseY;
                                channelVolumes[2] = fill;
                                channelVolumes[3] = cellData[11];
                                break;
                            }
                            channelVolumes[0] = cellData[2] + baseX;
                            channelVolumes[1] = cellData[3] + baseY;
                            channelVolumes[2] = fill;
                            channelVolumes[3] = cellData[11];
                            break;
                        }
                        case 1: {
                            int fill = BaseCanvas.fromFixed(ratio * cellData[11]);
                            if (isReversed) {
                                channelVolumes[0] = cellData[2] + baseX;
                                channelVolumes[1] = cellData[3] + cellData[11] - fill + baseY;
                                channelVolumes[2] = cellData[10];
                                channelVolumes[3] = fill;
                                break;
                            }
                            channelVolumes[0] = cellData[2] + baseX;
                            channelVolumes[1] = cellData[3] + baseY;
                            channelVolumes[2] = cellData[10];
                            channelVolumes[3] = fill;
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

                    if (viewport[0] + viewport[2] > channelVolumes[0]
                            && viewport[1] + viewport[3] > channelVolumes[1]
                            && viewport[0] < channelVolumes[0] + channelVolumes[2]
                            && viewport[1] < channelVolumes[1] + channelVolumes[3]) {
                        intersects = true;
                        if (viewport[0] < channelVolumes[0]) {
                            xi = channelVolumes[0];
                            if (viewport[0] + viewport[2] < channelVolumes[0] + channelVolumes[2]) {
                                wi = viewport[0] + viewport[2] - channelVolumes[0];
                            } else {
                                wi = channelVolumes[2];
                            }
                        } else {
                            xi = viewport[0];
                            if (viewport[0] + viewport[2] > channelVolumes[0] + channelVolumes[2]) {
                                wi = channelVolumes[0] + channelVolumes[2] - viewport[0];
                            } else {
                                wi = viewport[2];
                            }
                        }

                        if (viewport[1] < channelVolumes[1]) {
                            yi = channelVolumes[1];
                            if (viewport[1] + viewport[3] < channelVolumes[1] + channelVolumes[3]) {
                                hi = viewport[1] + viewport[3] - channelVolumes[1];
                            } else {
                                hi = channelVolumes[3];
                            }
                        } else {
                            yi = viewport[1];
                            if (viewport[1] + viewport[3] > channelVolumes[1] + channelVolumes[3]) {
                                hi = channelVolumes[1] + channelVolumes[3] - viewport[1];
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
                        sp.paintFrame(BaseCanvas.screenGraphics, cellData[14], cellData[2] + baseX, cellData[3] + baseY, 0);
                        sp.setPalette(savedPalette);
                        BaseCanvas.setClip(viewport[0], viewport[1], viewport[2], viewport[3]);
                        int thatImg = cellData[16];
                        int thatIndex = cellData[17];
                        int thatSeq = cellData[18];
                        boolean challengeScreen = (cellFlags2[layer][cell] & 4) != 0;
                        if (challengeScreen) {
                            if (cellData[22] != -1)
                                thatImg = cellData[22];
                            if (cellData[23] != -1)
                                thatIndex = cellData[23];
                            if (cellData[24] != -1)
                                thatSeq = cellData[24];
                        } else {
                            boolean stageScreen = (cellFlags2[layer][cell] & 1) != 0;
                            boolean horseScreen = (cellFlags2[layer][cell] & 2) != 0;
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
                        sp.paintFrame(BaseCanvas.screenGraphics, thatIndex, cellData[2] + baseX + wi, cellData[3] + baseY, 0);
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
                                    sp.paintFrame(BaseCanvas.screenGraphics, frame, winbox[2] + baseX, winbox[3] + baseY, 0);
                                }
                            } else {
                                int length = sp.getAnimLength(anim);
                                if (length == 0) {
                                    break;
                                }
                                int frame = BaseCanvas.tick % length;
                                sp.paintAnim(BaseCanvas.screenGraphics, anim, frame, winbox[2] + baseX, winbox[3] + baseY, 0);
                            }
                            sp.setPalette(savedPalette);
                        }
                        if (winbox[10] > 0 && winbox[11] > 0) {
                            BaseCanvas.selectColor(1513239090);
                            BaseCanvas.drawBox(BaseCanvas.screenGraphics, winbox[2] + baseX, winbox[3] + baseY,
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

    private static int[] channelVolumes = new int[4];

}
