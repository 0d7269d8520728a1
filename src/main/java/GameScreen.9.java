public final class GameScreen extends BaseCanvas {
  private static int levelCap = 100;
  private static int prevSlot = -1;
  private static int currentScreen = -1;
  private static int timeLimit = 9999;
  static int currentPage;
  static int gamePhase;
  private static int currentTrack;
  private static boolean hasBonus;
  private static boolean paused;
  static int frameCounter;
  private static int cursor;
  private static byte[] flagBits;
  private static short[] cursorRows;
  private static int cursorIndex;
  private static short[][] cellFlags2 = null;
  static String[][] cellLabels = null;
  private static int[] channelVolumes;
  static {
    channelVolumes = new int[4];
  }
  private static String currentText;
  private static int speed = 1;
  private static boolean active;
  private static boolean paused2;
  private static int slotBase;
  private static int pendingSlot;
  private static int slotLimit;
  private static boolean menuLocked;
  private static String platformName = System.getProperty("microedition.platform").toLowerCase();
  private static boolean touchMode = false;
  private static boolean smallScreen = false;
  private static int[][] frameTable;
  static int fixedStep = 131072;
  private static int fixedLimit = 327680;
  public static int trackCount = 0;
  public static boolean soundOn;
  private static boolean menuOpen = false;
  private static boolean dialogOpen = false;
  private static boolean firePressed = false;
  private static boolean inputLocked = false;
  private static boolean needsRepaint;
  private static boolean needsLayout;
  // countdown stages: duration, rank-refresh flag, displayed frame
  private static int[][] stageTable = {{700, 0, 0}, {1400, 0, 1}, {1400, 0, 2}, {1400, 0, 3}, {500, 1, 4}};
  private static int gainLevel;
  private static int fuelTimer;
  private static boolean carryFlag;
  private static boolean ducked;
  private static int duckCounter = 0;
  public static int currentScene = -1;
  private static int actionTicks = 0;
  private static int cooldownB = 0;
  private static int pendingAction = 0;
  private static boolean bonusActive = false;
  private static boolean isSoundOn = false;
  private static int timerElapsed = 0;
  private static boolean helpShown = false;
  private static short[] defaultRows = {1, 2};
  private static boolean confirmed = false;
  private static boolean[] keyPressed = null;
  private static int[] levelScores = null;
  private static int[][] layerOffsets = null;
  private static int currentMenu = -1;
  private static int[][] hitMap;
  private static String statusText = null;
  private static int[] colWidths = null;
  private static int pickIndex;
  private static boolean layoutReady;
  private static boolean overlayVisible;
  private static Actor gameView;
  static int enemyCount;
  static Actor[] enemies;
  static boolean raceActive;
  private static int[][] glyphRects;
  private static boolean pauseRequested;
  static int bonusCount;
  static boolean[] bonusFlags;
  static int[] bonusValues;
  private static int[][] cellState;
  private static int bonusTarget;
  public static int mapScale;
  private static int mapCamX;
  private static int mapCamY;
  static int cursorDirection;
  static int nextPhase;
  static boolean escaped;
  private static byte actionDelay;
  public static int bestScore;
  private static LevelMap board;
  private static int bonusCount2;
  private static int pathNext;
  private static int bestWins;
  private static int[] hudSteps;
  private static int hudCounter;
  private static int hudIndex;
  static boolean exitRequested;
  private static int bonusAmount;

  private static void handleMenuEvent(int event) {
    if (event == 0) {
      updateRow(19);
      cursorIndex = 0;
    }

    if (event == 5) {
      if (cursorDirection != 5 && cursorDirection != 11 && cursorDirection != 18) {
        if (cursorDirection == 19) {
          playSound(26, false);
          pushScreen(1, BaseCanvas.getText(1048), 4, BaseCanvas.getText(1046));
        }
      } else {
        playSound(28, false);
      }

      tickCursor();
    }
  }

  private static void handleTutorialEvent(int event, int choice) {
    if (event == 0) {
      updateAllCells();
      speed = 3;
      resetTallies();
    }

    if (event == 3) {
      advanceAnimation(currentMenu, BaseCanvas.frameDelta);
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

            playSound(26, false);
            dispatchEvent(1001);
          } else if (cursorDirection == 18 && firePressed) {
            playSound(27, false);
            if (confirmed) {
              pushScreen(1, BaseCanvas.getText(1105), 13, null);
            } else {
              startState(17);
            }
          }
        } else {
          if (actionDelay <= 0) {
            playSound(28, false);
          }

          choice = 5;
        }
      } else {
        if (actionDelay <= 0) {
          playSound(28, false);
        }

        choice = 4;
      }

      switch(choice) {
        case 2:
          playSound(26, false);
          dispatchEvent(1001);
          break;
        case 3:
          if (firePressed) {
            playSound(27, false);
            if (confirmed) {
              pushScreen(1, BaseCanvas.getText(1105), 13, null);
            } else {
              startState(17);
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
      updateAllCells();
    }

    if (event == 2) {
      setCellText(24, 7, BaseCanvas.getText(1104) + " " + (hudCounter + 1) + "/" + getCurrentValue());
    }

    if (event == 3) {
      redrawMenu(currentMenu);
    }

    if (event == 5) {
      if (cursorDirection != 10 && cursorDirection != 3) {
        if (cursorDirection != 12 && cursorDirection != 4) {
          if (cursorDirection == 19) {
            dispatchEvent(1001);
          }
        } else {
          choice = 5;
          playSound(28, false);
        }
      } else {
        choice = 4;
        playSound(28, false);
      }

      switch(choice) {
        case 4:
          hudCounter = (hudCounter + getCurrentValue() - 1) % getCurrentValue();
          applyPanelLayout(hudCounter);
          break;
        case 5:
          hudCounter = (hudCounter + 1) % getCurrentValue();
          applyPanelLayout(hudCounter);
      }
    }
  }

  private static void handleHeroEvent(int event, int choice) {
    if (event == 0) {
      updateAllCells();
      setRunning(false, true);
      levelScores[20] = 0;
      setStage(0);
      carryFlag = false;
      cellLabels[11][13] = BaseCanvas.getText(2066);
      cellLabels[11][15] = BaseCanvas.getText(2067);
    }

    if (event == 2) {
      setCellVisible(20, 2, !exitRequested);
      if (exitRequested) {
        gameView.halted = true;
      } else {
        int roomIndex;
        if (currentScene == 0 && !escaped) {
          roomIndex = 0;
        } else {
          roomIndex = 1;
        }

        setLayerValue(11, 16, 10, roomIndex);
        if (getLayerValue(20, 3, 11) == 1 && frameCounter > 1) {
          if (isPlayerSelected()) {
            setLayerValue(20, 0, 10, 0);
            setCellVisible(20, 1, false);
          } else {
            setLayerValue(20, 0, 10, 1);
            setCellVisible(20, 1, true);
            setCellVisible(20, 3, false);
          }
        }

        if (gameView == null) {
          return;
        }

        if (gameView.startDelay <= 0) {
          boolean exitReady;
          if ((cellFlags2[20][2] & 4) == 0 && isCellFlagSet(20, 2)) {
            computeBounds(channelVolumes, 20, 2, 0, 0);
            exitReady = isWithin(mapCamX, mapCamY, channelVolumes[0], channelVolumes[1], channelVolumes[2], channelVolumes[3]) && isBonusReady(bonusTarget);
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
            gameView.update(bestScore);
            updateRankIcon(gameView.progress());
          } else {
            gameView.idle();
          }
        }

        if (gainLevel < stageTable.length) {
          if (Actor.isAutoMode() && gainLevel >= 3) {
            float enemyHp = gameView.span.start;
            float maxHp = gameView.span.end;
            float distance = (enemyHp - maxHp >= 0.0F ? enemyHp - maxHp : -(enemyHp - maxHp)) / 2.0F + gameView.span.start;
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
            setCellVisible(20, 1, true);
            setLayerValue(20, 0, 8, stageTable[gainLevel][2]);
            fuelTimer -= bestScore;
            if (fuelTimer <= 0) {
              ++gainLevel;
              if (gainLevel >= stageTable.length) {
                dispatchEvent(2000);
                updateRankText();
                playSound(8, false);
                setState(20, false, false);
                gameView.finish();

                for (int enemyIndex = 0; enemyIndex < enemyCount; ++enemyIndex) {
                  enemies[enemyIndex].setMode(1);
                  if (!isSlowMode()) {
                    enemies[enemyIndex].setLane(enemyIndex);
                  }

                  enemies[enemyIndex].halted = false;
                  if (isCompactMode()) {
                    enemies[enemyIndex].startDelay = 0;
                    enemies[enemyIndex].distance = 1000;
                    if (!enemies[enemyIndex].scripted) {
                      Actor.acceleration = gameView.kind >= 2 && gameView.kind <= 4 ? 8192 : 12288;
                    }
                  } else {
                    enemies[enemyIndex].startDelay = (enemies[enemyIndex].distance - (int) enemies[enemyIndex].motion.offset) * 1000 / enemies[enemyIndex].pace;
                  }
                }

                cellLabels[11][15] = BaseCanvas.getText(2052);
                fuelTimer = 1000;
              } else {
                setStage(gainLevel);
                if (stageTable[gainLevel][1] == 1) {
                  gameView.setRankIcon(mapRankToId(gameView.rank()));
                  resetAll();
                  setCellVisible(20, 2, false);
                }
              }
            }
        }
      }
    }

    if (event == 4) {
      if (!isPlayerSelected() && !exitRequested) {
        drawLayerRange(11, 0, 0, 6, 16);
        if (!escaped && currentScene == 0) {
          drawLayerRange(21, 0, 0, 3, 3);
        }
      }
    }

    if (event == 5) {
      if (gameView == null) {
        return;
      }

      if (keyPressed[35]) {
        return;
      }

      if (gamePhase != 5) {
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
            resetSlot();
            pendingSlot = -1;
            resetQueue();
            playSound(27, true);
          } else {
            playSound(27, false);
          }
          resetFade();
          break;
        case 2:
          if (currentScene == 0) {
            escaped = true;
          }

          gameView.halted = false;

          if (!carryFlag) {
            carryFlag = !carryFlag;
          }
          break;
        case 3:
          if (hudIndex >= 0) {
            applyHudIndex(hudIndex);
          }
      }
    }
  }

  private static void setStage(int stage) {
    gainLevel = stage;
    fuelTimer = stageTable[stage][0];
    if (stage > 0 && stage < 4) {
      playSound(25, false);
    } else if (stage == 4) {
      playSound(8, false);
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
      setState(7, false, false);
      popScreen();
    }

    if (event == 0) {
      updateRow(7);
      setLocked(currentMenu, true);
      duckCounter = 0;
    }

    if (event == 2) {
      switch (levelScores[7]) {
        case 0:
          if (duckCounter < 200) {
            duckCounter += BaseCanvas.frameDelta;
          }

          if (duckCounter >= 200 && isBonusReady(mapScale) && isWithin(mapCamX, mapCamY, channelVolumes[0], channelVolumes[1], channelVolumes[2], channelVolumes[3])) {
            if (hitMap[0][1] >= 0) {
              handleKey(0);
            }

            setState(7, false, true);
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
      if (currentScene == 8) {
        Scene.ticks++;
      }

      advanceAnimation(21, BaseCanvas.frameDelta);
      if (currentScene == 8 && Scene.ticks > 32) {
        currentScene = -1;
        setState(21, false, false);
      }
    }

    if (event == 5 && escaped) {
      if (currentScene != 8) {
        if (currentScene == 2) {
          if (bonusFlags[0]) {
            gameView.setAnimation(26, -1);
          }
        }

        currentScene = -1;
        setState(21, false, false);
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
        if (!bonusFlags[2]) {
          bonusFlags[2] = true;
          bonusValues[2] = value;
        }
        break;
      case 2:
        if (!bonusFlags[0]) {
          targetState = 5;
          bonusFlags[0] = true;
          if (gameView.isActive()) {
            boolean inArea = gameView.health.current() < gameView.health.max() / 2;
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
        if (!bonusFlags[4]) {
          targetState = 7;
          bonusFlags[4] = true;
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
        if (!bonusFlags[7]) {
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
        if (!bonusFlags[1]) {
          bonusFlags[1] = true;
          bonusValues[1] = value;
        }
        break;
      case 14:
        if (!bonusFlags[3]) {
          bonusFlags[3] = true;
          bonusValues[3] = value;
        }
    }

    if (targetState >= 0 && eventId != 1) {
      currentScene = eventId;
      setState(21, true, false);
      copyLayerData(21);
      if (targetState != 100) {
        setLayerValue(21, targetState, 13, 1);
      }

      setLabelFromResource(21, 1, value);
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
      isSoundOn = false;

      if (isAltLayout()) {
        if (isExtraBonus()) {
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
        if (isExtraBonus()) {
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
        playSound(26, false);
        setTrack(currentPage, false);
        setState(27, false, false);
        if (currentPage == 11) {
          setState(16, true, false);
        } else {
          setState(17, true, false);
        }
      }

      tickCursor();
      switch(choice) {
        case 3:
          if (pickIndex == 0) {
            playSound(27, false);
            pushScreen(1, BaseCanvas.getText(1097), 9, BaseCanvas.getText(1037));
          }
          break;
        case 5:
          paused2 = !paused2;
          if (paused2) {
            pendingAction = 3;
            resetQueue();
            if (currentPage == 11) {
              openPanel(3);
            } else {
              setLock(4, true, 1);
            }

            isSoundOn = true;
          } else {
            playSound(27, false);
            resetSlot();
          }
          break;
        case 7:
          active = !active;
          if (active) {
            if (!isActiveMenu(currentScreen)) {
              playSound(27, false);
            } else {
              resetSlot();
              bonusActive = true;
            }
          }
          break;
        case 9:
          playSound(27, false);
          if (isExtraBonus()) {
            pushScreen(1, BaseCanvas.getText(1049), 3, BaseCanvas.getText(1040));
          } else {
            pushScreen(1, BaseCanvas.getText(1048), 4, null);
          }
      }
    }

    if (event == 2) {
      advanceAnimation(currentMenu, BaseCanvas.frameDelta);
      updateFixedScale();
      if (bonusActive) {
        ++actionTicks;
        if (actionTicks > 2) {
          playSound(27, false);
          actionTicks = 0;
          bonusActive = false;
        }
      }

      if (isSoundOn) {
        ++cooldownB;
        if (cooldownB > 5) {
          if (currentPage == 11) {
            openPanel(3);
          } else {
            openPanel(4);
          }

          isSoundOn = false;
          cooldownB = 0;
        }
      }
    }
  }

  private static void handleResultEvent(int event, int choice) {
    if (event == 0) {
      updateRow(29);
      copyLayerData(29);
      int index = cursorIndex % 10;
      setLabelFromResource(29, 7, glyphRects[hudSteps[index]][5]);
      setCellText(29, 7, BaseCanvas.format(BaseCanvas.getText(1076), (new StringBuffer()).append(glyphRects[hudSteps[index]][5]).toString()));
      int bonusId;
      if ((bonusId = lookupCode(hudSteps[index])) == 1072) {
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

      setLabelFromResource(29, 8, bonusId);
      setCellText(29, 16, getBonusText(bonusCount, 12));
      setCellText(29, 14, getBonusText(bonusCount, 14));
      setCellText(29, 12, getBonusText(bonusCount, 16));
      if (hasBonusFlag(bonusCount, 0)) {
        setLayerValue(29, 16, 9, 3);
        setLayerValue(29, 15, 7, 68);
        setLayerValue(29, 15, 9, 68);
      } else {
        setLayerValue(29, 16, 9, 0);
        setLayerValue(29, 15, 7, 67);
        setLayerValue(29, 15, 9, 67);
      }

      if (hasBonusFlag(bonusCount, 1)) {
        setLayerValue(29, 14, 9, 3);
        setLayerValue(29, 13, 7, 68);
        setLayerValue(29, 13, 9, 68);
      } else {
        setLayerValue(29, 14, 9, 0);
        setLayerValue(29, 13, 7, 67);
        setLayerValue(29, 13, 9, 67);
      }

      if (hasBonusFlag(bonusCount, 2)) {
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
      redrawMenu(currentMenu);
    }

    if (event == 13) {
      BaseCanvas.setClip(0, 0, 128, 160);
    }

    if (event == 5) {
      if (cursorDirection == 19) {
        playSound(26, false);
        dispatchEvent(1001);
      }

      if (cursorDirection == 5 || cursorDirection == 11 || cursorDirection == 18) {
        playSound(27, false);
        setTrack(7, false);
      }

      switch(choice) {
        case 1:
          playSound(27, false);
          setTrack(7, false);
          break;
        case 2:
          playSound(26, false);
          dispatchEvent(1001);
      }
    }
  }

  private static void handleBossEvent(int event) {
    if (event == 0) {
      updateAllCells();
      setLocked(currentMenu, true);
    }

    if (event == 2) {
      advanceAnimation(currentMenu, BaseCanvas.frameDelta);
    }

    if (event == 5) {
      boolean done = BaseCanvas.keyStates[19] < 0;
      if (done) {
        setState(6, true, false);
      }
    }
  }

  private static void handleIntroEvent(int event) {
    if (event == 0) {
      updateRow(36);
      copyLayerData(36);
    }

    if (event == 2) {
      advanceAnimation(currentMenu, BaseCanvas.frameDelta);
    }
  }

  private static void tryStartAttack() {
    if (getFlag(bonusCount2, 0) == 0) {
      int levelIdx = bonusCount;
      int cp = glyphRects[levelIdx][7];
      int hp = glyphRects[levelIdx][4];
      bonusAmount = hp;
      if (!isSlowMode() && !isCompactMode() || bonusCount2 >= cp) {
        startSelectedLevel();
      } else {
        playSound(27, false);
        String title = BaseCanvas.format(BaseCanvas.getText(4100), BaseCanvas.getText(1061 + cp));
        pushScreen(8, title, 12, null);
      }
    } else {
      playSound(32, false);
    }

  }

  private static void startSelectedLevel() {
    bestWins = bonusCount2;
    board.selectedIndex = bonusCount2;
    board.refresh();
    int idx = bestWins;
    pathNext = cellState[idx][0];
    playSound(27, false);
    enterLevel(pathNext);
    drawStageInfo(bestWins);
  }

  private static void handleTimerEvent(int event) {
    if (event == 0) {
      timerElapsed = 0;
    }

    if (event == 2) {
      timerElapsed += BaseCanvas.frameDelta;
      if (timerElapsed >= 2000) {
        setState(39, false, false);
        dispatchEvent(2001);
      }
    }

  }
}
