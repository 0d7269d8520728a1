import com.nokia.mid.ui.DeviceControl;
import javax.microedition.media.Player;

public final class GameScreen extends BaseCanvas
{
	private static int transitionTarget = -1;
	private static int currentScreen = -1;
	private static int timeLimit = 9999;
	private static int alphaMax = 255;
	private static int alphaLevel = 255;
	private static Player player;
	static int currentPage;
	static int loadStep2;
	private static int currentTrack;
	private static boolean hasBonus;
	private static boolean paused;
	static int frameCounter; // game tick counter
	private static int cursor;
	private static int cursorIndex;
	private static int beatsPerMinute = 83;
	private static int[] channelVolumes = new int[4];
	private static Sprite activeSource = null;
	private static boolean active;
	private static boolean paused2;
	private static int creditsEarned;
	private static int fadeTarget;
	private static int fadeStart;
	private static int fadeTicks;
	private static boolean paused3;
	private static boolean busy = false;
	private static int currentMenuIndex = -1;
	private static int lastTrackId = -1;
	private static boolean dirty = false;
	private static int lastEffectId = -1;
	private static int[][] rowCounts;
	static int cameraX2;
	static int cameraY; // render camera position
	private static Actor focusSprite;
	private static int bankOffset;
	private static int[] bucketCounts;
	public static boolean exitRequested;
	private static int frameDelay = 500;
	private static int frameCount;
	private static int frameIndex2;
	private static boolean confirming = false;
	public static int currentScene = -1;
	private static short[] animationFrames = { 1, 2 };
	private static boolean[] keyPressed = null;
	private static int[] levelScores = null;
	private static int[][] keyTimers = null;
	private static int[] keyDelay = null;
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
	private static int[] exitIds = { 22, 20, 21, 24, 83, 85, 84, 81, 80, 140, 0, 82 };
	private static int[] alternateSteps;
	private static boolean dirtyA;
	private static String currentHint2;
	private static int[][] levelGrid;
	private static Actor gameView;
	private static int[][] glyphRects;
	static boolean[] bonusFlags;
	static int[] bonusValues;
	static int cursorDirection;
	static int nextPhase;
	static boolean escaped;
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
	private static int[] hudWidths;
	static boolean gameEnded;
	private static String hudLabel;
	private static int hudTimer;
	private static int hudLimit;

	private static void loadCinematics(byte[] data, int mapIndex) {
		if ((data == null) || (data.length == 1)) {
			return;
		}
		try
		{
			int offset = 0;

			int count = (short)data[(offset++)];

			hudFrames = new byte[count][][];
			hudX2 = new short[count];
			hudY2 = new short[count];
			hudScales = new int[count][];

			new StringBuffer().append("Cinematic: LoadCinematics num = ").append(count).append(" data lenght ").append(data.length).append(" mapIdx ").append(mapIndex);
			BaseCanvas.debugLog();
			for (int c = 0; c < count; c++) {
				hudX2[c] = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));

				new StringBuffer().append("s_cinematicsId[c] = ").append(hudX2[c]);
				BaseCanvas.debugLog();
				offset += 2;
				int trackCount = data[(offset++)];
				new StringBuffer().append("tracks_nums = ").append(trackCount);
				BaseCanvas.debugLog();
				int keyFrame = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
				offset += 2;
				new StringBuffer().append("key_frame = ").append(keyFrame);
				BaseCanvas.debugLog();

				hudFrames[c] = new byte[trackCount][];

				hudScales[c] = new int[trackCount];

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
					hudFrames[c][t] = new byte[length + 2];
					hudScales[c][t] = (keyFramesStart - trackStart);

					// the offset of the first key frame is kept in the last two bytes of the track
					System.arraycopy(data, trackStart, hudFrames[c][t], 0, length);
					hudFrames[c][t][length] = ((byte)hudScales[c][t]);
					hudFrames[c][t][(length + 1)] = ((byte)(hudScales[c][t] >> 8));
				}
			}

			resetCinematics();

			hudImages[mapIndex] = hudFrames;
			hudRows2[mapIndex] = hudX2;
			hudCols[mapIndex] = hudY2;
			hudTiles[mapIndex] = hudScales;
		}
		catch (Exception e) {
		}
	}

	public static void startCinematic(int id, int mapIndex) {
		new StringBuffer().append("Cinematic: StartCinematic id = ").append(id).append(" mapIdx ").append(mapIndex);
		BaseCanvas.debugLog();

		hudFlags = mapIndex;
		hudFrames = hudImages[mapIndex];
		hudX2 = hudRows2[mapIndex];
		hudY2 = hudCols[mapIndex];
		hudScales = hudTiles[mapIndex];

		if (hudIndex == -1) {
			if (hudX2 == null) {
				return;
			}
			for (int i = 0; i < hudX2.length; i++)
				if (id == hudX2[i]) {
					hudIndex = i;

					setFocus(2);

					hudY2[hudIndex] = 0;
					break;
				}
		}
		else
		{
			new StringBuffer().append("Cinematic: other cinematic is running = ").append(hudX2[hudIndex]);
			BaseCanvas.debugLog();
		}
	}

	public static boolean isCinematicRunning() {
		return hudIndex >= 0;
	}

	private static void finishCinematic(int cinematic)
	{
		hudY2[cinematic] = -1;

		byte[][] tracks = hudFrames[cinematic];

		for (int i = 0; i < tracks.length; i++) {
			byte[] track = tracks[i];
			hudScales[cinematic][i] = ((track[(track.length - 2)] & 0xFF) + (track[(track.length - 1)] << 8 & 0xFF));
		}

		hudIndex = -1;

		setFocus(1);

		focusSprite = gameView;
	}

	private static void resetCinematics() {
		if (hudY2 != null) {
			for (int i = 0; i < hudY2.length; i++)
				hudY2[i] = -1;
		}
		if (hudX2 != null) {
			for (int c = 0; c < hudX2.length; c++) {
				byte[][] tracks = hudFrames[c];

				for (int i = 0; i < tracks.length; i++) {
					byte[] track = tracks[i];
					hudScales[c][i] = ((track[(track.length - 2)] & 0xFF) + (track[(track.length - 1)] << 8 & 0xFF));
				}
			}
		}
	}

	private static void updateCinematics() {
		if (hudX2 == null) {
			return;
		}

		for (int c = 0; c < hudX2.length; c++) {
			if (hudY2[c] >= 0) {
				boolean done = true;
				byte[][] tracks = hudFrames[c];

				int frame = hudY2[c]++;

				for (int t = 0; t < tracks.length; t++) {
					byte[] track = tracks[t];
					Clock target = null;

					int targetX = 0;
					int targetY = 0;

					if (hudScales[c][t] < track.length - 2)
					{
						int trackType = track[0] & 0xFF;

						switch (trackType) {
						case 2:
							target = Clock.lookup((track[2] & 0xFF) + ((track[3] & 0xFF) << 8), hudFlags);
							break;
						case 3:
							target = Clock.lookup(((short)((track[2] & 0xFF) + ((track[3] & 0xFF) << 8)) << 16) + (c << 8) + t, hudFlags);
						}

						int offset = hudScales[c][t];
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

									if ((command == 11) && (keyTime == 0) && (bankOffset == 2)) {
										cameraX2 = (valueX << 12);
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

										if ((command == 11) && (bankOffset == 2)) {
											if (valueX < 0) {
												targetX = cameraX2 + 2048 >> 12;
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
							hudScales[c][t] = offset;
						}
						if (hudScales[c][t] < track.length - 2) {
							done = false;
						}
						// move towards the key frame position, spreading the way over the remaining frames
						if (endFrame >= 0) {
							if (trackType == 1)
							{
								if (bankOffset == 2) {
									int stepX = ((targetX << 12) - cameraX2) / (endFrame - frame + 1);
									cameraX2 += stepX;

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
					finishCinematic(hudIndex);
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

		loadStep2 = 1;

		currentPage = -1;

		currentTrack = -1;

		hasBonus = false;

		paused = true;

		frameCounter = 0;

		cursor = 0;

		if (keyPressed == null) {
			keyPressed = new boolean[42];
		}
		if (keyDelay == null) {
			keyDelay = new int[42];
		}
		if (levelScores == null) {
			levelScores = new int[42];
		}
		if (keyTimers == null) {
			keyTimers = new int[42][4];
		}
		for (int i = 0; i < 42; i++) {
			keyPressed[i] = false;
			keyDelay[i] = 0;
			levelScores[i] = 0;
			keyTimers[i][0] = 0;
			keyTimers[i][1] = 0;
			keyTimers[i][2] = 0;
			keyTimers[i][3] = 0;
		}
		clearVisible();

		if (hitMap == null) {
			hitMap = new int[1][4];
		}
		if (levelTitles == null) {
			levelTitles = new String[1];
		}
		if (levelHints == null) {
			levelHints = new String[1];
		}
		if (levelExits == null) {
			levelExits = new int[1][];
		}
		if (levelLabels == null) {
			levelLabels = new String[1];
		}
		currentText2 = null;
		currentHint = null;
		currentData = null;
		colWidths = null;

		pickIndex = 0;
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
		if ((currentScene >= 0) && (!escaped) && (!gameEnded) && (cursorDirection != 19) && (cursorDirection != 18))
		{
			escaped = ((currentScene == 0) && ((cursorDirection == 11) || (cursorDirection == 5))) || ((currentScene == 1) && ((cursorDirection == 1) || (cursorDirection == 8))) || ((currentScene == 7) && ((cursorDirection == 1) || (cursorDirection == 8))) || ((currentScene == 2) && ((cursorDirection == 2) || (cursorDirection == 14))) || ((currentScene == 3) && (cursorDirection == 6)) || ((currentScene == 4) && ((cursorDirection == 11) || (cursorDirection == 5))) || ((currentScene == 5) && ((cursorDirection == 10) || (cursorDirection == 3))) || ((currentScene == 12) && ((cursorDirection == 10) || (cursorDirection == 3))) || ((currentScene == 6) && ((cursorDirection == 12) || (cursorDirection == 4))) || ((currentScene == 11) && ((cursorDirection == 10) || (cursorDirection == 3) || (cursorDirection == 12) || (cursorDirection == 4))) || ((currentScene == 8) && ((cursorDirection == 10) || (cursorDirection == 3) || (cursorDirection == 12) || (cursorDirection == 4) || (Clock.counter > 32))) || ((currentScene == 9) && ((cursorDirection == 11) || (cursorDirection == 5))) || ((currentScene == 10) && ((cursorDirection == 11) || (cursorDirection == 5)));

			if ((!escaped) || ((currentScene == 9) && (bonusValues[3] > 0)))
			{
				cursorDirection = -1;
				nextPhase = -1;
				if ((currentScene == 9) && (bonusValues[3] > 0)) {
					bonusValues[3] = 0;
				}

			}

			if (((currentScene == 4) || (currentScene == 9) || (currentScene == 10)) && (escaped))
			{
				dispatchKey(27, false);
			}
		}

		if (gameView != null)
		{
			if ((gameView.type == 1) && (bonusFlags[2]) && (bonusValues[2] == -1) && (gameView.getState() == 4))
			{
				triggerEvent(7, bonusValues[2]);

				bonusValues[2] = 0;
			}

			if ((hasChannelPairs()) && (bonusFlags[1]) && (bonusValues[1] > 0) && (gameView.isReady()))
			{
				triggerEvent(9, bonusValues[1]);

				bonusValues[1] = 0;
			}
		}

		if (BaseCanvas.refreshRequested) {
			GloftRWPJ.canvas.hideNotify();
			GloftRWPJ.canvas.showNotify();
		}

		if (hasBonus) {
			dispatchEvent(3);
			if (rowCounts[loadStep2][0] == 1) {
				setRowCount(loadStep2, -1);
			}
			else
				setRowCount(loadStep2, 3);

			hasBonus = false;

			paused = true;

			currentPage = loadStep2;

			loadStep2 = currentTrack;
			currentTrack = -1;
		}

		if (paused) {
			paused = false;

			frameCounter = 0;

			cursor = 0;

			dispatchEvent(2);
			setRowCount(loadStep2, 2);
		}

		dispatchEvent(4);

		if (paused2) {
			if ((fadeTicks != -1) && (isActiveMenu(fadeTicks))) {
				paused3 = true;
			}
			if ((paused3) && (fadeStart > 0)) {
				fadeStart -= 1;

				if ((fadeStart >= 0) && (!isActiveMenu(currentScreen))) {
					fadeStart = -1;
				}
				if (fadeStart <= 0) {
					resetSlot();

					fadeStart = -1;
					fadeTicks = -1;
					paused3 = false;
				}
			}
		}

		boolean wasActive = active;

		if (lastTrackId > 0) {
			lastTrackId -= 1;
		}
		else
		{
			if (currentMenuIndex != -1) {
				if (currentMenuIndex <= 4)
					handleKey2(currentMenuIndex);
				else {
					dispatchKey(currentMenuIndex, dirty);
				}
				currentMenuIndex = -1;
				dirty = false;
			}

			lastTrackId = -1;
		}

		if ((player != null) && (!isActiveMenu(currentScreen)) && (fadeTarget == -1) && (creditsEarned != -1)) {
			resetSlot();
		}

		if (lastEffectId >= 0) {
			dispatchKey(fadeTarget, false);

			fadeTarget = -1;
			lastEffectId -= 1;

			if ((lastEffectId <= 0) && (lastEffectId != -1))
			{
				setState(3, false, false);

				if (hitMap[0][1] >= 0) {
					handleKey(0);
				}
				popScreen();
			}
		}

		boolean playerIdle = false;

		// bit 16 asks to stop the player, the low byte names a clip to play
		if ((alphaMax >> 16 & 1) != 0) {
			stopPlayer();

			alphaMax &= 65535;

			playerIdle = true;
		}

		if ((alphaMax & 0xFF) != 255) {
			if (player != null)
			{
				if (player.getState() != 400)
				{
					int clip = alphaMax & 0xFF;
					int request = alphaMax;

					playClip(clip);
					alphaLevel = alphaMax;

					alphaMax |= 255;
				}
				else if ((alphaMax >> 8 & 0xF) < (alphaLevel >> 8 & 0xF))
				{
					if (!playerIdle) {
						stopPlayer();
					}
					int clip = alphaMax & 0xFF;
					int request = alphaMax;

					playClip(clip);
					alphaLevel = alphaMax;

					alphaMax |= 255;
				}
				else
				{
					alphaMax |= 4095;
				}

			}
			else
			{
				int clip = alphaMax & 0xFF;
				int request = alphaMax;

				playClip(clip);
				alphaLevel = alphaMax;

				alphaMax |= 255;
			}
		}

		if ((player == null) || (player.getState() != 400)) {
			playerIdle = true;
		}
		if (playerIdle) {
			if ((transitionTarget == -1) && (!busy))
			{
				if (currentScreen >= 0) {
					enterScreen(currentScreen, timeLimit, true);

					transitionTarget = currentScreen;
				}
			}
			else
			{
				busy = false;

				transitionTarget = -1;
				currentScreen = -1;
				timeLimit = 9999;
			}
		}

		if (((!gameEnded) && (currentScene == -1)) || (loadStep2 == 18)) {
			frameCounter += 1;
		}

		cursor += BaseCanvas.frameTime;

		if (!hasBonus) {
			dispatchEvent(5);
		}
		if (BaseCanvas.pressedKey() != -1) {
			hudTimer = BaseCanvas.currentTime;
		}
		if ((loadStep2 == 5) && (hudLabel.toUpperCase().indexOf("NOKIA") >= 0))
		{
			if (BaseCanvas.currentTime - hudTimer > hudLimit) {
				DeviceControl.setLights(0, 100);

				hudTimer = 0;
			}

		}

		if ((!isPlaying()) && (fadeTarget != -1)) {
			enterScreen(fadeTarget, loopCountOf(fadeTarget), false);

			if (fadeTarget != -1) {
				loadResources();

				if (!isActiveMenu(currentScreen)) {
					int previousTarget = fadeTarget;

					fadeTarget = -1;
				}
			}

			if (fadeTarget != -1) {
				loadResources();

				if (isActiveMenu(currentScreen)) {
					fadeTarget = -1;
				}
			}

			if (creditsEarned != -1) {
				if (!isActiveMenu(currentScreen)) {
					int previousCredits = creditsEarned;

					creditsEarned = -1;
				}
			}

			if ((creditsEarned != -1) && (isActiveMenu(currentScreen))) {
				creditsEarned = -1;
			}
		}

		if (BaseCanvas.keyStates[6] == 1) {
			BaseCanvas.processKeys();
		}
	}

	public final void hideNotify() {
		super.hideNotify();

		fadeTarget = -1;

		releaseResources();

		if ((loadStep2 != 1) && (loadStep2 != 2) && (loadStep2 != 3)) {
			saveAll();
		}
		dispatchEvent(7);
	}

	public final void showNotify() {
		super.showNotify();

		dispatchEvent(6);
	}

	private static void resetBaseState() {
		if ((loadStep2 != 1) && (loadStep2 != 2) && (loadStep2 != 3)) {
			saveAll();
		}
		BaseCanvas.pendingAction = -1;
	}
}
