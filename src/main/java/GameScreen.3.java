import java.io.ByteArrayInputStream;

public final class GameScreen extends BaseCanvas {

	
	/*** Buffer ***/	
	private static short[] cellFlags;		// Bits 1-2: load/unload request, Bits 3-5: bank flags, Bit 7: locked
	private static String[] labels;
	private static short[] masks;
	private static byte[] flagBits;
	private static ByteArrayInputStream[] streams;
	private static byte[] resourceIds;
	private static short[] counters3;
	
	/*** State ***/	
	private static String message = null;
	static Sprite[] banks;
	static int loadStep2;
	static int frameCounter;
	static String[][] cellLabels = null;
	static boolean glyphsDirty;
	static boolean loaded;
	private static int[] activeIds;
	private static int[] hudPads;
	private static short[][][] layerData = null;
	private static short[][] cellFlags2 = null;
	private static String ended = null;
	private static int[] counters2 = new int[10];
	private static int[] slotIds = null;
	private static int[][] slotTable = null;
	private static boolean paused2;
	private static String currentHint2;
	private static int[] exitIds = { 22, 20, 21, 24, 83, 85, 84, 81, 80, 140, 0, 82 };
	private static short[][][] hudStyle = null;
	private static int beatsPerMinute = 83;
	private static int[] channelVolumes = new int[4];
	
	
	private static short[] entryStart = new short[20];
	private static short[] entryElapsed = new short[20];
	private static boolean dirty = false;
	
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
			curr = labels[active];
			
			if (needsReload(curr, active)) {
				loadPack(curr);
			}
			
			hasError = (hasError || !updateLayer(active));
			
			active = findNextActive(active + 1);
			
			isUpdated = ((hasError) || (active == -1));
				
			message = curr;
			
			old = ((active >= 0) ? labels[active] : null);		
			if (old == null || ((old != null) && (needsReload(old, active)))) {
				BaseCanvas.closePack();
				currentHint2 = null;
			}
		}
		
		
		if (active >= 0) {
			return true;
		}
		else {
			message = null;
			return false;
		}
	}
	
	private static void reset2() {
		message = null;
		BaseCanvas.closePack();
		currentHint2 = null;
	}
	
	private static boolean needsReload(String str1, int index) {
		if ((cellFlags[index] & 2) != 0) {
			if (message != str1) {
				return true;
			}
		}
		return false;
	}
	
	// Returns true only when a bank was unloaded.
	private static boolean updateLayer(int i) {
		boolean activeAgain = false;			

		int LOAD_MASK = 2;
		
		if ((cellFlags[i] & LOAD_MASK) != 0) {
			Sprite.prepareLoad();
						
			if (banks[i] == null || computeMask(i) != masks[i]) {				
				boolean common = (cellFlags[i] & 8) != 0;
				boolean tmp = (cellFlags[i] & 16) != 0;
				boolean secondary = (cellFlags[i] & 32) != 0; 

				if (banks[i] != null) {
					banks[i] = null;
				}
				
				banks[i] = createFontSet(channelPairs[i][1], masks[i], common, tmp, secondary);
			}
			
			cellFlags[i] &= ~7;
			
		}	
		else if ((cellFlags[i] & 4) != 0) {
			int mask = computeMask(i);

			// Iterate over bits
			for (int setBit = 0; setBit < 16; setBit++) {
				if ((mask & masks[i] & 1 << setBit) != 0) {
					banks[i].setImage(setBit, -1);
					mask &= ~(1 << setBit);
				}					
			}
			
			if (mask == 0) {
				banks[i].dispose();
				banks[i] = null;
				cellFlags[i] = 0;
			}
			else {
				cellFlags[i] &= ~4;
			}			
			
			masks[i] = 0;
			activeAgain = true;
		}
		
		return activeAgain;
	}
	
	private static void applyLayer(int i, int j) {		
		pushScreen(i, getLabelAt(i), j, 1);
		
		BaseCanvas.openPack(getLabelAt(i));
		
		updateLayer(i);
		
		BaseCanvas.closePack();
	}
	
	private static void queueLayer(int i, int j) {		
		pushScreen(i, getLabelAt(i), j, 1);
	}
	
	private static void pushScreen(int i, String str, int j, int mode) {
		short flags = counters3[i];

		if (mode == 1) {
			boolean newBits = (~computeMask(i) & j) != 0; 
			
			boolean newFlags = (~(cellFlags[i] & -8) & flags) != 0;
			boolean locked = (cellFlags[i] & 0x80) != 0;
			
			if (locked) {
				return;
			}
			if (banks[i] == null || newBits || newFlags) {
				
			} else {
				cellFlags[i] &= ~4;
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
			if ((cellFlags[i] & 2) != 0) {
				cellFlags[i] = 0;
			}
			if (banks[i] == null) {
				return;
			}
			if (mode != 2 || i != 30 || activeIds != exitIds) {
				
			} else {
				return;
			}
			
		}
		if ((cellFlags[i] & 4) != 0 || mode != 1 || masks[i] == 0) {
			masks[i] = (short)j;
		} else {
			
			masks[i] = (short)(masks[i] | j);
		}
		cellFlags[i] = (short)(1 << mode | flags);
		labels[i] = mode == 1 ? (str) : (null);
	}
	
	private static int findNextActive(int i) {
		while (i < 42) {
			if ((cellFlags[i] & 6) != 0) {
				return i;
			}
			i++;
		}
		
		return -1;
	}
	
	private static int computeMask(int param1) {
		if (banks[param1] == null) {
			return 0;
		} else {
			int mask = 0;
			int bit = 0;
			while (bit < 16) {
				
				if (!banks[param1].hasImage(bit)) {
					if ((cellFlags[param1] & 32) != 0) {
						if (banks[param1].hasAltImage(bit)) {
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
		if (flagBits[i] == 0) {
			return true;
		}
		else if ((flagBits[i] & 5) != 0) {	
			Renderer.stopAll();

			try {
				if (i >= (0)) {
					if (!hasSample(i)) {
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

				flagBits[i] = (byte)(flagBits[i] & -2);
			}
			catch (Exception e) {

			}
		}
		else if ((flagBits[i] & 10) != 0) {			
			Renderer.stopAll();
			return true;
		}

		return false;
	}	
	
		
	private static int findNextLoaded(int i) {
		while (i < 33) {
			if (flagBits[i] != 0) {
				return i;
			}
			i++;
		}
		return -1;
	}
	
	
	private static int countLoaded() {
		int count = 0;
		for (int i = 0; i < 33; i++) {
			if ((flagBits[i] & 1) != 0) {
				count++;	
			}
		}
		
		return count;	
	}
	
	private static int getType(int index2, int index) {
		return layerData[index2][index][0];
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
			cellFlags2[i] = null;	
			cellLabels[i] = null;
			
			layerData[i] = new short[hudStyle[i].length][];
			
			for (int t = 0; t < hudStyle[i].length; t++) {
				layerData[i][t] = new short[hudStyle[i][t].length];
			}
			
			cellFlags2[i] = new short[layerData[i].length];
			
			cellLabels[i] = new String[layerData[i].length];
		} // fi
		
		for (int t = hudStyle[i].length - 1; t >= 0; t--) {
			for (int n = hudStyle[i][t].length - 1; n >= 0; n--) {
				layerData[i][t][n] = hudStyle[i][t][n];
			}
			
			cellFlags2[i][t] = 0;
			cellLabels[i][t] = null;
			
			
			if (layerData[i][t][0] == 2 && layerData[i][t][12] != -1) {
				cellLabels[i][t] = BaseCanvas.getString(layerData[i][t][12]);
			}
			else if (layerData[i][t][0] == 6 && layerData[i][t][12] != -1) {
				cellLabels[i][t] = BaseCanvas.getString(layerData[i][t][12]);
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
		advanceAnimation(i, BaseCanvas.frameTime);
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
}
