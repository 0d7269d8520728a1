import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.util.MIDletSystemProperties;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/*
 * Test harness: runs the MIDlet GloftRWPJ (target/classes) in a headless MicroEmulator inside the test JVM,
 * presses the emulated device's buttons, and reads GameScreen's static state from the classes the emulator loaded.
 * Record stores live in memory (one store manager per phone; restart() keeps it, like a phone keeps its RMS).
 */
public class Phone {
	/**
	 * These match the emulated device's button key codes; characters such as '#' or '2' are passed
	 * as their char codes.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

	final RecordStoreManager stores;
	final Class<?> game, base, midlet;
	final List<String> urls = new ArrayList<String>(); // URLs the game asked the phone to open

	// props: "key=value"; microedition.platform goes to the device, the rest into the JAD
	Phone(RecordStoreManager stores, String... props) throws Exception {
		this.stores = stores;
		// The Common instance is taken from a new Headless through its private field so the
		// emulator can be set up from the test.
		Field f = Headless.class.getDeclaredField("emulator");
		f.setAccessible(true);
		Common emu = (Common) f.get(new Headless());
		List<String> args = new ArrayList<String>();
		for (String a : new String[] { "--rms", "memory", "--appclasspath", "target/classes", "GloftRWPJ" }) {
			args.add(a);
		}
		File jad = File.createTempFile("game", ".jad");
		jad.deleteOnExit();
		StringBuilder j = new StringBuilder("MIDlet-1: Rival Wheels,,GloftRWPJ\nMIDlet-Name: Rival Wheels\nMIDlet-Vendor: Gameloft\nMIDlet-Version: 1.0.0\n");
		for (String p : props) {
			// Every '=' becomes ": ", so values must not contain '='.
			j.append(p.replace("=", ": ")).append('\n');
		}
		Files.write(jad.toPath(), j.toString().getBytes("UTF-8"));
		args.add("--propertiesjad");
		args.add(jad.getPath());
		emu.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true,
				false), J2SEDevice.class);
		for (String p : props) {
			if (p.startsWith("microedition.platform=")) {
				// 22 is the length of "microedition.platform=".
				MIDletSystemProperties.setProperty("microedition.platform", p.substring(22));
			}
		}
		// Set before initMIDlet so the game's stores open from this manager, which restart()
		// passes on.
		emu.setRecordStoreManager(stores);
		// the phone's context, recording platformRequest
		Field c = Common.class.getDeclaredField("emulatorContext");
		c.setAccessible(true);
		final Object context = c.get(emu);
		// Only platformRequest is intercepted: its URL is recorded and false is returned; every
		// other call goes to the original context.
		c.set(emu, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { EmulatorContext.class },
				(proxy, m, a) -> {
					if (m.getName().equals("platformRequest")) {
						urls.add((String) a[0]);
						return false;
					}
					return m.invoke(context, a);
				}));
		emu.initMIDlet(true);
		// The game's statics live in the classes of the MIDlet's class loader, not in the test's
		// own copy.
		ClassLoader cl = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		midlet = MIDletBridge.getCurrentMIDlet().getClass();
		game = cl.loadClass("GameScreen");
		base = cl.loadClass("BaseCanvas");
	}

	// Boots the game up to the title screen (page 25) with fresh record stores.
	static Phone start(String... props) throws Exception {
		return new Phone(new MemoryRecordStoreManager(), props).atTitle();
	}

	// Quits like a player closing the MIDlet, then starts it again on the same record stores.
	Phone restart() throws Exception {
		stop();
		return new Phone(stores).atTitle();
	}

	// true once the game has closed its MIDlet (notifyDestroyed)
	boolean closed() {
		// Also true when a different MIDlet class is current.
		return MIDletBridge.getCurrentMIDlet() == null || MIDletBridge.getCurrentMIDlet().getClass() != midlet;
	}

	Phone atTitle() {
		waitFor(() -> page() == 25 && gui(33), 20000);
		return this;
	}

	// Closes the MIDlet as the phone does (destroyApp saves), then ends the game's frame loop thread.
	@SuppressWarnings("deprecation")
	void stop() {
		if (!closed()) {
			// Holding the game's lock keeps destroyApp from running in the middle of a frame.
			synchronized (lock()) {
				try {
					MIDletBridge.getMIDletAccess().destroyApp(true);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				MIDletBridge.notifyDestroyed();
			}
		}
		Thread loop = (Thread) get(base, "loop");
		if (loop != null) {
			// Ends the frame loop so it cannot keep running beside the next phone's loop.
			loop.stop();
		}
	}

	Object lock() {
		return get(base, "lock");
	}

	// ---- keys, through the device's input method like a button press ----

	void key(int code, boolean down) {
		J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		for (Object o : DeviceFactory.getDevice().getButtons()) {
			J2SEButton b = (J2SEButton) o;
			if (b.getKeyCode() == code) {
				if (down) {
					im.buttonPressed(b, '\0');
				} else {
					im.buttonReleased(b, '\0');
				}
				return;
			}
		}
		throw new IllegalArgumentException("no button " + code);
	}

	// Presses and releases each key, a few frames apart.
	Phone tap(int... codes) {
		for (int c : codes) {
			key(c, true);
			// Held for 2 frames, then 3 frames before the next key.
			frames(2);
			key(c, false);
			frames(3);
		}
		return this;
	}

	// Taps the key until ok holds (a menu sliding in may miss a press), at most 4 times.
	Phone tapUntil(int code, BooleanSupplier ok) {
		// At most 4 taps, then waits up to 3 s; if ok still fails, waitFor throws an
		// AssertionError.
		for (int i = 0; i < 4 && !ok.getAsBoolean(); i++) {
			tap(code).frames(10);
		}
		return waitFor(ok, 3000);
	}

	Phone frames(int n) {
		// Waits until the tick counter has advanced by n, or until the MIDlet has closed.
		int end = (Integer) get(base, "tick") + n;
		waitFor(() -> (Integer) get(base, "tick") >= end || closed(), 20000);
		return this;
	}

	// ok is checked between two frames, never while the game is halfway through one
	Phone waitFor(BooleanSupplier ok, int ms) {
		long end = System.currentTimeMillis() + ms;
		while (!holds(ok)) {
			if (System.currentTimeMillis() > end) {
				// The error names the page and the visible GUIs.
				throw new AssertionError("timed out on page " + page() + ", GUIs " + guis());
			}
			sleep(20);
		}
		return this;
	}

	boolean holds(BooleanSupplier ok) {
		synchronized (lock()) {
			return ok.getAsBoolean();
		}
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	// ---- game state ----

	int page() {
		return (Integer) get("currentState");
	}

	boolean gui(int id) {
		boolean[] v = (boolean[]) get("screenVisible");
		return v != null && v[id];
	}

	String guis() {
		StringBuilder s = new StringBuilder();
		// GUI ids run from 0 to 41.
		for (int i = 0; i < 42; i++) {
			s.append(gui(i) ? i + " " : "");
		}
		return s.toString();
	}

	// The texts of the visible GUIs' widgets.
	String shown() {
		StringBuilder s = new StringBuilder();
		String[][] labels = (String[][]) get("cellLabels");
		for (int i = 0; i < 42; i++) {
			if (gui(i) && labels[i] != null) {
				for (String t : labels[i]) {
					// A null label adds nothing; every other label is followed by '|'.
					s.append(t == null ? "" : t + "|");
				}
			}
		}
		return s.toString();
	}

	String text(int id) {
		return (String) call(base, "getText", id);
	}

	Object get(String field) {
		return get(game, field);
	}

	Object get(Class<?> c, String field) {
		try {
			Field f = c.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// a field of a game object (e.g. the player's Actor)
	static Object field(Object o, String name) {
		try {
			Class<?> c = o.getClass();
			// Walks up the superclasses; a name no class declares ends in an exception, rethrown
			// as a RuntimeException.
			while (!hasField(c, name)) {
				c = c.getSuperclass();
			}
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static boolean hasField(Class<?> c, String name) {
		for (Field f : c.getDeclaredFields()) {
			if (f.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	void set(String field, Object value) {
		try {
			Field f = game.getDeclaredField(field);
			f.setAccessible(true);
			synchronized (lock()) {
				f.set(null, value);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// Calls a static GameScreen method between two frames (the first method of that name and arity).
	Object call(String method, Object... args) {
		return call(game, method, args);
	}

	Object call(Class<?> c, String method, Object... args) {
		for (Method m : c.getDeclaredMethods()) {
			// The first method matching the name and argument count is used, so overloads of equal
			// arity cannot be chosen.
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				try {
					synchronized (lock()) {
						return m.invoke(null, args);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		throw new IllegalArgumentException(method);
	}

	// The single record of a store, or null.
	byte[] record(String name) {
		try {
			RecordStore rs = stores.openRecordStore(name, false);
			// The record with id 1 is read as the store's single record.
			byte[] b = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
			rs.closeRecordStore();
			return b;
		} catch (Exception e) {
			// A store that does not exist reads as null.
			return null;
		}
	}
}
