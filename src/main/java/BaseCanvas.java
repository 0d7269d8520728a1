import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/*
 * The engine canvas GameScreen extends: the frame loop (its own thread, started on the first showNotify), the key
 * latch, the 128x160 off-screen buffer, resource packs, texts, record stores, 20.12 fixed-point math and a few
 * drawing helpers. Every member GameScreen uses is static.
 *
 * Pack container (a jar resource named like the pack, e.g. "/12"); all numbers little-endian:
 *   u16 N                          entry count
 *   N times: u8 type, s32 length, then length bytes
 * Entry types: 0 raw bytes, 1 int[] (s32 count, count x s32), 2 short[] (s32 count, count x s16),
 *              3 WAV sound, 4 MIDI sound.
 *
 * Text block (an /EN entry, type 0): u16 N, then N times: u16 byteLength, UTF-8 bytes.
 * Text id = block slot * 1024 + index.
 */
public abstract class BaseCanvas extends Canvas {

	static MIDlet midlet;

	// ---- graphics ----
	static int screenWidth = 128;
	static int screenHeight = 160;
	static Image buffer;
	static Graphics graphics; // draws into buffer
	static int boxColor; // ARGB for drawBox
	static int effect = -1; // render effect id between beginEffect and endEffect, else -1
	static int effectStrength;

	// ---- timing ----
	static int frameDelta; // ms since the previous frame
	static int tick; // frames since start
	static int currentTime; // ms since the loop started
	static int frameDelay = 50; // minimum ms per frame
	static int timeScale; // frameDelta = real ms >> timeScale
	static long flags;

	// ---- input ----
	static int keyCount = 20; // 1-4 arrows, 5 fire, 6..15 digits 0..9, 16 '*', 17 '#', 18 left soft, 19 right soft
	static int[] keyStates = new int[20]; // 0 up, 1 pressed this frame, >1 frames held, -1 released this frame
	static boolean[] pressPending = new boolean[20];
	static boolean[] releasePending = new boolean[20];
	static int lastPressed = -1; // last key pressed since the previous latch
	private static int lastDown = -1; // last key pressed
	static int pressed = -1; // key pressed this frame
	static int[] mappedCodes = new int[16];
	static int[] mappedKeys = new int[16];
	static int mappedCount;
	static boolean refreshRequested; // asks update() for a hideNotify/showNotify cycle
	static int pendingAction = -1;

	// ---- frame loop ----
	static Thread loop;
	static boolean paused = true;
	static final Object lock = new Object();
	static long startTime;

	// ---- packs and tables ----
	static String currentPack; // name of the open pack (the very String given to openPack)
	static byte[] pack;
	static int[] entryTypes;
	static int[] entryOffsets;
	static int[] entryLengths;
	static int lastEntryType;
	static Hashtable preloaded = new Hashtable();
	static int loadedPack = -1;
	static int slotCount;
	static int dataIndex;
	static int tableCursor;
	static int[][] tables;
	static int[] mathTable; // sine, 256 steps a full turn, 4096 = 1.0

	// ---- texts ----
	static String encoding = "UTF-8";
	static int[] textSlots; // slot -> entry, -1 none
	static byte[][] textData;
	static int[][] textOffsets;
	static int[] textCounts;
	static String[][] textStrings;

	static Random random = new Random();

	// first: the MIDlet; second: unused (the MIDlet passes its Display)
	BaseCanvas(Object first, Object second) {
		midlet = (MIDlet) first;
		setFullScreenMode(true);
		buffer = Image.createImage(screenWidth, screenHeight);
		graphics = buffer.getGraphics();
	}

	// GameScreen updates and draws one frame here.
	public abstract void update();

	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected void showNotify() {
		synchronized (lock) {
			paused = false;
			refreshRequested = false;
		}
		if (loop == null) {
			startTime = System.currentTimeMillis();
			loop = new Thread(new Runnable() {
				public void run() {
					runLoop();
				}
			});
			loop.start();
		}
	}

	// Waits for the running frame to end, then holds the loop until showNotify.
	protected void hideNotify() {
		synchronized (lock) {
			paused = true;
		}
	}

	void runLoop() {
		long last = System.currentTimeMillis();
		while (true) {
			long start = System.currentTimeMillis();
			synchronized (lock) {
				if (!paused) {
					frameDelta = (int) (start - last) >> timeScale;
					currentTime = (int) (start - startTime);
					tick++;
					latchKeys();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					try {
						update();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			last = start;
			repaint();
			serviceRepaints();
			long wait = frameDelay - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 1 ? wait : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	static void setFrameDelay(int ms) {
		frameDelay = ms;
	}

	static void setTimeScale(int shift) {
		timeScale = shift;
	}

	static void setFlags(long f) {
		flags = f;
	}

	// ---- input ----

	protected void keyPressed(int keyCode) {
		int k = gameKey(keyCode);
		if (k > 0) {
			synchronized (keyStates) {
				pressPending[k] = true;
				lastPressed = k;
				lastDown = k;
			}
		}
	}

	protected void keyReleased(int keyCode) {
		int k = gameKey(keyCode);
		if (k > 0) {
			synchronized (keyStates) {
				// MicroEmulator reports a key typed with Shift ('#', '*') as released under its
				// unshifted key ('3', '8'): the release of a key that is not down is the last key's
				if (keyStates[k] == 0 && !pressPending[k] && lastDown > 0) {
					k = lastDown;
				}
				releasePending[k] = true;
			}
		}
	}

	// ... and sends the next press of that key as a repeat: a repeat of a key that is not down is a press
	protected void keyRepeated(int keyCode) {
		int k = gameKey(keyCode);
		if (k > 0 && keyStates[k] <= 0) {
			keyPressed(keyCode);
		}
	}

	static void mapKey(int keyCode, int key) {
		mappedCodes[mappedCount] = keyCode;
		mappedKeys[mappedCount++] = key;
	}

	static int gameKey(int keyCode) {
		for (int i = 0; i < mappedCount; i++) {
			if (mappedCodes[i] == keyCode) {
				return mappedKeys[i];
			}
		}
		switch (keyCode) {
		case -1: return 1;
		case -2: return 2;
		case -3: return 3;
		case -4: return 4;
		case -5: return 5;
		case 42: return 16;
		case 35: return 17;
		case -6: return 18;
		case -7: return 19;
		}
		if (keyCode >= '0' && keyCode <= '9') {
			return 6 + keyCode - '0';
		}
		return 0;
	}

	// Once a frame: a press shows as 1 for one frame, then counts up while held; a release shows as -1 for one frame.
	static void latchKeys() {
		synchronized (keyStates) {
			pressed = -1;
			for (int k = 0; k < keyCount; k++) {
				if (pressPending[k]) {
					pressPending[k] = false;
					keyStates[k] = 1;
					if (pressed == -1 || k == lastPressed) {
						pressed = k;
					}
				} else if (keyStates[k] > 0) {
					if (releasePending[k]) {
						releasePending[k] = false;
						keyStates[k] = -1;
					} else {
						keyStates[k]++;
					}
				} else {
					keyStates[k] = 0;
					releasePending[k] = false;
				}
			}
			lastPressed = -1;
		}
	}

	// The key pressed this frame, or -1.
	static int pressedKey() {
		return pressed;
	}

	// Drops all key states and the key of this frame.
	static void resetKeys() {
		synchronized (keyStates) {
			for (int k = 0; k < keyCount; k++) {
				keyStates[k] = 0;
				pressPending[k] = false;
				releasePending[k] = false;
			}
			pressed = -1;
			lastPressed = -1;
		}
	}

	// Called when '0' is pressed; the engine does nothing more with it.
	static void processKeys() {
	}

	// ---- packs ----

	static void openPack(String name) {
		if (pack != null && name.equals(currentPack)) {
			currentPack = name;
			return;
		}
		byte[] data = (byte[]) preloaded.get(name);
		if (data == null) {
			data = readResourceFile(name);
		}
		int n = (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
		entryTypes = new int[n];
		entryOffsets = new int[n];
		entryLengths = new int[n];
		int pos = 2;
		for (int i = 0; i < n; i++) {
			entryTypes[i] = data[pos] & 0xFF;
			entryLengths[i] = readInt(data, pos + 1);
			entryOffsets[i] = pos + 5;
			pos += 5 + entryLengths[i];
		}
		pack = data;
		currentPack = name;
	}

	static byte[] readResourceFile(String name) {
		try {
			InputStream in = BaseCanvas.class.getResourceAsStream(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) > 0) {
				out.write(chunk, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	static void closePack() {
		pack = null;
		entryTypes = null;
		entryOffsets = null;
		entryLengths = null;
		currentPack = null;
	}

	// Keeps a pack's bytes in memory so opening it needs no reading.
	static void preloadPack(String name) {
		preloaded.put(name, readResourceFile(name));
	}

	static void releasePacks() {
		preloaded.clear();
	}

	static void releaseMemory() {
		System.gc();
	}

	// The bytes of entry index of pack name (opened if it is not the open one); sets lastEntryType.
	static byte[] readEntry(String name, int index) {
		openPack(name);
		lastEntryType = entryTypes[index];
		byte[] b = new byte[entryLengths[index]];
		System.arraycopy(pack, entryOffsets[index], b, 0, b.length);
		return b;
	}

	// Entry index of the open pack: int[] for type 1, short[] for type 2, else the bytes.
	static Object readObject(int index) {
		byte[] b = readEntry(currentPack, index);
		if (lastEntryType == 1) {
			int[] a = new int[readInt(b, 0)];
			for (int i = 0; i < a.length; i++) {
				a[i] = readInt(b, 4 + 4 * i);
			}
			return a;
		}
		if (lastEntryType == 2) {
			short[] a = new short[readInt(b, 0)];
			for (int i = 0; i < a.length; i++) {
				a[i] = readShort(b, 4 + 2 * i);
			}
			return a;
		}
		return b;
	}

	static String toMediaType(byte type) {
		return type == 4 ? "audio/midi" : "audio/x-wav";
	}

	// The engine's own tables start cleared; nothing reads them.
	static void loadTable(int i) {
		for (int k = 0; k < tables[i].length; k++) {
			tables[i][k] = 0;
		}
	}

	static short readShort(byte[] b, int off) {
		return (short) ((b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8);
	}

	static int readInt(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	static void putByte(byte[] b, int off, byte v) {
		b[off] = v;
	}

	// ---- texts ----

	// Stores a text block in a free entry and returns the entry.
	static int loadTextBlock(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			int c;
			while ((c = in.read()) >= 0) {
				out.write(c);
			}
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		int entry = 0;
		while (textData[entry] != null) {
			entry++;
		}
		textData[entry] = out.toByteArray();
		textCounts[entry] = (textData[entry][0] & 0xFF) | (textData[entry][1] & 0xFF) << 8;
		return entry;
	}

	// Finds where each string of the entry starts (at its u16 length).
	static void indexText(int entry) {
		byte[] b = textData[entry];
		int[] offsets = new int[textCounts[entry]];
		int pos = 2;
		for (int i = 0; i < offsets.length; i++) {
			offsets[i] = pos;
			pos += 2 + ((b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8);
		}
		textOffsets[entry] = offsets;
		textStrings[entry] = new String[offsets.length];
	}

	// Forgets the decoded strings, so they are decoded again (with the current encoding).
	static void reloadStrings() {
		for (int e = 0; e < textStrings.length; e++) {
			if (textStrings[e] != null) {
				for (int i = 0; i < textStrings[e].length; i++) {
					textStrings[e][i] = null;
				}
			}
		}
	}

	static String getText(int id) {
		int entry = textSlots[id >> 10];
		int index = id & 1023;
		if (index >= textCounts[entry]) {
			return "";	// no such text in its block
		}
		String s = textStrings[entry][index];
		if (s == null) {
			byte[] b = textData[entry];
			int pos = textOffsets[entry][index];
			int length = (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8;
			try {
				s = new String(b, pos + 2, length, encoding);
			} catch (java.io.UnsupportedEncodingException e) {
				s = new String(b, pos + 2, length);
			}
			textStrings[entry][index] = s;
		}
		return s;
	}

	// text with its first "{0}" replaced by value
	static String formatText(String text, String value) {
		int i = text.indexOf("{0}");
		if (i < 0) {
			return text;
		}
		return text.substring(0, i) + value + text.substring(i + 3);
	}

	// ---- records ----

	// The single record of the store, or null.
	static byte[] loadRecord(String name) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, false);
			return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
		} catch (Exception e) {
			return null;
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

	// Writes or replaces the single record of the store.
	static void saveRecord(String name, byte[] data) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, true);
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

	// ---- math, 20.12 fixed point; angles in 256ths of a turn ----

	static int sin(int angle) {
		return mathTable[angle & 255];
	}

	static int cos(int angle) {
		return mathTable[(angle + 64) & 255];
	}

	static int multiplyFixed(int a, int b) {
		return (int) ((long) a * b >> 12);
	}

	static int fromFixed(int v) {
		return v >> 12;
	}

	// min <= result < max
	static int randomInt(int min, int max) {
		return min + random.nextInt(max - min);
	}

	// min <= result <= max
	static int randomRange(int min, int max) {
		return randomInt(min, max + 1);
	}

	// ---- drawing ----

	static void setClip(int x, int y, int w, int h) {
		graphics.setClip(x, y, w, h);
	}

	static void resetClip() {
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	static void fillRect(Graphics g, int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	static void fillGradient(Graphics g, int x, int y, int w, int h, int from, int to, int edge) {
		fillGradientAlpha(g, x, y, w, h, from, to, edge);
	}

	// A gradient from colour from at edge (Graphics.TOP, BOTTOM, LEFT or RIGHT) to colour to at the opposite one,
	// blended over what is drawn.
	static void fillGradientAlpha(Graphics g, int x, int y, int w, int h, int from, int to, int edge) {
		boolean vertical = edge == Graphics.TOP || edge == Graphics.BOTTOM;
		int steps = vertical ? h : w;
		int[] line = new int[vertical ? w : h];
		for (int i = 0; i < steps; i++) {
			int t = steps > 1 ? (edge == Graphics.BOTTOM || edge == Graphics.RIGHT ? steps - 1 - i : i) * 256 / (steps - 1) : 0;
			int c = 0;
			for (int shift = 0; shift < 32; shift += 8) {
				int a = from >>> shift & 0xFF;
				int b = to >>> shift & 0xFF;
				c |= (a + (b - a) * t / 256) << shift;
			}
			for (int j = 0; j < line.length; j++) {
				line[j] = c;
			}
			if (vertical) {
				g.drawRGB(line, 0, w, x, y + i, w, 1, true);
			} else {
				g.drawRGB(line, 0, 1, x + i, y, 1, h, true);
			}
		}
	}

	static void selectColor(int argb) {
		boxColor = argb;
	}

	// A box filled with the selectColor colour, blended over what is drawn.
	static void drawBox(Graphics g, int x, int y, int w, int h) {
		fillGradientAlpha(g, x, y, w, h, boxColor, boxColor, Graphics.TOP);
	}

	static void beginEffect(int id) {
		effect = id;
	}

	static void setEffectLevel(int level) {
		effectStrength = level;
	}

	// the layout stores the level itself
	static int effectLevel(int value) {
		return value;
	}

	static void endEffect(int id) {
		effect = -1;
	}

	// ---- platform ----

	static void openUrl(String url) {
		try {
			midlet.platformRequest(url);
		} catch (Exception e) {
		}
	}

	// ---- debug hooks (their messages were stripped) ----

	static void debugLog() {
	}

	static void logResource(String name) {
	}
}
