public final class GameScreen
  extends BaseCanvas
{
  private static int pendingKey = -1;
  private static int previousKey = -1;
  private static int bestTime = 9999;
  private static int fadeAlpha = 255;
  private static int targetAlpha = 255;
  static int previousGui;
  static int gameState;
  private static int stateTimer;
  private static boolean optionFlag;
  static int subState;
  private static int frameCount;
  private static String statusText = null;
  private static byte[] saveData;
  private static short[] cursorRows;
  private static int cursorIndex;
  private static short[][][] layerData = null;
  private static int layoutOffset = 83;
  private static int[] bounds = new int[4];
  private static String versionText;
  private static int speedLevel = 1;
  private static int difficulty;
  private static boolean active;
  private static boolean soundEnabled;
  private static boolean vibrationOn;
  private static String platformName = System.getProperty("microedition.platform").toLowerCase();
  private static boolean paused = false;
  private static boolean loaded = false;
  private static int scrollSpeed = 327680;
  private static int ticks;
  private static int animFrame;
  private static int[] keyBuffer = new int[10];
  private static boolean keyPressed = false;
  private static boolean keyReleased = false;
  private static int lastKeyCode;
  private static boolean exitRequested = false;
  private static boolean demoMode = false;
  private static boolean showHelp;
  private static boolean showCredits;
  private static boolean showIntro;
  private static int dialogDelay = 0;
  private static boolean dialogPending = false;
  private static boolean resultShown = false;
  private static boolean focusThirdItem = false;
  private static boolean focusFifthItem = false;
  private static boolean focusFourthItem = false;
  private static short[] optionRows = { 1, 2 };
  private static boolean hasOperatorUrl = false;
  static String operatorUrl;
  private static boolean[] screenVisible = null;
  private static int[] levelScores = null;
  private static int[][] tickCount = null;
  private static int[] screenFlags = null;
  private static int currentGui = -1;
  private static int[][] dialogStack;
  private static String[] levelTitles;
  private static String[] levelHints;
  private static String[] levelLabels;
  private static int[][] levelExits;
  private static String canvas = null;
  private static String dialogText = null;
  private static String dialogLabel = null;
  private static int[] dialogData = null;
  private static int pickIndex;
  private static int scrollPos;
  private static int[] itemIds = { 44, 38, 30, 35, 37, 40, 41, 42, 31, 47, 36, 140, 46, 39, 141 };
  private static int[] keyCodes = { 22, 20, 21, 24, 83, 85, 84, 81, 80, 140, 0, 82 };
  private static boolean menuLocked;
  private static boolean gameStarted;
  static boolean promptEnabled;
  private static int[][] glyphRects;
  private static boolean promptVariant;
  private static boolean promptSuppressed;
  static int selectedLevel;
  private static int[][] characterData;
  static int cursorDirection;
  private static int[] randomHints;
  private static long hintStartTime;
  private static int[][] tutorialHints;
  private static byte actionDelay;
  private static byte pendingAction;
  private static CursorState characterScroller;
  private static int selectedCharacter;
  private static int displayedCharacter;
  private static int tutorialStep;
  private static int[] stageIds;
  private static boolean confirmMode;
  private static boolean firstOptionChosen;
  static boolean gameEnded;
  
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
      tickCount[35][1] = 0;
    }
    if (event == 13) {
      BaseCanvas.repaintArea(0, 0, 128, 160);
    }
    if (event == 5)
    {
      if ((cursorDirection == 5) || (cursorDirection == 11) || (cursorDirection == 18))
      {
        dispatchKey(27, false);
        selection = cursorRows[cursorIndex];
      }
      if ((cursorDirection == 19) && (cursorIndex != 0))
      {
        dispatchKey(26, false);
        selection = 2;
      }
      if (pickIndex == 0) {
        tickCursor();
      }
      switch (selection)
      {
      case 2: 
        dispatchKey(27, false);
        setSoundFlag(false);
        gameEnded = false;
        showScreen(35, false, false);
        setLayerValue(20, 1, 11, 1);
        setLayerValue(20, 0, 10, 1);
        applyRankFlags(false, false);
        if ((!promptSuppressed) && (promptEnabled))
        {
          if (promptVariant) {
            pendingAction = 3;
          } else {
            pendingAction = 4;
          }
          actionDelay = 5;
        }
        startGame();
        break;
      case 4: 
        dispatchKey(27, false);
        BaseCanvas.getText(1051);
        if (pickIndex == 0)
        {
          dialogPending = true;
          dialogStack[0][1] = 6;
        }
        break;
      case 6: 
        dispatchKey(27, false);
        dialogPending = true;
        dialogStack[0][1] = -1;
        break;
      case 8: 
        dispatchKey(27, false);
        setTrack(30, false);
        showScreen(35, false, false);
        break;
      case 10: 
        dispatchKey(27, false);
        setTrack(28, false);
        showScreen(35, false, false);
        break;
      case 12: 
        dispatchKey(27, false);
        dialogPending = true;
        dialogStack[0][1] = 2;
        break;
      case 14: 
        dispatchKey(27, false);
        dialogPending = true;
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
        if (pendingAction == 1) {
          resumeGame();
        } else if (pendingAction == 0) {
          quitToMenu();
        }
        pendingAction = -1;
      }
      updateGui(currentGui, BaseCanvas.frameTime);
      updateBackground();
      if (cursorIndex != 0) {
        setLayerValue(35, 18, 11, 1);
      } else {
        setLayerValue(35, 18, 11, 0);
      }
      if (dialogPending) {
        if ((++dialogDelay > 2) && ((dialogStack[0][1] == 6) || (dialogStack[0][1] == 2) || (dialogStack[0][1] == 4)))
        {
          dialogDelay = 0;
          dialogPending = false;
          if (dialogStack[0][1] == 6)
          {
            String title = BaseCanvas.getText(1051);
            if (pickIndex == 0) {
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
        else if (dialogDelay > 4)
        {
          dialogDelay = 0;
          dialogPending = false;
          setTrack(26, false);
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
      updateRow(33);
      cursorIndex = 0;
      cursorRows = optionRows;
      if (confirmMode)
      {
        setCellText(33, 3, BaseCanvas.getText(21));
        setLayerValue(33, 1, 11, 0);
        setLayerValue(33, 2, 11, 0);
        setLayerValue(33, 7, 11, 1);
        setLayerValue(33, 6, 11, 1);
      }
      else
      {
        setCellText(33, 3, BaseCanvas.getText(0));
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
            active = false;
            soundEnabled = false;
            confirmMode = false;
            setCellText(33, 3, BaseCanvas.getText(0));
            setLayerValue(33, 1, 11, hasOperatorUrl ? 1 : 0);
            setLayerValue(33, 4, 13, hasOperatorUrl ? 1 : 0);
            setLayerValue(33, 7, 11, 0);
            setLayerValue(33, 6, 11, 0);
          }
        }
        else
        {
          dispatchKey(27, false);
          active = true;
          soundEnabled = true;
          confirmMode = false;
          setCellText(33, 3, BaseCanvas.getText(0));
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
          dispatchKey(27, false);
          dispatchEvent(2033);
        }
        if ((cursorDirection == 16) && (hasOperatorUrl))
        {
          dispatchKey(28, false);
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
        dispatchKey(27, false);
        active = true;
        soundEnabled = true;
        confirmMode = false;
        setCellText(33, 3, BaseCanvas.getText(0));
        setLayerValue(33, 1, 11, hasOperatorUrl ? 1 : 0);
        setLayerValue(33, 4, 13, hasOperatorUrl ? 1 : 0);
        setLayerValue(33, 7, 11, 0);
        setLayerValue(33, 6, 11, 0);
        return;
      case 7: 
        active = false;
        soundEnabled = false;
        confirmMode = false;
        setCellText(33, 3, BaseCanvas.getText(0));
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
      updateAllCells();
      if ((previousGui == 27) && (!firstOptionChosen)) {
        cursorIndex = 1;
      } else {
        cursorIndex = 0;
      }
      cursorRows = new short[] { 3, 5 };
    }
    if (event == 13) {
      BaseCanvas.repaintArea(0, 0, 128, 160);
    }
    if (event == 5)
    {
      if ((cursorDirection == 5) || (cursorDirection == 11) || (cursorDirection == 18))
      {
        firstOptionChosen = (cursorIndex == 0);
        dispatchEvent(2012);
      }
      tickCursor();
      if (cursorDirection == 19)
      {
        dispatchKey(26, false);
        dispatchEvent(1001);
      }
    }
  }
  
  private static void handleInfoEvent(int event)
  {
    if (event == 0)
    {
      updateAllCells();
      resetState(40);
      int stage = selectedLevel % 10;
      setCellText(40, 3, BaseCanvas.formatText(BaseCanvas.getText(1076), new StringBuffer().append(glyphRects[stageIds[stage]][5]).toString()));
      setLabelFromResource(40, 4, getStageStatus(stageIds[stage]));
      setCellText(40, 10, getBonusLabel(selectedLevel, 12));
      setCellText(40, 8, getBonusLabel(selectedLevel, 14));
      setCellText(40, 6, getBonusLabel(selectedLevel, 16));
      if (hasFlag(selectedLevel, 0))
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
      if (hasFlag(selectedLevel, 1))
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
      if (hasFlag(selectedLevel, 2))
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
      BaseCanvas.repaintArea(0, 0, 128, 160);
    }
    if ((event == 5) && (cursorDirection == 19))
    {
      dispatchKey(26, false);
      dispatchEvent(1001);
    }
  }
  
  private static void dispatchScreen(int guiType, int event, int value)
  {
    // while a dialog is open, only overlay screens receive input
    if ((pickIndex > 0) && (!isOverlay(guiType)) && (event == 5)) {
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
          if (tutorialHints[tutorialStep][0] != -1)
          {
            hint = BaseCanvas.getText(tutorialHints[tutorialStep][0]);
            new StringBuffer("----id text hint loading ").append(tutorialHints[tutorialStep][0]);
            BaseCanvas.debugLog();
            loadHintData(tutorialHints[tutorialStep], 0);
            hintStartTime = System.currentTimeMillis();
          }
          else
          {
            int hintIndex = BaseCanvas.randomInt(0, randomHints.length);
            hint = BaseCanvas.getText(randomHints[hintIndex]);
            loadHintData(randomHints, hintIndex);
          }
          setCellText(1, 2, hint);
          setCellText(1, 6, hint);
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
        handleLayerEvent(event, value);
        break;
      case 18: 
        handleLevelEvent(event);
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
        handleSlotEvent(event);
        break;
      case 9: 
        handleResetEvent(event);
        break;
      case 21: 
        handleExitEvent(event);
        break;
      case 39: 
        handleTimerEvent(event);
        break;
      case 32: 
        handleCursorEvent(event, value);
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
        handleCancelEvent(event, value);
        break;
      case 20: 
        handleHeroEvent(event, value);
        break;
      case 2: 
        handleCountEvent(event, value);
        break;
      case 35: 
        handleMainEvent(event, value);
        break;
      case 10: 
        updateRoundState(event, value);
        break;
      case 17: 
        handleRowEvent(event, value);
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
            setCellFlag(layer, cell);
          }
        }
      }
      resetState(screenId);
      tickCount[screenId][0] = 0;
      tickCount[screenId][1] = 0;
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
      resetState(i);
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
        drawLayer(j, tickCount[j][0], tickCount[j][1]);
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
    while (pickIndex > 0)
    {
      int screenId = dialogStack[0][3];
      if (false != screenVisible[screenId])
      {
        scrollPos = (scrollPos += BaseCanvas.frameTime) & 0xFFFF;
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
    if (pickIndex <= 0)
    {
      dialogStack[pickIndex][0] = type;
      dialogStack[pickIndex][1] = action;
      if (type == 3) {
        dialogStack[pickIndex][2] = 1;
      } else {
        dialogStack[pickIndex][2] = 0;
      }
      levelTitles[pickIndex] = title;
      levelHints[pickIndex] = text;
      levelExits[pickIndex] = null;
      levelLabels[pickIndex] = null;
      pickIndex += 1;
      canvas = levelTitles[0];
      dialogText = levelHints[0];
      dialogLabel = levelLabels[0];
      dialogData = levelExits[0];
      if (pickIndex == 1) {
        enterStackTop();
      }
    }
  }
  
  private static boolean popScreen()
  {
    if (pickIndex > 0)
    {
      pickIndex -= 1;
      canvas = levelTitles[0];
      dialogText = levelHints[0];
      dialogLabel = levelLabels[0];
      dialogData = levelExits[0];
      if (pickIndex > 0) {
        enterStackTop();
      }
    }
    BaseCanvas.resetKeys();
    cursorDirection = -1;
    if (pickIndex > 0) {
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
        pendingAction = 0;
      }
      break;
    case 0: 
      break;
    case 5: 
      if (bool)
      {
        dispatchKey(27, false);
        dispatchEvent(2001);
      }
      break;
    case 9: 
      if (bool)
      {
        dispatchKey(27, false);
        actionDelay = 8;
        pendingAction = 1;
        resumeGame();
      }
      break;
    case 10: 
      if (bool)
      {
        dispatchKey(27, false);
        setTrack(17, false);
      }
      break;
    case 12: 
      if (bool)
      {
        displayedCharacter = selectedCharacter = glyphRects[selectedLevel][7];
        characterScroller.index = displayedCharacter;
        characterScroller.offset = (-characterScroller.index * characterScroller.getItemSize());
        characterScroller.targetOffset = (-characterScroller.index * characterScroller.getItemSize());
        drawStageInfo(selectedCharacter);
      }
      else
      {
        clearBonusOffset();
      }
      break;
    case 13: 
      if (bool)
      {
        dispatchKey(27, false);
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
        dispatchKey(27, false);
        exitRequested = false;
        startState(17);
      }
      break;
    case 1: 
      if (bool) {
        dispatchKey(27, false);
      }
      break;
    case 2: 
      if (bool) {
        startState(17);
      }
      break;
    case 3: 
      if (bool)
      {
        dispatchKey(27, false);
        dispatchKey(27, false);
        resetGame();
        tutorialStep = 0;
      }
      break;
    case 6: 
      if (bool)
      {
        dispatchKey(27, false);
        openExtras();
      }
      break;
    case 8: 
      if (bool) {
        dispatchKey(27, false);
      } else {
        clearInput();
      }
      break;
    case 11: 
      if (bool)
      {
        int character = selectedCharacter;
        applyBonusOffset(-characterData[character][4]);
        setFlag(selectedCharacter, 1, 1);
        drawStageInfo(selectedCharacter);
        saveEconomy();
      }
      break;
    case 7: 
      if (bool)
      {
        actionDelay = 8;
        pendingAction = 2;
      }
      break;
    }
  }
}
