public final class GameScreen extends BaseCanvas {
	private static int levelCap = 100;
	private static int shakeAmplitude = -1;
	private static int painFrameInterval = 9999;
	static int currentPage;
	static int val;
	static int frameCounter;
	private static String message = null;
	private static short[][][] layerData = null;
	private static short[][][] hudStyle = null;
	private static short[][] cellFlags2 = null;
	static String[][] cellLabels = null;
	private static int[] channelVolumes = new int[4];
	private static int speed = 1;
	private static boolean paused2;
	private static int fixedScale = 327680;
	private static int chorusLevel;
	private static int chorusDelay;
	private static boolean isBlinking = false;
	private static boolean locked = false;
	private static int currentStage = 0;
	private static boolean firePressed = false;
	private static int maxGuiShakesCount = 5;
	private static int defaultPositionX1 = 192;
	private static int defaultPositionX2 = 45;
	private static int stage1FrontGui = 18;
	private static int stage1FrontGui_1;
	private static int stage1FrontGui_2;
	private static int starsShownCount = 0;
	private static int star1EffectFrame = 0;
	private static int guiShakesCountDown = 0;
	private static boolean[] keyPressed = null;
	private static int[] levelScores = null;
	private static int[][] keyTimers = null;
	private static int[] keyDelay = null;
	private static int currentMenu = -1;
	private static int[] colWidths = null;
	private static int[] fireKeys;
	private static boolean dirtyA;
	private static boolean isLoading;
	private static int gold;
	private static boolean bossDefeated;
	static boolean fastMode2;
	static boolean convertRead;
	private static int[] selectedLevelsBuf;
	private static int selectedCount;
	static int bonusCount;
	private static int[][] cellState;
	static int cursorDirection;
	static int nextPhase;
	private static CursorState board;
	private static int bonusCount2;
	private static int saveVersion;
	private static int bonusIndex;
	private static int bestWins;
	static float[][] floatTable;

	private static void updateRoundState(int event, int startKey) {
		int levelNo = -1;

		if (event == 6) {
			levelScores[10] = 1;
			keyTimers[10][1] = 700;
		}
		if (event == 7) {
			levelScores[10] = 2;
			keyTimers[10][1] = 0;
		}

		if (event == 0) {

			firePressed = false;
			currentStage = 0;

			resetLayers();

			setCellText(10, 6, getString(1061 + selectedLevelsBuf[currentStage]));

			levelNo = selectedLevelsBuf[currentStage];
			if (levelNo == 4) {
				levelNo = 6;
			}else
			if (levelNo == 5) {
				levelNo = 7;
			}else
			if (levelNo == 6) {
				levelNo = 9;
			}


			int nStageScore = (int) floatTable[levelNo][2];
			setCellText(10, 10, replaceChars(getString(1106), Integer.toString(nStageScore),'%')+" "+getString(2052));
			setLayerValue(10, 5, 7, levelNo + 72);

			setLayerValue(10, 5, 9, levelNo + 72);


			showStageName();

			setLayerValue(10, 17, 7, levelNo);

			star1EffectFrame = 0;
			starsShownCount = 0;
			guiShakesCountDown = 0;
			cursorDirection = -1;

			nextPhase = -1;

			stage1FrontGui_1 = getLayerValue(10, 17, 2);
			stage1FrontGui_2 = getLayerValue(10, 17, 3);
			setCursorPosition(17, defaultPositionX1, defaultPositionX2);  
            setCursorPosition(16, defaultPositionX1, defaultPositionX2 + stage1FrontGui);  




			if(selectedCount>1){
				setLayerValue(10, 13, 11, 0);
				setLayerValue(10, 14, 13, 0);
				setCellText(10, 15, getString(1028));
			} else{
				setLayerValue(10, 13, 11, 1);
				setLayerValue(10, 14, 13, 1);
				setCellLabel(10, 15, getString(1075));

			}

		}
		
		if(event == 5){
			if (cursorDirection == 18) {
				if(selectedCount>1 && currentStage+1 <selectedCount)
				{
					// show the next selected stage
					dispatchKey(27,false);

					star1EffectFrame = 0;

			    	 setCursorPosition(17, defaultPositionX1, defaultPositionX2);  
			    	 setCursorPosition(16, defaultPositionX1, defaultPositionX2 + stage1FrontGui);  
					currentStage++ ; 

					resetLayers();

					setCellText(10, 6, getString(1061 + selectedLevelsBuf[currentStage]));

					levelNo = selectedLevelsBuf[currentStage];
					if (levelNo == 4) {
						levelNo = 6;
					}else
					if (levelNo == 5) {
						levelNo = 7;
					}else
					if (levelNo == 6) {
						levelNo = 9;
					}


					int nStageScore = (int) floatTable[levelNo][2];
					setCellText(10, 10, replaceChars(getString(1106), Integer.toString(nStageScore),'%')+" "+getString(2052));
					setLayerValue(10, 5, 7, levelNo + 72);
					showStageName();

					setLayerValue(10, 17, 7, selectedLevelsBuf[currentStage]);
					setLayerValue(10, 13, 11, 1);
					setLayerValue(10, 14, 13, 1);
					setCellLabel(10, 15, getString(1075));


				}else{
					dispatchKey(27,false);
					if(bonusCount == 29 && canFire()){
						firePressed = true;
						enterPhase(29);
					}else
						startKey = 12;
				}
			} else if (cursorDirection == 19 && isCellEnabled(10, 13)) {
				dispatchKey(27,false);
				startKey = 13;
			}

			switch(startKey){
				case 12:
					changeState(2023);
					break;
				case 13:
					exitScreen();
					break;
				default:
					break;
			}
		}

		if (event == 2) {

			refreshLayer(currentMenu);
			updateOverlay();
			
			int roundState = levelScores[10];

			switch(roundState) {

			 case 1:  
					keyTimers[10][1] = 0;
					levelScores[10] = 0;
				break;
			default:
				break;
			}

			if (starsShownCount > 0 && starsShownCount > currentStage) {
				updateShake();
			}

			if (selectedCount > 0 && starsShownCount < selectedCount && currentStage == starsShownCount) {
				// the message is built but not handed to the trace hook
				new StringBuffer("-rece finished--s_stateFrameCounter ").append(frameCounter);
				BaseCanvas.trace();
				new StringBuffer("-rece finished--star1EffectFrameDT ").append(star1EffectFrame);
				BaseCanvas.trace();

				if (star1EffectFrame != 0) {
					boolean arrived;
					if (frameCounter - star1EffectFrame > maxGuiShakesCount) {
						arrived = true;
					} else {
						// move the star from its start position towards the target
						int dx = stage1FrontGui_1 - defaultPositionX1;
						int dy = stage1FrontGui_2 - defaultPositionX2;
						int posX = defaultPositionX1 + (frameCounter - star1EffectFrame) * dx / maxGuiShakesCount;
						int posY = defaultPositionX2 + (frameCounter - star1EffectFrame) * dy / maxGuiShakesCount;
						setCursorPosition(17, posX, posY);
						setCursorPosition(16, posX, posY + stage1FrontGui);
						arrived = false;
					}
					if (arrived) {
						starsShownCount++;
						guiShakesCountDown = 4;
						dispatchKey(29, false);
						updateShake();
					}
				}

				short startFrame = getLayerValue(10, 7, 13);
				if (star1EffectFrame == 0 && frameCounter > startFrame) {
					star1EffectFrame = frameCounter;
				}
			}
		}
		
	}
	

	
	
	
	private static void showStageName()
	{
		int levelNo = selectedLevelsBuf[currentStage];
		int stageType = cellState[levelNo][3];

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

		setCellText(10, 11, getString(stageNameId));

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
		BaseCanvas.trace();
		new StringBuffer("---after change pos Y ").append(cursor_pos_y);
		BaseCanvas.trace();
	}
	
	private static void updateShake() {
		if (guiShakesCountDown == 0) {
			return;
		}

		new StringBuffer("----guiShakesCountDown ").append(guiShakesCountDown);
		BaseCanvas.trace();
		int shakeX = guiShakesCountDown % 2 == 0 ? 4 : -4;
		int shakeY = guiShakesCountDown % 2 == 0 ? 1 : -1;

		for (int i = 16; i <= 17; i++) {

			int item_pos_x = getLayerValue(10, i, 2);
			int item_pos_y = getLayerValue(10, i, 3);

			setLayerValue(10, i, 2, item_pos_x + shakeX);
			setLayerValue(10, i, 3, item_pos_y + shakeY);

		}

		guiShakesCountDown--;

		return;
	}
	



	private static void handleOptionInput(int event) {

		if (event == 6) {
			
			levelScores[15] = 1;
			
		}
		if (event == 7) {
			levelScores[15] = 2;
			keyTimers[15][1] = 0;
		}
		if (event == 2) { 
			advanceAnimation(currentMenu, BaseCanvas.frameCount);
			updateOverlay();
		}

	}

	private static void updateMapScreen(int event, int key)
	{
		if(event == 0){

			resetLayers();

			if(board == null){
				board = new CursorState();

				int itemCount = cellState.length;
				board.setItemCount(itemCount);
				CursorState cursorState = board;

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
				board.layout();
			}

			int itemCount = cellState.length;
			int dstAreaSize = 0;
			int count = layerData[14].length;

			int itemHeight = board.getItemWidth();

			copyLayerData(0);
			copyLayerData(14);


			if (itemCount * count != layerData[0].length)
			{
				short[][] tempDstArea = new short[itemCount * count][];
				short[] tempDstArea2 = new short[itemCount * count];
				String[] tempDstArea3 = new String[itemCount * count];
				for (int j = 0; j < layerData[0].length && j < itemCount * count; j++)
				{
					tempDstArea[j] = layerData[0][j];
					tempDstArea2[j] = cellFlags2[0][j];
					tempDstArea3[j] = cellLabels[0][j];
				}
				layerData[0] = tempDstArea;
				cellFlags2[0] = tempDstArea2;
				cellLabels[0] = tempDstArea3;
			}

			// build one copy of the item template per stage, each shifted by the item step
			for (int j = 0; j < itemCount; j++)
			{
				int mapIcon = cellValue(j, 3);
				int passTime = cellValue(j, 4); 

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
					int i3 = dstAreaSize + k;
					layerData[0][i3] = null;
					layerData[0][i3] = new short[hudStyle[14][itemIdx].length];
					for (int b = 0; b < layerData[14][itemIdx].length; b++)
					{
						layerData[0][i3][b] = layerData[14][itemIdx][b];
					}

					cellFlags2[0][i3] = cellFlags2[14][itemIdx];
					if (cellLabels[14][itemIdx] != null)
					{
						cellLabels[0][i3] = new String(cellLabels[14][itemIdx]);
					}
				}
				dstAreaSize += count; 
			}

			updateListCells();

			board.selectedIndex = bestWins;

			board.scrollOffset = -board.selectedIndex * board.getItemWidth();
			board.targetOffset = -board.selectedIndex * board.getItemWidth();
		}


		if(event == 2){ 

			if(!keyPressed[2] && !keyPressed[3])
			{
				CursorState cursorState = board;
				int now = BaseCanvas.frameCount;
				cursorState.update();

				int[] moveRect;

				short[] dst = layerData[12][17];

				moveRect = new int[4];
				moveRect[0] = dst[2];
				moveRect[1] = dst[3];
				moveRect[2] = dst[2] +  dst[6];
				moveRect[3] = dst[3] +  dst[7];

				board.setTouchArea(moveRect);

				if (bonusIndex == 0 && bonusCount2 != board.selectedIndex) {

					bonusCount2 = board.selectedIndex;

					drawStageInfo(bonusCount2);
				}


				if (bonusIndex == 1 && saveVersion != board.selectedIndex) {

					saveVersion = board.selectedIndex;
				}
			}

			setLayerValue(12, 23, 11, board.selectedIndex>0?1:0);
			setLayerValue(12, 22, 11, board.selectedIndex<board.getItemCount()-1?1:0);

			if(getLayerValue(12, 7, 14)>=2){
				setLayerValue(12, 7, 8,  getLayerValue(12, 7, 14)%2);
				setLayerValue(12, 7, 14,getLayerValue(12, 7, 14)-1);
			}

		}
		
		if(event ==  3){
			refreshLayer(currentMenu);
		}
		

		if(event ==  5){

			int mapCellFrame = board.getItemWidth();

			if (cursorDirection != 10 && cursorDirection != 3) {
				if (cursorDirection != 12 && cursorDirection != 4) {
					if (cursorDirection != 11 && cursorDirection != 5 && cursorDirection != 18) {
						if (cursorDirection == 19) {
							dispatchKey(26,false);
							if (bonusIndex == 0) {
								bonusCount2 = bestWins;
								board.selectedIndex = bonusCount2;
								board.snapToSelection();
								drawStageInfo(bonusCount2);
							}
							changeState(1001);
						} else if (cursorDirection == 17) {
							if (getStageState(bonusCount2, 1) != 1 && getStageState(bonusCount2, 0) == 0) {
								if (gold >= cellState[bonusCount2][4] && getStageState(bonusCount2, 0) == 0) {
									// buy the selected stage
									dispatchKey(27,false);
									addGold(-cellState[bonusCount2][4]);
									setStageState(bonusCount2, 1, 1);
									drawStageInfo(bonusCount2);
									saveProgress();
									setLayerValue(12, 7, 14, 12);
								} else {
									dispatchKey(32,false);
									showMessage(8, getString(1099), 0, null);
								}
							} else if (getStageState(bonusCount2, 1) != 1) {
								dispatchKey(32,false);
							}
						}
					} else {
						selectStage();
					}
				} else {
					if(bonusCount2 <cellState.length-1){
						dispatchKey(28,false);
					}
					key = 22;
				}
			} else {
				if(bonusCount2 >0)
				{
					dispatchKey(28,false);
				}
				key = 23;
			}

			switch(key){
			  case 8:
				  selectStage();
				  break;
			  case 9:
				  dispatchKey(26,false);
				  if (bonusIndex == 0) {
					  bonusCount2 = bestWins;
					  board.selectedIndex = bonusCount2;
					  board.snapToSelection();
					  drawStageInfo(bonusCount2);
				  }
				  changeState(1001);
				  break;
			  case 12:
				  if (getStageState(bonusCount2, 1) != 1 && getStageState(bonusCount2, 0) == 0) {
					  if (gold >= cellState[bonusCount2][4]) {
						  dispatchKey(27,false);
						  addGold(-cellState[bonusCount2][4]);
						  setStageState(bonusCount2, 1, 1);
						  drawStageInfo(bonusCount2);
						  saveProgress();
						  break;
					  }
					  dispatchKey(32,false);
					  showMessage(0, getString(1099), 0, null);
					  break;
				  }
				  if (getStageState(bonusCount2, 1) != 1) {
					  dispatchKey(32,false);
				  }
				  break;
			  case 22:
				  board.scrollBy(-mapCellFrame);
				  break;
			  case 23:
				  board.scrollBy(mapCellFrame);
				  break;
			  default:
				  break;
			}

		}


		if (event == 13) {
			int clip_x = board.getOffsetX();
			int clip_y = board.getOffsetY();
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
}
