import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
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
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

	final RecordStoreManager stores;
	final Class<?> game, base;

	Phone(RecordStoreManager stores) throws Exception {
		this.stores = stores;
		Field f = Headless.class.getDeclaredField("emulator");
		f.setAccessible(true);
		Common emu = (Common) f.get(new Headless());
		List<String> args = new ArrayList<String>();
		for (String a : new String[] { "--rms", "memory", "--appclasspath", "target/classes", "GloftRWPJ" }) {
			args.add(a);
		}
		emu.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true,
				false), J2SEDevice.class);
		emu.setRecordStoreManager(stores);
		emu.initMIDlet(true);
		ClassLoader cl = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		game = cl.loadClass("GameScreen");
		base = cl.loadClass("BaseCanvas");
	}

	// Boots the game up to the title screen (page 25) with fresh record stores.
	static Phone start() throws Exception {
		return new Phone(new MemoryRecordStoreManager()).atTitle();
	}

	// Quits like a player closing the MIDlet, then starts it again on the same record stores.
	Phone restart() throws Exception {
		synchronized (lock()) {
			MIDletBridge.getMIDletAccess().destroyApp(true);
		}
		stop();
		return new Phone(stores).atTitle();
	}

	Phone atTitle() {
		waitFor(() -> page() == 25 && gui(33), 20000);
		return this;
	}

	// Ends the frame loop thread of this phone's game.
	@SuppressWarnings("deprecation")
	void stop() {
		Thread loop = (Thread) get(base, "loop");
		if (loop != null) {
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
			frames(2);
			key(c, false);
			frames(3);
		}
		return this;
	}

	Phone hold(int code, int frames) {
		key(code, true);
		frames(frames);
		key(code, false);
		frames(2);
		return this;
	}

	Phone frames(int n) {
		int end = (Integer) get(base, "tick") + n;
		waitFor(() -> (Integer) get(base, "tick") >= end, 20000);
		return this;
	}

	Phone waitFor(BooleanSupplier ok, int ms) {
		long end = System.currentTimeMillis() + ms;
		while (!ok.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out on page " + page() + ", GUIs " + guis());
			}
			sleep(20);
		}
		return this;
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	// ---- game state ----

	int page() {
		return (Integer) get("loadStep2");
	}

	boolean gui(int id) {
		boolean[] v = (boolean[]) get("keyPressed");
		return v != null && v[id];
	}

	String guis() {
		StringBuilder s = new StringBuilder();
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
			byte[] b = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
			rs.closeRecordStore();
			return b;
		} catch (Exception e) {
			return null;
		}
	}
}
